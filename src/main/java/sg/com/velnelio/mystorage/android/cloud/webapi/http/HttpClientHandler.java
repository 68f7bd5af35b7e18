/*
 * Builds Apache HttpClient requests against one base url and runs them, turning each response into
 * an open body stream or an exception. Each public entry point joins the base url with an API
 * path, gets a client from SingletonHttpClient with the two connection limits, builds the request
 * with getMethod or getMultipartPost, and passes it to executeRequest. Only a 200 returns data; a
 * 500 is parsed as an ErrorResponse, and other codes are thrown with their raw body. The Activity
 * variant also shows toasts and, after a parsed 500, reopens MainActivity with a relogin flag.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.lannotro.storeshare.upgrade.exception.StreamCancelException;
import com.lannotro.storeshare.upgrade.http.ErrorResponse;
import com.lannotro.storeshare.upgrade.http.HttpParamStream;
import com.lannotro.storeshare.upgrade.http.HttpParams;
import com.lannotro.storeshare.upgrade.http.HttpResponseData;
import com.lannotro.storeshare.upgrade.http.SingletonHttpClient;
import com.lannotro.storeshare.upgrade.http.StreamListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.util.L;
import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;
import sg.com.velnelio.mystorage.android.cloud.util.StringUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.StatusCode;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.JSONSerializeException;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;

/**
 * HttpClient handler.
 */
public class HttpClientHandler {
	
	private static String TAG = "HttpClientHandler";
    private String token;
    /**
     * Base url that StringUtil.getRequestURL joins with each apiPath; the no-argument constructor
     * leaves it null.
     */
    private String url;
    /**
     * Content type for the FileEntity that getMethod sends when a POST or PUT carries a file; it
     * is null until setContentType is called and is kept for all later requests.
     */
    private String contentType;

    /**
     * Both limits go to SingletonHttpClient.getHttpClientInstance on every call and default to 20.
     */
    private int maxTotalConnection = 20;
    private int maxConnectionPerRoute = 20;

    public HttpClientHandler() {
        super();
    }

    public HttpClientHandler(String url) {
        this.url = url;
    }

    public HttpClientHandler(String url, String token) {
        this.url = url;
        this.token = token;
    }

    /**
     * The arguments come as the per-route limit first, then the total limit, which is the reverse
     * of the field order above.
     */
    public HttpClientHandler(String url, int maxConnectionPerRoute, int maxTotalConnection) {
        this.url = url;
        this.maxConnectionPerRoute = maxConnectionPerRoute;
        this.maxTotalConnection = maxTotalConnection;
    }

    /**
     * Execute HTTP request.
     *
     * @param httpMethod the http request method.
     * @param apiPath    the http api path.
     * @param headers    the http request header.
     * @param params     the http request params.
     * @return the http response.
     */
    public HttpResponseData request(HttpMethod httpMethod, String apiPath, HttpHeaders headers, HttpParams params) {
        String URL = StringUtil.getRequestURL(url, apiPath);
        HttpClient client = SingletonHttpClient.getHttpClientInstance(maxConnectionPerRoute, maxTotalConnection);
        // isUrlEncodeForm is fixed to true, so POST and PUT form pairs go out as a URL-encoded
        // body.
        HttpRequestBase method = getMethod(URL, httpMethod, headers, params, true);
        return executeRequest(client, method);
    }

    /**
     * Behaves exactly like the four-argument request, with URL-encoded form pairs and the plain
     * executeRequest, so it shows no toast and starts no relogin.
     */
    public HttpResponseData request(Context context,HttpMethod httpMethod, String apiPath, HttpHeaders headers, HttpParams params) {
        String URL = StringUtil.getRequestURL(url, apiPath);
        HttpClient client = SingletonHttpClient.getHttpClientInstance(maxConnectionPerRoute, maxTotalConnection);
        HttpRequestBase method = getMethod(URL, httpMethod, headers, params, true);
        return executeRequest(client, method);
    }

    /**
     * Lets the caller choose URL-encoded (true) or multipart (false) form bodies for POST and PUT;
     * GET and DELETE put the pairs in the query string either way.
     */
    public HttpResponseData request(HttpMethod httpMethod, String apiPath, HttpHeaders headers, HttpParams params, boolean isUrlEncodeForm) {
        String URL = StringUtil.getRequestURL(url, apiPath);
        HttpClient client = SingletonHttpClient.getHttpClientInstance(maxConnectionPerRoute, maxTotalConnection);
        HttpRequestBase method = getMethod(URL, httpMethod, headers, params, isUrlEncodeForm);
        return executeRequest(client, method);
    }

