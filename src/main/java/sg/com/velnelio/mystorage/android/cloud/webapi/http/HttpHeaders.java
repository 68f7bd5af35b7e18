/*
 * Header name-to-value map; HttpClientHandler copies its entries onto requests, skipping invalid
 * names.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.http;

import java.util.HashMap;

/**
 * HTTP header map.
 */
public class HttpHeaders extends HashMap<String, String> {

    public HttpHeaders() {
        super();
    }
}
