/*
 * Plain stand-in for Google sign-in (Google Play services), a sign-in service that is not rebuilt
 * here: the client "connects" to the device's first "com.google" account in AccountManager, and
 * fails with a resolution (the account chooser) when there is none. Only the members that the app
 * calls.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private Account account;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** Does nothing when already connected. */
    public void connect() {
        if (account != null) {
            return;
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            account = accounts[0];
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        } else {
            PendingIntent chooser = PendingIntent.getActivity(context, 0,
                    AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"},
                            null, null, null, null), PendingIntent.FLAG_IMMUTABLE);
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
            }
        }
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    /** The connected account, or null. */
    public Account getAccount() {
        return account;
    }

    public Context getContext() {
        return context;
    }
}
