/*
 * Stand-in for the IoT platform's tools (com.aliyun.alink.linksdk.tools), not served by any
 * registry: runs work on the main thread.
 */
package com.aliyun.alink.linksdk.tools;

import android.os.Handler;
import android.os.Looper;

public class ThreadTools {

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
