/*
 * Drives the home screen's room pages under Robolectric against a stub server. Each test signs in
 * a new family, binds devices through AppFlow, adds rooms and reopens the app, then works a page's
 * device tiles, inline panels, rename dialog, weather fields and EditActivity. The private helpers
 * find pages by their roomId argument and reload a page by waiting for its tile adapter to be
 * replaced. They also read the app server's and the cloud's state back, so each change on screen
 * is checked against what was stored.
 */
package com.weltetro.zhzj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.pages.DevicePanelActivity;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.amap.api.location.AMapLocation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltetro.zhzj.activity.EditActivity;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.fragment.ShouYePagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 the room pages (ShouYePagerFragment); J9 a switch or curtain tile's panel and EditActivity. */
@RunWith(RobolectricTestRunner.class)
public class RoomPageTest {
    /**
     * Every test signs in with this one number, so bindDevice, the cloud binding list and the
     * property reads all go to the same account.
     */
    private static final String PHONE = "13800000080";

    @Test
    public void syncListRenameAndWeather() {
        MainActivity main = signIn();
        // The devices are bound before open reopens the app, so the sync the next comment
        // describes can copy them in; the tiles later show 二路智能开关 first and 智能窗帘电机 second.
        AppFlow.bindDevice(PHONE, "a1pN9TJvrwB");
        AppFlow.bindDevice(PHONE, "a10Y4trPOIE");
        // a device of the family that the cloud no longer binds to this user
        AppFlow.stubServer("/wanTest01/homedevice/copyUserDevice_3", "{\"homeDevices\":[{\"devicename\":\"GONE0001\",\"productkey\":\"a1iZrKskolV\","
                + "\"homeid\":" + MyApplication.homeId + ",\"userId\":" + MyApplication.userId + "}]}", "application/json");
        // Four strings give two rooms. The first picture is a full URL and the second a bare file
        // name, and both pages' pictures are awaited below.
        main = open(main, "客厅", "http://images.example/tongyonApi/images/homeapp/254/room/120190701135519.jpg", "卧室", "woshi.png");
        // pages sorts by roomId, so index 0 is the room with the lowest id.
        ShouYePagerFragment page = pages(main).get(0);
        // the sync copies the bound devices into the current room and removes the other one
        AppFlow.await(() -> deviceNames().size() == 2 && !deviceNames().contains("GONE0001"));
        // The page is reloaded after the sync has settled so that its tiles reflect the synced
        // list rather than what was loaded at start-up.
        refresh(page);
        assertEquals(2, tiles(page).getChildCount());
        assertEquals("二路智能开关", title(page, 0));
        assertEquals("智能窗帘电机", title(page, 1));
        assertEquals("在线", text(tiles(page).getChildAt(0), R.id.item_device_line));
        // The add-device picture is hidden on the room that holds devices and shown on the empty
        // second room.
        assertEquals(View.GONE, v(page, R.id.add_iv_equip).getVisibility());
        assertEquals(View.VISIBLE, v(pages(main).get(1), R.id.add_iv_equip).getVisibility());
        // A controller on the SimpleDraweeView shows that the room picture was handed to the view,
        // for the URL picture and for the bare file name alike.
        for (ShouYePagerFragment p : pages(main)) {
            AppFlow.await(() -> ((SimpleDraweeView) v(p, R.id.shouye)).getController() != null);
        }

        rename(page, "吊灯");
        AppFlow.await(() -> "吊灯".equals(title(page, 0)));
        // The new nickname must reach the cloud: it is read from the first entry of the account's
        // binding list.
        assertEquals("吊灯", AppFlow.iot(PHONE, "/uc/listBindingByAccount", "{\"pageNo\":1,\"pageSize\":9}").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("nickName").getAsString());
        // Reloading proves that the title comes back from the stored data and not just from the
        // dialog's local change.
        refresh(page);
        assertEquals("吊灯", title(page, 0));

        // A location fix starts the page's weather lookup; the temperature text is awaited because
        // it arrives asynchronously.
        page.onLocationChanged(location("上海市", "浦东新区"));
        AppFlow.await(() -> "24℃".equals(text(page, R.id.temp_tv)));
        assertEquals("多云", text(page, R.id.wethear_tv));
        assertEquals("空气质量:优", text(page, R.id.air_tv));
        assertEquals("相对湿度:68%", text(page, R.id.hum_tv));
        // The address joins city and district with no separator: 上海市 + 浦东新区.
        assertEquals("上海市浦东新区", text(page, R.id.address_tv));
    }

