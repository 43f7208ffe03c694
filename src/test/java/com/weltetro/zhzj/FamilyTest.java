/*
 * Exercises creating, joining, renaming, leaving and deleting families with two phones sharing one
 * Robolectric application. switchPhone stands in for moving to another phone: it swaps the
 * userInfo and iot_stub_session preferences and resets MyApplication's static ids from them, so
 * the next sign-in starts clean. State that another user or job would make, such as rooms, a
 * second family or a bound device, is written straight to the stub server through AppFlow. Each
 * test then walks the screens as a user would and checks both what the app shows and what the
 * server holds afterwards.
 */
package com.weltetro.zhzj;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.family.AddLocalFamilyActivity;
import com.weltetro.zhzj.family.AddNewFamilyActivity;
import com.weltetro.zhzj.family.CreateFamilyActivity;
import com.weltetro.zhzj.family.FamilyIconActivity;
import com.weltetro.zhzj.family.FamilyManagerActivity;
import com.weltetro.zhzj.family.FamilyNameActivity;
import com.weltetro.zhzj.family.SearchAdminActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 create or join a family, J17 family management. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * The phone that creates the family the other phone searches for.
     */
    private static final String ADMIN = "13800000011";
    private static final String MEMBER = "13800000012";

    @Test
    public void userCreatesAFamilyAndASecondUserFindsAndJoinsIt() {
        AppFlow.signIn(ADMIN);
        AppFlow.click(AppFlow.follow(CreateFamilyActivity.class), R.id.tv_create_family);
        AddNewFamilyActivity add = AppFlow.follow(AddNewFamilyActivity.class);
        // With no name typed, creating is refused with a toast before anything is sent.
        AppFlow.click(add, R.id.btn_create);
        assertEquals("请输入家庭名字", ShadowToast.getTextOfLatestToast());
        AppFlow.type(add, R.id.ed_family_name, "阳光之家");
        AppFlow.click(add, R.id.btn_create);
        MainActivity main = AppFlow.follow(MainActivity.class);
        // the family shows first; its first floor is chosen when its floors arrive
        AppFlow.await(() -> "阳光之家".equals(shownFamily(main)) && MyApplication.floorId > 0);
        // Creating a family gives its creator roleId 1.
        assertEquals(1, MyApplication.roleId);

        // An empty map gives the second phone no stored data, so it signs in as a new user.
        switchPhone(new HashMap<>());
        AppFlow.signIn(MEMBER);
        AppFlow.click(AppFlow.follow(CreateFamilyActivity.class), R.id.tv_join_family);
        AppFlow.click(AppFlow.follow(AddLocalFamilyActivity.class), R.id.tv_search_admin);
        SearchAdminActivity search = AppFlow.follow(SearchAdminActivity.class);
        AppFlow.click(search, R.id.tv_search);
        // An empty search is refused with a toast before any request.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        MainActivity joined = join(search, ADMIN, "阳光之家");
        // Joining closes the search page and opens MainActivity on the joined family.
        assertTrue(search.isFinishing());
        AppFlow.await(() -> "阳光之家".equals(shownFamily(joined)));
        // Joining gives roleId 3, unlike the creator's 1.
        assertEquals(3, MyApplication.roleId);
    }

    @Test
    public void userWithAFamilyJoinsAnotherFromTheFamilyManagerThenLeavesIt() {
        AppFlow.signInWithNewFamily(ADMIN, "阳光之家");
        AppFlow.settle();
        // Each family gets a room, so that MainActivity has a room name to show once a family is
        // switched to.
        addRooms(MyApplication.homeId, "客厅");
        switchPhone(new HashMap<>());
        MainActivity main = AppFlow.signInWithNewFamily(MEMBER, "海边的家");
        AppFlow.settle();
        addRooms(MyApplication.homeId, "书房");

        AppFlow.click(openFamilyManager(main), R.id.family_add_btn);
        // The add button opens a popup menu; its add_localfamily entry leads to joining.
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.add_localfamily).performClick();
        AppFlow.click(AppFlow.follow(AddLocalFamilyActivity.class), R.id.tv_search_admin);
        MainActivity joined = join(AppFlow.follow(SearchAdminActivity.class), ADMIN, "阳光之家");
        // After joining, the home shows the admin's family and its 客厅 room.
        AppFlow.await(() -> "阳光之家".equals(shownFamily(joined)) && "客厅".equals(text(joined, R.id.main_room_name)));
        assertEquals(3, MyApplication.roleId);

        FamilyManagerActivity member = openFamilyManager(joined);
        // The manager shows the member label for a joined family.
        AppFlow.await(() -> "成员".equals(text(member, R.id.mText)));
        AppFlow.click(member, R.id.familyDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving sends the user back to MainActivity on their own family.
        MainActivity left = AppFlow.follow(MainActivity.class);
        AppFlow.await(() -> "海边的家".equals(shownFamily(left)) && "书房".equals(text(left, R.id.main_room_name)));
        assertEquals(1, MyApplication.roleId);
        // The server no longer lists the left family for this user.
        assertFalse(AppFlow.vendor("homeuserhome/findhomeuserlist", "userid", "" + MyApplication.userId).contains("阳光之家"));
    }

    @Test
    public void creatorRenamesTheFamilyUploadsItsPictureAndDeletesASecondFamily() throws IOException {
        MainActivity main = AppFlow.signInWithNewFamily(ADMIN, "阳光之家");
        AppFlow.settle();
        // Kept because creating the second family later changes MyApplication.homeId.
        int firstHome = MyApplication.homeId;
        FamilyManagerActivity manager = openFamilyManager(main);
        AppFlow.await(() -> "阳光之家".equals(text(manager, R.id.nameText)));
        assertEquals("管理员", text(manager, R.id.mText));
        AppFlow.click(manager, R.id.familyDelete);
        // The user's only family cannot be deleted; just the toast appears.
        assertEquals("当前家庭唯一，不可删除", ShadowToast.getTextOfLatestToast());

        AppFlow.click(manager, R.id.familyName);
        Intent rename = AppFlow.nextStarted();
        // Started by hand from the kept intent so that its result can be delivered back to the
        // manager below.
        FamilyNameActivity name = AppFlow.start(FamilyNameActivity.class, rename);
        AppFlow.click(name, R.id.familyNameSave);
        assertEquals("请输入家庭名字", ShadowToast.getTextOfLatestToast());
        AppFlow.type(name, R.id.familyNametext, "新家");
        AppFlow.click(name, R.id.familyNameSave);
        AppFlow.await(name::isFinishing);
        shadowOf(manager).receiveResult(rename, Activity.RESULT_OK, null);
        // The manager shows the new name only after the result comes back.
        AppFlow.await(() -> "新家".equals(text(manager, R.id.nameText)));

        AppFlow.pickPicture(manager, R.id.familyPic, "garden.png");
        // Polls the server until the home's picture path holds the home id followed by "/home",
        // showing the upload was stored.
        AppFlow.await(() -> AppFlow.vendor("homeuserhome/finduserhome", "homeid", "" + firstHome, "userid", "" + MyApplication.userId)
                .contains(firstHome + "/home"));
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
        // a photo taken with the camera is uploaded and kept as the family's picture too
        File photo = AppFlow.takePhoto(manager, R.id.familyPic);
        // The camera photo's file name must appear in the stored picture, replacing the picked
        // one.
        AppFlow.await(() -> AppFlow.vendor("homeuserhome/finduserhome", "homeid", "" + firstHome, "userid", "" + MyApplication.userId)
                .contains(photo.getName()));

        AppFlow.click(manager, R.id.familyIcon);
        FamilyIconActivity icon = AppFlow.follow(FamilyIconActivity.class);
        // The icon page loads the family picture asynchronously, so the image is awaited.
        AppFlow.await(() -> ((ImageView) icon.findViewById(R.id.image)).getDrawable() != null);

        AppFlow.click(manager, R.id.family_add_btn);
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.add_newfamily).performClick();
        // The menu dims the manager while open; choosing an entry must restore full opacity.
        assertEquals(1f, manager.getWindow().getAttributes().alpha, 0f); // no longer dimmed once the menu closes
        AddNewFamilyActivity add = AppFlow.follow(AddNewFamilyActivity.class);
        AppFlow.type(add, R.id.ed_family_name, "海边的家");
        AppFlow.click(add, R.id.btn_create);
        MainActivity second = AppFlow.follow(MainActivity.class);
        AppFlow.await(() -> "海边的家".equals(shownFamily(second)));

        FamilyManagerActivity secondManager = openFamilyManager(second);
        AppFlow.click(secondManager, R.id.familyDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting returns to a MainActivity, which must be followed before checking the pages
        // left.
        AppFlow.follow(MainActivity.class);
        assertTrue(secondManager.isFinishing());
        assertEquals("删除家庭成功", ShadowToast.getTextOfLatestToast());
        // After the delete the app falls back to the first family.
        assertEquals(firstHome, MyApplication.homeId);
        assertFalse(AppFlow.vendor("homeuserhome/findhomeuserlist", "userid", "" + MyApplication.userId).contains("海边的家"));
    }

    @Test
    public void aFamilyWithBoundDevicesIsNotDeleted() {
        AppFlow.signInWithNewFamily(ADMIN, "阳光之家");
        AppFlow.settle();
        // A second family, so that the first is not the only one and the uniqueness check does not
        // fire before the device check.
        AppFlow.vendor("homename/add", "homename", "海边的家", "userid", "" + MyApplication.userId);
        addRooms(MyApplication.homeId, "客厅");
        bindDevice(ADMIN, MyApplication.homeId);
        // Restarting with the stored sign-in leads straight to MainActivity, which then loads the
        // new family and the bound device.
        Robolectric.buildActivity(StartActivity.class).setup();
        FamilyManagerActivity manager = openFamilyManager(AppFlow.follow(MainActivity.class));
        AppFlow.click(manager, R.id.familyDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal toast comes from the server's answer, so it is awaited.
        AppFlow.await(() -> "请先解绑当前家庭下面的所有设备，再执行删除！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppFlow.vendor("homeuserhome/findhomeuserlist", "userid", "" + MyApplication.userId).contains("阳光之家"));
        // A refused delete leaves the manager open.
        assertFalse(manager.isFinishing());
    }

    // ---- helpers, MembersTest uses them too

    /** Opens 我的 and its family row, as the user does. */
    static FamilyManagerActivity openFamilyManager(MainActivity main) {
        // Lets earlier answers land before the tab is switched.
        AppFlow.settle();
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        AppFlow.settle();
        main.findViewById(R.id.account_family_manager).performClick();
        return AppFlow.follow(FamilyManagerActivity.class);
    }

    /** Hands the app to another phone: its stored data and a process start there; returns the data of the phone left. */
    static Map<String, Map<String, ?>> switchPhone(Map<String, Map<String, ?>> to) {
        AppFlow.settle(); // answers to the phone left arrive there, before it is handed on
        Map<String, Map<String, ?>> left = new HashMap<>();
        // Only these two preference files are handed over; the app's other files stay as they are.
        for (String file : new String[] {"userInfo", "iot_stub_session"}) {
            SharedPreferences prefs = AppFlow.app().getSharedPreferences(file, Context.MODE_PRIVATE);
            // A copy is taken before clearing, so the caller can switch back to this phone later.
            left.put(file, new HashMap<>(prefs.getAll()));
            SharedPreferences.Editor editor = prefs.edit().clear();
            // A file missing from the map is simply cleared. Integers are restored as ints and
            // everything else as strings.
            to.getOrDefault(file, new HashMap<>()).forEach((key, value) -> {
                if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else {
                    editor.putString(key, (String) value);
                }
            });
            // commit writes synchronously, so the next activity start reads the new data.
            editor.commit();
        }
        SharedPreferences info = AppFlow.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // MyApplication's static ids are reloaded from the new userInfo, 0 where a key is missing.
        MyApplication.homeId = info.getInt("homeId", 0);
        MyApplication.floorId = info.getInt("floorId", 0);
        MyApplication.roomId = info.getInt("roomId", 0);
        MyApplication.roleId = info.getInt("roleId", 0);
        MyApplication.userId = info.getInt("userId", 0);
        return left;
    }

    static String shownFamily(MainActivity main) {
        // The family name shown in MainActivity's spinner.
        return text(main, R.id.main_nicespinner);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Searches the admin's phone, checks the one family found and joins it; returns the MainActivity shown then. */
    private static MainActivity join(SearchAdminActivity search, String admin, String family) {
        AppFlow.type(search, R.id.ed_search, admin);
        AppFlow.click(search, R.id.tv_search);
        ListView found = search.findViewById(R.id.lv_family);
        // The search answer arrives asynchronously; exactly one family must be found for the
        // admin's phone.
        AppFlow.await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // The row is built from the adapter to check its name and tap its join button.
        View row = found.getAdapter().getView(0, null, found);
        assertEquals(family, text(row, R.id.tv_family_name));
        row.findViewById(R.id.tv_join_family).performClick();
        return AppFlow.follow(MainActivity.class);
    }

    /** Rooms on the home's first floor (the floors-and-rooms job makes them in the app). */
    static void addRooms(int homeId, String... names) {
        // The query as an admin, roleid 1, with userid 0, just to read the home's floors.
        String floors = AppFlow.vendor("homename/findhomelist", "homeid", "" + homeId, "roleid", "1", "userid", "0");
        for (String name : names) {
            // The regex keeps the first "id": number in the answer, so a body starting
            // {"data":[{"id":42 gives floor id 42; with no match the whole body would be sent.
            AppFlow.vendor("homeroom/add", "floorid", floors.replaceAll(".*?\"id\":(\\d+).*", "$1"), "roomname", name,
                    "roomimgurl", "http://images.example/tongyonApi/images/homeapp/254/room/120190701135519.jpg");
        }
    }

    /** A switch set up, bound to the account and placed in the home's first room, as adding a device does. */
    static void bindDevice(String phone, int homeId) {
        // Binds a switch on the IoT side, then uses its device name for the vendor row.
        String name = AppFlow.bindDevice(phone, "a1iZrKskolV").get("deviceName").getAsString();
        // Writes the home's device row straight to the stub server, with the current user and an
        // empty name.
        AppFlow.stubServer("/wanTest01/homedevice/copyUserDevice", "{\"homeDevices\":[{\"productkey\":\"a1iZrKskolV\",\"devicename\":\"" + name
                + "\",\"homeid\":" + homeId + ",\"userid\":" + MyApplication.userId + ",\"name\":\"\"}]}", "application/json");
    }
}
