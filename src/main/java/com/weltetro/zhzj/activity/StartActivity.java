package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;

/**
 * Entry screen: signed in → MainActivity; otherwise the sign-in page opens over this screen and
 * a successful sign-in leads to MainActivity. LoginActivity finishes this screen on back; if
 * sign-in fails and the page is left otherwise, the button here opens it again.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ActivityManager.startActivity = this;

        if (LoginBusiness.isLogin()) {
            toMain();
            return;
        }
        // A new sign-in: the vendor user of an earlier session is not known until MainActivity looks it up.
        MyApplication.userId = 0;
        getSharedPreferences("userInfo", MODE_PRIVATE).edit().putInt("userId", 0).commit();
        findViewById(R.id.start_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        login();
    }

    private void login() {
        LoginBusiness.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                toMain();
            }

            @Override
            public void onLoginFailed(int code, String error) {
                // Stays here: back on the sign-in page also closes this screen (LoginActivity);
                // otherwise the button opens the sign-in page again.
                Log.e("StartActivity", "登录失败 " + code + " " + error);
            }
        });
    }

    private void toMain() {
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        finish();
    }
}
