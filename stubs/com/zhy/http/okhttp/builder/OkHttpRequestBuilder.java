/*
 * Stand-in for okhttputils' OkHttpRequestBuilder (com.zhy.http.okhttp.builder), an outside library
 * not served by any registry: the URL shared by the request builders.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected int id;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    protected Request.Builder requestFor(String url) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        return new Request.Builder().url(url);
    }

    public abstract RequestCall build();
}
