/*
 * Stand-in for okhttputils' RequestCall (com.zhy.http.okhttp.request), an outside library not
 * served by any registry: the built request, sent by execute(Callback) through OkHttpUtils.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Request;

public class RequestCall {
    private final Request.Builder builder;
    private final int id;

    public RequestCall(Request.Builder builder, int id) {
        this.builder = builder;
        this.id = id;
    }

    /** Throws IllegalArgumentException if the URL is missing or not http(s), as the library does. */
    public void execute(Callback callback) {
        OkHttpUtils.getInstance().execute(builder.build(), id, callback);
    }
}
