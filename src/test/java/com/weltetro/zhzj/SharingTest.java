package com.weltetro.zhzj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltetro.zhzj.activity.AddShareActivity;
import com.weltetro.zhzj.activity.DeviceInfoActivity;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.ShareActivity;
import com.weltetro.zhzj.activity.ShareNotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J13-J15 as two users run them: A shares a device with B by phone (ShareActivity, AddShareActivity),
 * B answers the invitation (ShareNotifyActivity), A lists and unbinds B (DeviceInfoActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharingTest.ParcelledIntents.class)
public class SharingTest {
    /**
     * Both are eleven-digit phones, which AddShareActivity accepts; the ten-digit number in
     * addShareRefusesAMalformedPhoneAndShowsTheCloudsRefusal is refused before any request.
     */
    private static final String A = "13800000010";
    private static final String B = "13800000011";

    /**
     * The first tv_choose click puts the list into choosing, a row tap selects the switch and
     * turns the button into 下一步, and the second click opens AddShareActivity. After B's phone is
     * submitted, B's newest notice carries status -1 and names A as initiatorAlias.
     */
    @Test
    public void ownerSharesADeviceByPhone() {
        MainActivity main = twoUsers();
        // This call must come after twoUsers, since seedDevice copies the signed-in user's homeId,
        // floorId and userId from MyApplication into the vendor row.
        seedDevice(A);
        ShareActivity share = open(main, R.id.account_share, ShareActivity.class);
        RecyclerView list = share.findViewById(R.id.srv_device);
        // The list is filled by a request, so the row count is polled before any row is read.
        awaitRows(list, 1);
        assertTrue(shows(row(list, 0), "一路智能开关"));
        AppFlow.click(share, R.id.tv_choose);
        row(list, 0).performClick();
        assertEquals("下一步", ((TextView) share.findViewById(R.id.tv_choose)).getText().toString());
        AppFlow.click(share, R.id.tv_choose);
        AddShareActivity add = AppFlow.follow(AddShareActivity.class);
        AppFlow.type(add, R.id.ed_phone_number, B);
        AppFlow.click(add, R.id.tv_submit);
        AppFlow.await(add::isFinishing);
        assertEquals("共享成功", ShadowToast.getTextOfLatestToast());
        // back on the list the choice starts over: the button does not share an empty choice again
        AppFlow.click(share, R.id.tv_choose);
        assertEquals("选择", ((TextView) share.findViewById(R.id.tv_choose)).getText().toString());
        // No screen was started by that third click, so AddShareActivity did not open a second
        // time.
        assertNull(AppFlow.startedScreen());
        JsonObject record = invitations(B).get(0).getAsJsonObject();
        assertEquals(-1, record.get("status").getAsInt());
        assertEquals(A, record.get("initiatorAlias").getAsString());
    }

    /**
     * The share is made straight on the server, then A signs out so the session and MyApplication
     * belong to B. The default tab shows a text notice built from A's phone and the device name.
     * The tv_share tab shows the invitation itself, with the per-row choice (rl_choose_other) and
     * the bulk tv_agree button.
     */
    @Test
    public void receiverReadsTheNoticeAcceptsAndSeesTheDevice() {
        twoUsers();
        String iotId = seedDevice(A);
        share(iotId, B);
        LoginBusiness.logout(null);
        MainActivity main = AppFlow.signIn(B);
        AppFlow.settle();
        ShareNotifyActivity notify = open(main, R.id.account_share_notify, ShareNotifyActivity.class);
        RecyclerView list = notify.findViewById(R.id.srv_notify);
        awaitRows(list, 1);
        assertTrue(shows(row(list, 0), A + "向您共享了设备“一路智能开关”，请在共享消息中确认"));

        // Switching tabs reloads the list, so the rows are awaited again before a row is read.
        AppFlow.click(notify, R.id.tv_share);
        awaitRows(list, 1);
        assertEquals(View.VISIBLE, notify.findViewById(R.id.tv_agree).getVisibility());
        View invitation = row(list, 0);
        assertEquals(View.VISIBLE, invitation.findViewById(R.id.rl_choose_other).getVisibility());
        invitation.findViewById(R.id.tv_agree_other).performClick();
        AppFlow.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again because the list rebinds after the answer, and the earlier
        // View need not still sit at position 0.
        invitation = row(list, 0);
        assertTrue(shows(invitation, "您已接受了" + A + "的共享设备"));
        assertEquals(View.GONE, invitation.findViewById(R.id.rl_choose_other).getVisibility());

        // In B's ShareActivity, the tv_share_device tab lists the devices shared with the
        // signed-in user.
        ShareActivity share = open(main, R.id.account_share, ShareActivity.class);
        AppFlow.click(share, R.id.tv_share_device);
        RecyclerView devices = share.findViewById(R.id.srv_device);
        awaitRows(devices, 1);
        assertTrue(shows(row(devices, 0), "一路智能开关"));
    }

