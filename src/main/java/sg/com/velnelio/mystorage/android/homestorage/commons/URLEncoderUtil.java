package sg.com.velnelio.mystorage.android.homestorage.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a path or a name for the url of the device: UTF-8, spaces as %20, slashes kept.
 */
public class URLEncoderUtil {

    public static String encodeUFT8(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20").replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
