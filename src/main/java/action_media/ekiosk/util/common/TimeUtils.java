package action_media.ekiosk.util.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for cache expiry. Dates are written in the same "yyyy-MM-dd'T'HH:mm:ss" pattern
 * that TextUtils.getDateFromString reads back.
 */
public class TimeUtils {

    /** The parsing lives in TextUtils; this name is kept for its callers. */
    public static Date getDateFromString(String dateString) {
        return TextUtils.getDateFromString(dateString);
    }

    public static Date getCurrentDateTime() {
        return new Date();
    }

    /** Now, in the device's default time zone, e.g. "2024-03-01T09:30:00". */
    public static String getCurrentDateTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(getCurrentDateTime());
    }

    /** A null date (an unparsable stored one) gives null, which callers check. */
    public static Date addDaysToDate(Date date, int days) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
