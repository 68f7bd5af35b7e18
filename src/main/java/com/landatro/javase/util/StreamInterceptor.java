package com.landatro.javase.util;

/**
 * Watches a transfer: begin gets the total size (-1 when unknown), accept the bytes transferred so
 * far. Returning false stops the transfer.
 */
public interface StreamInterceptor {
    boolean begin(long total);

    boolean accept(long transferred);
}
