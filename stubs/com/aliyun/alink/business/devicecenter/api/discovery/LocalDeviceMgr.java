/*
 * Stand-in for the IoT platform's device-centre SDK (com.aliyun.alink.business.devicecenter), not
 * served by any registry. Discovery asks the platform (POST /iot/stub/discovery) which devices are
 * set up on this network and bound to no one, and reports each through onLocalDeviceFound.
 * getDeviceToken asks POST /iot/stub/token {productKey, deviceName} for the bind token.
 * Listeners are called on the main thread.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();

    /** Counts discoveries; a stop or a newer start makes older answers void. */
    private int round;

    private LocalDeviceMgr() {
    }

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    /**
     * In this stub a start sends one platform request and reports every device it returns through
     * onLocalDeviceFound; onEnrolleeDeviceFound is never called, so devices still waiting to be
     * set up are not reported as the SDK reports them.
     */
    public void startDiscovery(Context context, final IDiscoveryListener listener) {
        final int mine;
        synchronized (this) {
            mine = ++round;
        }
        send(new IoTRequestBuilder().setPath("/stub/discovery"), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                synchronized (LocalDeviceMgr.this) {
                    if (mine != round) {
                        return;
                    }
                }
                if (response.getCode() != 200 || !(response.getData() instanceof JSONArray)) {
                    return;
                }
                JSONArray devices = (JSONArray) response.getData();
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject o = devices.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    DeviceInfo info = new DeviceInfo();
                    info.productKey = o.optString("productKey");
                    info.deviceName = o.optString("deviceName");
                    listener.onLocalDeviceFound(info);
                }
            }
        });
    }

    public synchronized void stopDiscovery() {
        round++;
    }

    /**
     * This stub ignores context, timeout and interval, sends one request and reports its answer
     * once, where the SDK keeps asking the device for its token every interval until the timeout.
     */
    public void getDeviceToken(Context context, String productKey, String deviceName, int timeout,
                               int interval, IOnDeviceTokenGetListener listener) {
        getDeviceToken(productKey, deviceName, timeout, listener);
    }

    public void getDeviceToken(String productKey, String deviceName, int timeout,
                               final IOnDeviceTokenGetListener listener) {
        send(new IoTRequestBuilder()
                        .setPath("/stub/token")
                        .addParam("productKey", productKey)
                        .addParam("deviceName", deviceName),
                new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        listener.onFail("-1");
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        Object data = response.getData();
                        if (response.getCode() == 200 && data instanceof JSONObject
                                && !((JSONObject) data).isNull("token")) {
                            listener.onSuccess(((JSONObject) data).optString("token"));
                        } else {
                            listener.onFail(String.valueOf(response.getCode()));
                        }
                    }
                });
    }

    private static void send(IoTRequestBuilder builder, IoTCallback callback) {
        IoTRequest request = builder.setScheme(Scheme.HTTPS).setApiVersion("1.0.2").build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }
}
