/*
 * Stand-in for the IoT platform's device-centre SDK (com.aliyun.alink.business.devicecenter), not
 * served by any registry: what LocalDeviceMgr.startDiscovery reports.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

public interface IDiscoveryListener {
    /** A device already set up on this network (and bound to no one). */
    void onLocalDeviceFound(DeviceInfo info);

    /** Devices waiting to be set up. */
    void onEnrolleeDeviceFound(List<DeviceInfo> deviceInfoList);
}
