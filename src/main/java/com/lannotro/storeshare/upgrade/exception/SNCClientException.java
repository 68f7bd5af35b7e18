/*
 * Unchecked exception for request failures whose code is either a StatusCode value or, from
 * HttpClientHandler, a raw HTTP status.
 */
package com.lannotro.storeshare.upgrade.exception;

/**
 * Client exception carrying an optional status code.
 */
public class SNCClientException extends RuntimeException {

	/**
	 * Every constructor without a code argument leaves this at 0, so 0 means no code was given.
	 */
	private int statusCode;

	public SNCClientException() {
		super();
	}

	public SNCClientException(int code) {
		super();
		statusCode = code;
	}

	public SNCClientException(int code, String detailMessage) {
		super(detailMessage);
		statusCode = code;
	}

	public SNCClientException(int code, String message, Throwable cause) {
		super(message, cause);
		statusCode = code;
	}

	public SNCClientException(int code, Throwable cause) {
		super(cause);
		statusCode = code;
	}

	public SNCClientException(String detailMessage) {
		super(detailMessage);
	}

	public SNCClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public SNCClientException(Throwable cause) {
		super(cause);
	}

	public int getStatusCode() {
		return statusCode;
	}
}
