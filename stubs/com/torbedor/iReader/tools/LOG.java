/*
 * Stand-in for the reader app's logging tool (the host that loads this plug-in is not part of
 * this project). It passes each call on to android.util.Log.
 */
package com.torbedor.iReader.tools;

import android.util.Log;

public final class LOG {

    private static final String TAG = "LOG";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }

    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }
}
