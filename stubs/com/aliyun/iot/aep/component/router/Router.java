/*
 * Stand-in for the IoT platform SDK's page router (com.aliyun.iot.aep.component.router), not served
 * by any registry. toUrlForResult opens the stand-in page for the url with the bundle as extras and
 * the url as the intent's data:
 *   link://router/connectConfig  -> pages.ConnectConfigActivity (device set-up)
 *   link://router/scene          -> pages.SceneActivity (create or edit a scene)
 *   link://router/<productKey>   -> pages.DevicePanelActivity (a device's properties)
 */
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.pages.ConnectConfigActivity;
import com.aliyun.iot.aep.component.router.pages.DevicePanelActivity;
import com.aliyun.iot.aep.component.router.pages.SceneActivity;

public class Router {
    private static final Router INSTANCE = new Router();

    private Router() {
    }

    public static Router getInstance() {
        return INSTANCE;
    }

    public void toUrlForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        Uri uri = Uri.parse(url);
        String page = uri.getLastPathSegment();
        Class<?> target;
        if ("connectConfig".equals(page)) {
            target = ConnectConfigActivity.class;
        } else if ("scene".equals(page)) {
            target = SceneActivity.class;
        } else {
            target = DevicePanelActivity.class;
        }
        Intent intent = new Intent(activity, target);
        intent.setData(uri);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
