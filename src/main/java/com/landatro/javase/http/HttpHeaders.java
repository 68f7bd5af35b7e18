package com.landatro.javase.http;

import java.util.LinkedHashMap;

/**
 * Request headers: one value a name, a later put replaces the value.
 */
public class HttpHeaders extends LinkedHashMap<String, String> {
}
