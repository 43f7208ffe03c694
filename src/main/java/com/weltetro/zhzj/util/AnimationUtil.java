package com.weltetro.zhzj.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Vertical slides of a view within its own height.
 */
public class AnimationUtil {

    /**
     * Slides the view up from below into its place.
     */
    public static Animation moveToViewLocation() {
        return slide(1.0f, 0.0f, 500);
    }

    /**
     * The same slide into place, slower, for the first showing.
     */
    public static Animation moveToViewLocationOther() {
        return slide(1.0f, 0.0f, 1000);
    }

    /**
     * Slides the view down out of its place.
     */
    public static Animation moveToViewBottom() {
        return slide(0.0f, 1.0f, 500);
    }

    /** A vertical slide between the two offsets, in the view's own heights. */
    private static Animation slide(float fromY, float toY, long duration) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        return animation;
    }
}
