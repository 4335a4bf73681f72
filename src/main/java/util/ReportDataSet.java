package util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Display form of the DONKI record times ("2016-09-06T14:18Z", in UTC).
 */
public final class ReportDataSet {
    private ReportDataSet() {
    }

    /** The time as a medium date and short time of the device's zone; a text that is no such time is returned as it is. */
    public static String formatTime(String time) {
        SimpleDateFormat donkiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        donkiFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = donkiFormat.parse(time, new ParsePosition(0));
        return date != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date) : time;
    }
}
