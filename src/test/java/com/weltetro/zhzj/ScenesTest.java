/*
 * Covers the scene tab of MainActivity under Robolectric against the stub server. One test creates
 * a scene from the empty picture, sees it listed, edits it and opens the add, default and
 * leave-home screens. A second test shows that an authentication error signs the user out, and a
 * third that leaving before the scene list arrives shows no success toast. sceneTab drives its own
 * MainActivity controller, so saveScene can pause it, deliver the scene page's result and resume
 * it in the order the system uses.
 */
package com.weltetro.zhzj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.pages.SceneActivity;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.weltetro.zhzj.activity.DefaultSceneActivity;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.ModeGoHomeActivity;
import com.weltetro.zhzj.activity.ModeLeaveHomeActivity;
import com.weltetro.zhzj.activity.ModeTabFragment;
import com.weltetro.zhzj.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J11: the scene tab lists the account's scenes, creates and edits them on the scene page, and opens the default scenes. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    @Test
    public void sceneIsCreatedFromTheEmptyPictureListedAndEdited() {
        ActivityController<MainActivity> controller = sceneTab("13800000031");
        MainActivity main = controller.get();
        View empty = main.findViewById(R.id.backgroud_changjing);
        // With no scenes the empty picture is shown and a toast tells the user.
        AppFlow.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("暂无场景！", ShadowToast.getTextOfLatestToast());

        empty.performClick();
        SceneActivity create = AppFlow.follow(SceneActivity.class);
        // No sceneId extra means the scene page opens to create a new scene.
        assertNull(create.getIntent().getStringExtra("sceneId"));
        saveScene(controller, create, "起床");
        ListView list = main.findViewById(R.id.sceneList);
        AppFlow.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        // A row view is built straight from the adapter, so it can be read without laying out the
        // list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("起床", ((TextView) row.findViewById(R.id.tv_scene_name)).getText().toString());
        // With no separate label entered, the description shows the same text as the name.
        assertEquals("起床", ((TextView) row.findViewById(R.id.tv_scene_des)).getText().toString());
        assertEquals("已启用", ((TextView) row.findViewById(R.id.tv_scene_enable)).getText().toString());

        list.performItemClick(row, 0, 0);
        SceneActivity edit = AppFlow.follow(SceneActivity.class);
        // Tapping a row passes that scene's id, taken from the first entry of
        // ModeTabFragment.scenesId.
        assertEquals(String.valueOf(ModeTabFragment.scenesId.get(0)), edit.getIntent().getStringExtra("sceneId"));
        // The scene's current name loads into the page's name field before it is changed.
        AppFlow.await(() -> ((EditText) pageView(edit, 1)).getText().toString().equals("起床"));
        saveScene(controller, edit, "回家灯光");
        AppFlow.await(() -> "回家灯光".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_scene_name)).getText().toString()));
        // The list still has one scene, so saving an existing scene edited it instead of adding
        // one.
        assertEquals(1, list.getAdapter().getCount());

        main.findViewById(R.id.addmode).performClick();
        assertNull(AppFlow.follow(SceneActivity.class).getIntent().getStringExtra("sceneId"));
        // noScene opens the default scenes screen, from which the go-home scene is opened.
        main.findViewById(R.id.noScene).performClick();
        DefaultSceneActivity defaults = AppFlow.follow(DefaultSceneActivity.class);
        AppFlow.click(defaults, R.id.ll_go_home);
        AppFlow.follow(ModeGoHomeActivity.class);
        // The leave-home entry is tapped on MainActivity itself.
        main.findViewById(R.id.iv_leave_home).performClick();
        AppFlow.follow(ModeLeaveHomeActivity.class);
    }

    @Test
    public void anAuthenticationErrorSignsTheUserOut() throws Exception {
        ActivityController<MainActivity> controller = sceneTab("13800000032");
        AppFlow.settle();
        StubServer.restart(); // the cloud no longer knows the session
        // Pausing and resuming make the tab reload its scenes, and that request meets the unknown
        // session.
        controller.pause().resume();
        AppFlow.await(() -> controller.get().isFinishing());
        assertFalse(LoginBusiness.isLogin());
        assertEquals(0, MyApplication.homeId);
        // Sign-out also resets the stored nickname to 未设置.
        assertEquals("未设置", AppFlow.app().getSharedPreferences("userInfo", 0).getString("nickName", ""));
        AppFlow.follow(StartActivity.class);
    }

    @Test
    public void leavingBeforeTheScenesArriveShowsNothing() throws Exception {
        // The sign-in activity is finished so that the test can drive its own MainActivity
        // controller.
        AppFlow.signInWithNewFamily("13800000033", "我的家").finish();
        AppFlow.settle();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppFlow.settle();
        // Inside this block only the scene list path answers, with one enabled scene.
        AppFlow.onlyAnswering("/iot/scene/list/get", "{\"code\":200,\"data\":{\"total\":1,\"scenes\":[{\"id\":\"s1\","
                + "\"icon\":\"\",\"description\":\"起床\",\"name\":\"起床\",\"enable\":true,\"status\":1}]}}", () -> {
            ((ViewGroup) controller.get().findViewById(R.id.tab_layout)).getChildAt(1).performClick();
            // The activity is destroyed right after the tab starts its request, before the answer
            // can arrive.
            controller.pause().stop().destroy();
            AppFlow.settle();
            // Two settles let the answer arrive and be handled after the activity is gone.
            AppFlow.settle();
        });
        // No success toast appears once the screen has been left.
        assertFalse("加载成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in with a new family and opens the 场景 tab of a MainActivity this test drives. */
    private static ActivityController<MainActivity> sceneTab(String phone) {
        // The activity from sign-in is finished, and a new one is built so that the test holds its
        // controller.
        AppFlow.signInWithNewFamily(phone, "我的家").finish();
        AppFlow.settle();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = controller.get().findViewById(R.id.tab_layout);
        // Tab 1 is the 场景 tab.
        tabs.getChildAt(1).performClick();
        AppFlow.settle();
        return controller;
    }

    /** The scene page's views in order: title, name, enabled, label, devices, save. */
    private static View pageView(Activity scene, int index) {
        // Walks the content view to its first child and that child's first child, whose children
        // are the views the comment above lists.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) scene.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) scroll.getChildAt(0)).getChildAt(index);
    }

    /** Names the scene on the scene page, saves it and returns to the tab as the system would. */
    private static void saveScene(ActivityController<MainActivity> controller, SceneActivity scene, String name) {
        ((EditText) pageView(scene, 1)).setText(name);
        // Index 5 is the save view.
        pageView(scene, 5).performClick();
        AppFlow.await(scene::isFinishing);
        // The tab is paused before the result and resumed after it, as it would be when the scene
        // page on top of it closes.
        controller.pause();
        shadowOf(controller.get()).receiveResult(scene.getIntent(), shadowOf(scene).getResultCode(), shadowOf(scene).getResultIntent());
        controller.resume();
    }
}
