/*
 * Stand-in for the IoT platform SDK's account sign-in page (com.alibaba.sdk.android.openaccount),
 * not served by any registry: the base class of the app's LoginActivity. It shows the app's layout
 * "openaccount_login" (views login_phone, login_password, login_button, looked up by name). Any
 * phone with a non-empty password signs in: POST /iot/stub/login {"account": phone} registers the
 * account, the session is saved, the pending LoginBusiness.login callback hears onLoginSuccess()
 * and the page closes. Back reports onLoginFailed(-1, "cancel").
 */
package com.alibaba.sdk.android.openaccount.ui.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.Session;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private EditText phoneView;
    private EditText passwordView;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("openaccount_login", "layout", getPackageName()));
        phoneView = (EditText) findViewById(id("login_phone"));
        passwordView = (EditText) findViewById(id("login_password"));
        loginButton = (Button) findViewById(id("login_button"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private void login() {
        final String phone = phoneView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The password is only checked for being non-empty and is never sent, so any password
        // signs in here, whereas the platform's real account service checks the password before it
        // reports success.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        loginButton.setEnabled(false);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/stub/login")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .addParam("account", phone)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if (isFinishing()) {
                    return;
                }
                loginButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, "网络错误，登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.getCode() != 200) {
                    loginButton.setEnabled(true);
                    Toast.makeText(LoginActivity.this, response.getLocalizedMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                String account = phone;
                String nick = null;
                String email = null;
                Object data = response.getData();
                if (data instanceof JSONObject) {
                    JSONObject o = (JSONObject) data;
                    if (!o.isNull("account")) {
                        account = o.optString("account", phone);
                    }
                    if (!o.isNull("userNick")) {
                        nick = o.optString("userNick");
                    }
                    if (!o.isNull("email")) {
                        email = o.optString("email");
                    }
                }
                Session.save(account, nick, email);
                ILoginCallback callback = Session.takePending();
                if (callback != null) {
                    callback.onLoginSuccess();
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        ILoginCallback callback = Session.takePending();
        if (callback != null) {
            callback.onLoginFailed(-1, "cancel");
        }
        super.onBackPressed();
    }
}
