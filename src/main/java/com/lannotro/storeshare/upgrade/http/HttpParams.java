/*
 * Collects what a request sends: name-value text pairs, files by key and streams by key.
 * HttpClientHandler reads the three getters and puts pairs in a form, multipart body or query
 * string, and files and streams in a body. Each collection is created on the first put call for
 * its kind, even if nothing is added. The getters return the live collections.
 */
package com.lannotro.storeshare.upgrade.http;

import sg.com.velnelio.mystorage.android.cloud.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class HttpParams {
    private List<BasicNameValuePair> params;

    private Map<String, File> fileParams;

    private Map<String, HttpParamStream> inputStreamParams;

    /**
     * Each accepted value becomes its own pair under the same key, e.g. putParam("id", "a", "b")
     * adds id=a and id=b. Values for which StringUtil.isInvalid holds are dropped.
     */
    public void putParam(String key, String... value) {
        if (params == null) {
            params = new ArrayList<BasicNameValuePair>();
        }
        if(value != null && value.length > 0){
            for (String eachVal : value) {
                if (!StringUtil.isInvalid(eachVal)) {
                    params.add(new BasicNameValuePair(key, eachVal));
                }
            }
        }
    }

    /**
     * Numbers are added without filtering, e.g. 0 gives the text 0.
     */
    public void putParam(String key, long... value) {
        if (params == null) {
            params = new ArrayList<BasicNameValuePair>();
        }
        if(value != null && value.length > 0){
            for (long eachVal : value) {
                params.add(new BasicNameValuePair(key, String.valueOf(eachVal)));
            }
        }
    }

    /**
     * A second file under the same key replaces the first, and a null file is ignored.
     */
    public void putFileParam(String key, File file) {
        if (fileParams == null) {
            fileParams = new HashMap<String, File>();
        }
        if (file != null) {
            fileParams.put(key, file);
        }
    }

    /**
     * A second stream under the same key replaces the first, and a null stream is ignored.
     */
    public void putInputStreamParam(String key, HttpParamStream stream) {
        if (inputStreamParams == null) {
            inputStreamParams = new HashMap<String, HttpParamStream>();
        }
        if (stream != null) {
            inputStreamParams.put(key, stream);
        }
    }

    public List<BasicNameValuePair> getParams() {
        return params;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public Map<String, HttpParamStream> getInputStreamParams() {
        return inputStreamParams;
    }
}
