package com.fr.base.core;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats and date arithmetic.
 */
public class DateUtils {
    /**
     * The default date format, "yyyy-MM-dd"; safe to share between threads.
     */
    public static final DateFormat DATEFORMAT1 = new SharedDateFormat("yyyy-MM-dd");

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateUtils() {
    }

    /**
     * "yyyyMMddHHmmssSSS", e.g. for unique file names.
     */
    public static String getDate2AllIncludeSSS(Date date) {
        // A new format on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDate2LStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * date1 - date2 in whole units: "d" days, "h" hours, "m" minutes, "s" seconds, "ms"
     * milliseconds.
     */
    public static long subtractDate(Date date1, Date date2, String unit) {
        // Division truncates toward zero: 36 hours gives 1 day, and -36 hours gives -1.
        long diff = date1.getTime() - date2.getTime();
        if ("d".equalsIgnoreCase(unit)) {
            return diff / DAY;
        } else if ("h".equalsIgnoreCase(unit)) {
            return diff / HOUR;
        } else if ("m".equals(unit)) {
            return diff / MINUTE;
        } else if ("s".equalsIgnoreCase(unit)) {
            return diff / SECOND;
        } else if ("ms".equalsIgnoreCase(unit)) {
            return diff;
        }
        // An unknown or null unit throws rather than returning a value.
        throw new IllegalArgumentException("Unknown unit: " + unit);
    }

    /**
     * A SimpleDateFormat whose formatting and parsing are synchronized, for shared constants.
     */
    private static class SharedDateFormat extends SimpleDateFormat {
        SharedDateFormat(String pattern) {
            super(pattern);
        }

        /**
         * DateFormat.format(Date) and parse(String) both route through these two methods, so
         * locking here covers them.
         */
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    }
}
