package com.landatro.javase.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters in the order they are put. A name put again is sent again (a repeated
 * parameter). Values are sent as their text, a File value as a file part of a multipart request;
 * a null value is not sent.
 */
public class HttpParams {
    private final List<String> names = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    public void put(String name, Object value) {
        if (value != null) {
            names.add(name);
            values.add(value);
        }
    }

    public int size() {
        return names.size();
    }

    public String getName(int i) {
        return names.get(i);
    }

    public Object getValue(int i) {
        return values.get(i);
    }

    /**
     * The parameters other than files, form-encoded in UTF-8 ("a=1&b=2").
     */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < names.size(); i++) {
                if (values.get(i) instanceof File) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(values.get(i)), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
