/* Plain stand-in for Google sign-in (see GoogleApiClient): no token could be had. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
