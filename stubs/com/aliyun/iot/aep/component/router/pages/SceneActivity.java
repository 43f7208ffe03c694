/*
 * Stand-in for the IoT platform SDK's scene page (link://router/scene), not served by any registry.
 * Extras: sceneType ("ilop"), and sceneId to edit a scene (loaded with /iot/scene/info/get).
 * Fields: name, an enabled switch and one checkbox per device of the account
 * (/iot/uc/listBindingByAccount); each chosen device becomes an action. "保存" sends
 * /iot/scene/create (or /iot/scene/update with sceneId) and returns RESULT_OK.
 */
package com.aliyun.iot.aep.component.router.pages;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SceneActivity extends Activity {
    private String sceneId;
    private String sceneType;
    private String icon = "";
    private final Set<String> chosen = new HashSet<>();

    private EditText name;
    private Switch enabled;
    private LinearLayout devices;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sceneId = getIntent().getStringExtra("sceneId");
        sceneType = getIntent().getStringExtra("sceneType");
        if (TextUtils.isEmpty(sceneType)) {
            sceneType = "ilop";
        }

        ScrollView scroll = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Iot.dp(this, 16);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);

        TextView title = new TextView(this);
        title.setText(TextUtils.isEmpty(sceneId) ? "新建场景" : "编辑场景");
        title.setTextSize(20);
        root.addView(title);

        name = new EditText(this);
        name.setHint("场景名称");
        name.setSingleLine(true);
        root.addView(name);

        enabled = new Switch(this);
        enabled.setText("启用");
        enabled.setChecked(true);
        root.addView(enabled);

        TextView label = new TextView(this);
        label.setText("执行设备");
        root.addView(label);

        devices = new LinearLayout(this);
        devices.setOrientation(LinearLayout.VERTICAL);
        root.addView(devices);

        save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        setContentView(scroll);

        loadDevices();
        if (!TextUtils.isEmpty(sceneId)) {
            loadScene();
        }
    }

    private void loadDevices() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", 1);
        params.put("pageSize", 100);
        Iot.send("/uc/listBindingByAccount", "1.0.2", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Toast.makeText(SceneActivity.this, "设备加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Object data = response.getData();
                if (response.getCode() != 200 || !(data instanceof JSONObject)) {
                    Toast.makeText(SceneActivity.this, response.getLocalizedMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray list = ((JSONObject) data).optJSONArray("data");
                devices.removeAllViews();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject device = list.optJSONObject(i);
                    if (device == null) {
                        continue;
                    }
                    CheckBox box = new CheckBox(SceneActivity.this);
                    String label = device.isNull("nickName") ? "" : device.optString("nickName");
                    if (TextUtils.isEmpty(label)) {
                        label = device.optString("productName");
                    }
                    box.setText(label + " (" + device.optString("deviceName") + ")");
                    box.setTag(device);
                    box.setChecked(chosen.contains(device.optString("iotId")));
                    devices.addView(box);
                }
            }
        });
    }

    private void loadScene() {
        Map<String, Object> params = new HashMap<>();
        params.put("sceneId", sceneId);
        Iot.send("/scene/info/get", "1.0.2", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Toast.makeText(SceneActivity.this, "场景加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Object data = response.getData();
                if (response.getCode() != 200 || !(data instanceof JSONObject)) {
                    Toast.makeText(SceneActivity.this, response.getLocalizedMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject scene = (JSONObject) data;
                name.setText(scene.optString("name"));
                enabled.setChecked(scene.optBoolean("enable", true));
                icon = scene.isNull("icon") ? "" : scene.optString("icon");
                JSONArray actions = scene.optJSONArray("actions");
                for (int i = 0; actions != null && i < actions.length(); i++) {
                    JSONObject action = actions.optJSONObject(i);
                    JSONObject params = action == null ? null : action.optJSONObject("params");
                    if (params != null && params.optJSONObject("customData") != null) {
                        params = params.optJSONObject("customData");
                    }
                    if (params != null && !params.isNull("iotId")) {
                        chosen.add(params.optString("iotId"));
                    }
                }
                for (int i = 0; i < devices.getChildCount(); i++) {
                    CheckBox box = (CheckBox) devices.getChildAt(i);
                    box.setChecked(chosen.contains(((JSONObject) box.getTag()).optString("iotId")));
                }
            }
        });
    }

    private void save() {
        String sceneName = name.getText().toString().trim();
        if (TextUtils.isEmpty(sceneName)) {
            Toast.makeText(this, "请输入场景名称", Toast.LENGTH_SHORT).show();
            return;
        }
        List<Object> actions = new ArrayList<>();
        for (int i = 0; i < devices.getChildCount(); i++) {
            CheckBox box = (CheckBox) devices.getChildAt(i);
            if (!box.isChecked()) {
                continue;
            }
            JSONObject device = (JSONObject) box.getTag();
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("iotId", device.optString("iotId"));
            params.put("productKey", device.optString("productKey"));
            params.put("deviceName", device.optString("deviceName"));
            // In this stub each chosen device is given the fixed property PowerSwitch_1 set to 1,
            // whereas the SDK's scene page lets the user choose the property and its value.
            params.put("propertyName", "PowerSwitch_1");
            params.put("propertyValue", 1);
            Map<String, Object> action = new LinkedHashMap<>();
            action.put("uri", "action/device/setProperty");
            action.put("params", params);
            actions.add(action);
        }
        Map<String, Object> request = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(sceneId)) {
            request.put("sceneId", sceneId);
        }
        request.put("groupId", sceneType);
        request.put("type", sceneType);
        request.put("name", sceneName);
        request.put("description", sceneName);
        request.put("icon", icon);
        request.put("enable", enabled.isChecked());
        request.put("actions", actions);
        Map<String, Object> params = new HashMap<>();
        params.put("request", request);

        save.setEnabled(false);
        String path = TextUtils.isEmpty(sceneId) ? "/scene/create" : "/scene/update";
        Iot.send(path, "1.0.2", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                save.setEnabled(true);
                Toast.makeText(SceneActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() != 200) {
                    save.setEnabled(true);
                    Toast.makeText(SceneActivity.this, response.getLocalizedMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isFinishing()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
