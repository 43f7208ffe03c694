/*
 * Stand-in for the IoT platform's device-centre SDK (com.aliyun.alink.business.devicecenter), not
 * served by any registry: the answer of LocalDeviceMgr.getDeviceToken.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

public interface IOnDeviceTokenGetListener {
    void onSuccess(String token);

    void onFail(String errorCode);
}