    /**
     * Two invitations for two switches: the first is refused on its own row, then tv_agree answers
     * the rest, which here is only the second. The accepted one counts once in sharedWith(B) and
     * once among B's vendor rows. Clearing then empties both the list and the notices on the
     * server.
     */
    @Test
    public void receiverRefusesOneAcceptsTheRestAndClears() {
        twoUsers();
        // A's homeid is saved before B signs in because vendorRows below must look under the
        // owner's family, not under the family signed in at that point.
        int homeA = MyApplication.homeId;
        share(seedDevice(A), B);
        share(seedDevice(A), B);
        LoginBusiness.logout(null);
        MainActivity main = AppFlow.signIn(B);
        AppFlow.settle();
        ShareNotifyActivity notify = open(main, R.id.account_share_notify, ShareNotifyActivity.class);
        RecyclerView list = notify.findViewById(R.id.srv_notify);
        AppFlow.click(notify, R.id.tv_share);
        awaitRows(list, 2);
        row(list, 0).findViewById(R.id.tv_disagree_other).performClick();
        AppFlow.await(() -> "拒绝成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(row(list, 0), "您已拒绝了" + A + "的共享设备"));

        AppFlow.click(notify, R.id.tv_agree);
        // Both parts are awaited: the bulk button hides itself and the second row turns accepted.
        // The refused first row, checked next, is left as it was.
        AppFlow.await(() -> notify.findViewById(R.id.tv_agree).getVisibility() == View.GONE
                && shows(row(list, 1), "您已接受了" + A + "的共享设备"));
        assertTrue(shows(row(list, 0), "您已拒绝了" + A + "的共享设备"));
        assertEquals(1, sharedWith(B).size());
        assertEquals(1, vendorRows(B, homeA).size());

        AppFlow.click(notify, R.id.tv_clear);
        AppFlow.await(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        awaitRows(list, 0);
        assertEquals(0, invitations(B).size());
    }

    /**
     * With B's acceptance seeded, a tap on the row in the plain (not choosing) list opens
     * DeviceInfoActivity titled with the device name, listing the accounts it is shared with. A
     * long press asks to unbind. The first confirmation runs offline and must change nothing. The
     * second removes B from sharedWith, but B's vendor row remains with statusid 0. tv_add_share
     * then shares again from this screen.
     */
    @Test
    public void ownerListsTheSharerUnbindsItAndSharesAgain() {
        MainActivity main = twoUsers();
        accept(B, share(seedDevice(A), B));
        ShareActivity share = open(main, R.id.account_share, ShareActivity.class);
        RecyclerView devices = share.findViewById(R.id.srv_device);
        awaitRows(devices, 1);
        row(devices, 0).performClick();
        DeviceInfoActivity info = AppFlow.follow(DeviceInfoActivity.class);
        assertEquals("一路智能开关", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView sharers = info.findViewById(R.id.srv_device);
        awaitRows(sharers, 1);
        assertTrue(shows(row(sharers, 0), B));

        // the unbind request fails: the sharer stays, and so does the row
        row(sharers, 0).performLongClick();
        // Only the confirming click runs offline, so the unbind request it sends fails to connect.
        offline(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(1, sharers.getAdapter().getItemCount());
        assertTrue(shows(row(sharers, 0), B));

        row(sharers, 0).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.await(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        awaitRows(sharers, 0);
        assertEquals(0, sharedWith(B).size());
        JsonArray rows = vendorRows(B, MyApplication.homeId);
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).getAsJsonObject().get("statusid").getAsInt());

        AppFlow.click(info, R.id.tv_add_share);
        AddShareActivity add = AppFlow.follow(AddShareActivity.class);
        AppFlow.type(add, R.id.ed_phone_number, B);
        AppFlow.click(add, R.id.tv_submit);
        AppFlow.await(add::isFinishing);
        assertEquals(-1, invitations(B).get(0).getAsJsonObject().get("status").getAsInt());
    }

    /**
     * The screen is started directly with the iotIdList extra that ShareActivity would pass. The
     * ten-digit phone is refused locally with a toast. 13900000000 was never registered through
     * /stub/login, so the cloud's refusal text is shown after "共享失败," and the screen stays open.
     */
    @Test
    public void addShareRefusesAMalformedPhoneAndShowsTheCloudsRefusal() {
        AppFlow.signInWithNewFamily(A, "A的家");
        AppFlow.settle();
        String iotId = seedDevice(A);
        // putStringArrayListExtra takes an ArrayList, so the singleton list is copied into one.
        Intent intent = new Intent().putStringArrayListExtra("iotIdList", new ArrayList<>(Collections.singletonList(iotId)));
        AddShareActivity add = AppFlow.start(AddShareActivity.class, intent);
        AppFlow.type(add, R.id.ed_phone_number, "1380000001");
        AppFlow.click(add, R.id.tv_submit);
        assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

        AppFlow.type(add, R.id.ed_phone_number, "13900000000");
        AppFlow.click(add, R.id.tv_submit);
        // The await matches only the prefix so it ends as soon as any failure toast shows; the
        // full message is checked next.
        AppFlow.await(() -> ShadowToast.getTextOfLatestToast().startsWith("共享失败,"));
        assertEquals("共享失败,该账号不存在，请确认对方已注册并登录过", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /**
     * Clearing is tried on both tabs of an empty notice screen: the text notices first, then after
     * tv_share the invitations. Each time the clear still reports 清除成功, and the list stays at 0
     * rows with tv_agree hidden.
     */
    @Test
    public void clearingEmptyListsSaysSoAndLeavesThemEmpty() {
        MainActivity main = AppFlow.signInWithNewFamily(A, "A的家");
        // The screens below read MyApplication.floorId, so the test waits until it is no longer 0,
        // as twoUsers does.
        AppFlow.await(() -> MyApplication.floorId != 0);
        AppFlow.settle();
        ShareNotifyActivity notify = open(main, R.id.account_share_notify, ShareNotifyActivity.class);
        RecyclerView list = notify.findViewById(R.id.srv_notify);
        awaitRows(list, 0);
        AppFlow.click(notify, R.id.tv_clear);
        AppFlow.await(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getItemCount());

        AppFlow.click(notify, R.id.tv_share);
        AppFlow.settle();
        // The earlier 清除成功 toast is dropped so the next await can only succeed on a toast from the
        // second clear.
        ShadowToast.reset();
        AppFlow.click(notify, R.id.tv_clear);
        AppFlow.await(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, notify.findViewById(R.id.tv_agree).getVisibility());
    }

    /**
     * 21 devices with pages of 20: the first load shows 20 rows, and the second page brings 1
     * more, making 21. A second page shorter than 20 is taken as the last one.
     */
    @Test
    public void ownerPagesThroughManyDevicesPastAFailedLoad() {
        MainActivity main = AppFlow.signInWithNewFamily(A, "A的家");
        AppFlow.await(() -> MyApplication.floorId != 0);
        AppFlow.settle();
        for (int i = 0; i < 21; i++) {
            AppFlow.bindDevice(A, "a1iZrKskolV");
        }
        ShareActivity share = open(main, R.id.account_share, ShareActivity.class);
        RecyclerView devices = share.findViewById(R.id.srv_device);
        awaitRows(devices, 20);
        AppFlow.click(share, R.id.tv_choose); // choose, then cancel: the plain list again
        AppFlow.click(share, R.id.tv_back);
        // loading the second page fails; the next fling loads it
        offline(() -> scrollToEnd(devices));
        scrollToEnd(devices);
        awaitRows(devices, 21);
        // the new row can be scrolled to; the short second page was the last, so nothing more is asked
        ShadowLog.clear();
        scrollToEnd(devices);
        // Position 20 is the 21st row, the one added by the second page.
        assertEquals(20, ((LinearLayoutManager) devices.getLayoutManager()).findLastVisibleItemPosition());
        AppFlow.settle();
        assertTrue(ShadowLog.getLogsForTag("ShareActivity").isEmpty());
    }

    /**
     * B plus 20 more accounts make 21 sharers, and with the owner 22 entries. The first page of 20
     * holds the owner and 19 sharers (19 rows), and the second page adds 2 (21 rows). After one
     * unbind, the list reloads its first page: 19 rows again.
     */
    @Test
    public void ownerPagesThroughTheSharersAndUnbindsOne() {
        twoUsers();
        String iotId = seedDevice(A);
        accept(B, share(iotId, B));
        for (int i = 0; i < 20; i++) {
            // Phones 13800001100 through 13800001119.
            String phone = String.valueOf(13800001100L + i);
            // Each account is registered before it is shared with, since sharing with an
            // unregistered phone is refused (see
            // addShareRefusesAMalformedPhoneAndShowsTheCloudsRefusal).
            AppFlow.iot(null, "/stub/login", "{\"account\":\"" + phone + "\"}");
            accept(phone, share(iotId, phone));
        }
        Intent intent = new Intent().putExtra("iotId", iotId).putExtra("name", "一路智能开关");
        DeviceInfoActivity info = AppFlow.start(DeviceInfoActivity.class, intent);
        RecyclerView sharers = info.findViewById(R.id.srv_device);
        awaitRows(sharers, 19); // the first page holds the owner too
        // loading the second page fails; the next fling loads it
        offline(() -> scrollToEnd(sharers));
        scrollToEnd(sharers);
        awaitRows(sharers, 21);

        // The list is scrolled back because row() only finds positions that are laid out, and
        // after the second page position 0 is off screen.
        sharers.scrollToPosition(0);
        row(sharers, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.await(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        awaitRows(sharers, 19); // the first page again
        assertFalse(shows(row(sharers, 0), B));
    }

    /**
     * 21 shares of the same device give B 21 notices: 20 on the first page and 1 on the second.
     * The controller is kept so that the lifecycle can be stepped afterwards; the stop and restart
     * must bring the list back to its first page of 20.
     */
    @Test
    public void receiverPagesTheNoticesLeavesAndComesBack() {
        twoUsers();
        String iotId = seedDevice(A);
        for (int i = 0; i < 21; i++) {
            share(iotId, B);
        }
        LoginBusiness.logout(null);
        AppFlow.signIn(B);
        AppFlow.settle();
        ActivityController<ShareNotifyActivity> notify = Robolectric.buildActivity(ShareNotifyActivity.class).setup();
        RecyclerView list = notify.get().findViewById(R.id.srv_notify);
        awaitRows(list, 20);
        // loading the second page fails; the next fling loads it, and it was the last
        offline(() -> scrollToEnd(list));
        scrollToEnd(list);
        awaitRows(list, 21);
        ShadowLog.clear();
        scrollToEnd(list);
        AppFlow.settle();
        assertTrue(ShadowLog.getLogsForTag("ShareNotifyActivity").isEmpty());

        // the user leaves and comes back: the list loads afresh from its first page
        notify.pause().stop();
        notify.restart().resume();
        awaitRows(list, 20);
    }

    /**
     * The system carries a started screen's intent over in a Parcel; Robolectric keeps the sender's
     * objects, so a list the sender clears after startActivity (ShareActivity) would arrive empty.
     */
    @Implements(Instrumentation.class)
    public static class ParcelledIntents extends ShadowInstrumentation {
        /**
         * The intent is written to a Parcel and read back as a new Intent. The started screen
         * therefore gets its own copy of the extras, taken at the moment of the start.
         */
        @Implementation
        @Override
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                Activity target, Intent intent, int requestCode, Bundle options) {
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            // The read must start from the beginning; after writing, the position sits at the end
            // of the data.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The copy is fully read before the parcel is recycled, so it no longer depends on the
            // parcel.
            parcel.recycle();
            return super.execStartActivity(who, contextThread, token, target, copy, requestCode, options);
        }
    }

    /** B signs in and makes a family, signs out; A does the same and stays signed in. */
    private static MainActivity twoUsers() {
        // B's account and family must exist before A can share with it; A signs in last so the
        // returned MainActivity and MyApplication's ids are A's.
        AppFlow.signInWithNewFamily(B, "B的家");
        AppFlow.settle();
        LoginBusiness.logout(null);
        MainActivity main = AppFlow.signInWithNewFamily(A, "A的家");
        AppFlow.await(() -> MyApplication.floorId != 0);
        AppFlow.settle();
        return main;
    }

    /** Opens a row of the 我的 tab. */
    private static <T extends Activity> T open(MainActivity main, int rowId, Class<T> screen) {
        ViewGroup tabs = main.findViewById(R.id.tab_layout);
        // The third tab child, index 2, is the one whose rows are clicked next.
        tabs.getChildAt(2).performClick();
        AppFlow.settle();
        main.findViewById(rowId).performClick();
        return AppFlow.follow(screen);
    }

    /** The user flings the list to its end, where it comes to rest (SmartRecyclerview then loads more, if it may). */
    private static void scrollToEnd(RecyclerView list) {
        // One million pixels is more than any list here holds, so the list ends at its last row.
        // The idle state is then reported by hand because no real fling runs under the test.
        list.scrollBy(0, 1000000);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Runs the step with the network down: what it sends fails to connect. */
    private static void offline(Runnable step) {
        String server = System.getProperty("stubs.server");
        // Port 0 lets the system pick a free port. The socket is closed at the end of the try, so
        // nothing listens there and connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("stubs.server", "http://127.0.0.1:" + closed.getLocalPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            step.run();
            AppFlow.settle();
        } finally {
            // The real address is restored in finally, so a failing step does not leave later
            // steps offline.
            System.setProperty("stubs.server", server);
        }
    }

    private static void awaitRows(RecyclerView list, int count) {
        // The adapter can still be null before the first load sets it, hence the null check before
        // counting.
        AppFlow.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        AppFlow.settle();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at the current size binds views for rows that were just added.
        // findViewHolderForAdapterPosition finds only laid-out positions and gives null for
        // others.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shows(View v, String text) {
        // The search is depth-first and needs an exact text match. Only the matching TextView's
        // own visibility is checked, not that of its parents.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v.getVisibility() == View.VISIBLE;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- the stand-in server, for state another job makes

    /** A one-way switch set up, bound to the account and placed in its current family; its iotId. */
    private static String seedDevice(String phone) {
        // The device is bound to the phone's account, then the vendor side gets a matching row
        // through copyUserDevice_3. That row uses the device name from the binding and the
        // signed-in user's home, floor and user ids.
        JsonObject device = AppFlow.bindDevice(phone, "a1iZrKskolV");
        JsonObject row = new JsonObject();
        row.add("devicename", device.get("deviceName"));
        row.addProperty("productkey", "a1iZrKskolV");
        row.addProperty("homeid", MyApplication.homeId);
        row.addProperty("floorid", MyApplication.floorId);
        row.addProperty("userid", MyApplication.userId);
        row.addProperty("name", "一路智能开关");
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject body = new JsonObject();
        body.add("homeDevices", rows);
        AppFlow.stubServer("/wanTest01/homedevice/copyUserDevice_3", body.toString(), "application/json");
        return device.get("iotId").getAsString();
    }

    /** A shares the device with the phone's account; the device's name. */
    private static String share(String iotId, String phone) {
        // The request is always sent as A, whatever account is signed in. The name returned is
        // read from the receiver's first notice and is what accept passes to the vendor call.
        JsonObject p = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(iotId);
        p.add("iotIdList", ids);
        p.addProperty("accountAttr", phone);
        p.addProperty("accountAttrType", "MOBILE");
        AppFlow.iot(A, "/uc/shareDevicesAndScenes", p.toString());
        return invitations(phone).get(0).getAsJsonObject().get("deviceName").getAsString();
    }

    /** The phone's account accepts its newest invitation as ShareMessageAdapter does: the vendor row, then the cloud. */
    private static void accept(String phone, String deviceName) {
        AppFlow.stubServer("/wanTest01/homeuserdevice/addUserDevice_2", "{\"data\":[{\"phone\":\"" + phone + "\",\"deviceName\":\""
                + deviceName + "\"}],\"appKey\":\"" + MyApplication.appKey + "\"}", "application/json");
        JsonObject p = new JsonObject();
        // agree 1 accepts the invitation whose recordId is listed.
        p.addProperty("agree", 1);
        JsonArray ids = new JsonArray();
        ids.add(invitations(phone).get(0).getAsJsonObject().get("recordId"));
        p.add("recordIdList", ids);
        AppFlow.iot(phone, "/uc/confirmShare", p.toString());
    }

    /** The user's vendor device rows in the family. */
    private static JsonArray vendorRows(String phone, int homeid) {
        // The phone is first turned into the vendor userid, and the device rows are then listed
        // for that user in the given family.
        String user = AppFlow.stubServer("/wanTest01/homeuser/findid?appkey=" + MyApplication.appKey + "&phone=" + phone, null, null);
        int userid = JsonParser.parseString(user).getAsJsonObject().get("userid").getAsInt();
        String rows = AppFlow.stubServer("/wanTest01/homeuserdevice/pagelist?pagestart=0&recond=50&homeid=" + homeid
                + "&userid=" + userid, null, null);
        return JsonParser.parseString(rows).getAsJsonObject().getAsJsonArray("data");
    }

    private static JsonArray invitations(String phone) {
        return page(phone, "/uc/getShareNoticeList", null);
    }

    private static JsonArray sharedWith(String phone) {
        return page(phone, "/uc/listBindingByAccount", 0);
    }

    /**
     * Only the first page of up to 50 entries is read. owned is added only when given: sharedWith
     * passes 0, and invitations sends none.
     */
    private static JsonArray page(String phone, String path, Integer owned) {
        JsonObject p = new JsonObject();
        p.addProperty("pageNo", 1);
        p.addProperty("pageSize", 50);
        if (owned != null) {
            p.addProperty("owned", owned);
        }
        return AppFlow.iot(phone, path, p.toString()).getAsJsonArray("data");
    }
}
