/*
 * Parses a form-encoded query into a HashMap. It splits on "&", splits each pair at its first "=",
 * and decodes both halves with decode, which keeps a piece unchanged when it is not valid URL
 * encoding.
 */
package com.landatro.javase.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DataUtil {
    /**
     * Parses a query string ("a=1&b=2") into a map, URL-decoding names and values (UTF-8). A name
     * without "=" maps to "".
     */
    public static Map<String, String> stringToMap(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (query == null) {
            return map;
        }
        // Empty pieces, as in "a=1&&b=2" or after a trailing "&", are skipped. A repeated name
        // keeps its last value, since put overwrites.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            // Only the first "=" splits the pair, so "a=b=c" gives name "a" and value "b=c".
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
