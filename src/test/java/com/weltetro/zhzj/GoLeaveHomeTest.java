/*
 * Exercises the go-home and leave-home modes end to end. A family is created, a gateway and three
 * devices are bound through AppFlow and placed in one room, and the device filter excludes one
 * device before go home starts. Device state is read back with value, which queries the IoT
 * properties endpoint, so assertions wait with AppFlow.await until the switched values appear. row
 * lays out the filter list so its children exist before they are searched. placeInNewRoom creates
 * the room and serves the device list that the app syncs. The second test checks that with homeId
 * 0 nothing is listed or switched.
 */
package com.weltetro.zhzj;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltetro.zhzj.activity.DefaultSceneActivity;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.ModeGoHomeActivity;
import com.weltetro.zhzj.activity.ModeLeaveHomeActivity;
import com.weltetro.zhzj.family.DeviceFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: go home and leave home switch the family's devices on and off, less those the device filter excludes. */
@RunWith(RobolectricTestRunner.class)
public class GoLeaveHomeTest {
    @Test
    public void goHomeSwitchesOnAllButTheFilteredDeviceAndLeaveHomeSwitchesThemOff() throws Exception {
        String phone = "13800000041";
        MainActivity main = AppFlow.signInWithNewFamily(phone, "我的家");
        AppFlow.settle();
        AppFlow.bindDevice(phone, "a1GateWay01");
        // Only the iotId of each bound device is kept; the gateway bound first is never addressed
        // again.
        String twoWay = AppFlow.bindDevice(phone, "a12H1lKlj7A").get("iotId").getAsString();
        String curtain = AppFlow.bindDevice(phone, "a1L91YKyDca").get("iotId").getAsString();
        String oneWay = AppFlow.bindDevice(phone, "a10dydO0G7N").get("iotId").getAsString();
        // After the room name, the arguments alternate iotId and display name; the filter rows and
        // assertions match these names.
        placeInNewRoom(phone, "客厅", twoWay, "过道灯", curtain, "客厅窗帘", oneWay, "卧室灯");

        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        AppFlow.settle();
        main.findViewById(R.id.iv_go_home).performClick();
        ModeGoHomeActivity goHome = AppFlow.follow(ModeGoHomeActivity.class);
        AppFlow.click(goHome, R.id.iv_set);
        DeviceFilterActivity filter = AppFlow.follow(DeviceFilterActivity.class);
        RecyclerView rows = filter.findViewById(R.id.srv_device);
        // Three rows, one for each device placed in the room; the gateway was bound but not
        // placed.
        AppFlow.await(() -> rows.getAdapter().getItemCount() == 3);
        View row = row(rows, "卧室灯");
        // The position text joins the floor and the room, here the first floor and the room added
        // by placeInNewRoom.
        assertEquals("1楼客厅", ((TextView) row.findViewById(R.id.tv_position)).getText().toString());
        row.performClick();
        AppFlow.settle();
        // The row is looked up again after settle instead of reusing row, so the check reads the
        // view as it stands after the click.
        assertTrue(((CheckBox) row(rows, "卧室灯").findViewById(R.id.cb_choose)).isChecked());
        AppFlow.click(filter, R.id.tv_save);
        assertTrue(filter.isFinishing());
        // Robolectric does not deliver activity results on its own, so the filter's result code
        // and intent are handed to goHome here.
        shadowOf(goHome).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        AppFlow.click(goHome, R.id.bt_start);
        assertEquals("正在开启回家模式！", ShadowToast.getTextOfLatestToast());
        // The button is disabled once the mode is starting; the leave-home part below checks that
        // it becomes clickable again after a failure.
        assertFalse(goHome.findViewById(R.id.bt_start).isClickable());
        // Go home is expected to set each of these to 1; awaiting both covers devices that switch
        // in any order.
        AppFlow.await(() -> value(phone, twoWay, "PowerSwitch_2") == 1 && value(phone, curtain, "CurtainOperation") == 1);
        assertEquals(1, value(phone, twoWay, "PowerSwitch_1"));
        AppFlow.settle();
        // settle lets any late switching finish first, so a 0 here shows that the filtered oneWay
        // device was left off, not merely not yet reached.
        assertEquals(0, value(phone, oneWay, "PowerSwitch_1"));

        main.findViewById(R.id.noScene).performClick();
        DefaultSceneActivity defaults = AppFlow.follow(DefaultSceneActivity.class);
        AppFlow.click(defaults, R.id.ll_leave_home);
        ModeLeaveHomeActivity leaveHome = AppFlow.follow(ModeLeaveHomeActivity.class);
        // without network the user is told, and the button starts the mode again
        AppFlow.onlyAnswering(null, null, () -> {
            AppFlow.click(leaveHome, R.id.bt_start);
            AppFlow.await(() -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertTrue(leaveHome.findViewById(R.id.bt_start).isClickable());
        AppFlow.click(leaveHome, R.id.bt_start);
        assertEquals("正在开启离家模式！", ShadowToast.getTextOfLatestToast());
        // All three values return to 0; oneWay was never switched on, so it is not checked.
        AppFlow.await(() -> value(phone, twoWay, "PowerSwitch_1") == 0 && value(phone, twoWay, "PowerSwitch_2") == 0
                && value(phone, curtain, "CurtainOperation") == 0);
    }

    @Test
    public void withNoFamilyChosenNothingIsSwitchedOrListed() throws Exception {
        String phone = "13800000042";
        // signIn, unlike signInWithNewFamily, creates no family, so homeId stays at 0, as asserted
        // below.
        AppFlow.signIn(phone);
        AppFlow.bindDevice(phone, "a1GateWay01");
        String oneWay = AppFlow.bindDevice(phone, "a10dydO0G7N").get("iotId").getAsString();
        assertEquals(0, MyApplication.homeId);

        // Started directly with a null intent instead of through MainActivity.
        ModeGoHomeActivity goHome = AppFlow.start(ModeGoHomeActivity.class, null);
        AppFlow.click(goHome, R.id.iv_set);
        DeviceFilterActivity filter = AppFlow.follow(DeviceFilterActivity.class);
        // Start is clicked while the filter screen is still open and unsaved.
        AppFlow.click(goHome, R.id.bt_start);
        AppFlow.settle();
        // After settle, an empty filter list and oneWay still at 0 show that nothing was listed or
        // switched.
        assertEquals(0, ((RecyclerView) filter.findViewById(R.id.srv_device)).getAdapter().getItemCount());
        assertEquals(0, value(phone, oneWay, "PowerSwitch_1"));
    }

    /** The row of the filter list that shows the given name, laid out. */
    private static View row(RecyclerView rows, String name) {
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // exactly 480 by 800 before getChildCount; a row lying below that height would not be
        // found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Adds a room to the family's first floor and places the devices (iotId, name pairs) in it, as the home page's sync does. */
    private static void placeInNewRoom(String phone, String room, String... devices) {
        // The floor id comes from the first entry of the family's floor list for the current home,
        // role and user; a family with no floor fails here on get(0).
        int floorId = JsonParser.parseString(AppFlow.vendor("homename/findhomelist", "homeid", "" + MyApplication.homeId,
                "roleid", "" + MyApplication.roleId, "userid", "" + MyApplication.userId)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        // The room is added to that floor by name only; its id is not read back.
        AppFlow.vendor("homeroom/add", "floorid", "" + floorId, "roomname", room);
        StringBuilder list = new StringBuilder();
        // devices holds pairs, so i steps by 2: devices[i] is the iotId and devices[i + 1] the
        // name sent as explains; an odd count fails on i + 1.
        for (int i = 0; i < devices.length; i += 2) {
            // The binding looked up by iotId supplies the deviceName and productKey that each
            // entry needs; only the first binding is used.
            JsonObject bound = AppFlow.iot(phone, "/uc/listBindingByDev", "{\"iotId\":\"" + devices[i] + "\",\"pageNo\":1,\"pageSize\":20}")
                    .getAsJsonArray("data").get(0).getAsJsonObject();
            // A comma goes before every entry except the first, so two pairs give {…},{…}.
            list.append(i == 0 ? "" : ",").append("{\"devicename\":\"").append(bound.get("deviceName").getAsString())
                    .append("\",\"productkey\":\"").append(bound.get("productKey").getAsString())
                    .append("\",\"homeid\":").append(MyApplication.homeId).append(",\"userid\":").append(MyApplication.userId)
                    .append(",\"explains\":\"").append(devices[i + 1]).append("\"}");
        }
        // The assembled list, wrapped in homeDevices, is served as the copyUserDevice_3 answer, so
        // the app's sync sees these devices under their given names.
        AppFlow.stubServer("/wanTest01/homedevice/copyUserDevice_3", "{\"homeDevices\":[" + list + "]}", "application/json");
    }

    /**
     * Reads one property's current value as an int; a property missing from the answer makes
     * getAsJsonObject return null and the call fail.
     */
    private static int value(String phone, String iotId, String property) {
        return AppFlow.iot(phone, "/thing/properties/get", "{\"iotId\":\"" + iotId + "\"}")
                .getAsJsonObject(property).get("value").getAsInt();
    }
}
