package com.landatro.javase.http;

import com.landatro.javase.util.StreamInterceptor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * An HTTP client bound to one host. Paths are absolute ("/api/..."); params go into the query of
 * GET and PUT requests and into the body of POST requests. Every call throws HttpException unless
 * the answer is HTTP 200. The interceptors (may be null) follow the bytes sent or received.
 */
public interface HttpClient {
    void setHost(URL host);

    /**
     * A port below 0 means the protocol's default port.
     */
    void setHost(String protocol, String host, int port);

    String getText(String path, HttpHeaders headers) throws HttpException;

    String getText(String path, HttpParams params, HttpHeaders headers) throws HttpException;

    /** POST of a form (application/x-www-form-urlencoded). */
    String postGetText(String path, HttpParams params, HttpHeaders headers) throws HttpException;

    /** POST of multipart/form-data; File values are sent as file parts. */
    String multipartPostGetText(String path, HttpParams params, HttpHeaders headers,
            StreamInterceptor interceptor) throws HttpException;

    /** PUT of the file as the request body. */
    String putGetText(String path, HttpParams params, HttpHeaders headers, File file,
            StreamInterceptor interceptor) throws HttpException;

    /** GET; the caller reads and closes the answer's body. */
    InputStream getStream(String path, HttpParams params, HttpHeaders headers,
            StreamInterceptor interceptor) throws HttpException;

    /** POST of a form; the answer's body is saved to the file. */
    boolean postSaveStream(String path, HttpParams params, HttpHeaders headers, File file,
            StreamInterceptor interceptor) throws HttpException;

    /** GET; the answer's body is saved to the file. */
    boolean saveStream(String path, HttpHeaders headers, File file) throws HttpException;

    boolean saveStream(String path, HttpParams params, HttpHeaders headers, File file) throws HttpException;
}
