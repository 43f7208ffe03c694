/*
 * Stand-in for the IoT platform SDK's sign-in (com.aliyun.iot.aep.sdk.login), not served by any
 * registry. The session (the account's phone) is saved (see Session) and survives a restart until
 * logout. login() opens the sign-in page: the app's manifest activity that extends
 * com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity (the base class if there is none).
 */
package com.aliyun.iot.aep.sdk.login;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.login.data.UserInfo;

public class LoginBusiness {

    public static boolean isLogin() {
        return !TextUtils.isEmpty(Session.account());
    }

    /** The signed-in account, or null when nobody is signed in. */
    public static UserInfo getUserInfo() {
        String account = Session.account();
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userPhone = account;
        info.userNick = Session.userNick();
        info.userEmail = Session.userEmail();
        return info;
    }

    public static void login(ILoginCallback callback) {
        Session.setPending(callback);
        Application app = Session.application();
        Intent intent = new Intent(app, loginPage(app));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public static void logout(ILogoutCallback callback) {
        Session.clear();
        if (callback != null) {
            callback.onLogoutSuccess();
        }
    }

    private static Class<?> loginPage(Application app) {
        Class<?> base = com.alibaba.sdk.android.openaccount.ui.ui.LoginActivity.class;
        try {
            PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    try {
                        Class<?> c = Class.forName(activity.name, false, LoginBusiness.class.getClassLoader());
                        if (c != base && base.isAssignableFrom(c)) {
                            return c;
                        }
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // an activity named in the manifest but not built: not the sign-in page
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // fall back to the base page
        }
        return base;
    }
}
