/*
 * Declares the app's two custom permission names as string constants in a nested permission class,
 * for code that checks or requests them.
 */
package com.weltetro.zhzj;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.weltetro.zhzj.permission.C2D_MESSAGE";
        /**
         * Permission of receiving mi push message
         */
        public static final String MIPUSH_RECEIVE = "com.weltetro.zhzj.permission.MIPUSH_RECEIVE";
    }
}
