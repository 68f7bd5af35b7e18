/*
 * Helpers for building request URLs and paths, splitting delimited text and reading streams. The
 * public split keeps empty tokens, and hands whitespace splitting to splitWorker when no separator
 * is given; asArray builds on it for comma lists. getRequestURL, joinPath and encodeURL use the
 * 1-based substring helper to drop one leading slash before joining or encoding. The stream
 * readers buffer every byte in memory and decode with the platform default charset, and none of
 * them closes its stream.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class StringUtil {
    public static final String EMPTY = "";
    /**
     * Zero-length result that both split paths share for empty input; with no elements, a caller
     * cannot change it.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * True for any non-null string with at least one character, including one made only of
     * whitespace.
     */
    public static boolean isValid(String target) {
        return !(target == null || target.length() <= 0);
    }

    public static boolean isInvalid(String target) {
        return target == null || target.length() == 0;
    }

    public static String printStackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Splits on the whole target string, keeps empty tokens and sets no limit: "a,,b" with ","
     * gives ["a", "", "b"], and "a," gives ["a", ""]. A null string gives null and an empty one
     * gives the shared empty array. A null or empty target splits on whitespace.
     */
    public static String[] split(String string, String target) {
        return split(string, target, -1, true);
    }

    /**
     * max caps the token count, and the last token takes the rest of the string; -1 never equals
     * the positive counter, so no cap applies. save keeps the empty tokens found at the start or
     * between adjacent separators.
     */
    private static String[] split(String string, String target, int max, boolean save) {
        if (string == null) {
            return null;
        }
        int last = 0;
        int sub = 0;
        int count = 0;
        int stringCount = string.length();
        if (stringCount == 0) {
            return EMPTY_STRING_ARRAY;
        }
        if (target == null || "".equals(target)) {
            return splitWorker(string, null, max, save);
        }
        int targetCount = target.length();
        List<String> list = new ArrayList();
        while (sub < stringCount) {
            sub = string.indexOf(target, last);
            if (sub > -1) {
                // A gap between last and the separator is a real token; otherwise the separator
                // sits at last and yields an empty token. Trace ",a" with ",": sub 0 equals last
                // 0, so "" is added and last becomes 1; no separator follows, so "a" is added.
                if (sub > last) {
                    count++;
                    if (count != max) {
                        list.add(string.substring(last, sub));
                        last = sub + targetCount;
                    } else {
                        list.add(string.substring(last));
                        sub = stringCount;
                    }
                } else {
                    if (save) {
                        count++;
                        if (count == max) {
                            list.add(string.substring(last));
                            sub = stringCount;
                        } else {
                            list.add("");
                        }
                    }
                    last = sub + targetCount;
                }
            } else {
                // No separator remains after last, so the remainder becomes the final token; it is
                // empty when the string ends with a separator.
                list.add(string.substring(last));
                sub = stringCount;
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Splits on single characters rather than a substring. match records that the current token
     * has non-separator characters. lastMatch records that the latest character closed a token, so
     * a trailing separator still yields a final empty token when save is set.
     */
    private static String[] splitWorker(String string, String target, int max, boolean save) {
        if (string == null) {
            return null;
        }
        int pos = 0;
        int start = 0;
        int num = 0;
        int length = string.length();
        if (length == 0) {
            return EMPTY_STRING_ARRAY;
        }
        List<String> result = new ArrayList();
        boolean match = false;
        boolean lastMatch = false;
        if (target == null) {
            // null separator: split on whitespace
            while (pos < length) {
                if (Character.isWhitespace(string.charAt(pos))) {
                    if (match || save) {
                        lastMatch = true;
                        num++;
                        if (num == max) {
                            pos = length;
                            lastMatch = false;
                        }
                        result.add(string.substring(start, pos));
                        match = false;
                    }
                    start = pos + 1;
                    pos = start;
                } else {
                    pos++;
                    match = true;
                    lastMatch = false;
                }
            }
        } else if (target.length() == 1) {
            char delimiter = target.charAt(0);
            while (pos < length) {
                if (string.charAt(pos) == delimiter) {
                    if (match || save) {
                        lastMatch = true;
                        num++;
                        if (num == max) {
                            pos = length;
                            lastMatch = false;
                        }
                        result.add(string.substring(start, pos));
                        match = false;
                    }
                    start = pos + 1;
                    pos = start;
                } else {
                    pos++;
                    match = true;
                    lastMatch = false;
                }
            }
        } else {
            // each character of target is a separator
            while (pos < length) {
                if (target.indexOf(string.charAt(pos)) >= 0) {
                    if (match || save) {
                        lastMatch = true;
                        num++;
                        if (num == max) {
                            pos = length;
                            lastMatch = false;
                        }
                        result.add(string.substring(start, pos));
                        match = false;
                    }
                    start = pos + 1;
                    pos = start;
                } else {
                    pos++;
                    match = true;
                    lastMatch = false;
                }
            }
        }
        // Adds the text after the last separator. Trace "a " with save: the space adds "a" and
        // sets lastMatch, so an empty token is added here, giving ["a", ""].
        if (match || (save && lastMatch)) {
            result.add(string.substring(start, pos));
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public static String trim(String string) {
        if (isInvalid(string)) {
            return string;
        }
        return string.trim();
    }

    /**
     * offset is 1-based and raised to 1 if lower, but length is passed straight on as the
     * exclusive end index, not as a count. Example: substring("/abc", 2, 4) becomes
     * "/abc".substring(1, 4), giving "abc". Null or empty src gives null.
     */
    public static String substring(String src, int offset, int length) {
        if (isInvalid(src)) {
            return null;
        }
        if (offset < 1) {
            offset = 1;
        }
        return src.substring(offset - 1, length);
    }

    /**
     * Null or empty input gives null, not an empty array; "x,,y" gives three elements because
     * empty items are kept.
     */
    public static String[] asArray(String src) {
        if (isInvalid(src)) {
            return null;
        }
        return split(src, ",");
    }

    /**
     * Reads to end of stream in 1 KB chunks, then decodes all bytes at once. An IOException is
     * rethrown unchecked.
     */
    public static String streamToString(InputStream input) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = input.read(buffer);
                if (len == -1) {
                    return new String(output.toByteArray());
                }
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] streamToBytes(InputStream input) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int len = input.read(buffer);
                if (len == -1) {
                    return output.toByteArray();
                }
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getRequestURL(String serviceURL, String servlet) {
        if (isInvalid(serviceURL) || isInvalid(servlet)) {
            return serviceURL;
        }
        if (servlet.startsWith("/")) {
            servlet = substring(servlet, 2, servlet.length());
        }
        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append(serviceURL);
        if (!serviceURL.endsWith("/")) {
            urlBuffer.append("/");
        }
        urlBuffer.append(servlet);
        return urlBuffer.toString();
    }

    /**
     * Adds "?" before param unless url already ends with one; a null or empty param leaves url as
     * is.
     */
    public static String appendParams(String url, String param) {
        if (isInvalid(url) || isInvalid(param)) {
            return url;
        }
        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append(url);
        if (!url.endsWith("?")) {
            urlBuffer.append("?");
        }
        urlBuffer.append(param);
        return urlBuffer.toString();
    }

    /**
     * Same joining rule as getRequestURL: "a/" and "/b" give "a/b".
     */
    public static String joinPath(String path1, String path2) {
        if (isInvalid(path1) || isInvalid(path2)) {
            return path1;
        }
        String p1 = path1;
        if (path2.startsWith("/")) {
            path2 = substring(path2, 2, path2.length());
        }
        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append(p1);
        if (!p1.endsWith("/")) {
            urlBuffer.append("/");
        }
        urlBuffer.append(path2);
        return urlBuffer.toString();
    }

    /**
     * Percent-encodes a path as UTF-8 after dropping one leading slash. URLEncoder uses form
     * encoding, so "+" for spaces becomes "%20" and "%2F" goes back to "/" to keep the separators.
     * Example: "/my dir/a+b.txt" gives "my%20dir/a%2Bb.txt"; the literal plus is already %2B, so
     * the "+" replacement leaves it alone. A lone "/" becomes empty and is returned unencoded.
     */
    public static String encodeURL(String src) {
        if (isValid(src) && src.startsWith("/")) {
            src = substring(src, 2, src.length());
        }
        if (isInvalid(src)) {
            return src;
        }
        try {
            return URLEncoder.encode(src, "UTF-8").replaceAll("\\+", "%20").replaceAll("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * All bytes are read first and decoded once with the platform default charset. The stream is not
     * closed.
     */
    public static String inputStream2String(InputStream is) throws IOException {
        // Unlike streamToString, a read failure propagates as the checked IOException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        while (true) {
            int n = is.read(b);
            if (n == -1) {
                return out.toString();
            }
            out.write(b, 0, n);
        }
    }

    public static String getString(boolean flag, String trueString, String falseString) {
        if (flag) {
            return trueString;
        }
        return falseString;
    }
}
