/*
 * Builds Apache HttpClient requests for the contact sync and runs them on the client that
 * SingletonHttpClient returns. A caller first builds a request with getHttpPost1, getHttpPut or
 * getHttpGet, which set each given header and, for POST and PUT, add the params to the address and
 * attach a body. The caller then passes the request to the matching execute method and reads the
 * status and body stream from the response with getRequestCode and getRequestInputStream.
 */
package com.lannotro.storeshare.contacts;

import com.lannotro.storeshare.contactbackup.service.SingletonHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

/**
 * Requests of the contact sync, made with the headers given and run on the shared client. The
 * params (may be null) are added to the address's query.
 */
public class UrlConnectionUtil {

    /**
     * The body is sent as raw bytes and no Content-Type is set here, so any content type must come
     * through headers.
     */
    public static HttpPost getHttpPost1(String url, Map<String, String> headers, Map<String, String> params,
            byte[] body) throws UnsupportedEncodingException {
        HttpPost post = new HttpPost(withParams(url, params));
        setHeaders(post, headers);
        if (body != null) {
            post.setEntity(new ByteArrayEntity(body));
        }
        return post;
    }

    public static HttpPut getHttpPut(String url, Map<String, String> headers, Map<String, String> params,
            String body) throws UnsupportedEncodingException {
        HttpPut put = new HttpPut(withParams(url, params));
        setHeaders(put, headers);
        if (body != null) {
            // StringEntity with "UTF-8" encodes the text in UTF-8 and labels the entity text/plain
            // with that charset.
            put.setEntity(new StringEntity(body, "UTF-8"));
        }
        return put;
    }

    /**
     * Unlike POST and PUT, a GET takes no params map; any query must already be part of url.
     */
    public static HttpGet getHttpGet(String url, Map<String, String> headers) {
        HttpGet get = new HttpGet(url);
        setHeaders(get, headers);
        return get;
    }

    public static HttpResponse executePost(HttpPost post) throws IOException {
        // Each execute method returns the response as is. A non-2xx status does not throw, so
        // callers check getRequestCode.
        return SingletonHttpClient.getHttpClientInstance().execute(post);
    }

    public static HttpResponse executePut(HttpPut put) throws IOException {
        return SingletonHttpClient.getHttpClientInstance().execute(put);
    }

    public static HttpResponse executeGet(HttpGet get) throws IOException {
        return SingletonHttpClient.getHttpClientInstance().execute(get);
    }

    public static int getRequestCode(HttpResponse response) {
        return response.getStatusLine().getStatusCode();
    }

    /**
     * The body of the answer, or null when it has none.
     */
    public static InputStream getRequestInputStream(HttpResponse response) throws IOException {
        return response.getEntity() == null ? null : response.getEntity().getContent();
    }

    private static void setHeaders(HttpRequestBase request, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // setHeader replaces an earlier header of the same name, so each name is sent
                // once.
                request.setHeader(header.getKey(), header.getValue());
            }
        }
    }

    private static String withParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Joins with "&" when the url already has a query: "/x?a=1" plus b = "2" gives
        // "/x?a=1&b=2".
        StringBuilder sb = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Pairs follow the map's iteration order. Names and values are form-encoded, so a
            // space becomes "+".
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
        }
        // Drops the "&" appended after the last pair.
        return sb.substring(0, sb.length() - 1);
    }
}
