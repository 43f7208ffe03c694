package com.weltetro.zhzj.util;

/**
 * In-memory flags shared between screens (not saved).
 */
public class PreferenceUtil {
    /**
     * The nickname set in this run. Starts as the literal "", which callers compare with ==.
     */
    public static String MYNICHENGNAME = "";
    /**
     * 0 asks the home page to reload its family; the home page sets it to 1 after reloading.
     */
    public static int FLASHOK;
}
