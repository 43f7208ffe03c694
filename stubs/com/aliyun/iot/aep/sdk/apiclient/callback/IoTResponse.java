/*
 * Stand-in for the IoT platform SDK's API client (com.aliyun.iot.aep.sdk.apiclient), not served by
 * any registry: one answer of the API gateway. getData() is what the answer's "data" holds, as an
 * org.json JSONObject or JSONArray (or a String / number / Boolean, or null).
 */
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {
    private final String id;
    private final int code;
    private final String message;
    private final String localizedMsg;
    private final Object data;

    public IoTResponse(String id, int code, String message, String localizedMsg, Object data) {
        this.id = id;
        this.code = code;
        this.message = message;
        this.localizedMsg = localizedMsg;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "IoTResponse{id=" + id + ", code=" + code + ", message=" + message
                + ", localizedMsg=" + localizedMsg + ", data=" + data + "}";
    }
}
