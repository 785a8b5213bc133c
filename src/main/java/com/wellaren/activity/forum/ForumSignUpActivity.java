/*
 * Reuses the sign-in host's flow, callbacks and back stack; only the first screen differs, created
 * with null user name and password.
 */
package com.wellaren.activity.forum;

import android.support.v4.app.Fragment;

import com.wellaren.auth.AuthSignupFragment;

/** The sign-in host, opening on the signup screen. */
public final class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    protected Fragment firstFragment() {
        return AuthSignupFragment.newInstance(options, null, null);
    }
}
