/*
 * Stand-in for the IoT platform SDK's sign-in (com.aliyun.iot.aep.sdk.login), not served by any
 * registry. Internal to the stand-ins (the app does not call it): the saved session, kept in the
 * SharedPreferences file "iot_stub_session" (keys "account" = phone, "userNick", "userEmail")
 * until logout, and the sign-in page's pending callback. The Application is found without the app
 * passing it.
 */
package com.aliyun.iot.aep.sdk.login;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class Session {
    private static final String PREFS = "iot_stub_session";
    private static ILoginCallback pending;

    private Session() {
    }

    /** The running Application, through android.app.ActivityThread.currentApplication(). */
    public static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no Application", e);
        }
    }

    private static SharedPreferences prefs() {
        return application().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String account() {
        return prefs().getString("account", null);
    }

    public static String userNick() {
        return prefs().getString("userNick", null);
    }

    public static String userEmail() {
        return prefs().getString("userEmail", "");
    }

    public static void save(String account, String userNick, String userEmail) {
        prefs().edit().putString("account", account).putString("userNick", userNick)
                .putString("userEmail", userEmail == null ? "" : userEmail).commit();
    }

    public static void clear() {
        prefs().edit().clear().commit();
    }

    public static synchronized void setPending(ILoginCallback callback) {
        pending = callback;
    }

    /** Returns the pending sign-in callback and forgets it. */
    public static synchronized ILoginCallback takePending() {
        ILoginCallback callback = pending;
        pending = null;
        return callback;
    }
}
