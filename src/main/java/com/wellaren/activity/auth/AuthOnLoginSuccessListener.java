/*
 * ForumSignInActivity implements it by setting RESULT_OK and finishing.
 */
package com.wellaren.activity.auth;

/** The login screens' host is told when the user has signed in. */
public interface AuthOnLoginSuccessListener {
    void onLoginSuccess();
}
