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
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        return animation;
    }

    /**
     * The same slide into place, slower, for the first showing.
     */
    public static Animation moveToViewLocationOther() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1000);
        return animation;
    }

    /**
     * Slides the view down out of its place.
     */
    public static Animation moveToViewBottom() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(500);
        return animation;
    }
}
