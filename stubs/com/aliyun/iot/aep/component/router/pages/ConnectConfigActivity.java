/*
 * Stand-in for the IoT platform SDK's device set-up page (link://router/connectConfig), not served
 * by any registry. Extras: productKey, and deviceName (+ token) for a device already on the network.
 * "完成配网" sets the device up: for a new device POST /iot/stub/setup {"productKey"} makes one;
 * the page returns RESULT_OK with extras productKey and deviceName. Back returns RESULT_CANCELED.
 */
package com.aliyun.iot.aep.component.router.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ConnectConfigActivity extends Activity {
    private String productKey;
    private String deviceName;
    private Button setUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productKey = getIntent().getStringExtra("productKey");
        deviceName = getIntent().getStringExtra("deviceName");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Iot.dp(this, 16);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("设备配网");
        title.setTextSize(20);
        root.addView(title);

        TextView product = new TextView(this);
        product.setText("产品: " + productKey + (TextUtils.isEmpty(deviceName) ? "" : "\n设备: " + deviceName));
        root.addView(product);

        setUp = new Button(this);
        setUp.setText("完成配网");
        setUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUp();
            }
        });
        root.addView(setUp);
        setContentView(root);
    }

    /**
     * In this stub no Wi-Fi details reach any device: a device already named is returned as it is,
     * and otherwise one platform call creates it, whereas the SDK's set-up page provisions the
     * device over the local network.
     */
    private void setUp() {
        if (TextUtils.isEmpty(productKey)) {
            Toast.makeText(this, "缺少产品", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(deviceName)) {
            // already set up on this network: the platform knows it
            done(productKey, deviceName);
            return;
        }
        setUp.setEnabled(false);
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", productKey);
        Iot.send("/stub/setup", "1.0.2", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                setUp.setEnabled(true);
                Toast.makeText(ConnectConfigActivity.this, "配网失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Object data = response.getData();
                if (response.getCode() != 200 || !(data instanceof JSONObject)) {
                    setUp.setEnabled(true);
                    Toast.makeText(ConnectConfigActivity.this, response.getLocalizedMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject device = (JSONObject) data;
                done(device.optString("productKey", productKey), device.optString("deviceName"));
            }
        });
    }

    private void done(String pk, String dn) {
        if (isFinishing()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("productKey", pk);
        result.putExtra("deviceName", dn);
        setResult(RESULT_OK, result);
        finish();
    }
}
