package sg.com.velnelio.mystorage.android.cloud.webapi.http;

/**
 * HTTP method.
 */
public enum HttpMethod {

    /**
     * Get method
     */
    GET,
    /**
     * Post method
     */
    POST,
    /**
     * PUT method
     */
    PUT,
    /**
     * DELETE method
     */
    DELETE
}
