package sg.com.velnelio.mystorage.android.cloud.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date text conversions.
 */
public class DateUtil {

    /**
     * Rewrites a date from one pattern into another, e.g. "20150305140301" from "yyyyMMddHHmmss"
     * to "yyyy-MM-dd HH:mm:ss" gives "2015-03-05 14:03:01". Text that doesn't fit the first
     * pattern comes back as it is.
     */
    public static String convert(String src, String fromPattern, String toPattern) {
        if (src == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.US)
                    .format(new SimpleDateFormat(fromPattern, Locale.US).parse(src));
        } catch (ParseException e) {
            return src;
        }
    }
}
