/*
 * Holds one shared formatter that prints and parses dates in the HTTP header form, always in GMT,
 * with English day and month names.
 */
package com.ixnevo.flow.net.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /** RFC 1123, as in the HTTP Date header. */
    public static final SimpleDateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    static {
        HTTP_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
}
