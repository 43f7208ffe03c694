/*
 * Stand-in for okhttputils' PostStringBuilder (com.zhy.http.okhttp.builder), an outside library not
 * served by any registry: a POST whose body is the given text, of the given media type
 * (text/plain;charset=utf-8 when none is set).
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        if (content == null) {
            throw new IllegalArgumentException("the content can not be null !");
        }
        RequestBody body = RequestBody.create(mediaType != null ? mediaType : TEXT_PLAIN, content);
        return new RequestCall(requestFor(url).post(body), id);
    }
}
