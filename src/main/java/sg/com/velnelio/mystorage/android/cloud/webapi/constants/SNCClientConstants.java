/*
 * Holds default values for user type, domain id (1) and web user agent.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public interface SNCClientConstants {

    public static final String USER_TYPE_DEFAULT = "SWIFTSYNC";
    public static final int USER_DEFAULT_DOMAIN_ID = 1;
    public static final String WEB_USER_AGENT = "WEB/WINNT/IE8/2.0";
    
}
