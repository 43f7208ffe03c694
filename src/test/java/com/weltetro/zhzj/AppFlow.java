package com.weltetro.zhzj;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.weltetro.zhzj.activity.LoginActivity;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.family.AddNewFamilyActivity;
import com.weltetro.zhzj.family.CreateFamilyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: does what the system and the user would do around the app's own screens. */
public final class AppFlow {
    private AppFlow() {
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets pending network answers arrive and be handled. */
    public static void settle() {
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next screen of the app that it started, waiting for it; the system's own (permission requests) are passed over. */
    public static Intent nextStarted() {
        final Intent[] found = new Intent[1];
        await(() -> (found[0] = startedScreen()) != null);
        return found[0];
    }

    /** The next screen of the app started so far, or null. */
    public static Intent startedScreen() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    /** Starts the activity the app asked for, as the system would, after checking its class. */
    public static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in through StartActivity and the sign-in page; returns the MainActivity it leads to. */
    public static MainActivity signIn(String phone) {
        Robolectric.buildActivity(StartActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, "secret");
        click(login, R.id.login_button);
        MainActivity main = follow(MainActivity.class);
        // MainActivity looks up the vendor user; for a known one whose tabs loaded before, it shows itself again
        await(() -> MyApplication.userId != 0);
        Intent next;
        while ((next = shadowOf(app()).peekNextStartedActivity()) != null && next.getComponent() == null) {
            shadowOf(app()).getNextStartedActivity();
        }
        if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            main = follow(MainActivity.class);
        }
        return main;
    }

    /** A new user signs in, lands in CreateFamilyActivity and creates a family; returns the MainActivity shown then. */
    public static MainActivity signInWithNewFamily(String phone, String family) {
        signIn(phone);
        CreateFamilyActivity create = follow(CreateFamilyActivity.class);
        click(create, R.id.tv_create_family);
        AddNewFamilyActivity add = follow(AddNewFamilyActivity.class);
        type(add, R.id.ed_family_name, family);
        click(add, R.id.btn_create);
        return follow(MainActivity.class);
    }

    public static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        assertNotNull(e);
        e.setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The user taps the picture, 从相册选择 in its menu, and the gallery hands back a new image file of that name. */
    public static void pickPicture(Activity a, int pictureId, String fileName) throws IOException {
        pickPicture(a, pictureId, Uri.fromFile(picture(new File(app().getCacheDir(), fileName))));
    }

    // ---- the stand-in server, for the state that another phone or job makes

    /** A request to the stand-in server: a POST of the body with its media type, or a GET when the body is null; the answer's body. */
    public static String stubServer(String path, String body, String type) {
        Request.Builder request = new Request.Builder().url(System.getProperty("stubs.server") + path);
        if (body != null) {
            request.post(RequestBody.create(MediaType.parse(type), body));
        }
        return call(request);
    }

    /** A form POST to the vendor API (/wanTest01/path), the fields given as name, value pairs; the answer's body. */
    public static String vendor(String path, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(new Request.Builder().url(System.getProperty("stubs.server") + "/wanTest01/" + path).post(form.build()));
    }

    /** An IoT cloud call as the account's app sends it (account null: none), which must succeed; its data when that is an object. */
    public static JsonObject iot(String account, String path, String params) {
        JsonObject body = new JsonObject();
        body.addProperty("apiVersion", "1.0.2");
        body.add("params", JsonParser.parseString(params));
        body.addProperty("account", account);
        JsonObject answer = JsonParser.parseString(stubServer("/iot" + path, body.toString(), "application/json")).getAsJsonObject();
        assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
        return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : null;
    }

    /** A new device of the product, set up on the network and bound to the account as the platform's set-up pages do; its productKey, deviceName and iotId. */
    public static JsonObject bindDevice(String account, String productKey) {
        JsonObject device = iot(null, "/stub/setup", "{\"productKey\":\"" + productKey + "\"}");
        device.add("token", iot(null, "/stub/token", device.toString()).get("token"));
        return iot(account, "/awss/enrollee/user/bind", device.toString());
    }

    private static String call(Request.Builder request) {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs the steps over a slow network (300 ms an answer) on which only the path answers, with the
     * body; every other request fails, as with no network at all when the path is null.
     */
    public static void onlyAnswering(String path, String body, Steps steps) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            boolean known = ex.getRequestURI().getPath().equals(path);
            byte[] answer = (known ? body : "no network").getBytes(StandardCharsets.UTF_8);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(known ? 200 : 503, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        String base = System.getProperty("stubs.server");
        System.setProperty("stubs.server", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        try {
            steps.run();
        } finally {
            System.setProperty("stubs.server", base);
            server.stop(0);
        }
    }

    /** What a user does meanwhile. */
    public interface Steps {
        void run() throws Exception;
    }

    // ---- pictures from the gallery, a document provider and the camera

    /** The user taps the picture, 从相册选择 in its menu, and the gallery hands back the picture's uri. */
    public static void pickPicture(Activity a, int pictureId, Uri picture) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, pictureId);
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_local).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The user taps the picture, 拍照 in its menu, and the camera writes a photo where the app asked for it; the photo's file. */
    public static File takePhoto(Activity a, int pictureId) throws IOException {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, pictureId);
        ShadowDialog.getLatestDialog().findViewById(R.id.takepic).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    /** Writes a small PNG picture to the file. */
    public static File picture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
