package sg.com.velnelio.mystorage.android.cloud.manager;

import android.app.Activity;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.fennofen.commonlibrary.CommonLibrary;
import com.lannotro.storeshare.upgrade.http.HttpParams;

import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.util.StringUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCAPI;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpClientHandler;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpMethod;

/**
 * Sign in through the web SSO: the login page to show, then the exchange of the SSO access token
 * for the application's token.
 */
public class WebSSOClient {

    public static final String APPLICATION_TOKEN = "/2/msso/token";

    private HttpClientHandler client;

    private HttpHeaders headers;

    public WebSSOClient(String serverUrl, String userAgent) {
        this.client = new HttpClientHandler(serverUrl);
        this.headers = SNCClient.getHeaders(userAgent, null);
    }

    /**
     * @return web_sso_login_url (the page, with the request's cpRequestId, applicationId and otac),
     *         cpRequestId, applicationId and otac (this device's record, encrypted with the
     *         application id).
     */
    public Map<String, String> getLoginPage(Activity activity) {
        JSONObject info = JSONUtil.deSerialize(
                client.request(activity, HttpMethod.GET, SNCAPI.WEB_SSO_SERVER_INFO, headers, null).getResponseData());
        String cpRequestId = JSONUtil.getString(info, "cp_request_id");
        String applicationId = JSONUtil.getString(info, "application_id");
        String otac = new CommonLibrary(activity).getOTAC(applicationId);
        Map<String, String> result = new HashMap<String, String>();
        try {
            result.put("web_sso_login_url", StringUtil.appendParams(JSONUtil.getString(info, "login_url"),
                    "cpRequestId=" + URLEncoder.encode(cpRequestId, "UTF-8")
                            + "&applicationId=" + URLEncoder.encode(applicationId, "UTF-8")
                            + "&otac=" + URLEncoder.encode(otac, "UTF-8")));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new SNCClientException(e);
        }
        result.put("cpRequestId", cpRequestId);
        result.put("applicationId", applicationId);
        result.put("otac", otac);
        return result;
    }

    /**
     * @return the JSON text {user_type, token, user_name} of the application's session. The SSO
     *         access token is kept as sso_token: the associated accounts are listed and switched
     *         with it.
     */
    public String getApplicationToken(Activity activity, String accessToken) {
        HttpParams params = new HttpParams();
        params.putParam("access_token", accessToken);
        String data = client.request(activity, HttpMethod.POST, APPLICATION_TOKEN, headers, params).getResponseData();
        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(
                PreferenceManager.getDefaultSharedPreferences(activity).edit());
        editor.putString("sso_token", accessToken);
        editor.apply();
        return data;
    }
}
