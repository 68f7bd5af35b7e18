package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import android.app.Activity;
import android.util.Base64;

import java.nio.charset.Charset;

import com.lannotro.storeshare.upgrade.http.HttpResponseData;

import sg.com.velnelio.mystorage.android.cloud.util.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.HttpConstants;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCAPI;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpClientHandler;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpMethod;

/**
 * Sign in with name and password.
 */
public class AuthClient {

    private HttpClientHandler client;

    private String userAgent;

    public AuthClient(String serverUrl, String userAgent) {
        this.client = new HttpClientHandler(serverUrl);
        this.userAgent = userAgent;
    }

    /**
     * @return the token of the session; a refusal throws SNCClientException with the server's code
     *         (101204 no such account, 101216 wrong password).
     */
    public String login(Activity activity, String userName, String password, String userType, long domainId) {
        HttpHeaders headers = SNCClient.getHeaders(userAgent, null);
        String credentials = userName + ":" + password;
        headers.put(HttpConstants.HTTP_AUTHORIZATION,
                "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
        headers.put(HttpConstants.HTTP_X_USER_TYPE, userType);
        headers.put(HttpConstants.HTTP_X_DOMAIN_ID, String.valueOf(domainId));
        HttpResponseData response = client.request(activity, HttpMethod.POST, SNCAPI.AUTH_TOKEN, headers, null);
        return JSONUtil.getString(JSONUtil.deSerialize(response.getResponseData()), "token");
    }
}
