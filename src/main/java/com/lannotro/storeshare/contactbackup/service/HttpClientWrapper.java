/*
 * Builds and sends HTTP requests with a shared Apache HttpClient. Headers, form parameters, file
 * parts and an optional body file are collected on the instance through the add and set methods
 * before request or requestPostMultipart is called. request picks the request class from
 * HttpMethod: POST and PUT carry the parameters as a form body, or the body file if one is set,
 * while DELETE and GET append them to the URL as a query string. Each request sets the passed
 * headers first and then the instance headers, so an instance header replaces one with the same
 * name. Failures are rethrown unchecked, and responses come back as a status code with an unread
 * stream.
 */
package com.lannotro.storeshare.contactbackup.service;

import com.landatro.javase.lang.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpClientWrapper {

    /**
     * Instance headers, applied after the per-call headers so they take precedence; null until
     * addHeader is called.
     */
    private Map<String, String> headers;
    /**
     * Form parameters in insertion order; since this is a list, duplicate names are kept.
     */
    private List<BasicNameValuePair> params;
    /**
     * Body file for POST and PUT; when set, it replaces any form parameter entity.
     */
    private File data = null;
    private String contentType;
    private Map<String, File> fileParams;
    /**
     * When true, parameters go out as a StringEntity with an explicit form content type instead of
     * a UrlEncodedFormEntity.
     */
    private boolean rawEntity;

    public HttpResponseData request(HttpMethod  requestMethod, String target, Map<String, String> headers) {

        headers = headers == null ? new HashMap<String, String>() : headers;

        HttpClient httpClient = SingletonHttpClient.getHttpClientInstance();
        HttpRequestBase method = getMethod(target, requestMethod, headers, params, data);
        setReqHeaders(method, this.headers);
        try {
            // get response
            HttpResponse response;
            response = httpClient.execute(method);

            HttpEntity entity = response.getEntity();
            // A response without an entity gets an empty stream, so callers can always read from
            // getStream.
            return new HttpResponseData(response.getStatusLine().getStatusCode(),
                    entity == null ? new ByteArrayInputStream(new byte[0]) : entity.getContent());
        } catch (Exception e) {
            // Checked exceptions from execute or getContent are wrapped, so callers only ever see
            // an unchecked exception.
            throw new RuntimeException(e);
        }

    }

    public HttpResponseData requestPostMultipart(String target, Map<String, String> headers) {

        headers = headers == null ? new HashMap<String, String>() : headers;

        HttpClient httpClient = SingletonHttpClient.getHttpClientInstance();
        // Uses params and fileParams from this instance but ignores data, contentType and
        // rawEntity.
        HttpPost method = getMultipartPost(target, headers, params, fileParams);
        setReqHeaders(method, this.headers);

        try {
            // get response
            HttpResponse response;
            response = httpClient.execute(method);

            return new HttpResponseData(response.getStatusLine().getStatusCode(), response
                    .getEntity().getContent());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    private HttpEntity getParamEntity(List<BasicNameValuePair> params) {
        HttpEntity entity = null;

        // Returns null for null or empty params or when encoding fails; setEntity(null) then
        // leaves the request without a body.
        if (params != null && params.size() != 0) {
            try {
                if (!rawEntity) {
                    entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                } else {
                    // Produces the same encoded text as the form entity, e.g. a=1&b=x+y, but as a
                    // plain string entity with the form content type set by hand.
                    String rqt = URLEncodedUtils.format(params, HTTP.UTF_8);
                    entity = new StringEntity(rqt);
                    ((StringEntity) entity).setContentType("application/x-www-form-urlencoded");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        return entity;
    }

    public HttpPost getMultipartPost(String url, Map<String, String> headers, List<BasicNameValuePair> params, Map<String, File > fileParams) {
        HttpPost method = new HttpPost(url);
        setReqHeaders(method, headers);

        MultipartEntity mEntity = new MultipartEntity();
        // A null list is treated as empty, so a multipart POST can carry only files.
        for (BasicNameValuePair basicNameValuePair : params != null ? params : new ArrayList<BasicNameValuePair>()) {
            String key = basicNameValuePair.getName();
            String value = basicNameValuePair.getValue();
            try {
                // Concatenating with "" turns a null value into the text null rather than failing.
                StringBody body = new StringBody(value + "", Charset.forName(HTTP.UTF_8));
                mEntity.addPart(key, body);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Each file becomes a FileBody part under its key; the map holds one file per key, so a
        // second addFileParam with the same key replaces the first.
        if(fileParams != null) {
            Set<String> keys = fileParams.keySet();
            for (String key : keys) {
                File value = fileParams.get(key);
                FileBody body =new FileBody(value);
                mEntity.addPart(key, body);
            }
        }

        method.setEntity(mEntity);
        return method;
    }

    private HttpRequestBase getMethod(String target, HttpMethod method, Map<String, String> headers,
            List<BasicNameValuePair> params, File content) {
        HttpRequestBase methodObj = null;
        if (method == HttpMethod.POST) {
            HttpPost methodObj1 = new HttpPost(target);
            methodObj = methodObj1;

            // add Headers

            setReqHeaders(methodObj, headers);

            // Both entities may be built, but setEntity is called again for the file, so a body
            // file wins over the parameters.
            if (params != null) {
                HttpEntity rpEntity = getParamEntity(params);
                methodObj1.setEntity(rpEntity);
            }
            if (content != null) {
                HttpEntity fileEntity = getFileEntity(content, contentType);
                methodObj1.setEntity(fileEntity);
            }
        } else if (method == HttpMethod.PUT) {
            HttpPut methodObj2 = new HttpPut(target);
            methodObj = methodObj2;
            setReqHeaders(methodObj2, headers);
            if (params != null) {
                HttpEntity rpEntity = getParamEntity(params);
                methodObj2.setEntity(rpEntity);
            }
            if (content != null) {
                HttpEntity fileEntity = getFileEntity(content, contentType);
                methodObj2.setEntity(fileEntity);
            }
        } else if (method == HttpMethod.DELETE) {
            // DELETE and GET carry their parameters only in the URL.
            if (params != null) {
                target = appendParams(target, mapToQueryString(params));
            }
            HttpDelete methodObj3 = new HttpDelete(target);
            methodObj = methodObj3;
            setReqHeaders(methodObj3, headers);

        } else {
            if (params != null) {
                target = appendParams(target, mapToQueryString(params));
            }
            HttpGet methodObj4 = new HttpGet(target);
            methodObj = methodObj4;
            setReqHeaders(methodObj4, headers);
        }
        return methodObj;
    }

    private void setReqHeaders(HttpRequestBase requst, Map<String, String> headers) {
        // Keys that StringUtil.isValid rejects are skipped; setHeader replaces any header of the
        // same name that was already set.
        if (headers != null && headers.keySet().size() > 0) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                if (StringUtil.isValid(key)) {
                    requst.setHeader(key, value);
                }
            }
        }

    }

    private static String mapToQueryString(List<BasicNameValuePair> params) {
        String queryParam = "";
        if (params != null && params.size() > 0) {
            int i = 0;
            int size = params.size();
            StringBuilder builder = new StringBuilder();
            for (BasicNameValuePair pair : params) {
                String key = pair.getName();
                String value = pair.getValue();
                if (StringUtil.isValid(key)) {
                    // The one-argument URLEncoder.encode uses the platform default encoding,
                    // unlike the UTF-8 used for body entities.
                    key = URLEncoder.encode(key);
                    value = URLEncoder.encode(value);
                    builder.append(key).append("=").append(value);
                }
                // A rejected key writes no pair but still gets a separator: for example a=1, a
                // rejected key, then b=2 gives a=1&&b=2.
                if (i != size - 1) {
                    builder.append("&");
                }
                i++;
            }
            queryParam = builder.toString();
        }

        return queryParam;
    }

    private HttpEntity getFileEntity(File f, String contentType) {
        return new FileEntity(f, contentType);
    }

    /**
     * Returns orgURL unchanged when either part is invalid per StringUtil. Otherwise it adds ? if
     * none is present, or & unless the URL already ends in ? or &: for example /p?x=1 plus y=2
     * gives /p?x=1&y=2, and /p plus y=2 gives /p?y=2.
     */
    public static String appendParams(String orgURL, String params) {
        if (StringUtil.isInvalid(orgURL) || StringUtil.isInvalid(params)) {
            return orgURL;
        }
        if (!orgURL.contains("?")) {
            orgURL += "?";
        } else if (!orgURL.endsWith("?") && !orgURL.endsWith("&")) {
            orgURL += "&";
        }
        orgURL += params;
        return orgURL;
    }

    /**
     * contentType is used only for the body file's FileEntity.
     */
    public void setData(File data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put(key, value);
    }

    public void addParam(String key, String value) {
        if (params == null) {
            params = new ArrayList<BasicNameValuePair>();
        }
        params.add(new BasicNameValuePair(key, value));
    }

    public void setRawEntity(boolean raw) {
        this.rawEntity = raw;
    }


    public void addFileParam(String key, File value) {
        if (fileParams == null) {
            fileParams = new HashMap<String, File>();
        }
        fileParams.put(key, value);
    }

    /**
     * Convert stream to String.
     */
    public static String streamToString(InputStream is) {
        // Reads one byte at a time into memory and decodes with the platform default charset; the
        // stream is closed in finally on both success and failure, and an IOException is rethrown
        // unchecked.
        try {

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return new String(bo.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
