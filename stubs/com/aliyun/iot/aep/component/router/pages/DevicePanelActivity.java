/*
 * Stand-in for the IoT platform SDK's device page (link://router/<productKey>), not served by any
 * registry. Extra: iotId. Shows the device's properties (/iot/thing/properties/get {iotId}, data
 * {"Name":{"value":v,"time":t},...}) as one toggle button each; a tap sets the property to 1 (on)
 * or 0 (off) with /iot/thing/properties/set {iotId, items:{"Name":v}} and reloads.
 */
package com.aliyun.iot.aep.component.router.pages;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DevicePanelActivity extends Activity {
    private String iotId;
    private LinearLayout properties;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iotId = getIntent().getStringExtra("iotId");
        Uri uri = getIntent().getData();
        String productKey = uri == null ? null : uri.getLastPathSegment();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Iot.dp(this, 16);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("设备 " + productKey);
        title.setTextSize(20);
        root.addView(title);

        status = new TextView(this);
        status.setText("加载中");
        root.addView(status);

        properties = new LinearLayout(this);
        properties.setOrientation(LinearLayout.VERTICAL);
        root.addView(properties);
        setContentView(root);

        load();
    }

    private void load() {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        Iot.send("/thing/properties/get", "1.0.2", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                status.setText("加载失败");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() != 200) {
                    status.setText(response.getLocalizedMsg());
                    return;
                }
                properties.removeAllViews();
                Object data = response.getData();
                if (!(data instanceof JSONObject) || ((JSONObject) data).length() == 0) {
                    status.setText("没有属性");
                    return;
                }
                status.setText("");
                JSONObject props = (JSONObject) data;
                Iterator<String> keys = props.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = props.opt(key);
                    if (value instanceof JSONObject) {
                        value = ((JSONObject) value).opt("value");
                    }
                    addToggle(key, isOn(value));
                }
            }
        });
    }

    /**
     * In this stub every property, whatever its type, becomes an on/off toggle that writes 1 or 0,
     * whereas the SDK's device page is laid out for each product.
     */
    private void addToggle(final String property, boolean on) {
        final ToggleButton toggle = new ToggleButton(this);
        toggle.setTextOn(property + " 开");
        toggle.setTextOff(property + " 关");
        toggle.setChecked(on);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set(toggle, property, toggle.isChecked() ? 1 : 0);
            }
        });
        properties.addView(toggle);
    }

    private void set(final ToggleButton toggle, String property, final int value) {
        Map<String, Object> items = new LinkedHashMap<>();
        items.put(property, value);
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("items", items);
        Iot.send("/thing/properties/set", "1.0.2", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                toggle.setChecked(value == 0);
                Toast.makeText(DevicePanelActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() != 200) {
                    toggle.setChecked(value == 0);
                    Toast.makeText(DevicePanelActivity.this, response.getLocalizedMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                load();
            }
        });
    }

    private static boolean isOn(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            return !(s.isEmpty() || s.equals("0") || s.equalsIgnoreCase("false"));
        }
        return false;
    }
}
