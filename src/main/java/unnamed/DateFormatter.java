/*
 * Turns a timestamp into text by scaling it by 1000 into one shared Calendar and formatting with a
 * SimpleDateFormat kept between calls; for example, 60 becomes 60,000 ms.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    private static SimpleDateFormat formatter;
    private static Calendar calendar;

    public static String format(long timeInMilliseconds, String format) {
        Date date = toDate(timeInMilliseconds);
        // The cached formatter gets the new pattern only when the pattern differs; otherwise a new
        // one for the default locale replaces it.
        if (formatter != null && !formatter.toPattern().equals(format)) {
            formatter.applyPattern(format);
        } else {
            formatter = new SimpleDateFormat(format, Locale.getDefault());
        }
        return formatter.format(date);
    }

    private static synchronized Date toDate(long milliseconds) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // the given time is in seconds
        calendar.setTimeInMillis(1000 * milliseconds);
        return calendar.getTime();
    }
}
