/*
 * Unchecked exception that HttpClientHandler.executeRequest throws, wrapping the cause, when
 * executing a request raises a SocketException.
 */
package com.lannotro.storeshare.upgrade.exception;

public class StreamCancelException extends RuntimeException {

    public StreamCancelException() {
        super();
    }

    public StreamCancelException(String detailMessage) {
        super(detailMessage);
    }

    public StreamCancelException(String message, Throwable cause) {
        super(message, cause);
    }

    public StreamCancelException(Throwable cause) {
        super(cause);
    }
}
