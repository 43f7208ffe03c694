/*
 * Drives device management end to end under Robolectric. Each test signs a new user in with a
 * fresh family through AppFlow, then writes the server-side state (rooms, a floor, bound devices)
 * straight to the stub server with the private helpers before opening the screens that read it.
 * The first test walks one device through the count, the firmware list, the floor and room
 * filters, rename, move and delete; the second removes server state behind an open SettingActivity
 * so that deletion is refused. The helpers read MyApplication's homeId, roleId and userId, so they
 * only work once sign-in has set them.
 */
package com.weltetro.zhzj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltetro.zhzj.activity.DeviceManageActivity;
import com.weltetro.zhzj.activity.FirmwareUpdate;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.SetNickNameActivity;
import com.weltetro.zhzj.family.DeviceAllActivity;
import com.weltetro.zhzj.family.SettingActivity;
import com.weltetro.zhzj.family.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J20: device management (DeviceManageActivity, DeviceAllActivity, SettingActivity, FirmwareUpdate). */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest {
    /**
     * The account both tests sign in with, and the account whose IoT bindings bindings() and
     * bindDevice() use.
     */
    private static final String PHONE = "13800002001";

    @Test
    public void deviceIsListedFilteredRenamedMovedAndDeleted() {
        MainActivity main = AppFlow.signInWithNewFamily(PHONE, "我的家");
        // addRoom reads floor 0 back from the server, so the family's answers are let through
        // first.
        AppFlow.settle();
        addRoom(0, "客厅");
        addRoom(0, "主卧");
        // A second floor with no rooms, so that the move wheels later show an empty room list for
        // it.
        AppFlow.vendor("homefloor/add", "homeid", "" + MyApplication.homeId, "floorname", "2楼");
        // Placed in room 0 of floor 0, the first room added, which the settings page later shows
        // as 客厅.
        bindDevice("a1iZrKskolV", 0, 0);

        // 我的 → 设备管理: the count, 固件升级
        DeviceManageActivity manage = openDeviceManage(main);
        TextView sum = manage.findViewById(R.id.tv_sum);
        // The count is shown only once the server answers; it must equal the one bound device.
        AppFlow.await(() -> sum.getVisibility() == View.VISIBLE && sum.getText().toString().equals("1"));
        AppFlow.click(manage, R.id.ll_device_upgrade);
        ListView firmware = AppFlow.follow(FirmwareUpdate.class).findViewById(R.id.lv_firmware);
        AppFlow.await(() -> firmware.getAdapter().getCount() == 1);

        // 全部设备 with the floor and room filters; a floor chosen after a room keeps the list right on refresh
        AppFlow.click(manage, R.id.ll_device_all);
        // Built through a controller rather than follow, so that pause and resume can later replay
        // the refresh the list does when it comes back.
        ActivityController<DeviceAllActivity> allCtl = Robolectric.buildActivity(DeviceAllActivity.class, AppFlow.nextStarted()).setup();
        RecyclerView devices = allCtl.get().findViewById(R.id.srv_device);
        AppFlow.await(() -> devices.getChildCount() == 1);
        assertEquals("一路智能开关", text(devices.getChildAt(0), R.id.tv_device_name));
        assertEquals("1楼", text(devices.getChildAt(0), R.id.tv_position));
        // The room drop-down must be opened before pick() can read the latest popup window.
        AppFlow.click(allCtl.get(), R.id.ll_room);
        pick("主卧");
        // No device sits in 主卧 yet, so the filtered list empties.
        AppFlow.await(() -> devices.getChildCount() == 0);
        AppFlow.click(allCtl.get(), R.id.ll_floor);
        pick("1楼");
        // Choosing a floor clears the room filter back to its 房间 label, so the floor's one device
        // shows again.
        assertEquals("房间", text(allCtl.get(), R.id.tv_room));
        AppFlow.await(() -> devices.getChildCount() == 1);
        // Pausing and resuming reloads the list; with only the floor filter set, it must still
        // hold the one device.
        allCtl.pause().resume();
        AppFlow.settle();
        AppFlow.await(() -> devices.getChildCount() == 1);

        // the device's settings: rename
        devices.getChildAt(0).performClick();
        SettingActivity setting = AppFlow.follow(SettingActivity.class);
        assertEquals("客厅", text(setting, R.id.tv_room_name));
        AppFlow.click(setting, R.id.rl_device_name);
        // The request is kept so that SetNickNameActivity's result can be handed back against it,
        // as the system would.
        Intent request = AppFlow.nextStarted();
        SetNickNameActivity nick = Robolectric.buildActivity(SetNickNameActivity.class, request).setup().get();
        AppFlow.type(nick, R.id.ed_nick_name, "台灯");
        AppFlow.click(nick, R.id.bt_save);
        // Saving waits on a server answer, so the page finishes only later.
        AppFlow.await(nick::isFinishing);
        shadowOf(setting).receiveResult(request, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("台灯", text(setting, R.id.tv_device_name));

        // move: the room wheel follows the floor wheel (2楼 has no rooms); 主卧 chosen
        AppFlow.settle();
        AppFlow.click(setting, R.id.rl_room);
        // The room picker is a popup window whose content holds the floor and room wheels.
        View wheels = shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView();
        WheelView wvFloor = wheels.findViewById(R.id.wv_floor);
        WheelView wvRoom = wheels.findViewById(R.id.wv_room);
        spin(wvFloor, "2楼");
        // Spinning to 2楼 reloads the room wheel, which then has no entries.
        assertEquals("", items(wvRoom));
        // Confirming with no room chosen must leave the shown room unchanged.
        wheels.findViewById(R.id.tv_sure).performClick(); // no room to move it to: nothing is sent
        AppFlow.settle();
        assertEquals("客厅", text(setting, R.id.tv_room_name));
        spin(wvFloor, "1楼");
        // Back on 1楼 the room wheel lists both rooms in the order they were added.
        assertEquals("客厅,主卧", items(wvRoom));
        spin(wvRoom, "主卧");
        wheels.findViewById(R.id.tv_sure).performClick();
        // The toast appears only after the server accepts the move.
        AppFlow.await(() -> "设备已移到1楼:主卧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("主卧", text(setting, R.id.tv_room_name));

        // the home page, opened again, lists it on the 主卧 page
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = home.findViewById(R.id.viewpager);
        AppFlow.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);
        AppFlow.await(() -> "主卧".equals(text(home, R.id.main_room_name)));
        View bedroom = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(1).getView();
        ArrayList<View> found = new ArrayList<>();
        AppFlow.await(() -> {
            // findViewsWithText appends to found, so the list is polled until the renamed device
            // appears on the 主卧 page.
            bedroom.findViewsWithText(found, "台灯", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });

        // delete after the confirm: vendor row and IoT binding go, the list empties
        AppFlow.click(setting, R.id.rl_delete_device);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除该设备吗", shadowOf(confirm).getTitle().toString());
        // Only the positive button sends the unbind and the delete.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.await(setting::isFinishing);
        assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
        // The IoT binding is gone as well as the vendor row.
        assertEquals(0, bindings());
        // Resuming the list refreshes it from the server, which has no device left.
        allCtl.pause().resume();
        AppFlow.settle();
        assertEquals(0, devices.getChildCount());
    }

    @Test
    public void deleteRefusedByTheServerKeepsTheDevice() {
        MainActivity main = AppFlow.signInWithNewFamily(PHONE, "我的家");
        AppFlow.settle();
        addRoom(0, "客厅");
        // The gateway is kept for its iotId, which is unbound by hand later on.
        JsonObject gateway = bindDevice("a1GateWay01", 0, 0);
        AppFlow.click(openDeviceManage(main), R.id.ll_device_all);
        RecyclerView devices = AppFlow.follow(DeviceAllActivity.class).findViewById(R.id.srv_device);
        AppFlow.await(() -> devices.getChildCount() == 1);
        devices.getChildAt(0).performClick();
        SettingActivity setting = AppFlow.follow(SettingActivity.class);
        // another member removes the device's row meanwhile
        JsonObject row = floors().get(0).getAsJsonObject().getAsJsonArray("homeRooms").get(0).getAsJsonObject()
                .getAsJsonArray("homeDevices").get(0).getAsJsonObject();
        // The row is removed behind the open settings page, so the app's own delete is refused.
        AppFlow.vendor("homedevice/delete", "deviceid", row.get("deviceid").getAsString());
        AppFlow.click(setting, R.id.rl_delete_device);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.settle();
        // A refused delete keeps the page open and the IoT binding in place.
        assertFalse(setting.isFinishing());
        assertEquals(1, bindings());
        // then the gateway is unbound elsewhere too, so the query of its sub-devices is refused
        AppFlow.iot(PHONE, "/uc/unbindAccountAndDev", "{\"iotId\":\"" + gateway.get("iotId").getAsString() + "\"}");
        // A second attempt now fails earlier, at the sub-device query for a gateway no longer
        // bound.
        AppFlow.click(setting, R.id.rl_delete_device);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.settle();
        assertFalse(setting.isFinishing());
    }

    private static DeviceManageActivity openDeviceManage(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        AppFlow.settle();
        AppFlow.click(main, R.id.account_device_manage);
        return AppFlow.follow(DeviceManageActivity.class);
    }

    /** Picks an entry of DeviceAllActivity's open floor or room drop-down. */
    private static void pick(String name) {
        // The drop-down's content view is its ListView; the settle after it lets the floor or room
        // answer fill the adapter.
        ListView list = (ListView) shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView();
        AppFlow.settle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built for each position just to read its text; the click passes the
            // same index as both position and id.
            View item = list.getAdapter().getView(i, null, list);
            if (text(item, R.id.tv_text).equals(name)) {
                list.performItemClick(item, i, i);
                AppFlow.settle();
                return;
            }
        }
        // Fails naming the entry when the drop-down does not hold it.
        throw new AssertionError(name);
    }

    /** Taps a wheel's entry, as a user does, and lets it scroll to the middle. */
    private static void spin(WheelView wheel, String name) {
        // Lets the wheel's entries load before its children are searched.
        AppFlow.settle();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (((TextView) wheel.getChildAt(i)).getText().toString().equals(name)) {
                wheel.getChildAt(i).performClick();
                // Moves the main looper's clock on two seconds so the wheel's scroll to the middle
                // completes; the settle then lets the linked wheel reload.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                AppFlow.settle();
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The wheel's entries joined by commas, e.g. "客厅,主卧", or "" when it has none.
     */
    private static String items(WheelView wheel) {
        AppFlow.settle();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) wheel.getChildAt(i)).getText());
        }
        return names.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so views inside any of the activity's fragments are found too.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The current home's floors, each with its homeRooms, as the vendor API lists them for the
     * signed-in user.
     */
    private static JsonArray floors() {
        String body = AppFlow.vendor("homename/findhomelist", "homeid", "" + MyApplication.homeId,
                "roleid", "" + MyApplication.roleId, "userid", "" + MyApplication.userId);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data");
    }

    /**
     * The room goes onto the floor at that index, with no image.
     */
    private static void addRoom(int floor, String name) {
        JsonObject f = floors().get(floor).getAsJsonObject();
        AppFlow.vendor("homeroom/add", "roomname", name, "roomimgurl", "", "floorname", f.get("floorname").getAsString(),
                "floorid", f.get("id").getAsString(), "homeid", "" + MyApplication.homeId);
    }

    private static int bindings() {
        // The total of the account's IoT bindings, read from a first page of up to 100.
        return AppFlow.iot(PHONE, "/uc/listBindingByAccount", "{\"pageNo\":1,\"pageSize\":100}").get("total").getAsInt();
    }

    /** The platform's set-up and binding of a new device of the product, then the family's device row in the room. */
    private static JsonObject bindDevice(String productKey, int floor, int room) {
        // Binds on the IoT side first, then looks up the room's id so the vendor row can point at
        // it.
        JsonObject dn = AppFlow.bindDevice(PHONE, productKey);
        int roomId = floors().get(floor).getAsJsonObject().getAsJsonArray("homeRooms").get(room).getAsJsonObject().get("roomid").getAsInt();
        // Writes the family's device row straight to the stub server, tying the bound device name
        // to the home, room and user.
        AppFlow.stubServer("/wanTest01/homedevice/copyUserDevice_3", String.format(
                "{\"homeDevices\":[{\"devicename\":\"%s\",\"productkey\":\"%s\",\"homeid\":%d,\"roomid\":%d,\"userid\":%d}]}",
                dn.get("deviceName").getAsString(), productKey, MyApplication.homeId, roomId, MyApplication.userId), "application/json");
        return dn;
    }
}
