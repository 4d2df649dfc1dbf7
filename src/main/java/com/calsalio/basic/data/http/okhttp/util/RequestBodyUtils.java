package com.calsalio.basic.data.http.okhttp.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * <p>描述：请求体工具</p>
 */
public class RequestBodyUtils {

    public static final MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * A body streamed from inputStream while the request is written. Its length is what a
     * ByteArrayInputStream has left, or -1 (not known) for any other stream, whose available()
     * may be less; the stream is closed after writing, so the body can be sent only once.
     */
    public static RequestBody create(final MediaType mediaType, final InputStream inputStream) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                try {
                    int available = inputStream.available();
                    return available > 0 && inputStream instanceof ByteArrayInputStream ? available : -1;
                } catch (IOException e) {
                    return -1;
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(inputStream);
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }
}
