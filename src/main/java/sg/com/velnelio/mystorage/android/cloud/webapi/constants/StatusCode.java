package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

/**
 * StatusCode
 */
public interface StatusCode {

    //App Error Code

    /**
     * Client SDK Exception.
     */
    int CLIENT_SDK_EXCEPTION = 100001;

    /**
     * Request Exception.
     */
    int REQUEST_EXCEPTION = 100002;

    /**
     * Deserialize exception.
     */
    int DESERIALIZE_EXCEPTION = 100003;

    /**
     * Unknow server Error exception.
     */
    int SERVER_ERROR_EXCEPTION = 100004;

    /**
     * Stream cancel exception.
     */
    int STREAM_CANCEL_EXCEPTION = 100005;

    //Server Defined Error Code

    /**
     * Token is not valid.
     */
    int TOKEN_INVALID_EXCEPTION = 101110;
    /**
     * Server-defined like the token code. App codes sit in 1000xx and server codes in 1011xx, so
     * neither overlaps the three-digit HTTP statuses that HttpClientHandler also passes as status
     * codes.
     */
    int SEARCH_KEYWORD_INVALID = 101120;

}
