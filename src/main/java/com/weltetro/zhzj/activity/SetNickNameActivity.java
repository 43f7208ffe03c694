/*
 * Renames a device in three chained calls, each started only from the success path of the one
 * before: the platform nickname, then the lookup of the server device id, then the server update.
 * The progress dialog shown on save stays up until the last step succeeds, or until fail dismisses
 * it at any step. The trimmed name travels along the chain as a parameter, while the extras read
 * in onCreate are held in fields.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改设备名称：先改物联网平台的设备昵称，再改服务器上的设备名称，
 * 成功后在结果 intent 的 "name" 里返回新名称。
 * Extras read: iotId, nickName (current name), deviceName (the IoT deviceName); the server's device
 * id is found by deviceName in the home's floor list. productKey and mark are not needed here.
 */
public class SetNickNameActivity extends Activity implements View.OnClickListener {

    private final String TAG = "SetNickNameActivity";
    private RelativeLayout rl_back;
    private EditText ed_nick_name;
    private Button bt_save;
    private String iotId;
    private String nickName;
    private String deviceName;
    /**
     * Made anew on each valid save; fail checks it for null because it exists only after a
     * non-empty name has been entered.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nick_name);
        iotId = getIntent().getStringExtra("iotId");
        nickName = getIntent().getStringExtra("nickName");
        deviceName = getIntent().getStringExtra("deviceName");
        rl_back = findViewById(R.id.rl_back);
        ed_nick_name = findViewById(R.id.ed_nick_name);
        bt_save = findViewById(R.id.bt_save);
        // Prefills the current name and puts the cursor at its end; with no extra the field starts
        // empty.
        if (nickName != null) {
            ed_nick_name.setText(nickName);
            ed_nick_name.setSelection(nickName.length());
        }
        rl_back.setOnClickListener(this);
        bt_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.bt_save:
                // Trimmed first, so a name made only of spaces counts as empty and is rejected
                // before any request is sent.
                String name = ed_nick_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "设备名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new Dialog(this, R.style.progress_dialog);
                    progressDialog.setContentView(R.layout.dialog);
                    // Cancelable: back closes the dialog, but no request is cancelled here, so the
                    // callbacks of the running chain still run.
                    progressDialog.setCancelable(true);
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    progressDialog.show();
                    setNickName(name);
                }
                break;
        }
    }

    /**
     * 第一步：物联网平台 /uc/setDeviceNickName
     */
    private void setNickName(final String name) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("nickName", name);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/setDeviceNickName")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // Both SDK callbacks hop to the UI thread with runOnUiThread before they touch the dialog
        // or show toasts.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setDeviceNickName onFailure==" + e.getMessage());
                        fail("修改失败，请检查网络！");
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setDeviceNickName code==" + ioTResponse.getCode());
                        // Only code 200 moves on to the id lookup; any other code shows the
                        // platform's localized message.
                        if (ioTResponse.getCode() == 200) {
                            findDeviceId(name);
                        } else {
                            fail("修改失败：" + ioTResponse.getLocalizedMsg());
                        }
                    }
                });
            }
        });
    }

    /**
     * 第二步：在家庭的楼层房间列表里按 deviceName 找到服务器上的设备 id
     */
    private void findDeviceId(final String name) {
        // Sends the current home, role and user ids from MyApplication, each turned into text by
        // prefixing an empty string.
        OkHttpUtils.post().url("https://www.smarthome.example/wanTest01/homename/findhomelist")
                .addParams("homeid", "" + MyApplication.homeId)
                .addParams("roleid", "" + MyApplication.roleId)
                .addParams("userid", "" + MyApplication.userId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "findhomelist异常" + e.getMessage());
                fail("修改失败，请检查网络！");
            }

            @Override
            public void onResponse(String response, int id) {
                // -1 marks not found; it also stays -1 when the response cannot be parsed.
                int deviceId = -1;
                try {
                    // A parse error, a null bean or a null data list throws inside the try, so the
                    // outcome is the not-found message rather than a crash.
                    FloorBean floorBean = new Gson().fromJson(response, FloorBean.class);
                    for (FloorBean.Data floor : floorBean.getData()) {
                        if (floor.getHomeRooms() == null) {
                            continue;
                        }
                        for (FloorBean.HomeRooms room : floor.getHomeRooms()) {
                            if (room.getHomeDevices() == null) {
                                continue;
                            }
                            for (FloorBean.HomeDevices device : room.getHomeDevices()) {
                                // There is no break, so if several devices share the deviceName,
                                // the last one met in floor, room and device order wins; a null
                                // deviceName matches nothing.
                                if (deviceName != null && deviceName.equals(device.getDevicename())) {
                                    deviceId = device.getDeviceid();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "findhomelist解析异常" + e.getMessage());
                }
                if (deviceId == -1) {
                    fail("修改失败！");
                } else {
                    setLocalNickName(name, deviceId);
                }
            }
        });
    }

    /**
     * 第三步：服务器 homedevice/update
     */
    private void setLocalNickName(final String name, int deviceId) {
        // deviceId + "" turns the int into its decimal text, so 42 becomes "42".
        OkHttpUtils.post().url("https://www.smarthome.example/wanTest01/homedevice/update")
                .addParams("name", name)
                .addParams("deviceid", deviceId + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "homedevice/update异常" + e.getMessage());
                fail("修改失败，请检查网络！");
            }

            @Override
            public void onResponse(String response, int id) {
                // Success is only the exact body true; anything else, such as true with
                // surrounding spaces or a JSON object, goes to fail.
                if (response.equals("true")) {
                    progressDialog.dismiss();
                    Toast.makeText(SetNickNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    // Set before finish so that the result reaches the activity that started this
                    // one.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    fail("修改失败！");
                }
            }
        });
    }

    /**
     * Shared end of every failed step: it dismisses the dialog if one was made and shows the
     * message, and the screen stays open so the save can be tried again.
     */
    private void fail(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
