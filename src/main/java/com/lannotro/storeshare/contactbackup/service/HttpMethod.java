/*
 * Request kinds for HttpClientWrapper; any value besides POST, PUT and DELETE becomes a GET.
 */
package com.lannotro.storeshare.contactbackup.service;

public enum HttpMethod {
    GET, POST, PUT, DELETE;
}
