/*
 * Error codes carried by SNCClientException; HttpClientHandler sets REQUEST_EXCEPTION and
 * SERVER_ERROR_EXCEPTION itself.
 */
package com.lannotro.storeshare.upgrade.constants;

public interface StatusCode {

    int REQUEST_EXCEPTION = 100002;

    int DESERIALIZE_EXCEPTION = 100003;

    int SERVER_ERROR_EXCEPTION = 100004;

    int STREAM_CANCEL_EXCEPTION = 100005;

    int TOKEN_INVALID_EXCEPTION = 101110;

    int CLIENT_SDK_EXCEPTION = 100001;

    int SEARCH_KEYWORD_INVALID = 101120;
}
