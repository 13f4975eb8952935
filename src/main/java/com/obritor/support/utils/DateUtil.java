/*
 * Parses text with a new SimpleDateFormat on every call, so no formatter is shared between
 * threads; an invalid pattern or null text also ends as null.
 */
package com.obritor.support.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * null when text does not fit the pattern.
     */
    public static Date getDateByFormat(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }
}
