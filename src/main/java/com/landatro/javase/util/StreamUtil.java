package com.landatro.javase.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;

public class StreamUtil {
    public static final int BUFFER_SIZE = 8192;

    /**
     * Copies the input to the output and flushes it; neither is closed. The interceptor (may be
     * null) is told the bytes copied so far after each block; when it answers false the copy stops
     * with an InterruptedIOException. Returns the number of bytes copied.
     */
    public static long streamCopy(InputStream in, OutputStream out, StreamInterceptor interceptor) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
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

    public static void close(InputStream in) {
        closeQuietly(in);
    }

    public static void close(OutputStream out) {
        closeQuietly(out);
    }

    public static void close(Reader reader) {
        closeQuietly(reader);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
