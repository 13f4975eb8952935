// Stand-in for the IM SDK (io.rong): the SDK's log.
package io.rong.push.common;

import android.util.Log;

public final class RLog {

    private RLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
