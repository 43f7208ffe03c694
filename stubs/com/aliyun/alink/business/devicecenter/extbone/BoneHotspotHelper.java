/*
 * Stand-in for the IoT platform's device-centre SDK (com.aliyun.alink.business.devicecenter), not
 * served by any registry: a plugin class the app only registers by its class literal
 * (BonePluginRegistry.register); nothing is called on it.
 */
package com.aliyun.alink.business.devicecenter.extbone;

public class BoneHotspotHelper {
}
