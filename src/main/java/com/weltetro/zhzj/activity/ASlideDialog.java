/*
 * Builds a dialog around one layout resource and places it by the Gravity choice. Bottom docks it
 * full width at the bottom of the screen with the slide animation style. Center leaves it sized to
 * its content in the middle. Callers go through newInstance because the constructor is private.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import com.weltetro.zhzj.R;

/**
 * A dialog showing the given layout, either sliding up at the bottom of the screen (full width)
 * or in the centre.
 */
public class ASlideDialog extends Dialog {

    public enum Gravity {
        Bottom, Center
    }

    private ASlideDialog(Activity activity, Gravity gravity, int layoutResId) {
        super(activity, R.style.aslide_dialog);
        setContentView(layoutResId);
        Window window = getWindow();
        // Any value other than Bottom, null included, takes the centred branch. Only the bottom
        // branch sets a window animation.
        if (gravity == Gravity.Bottom) {
            window.setGravity(android.view.Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.aslide_dialog_bottom_anim);
        } else {
            window.setGravity(android.view.Gravity.CENTER);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public static ASlideDialog newInstance(Activity activity, Gravity gravity, int layoutResId) {
        return new ASlideDialog(activity, gravity, layoutResId);
    }
}
