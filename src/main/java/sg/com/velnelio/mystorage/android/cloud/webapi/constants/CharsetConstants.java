/*
 * Holds charset names as strings, for APIs that take a charset by its name.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public interface CharsetConstants {

    public static final String UTF_8 = "UTF-8";
    public static final String UTF_16 = "UTF-16";

    public static final String ISO_8859_1 = "ISO-8859-1";
    
}
