/*
 * Checks for MIUI by reading a system property through reflection, because SystemProperties is not
 * public API.
 */
package com.obritor.base;

public class MiuiUtils {

    /**
     * True when the system property ro.miui.ui.version.name is set.
     */
    public static boolean isMIUI() {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Object name = sp.getMethod("get", String.class, String.class).invoke(null, "ro.miui.ui.version.name", "");
            // Any reflection failure is caught and reported as false.
            return name != null && name.toString().length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
