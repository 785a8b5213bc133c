/* Plain stand-in for Google sign-in (see GoogleApiClient): why a connection failed. */
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final PendingIntent resolution;

    /** The error code is one of the constants above; the stand-in keeps only the resolution. */
    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
