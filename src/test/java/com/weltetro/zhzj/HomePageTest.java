/*
 * Checks the home page inside MainActivity against families and rooms created through
 * AppFlow.vendor. It covers which family and room are shown, and how the room pager, room chooser
 * and family spinner keep homeId, roomId and roleId in MyApplication and the userInfo preferences
 * in step. It also covers what the add menu allows by role, and that a closed home page stops
 * listening for room choices. After creating data, reopen starts the home page again through
 * StartActivity so it loads afresh. AppFlow.await or settle is used wherever an answer arrives
 * later. addRoom always puts a room on the family's first floor and returns the last room id
 * listed there.
 */
package com.weltetro.zhzj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.activity.SwitchActivity;
import com.weltetro.zhzj.activity.scan;
import com.weltetro.zhzj.family.AddNewFamilyActivity;
import com.weltetro.zhzj.family.CreateFamilyActivity;
import com.weltetro.zhzj.family.RoomChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J7: the home page (NewShouyeFragment): families, room pages, room choice, add and scan. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * The same phone signs in in every test.
     */
    private static final String PHONE = "13800000070";

    @Test
    public void familiesRoomPagesAndRoomChoice() {
        MainActivity main = AppFlow.signInWithNewFamily(PHONE, "我的家");
        AppFlow.settle();
        // The room ids are kept so they can be compared with MyApplication.roomId later.
        int livingRoom = addRoom(MyApplication.homeId, "客厅");
        int bedroom = addRoom(MyApplication.homeId, "卧室");
        // A second family for the same user, which gets one room of its own below.
        int villa = json(AppFlow.vendor("homename/add", "homename", "别墅", "userid", "" + MyApplication.userId)).getAsJsonObject("data").get("homeid").getAsInt();
        addRoom(villa, "书房");

        // Reopened so the home page loads the rooms and the family added after it first opened.
        main = reopen(main);
        TextView spinner = main.findViewById(R.id.main_nicespinner);
        TextView roomName = main.findViewById(R.id.main_room_name);
        ViewPager pager = main.findViewById(R.id.viewpager);
        AppFlow.await(() -> pager.getAdapter() != null && "我的家".equals(spinner.getText().toString()));
        // Two pages, one for each room of 我的家; the first page shows the room added first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("客厅", roomName.getText().toString());

        // the room name opens the room chooser; the chosen room comes back through MainActivity
        roomName.performClick();
        // The tap only records the start; the chooser is built from the recorded intent so its
        // result can be fed back to main.
        Intent chooser = AppFlow.nextStarted();
        assertEquals(RoomChooseActivity.class.getName(), chooser.getComponent().getClassName());
        ActivityController<RoomChooseActivity> chooserCtl = Robolectric.buildActivity(RoomChooseActivity.class, chooser).setup();
        AppFlow.await(() -> grid(chooserCtl.get()) != null && grid(chooserCtl.get()).getChildCount() == 2);
        // turning the phone builds the chooser anew, with its rooms
        RoomChooseActivity choose = chooserCtl.recreate().get();
        // Waits again on the recreated instance, because the fragment checked before recreate is
        // gone.
        AppFlow.await(() -> grid(choose) != null && grid(choose).getChildCount() == 2);
        // Child 1 is the second room, 卧室, as the assertions below confirm.
        grid(choose).getChildAt(1).performClick();
        // The result is delivered against the same intent main used to start the chooser.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        AppFlow.await(() -> pager.getCurrentItem() == 1);
        assertEquals("卧室", roomName.getText().toString());
        assertEquals(bedroom, MyApplication.roomId);

        // Swiping back to page 0 updates the room name, the global roomId and the saved roomId,
        // all without the chooser.
        pager.setCurrentItem(0);
        assertEquals("客厅", roomName.getText().toString());
        assertEquals(livingRoom, MyApplication.roomId);
        assertEquals(livingRoom, prefs().getInt("roomId", 0));

        // choosing the other family makes it current and loads its rooms
        spinner.performClick();
        // Item 1 is the second family in the spinner's list, 别墅.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        AppFlow.await(() -> "书房".equals(roomName.getText().toString()));
        assertEquals("别墅", spinner.getText().toString());
        assertEquals(villa, MyApplication.homeId);
        assertEquals(villa, prefs().getInt("homeId", 0));
        // The saved roleId is 1 for a family this user created.
        assertEquals(1, prefs().getInt("roleId", 0));
        // The villa has one room, so the pager has one page.
        assertEquals(1, pager.getAdapter().getCount());

        // As creator, with a room chosen, the add item opens SwitchActivity.
        popupItem(main, R.id.popupwin_add);
        assertEquals(SwitchActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        main.findViewById(R.id.saoyisao).performClick();
        assertEquals(scan.class.getName(), AppFlow.nextStarted().getComponent().getClassName());

        // the next start preselects the current family
        TextView current = reopen(main).findViewById(R.id.main_nicespinner);
        AppFlow.await(() -> "别墅".equals(current.getText().toString()));
    }

    @Test
    public void noFamilyGoesToCreateAndAddingNeedsRoomAndCreator() {
        // a new user who leaves the create-family screen is sent back to it by the home page
        AppFlow.signIn(PHONE);
        AppFlow.follow(CreateFamilyActivity.class).finish();
        // A new StartActivity leads to MainActivity, which finds no family and opens
        // CreateFamilyActivity again.
        Robolectric.buildActivity(StartActivity.class).setup();
        AppFlow.follow(MainActivity.class);
        AppFlow.click(AppFlow.follow(CreateFamilyActivity.class), R.id.tv_create_family);
        AddNewFamilyActivity add = AppFlow.follow(AddNewFamilyActivity.class);
        AppFlow.type(add, R.id.ed_family_name, "我的家");
        AppFlow.click(add, R.id.btn_create);
        MainActivity main = AppFlow.follow(MainActivity.class);
        AppFlow.settle();
        // No room has been added to the new family, and the add item answers with a toast instead
        // of opening a screen.
        popupItem(main, R.id.popupwin_add);
        assertEquals("请选择家庭或者房间", ShadowToast.getTextOfLatestToast());

        // another user's family, which this user joined as a member
        AppFlow.vendor("homeuser/add", "phone", "13800000071");
        int owner = json(AppFlow.stubServer("/wanTest01/homeuser/findid?phone=13800000071", null, null)).get("userid").getAsInt();
        int other = json(AppFlow.vendor("homename/add", "homename", "朋友家", "userid", "" + owner)).getAsJsonObject("data").get("homeid").getAsInt();
        addRoom(other, "客厅");
        // roleid 3 joins this user to the family as a member, with owner given as roleuser.
        AppFlow.vendor("homeuserhome/add", "homeid", "" + other, "userid", "" + MyApplication.userId, "roleid", "3", "roleuser", "" + owner);
        main = reopen(main);
        TextView spinner = main.findViewById(R.id.main_nicespinner);
        AppFlow.await(() -> "我的家".equals(spinner.getText().toString()));
        spinner.performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
        // roomId turning non-zero shows that the chosen family's rooms have loaded.
        AppFlow.await(() -> MyApplication.roomId != 0);
        assertEquals(3, MyApplication.roleId);
        popupItem(main, R.id.popupwin_add);
        assertEquals("只有家庭创建者才能添加设备哟", ShadowToast.getTextOfLatestToast());

        // the family's floor is deleted on another phone: the room chooser says it could not load rooms
        String floor = json(AppFlow.vendor("homename/findhomelist", "homeid", "" + other)).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        AppFlow.vendor("homefloor/delete", "floorid", floor);
        main.findViewById(R.id.main_room_name).performClick();
        // The room chooser is started from the intent that the tap recorded.
        AppFlow.start(RoomChooseActivity.class, AppFlow.nextStarted());
        AppFlow.await(() -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be closed after the failure, not only the toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aClosedHomePageLetsGoOfRoomChoicesAndLateAnswers() {
        AppFlow.signInWithNewFamily(PHONE, "我的家");
        AppFlow.settle();
        addRoom(MyApplication.homeId, "客厅");
        Robolectric.buildActivity(StartActivity.class).setup();
        // MainActivity is built from the intent StartActivity recorded, and its controller is kept
        // so it can be taken through pause, stop and destroy.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, AppFlow.nextStarted()).setup();
        AppFlow.settle();
        // An intent with the action and extras this test treats as a room choice, built from the
        // current home, floor and room ids.
        Intent chosen = new Intent("com.zhzn.chooseRoom").putExtra("roomName", "客厅").putExtra("json",
                "{\"homeid\":" + MyApplication.homeId + ",\"floorid\":" + MyApplication.floorId + ",\"roomid\":" + MyApplication.roomId + "}");
        // The receivers for this action counted while the home page is still open.
        int receivers = shadowOf(AppFlow.app()).getReceiversForIntent(chosen).size();
        // a room is chosen, and the app is closed before the room list answers
        AppFlow.app().sendBroadcast(chosen);
        // Posted rather than called directly, so the teardown runs after the queued broadcast has
        // been delivered.
        new Handler(Looper.getMainLooper()).post(() -> home.pause().stop().destroy());
        AppFlow.settle();
        // Exactly one receiver fewer: the destroyed home page unregistered its own, and nothing
        // that the late answer ran registered another.
        assertEquals(receivers - 1, shadowOf(AppFlow.app()).getReceiversForIntent(chosen).size());
    }

    private static void popupItem(MainActivity main, int id) {
        // addmode opens a popup window; the item is then clicked inside the latest popup's content
        // view.
        main.findViewById(R.id.addmode).performClick();
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private static RecyclerView grid(RoomChooseActivity choose) {
        // Returns the list of the first fragment that has a view and is marked visible to the
        // user; it returns null until one is ready, and callers poll on that.
        for (Fragment f : choose.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getUserVisibleHint()) {
                return f.getView().findViewById(R.id.srv_room);
            }
        }
        return null;
    }

    private static MainActivity reopen(MainActivity old) {
        // The old activity is finished first; a fresh StartActivity then leads to a new
        // MainActivity, which is settled so its first loads are done.
        old.finish();
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = AppFlow.follow(MainActivity.class);
        AppFlow.settle();
        return main;
    }

    private static android.content.SharedPreferences prefs() {
        return AppFlow.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /** Adds a room to the family's first floor; returns its id. */
    private static int addRoom(int home, String name) {
        // The floor list is fetched twice: once for the first floor's id, and again after adding
        // to read the new room's id.
        String floors = "homename/findhomelist";
        String floor = json(AppFlow.vendor(floors, "homeid", "" + home)).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        AppFlow.vendor("homeroom/add", "homeid", "" + home, "floorid", floor, "roomname", name, "roomimgurl", "keting.png");
        JsonArray rooms = json(AppFlow.vendor(floors, "homeid", "" + home)).getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("homeRooms");
        // Takes the last room of the first floor, relying on a new room being listed last.
        return rooms.get(rooms.size() - 1).getAsJsonObject().get("roomid").getAsInt();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }
}
