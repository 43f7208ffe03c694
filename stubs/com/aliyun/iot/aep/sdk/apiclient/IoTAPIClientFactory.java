/*
 * Stand-in for the IoT platform SDK's API client (com.aliyun.iot.aep.sdk.apiclient), not served by
 * any registry: hands out the client.
 */
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {
    private static final IoTAPIClient CLIENT = new IoTAPIClient();

    public IoTAPIClient getClient() {
        return CLIENT;
    }
}
