/*
 * Sends HTTP requests through Apache HttpClient to a base URL and turns the reply into an
 * HttpResponseData or an exception. Each public method takes a client from SingletonHttpClient
 * with this handler's pool limits, joins the base URL and a relative uri via
 * StringUtil.getRequestURL, builds the request in getMethod or getMultipartPost, and passes it to
 * executeRequest. getMethod puts parameters in a form or multipart body for POST and PUT and in
 * the query string for GET and DELETE. getMultipartPost puts strings, files and streams into one
 * multipart body. Only a 200 reply returns; every other status throws SNCClientException.
 */
package com.lannotro.storeshare.upgrade.http;

import com.lannotro.storeshare.upgrade.constants.HttpConstants.HTTP_STATUS;
import com.lannotro.storeshare.upgrade.constants.StatusCode;
import com.lannotro.storeshare.upgrade.exception.JSONSerializeException;
import com.lannotro.storeshare.upgrade.exception.SNCClientException;
import com.lannotro.storeshare.upgrade.exception.StreamCancelException;
import com.lannotro.storeshare.upgrade.utils.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;
import sg.com.velnelio.mystorage.android.cloud.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.apache.http.protocol.HTTP;

public class HttpClientHandler {

    /**
     * Base address that every request's uri is joined to; null after the no-argument constructor.
     */
    private String url;

    private String token;

    /**
     * Both pool limits are passed to SingletonHttpClient on every call; both default to 20 unless
     * the four-argument constructor sets them.
     */
    private int maxTotalConnection = 20;

    private int maxConnectionPerRoute = 20;

    /**
     * Content type of the FileEntity that getMethod builds for a file upload; stays null until
     * setContentType is called.
     */
    private String contentType;

    public HttpClientHandler() {
        super();
    }

    public HttpClientHandler(String url) {
        super();
        this.url = url;
    }

    public HttpClientHandler(String url, String token) {
        super();
        this.url = url;
        this.token = token;
    }

    /**
     * The per-route limit comes before the total limit in the parameters, the reverse of the field
     * order.
     */
    public HttpClientHandler(String url, int maxConnectionPerRoute,
                             int maxTotalConnection) {
        super();
        this.url = url;
        this.maxConnectionPerRoute = maxConnectionPerRoute;
        this.maxTotalConnection = maxTotalConnection;
    }

    /**
     * Same as the five-argument form with isUrlEncoded true, so POST and PUT parameters go as a
     * UTF-8 form body. On success the caller owns the returned stream and must read or close it.
     */
    public HttpResponseData request(HttpMethod method, String uri,
                                    HttpHeaders headers, HttpParams param) {
        HttpClient httpClient = SingletonHttpClient.getHttpClientInstance(
                maxConnectionPerRoute, maxTotalConnection);
        String requestURL = StringUtil.getRequestURL(url, uri);

        HttpRequestBase httpRequest = getMethod(requestURL, method, headers,
                param, true);

        return executeRequest(httpClient, httpRequest);
    }

    /**
     * With isUrlEncoded false, POST and PUT parameters go as multipart text parts instead of a
     * form body. GET and DELETE never look at the flag.
     */
    public HttpResponseData request(HttpMethod method, String uri,
                                    HttpHeaders headers, HttpParams param, boolean isUrlEncoded) {
        HttpClient httpClient = SingletonHttpClient.getHttpClientInstance(
                maxConnectionPerRoute, maxTotalConnection);
        String requestURL = StringUtil.getRequestURL(url, uri);

        HttpRequestBase httpRequest = getMethod(requestURL, method, headers,
                param, isUrlEncoded);

        return executeRequest(httpClient, httpRequest);
    }

    public void requestWithoutResponse(HttpMethod method, String uri,
                                       HttpHeaders headers, HttpParams param) {
        HttpClient httpClient = SingletonHttpClient.getHttpClientInstance(
                maxConnectionPerRoute, maxTotalConnection);
        String requestURL = StringUtil.getRequestURL(url, uri);

        HttpRequestBase httpRequest = getMethod(requestURL, method, headers,
                param, true);

        // A 200 reply's stream is returned open, so it is closed here. Other statuses have already
        // thrown inside executeRequest.
        HttpResponseData responseData = executeRequest(httpClient, httpRequest);
        if (responseData != null) {
            StreamUtil.close(responseData.getStream());
        }
    }

