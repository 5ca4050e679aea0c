// Stand-in for the esign.utils library, which can't be had: date formats.
package esign.util.constant;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formats used in log lines.
 */
public class DateFormats {

    public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS");

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
