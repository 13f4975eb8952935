/*
 * Passes a message straight on to ToastUtils.toastShort and does nothing else.
 */
package com.obritor.ui.widget;

import com.obritor.home.ToastUtils;

public class CmUtil {

    public static void showMsg(String msg) {
        ToastUtils.toastShort(msg);
    }
}
