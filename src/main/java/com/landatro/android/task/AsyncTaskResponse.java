package com.landatro.android.task;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a background task: a name, named values, and the exception that ended it, if any.
 */
public class AsyncTaskResponse {
    private String name;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private Exception exception;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void setObject(String key, Object value) {
        put(key, value);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A number put under the key (or its text).
     */
    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * True when no exception was set.
     */
    public boolean isOK() {
        return exception == null;
    }
}