    /**
     * The only request that reaches the Activity-aware executeRequest, so failures may show a
     * toast and a parsed 500 finishes the given Activity.
     */
    public HttpResponseData request(Activity context,HttpMethod httpMethod, String apiPath, HttpHeaders headers, HttpParams params, boolean isUrlEncodeForm) {
        String URL = StringUtil.getRequestURL(url, apiPath);
        HttpClient client = SingletonHttpClient.getHttpClientInstance(maxConnectionPerRoute, maxTotalConnection);
        HttpRequestBase method = getMethod(URL, httpMethod, headers, params, isUrlEncodeForm);
        return executeRequest(context,client, method);
    }

    /**
     * Execute HTTP request without response return.
     *
     * @param httpMethod the http request method.
     * @param apiPath    the http api path.
     * @param headers    the http request header.
     * @param params     the http request params.
     */
    public void requestWithoutResponse(HttpMethod httpMethod, String apiPath, HttpHeaders headers, HttpParams params) {
        String URL = StringUtil.getRequestURL(url, apiPath);
        HttpClient client = SingletonHttpClient.getHttpClientInstance(maxConnectionPerRoute, maxTotalConnection);
        HttpRequestBase method = getMethod(URL, httpMethod, headers, params, true);
        // A 200 body is never read; closing its content stream lets the client release the
        // connection, while non-200 responses still throw from executeRequest.
        HttpResponseData result = executeRequest(client, method);
        if (result != null) {
            InputStream resultIn = result.getStream();
            StreamUtil.close(resultIn);
        }
    }

    /**
     * Sends a multipart POST built by getMultipartPost with no listener, so files and streams are
     * written by the plain FileBody and InputStreamBody code.
     */
    public HttpResponseData postMultipart(String apiPath, HttpHeaders headers, HttpParams params) {
        String URL = StringUtil.getRequestURL(url, apiPath);
        HttpClient client = SingletonHttpClient.getHttpClientInstance(maxConnectionPerRoute, maxTotalConnection);
        HttpRequestBase method = getMultipartPost(URL, headers, params, null);
        return executeRequest(client, method);
    }

    public void postMultipartWithoutResponse(String apiPath, HttpHeaders headers, HttpParams params) {
        String URL = StringUtil.getRequestURL(url, apiPath);
        HttpClient client = SingletonHttpClient.getHttpClientInstance(maxConnectionPerRoute, maxTotalConnection);
        HttpRequestBase method = getMultipartPost(URL, headers, params, null);
        // Same upload as postMultipart, except that a successful body is discarded by closing its
        // stream.
        HttpResponseData result = executeRequest(client, method);
        if (result != null) {
            InputStream resultIn = result.getStream();
            StreamUtil.close(resultIn);
        }
    }

    public HttpResponseData postMultipart(String apiPath, HttpHeaders headers, HttpParams params, StreamListener streamListener) {

        String URL = StringUtil.getRequestURL(url, apiPath);
        Log.i(TAG, "==== Request URL ====");
        Log.i(TAG, "Url: "+URL);
        HttpClient client = SingletonHttpClient.getHttpClientInstance(maxConnectionPerRoute, maxTotalConnection);
        // Passing the listener gives every file and stream part a progress-reporting body tied to
        // this HttpPost; the parts are written while client.execute runs.
        HttpRequestBase method = getMultipartPost(URL, headers, params, streamListener);
        
       return executeRequest(client, method);
    }

