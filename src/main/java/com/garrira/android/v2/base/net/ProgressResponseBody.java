/*
 * Wraps a response body so that reading it reports to a ProgressListener. The first source() call
 * reports the content length, and each later read reports the running byte count. Content type and
 * length come straight from the wrapped body.
 */
package com.garrira.android.v2.base.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Response body that tells its listener the body's size, then each step as it is read.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody body;

    private final ProgressListener listener;

    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is built once and cached, so onTotalSize fires only on the first call.
        if (source == null) {
            // This may be -1 when the length is unknown; it is passed on as it is.
            final long total = contentLength();
            listener.onTotalSize(total);
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // A count of -1 marks the end of the stream and adds nothing: reads returning
                    // 100 and then -1 report (100, total, false) and then (100, total, true).
                    read += count == -1 ? 0 : count;
                    listener.onProgress(read, total, count == -1);
                    return count;
                }
            });
        }
        return source;
    }
}
