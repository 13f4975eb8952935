/*
 * Routes all logging through one switch: setHasLog(false) silences E and D under the fixed tag,
 * and C, which logs at info level under the caller's tag.
 */
package com.obritor.support.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "obritor";
    private static boolean hasLog = true;

    public static void setHasLog(boolean has) {
        hasLog = has;
    }

    public static void E(Object msg) {
        if (!hasLog)
            return;
        // A Throwable is passed as the exception so that its stack trace is logged, not just its
        // message.
        if (msg instanceof Throwable)
            Log.e(TAG, "", (Throwable) msg);
        else
            Log.e(TAG, String.valueOf(msg));
    }

    public static void D(String msg) {
        if (hasLog)
            Log.d(TAG, msg);
    }

    public static void C(String tag, String msg) {
        if (hasLog)
            Log.i(tag, msg);
    }
}
