package com.weltetro.zhzj;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application. Its static fields hold the signed-in vendor user and the current family,
 * floor, room and role; onCreate reloads the ids saved in the "userInfo" preferences.
 */
public class MyApplication extends Application {

    public static int homeId;
    public static int roomId;
    public static int floorId;
    public static int roleId;
    public static int userId;
    /**
     * Set after sign-in (MainActivity.getUserNick). Starts as "" so that length() is safe.
     */
    public static String userName = "";
    /**
     * The app key sent to the vendor API with user and family lookups. A placeholder, the same
     * one ShouYePagerFragment sends with copyUserDevice_3.
     */
    public static String appKey = "YOUR_APP_KEY";
    /**
     * The signed-in account's identityId (only read by UserNameActivity.saveNameInfo).
     */
    public static String midentity;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        homeId = preferences.getInt("homeId", 0);
        floorId = preferences.getInt("floorId", 0);
        roomId = preferences.getInt("roomId", 0);
        roleId = preferences.getInt("roleId", 0);
        userId = preferences.getInt("userId", 0);
        Fresco.initialize(this);
    }
}