    /**
     * Multipart POST without progress reporting, so files and streams are written by the
     * superclass bodies.
     */
    public HttpResponseData postMultipart(String uri, HttpHeaders headers,
                                          HttpParams param) {
        HttpClient httpClient = SingletonHttpClient.getHttpClientInstance(
                maxConnectionPerRoute, maxTotalConnection);
        String requestURL = StringUtil.getRequestURL(url, uri);
        HttpPost httpRequest = getMultipartPost(requestURL, headers, param,
                null);
        return executeRequest(httpClient, httpRequest);
    }

    public void postMultipartWithoutResponse(String uri, HttpHeaders headers,
                                             HttpParams param) {
        HttpClient httpClient = SingletonHttpClient.getHttpClientInstance(
                maxConnectionPerRoute, maxTotalConnection);
        String requestURL = StringUtil.getRequestURL(url, uri);
        HttpPost httpRequest = getMultipartPost(requestURL, headers, param,
                null);
        // The stream is closed here for the same reason as in requestWithoutResponse.
        HttpResponseData responseData = executeRequest(httpClient, httpRequest);
        if (responseData != null) {
            InputStream is = responseData.getStream();
            StreamUtil.close(is);
        }
    }

    /**
     * File and stream parts report progress to streamListener, and the POST is aborted once it
     * reports a cancel; see HttpStreamHelper.copyStream.
     */
    public HttpResponseData postMultipart(String uri, HttpHeaders headers,
                                          HttpParams param, final StreamListener streamListener) {
        HttpClient httpClient = SingletonHttpClient.getHttpClientInstance(
                maxConnectionPerRoute, maxTotalConnection);

        String requestURL = StringUtil.getRequestURL(url, uri);

        HttpPost httpRequest = getMultipartPost(requestURL, headers, param,
                streamListener);

        return executeRequest(httpClient, httpRequest);
    }

    /**
     * Must be set before a POST or PUT that carries a file, because getMethod reads it while
     * building the request. It then applies to every later file request of this handler.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Runs the request and maps the status. A 200 returns the unread body stream, a 500 is parsed
     * as an ErrorResponse, and anything else throws with the HTTP status itself as the code.
     */
    private HttpResponseData executeRequest(HttpClient httpClient,
                                            HttpRequestBase httpRequest) {
        InputStream is = null;
        int statusCode;
        try {
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity responseEntity = httpResponse.getEntity();
            is = responseEntity.getContent();
        } catch (SocketException e) {
            // A SocketException while executing or opening the body becomes StreamCancelException,
            // which keeps it apart from the REQUEST_EXCEPTION path below.
            throw new StreamCancelException(e);
        } catch (Exception e) {
            // Any other failure, including a response whose entity is null when getContent is
            // called, becomes code REQUEST_EXCEPTION.
            throw new SNCClientException(StatusCode.REQUEST_EXCEPTION, e);
        }
        String responseBody;
        ErrorResponse errorResponse;
        if (statusCode == HTTP_STATUS.STATUS_SUCCESS) {
            // The stream is returned unread and open.
            return new HttpResponseData(is);
        } else if (statusCode == HTTP_STATUS.STATUS_ERROR) {
            try {
                // Example: a 500 body that parses to an ErrorResponse with code 101110 throws
                // SNCClientException with statusCode 101110 and the error's message. A body that
                // is not valid JSON throws code SERVER_ERROR_EXCEPTION with the raw body as its
                // message.
                responseBody = StreamUtil.streamToString(is);
            } catch (IOException e) {
                // A read failure here throws without a status code, so getStatusCode returns 0.
                throw new SNCClientException(e);
            }
            try {
                errorResponse = JSONUtil.deSerialize(responseBody,
                        ErrorResponse.class);
            } catch (JSONSerializeException e) {
                throw new SNCClientException(
                        StatusCode.SERVER_ERROR_EXCEPTION, responseBody);
            }
            throw new SNCClientException(errorResponse.getCode(),
                    errorResponse.getMessage());
        }
        try {
            // Example: a 404 reply throws SNCClientException with statusCode 404 and the body text
            // as its message.
            responseBody = StreamUtil.streamToString(is);
        } catch (IOException e) {
            throw new SNCClientException(e);
        }
        throw new SNCClientException(statusCode, responseBody);
    }

