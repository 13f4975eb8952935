/*
 * Lets callers without an AutoSize reference scale values through the instance last stored by
 * setSize.
 */
package com.obritor.ui;

public class AutoUtils {

    /**
     * 用最近一次 AutoSize.setSize 的比例换算; 未设置时原样返回
     */
    public static int getDisplayWidthValue(int designValue) {
        AutoSize autoSize = AutoSize.getInstance();
        return autoSize == null ? designValue : autoSize.getDisplayWidthValue(designValue);
    }
}
