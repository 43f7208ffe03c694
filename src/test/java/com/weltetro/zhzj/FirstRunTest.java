/*
 * Follows the first-run path under Robolectric. FirstActivity finishes at once and hands over to
 * WelcomeActivity. The button on the welcome screen's last page leads to StartActivity and sets
 * FLAG in the "welcome" preferences. A second launch, sharing those preferences within the one
 * test, then goes straight to StartActivity.
 */
package com.weltetro.zhzj;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.weltetro.zhzj.activity.FirstActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the first start shows the guide; its button saves the flag and opens StartActivity; later starts skip it. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void firstStartShowsGuideThenLaterStartsSkipIt() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue(first.isFinishing());
        WelcomeActivity welcome = AppFlow.follow(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((LinearLayout) welcome.findViewById(R.id.welcome_dot_layout)).getChildCount());
        // Index 4 is the last of the five pages counted above.
        pager.setCurrentItem(4);
        welcome.findViewById(R.id.welcome_button).performClick();
        AppFlow.follow(StartActivity.class);
        assertTrue(AppFlow.app().getSharedPreferences("welcome", Context.MODE_PRIVATE).getBoolean("FLAG", false));

        // There is no follow to WelcomeActivity here, because the saved flag must send this launch
        // directly to StartActivity.
        Robolectric.buildActivity(FirstActivity.class).setup();
        AppFlow.follow(StartActivity.class);
    }
}