    /**
     * Instance state: the value applies to every later single-file POST or PUT that getMethod
     * builds, until it is changed.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Execute HTTP request, get the stream of HTTP response.
     *
     * @param client the HttpClient.
     * @param method the request method.
     * @return the response data.
     */
    private HttpResponseData executeRequest(HttpClient client, HttpRequestBase method) {
        // Stays 0 if the client is null, so that case never reaches the success branch.
        int statusCode = 0;
        InputStream resultIn = null;
        try {
            //execute request
            if (client == null) {
                Log.e(TAG, "Client is null");
            } else {
                L.i(TAG + " executeRequest");
                // The entity's content stream is kept open; on success it becomes the returned
                // data and is not read here.
                HttpResponse response = client.execute(method);
                statusCode = response.getStatusLine().getStatusCode();
                L.i(TAG + " statusCode " + statusCode);
                HttpEntity entity = response.getEntity();
                resultIn = entity.getContent();
            }
        } catch (SocketException e) {
            throw new StreamCancelException(e);
        } catch (Exception e) {
            throw new SNCClientException(StatusCode.REQUEST_EXCEPTION, e);
        }

        //parse the result
        if (statusCode == HttpStatus.SC_OK) {
            L.i(TAG + " STATUS_SUCCESS");
            return new HttpResponseData(resultIn);
        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            L.e(TAG + " STATUS_ERROR ");
            //handler error
            String responseBody;
            try {
                responseBody = StreamUtil.streamToString(resultIn);
                L.e(TAG + " ResponseBody: " + responseBody);
            } catch (IOException e) {
                // This throw and the others below sit after the first try block, so they are not
                // re-wrapped as REQUEST_EXCEPTION; this one carries no code, so getStatusCode() is
                // 0.
                throw new SNCClientException(e);
            }
            ErrorResponse errorResponse = null;
            try {
                errorResponse = JSONUtil.deSerialize(responseBody, ErrorResponse.class);
            } catch (JSONSerializeException e) {
                // When the body cannot be deserialized, the raw body text becomes the message
                // under SERVER_ERROR_EXCEPTION (100004).
                throw new SNCClientException(StatusCode.SERVER_ERROR_EXCEPTION, responseBody);
            }
            throw new SNCClientException(errorResponse.getCode(), errorResponse.getMessage());
        } else {
            // Any other status, say 404, is thrown with that HTTP code and with the raw body as
            // the message.
            L.e(TAG + " Request Code: " + statusCode);
            String responseBody = null;
            try {
                responseBody = StreamUtil.streamToString(resultIn);
                L.e(TAG + " responseBody: " + responseBody);
            } catch (IOException e) {
                throw new SNCClientException(e);
            }
            throw new SNCClientException(statusCode, responseBody);
        }
    }

