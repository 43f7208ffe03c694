/*
 * Covers a family creator managing a member. It tests inviting by phone, with its refusals,
 * switching the member's role and hiding rooms. It checks what the member's own phone then shows,
 * and removes the member once device sharing is undone. The two accounts are kept apart with
 * FamilyTest.switchPhone, which takes the state to put in place and returns the state it replaced,
 * so the member signs in first and the creator's state is restored later. Screens not reached
 * through follow are built from the last recorded intent, and memberRows checks membership against
 * the vendor API. The second test invites a member into a family whose floor was deleted.
 */
package com.weltetro.zhzj;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.family.CreateFamilyActivity;
import com.weltetro.zhzj.family.DevicePermissionActivity;
import com.weltetro.zhzj.family.MemeberSettingActivity;
import com.weltetro.zhzj.family.ModePermission;
import com.weltetro.zhzj.family.PermissionActivity;
import com.weltetro.zhzj.family.PermissionManagerActivity;
import com.weltetro.zhzj.family.RoomPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.weltetro.zhzj.AppFlow.vendor;
import static com.weltetro.zhzj.FamilyTest.addRooms;
import static com.weltetro.zhzj.FamilyTest.bindDevice;
import static com.weltetro.zhzj.FamilyTest.shownFamily;
import static com.weltetro.zhzj.FamilyTest.switchPhone;
import static com.weltetro.zhzj.FamilyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J18 members and their permissions. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    private static final String ADMIN = "13800000021";
    private static final String MEMBER = "13800000022";

    @Test
    public void creatorInvitesAMemberChangesItsRoleHidesARoomAndRemovesIt() {
        AppFlow.signIn(MEMBER);
        AppFlow.follow(CreateFamilyActivity.class);
        AppFlow.settle();
        // The member's phone state is set aside and an empty one put in its place, so the creator
        // signs in fresh.
        Map<String, Map<String, ?>> memberPhone = switchPhone(new HashMap<>());

        MainActivity main = AppFlow.signInWithNewFamily(ADMIN, "阳光之家");
        AppFlow.settle();
        addRooms(MyApplication.homeId, "客厅", "卧室", "书房");
        // One device is bound to the new family; the invitation below shares it.
        bindDevice(ADMIN, MyApplication.homeId);
        ActivityController<PermissionActivity> members = openMembers(main);
        AppFlow.click(members.get(), R.id.permisson);
        PermissionManagerActivity invite = AppFlow.follow(PermissionManagerActivity.class);
        AppFlow.click(invite, R.id.normalSon);
        AppFlow.type(invite, R.id.sonnumber, "13900000000");
        AppFlow.click(invite, R.id.invit);
        // An unknown number is refused first.
        AppFlow.await(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.type(invite, R.id.sonnumber, ADMIN);
        AppFlow.click(invite, R.id.invit);
        // Inviting oneself is refused as well.
        AppFlow.await(() -> "不能邀请自己".equals(ShadowToast.getTextOfLatestToast()));
        ShadowDialog.getLatestDialog().cancel(); // the progress dialog stays until the user backs out
        AppFlow.type(invite, R.id.sonnumber, MEMBER);
        AppFlow.click(invite, R.id.invit);
        AppFlow.await(invite::isFinishing);
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
        // the invitation, sent after two refused ones, shares the family's one device once
        assertEquals(1, AppFlow.iot(MEMBER, "/uc/getShareNoticeList", "{\"pageNo\":1,\"pageSize\":20}").getAsJsonArray("data").size());

        // Pausing and resuming makes the member list load again, now including the invited member.
        members.pause().resume();
        MemeberSettingActivity setting = openMember(members.get(), "成员");
        assertEquals(MEMBER, text(setting, R.id.number));
        AppFlow.click(setting, R.id.character);
        // The first tap gives the member roleid 2 in the vendor record; the second tap flips it
        // back, and the member ends at roleId 3, as checked on its phone below.
        AppFlow.await(() -> "设为成员".equals(text(setting, R.id.tv_role)));
        assertTrue(memberRows().contains("\"roleid\":2"));
        AppFlow.click(setting, R.id.character);
        AppFlow.await(() -> "设为管理员".equals(text(setting, R.id.tv_role)));

        AppFlow.click(setting, R.id.roomPermisson);
        // RoomPermission is built from the recorded intent, and its controller is kept for the
        // pause and resume below.
        ActivityController<RoomPermission> roomsPage = Robolectric.buildActivity(RoomPermission.class, AppFlow.nextStarted()).setup();
        RoomPermission rooms = roomsPage.get();
        ExpandableListView floors = rooms.findViewById(R.id.elv_room_permission);
        // One group: the family has one floor, holding the three rooms added above.
        AppFlow.await(() -> floors.getExpandableListAdapter().getGroupCount() == 1);
        // 书房 hidden, but another admin deletes it meanwhile: the save is refused
        flip(floors, "书房");
        String tree = vendor("homename/findhomelist", "homeid", "" + MyApplication.homeId, "roleid", "1", "userid", "0");
        // (?s) lets .* cross line breaks, and [^}]* keeps the match inside one room object, so the
        // result is the roomid paired with 书房, for example 42 from "roomid":42,…"roomname":"书房".
        vendor("homeroom/delete", "roomid", tree.replaceAll("(?s).*\"roomid\":(\\d+),[^}]*\"roomname\":\"书房\".*", "$1"));
        AppFlow.click(rooms, R.id.tv_save);
        AppFlow.await(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // 客厅 hidden too, then the page is left; back on it its rows show afresh, and only the flip made then is saved
        flip(floors, "客厅");
        roomsPage.pause().resume();
        // Two children, because the vendor call above deleted 书房.
        AppFlow.await(() -> floors.getExpandableListAdapter().getChildrenCount(0) == 2);
        flip(floors, "卧室");
        AppFlow.click(rooms, R.id.tv_save);
        AppFlow.await(rooms::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // on the member's phone the home page has the family with the shown room only
        Map<String, Map<String, ?>> adminPhone = switchPhone(memberPhone);
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity memberMain = AppFlow.follow(MainActivity.class);
        ViewPager pages = memberMain.findViewById(R.id.viewpager);
        // Both the family name and the pager adapter must be ready before the page count is read.
        AppFlow.await(() -> "阳光之家".equals(shownFamily(memberMain)) && pages.getAdapter() != null);
        AppFlow.settle();
        // One page: 卧室 was hidden and 书房 deleted, leaving 客厅.
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals("客厅", text(memberMain, R.id.main_room_name));
        assertEquals(3, MyApplication.roleId);

        // back on the creator's phone: the rooms of the family, then the member is removed
        switchPhone(adminPhone);
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity again = AppFlow.follow(MainActivity.class);
        AppFlow.settle();
        MemeberSettingActivity removing = openMember(openMembers(again).get(), "成员");
        AppFlow.click(removing, R.id.modePermission);
        ListView modeRooms = AppFlow.follow(ModePermission.class).findViewById(R.id.modePermissonlist);
        // Two rows, the rooms left in the family.
        assertEquals(2, modeRooms.getAdapter().getCount());
        AppFlow.click(removing, R.id.delete);
        // Removal is refused while the device shared at invitation is still shared.
        AppFlow.await(() -> "请先在共享中解除该用户的分享，再删除该成员".equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.click(removing, R.id.devicePermission);
        DevicePermissionActivity devices = AppFlow.follow(DevicePermissionActivity.class);
        RecyclerView list = devices.findViewById(R.id.srv_device);
        AppFlow.await(() -> list.getAdapter().getItemCount() == 1);
        // A spec of 0 is UNSPECIFIED in both directions; the explicit layout then gives the list
        // room to create its single child.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("1楼客厅", text(list.getChildAt(0), R.id.tv_position));
        // Tapping the row and saving changes the device permission; after that, the second delete
        // succeeds.
        list.getChildAt(0).performClick();
        AppFlow.click(devices, R.id.tv_save);
        AppFlow.await(devices::isFinishing);
        AppFlow.click(removing, R.id.delete);
        AppFlow.await(removing::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(memberRows().contains(MEMBER));
    }

    @Test
    public void aMemberIsInvitedToAFamilyWithoutFloors() {
        // The member account is created directly through the vendor API and never signs in on a
        // phone.
        vendor("homeuser/add", "phone", MEMBER);
        MainActivity main = AppFlow.signInWithNewFamily(ADMIN, "阳光之家");
        AppFlow.settle();
        AppFlow.bindDevice(ADMIN, "a1iZrKskolV"); // a device of the account, in no family
        String tree = vendor("homename/findhomelist", "homeid", "" + MyApplication.homeId, "roleid", "1", "userid", "0");
        // The lazy .*? picks the first "id" in the tree, the family's first floor, which is then
        // deleted.
        vendor("homefloor/delete", "floorid", tree.replaceAll(".*?\"id\":(\\d+).*", "$1"));
        AppFlow.click(openMembers(main).get(), R.id.permisson);
        PermissionManagerActivity invite = AppFlow.follow(PermissionManagerActivity.class);
        AppFlow.click(invite, R.id.normalSon);
        AppFlow.type(invite, R.id.sonnumber, MEMBER);
        AppFlow.click(invite, R.id.invit);
        AppFlow.await(invite::isFinishing);
        // The invitation still succeeds with no floors, and the member appears in the family's
        // rows.
        assertTrue(memberRows().contains(MEMBER));
    }

    // ---- helpers

    /** Taps the room's row under RoomPermission's first floor. */
    private static void flip(ExpandableListView floors, String name) {
        ExpandableListAdapter adapter = floors.getExpandableListAdapter();
        // Group 0 is expanded so its children sit at flat positions 1, 2 and so on; for i = 1 the
        // click goes to position 2.
        floors.expandGroup(0);
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            // Each child view is made fresh from the adapter to read its name, not taken from the
            // laid-out list.
            View room = adapter.getChildView(0, i, false, null, floors);
            if (name.equals(text(room, R.id.roomname))) {
                // There is no break, so every row with that name is tapped.
                floors.performItemClick(room, 1 + i, adapter.getChildId(0, i));
            }
        }
    }

    private static ActivityController<PermissionActivity> openMembers(MainActivity main) {
        AppFlow.click(FamilyTest.openFamilyManager(main), R.id.permission);
        return Robolectric.buildActivity(PermissionActivity.class, AppFlow.nextStarted()).setup();
    }

    /** Taps the only member in the grid, after checking its role text. */
    private static MemeberSettingActivity openMember(PermissionActivity members, String role) {
        GridView grid = members.findViewById(R.id.user_Gridview);
        // Waits until the grid lists exactly one member.
        AppFlow.await(() -> grid.getAdapter().getCount() == 1);
        // The cell is built from the adapter rather than laid out, and passed to performItemClick
        // at position 0.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(role, text(cell, R.id.tv_member_role));
        grid.performItemClick(cell, 0, 0);
        return AppFlow.follow(MemeberSettingActivity.class);
    }

    private static String memberRows() {
        // The raw vendor answer for the current family's members, which callers check by
        // substring.
        return vendor("homeuserhome/findhomeuser", "homeid", "" + MyApplication.homeId);
    }
}
