/*
 * Overloaded emptiness checks, chosen by the argument's static type, plus a helper that turns null
 * into an empty string.
 */
package com.obritor.support.utils;

import android.widget.EditText;

import java.io.File;
import java.util.Collection;

public class EmptyDeal {

    public static boolean isEmpy(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Text made only of spaces counts as empty here, unlike the String overload, which treats " "
     * as filled.
     */
    public static boolean isEmpy(EditText e) {
        return e == null || e.getText().toString().trim().length() == 0;
    }

    public static boolean isEmpy(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * Reached by any other static type; such an object counts as empty when its toString() is
     * empty.
     */
    public static boolean isEmpy(Object o) {
        return o == null || o.toString().length() == 0;
    }

    public static boolean isEmpy(File f) {
        return f == null;
    }

    public static boolean isEmpy(int i) {
        return i == 0;
    }

    public static String dealNull(String s) {
        return s == null ? "" : s;
    }
}