    @Test
    public void switchPanelSetsAChannelAndEditRenamesChannels() {
        MainActivity main = open(signIn(), "客厅", "keting.png");
        // This device is bound after the app is open, so shown has to keep reloading until its
        // tile appears; the iotId is kept for the property reads.
        String iotId = AppFlow.bindDevice(PHONE, "a1pN9TJvrwB").get("iotId").getAsString();
        ShouYePagerFragment page = shown(main, 1);

        // One tap both starts the device panel activity and opens the switch panel inline on the
        // page.
        tiles(page).getChildAt(0).performClick();
        assertEquals(DevicePanelActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        AppFlow.await(() -> v(page, R.id.ll_switch).getVisibility() == View.VISIBLE);
        // The panel shows channel 2 and hides channel 3, matching the two-channel tile.
        assertEquals(View.VISIBLE, v(page, R.id.rl_switch2).getVisibility());
        assertEquals(View.GONE, v(page, R.id.rl_switch3).getVisibility());
        View channel1 = v(page, R.id.iv_switch1);
        assertEquals(R.mipmap.light_off, shadowOf(channel1.getBackground()).getCreatedFromResId());
        // The icon change is awaited before reading the cloud, so the property reads below see the
        // state after the press.
        channel1.performClick();
        AppFlow.await(() -> shadowOf(channel1.getBackground()).getCreatedFromResId() == R.mipmap.light_on);
        assertEquals(1, property(iotId, "PowerSwitch_1"));
        assertEquals(0, property(iotId, "PowerSwitch_2"));

        // a gateway tile has no panel: the switch's panel closes, so no press on it goes to the gateway
        AppFlow.bindDevice(PHONE, "a1GateWay01");
        // Two tiles are awaited now that the gateway is bound too, but their order is not fixed.
        shown(main, 2);
        // This picks the gateway's index from the titles: if tile 0 is 二路智能开关 the gateway is tile
        // 1, otherwise it is tile 0.
        int gateway = title(page, 0).equals("二路智能开关") ? 1 : 0;
        tiles(page).getChildAt(gateway).performClick();
        AppFlow.nextStarted(); // the gateway's device page
        // Settling lets the panel reach its final state before the hidden check.
        AppFlow.settle();
        assertEquals(View.GONE, v(page, R.id.ll_switch).getVisibility());
        // 1 - gateway is the switch's index; with the gateway at 1 this taps tile 0.
        tiles(page).getChildAt(1 - gateway).performClick();
        AppFlow.nextStarted();
        AppFlow.await(() -> v(page, R.id.ll_switch).getVisibility() == View.VISIBLE);

        // The edit icon opens EditActivity for the switch whose panel is showing.
        v(page, R.id.iv_edit).performClick();
        EditActivity edit = AppFlow.follow(EditActivity.class);
        assertEquals(View.GONE, edit.findViewById(R.id.ll_switch3).getVisibility());
        // tv_edit is tapped once before typing and once after, and only the tap after typing is
        // expected to save the new channel name.
        AppFlow.click(edit, R.id.tv_edit);
        AppFlow.type(edit, R.id.et_switch2, "台灯");
        AppFlow.click(edit, R.id.tv_edit);
        edit.finish();
        // The reload sits inside the wait because the channel name comes back from the server only
        // after the save lands.
        AppFlow.await(() -> {
            refresh(page);
            return "台灯".equals(text(page, R.id.tv_switch2));
        });
        // Channel 1 keeps its default label, so only the edited channel changed.
        assertEquals("开关1", text(page, R.id.tv_switch1));
    }

    @Test
    public void curtainPanelOpensAndEditUnbinds() throws Exception {
        MainActivity main = open(signIn(), "客厅", "keting.png");
        String iotId = AppFlow.bindDevice(PHONE, "a10Y4trPOIE").get("iotId").getAsString();
        ShouYePagerFragment page = shown(main, 1);

        tiles(page).getChildAt(0).performClick();
        AppFlow.nextStarted(); // the device page
        AppFlow.await(() -> v(page, R.id.ll_curtain).getVisibility() == View.VISIBLE);
        assertEquals("打开", text(page, R.id.tv_curtain_on));
        View open = v(page, R.id.iv_curtain_on);
        open.performClick();
        AppFlow.await(() -> shadowOf(open.getBackground()).getCreatedFromResId() == R.mipmap.curtain_on_light);
        // Opening the curtain writes 1 to CurtainOperation in the cloud.
        assertEquals(1, property(iotId, "CurtainOperation"));

        v(page, R.id.iv_edit2).performClick();
        // The start intent is kept so that the editor's result can later be handed back to
        // MainActivity against it.
        Intent editIntent = AppFlow.nextStarted();
        EditActivity edit = AppFlow.start(EditActivity.class, editIntent);
        // the app server lets the device go, but the cloud cannot be reached: the user is told
        AppFlow.onlyAnswering("/wanTest01/homedevice/delete", "true", () -> {
            // Inside this block the stub answers only the app server's delete path, so unbinding
            // from the cloud fails.
            AppFlow.click(edit, R.id.tv_unbind);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFlow.await(() -> "解绑失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        // After the failure the editor stays open.
        assertFalse(edit.isFinishing());
        // Outside the block both servers answer again, so the second unbind succeeds and the
        // editor finishes.
        AppFlow.click(edit, R.id.tv_unbind);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.await(edit::isFinishing);
        assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
        // Robolectric does not deliver activity results by itself, so the editor's result code is
        // passed to MainActivity here with no data.
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertEquals(View.GONE, v(page, R.id.ll_curtain).getVisibility());
        refresh(page);
        assertEquals(0, tiles(page).getChildCount());
        assertEquals(View.VISIBLE, v(page, R.id.add_iv_equip).getVisibility());
        // Both the app server's device list and the cloud's binding list must now be empty.
        assertTrue(deviceNames().isEmpty());
        assertEquals(0, AppFlow.iot(PHONE, "/uc/listBindingByAccount", "{\"pageNo\":1,\"pageSize\":9}").get("total").getAsInt());
    }

    @Test
    public void refusedRenameFailedWeatherAndAuthErrorSignOut() throws IOException {
        // Two rooms are needed so that a second page exists for the weather checks.
        MainActivity main = open(signIn(), "客厅", "keting.png", "卧室", "woshi.png");
        AppFlow.bindDevice(PHONE, "a1iZrKskolV");
        ShouYePagerFragment page = shown(main, 1);

        // An empty name is refused: a toast is shown and the tile keeps its title.
        rename(page, "");
        AppFlow.await(() -> "修改失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("一路智能开关", title(page, 0));

        // a city the weather service does not know: the other room's page shows the last reading
        page.onLocationChanged(location("杭州市", "西湖区"));
        AppFlow.await(() -> "22℃".equals(text(page, R.id.temp_tv)));
        // The other page's view is kept so that its fields can be read after its own location fix.
        View other = pages(main).get(1).getView();
        pages(main).get(1).onLocationChanged(location("拉萨市", "城关区"));
        AppFlow.await(() -> "22℃".equals(text(other, R.id.temp_tv)));
        // The address also stays at the last fix the service knew, not the unknown city.
        assertEquals("杭州市西湖区", text(other, R.id.address_tv));
        pages(main).get(1).onLocationChanged(location("", "城关区")); // a fix without a city name
        // Nothing is asserted here; the case passes as long as the run settles.
        AppFlow.settle();

        // the cloud no longer knows the session
        StubServer.restart();
        // With the session unknown, this reload leads to sign-out: MainActivity finishes,
        // StartActivity starts, login is cleared and homeId drops to 0.
        page.onRefresh();
        AppFlow.await(main::isFinishing);
        assertEquals(StartActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        assertFalse(LoginBusiness.isLogin());
        assertEquals(0, MyApplication.homeId);
    }

    /**
     * The sign-in screen is settled so that MyApplication.homeId is set before open reads it.
     */
    private static MainActivity signIn() {
        MainActivity main = AppFlow.signInWithNewFamily(PHONE, "我的家");
        AppFlow.settle();
        return main;
    }

    /** Adds the rooms (name, picture pairs) to the family, then opens the app again. */
    private static MainActivity open(MainActivity old, String... rooms) {
        // homeId is turned into a string for the key and value arguments of AppFlow.vendor.
        String home = "" + MyApplication.homeId;
        // The rooms go on the family's first floor, whose id is taken from the first entry of the
        // floor list.
        String floor = json(AppFlow.vendor("homename/findhomelist", "homeid", home, "roleid", "1", "userid", "0"))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // The loop steps through name and picture pairs: i = 0 adds rooms[0] with picture
        // rooms[1]; an odd count would overrun the array on its last name.
        for (int i = 0; i < rooms.length; i += 2) {
            AppFlow.vendor("homeroom/add", "homeid", home, "floorid", floor, "roomname", rooms[i], "roomimgurl", rooms[i + 1]);
        }
        // The old activity is finished and StartActivity is set up anew, so the MainActivity it
        // leads to reads the new rooms from the server.
        old.finish();
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = AppFlow.follow(MainActivity.class);
        // Waits for one page per pair, for example two pages for four strings, and for every page
        // to have its tile adapter.
        AppFlow.await(() -> pages(main).size() == rooms.length / 2 && pages(main).stream().allMatch(p -> tiles(p).getAdapter() != null));
        return main;
    }

    /**
     * Fragments are taken from the fragment manager and sorted by their roomId argument, so the
     * list order follows room ids and not pager position.
     */
    private static List<ShouYePagerFragment> pages(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShouYePagerFragment)
                .map(f -> (ShouYePagerFragment) f).sorted(Comparator.comparingInt(f -> f.getArguments().getInt("roomId")))
                .collect(Collectors.toList());
    }

    /** The first room's page once pulling to refresh shows the devices the sync placed there. */
    private static ShouYePagerFragment shown(MainActivity main, int tiles) {
        ShouYePagerFragment page = pages(main).get(0);
        // The reload is repeated inside the wait until the tile count equals the expected number,
        // because a device bound after open appears only once a later sync has placed it.
        AppFlow.await(() -> {
            refresh(page);
            return tiles(page).getChildCount() == tiles;
        });
        return page;
    }

    private static void refresh(ShouYePagerFragment page) {
        // The current adapter is captured because the test treats a replaced adapter as the sign
        // that the reload finished.
        RecyclerView.Adapter<?> before = tiles(page).getAdapter();
        page.onRefresh();
        AppFlow.await(() -> tiles(page).getAdapter() != before);
        // Settling lets the new tiles lay out so that getChildAt returns them.
        AppFlow.settle();
    }

    private static void rename(ShouYePagerFragment page, String name) {
        // A long press opens the rename dialog, which is then taken as the latest alert dialog.
        tiles(page).getChildAt(0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.modify_note_edit)).setText(name);
        dialog.findViewById(R.id.shouye_premit_tv).performClick();
    }

    private static AMapLocation location(String city, String district) {
        // Builds a fix that carries only a city and a district, with error code 0 so that it
        // counts as a successful fix.
        AMapLocation l = new AMapLocation("x");
        l.setCity(city);
        l.setDistrict(district);
        l.setErrorCode(0);
        return l;
    }

    private static RecyclerView tiles(ShouYePagerFragment page) {
        return page.getView().findViewById(R.id.srv_device);
    }

    private static String title(ShouYePagerFragment page, int tile) {
        return text(tiles(page).getChildAt(tile), R.id.item_device_title);
    }

    private static View v(ShouYePagerFragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static String text(ShouYePagerFragment page, int id) {
        return text(page.getView(), id);
    }

    /**
     * The cast throws if the id belongs to a view that is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Lists the device names the app server holds for the current home, in the order the server
     * returns them.
     */
    private static List<String> deviceNames() {
        List<String> names = new ArrayList<>();
        json(AppFlow.stubServer("/wanTest01/homedevice/findhomedeviceall?homeid=" + MyApplication.homeId, null, null))
                .getAsJsonArray("data").forEach(d -> names.add(d.getAsJsonObject().get("devicename").getAsString()));
        return names;
    }

    /**
     * Reads the named property's value from the cloud as an integer; an absent property fails on
     * the null lookup.
     */
    private static int property(String iotId, String name) {
        return AppFlow.iot(PHONE, "/thing/properties/get", "{\"iotId\":\"" + iotId + "\"}").getAsJsonObject(name).get("value").getAsInt();
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }
}
