/*
 * Robolectric tests drive the account jobs of the 我的 tab end to end against the stub cloud server:
 * signing out (by button or after an auth error), the profile with nickname, avatar and gateway
 * switch, the about and policy pages, and Taobao binding. Most tests sign in a user with a family,
 * then rebuild MainActivity through an ActivityController and pause, stop, restart and resume it
 * by hand around the profile screen, so lifecycle callbacks run as they would on a device. Results
 * are read from toasts, view text and drawables, the "userInfo" shared preferences,
 * MyApplication's static ids and the vendor user record on the stub server.
 */
package com.weltetro.zhzj;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.weltetro.zhzj.activity.AboutActivity;
import com.weltetro.zhzj.activity.ConcealActivity;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.OtherAccessActivity;
import com.weltetro.zhzj.activity.PermintActivity;
import com.weltetro.zhzj.activity.PersonInforActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.activity.UserNameActivity;
import com.weltetro.zhzj.activity.VerInfoActivity;
import com.weltetro.zhzj.fragment.ShouYePagerFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3-J6: the 我的 tab's account jobs (sign out, profile, about and policies, Taobao binding). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    // ---- J3 sign out

    @Test
    public void signOutEndsSessionClearsFamilyAndSignsInAgain() throws Exception {
        ActivityController<MainActivity> main = reopenedMain("13800000011");
        PersonInforActivity person = openProfile(main).get();
        AppFlow.click(person, R.id.login_out);
        // The sign-out button opens a confirmation dialog; only its positive button ends the
        // session.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出登录", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.await(() -> "退出登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both screens must finish: MainActivity because the session ended, and the profile
        // because it was in front when sign-out ran.
        assertSignedOut(main.get());
        assertTrue(person.isFinishing());

        // Sign-out leads to StartActivity; signing in again must restore a nonzero family id, so
        // the cleared state is not left stuck at 0.
        assertEquals(StartActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        AppFlow.signIn("13800000011");
        AppFlow.await(() -> MyApplication.homeId != 0);
        assertTrue(LoginBusiness.isLogin());
    }

    @Test
    public void authErrorOnRoomPageSignsOut() throws Exception {
        MainActivity main = mainWithRoom("13800000012").get();
        ShouYePagerFragment page = roomPage(main);
        StubServer.restart(); // the cloud no longer knows the session
        // The refresh makes a cloud request on the reset server, and the page's handling of that
        // failure is what signs out and finishes MainActivity.
        page.onRefresh();
        AppFlow.await(main::isFinishing);
        assertSignedOut(main);
        assertEquals(StartActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }

    @Test
    public void authErrorOnSceneTabSignsOut() throws Exception {
        MainActivity main = AppFlow.signInWithNewFamily("13800000013", "我的家");
        AppFlow.settle();
        StubServer.restart(); // the cloud no longer knows the session
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // The tap on tab index 1 loads the scene tab, whose request meets the same reset server
        // and must sign out the same way.
        AppFlow.await(main::isFinishing);
        assertSignedOut(main);
        assertEquals(StartActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }

    // ---- J4 profile

    @Test
    public void profileShowsAccountAndRenamesNickname() throws Exception {
        ActivityController<MainActivity> main = reopenedMain("13800000014");
        ActivityController<PersonInforActivity> profile = openProfile(main);
        PersonInforActivity person = profile.get();
        // Both fields start as the phone number, since the vendor user is created with it as its
        // name.
        assertEquals("13800000014", text(person, R.id.phone));
        assertEquals("13800000014", text(person, R.id.name)); // the name the vendor user was added with

        AppFlow.click(person, R.id.nameLayout);
        UserNameActivity rename = AppFlow.follow(UserNameActivity.class);
        // Robolectric records a started activity without pausing the one below, so the profile is
        // moved to the background by hand while the rename screen is in front.
        profile.pause().stop();
        AppFlow.type(rename, R.id.nameText, "小明");
        AppFlow.click(rename, R.id.nameSave);
        AppFlow.await(rename::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Bringing the profile back through restart and resume must show the new name without
        // opening it anew.
        profile.restart().resume();
        assertEquals("小明", text(person, R.id.name));
        // The vendor record holds the name too, so the rename reached the server and was not only
        // kept on the device.
        assertEquals("小明", vendorUser("13800000014").getString("name"));
        closeProfile(main, profile);
        assertEquals("小明", text(main.get(), R.id.account_nickname));

        // signed out and in again, the name comes back with the vendor user
        AppFlow.click(openProfile(main).get(), R.id.login_out);
        // Signs out through the dialog's positive button, then signs in again, so the nickname on
        // the tab can only have come back from the vendor user.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.await(() -> !LoginBusiness.isLogin());
        AppFlow.nextStarted(); // StartActivity
        MainActivity again = AppFlow.signIn("13800000014");
        openMyTab(again);
        assertEquals("小明", text(again, R.id.account_nickname));
    }

    @Test
    public void emptyNicknameIsRefused() {
        AppFlow.signIn("13800000015");
        // The rename screen is started directly with an empty name field, and saving must stop at
        // the "昵称为空" toast and leave the screen open.
        UserNameActivity rename = AppFlow.start(UserNameActivity.class, new Intent(AppFlow.app(), UserNameActivity.class));
        AppFlow.click(rename, R.id.nameSave);
        assertEquals("昵称为空", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
    }

    @Test
    public void avatarFromGalleryIsUploadedSavedAndShown() throws Exception {
        ActivityController<MainActivity> main = reopenedMain("13800000016");
        ActivityController<PersonInforActivity> profile = openProfile(main);
        pickFromGallery(profile.get(), "picked.jpg");
        // The picked picture shows on the profile as soon as the pick returns, before the upload
        // has answered.
        assertTrue(isPicked(profile.get().findViewById(R.id.image)));
        // The "userprotrait" preference stays "" until the upload answers, so the test waits on it
        // becoming non-empty.
        AppFlow.await(() -> !portrait().isEmpty());
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(portrait().contains("/tongyonApi/images/"));
        // The preference and the vendor record's "protrait" field must hold the same URL.
        assertEquals(portrait(), vendorUser("13800000016").getString("protrait"));

        // shown again from the saved URL: on the 我的 tab and on the profile opened anew
        closeProfile(main, profile);
        // The tab avatar and a profile opened anew load the picture from the saved URL, so the
        // test waits on each.
        ImageView tabAvatar = main.get().findViewById(R.id.account_avatar);
        AppFlow.await(() -> isPicked(tabAvatar));
        ImageView image = openProfile(main).get().findViewById(R.id.image);
        AppFlow.await(() -> isPicked(image));
    }

    @Test
    public void refusedAvatarUploadSavesNothing() throws Exception {
        ActivityController<MainActivity> main = reopenedMain("13800000017");
        PersonInforActivity person = openProfile(main).get();
        // a picture that is not png or jpg is refused, and neither shown nor uploaded
        pickFromGallery(person, "picked.gif");
        // The file always holds JPEG bytes whatever its name, so this refusal comes from the path
        // ending in .gif alone.
        assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(isPicked(person.findViewById(R.id.image)));
        AppFlow.settle();

        // Within the block the upload endpoint answers status false, and the test waits for the
        // failure toast.
        AppFlow.onlyAnswering("/tongyonApi/home/uploadimg", "{\"status\":false}", () -> {
            pickFromGallery(person, "picked.jpg");
            AppFlow.await(() -> "修改失败！".equals(ShadowToast.getTextOfLatestToast()));
        });
        // portrait() returns "" when nothing is stored, so these checks prove that neither the
        // preference nor the vendor record changed.
        assertEquals("", portrait());
        assertEquals("", vendorUser("13800000017").getString("protrait"));
    }

    @Test
    public void gatewaySwitchHidesGatewaysOnRoomPage() throws Exception {
        ActivityController<MainActivity> main = mainWithRoom("13800000018");
        ShouYePagerFragment page = roomPage(main.get());
        RecyclerView devices = page.getView().findViewById(R.id.srv_device);
        page.onRefresh();
        // The gateway and the switch bound in mainWithRoom give two tiles before the switch is
        // touched.
        AppFlow.await(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 2);

        ActivityController<PersonInforActivity> profile = openProfile(main);
        ImageView toggle = profile.get().findViewById(R.id.wangguan_image);
        // Before the tap the toggle shows the close drawable; the tap must store true under
        // "wangguan" and show open.
        assertEquals(R.drawable.close, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertTrue(AppFlow.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("wangguan", false));
        assertEquals(R.drawable.open, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        closeProfile(main, profile);
        ((ViewGroup) main.get().findViewById(R.id.tab_layout)).getChildAt(0).performClick();
        // Back on tab index 0, the room page reloads without the gateway, leaving only the switch
        // tile.
        AppFlow.await(() -> devices.getAdapter().getItemCount() == 1);
    }

    // ---- J5 about and policies

    @Test
    public void aboutAndVersionInfoOpenPolicies() {
        MainActivity main = AppFlow.signInWithNewFamily("13800000019", "我的家");
        openMyTab(main);
        AppFlow.click(main, R.id.account_about);
        AboutActivity about = AppFlow.follow(AboutActivity.class);
        // The about page shows the version text "1.0", and its back button finishes it.
        assertEquals("1.0", text(about, R.id.about_version_textview));
        AppFlow.click(about, R.id.topbar_back_imageview);
        assertTrue(about.isFinishing());

        AppFlow.click(main, R.id.account_ver_info);
        VerInfoActivity info = AppFlow.follow(VerInfoActivity.class);
        assertEquals("示例应用1.0", text(info, R.id.verinfo_text));
        AppFlow.click(info, R.id.conceal_verinfo);
        ConcealActivity conceal = AppFlow.follow(ConcealActivity.class);
        // Each policy page toasts its page position, "1 / 2" on opening.
        assertEquals("1 / 2", ShadowToast.getTextOfLatestToast());
        AppFlow.click(conceal, R.id.go_back_conceal);
        assertTrue(conceal.isFinishing());
        AppFlow.click(info, R.id.permit_verinfo);
        PermintActivity permint = AppFlow.follow(PermintActivity.class);
        assertEquals("1 / 2", ShadowToast.getTextOfLatestToast());
        // the document opens on its first page
        assertEquals("1 / 2", ((TextView) ((ViewGroup) permint.findViewById(R.id.permint_pdf_view)).getChildAt(0)).getText().toString());
        AppFlow.click(permint, R.id.go_back_permint);
        assertTrue(permint.isFinishing());
        // The version info screen stays under both policy pages and closes only with its own back
        // button.
        AppFlow.click(info, R.id.go_back_home);
        assertTrue(info.isFinishing());
    }

    // ---- J6 Taobao binding

    @Test
    public void taobaoRedirectCodeIsBoundAndReturned() {
        OtherAccessActivity access = openOtherAccess("13800000020");
        // The redirect carries code=TbCode01; the activity must finish with result code 1000 and
        // the code in the "AuthCode" extra, and the binding request then toasts "绑定成功".
        redirect(access, "https://www.company-cn.example/gzhjd/url2.do?code=TbCode01");
        assertTrue(access.isFinishing());
        assertEquals(1000, shadowOf(access).getResultCode());
        assertEquals("TbCode01", shadowOf(access).getResultIntent().getStringExtra("AuthCode"));
        AppFlow.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void taobaoBindingRefusedByCloudShowsFailure() {
        OtherAccessActivity access = openOtherAccess("13800000021");
        // This redirect's code is refused by the stub cloud, so binding ends with the failure
        // toast.
        redirect(access, "https://www.company-cn.example/gzhjd/url2.do?code=bad!code&state=1");
        AppFlow.await(() -> "绑定失败，请检查网络状态稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void openMyTab(MainActivity main) {
        // Settles before and after the tap on tab index 2 (我的), so its views are ready to click
        // and read.
        AppFlow.settle();
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        AppFlow.settle();
    }

    /** A user with a family, on MainActivity opened anew (its controller drives it as the system would). */
    private static ActivityController<MainActivity> reopenedMain(String phone) {
        // The activity from sign-in is finished, and a fresh one is built through a controller so
        // tests can drive its lifecycle.
        AppFlow.signInWithNewFamily(phone, "我的家").finish();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppFlow.settle();
        return main;
    }

    /** 我的 tab → 个人信息; MainActivity goes to the background. */
    private static ActivityController<PersonInforActivity> openProfile(ActivityController<MainActivity> main) {
        openMyTab(main.get());
        AppFlow.click(main.get(), R.id.account_person_info);
        // Robolectric records the started intent without launching it, so the profile is built
        // from that intent and MainActivity is stopped by hand.
        Intent intent = AppFlow.nextStarted();
        assertEquals(PersonInforActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PersonInforActivity> profile = Robolectric.buildActivity(PersonInforActivity.class, intent).setup();
        main.pause().stop();
        AppFlow.settle();
        return profile;
    }

    /** Back on the profile: it closes and MainActivity (its 我的 tab) shows again. */
    private static void closeProfile(ActivityController<MainActivity> main, ActivityController<PersonInforActivity> profile) {
        // The back button only finishes the profile; the controller then runs its remaining
        // callbacks and resumes MainActivity, so the tab reloads.
        profile.get().findViewById(R.id.back).performClick();
        assertTrue(profile.get().isFinishing());
        profile.pause().stop().destroy();
        main.restart().resume();
        AppFlow.settle();
    }

    private static void assertSignedOut(MainActivity main) {
        assertFalse(LoginBusiness.isLogin());
        assertTrue(main.isFinishing());
        // The static id and the stored "homeId" must both be 0; the default of -1 means the key
        // must exist, not just be absent.
        assertEquals(0, MyApplication.homeId);
        assertEquals(0, AppFlow.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt("homeId", -1));
    }

    private static String portrait() {
        // Returns "" when no portrait URL has been saved.
        return AppFlow.app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userprotrait", "");
    }

    /** The view shows the picked (teal) image cut to a circle: square, clear corners, teal middle. */
    private static boolean isPicked(ImageView view) {
        // Null or non-bitmap drawables count as not picked.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int middle = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The source is a 400×300 teal bitmap, so a square result with a transparent (0,0) pixel
        // shows a circle crop; each middle channel may drift under 12 from teal for JPEG loss,
        // e.g. red 0x26 passes, as |0x26−0x24| = 2.
        return b.getWidth() == b.getHeight() && Color.alpha(b.getPixel(0, 0)) == 0
                && Math.abs(Color.red(middle) - 0x24) < 12 && Math.abs(Color.green(middle) - 0xC4) < 12
                && Math.abs(Color.blue(middle) - 0xBB) < 12;
    }

    /** The user taps the avatar row, 从相册选择, and picks an image; the gallery answers with its content Uri. */
    private static void pickFromGallery(PersonInforActivity person, String name) throws Exception {
        // Writes a teal JPEG to the external cache whatever the name's extension, so a name check
        // is tested by the path alone.
        File file = new File(AppFlow.app().getExternalCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x24, 0xC4, 0xBB));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path is set before the provider is registered under the media store authority, so
        // the app's query of the picked Uri returns this file.
        Gallery.path = file.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Granted so the app's storage permission check passes and the pick goes ahead.
        shadowOf(AppFlow.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AppFlow.click(person, R.id.imageIcon);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.pic_local).performClick();
        // The avatar menu's 从相册选择 item must start an ACTION_PICK for a result; the test answers it
        // with a media Uri that Gallery resolves whatever its id.
        Intent pick = shadowOf(person).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** The device's media store: answers the DATA column of the picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it while Robolectric creates the provider instance itself.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the Uri, projection and selection: every query gets one row holding path in
            // the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static JSONObject vendorUser(String phone) throws Exception {
        // Fetches the vendor user record for this phone from the stub server and parses it as
        // JSON.
        return new JSONObject(AppFlow.stubServer("/wanTest01/homeuser/findid?phone=" + phone, null, null));
    }

    /** A user with a family, one room (added on the vendor API) and a bound gateway and switch; MainActivity opened anew. */
    private static ActivityController<MainActivity> mainWithRoom(String phone) throws Exception {
        AppFlow.signInWithNewFamily(phone, "我的家").finish();
        // Waits for the floor id, since the room is added under that floor.
        AppFlow.await(() -> MyApplication.floorId != 0);
        AppFlow.settle();
        AppFlow.vendor("homeroom/add", "floorid", "" + MyApplication.floorId, "roomname", "客厅", "roomimgurl", "bg_keting.jpg");
        // Binds two devices by product key to this phone: the gateway and the switch the room page
        // is expected to show.
        AppFlow.bindDevice(phone, "a1GateWay01");
        AppFlow.bindDevice(phone, "a1iZrKskolV");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The room page only exists once the home page has loaded its rooms, so the test waits for
        // it.
        AppFlow.await(() -> roomPage(main.get()) != null);
        AppFlow.settle();
        return main;
    }

    private static ShouYePagerFragment roomPage(MainActivity main) {
        // Returns the first room page whose view has been created, or null if there is none yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShouYePagerFragment && f.getView() != null) {
                return (ShouYePagerFragment) f;
            }
        }
        return null;
    }

    private static OtherAccessActivity openOtherAccess(String phone) {
        MainActivity main = AppFlow.signInWithNewFamily(phone, "我的家");
        openMyTab(main);
        AppFlow.click(main, R.id.account_other_access);
        OtherAccessActivity access = AppFlow.follow(OtherAccessActivity.class);
        WebView web = access.findViewById(R.id.tianmao);
        // The binding screen's WebView must open on the Taobao authorize page asking for a code.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://oauth.taobao.com/authorize?response_type=code"));
        return access;
    }

    /** The web page redirects, as the Taobao sign-in page would after the user agrees. */
    private static void redirect(OtherAccessActivity access, String url) {
        WebView web = access.findViewById(R.id.tianmao);
        assertNotNull(shadowOf(web).getWebViewClient());
        // The WebViewClient's override is called directly, since that is where the activity reads
        // the redirect.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }
}
