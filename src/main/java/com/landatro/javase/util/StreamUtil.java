package com.landatro.javase.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * The cloud client's stream helpers (close, which ignores null and failures), and a copy that an
 * interceptor follows.
 */
public class StreamUtil extends sg.com.velnelio.mystorage.android.cloud.util.StreamUtil {
    /**
     * Copies the input to the output and flushes it; neither is closed. The interceptor (may be
     * null) is told the bytes copied so far after each block; when it answers false the copy stops
     * with an InterruptedIOException. Returns the number of bytes copied.
     */
    public static long streamCopy(InputStream in, OutputStream out, StreamInterceptor interceptor) throws IOException {
        byte[] buffer = new byte[BYTE_BUFFER_SIZE];
        long total = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            total += count;
            if (interceptor != null && !interceptor.accept(total)) {
                throw new InterruptedIOException("transfer stopped after " + total + " bytes");
            }
        }
        out.flush();
        return total;
    }
}
