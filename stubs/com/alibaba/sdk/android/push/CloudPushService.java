/*
 * Stand-in for the IoT platform's push SDK (com.alibaba.sdk.android.push), not served by any
 * registry: only the device id, one random id per install, kept in the SharedPreferences file
 * "iot_stub_push" (key "deviceId").
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.login.Session;

import java.util.UUID;

public class CloudPushService {

    public synchronized String getDeviceId() {
        SharedPreferences prefs = Session.application()
                .getSharedPreferences("iot_stub_push", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
