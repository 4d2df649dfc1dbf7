/*
 * Wraps another request body so that writing it also counts bytes: writeTo puts a counting sink
 * between the wrapped body and OkHttp's sink, and each chunk that passes through adds to a running
 * total handed to the listener. Content type and length come from the wrapped body unchanged.
 */
package com.calsalio.basic.data.http.okhttp.body;

import com.calsalio.basic.data.http.okhttp.listener.UploadProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * <p>描述：带上传进度的请求体</p>
 * Wraps a request body and reports to the listener after every chunk written, with the bytes
 * written so far and the wrapped body's length.
 */
public class UploadProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final UploadProgressListener progressListener;

    public UploadProgressRequestBody(RequestBody requestBody, UploadProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing, so every progress call during this write reports the same
        // total.
        final long contentLength = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            // Starts at zero on each writeTo call, so a retried request counts again from the
            // beginning.
            private long bytesWritten = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (progressListener != null) {
                    progressListener.onRequestProgress(bytesWritten, contentLength);
                }
            }
        });
        requestBody.writeTo(progressSink);
        // Pushes the bytes still held in progressSink's buffer through the counting sink, so the
        // last report reaches the full length.
        progressSink.flush();
    }
}
