/*
 * Header names and values, a content type, timeout and connection numbers, and the HTTP status
 * codes that HttpClientHandler.executeRequest tells apart.
 */
package com.lannotro.storeshare.upgrade.constants;

public interface HttpConstants {

    String HTTP_CONNECTION = "Connection";

    String HTTP_CONNECTION_CLOSE = "Close";

    String HTTP_CONTENT_LENGTH = "Content-Length";

    String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    String HTTP_CACHE = "Cache";

    String HTTP_AUTHORIZATION = "Authorization";

    String HTTP_NO_CACHE = "No-Cache";

    int HTTP_CONNECTION_TIMEOUT = 0;

    int HTTP_SO_TIMEOUT = 0;

    String HTTP_X_AUTH_TOKEN = "X-Hydra-Token";

    String HTTP_X_USER_AGENT = "X-User-Agent";

    String HTTP_USER_AGENT = "User-Agent";

    String HTTP_X_DOMAIN_ID = "X-Domain-Id";

    String HTTP_X_USER_TYPE = "X-User-Type";

	int HTTP_MAX_CONNECTIONS = 200;

    /**
     * Only 200 and 500 get their own branches in executeRequest; any other status throws with its
     * own number.
     */
    interface HTTP_STATUS {

        int STATUS_SUCCESS = 200;

        int STATUS_ERROR = 500;

    }
}
