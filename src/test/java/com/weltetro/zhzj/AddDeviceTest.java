/*
 * Robolectric tests follow adding a device three ways: picking a product from the catalogue,
 * picking a device found on the network, and scanning a QR code from the home page or the device
 * picker. Each way ends on ConnectConfigActivity, which setUp builds from the recorded intent,
 * completes or backs out of, and whose result it hands to the opening screen; a completed set-up
 * starts BindSucceed, whose result text bound waits on. Bindings are checked on the stub cloud
 * through AppFlow.iot and on the vendor API through AppFlow.vendor, and list contents are read by
 * inflating adapter rows in texts.
 */
package com.weltetro.zhzj;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.component.router.pages.ConnectConfigActivity;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.weltetro.zhzj.activity.AddDeviceActivity;
import com.weltetro.zhzj.activity.BindSucceed;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.SwitchActivity;
import com.weltetro.zhzj.activity.scan;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J10: adding a device from the catalogue, from the devices found on the network and by QR scan. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    @Test
    public void catalogueProductIsSetUpBoundAndShownInTheRoom() throws Exception {
        ActivityController<MainActivity> home = homeWithRoom("13800000071");
        MainActivity main = home.get();
        AppFlow.click(main, R.id.addmode);
        // The add item of the popup starts SwitchActivity, built through a controller while the
        // home page is stopped by hand.
        shadowOf(AppFlow.app()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwin_add).performClick();
        ActivityController<SwitchActivity> add = Robolectric.buildActivity(SwitchActivity.class, AppFlow.nextStarted()).setup();
        home.pause().stop();
        ListView categories = add.get().findViewById(R.id.switchList);
        GridView grid = add.get().findViewById(R.id.gridview);
        // Products load in the background, so the grid has no adapter until they arrive.
        AppFlow.await(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("开关", "窗帘", "网关", "传感器"), texts(categories, categories.getAdapter()));
        assertEquals("一路智能开关", texts(grid, grid.getAdapter()).get(0));

        // Selecting category index 1 (窗帘) must swap the grid to that category's two products.
        categories.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("智能窗帘电机", "ZigBee窗帘电机"), texts(grid, grid.getAdapter()));
        grid.performItemClick(null, 0, 0);
        Intent bindIntent = setUp(add.get(), "a10Y4trPOIE", true);
        // The bind intent for this product carries netType 3.
        assertEquals(3, bindIntent.getIntExtra("netType", 0));
        BindSucceed bind = bound(bindIntent, "绑定成功");

        AppFlow.click(bind, R.id.bt_back_home);
        assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        // After the screen is destroyed the 扫描中 dots must not change across further settles, so
        // their animation stops with it.
        add.pause().stop().destroy();
        // the 扫描中 dots stop with the screen
        TextView scanning = add.get().findViewById(R.id.tv_scanning);
        AppFlow.settle();
        String dots = scanning.getText().toString();
        AppFlow.settle();
        AppFlow.settle();
        assertEquals(dots, scanning.getText().toString());
        // Restarting the home page makes it reload, and the new device must be its only tile.
        home.restart().start().resume();
        RecyclerView tiles = main.findViewById(R.id.srv_device);
        AppFlow.await(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() == 1);
        // A view holder is created and bound by hand to read the title of row 0.
        RecyclerView.ViewHolder tile = tiles.getAdapter().createViewHolder(tiles, tiles.getAdapter().getItemViewType(0));
        tiles.getAdapter().bindViewHolder(tile, 0);
        assertEquals("智能窗帘电机", ((TextView) tile.itemView.findViewById(R.id.item_device_title)).getText().toString());
        JSONObject device = new JSONObject(AppFlow.vendor("homedevice/findhomedeviceall", "homeid", "" + MyApplication.homeId))
                .getJSONArray("data").getJSONObject(0);
        // The vendor record puts the device in the room shown and under the same device name as
        // the bind intent.
        assertEquals(MyApplication.roomId, device.getInt("roomid"));
        assertEquals(bindIntent.getStringExtra("deviceName"), device.getString("devicename"));
    }

    @Test
    public void scannedCodeOpensSetUpAndBinds_emptyScanShowsContentEmpty() throws Exception {
        MainActivity main = AppFlow.signInWithNewFamily("13800000072", "我的家");
        AppFlow.settle();
        AppFlow.click(main, R.id.saoyisao);
        Intent camera = AppFlow.nextStarted();
        assertEquals(scan.class.getName(), camera.getComponent().getClassName());
        // A cancelled scan toasts "内容为空" and starts no screen.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.startedScreen());
        AppFlow.click(main, R.id.saoyisao);
        // A scanned link without a device product key toasts "不是设备二维码" and starts no screen.
        shadowOf(main).receiveResult(AppFlow.nextStarted(), Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "https://qr.example/help"));
        assertEquals("不是设备二维码", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.startedScreen());

        AppFlow.click(main, R.id.saoyisao);
        camera = AppFlow.nextStarted();
        // The home page's scan uses the zxing request code, while the set-up page it opens next
        // uses request 1.
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(main).getNextStartedActivityForResult().requestCode);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "https://qr.example/device?pk=a1iZrKskolV"));
        // The product key taken from the code's pk parameter reaches set-up, and the bind leaves
        // exactly one binding on the account.
        bound(setUp(main, "a1iZrKskolV", true), "绑定成功");
        assertEquals(1, bindings("13800000072").length());

        // the device picker's scan button leads to the same set-up
        AddDeviceActivity picker = AppFlow.start(AddDeviceActivity.class, new Intent(AppFlow.app(), AddDeviceActivity.class));
        AppFlow.click(picker, R.id.saoyisao1);
        camera = AppFlow.nextStarted();
        assertEquals(scan.class.getName(), camera.getComponent().getClassName());
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "https://qr.example/device?pk=a1pN9TJvrwB"));
        // From the picker the scanned key also opens ConnectConfigActivity with that product key.
        Intent config = AppFlow.nextStarted();
        assertEquals(ConnectConfigActivity.class.getName(), config.getComponent().getClassName());
        assertEquals("a1pN9TJvrwB", config.getStringExtra("productKey"));
    }

    @Test
    public void anAppWithoutProductsShowsNoCategories() throws Exception {
        // Within the block the product list answers with no data, so the category list is empty
        // and the grid never gets an adapter.
        AppFlow.onlyAnswering("/iot/thing/productInfo/getByAppKey", "{\"code\":200,\"data\":[]}", () -> {
            SwitchActivity add = AppFlow.start(SwitchActivity.class, new Intent(AppFlow.app(), SwitchActivity.class));
            ListView categories = add.findViewById(R.id.switchList);
            AppFlow.await(() -> categories.getAdapter() != null);
            assertEquals(0, categories.getAdapter().getCount());
            assertNull(((GridView) add.findViewById(R.id.gridview)).getAdapter());
        });
    }

    @Test
    public void deviceFoundOnTheNetworkIsBound_cancelledSetUpBindsNothing() throws Exception {
        // Registers a device of this product on the stub and keeps the deviceName it answers; the
        // found list must show exactly that name.
        JSONObject found = new JSONObject(AppFlow.iot(null, "/stub/setup", "{\"productKey\":\"a1pN9TJvrwB\"}").toString());
        String name = found.getString("deviceName");
        ActivityController<MainActivity> home = homeWithRoom("13800000073");
        AppFlow.click(home.get(), R.id.add_iv_equip);
        SwitchActivity add = AppFlow.follow(SwitchActivity.class);
        ListView local = add.findViewById(R.id.lv_local_device);
        AppFlow.await(() -> local.getAdapter() != null);
        assertEquals(Arrays.asList(name), texts(local, local.getAdapter()));

        local.performItemClick(null, 0, 0);
        // Backing out of set-up returns no result, starts no screen and leaves the account with no
        // bindings.
        assertNull(setUp(add, "a1pN9TJvrwB", false));
        assertNull(AppFlow.startedScreen());
        assertEquals(0, bindings("13800000073").length());

        local.performItemClick(null, 0, 0);
        Intent bindIntent = setUp(add, "a1pN9TJvrwB", true);
        // On the second try the bind intent carries the name of the device that was found.
        assertEquals(name, bindIntent.getStringExtra("deviceName"));
        bound(bindIntent, "绑定成功");
        assertEquals(name, bindings("13800000073").getJSONObject(0).getString("deviceName"));
    }

    /** A family with one room ("客厅"), its home page shown afresh. */
    private static ActivityController<MainActivity> homeWithRoom(String phone) throws Exception {
        AppFlow.signInWithNewFamily(phone, "我的家").finish();
        AppFlow.await(() -> MyApplication.floorId != 0);
        // Adds the room under the family's floor on the vendor API, so it exists before the home
        // page loads.
        AppFlow.vendor("homeroom/add", "floorid", "" + MyApplication.floorId, "roomname", "客厅", "roomimgurl", "keting");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The home page sets MyApplication.roomId once it has loaded the room.
        AppFlow.await(() -> MyApplication.roomId != 0);
        AppFlow.settle();
        return home;
    }

    /**
     * The platform's set-up page the screen opened (request 1, for the product): finished with
     * "完成配网", or left with back. Its result goes to the screen; returns the BindSucceed intent.
     */
    private static Intent setUp(Activity from, String productKey, boolean complete) {
        ActivityController<ConnectConfigActivity> page = Robolectric.buildActivity(ConnectConfigActivity.class, AppFlow.nextStarted()).setup();
        ConnectConfigActivity config = page.get();
        assertEquals(productKey, config.getIntent().getStringExtra("productKey"));
        // The set-up page must have been started for a result with request code 1 by the screen
        // under test.
        assertEquals(1, shadowOf(from).getNextStartedActivityForResult().requestCode);
        if (complete) {
            // Completing clicks the view labelled "完成配网" and waits for the page to finish;
            // otherwise back leaves it with no result.
            clickText(config, "完成配网");
            AppFlow.await(config::isFinishing);
        } else {
            config.onBackPressed();
        }
        // Robolectric does not deliver results itself, so the page's result code and intent are
        // handed to the opening screen by hand.
        shadowOf(from).receiveResult(config.getIntent(), shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        if (!complete) {
            return null;
        }
        Intent bind = AppFlow.nextStarted();
        assertEquals(BindSucceed.class.getName(), bind.getComponent().getClassName());
        assertEquals(productKey, bind.getStringExtra("productKey"));
        return bind;
    }

    private static BindSucceed bound(Intent intent, String shown) {
        BindSucceed bind = AppFlow.start(BindSucceed.class, intent);
        TextView result = bind.findViewById(R.id.tv_bind_result);
        // Texts starting with "正在" mean binding is still in progress; the test waits for any other
        // text and then compares.
        AppFlow.await(() -> !result.getText().toString().startsWith("正在"));
        assertEquals(shown, result.getText().toString());
        return bind;
    }

    private static List<String> texts(ViewGroup parent, Adapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflates each row without a recycled view and reads R.id.name, falling back to
            // R.id.tv_product_name; a row with neither throws NullPointerException.
            View row = adapter.getView(i, null, parent);
            TextView name = row.findViewById(R.id.name);
            out.add((name != null ? name : (TextView) row.findViewById(R.id.tv_product_name)).getText().toString());
        }
        return out;
    }

    private static void clickText(Activity a, String label) {
        // Fails with the label as message when no TextView carries that exact text.
        View v = find(a.getWindow().getDecorView(), label);
        assertNotNull(label, v);
        v.performClick();
    }

    private static View find(View v, String label) {
        // Depth-first search, trying a view before its children, so the first match in layout
        // order wins.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static org.json.JSONArray bindings(String phone) throws Exception {
        // Lists the account's bindings from page 1 with a page size of 100, so more than 100
        // bindings would not all be counted.
        return new JSONObject(AppFlow.iot(phone, "/uc/listBindingByAccount", "{\"pageNo\":1,\"pageSize\":100}").toString())
                .getJSONArray("data");
    }
}
