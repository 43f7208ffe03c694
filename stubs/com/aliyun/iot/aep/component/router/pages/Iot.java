/*
 * Stand-in for the IoT platform SDK's router pages (com.aliyun.iot.aep.component.router), not
 * served by any registry: the pages' shared calls of the API client and view helpers.
 */
package com.aliyun.iot.aep.component.router.pages;

import android.content.Context;
import android.util.TypedValue;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.Map;

final class Iot {
    private Iot() {
    }

    static void send(String path, String apiVersion, Map<String, Object> params, IoTCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(apiVersion)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
