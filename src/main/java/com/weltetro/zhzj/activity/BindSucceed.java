/*
 * Binds a newly provisioned device to the signed-in account and reports the outcome in one text
 * view. onCreate reads the device identity from the intent and stops early if the product key or
 * device name is missing. Otherwise bindDevice asks the local device manager for the device token,
 * then posts it with both identifiers to the bind API. Every outcome, from either SDK callback,
 * goes through showResult, which moves to the main thread before touching the view.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.weltetro.zhzj.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shown after the network set-up page returns: gets the device token and binds the device to the
 * account (/awss/enrollee/user/bind), then shows the result. The button goes back to the home
 * page, whose room page sync places the newly bound device in the current room.
 * Extras: productKey (String), deviceName (String), netType (int).
 */
public class BindSucceed extends Activity {
    private final String TAG = "BindSucceed";
    private TextView tv_bind_device;
    private TextView tv_bind_result;
    private Button bt_back_home;
    private String productKey;
    private String deviceName;
    private int netType;
    /**
     * Lets showResult update the view on the main thread, since the token and API callbacks are
     * not tied to the UI thread here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_succeed);
        tv_bind_device = findViewById(R.id.tv_bind_device);
        tv_bind_result = findViewById(R.id.tv_bind_result);
        bt_back_home = findViewById(R.id.bt_back_home);

        productKey = getIntent().getStringExtra("productKey");
        deviceName = getIntent().getStringExtra("deviceName");
        // netType defaults to 0 when the extra is absent and is only logged.
        netType = getIntent().getIntExtra("netType", 0);
        Log.e(TAG, "productKey==" + productKey + ",deviceName==" + deviceName + ",netType==" + netType);
        // A missing device name shows as empty text rather than "null".
        tv_bind_device.setText("设备：" + (deviceName == null ? "" : deviceName));

        bt_back_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the existing home page; the add-device screen under this one closes too.
                Intent intent = new Intent(BindSucceed.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });

        // Binding needs both identifiers, so without either no token request is made and the
        // failure text appears at once. The back button is wired before this return so the user
        // can still leave.
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(deviceName)) {
            showResult("绑定失败：缺少设备信息");
            return;
        }
        tv_bind_result.setText("正在绑定设备…");
        bindDevice();
    }

    private void bindDevice() {
        // 60 * 1000 gives 60000 ms, the time allowed for obtaining the token.
        LocalDeviceMgr.getInstance().getDeviceToken(productKey, deviceName, 60 * 1000, new IOnDeviceTokenGetListener() {
            @Override
            public void onSuccess(final String token) {
                Log.e(TAG, "token==" + token);
                // A null or empty token counts as failure, and no bind request is sent.
                if (TextUtils.isEmpty(token)) {
                    showResult("绑定失败：未获取到设备令牌");
                    return;
                }
                // The bind body carries exactly three fields: productKey, deviceName and the token
                // just obtained.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("productKey", productKey);
                params.put("deviceName", deviceName);
                params.put("token", token);
                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/awss/enrollee/user/bind")
                        .setScheme(Scheme.HTTPS)
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .setParams(params)
                        .build();
                IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                ioTAPIClient.send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        Log.e(TAG, "onFailure = " + e);
                        showResult("绑定失败，请检查网络！");
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        int code = response.getCode();
                        Log.e(TAG, "onResponse code = " + code + ", data = " + response.getData());
                        // Only code 200 counts as success. Any other code shows the server's
                        // localized message after the failure prefix.
                        if (code != 200) {
                            showResult("绑定失败：" + response.getLocalizedMsg());
                            return;
                        }
                        showResult("绑定成功");
                    }
                });
            }

            @Override
            public void onFail(String errorCode) {
                Log.e(TAG, "获取token失败code  " + errorCode);
                showResult("绑定失败：获取设备令牌失败 " + errorCode);
            }
        });
    }

    /**
     * Any callback thread can call this because the text is posted to the main looper. A later
     * call overwrites the earlier text.
     */
    private void showResult(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tv_bind_result.setText(text);
            }
        });
    }
}
