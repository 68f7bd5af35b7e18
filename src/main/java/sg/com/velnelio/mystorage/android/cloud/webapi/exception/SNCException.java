/*
 * Plain unchecked exception with the standard message and cause constructors; unlike
 * SNCClientException, it has no status code.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.exception;

/**
 * MYS exception.
 */
public class SNCException extends RuntimeException {

    public SNCException() {
    }

    public SNCException(String detailMessage) {
        super(detailMessage);
    }

    public SNCException(String message, Throwable cause) {
        super(message, cause);
    }

    public SNCException(Throwable throwable) {
        super(throwable);
    }

}