    /**
     * Same flow and exceptions as the other executeRequest, plus feedback on the given Activity.
     * Android forbids network calls on the UI thread, so this runs elsewhere, and toasts and
     * navigation are posted with runOnUiThread. Each exception is thrown right after posting, so
     * the posted work runs later, whatever the caller does with the exception.
     */
    private HttpResponseData executeRequest(final Activity context, HttpClient client, HttpRequestBase method) {
        int statusCode = 0;
        InputStream resultIn = null;
        try {
            //execute request
            if (client == null) {
                Log.e(TAG, "Client is null");
            } else {
                Log.i(TAG, "==== Http Execute ====");
                HttpResponse response = client.execute(method);
                statusCode = response.getStatusLine().getStatusCode();
                Log.i(TAG, "==== Execute Request Status Code ====");
                Log.i(TAG, "CODE: "+statusCode);
                HttpEntity entity = response.getEntity();
                resultIn = entity.getContent();
            }
        } catch (SocketException e) {
            // statusCode is still 0 unless the failure came after the status line was read, so the
            // connection toast is skipped only when a 500 was already seen.
            if(statusCode != 500) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.server_not_connected, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            throw new StreamCancelException(e);
        } catch (Exception e) {
            if(statusCode != 500){
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.server_not_connected, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            throw new SNCClientException(StatusCode.REQUEST_EXCEPTION, e);
        }

        //parse the result
        if (statusCode == HttpStatus.SC_OK) {
            Log.i(TAG, "STATUS_SUCCESS:200");
            return new HttpResponseData(resultIn);
        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            Log.e(TAG, "STATUS_ERROR:500");
            //handler error
            String responseBody;
            try {
                responseBody = StreamUtil.streamToString(resultIn);
                Log.e(TAG, "ResponseBody: " + responseBody);
            } catch (IOException e) {
                throw new SNCClientException(e);
            }
            ErrorResponse errorResponse = null;
            try {
                errorResponse = JSONUtil.deSerialize(responseBody, ErrorResponse.class);
                // Copied into a final local so the anonymous Runnable can capture it.
                final String message = errorResponse.getMessage();
                // A parsed 500 starts the relogin path: the server message is shown, MainActivity
                // is opened with flag_relogin set to 1, and this Activity is finished.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        Intent openIntent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP closes any activities above an existing MainActivity in the
                        // task instead of stacking a new one on top.
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openIntent.putExtra("flag_relogin",1);
                        context.startActivity(openIntent);
                        context.finish();
                        // Called right after finish() so this exit animation replaces the default
                        // transition.
                        context.overridePendingTransition(0, R.anim.hs_out_from_left);
                    }
                });

            } catch (JSONSerializeException e) {
                // A parse failure throws before anything is posted, so an unreadable 500 body
                // gives no toast and no relogin.
                throw new SNCClientException(StatusCode.SERVER_ERROR_EXCEPTION, responseBody);
            }
            // Thrown after the relogin work is posted; the caller still receives the server's code
            // and message.
            throw new SNCClientException(errorResponse.getCode(), errorResponse.getMessage());
        } else {
            // Other codes get no toast and are thrown with the HTTP code and body, as in the plain
            // executeRequest.
            Log.e(TAG, "STATUS_ERROR:Not 500");
            String responseBody = null;
            try {
                responseBody = StreamUtil.streamToString(resultIn);
            } catch (IOException e) {
                throw new SNCClientException(e);
            }
            throw new SNCClientException(statusCode, responseBody);
        }
    }

    /**
     * @param map the params map
     * @return UrlEncodedFormEntity or MultipartEntity
     * throws SNCClientException
     */
    private HttpEntity getParamEntity(List<BasicNameValuePair> map, boolean isUrlEncodeForm) {
        // A null or empty list gives null, and setEntity(null) then leaves the request without a
        // body.
        if(map == null || map.size() == 0) return null;
        try {
            if (isUrlEncodeForm) {
                // UTF-8 form encoding: the pairs (a,1) and (b,"x y") become the body a=1&b=x+y.
                return new UrlEncodedFormEntity(map, "UTF-8");
            } else {
                // Here the string parts are encoded in UTF-8, as in getMultipartPost.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                for (BasicNameValuePair basicNameValuePair : map) {
                    entity.addPart(basicNameValuePair.getName(),new StringBody(basicNameValuePair.getValue(), Charset.forName("UTF-8")));
                }
                return entity;
            }
        } catch (Exception e) {
            // Failures such as an UnsupportedEncodingException are wrapped without a status code,
            // so getStatusCode() is 0.
            throw new SNCClientException(e);
        }
    }

    /**
     * Builds one multipart POST from params in a fixed order: string fields, then files, then
     * streams. With a non-null streamListener, each file and stream part gets the listener and
     * this same HttpPost for progress reporting. A null params object yields a POST with an empty
     * multipart body.
     */
    private HttpPost getMultipartPost(String URL, HttpHeaders headers, HttpParams params, StreamListener streamListener) {
        HttpPost post = new HttpPost(URL);
        Log.i(TAG, "==== URL ====" + URL);
        setReqHeaders(post, headers);

        List<BasicNameValuePair> formParams = null;
        Map<String, File> fileParams = null;
        Map<String, HttpParamStream> inputStreamParams = null;
        if (params != null) {
            formParams = params.getParams();
            fileParams = params.getFileParams();
            inputStreamParams = params.getInputStreamParams();
        }
        // A null boundary lets the library generate one; UTF-8 is the charset for part headers.
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        if (formParams != null) {
            for (BasicNameValuePair basicNameValuePair : formParams) {
                String key = basicNameValuePair.getName();
                String value = basicNameValuePair.getValue();
                Log.i(TAG, "Key: " + key + " Value: " + value);
                try {
                    // String.valueOf turns a null value into the text "null" rather than failing.
                    multipartEntity.addPart(key, new StringBody(String.valueOf(value),Charset.forName("UTF-8")));
                    Log.i(TAG,multipartEntity.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        if (fileParams != null) {
            for (String key : fileParams.keySet()) {
                File file = fileParams.get(key);
                // Existence is only logged; a missing file is still added as a part and fails when
                // the body is written during execute.
                if (file.exists()) {
                    Log.i(TAG, file.getAbsolutePath());
                    Log.i(TAG, file.getName());
                }
                FileBody fileBody;
                // Without a listener the part writes as a plain FileBody; with one, it reports the
                // total and copies through HttpStreamHelper.
                if (streamListener == null) {
                    fileBody = new HttpFileBody(file);
                } else {
                    fileBody = new HttpFileBody(file, streamListener, post);
                }
                multipartEntity.addPart(key, fileBody);
            }
        }
        if (inputStreamParams != null) {
            for (String key : inputStreamParams.keySet()) {
                HttpParamStream stream = inputStreamParams.get(key);
                InputStream inputStream = stream.getInputStream();
                // Entries whose HttpParamStream holds no InputStream are skipped.
                if (inputStream == null) {
                    continue;
                }
                InputStreamBody streamBody;
                if (streamListener == null) {
                    // stream.getSize() becomes the part's content length; a size of 0 or less is
                    // sent as unknown (-1).
                    streamBody = new HttpInputStreamBody(inputStream, key, stream.getSize());
                } else {
                    streamBody = new HttpInputStreamBody(inputStream, key, stream.getSize(), streamListener, post);
                }
                multipartEntity.addPart(key, streamBody);
            }
        }
        post.setEntity(multipartEntity);
        Log.i(TAG, "==== Get HttpPost ====");
        return post;
    }

    /**
     * @return thr http request method.
     */
    private HttpRequestBase getMethod(String URL, HttpMethod httpMethod, Map<String, String> headers, HttpParams params, boolean isUrlEncodeForm) {

        List<BasicNameValuePair> urlParams = null;
        File fileParam = null;
        if (params != null) {
            urlParams = params.getParams();
            // Only the first entry the file map's iterator returns is used; this builder ignores
            // any further files.
            if (params.getFileParams() != null && params.getFileParams().size() > 0) {
                for (String fileKey : params.getFileParams().keySet()) {
                    fileParam = params.getFileParams().get(fileKey);
                    break;
                }
            }
        }
        // POST and PUT carry a body, built from the form pairs and, when one is present, the
        // single file.
        if (httpMethod == HttpMethod.POST) {
            HttpPost method = new HttpPost(URL);
            setReqHeaders(method, headers);
            if (urlParams != null) {

                method.setEntity(getParamEntity(urlParams, isUrlEncodeForm));
            }
            // Replaces any form entity set just above, so when there are both pairs and a file,
            // only the file's bytes are sent.
            if (fileParam != null) {
                method.setEntity(getFileEntity(fileParam, this.contentType));
            }
            return method;
        } else if (httpMethod == HttpMethod.PUT) {
            HttpPut method = new HttpPut(URL);
            setReqHeaders(method, headers);
            if (urlParams != null) {
                method.setEntity(getParamEntity(urlParams, isUrlEncodeForm));
            }
            if (fileParam != null) {
                method.setEntity(getFileEntity(fileParam, this.contentType));
            }
            return method;
        } else if (httpMethod == HttpMethod.DELETE) {
            // DELETE and GET carry no body: the pairs move into the query string and any file is
            // ignored.
            if (urlParams != null) {
                URL = appendParams(URL, mapToQueryString(urlParams));
            }
            HttpDelete method = new HttpDelete(URL);
            setReqHeaders(method, headers);
            return method;
        } else {
            if (urlParams != null) {
                URL = appendParams(URL, mapToQueryString(urlParams));
            }
            HttpGet method = new HttpGet(URL);
            setReqHeaders(method, headers);
            return method;
        }
    }

    /**
     * Copies each header whose name passes StringUtil.isValid onto the request; setHeader replaces
     * any earlier value for the same name, and a null or empty map adds nothing.
     */
    private void setReqHeaders(HttpRequestBase method, Map<String, String> headers) {
        if (headers != null && headers.keySet().size() > 0) {
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                String headersKey = it.next();
                String headersValue = headers.get(headersKey);
                if (StringUtil.isValid(headersKey)) {
                    method.setHeader(headersKey, headersValue);
                }
            }
        }
    }

    /**
     * Joins pairs into name=value text, URL-encoding both parts with URLEncoder (a space becomes
     * +): the pairs (q,"a b") and (n,2) give q=a+b&n=2, and a null or empty list gives an empty
     * string.
     */
    private static String mapToQueryString(List<BasicNameValuePair> map) {
        StringBuilder string = new StringBuilder();
        int maxSize = 0;
        int size = 0;
        if (map != null && map.size() > 0) {
            maxSize = map.size();
            for (BasicNameValuePair basicNameValuePair : map) {
                String pkey = basicNameValuePair.getName();
                String pkeyValue = basicNameValuePair.getValue();
                if (StringUtil.isValid(pkey)) {
                    pkey = URLEncoder.encode(pkey);
                    pkeyValue = URLEncoder.encode(pkeyValue);
                    string.append(pkey).append("=").append(pkeyValue);
                }
                // The '&' depends only on position, not on whether the pair was written, so a pair
                // with an invalid name still leaves its separator.
                if (size != maxSize - 1) {
                    string.append("&");
                }
                size++;
            }
        }
        return string.toString();
    }


    private HttpEntity getFileEntity(File entity, String contentType) {
        // The whole request body is the file's bytes, labelled with contentType.
        return new FileEntity(entity, contentType);
    }

    private static String appendParams(String url, String params) {
        // Returns url unchanged when StringUtil.isInvalid reports either part; otherwise it adds
        // '?' unless url already ends with one, so ("/files", "a=1") and ("/files?", "a=1") both
        // give /files?a=1.
        if (StringUtil.isInvalid(url) || StringUtil.isInvalid(params)) {
            return url;
        }

        if (!url.endsWith("?")) {
            url = url + "?";
        }
        return url + params;
    }
}
