/*
 * Request kinds that HttpClientHandler.getMethod builds; GET is its fallback branch.
 */
package com.lannotro.storeshare.upgrade.http;

public enum HttpMethod {
    GET, POST, PUT, DELETE
}
