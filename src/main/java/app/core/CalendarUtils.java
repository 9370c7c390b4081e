package app.core;

import android.icu.text.DateFormat;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The date picker's dates: in UTC, so that a day is the same wherever the device is. */
public final class CalendarUtils {
    private CalendarUtils() {
    }

    /** A UTC calendar at the same instant as the given one. */
    public static Calendar copyOf(Calendar calendar) {
        Calendar copy = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        copy.setTimeInMillis(calendar.getTimeInMillis());
        return copy;
    }

    /** A UTC date format from a skeleton such as "yMMMM", in the locale's own order. */
    public static DateFormat dateFormat(String skeleton, Locale locale) {
        DateFormat format = DateFormat.getInstanceForSkeleton(skeleton, locale);
        format.setTimeZone(android.icu.util.TimeZone.getTimeZone("UTC"));
        return format;
    }
}
