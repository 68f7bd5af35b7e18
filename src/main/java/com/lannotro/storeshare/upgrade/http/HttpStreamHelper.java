/*
 * Copies a request body in 4096-byte chunks, reporting progress and aborting the request on
 * cancel.
 */
package com.lannotro.storeshare.upgrade.http;

import com.lannotro.storeshare.upgrade.exception.SNCClientException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;

public class HttpStreamHelper {
    /**
     * streamListener must be non-null, and httpPost is needed once a cancel is reported. Example:
     * a 10000-byte file read in full chunks gives transfer(4096), transfer(8192), transfer(10000).
     * A cancel aborts the POST and returns normally; read or write errors become
     * SNCClientException with code 0.
     */
    public static void copyStream(InputStream is, OutputStream out,
            HttpPost httpPost, StreamListener streamListener) {

        // Null streams end the copy without writing or reporting anything.
        if (is == null || out == null) {
            return;
        }

        long total = 0;

        byte[] tmp = new byte[4096];
        int len = 0;

        try {
            while (true) {

                // Cancellation is checked before each chunk is read
                if (streamListener.isCancel()) {
                    httpPost.abort();
                    break;
                }

                len = is.read(tmp);
                if (len <= 0) {
                    break;
                }

                out.write(tmp, 0, len);
                out.flush();
                total += len;

                streamListener.transfer(total);

            }
        } catch (IOException e) {
            throw new SNCClientException(e);
        }
    }
}
