/*
 * Shows short and long toasts. The overloads that take a Context build a new toast on the calling
 * thread for each message. The message-only overloads post to the main looper and reuse one shared
 * toast, updating its text and duration before showing it. Any Error thrown is printed and
 * swallowed, while exceptions still reach the caller.
 */
package com.obritor.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obritor.base.MyApplication;

public class ToastUtils {
    /**
     * One shared toast is reused, so each new message replaces the one on screen instead of
     * queuing behind it. It is made on the main thread at its first use.
     */
    private static Toast singleToneToast;
    /**
     * Bound to the main looper, so the posted runnables run on the UI thread whichever thread
     * calls the message-only methods.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static void toastShort(Context cx, String msg) {
        try {
            Toast.makeText(cx, msg, Toast.LENGTH_SHORT).show();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    public static void toastLong(Context cx, String msg) {
        try {
            Toast.makeText(cx, msg, Toast.LENGTH_LONG).show();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns at once; the toast appears later, when the main thread runs the posted task, and it
     * uses the application context instead of a caller's.
     */
    public static void toastShort(final String msg) {
        try {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (singleToneToast == null)
                        singleToneToast = Toast.makeText(MyApplication.getInstance(), "", Toast.LENGTH_SHORT);
                    singleToneToast.setText(msg);
                    singleToneToast.setDuration(Toast.LENGTH_SHORT);
                    singleToneToast.show();
                }
            });
        } catch (Error error) {
            error.printStackTrace();
        }

    }

    public static void toastLong(final String msg) {
        try {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (singleToneToast == null)
                        singleToneToast = Toast.makeText(MyApplication.getInstance(), "", Toast.LENGTH_SHORT);
                    singleToneToast.setText(msg);
                    // The shared toast is first made with the short duration, so the long length
                    // has to be set again on every use.
                    singleToneToast.setDuration(Toast.LENGTH_LONG);
                    singleToneToast.show();
                }
            });
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
