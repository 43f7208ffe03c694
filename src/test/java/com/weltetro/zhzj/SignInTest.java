/*
 * Robolectric tests of signing in. A new account is sent to CreateFamilyActivity with its vendor
 * user id saved. A user with a family reaches MainActivity's three tabs and keeps the same vendor
 * id when signing in again. The sign-in page refuses an empty password, opens both policy screens
 * and closes the start screen on back.
 */
package com.weltetro.zhzj;

import android.content.Context;
import android.widget.TextView;

import com.weltetro.zhzj.activity.ConcealActivity;
import com.weltetro.zhzj.activity.LoginActivity;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.PermintActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.family.CreateFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2: sign in, the vendor user looked up or created, a new user sent to CreateFamilyActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void newUserSignsInAndIsSentToCreateFamily() {
        AppFlow.signIn("13800000001");
        AppFlow.follow(CreateFamilyActivity.class);
        // The vendor id must be positive and equal to the userId stored in the userInfo
        // preferences.
        assertTrue(MyApplication.userId > 0);
        assertEquals(MyApplication.userId, AppFlow.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("userId", 0));
    }

    /**
     * After MainActivity is finished, StartActivity signs the same phone in again. The unchanged
     * userId shows that the existing vendor user was found rather than a new one made. No further
     * screen is started after MainActivity.
     */
    @Test
    public void userWithFamilySeesTheThreeTabs() {
        MainActivity main = AppFlow.signInWithNewFamily("13800000002", "我的家");
        AppFlow.settle();
        int userId = MyApplication.userId;
        // signing in again finds the same vendor user
        main.finish();
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity again = AppFlow.follow(MainActivity.class);
        AppFlow.settle();
        assertEquals(userId, MyApplication.userId);
        assertNull(AppFlow.startedScreen());
        android.view.ViewGroup tabs = again.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getChildCount());
        // Each tab is opened once, from the last down to the first, so the loop ends on tab 0,
        // whose label is then checked.
        for (int i = 2; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            AppFlow.settle();
        }
        assertEquals("首页", ((TextView) tabs.getChildAt(0).findViewById(R.id.tab_text)).getText().toString());
    }

    @Test
    public void signInPageRefusesEmptyPasswordOpensPoliciesAndBackClosesStart() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        LoginActivity login = AppFlow.follow(LoginActivity.class);
        AppFlow.type(login, R.id.login_phone, "13800000003");
        AppFlow.click(login, R.id.login_button);
        // An empty password is refused before any request, and the page stays open.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        AppFlow.click(login, R.id.textview);
        AppFlow.follow(ConcealActivity.class);
        AppFlow.click(login, R.id.permint_pdf_btn);
        AppFlow.follow(PermintActivity.class);

        // Back on the sign-in page finishes it and also StartActivity, which started it.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertTrue(start.isFinishing());
    }
}
