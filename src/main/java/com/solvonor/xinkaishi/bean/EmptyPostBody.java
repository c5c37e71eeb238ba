/*
 * OkHttp request body with no content, for requests that need a body object but send no bytes.
 */
package com.solvonor.xinkaishi.bean;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class EmptyPostBody extends RequestBody {

    @Override
    public MediaType contentType() {
        return MediaType.parse("octet/stream");
    }

    /**
     * Writes nothing to the sink, so the body that is sent is empty.
     */
    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
    }
}
