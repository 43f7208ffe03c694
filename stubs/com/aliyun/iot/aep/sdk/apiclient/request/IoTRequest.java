/*
 * Stand-in for the IoT platform SDK's API client (com.aliyun.iot.aep.sdk.apiclient), not served by
 * any registry: a built API gateway request (see IoTRequestBuilder).
 */
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

public class IoTRequest {
    private final String id;
    private final Scheme scheme;
    private final String path;
    private final String apiVersion;
    private final String authType;
    private final Map<String, Object> params;

    IoTRequest(String id, Scheme scheme, String path, String apiVersion, String authType,
               Map<String, Object> params) {
        this.id = id;
        this.scheme = scheme;
        this.path = path;
        this.apiVersion = apiVersion;
        this.authType = authType;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public Scheme getScheme() {
        return scheme;
    }

    public String getPath() {
        return path;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAuthType() {
        return authType;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "IoTRequest{path=" + path + ", apiVersion=" + apiVersion + ", params=" + params + "}";
    }
}
