package ag.common.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFunc {
    /**
     * Reads the time fields of a push, "yyyy-MM-dd HH:mm:ss" in the device's time zone. Text that
     * can't be read gives null.
     */
    public static Date parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
