package com.taltalix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date text in the patterns the server and the screens use. */
public final class DateUtils {

    private DateUtils() {
    }

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String getCurrentDate(String pattern) {
        return formatDate(pattern, System.currentTimeMillis());
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    /** The date in the text, or null when the text does not follow the pattern. */
    public static Date parseDate(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The time of the text in milliseconds, or 0 when it does not follow the pattern. */
    public static long parseMillis(String pattern, String text) {
        Date date = parseDate(pattern, text);
        return date == null ? 0 : date.getTime();
    }

    /** The text rewritten from one pattern into another; "" when it does not follow the first. */
    public static String convert(String inPattern, String text, String outPattern) {
        Date date = parseDate(inPattern, text);
        return date == null ? "" : new SimpleDateFormat(outPattern, Locale.US).format(date);
    }
}