    /**
     * Returns null for a null or empty list, which leaves the request without a body. When
     * isUrlEncoded is true it builds a UTF-8 form body; otherwise each pair becomes a UTF-8 text
     * part of a multipart body. A repeated key gives repeated fields or parts.
     */
    private HttpEntity getParamEntity(List<BasicNameValuePair> reqParams,
                                      boolean isUrlEncoded) {
        HttpEntity reqEntity = null;
        if (reqParams == null || reqParams.size() == 0) {
            return null;
        }

        MultipartEntity multipartRequestEntity;
        UrlEncodedFormEntity urlEntity;
        try {
            if (isUrlEncoded) {
                urlEntity = new UrlEncodedFormEntity(reqParams, HTTP.UTF_8);
                reqEntity = urlEntity;
            } else {
                multipartRequestEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                for (BasicNameValuePair basicNameValuePair : reqParams) {
                    multipartRequestEntity.addPart(basicNameValuePair.getName(),
                            new StringBody(basicNameValuePair.getValue(),
                                    Charset.forName(HTTP.UTF_8)));
                }
                reqEntity = multipartRequestEntity;
            }
        } catch (Exception e) {
            // Any failure while building is rethrown with status code 0.
            throw new SNCClientException(e);
        }

        return reqEntity;
    }

    /**
     * Headers are set before the body. A null HttpParams still produces an empty multipart body.
     * The listener and this request are handed to each file and stream part, so their writeTo can
     * report progress and abort this POST.
     */
    private HttpPost getMultipartPost(String url, HttpHeaders headers,
                                      HttpParams httpParams, StreamListener streamListener) {
        HttpPost httpRequest = new HttpPost(url);

        setReqHeaders(httpRequest, headers);

        List<BasicNameValuePair> reqParams = null;
        Map<String, File> fileParams = null;
        Map<String, HttpParamStream> inputStreamParams = null;

        if (httpParams != null) {
            reqParams = httpParams.getParams();
            fileParams = httpParams.getFileParams();
            inputStreamParams = httpParams.getInputStreamParams();
        }

        MultipartEntity multipartRequestEntity;
        // A null boundary lets MultipartEntity generate one. UTF-8 is the charset given for the
        // part headers.
        multipartRequestEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE, null,
                Charset.forName(HTTP.UTF_8));

