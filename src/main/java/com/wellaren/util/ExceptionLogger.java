/*
 * Sends any exception, with its stack trace, to the error log under one fixed tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(Exception e) {
        Log.e("Wellaren", e.toString(), e);
    }
}
