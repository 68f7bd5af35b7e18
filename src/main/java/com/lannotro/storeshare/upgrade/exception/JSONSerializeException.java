/*
 * Unchecked JSON failure; HttpClientHandler catches it from JSONUtil.deSerialize and rethrows
 * SNCClientException with SERVER_ERROR_EXCEPTION.
 */
package com.lannotro.storeshare.upgrade.exception;

public class JSONSerializeException extends RuntimeException {

    public JSONSerializeException(String detailMessage) {
        super(detailMessage);
    }

    public JSONSerializeException(String message, Throwable cause) {
        super(message, cause);
    }


    public JSONSerializeException(Throwable cause) {
        super(cause);
    }

}