        if (reqParams != null) {
            for (BasicNameValuePair nvp : reqParams) {
                String key = nvp.getName();
                String value = nvp.getValue();
                try {
                    // String.valueOf turns a null value into the text null. If a StringBody can't
                    // be created, the exception is printed, that pair is left out, and the
                    // remaining pairs are still added.
                    multipartRequestEntity.addPart(key, new StringBody(String
                            .valueOf(value), Charset.forName(HTTP.UTF_8)));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if (fileParams != null) {
            // Each file becomes its own part under its key, unlike getMethod, which sends only one
            // file.
            for (String key : fileParams.keySet()) {
                File file = fileParams.get(key);

                FileBody fileBody = null;

                if (streamListener == null) {
                    fileBody = new HttpFileBody(file);
                } else {

                    fileBody = new HttpFileBody(file, streamListener, httpRequest);
                }

                multipartRequestEntity.addPart(key, fileBody);
            }
        }

        if (inputStreamParams != null) {
            for (String key : inputStreamParams.keySet()) {
                HttpParamStream httpParamStream = inputStreamParams.get(key);
                InputStream is = httpParamStream.getInputStream();
                // An entry whose stream is null is skipped without error.
                if (is == null) {
                    continue;
                }

                InputStreamBody inputStreamBody = null;

                if (streamListener == null) {
                    // The key is also used as the part's file name, and getSize becomes the
                    // declared content length. A size of 0 or less is reported as unknown; see
                    // HttpInputStreamBody.getContentLength.
                    inputStreamBody = new HttpInputStreamBody(is, key,
                            httpParamStream.getSize());
                } else {
                    inputStreamBody = new HttpInputStreamBody(is, key,
                            httpParamStream.getSize(), streamListener, httpRequest);
                }
                multipartRequestEntity.addPart(key, inputStreamBody);
            }
        }

        httpRequest.setEntity(multipartRequestEntity);

        return httpRequest;
    }

    /**
     * Builds the request for a non-multipart call. Any method other than POST, PUT or DELETE, null
     * included, falls to GET. File parameters are used only for POST and PUT and are ignored for
     * GET and DELETE.
     */
    private HttpRequestBase getMethod(String url, HttpMethod requestMethod,
                                      Map<String, String> headers, HttpParams httpParams,
                                      boolean isUrlEncoded) {
        HttpRequestBase base = null;
        HttpPost httpPost;
        HttpPut httpPut;
        HttpGet httpget;
        HttpDelete httpDelete;

        List<BasicNameValuePair> reqParams = null;
        File data = null;
        if (httpParams != null) {
            reqParams = httpParams.getParams();
            Map<String, File> fileParams = httpParams.getFileParams();
            if (fileParams != null && fileParams.size() > 0) {
                // Only the first key the map yields is used. With several files, which one is sent
                // follows the HashMap's iteration order, not insertion order.
                String key = fileParams.keySet().iterator().next();
                data = fileParams.get(key);
            }
        }

        if (requestMethod == HttpMethod.POST) {
            httpPost = new HttpPost(url);
            base = httpPost;
            setReqHeaders(base, headers);

            if (reqParams != null) {
                HttpEntity httpEntity = getParamEntity(reqParams, isUrlEncoded);
                httpPost.setEntity(httpEntity);
            }

            // This entity is set after the parameter entity, so when both exist the file body
            // replaces the form body and the parameters are not sent.
            if (data != null) {
                httpPost.setEntity(getFileEntity(data, contentType));
            }
        } else if (requestMethod == HttpMethod.PUT) {
            httpPut = new HttpPut(url);
            base = httpPut;
            setReqHeaders(base, headers);

            if (reqParams != null) {
                HttpEntity entity = getParamEntity(reqParams, isUrlEncoded);
                httpPut.setEntity(entity);
            }
            if (data != null) {
                httpPut.setEntity(getFileEntity(data, contentType));
            }
        } else if (requestMethod == HttpMethod.DELETE) {
            // Parameters are moved into the query string before the request is created, because
            // the request's URL is fixed by its constructor.
            if (reqParams != null) {
                String queryString = mapToQueryString(reqParams);
                url = appendParams(url, queryString);
            }

            httpDelete = new HttpDelete(url);
            base = httpDelete;
            setReqHeaders(base, headers);

        } else {

            if (reqParams != null) {
                String queryString = mapToQueryString(reqParams);
                url = appendParams(url, queryString);
            }

            httpget = new HttpGet(url);
            base = httpget;
            setReqHeaders(base, headers);
        }
        return base;
    }

    /**
     * setHeader replaces any header of the same name already on the request. Keys that fail
     * StringUtil.isValid are skipped, and values are set as given.
     */
    private void setReqHeaders(HttpRequestBase base,
                               Map<String, String> headers) {
        if (headers != null && headers.keySet().size() > 0) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (StringUtil.isValid(key)) {
                    base.setHeader(key, value);
                }
            }
        }
    }

    /**
     * Joins pairs as key=value separated by '&', encoding both with URLEncoder's one-argument
     * form, which uses the platform default charset and turns spaces into '+'. Example: [a=1, b=x
     * y] gives a=1&b=x+y. The '&' is placed by position in the list, not by whether the pair was
     * written, so a pair with a key failing isValid still leaves its separator: [a=1, skipped,
     * b=2] gives a=1&&b=2.
     */
    private static String mapToQueryString(List<BasicNameValuePair> reqParams) {
        String qString = "";
        if (reqParams != null && reqParams.size() > 0) {
            int index = 0;
            int total = reqParams.size();
            StringBuilder params = new StringBuilder();
            for (BasicNameValuePair nvp : reqParams) {
                String key = nvp.getName();
                String value = nvp.getValue();

                if (StringUtil.isValid(key)) {
                    key = URLEncoder.encode(key);
                    value = URLEncoder.encode(value);
                    params.append(key).append("=").append(value);
                }

                if (index != total - 1) {
                    params.append("&");
                }

                index++;
            }
            qString = params.toString();
        }
        return qString;
    }

    /**
     * FileEntity sends the file's bytes as the whole body under the given content type.
     */
    private HttpEntity getFileEntity(File file, String contentType) {
        return new FileEntity(file, contentType);
    }

    /**
     * Adds '?' unless the URL already ends with one, then appends the query. Example: /files with
     * a=1 gives /files?a=1, and /files? gives the same result. If StringUtil.isInvalid holds for
     * either argument, the URL comes back unchanged.
     */
    private static String appendParams(String baseURL, String queryStr) {
        String uri = baseURL;
        if (!StringUtil.isInvalid(uri) && !StringUtil.isInvalid(queryStr)) {
            if (!uri.endsWith("?")) {
                uri = uri + "?";
            }
            uri = uri + queryStr;
        }
        return uri;
    }

}
