/*
 * ForumSignInActivity implements it, and AuthBaseFragment calls it around each request.
 */
package com.wellaren.activity.auth;

/** The login screens' host shows progress while a request runs. */
public interface AuthOnLoadingListener {
    void onLoadingStart();

    void onLoadingFinish();
}
