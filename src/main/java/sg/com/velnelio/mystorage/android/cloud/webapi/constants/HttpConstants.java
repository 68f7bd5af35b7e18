/*
 * Collects HTTP header names, a content type, connection numbers and two status codes as
 * constants.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public interface HttpConstants {

    public static final String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";
    public static final int HTTP_CONNECTION_TIMEOUT = 0;
    public static final int HTTP_MAX_CONNECTIONS = 200;
    public static final int HTTP_SO_TIMEOUT = 0;
    
    public static final String HTTP_AUTHORIZATION = "Authorization";
    public static final String HTTP_CACHE = "Cache";
    public static final String HTTP_CONNECTION = "Connection";
    public static final String HTTP_CONNECTION_CLOSE = "Close";
    public static final String HTTP_CONTENT_LENGTH = "Content-Length";
    public static final String HTTP_NO_CACHE = "No-Cache";
    /**
     * The constant name and the header text differ here, so a search for the header string will
     * not find this constant's name.
     */
    public static final String HTTP_X_AUTH_TOKEN = "X-Hydra-Token";
    public static final String HTTP_X_USER_AGENT = "X-User-Agent";
    public static final String HTTP_X_USER_TYPE = "X-User-Type";
    public static final String HTTP_X_DOMAIN_ID = "X-Domain-Id";
    public static final String HTTP_USER_AGENT = "User-Agent";
    
    /**
     * Only these two status codes are named; any other code has no constant here.
     */
    public interface HTTP_STATUS {
        public static final int STATUS_ERROR = 500;
        public static final int STATUS_SUCCESS = 200;
    }

}
