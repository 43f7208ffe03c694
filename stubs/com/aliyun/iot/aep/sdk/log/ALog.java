/*
 * Stand-in for the IoT platform SDK's log (com.aliyun.iot.aep.sdk.log), not served by any
 * registry: writes to android.util.Log.
 */
package com.aliyun.iot.aep.sdk.log;

import android.util.Log;

public class ALog {

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
