/*
 * Launch routing screen: it logs the display density and size, then reads the boolean FLAG from
 * the private "welcome" preferences. It opens WelcomeActivity when FLAG is false or absent, and
 * StartActivity otherwise.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.weltetro.zhzj.R;

public class FirstActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_activity);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Log.e("手机dpi====",metrics.densityDpi+"");
        Log.e("with1",display.getWidth()+"$$$$$"+display.getHeight());
        SharedPreferences preferences = getBaseContext().getSharedPreferences("welcome", Context.MODE_PRIVATE);
       Boolean flag =  preferences.getBoolean("FLAG",false);
        if (!flag) {   //未看过欢迎页
            startActivity(new Intent(FirstActivity.this, WelcomeActivity.class));
            // Both branches finish this screen right after starting the next one, so pressing back
            // from that screen does not return here.
            finish();

        } else {
            startActivity(new Intent(FirstActivity.this, StartActivity.class));
            finish();
        }
    }

}
