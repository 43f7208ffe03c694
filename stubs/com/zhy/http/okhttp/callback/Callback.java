/*
 * Stand-in for okhttputils' Callback (com.zhy.http.okhttp.callback), an outside library not served
 * by any registry. parseNetworkResponse runs on okhttp's thread; onError and onResponse run on the
 * main looper, with the request's id.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
