/*
 * Serialises a UTF-8, browser-compatible multipart form through a wrapper stream that counts the
 * bytes written and reports the running total to a listener after every write. writeTo wraps the
 * caller's stream, so the form's own serialisation feeds the counter without knowing about it.
 */
package com.melvovio.app.utils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A multipart form that tells its listener how many bytes of it have been sent (upload progress).
 */
public class ProgressReporter extends MultipartEntity {

    public interface ProgressListener {
        /**
         * num is the total number of bytes written so far in the current writeTo call, not the
         * size of the latest chunk.
         */
        void onProgress(long num);
    }

    private final ProgressListener listener;

    public ProgressReporter(ProgressListener listener) {
        super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Each writeTo call gets a new counter, so a second send starts counting again from zero.
        super.writeTo(new CountingOutputStream(out));
    }

    private class CountingOutputStream extends FilterOutputStream {

        private long transferred;

        CountingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // The count goes up only after the underlying write returns, so a write that throws is
            // never reported to the listener.
            transferred += len;
            listener.onProgress(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.onProgress(transferred);
        }
    }
}
