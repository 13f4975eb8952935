/*
 * Holds null-tolerant string helpers, a URL linkifier for TextViews and formatting for server time
 * strings. Both time methods share parse, which returns null for anything it cannot read, and they
 * then fall back to the input text.
 */
package com.obritor.base;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String ifNull(String s) {
        return s == null ? "" : s;
    }

    public static String ifNull(String s, String def) {
        // Unlike ifNull(s), this also returns def for an empty string.
        return isEmpty(s) ? def : s;
    }

    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String toString(Object o, String def) {
        // def is used when o is null or when its toString is empty.
        return ifNull(o == null ? null : o.toString(), def);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Items are joined with a comma and no space, e.g. [a, b] gives "a,b"; an empty collection
     * gives "".
     */
    public static String join(Collection<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * text with its web addresses clickable; pre is put before each address that does not
     * already follow it.
     */
    public static CharSequence matchUrlAddPre(String text, String pre) {
        text = ifNull(text);
        pre = ifNull(pre);
        StringBuilder sb = new StringBuilder();
        Matcher m = URL.matcher(text);
        int last = 0;
        while (m.find()) {
            sb.append(text, last, m.start());
            if (pre.length() > 0 && sb.length() > 0 && !sb.toString().endsWith(pre))
                sb.append(pre);
            sb.append(m.group());
            last = m.end();
        }
        sb.append(text.substring(last));
        SpannableString span = new SpannableString(sb);
        // Matching runs again on the built text because inserting pre moved the offsets found in
        // the first pass.
        m = URL.matcher(sb);
        while (m.find()) {
            String url = m.group().startsWith("www.") ? "http://" + m.group() : m.group();
            span.setSpan(new URLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static void addUriPre(TextView tv, String text, String pre) {
        tv.setText(matchUrlAddPre(text, pre));
        // Without LinkMovementMethod the URLSpans are drawn but do not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Server time ("yyyy-MM-dd HH:mm:ss" or seconds since 1970) for lists: "今天 HH:mm" today,
     * "MM-dd HH:mm" this year, "yyyy-MM-dd" before. Other text is returned as it is.
     */
    public static String parseTimeWithToday(String time) {
        Date date = parse(time);
        if (date == null)
            return ifNull(time);
        Calendar now = Calendar.getInstance(), c = Calendar.getInstance();
        c.setTime(date);
        String pattern;
        // The year is checked first, so the same day of year in another year still shows the full
        // date.
        if (now.get(Calendar.YEAR) != c.get(Calendar.YEAR))
            pattern = "yyyy-MM-dd";
        else if (now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR))
            pattern = "今天 HH:mm";
        else
            pattern = "MM-dd HH:mm";
        // The date is formatted in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Server time as "yyyy-MM-dd HH:mm"; other text is returned as it is.
     */
    public static String parseTimeString(String time) {
        Date date = parse(time);
        return date == null ? ifNull(time) : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        if (isEmpty(time))
            return null;
        if (time.matches("\\d{9,13}")) {
            long t = Long.parseLong(time);
            // 9 or 10 digits are read as seconds and 11 to 13 as milliseconds, e.g. "123456789"
            // becomes 123456789000 ms.
            return new Date(time.length() > 10 ? t : t * 1000);
        }
        try {
            // Any other text must have the form "yyyy-MM-dd HH:mm:ss" and is read in the default
            // time zone; a parse failure gives null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
