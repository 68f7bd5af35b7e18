/*
 * Unchecked exception for JSON conversion failures; HttpClientHandler catches it when a 500 body
 * cannot be deserialized and throws SNCClientException instead.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.exception;

/**
 * JSON Serialize Exception
 */
public class JSONSerializeException extends RuntimeException {

    public JSONSerializeException(String detailMessage) {
        super(detailMessage);
    }

    public JSONSerializeException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSONSerializeException(Throwable throwable) {
        super(throwable);
    }
}
