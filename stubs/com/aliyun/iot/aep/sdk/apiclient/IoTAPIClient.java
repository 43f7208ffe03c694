/*
 * Stand-in for the IoT platform SDK's API client (com.aliyun.iot.aep.sdk.apiclient), not served by
 * any registry. send() POSTs the request to the API gateway at
 *   System.getProperty("stubs.server", "https://iot.example") + "/iot" + path
 * with Content-Type application/json and the body
 *   {"apiVersion":"1.0.2","params":{...},"account":"<signed-in phone or null>"}
 * on a background thread, reads the answer {"code","message","localizedMsg","data"} and calls the
 * callback on the main thread.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.Session;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IoTAPIClient {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String DEFAULT_BASE = "https://iot.example";

    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IoTAPIClient");
        t.setDaemon(true);
        return t;
    });
    IoTAPIClient() {
    }

    public void send(final IoTRequest request, final IoTCallback callback) {
        final Application sender = Session.application();
        executor.execute(() -> {
            IoTResponse response;
            try {
                response = call(request);
            } catch (final Exception e) {
                if (callback != null) {
                    deliver(sender, () -> callback.onFailure(request, e));
                }
                return;
            }
            if (callback != null) {
                final IoTResponse answer = response;
                deliver(sender, () -> callback.onResponse(request, answer));
            }
        });
    }

    /** An answer reaches only the app process (Application) that sent the request. */
    private static void deliver(Application sender, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sender == Session.application()) {
                callback.run();
            }
        });
    }

    /**
     * Ignores the request's scheme and authType, unlike the SDK's client, which uses them to pick
     * the protocol and to attach the signed-in session's authentication. Here the URL comes only
     * from base(), and the account phone travels in the JSON body instead.
     */
    private IoTResponse call(IoTRequest request) throws Exception {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("apiVersion", request.getApiVersion());
        body.put("params", plain(request.getParams()));
        UserInfo user = LoginBusiness.getUserInfo();
        body.put("account", user == null ? null : user.userPhone);
        String json = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);

        String path = request.getPath() == null ? "" : request.getPath();
        Request httpRequest = new Request.Builder()
                .url(base() + "/iot" + path)
                .post(RequestBody.create(JSON_TYPE, json))
                .build();
        String text;
        try (Response httpResponse = http.newCall(httpRequest).execute()) {
            if (httpResponse.body() == null) {
                throw new IOException("empty answer, HTTP " + httpResponse.code());
            }
            text = httpResponse.body().string();
        }
        JSONObject answer = new JSONObject(text);
        Object data = answer.opt("data");
        if (data == JSONObject.NULL) {
            data = null;
        }
        String id = answer.has("id") && !answer.isNull("id") ? answer.optString("id") : request.getId();
        return new IoTResponse(id, answer.optInt("code"), string(answer, "message"),
                string(answer, "localizedMsg"), data);
    }

    private static String string(JSONObject o, String key) {
        return o.has(key) && !o.isNull(key) ? o.optString(key) : null;
    }

    static String base() {
        String base = System.getProperty("stubs.server");
        if (base == null || base.isEmpty()) {
            base = DEFAULT_BASE;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /**
     * Turns a param value into plain Maps, Lists and scalars that fastjson writes as JSON:
     * org.json values go through their own JSON text; fastjson JSONObject/JSONArray are a Map and a
     * List already.
     */
    private static Object plain(Object value) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return plain(JSON.parse(value.toString()));
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Object o : ((Map<?, ?>) value).entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                out.put(String.valueOf(e.getKey()), plain(e.getValue()));
            }
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                out.add(plain(o));
            }
            return out;
        }
        if (value.getClass().isArray()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                out.add(plain(Array.get(value, i)));
            }
            return out;
        }
        return value;
    }
}
