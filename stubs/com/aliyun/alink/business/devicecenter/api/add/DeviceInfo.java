/*
 * Stand-in for the IoT platform's device-centre SDK (com.aliyun.alink.business.devicecenter), not
 * served by any registry: a device found on the local network.
 */
package com.aliyun.alink.business.devicecenter.api.add;

public class DeviceInfo {
    public String productKey;
    public String deviceName;

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + "}";
    }
}
