/*
 * Static helpers for lenient float parsing and mobile-number checks.
 */
package com.obritor.support.utils;

public class Utils {

    public static float valueOf(String s, float def) {
        try {
            // A null string fails at trim and is caught as well, so it also returns def.
            return Float.parseFloat(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
