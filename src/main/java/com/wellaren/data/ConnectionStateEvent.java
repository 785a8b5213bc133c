/*
 * ForumSignInActivity posts one for every activity result it receives, carrying the request and
 * result codes unchanged to EventBus subscribers.
 */
package com.wellaren.data;

/** An activity result posted on the EventBus for the Google sign-in connection. */
public final class ConnectionStateEvent {
    public final int requestCode;
    public final int resultCode;

    public ConnectionStateEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }
}
