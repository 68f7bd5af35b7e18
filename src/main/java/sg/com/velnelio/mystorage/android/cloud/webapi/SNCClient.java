package sg.com.velnelio.mystorage.android.cloud.webapi;

import sg.com.velnelio.mystorage.android.cloud.webapi.client.AuthClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.UserClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.HttpConstants;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;

/**
 * Entry of the web API: makes the clients of each part of the API.
 */
public class SNCClient {

    public static AuthClient getAuthClient(String serverUrl, String userAgent) {
        return new AuthClient(serverUrl, userAgent);
    }

    public static UserClient getUserClient(String serverUrl, String userAgent, String token) {
        return new UserClient(serverUrl, userAgent, token);
    }

    /**
     * The headers every request carries: the client's agent and, once signed in, its token.
     */
    public static HttpHeaders getHeaders(String userAgent, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.put(HttpConstants.HTTP_CONNECTION, HttpConstants.HTTP_CONNECTION_CLOSE);
        headers.put(HttpConstants.HTTP_CACHE, HttpConstants.HTTP_NO_CACHE);
        headers.put(HttpConstants.HTTP_X_USER_AGENT, userAgent);
        if (token != null) {
            headers.put(HttpConstants.HTTP_X_AUTH_TOKEN, token);
        }
        return headers;
    }
}
