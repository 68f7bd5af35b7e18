/*
 * Unchecked client error that carries an integer status code next to the usual message and cause.
 * HttpClientHandler fills the code with an HTTP status, a server-sent error code or a StatusCode
 * constant such as REQUEST_EXCEPTION.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.exception;

/**
 * MYS Client Exception
 */
public class SNCClientException extends RuntimeException {

    /**
     * Constructors without a code leave it 0, so getStatusCode() returns 0 for them.
     */
    private int statusCode;

    public SNCClientException() {
        super();
    }

    public SNCClientException(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public SNCClientException(int statusCode, String detailMessage) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public SNCClientException(int statusCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.statusCode = statusCode;
    }

    public SNCClientException(int statusCode, Throwable throwable) {
        super(throwable);
        this.statusCode = statusCode;
    }

    public SNCClientException(String detailMessage) {
        super(detailMessage);
    }

    public SNCClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public SNCClientException(Throwable throwable) {
        super(throwable);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
