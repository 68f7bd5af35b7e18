/*
 * Runs the two steps of the web sign-in. getLoginPage fetches a JSON description of the login page
 * and returns its url, cp_request_id and application_id under camel-case keys, plus a one-time
 * code that CommonLibrary makes for that application id. getApplicationToken sends the SSO token
 * as access_token and returns the answer's text, trimmed. Each call builds a new HttpJavaClient
 * pointed at the server chosen by the version_type flag and sends the app's user agent, and
 * nothing is kept between calls.
 */
package com.lannotro.storeshare.api;

import android.content.Context;

import com.fennofen.commonlibrary.CommonLibrary;
import com.lannotro.storeshare.util.ContextService;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.landatro.javase.http.HttpClient;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.http.HttpHeaders;
import com.landatro.javase.http.HttpJavaClient;
import com.landatro.javase.http.HttpParams;
import com.landatro.javase.json.HttpJsonClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

/**
 * Sign in through the web SSO: the login page to show (with the ids of this sign-in request),
 * then the exchange of the SSO token, which the login page hands back, for the application's
 * token. The server is the one of StoreShareClient (url_base or url_base_test).
 */
public class StoreShareSSOClient {

    /**
     * A missing key in the page's JSON throws JSONException, not ParseException; ParseException
     * only covers a body that is not a JSON object.
     */
    public Map<String, String> getLoginPage(Context context) throws HttpException, ParseException, JSONException {
        JSONObject page = new HttpJsonClient(client(context)).getJsonObject("/api/1/auth/login_page/", headers());
        String applicationId = page.getString("application_id");
        Map<String, String> result = new HashMap<String, String>();
        result.put("url", page.getString("url"));
        result.put("cpRequestId", page.getString("cp_request_id"));
        result.put("applicationId", applicationId);
        // The one-time code is made for the application id just received, so it can only be built
        // after the page request.
        result.put("otac", new CommonLibrary(context).getOTAC(applicationId));
        return result;
    }

    public String getApplicationToken(String ssoToken) throws HttpException {
        HttpParams params = new HttpParams();
        params.put("access_token", ssoToken);
        // Uses the context that ContextService holds, not one passed in. trim removes whitespace,
        // such as a trailing newline, around the returned token.
        return client(ContextService.getInstance().getContext()).getText("/api/1/auth/app_token/", params, headers()).trim();
    }

    private static HttpClient client(Context context) throws HttpException {
        // true picks url_base; false picks url_base_test.
        boolean flag = context.getResources().getBoolean(R.bool.version_type);
        HttpClient client = new HttpJavaClient();
        try {
            client.setHost(new URL(context.getString(flag ? R.string.url_base : R.string.url_base_test)));
        } catch (MalformedURLException e) {
            // A badly configured address is reported as an HttpException, so callers handle it the
            // same way as a failed request.
            throw new HttpException("bad server address", e);
        }
        return client;
    }

    private static HttpHeaders headers() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("user-agent", StoreShareUtil.getUserAgent());
        return headers;
    }
}
