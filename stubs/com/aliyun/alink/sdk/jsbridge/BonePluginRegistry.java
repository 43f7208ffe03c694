/*
 * Stand-in for the IoT platform's page-bridge SDK (com.aliyun.alink.sdk.jsbridge), not served by
 * any registry: keeps the plugin classes registered by name.
 */
package com.aliyun.alink.sdk.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class BonePluginRegistry {
    private static final Map<String, Class<?>> PLUGINS = new HashMap<>();

    public static synchronized void register(String name, Class<?> plugin) {
        PLUGINS.put(name, plugin);
    }
}
