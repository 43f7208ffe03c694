package com.weltetro.zhzj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start example (README): starts the app as Android would, under Robolectric, with the
 * stand-in server running (TestMyApplication). It launches the manifest's launcher activity,
 * follows the activities the app starts, as the system would, then saves a PNG of the screen it
 * ends on (target/start-screen.png) and prints the texts that screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent next = AppFlow.app().getPackageManager().getLaunchIntentForPackage(AppFlow.app().getPackageName());
        Activity shown = null;
        for (int i = 0; next != null && i < 20; i++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity started = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("started " + cls.getName());
            if (!started.isFinishing()) {
                shown = started;
            }
            AppFlow.settle();
            next = AppFlow.startedScreen();
        }
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + shown.getClass().getName() + " (target/start-screen.png)");
        printTexts(root);
    }

    private static void printTexts(View v) throws IOException {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
