/*
 * Keeps one MainActivity and one StartActivity in public static fields that any class can read or
 * set.
 */
package com.weltetro.zhzj.activity;

public class ActivityManager {
    public static MainActivity activity;
    public static StartActivity startActivity;
}
