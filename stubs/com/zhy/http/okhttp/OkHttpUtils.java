/*
 * Stand-in for OkHttpUtils (com.zhy.http.okhttp, okhttputils 2.6.x, callbacks carrying an int id),
 * an outside library not served by any registry. Only what the app calls: get(), post(),
 * postString(). Runs over okhttp3: requests go out on okhttp's threads and the callbacks are
 * posted to the main looper. When the system property "stubs.server" is set, every request goes
 * to that base URL with the original path and query kept (scheme and host dropped).
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final long TIMEOUT_SECONDS = 10;
    private static volatile OkHttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * The URL a request really goes to: the given one, or, when stubs.server is set, that base
     * with the given URL's path and query. Throws IllegalArgumentException for a URL that is not
     * http(s), as okhttp does.
     */
    public static HttpUrl target(HttpUrl url) {
        String base = System.getProperty("stubs.server");
        if (base == null || base.isEmpty()) {
            return url;
        }
        String query = url.encodedQuery();
        String redirected = trimSlash(base) + url.encodedPath() + (query != null ? "?" + query : "");
        return HttpUrl.get(redirected);
    }

    private static String trimSlash(String base) {
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** Sends the request on okhttp's threads; the callback runs on the main looper. */
    public void execute(Request request, final int id, final Callback<?> callback) {
        Request sent = request.newBuilder().url(target(request.url())).build();
        final Object sender = currentApplication();
        client.newCall(sent).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(sender, call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(sender, call, new IOException("Canceled!"), callback, id);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(sender, call, new IOException("request failed , reponse's code is : " + response.code()), callback, id);
                        return;
                    }
                    Object result = callback.parseNetworkResponse(response, id);
                    sendSuccess(sender, result, callback, id);
                } catch (Exception e) {
                    sendError(sender, call, e, callback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendError(final Object sender, final Call call, final Exception e, final Callback<?> callback, final int id) {
        if (callback == null) {
            return;
        }
        deliver(sender, new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccess(final Object sender, final Object result, final Callback<?> callback, final int id) {
        if (callback == null) {
            return;
        }
        deliver(sender, new Runnable() {
            @Override
            public void run() {
                ((Callback<Object>) callback).onResponse(result, id);
            }
        });
    }

    /** An answer reaches only the app process (Application) that sent the request. */
    private void deliver(final Object sender, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sender == currentApplication()) {
                    callback.run();
                }
            }
        });
    }

    static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
