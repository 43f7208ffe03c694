/*
 * Shows a device-management screen with a back button, links to the all-devices and
 * firmware-update screens, and a badge (tv_sum) counting devices. On creation it posts the current
 * home, role and user ids from MyApplication, parses the reply with Gson into FloorBean, walks
 * floors, rooms and devices, and shows the number whose status id is "1". A second path,
 * getDeviceCount, asks the IoT API client for the account's bindings and sends the parsed list to
 * handler, which sets the same badge to the list size.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.family.DeviceAllActivity;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DeviceManageActivity extends Activity implements View.OnClickListener {

    private final String TAG = "DeviceManageActivity";

    private LinearLayout ll_device_upgrade;
    private RelativeLayout rl_back;
    private LinearLayout ll_device_all;

    private TextView tv_sum;

    /**
     * Holds the floor list from the latest successful findhomelist reply; it starts empty and is
     * replaced whole rather than merged.
     */
    private List<FloorBean.Data> floorBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        init();
    }

    /**
     * tv_sum must be looked up before getDeviceList runs, because the response callback writes to
     * it directly.
     */
    private void init() {
        ll_device_all = findViewById(R.id.ll_device_all);
        ll_device_upgrade = findViewById(R.id.ll_device_upgrade);
        rl_back = findViewById(R.id.rl_back);

        tv_sum = findViewById(R.id.tv_sum);

        ll_device_upgrade.setOnClickListener(this);
        ll_device_all.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        getDeviceList();
    }

    @Override
    public void onClick(View v) {
        // Each case is matched on the view id, so a clickable view added to the layout needs its
        // own case here or its click does nothing.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_device_all:
                startActivity(new Intent(DeviceManageActivity.this, DeviceAllActivity.class));
                break;

            case R.id.ll_device_upgrade:
                startActivity(new Intent(DeviceManageActivity.this, FirmwareUpdate.class));
                break;
        }
    }

    //* 获取设备信息*
    private void getDeviceCount() {
        // Requests page 1 with a page size of 1000, so at most the first 1000 bindings are ever
        // fetched and counted.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", 1);
        params.put("pageSize", 1000);
        final String apiPath = "/uc/listBindingByAccount";
        String apiVersion = "1.0.2";
        IoTRequest request = new IoTRequestBuilder()
                .setPath(apiPath)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(apiVersion)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        // The outcome reaches the UI only through handler: a toast for a non-200 code, message 0
        // for a list or for no data, and message 5 for a zero total.
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.d("tag", "onFailure");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                Log.e("ShouyeFragment", "绑定设备response的code：" + response.getCode());
                if (code != 200) {
                    // The toast is posted to handler so it runs on the thread that owns handler
                    // rather than on the callback's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceManageActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Object object = response.getData();
                if (object == null) {
                    // An empty message 0 carries a null obj, which handleMessage treats as an
                    // empty list and so hides the badge.
                    handler.sendEmptyMessage(0);
                    return;
                }
                // Data that is not a JSONObject is dropped without any message, leaving the badge
                // as it was.
                if (!(object instanceof org.json.JSONObject)) {
                    return;
                }
                try {
                    // total is compared as text, so a numeric 0 and a string "0" both become "0";
                    // a missing "total" or "data" key throws and lands in the catch below.
                    String total = String.valueOf(((org.json.JSONObject) object).get("total"));
                    if (total.equals("0")) {
                        Log.e("tag", " total = " + total.equals("0"));
                        handler.sendEmptyMessage(5);
                    } else {
                        org.json.JSONArray jsonArray = ((org.json.JSONObject) object).getJSONArray("data");
                        Log.e("tag", " jsonArray = " + jsonArray);
                        initBindDeviceList(jsonArray.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only what == 0 changes the UI; any other code, such as the 5 sent for a zero total, falls
     * through and leaves the badge untouched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                List<BindDeviceBean> datalist = (List<BindDeviceBean>) msg.obj;
                // For example, a list of 3 bindings shows "3"; null or an empty list hides the
                // badge.
                if (datalist != null && datalist.size() > 0) {
                    tv_sum.setVisibility(View.VISIBLE);
                    tv_sum.setText(datalist.size() + "");
                } else {
                    tv_sum.setVisibility(View.GONE);
                }
            }
        }

    };

    /**
     * Parses a JSON array of bindings into BindDeviceBean objects and hands the list to handler as
     * message 0, so the badge shows the list size.
     */
    private void initBindDeviceList(String data) {
        Gson gson = new Gson();
        Log.e("ShouYeFragment", "data==" + data);
        List<BindDeviceBean> bindList = gson.fromJson(data, new TypeToken<List<BindDeviceBean>>() {
        }.getType());
        Log.e("ShouYeFragment", "bindList集合大小:" + bindList.size());
        Message msg = new Message();
        msg.obj = bindList;
        msg.what = 0;
        handler.sendMessage(msg);

    }

    /**
     * Sends the three ids as form fields; appending "" turns each into its string form, so an
     * unset value is sent as whatever its text form is.
     */
    private void getDeviceList() {
        OkHttpUtils.post()
                .url("https://smarthome.example/wanTest01/homename/findhomelist")
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("roleid", MyApplication.roleId + "")
                .addParams("userid", MyApplication.userId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("DeviceManageActivity", "getRoomList异常" + e.getMessage());

                        // Any transport or HTTP error only shows a toast; the badge keeps its
                        // layout default.
                        Toast.makeText(DeviceManageActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("DeviceManageActivity", "getRoomList==" + response);
                        Log.e("DeviceManageActivity", "房间id==" + MyApplication.roomId);
                        // An empty reply skips parsing entirely, so the badge and floorBeanList
                        // keep their previous state.
                        if (!response.equals("")) {
                            Gson gson = new Gson();
                            FloorBean floorBean = gson.fromJson(response, FloorBean.class);
                            List<FloorBean.Data> data = floorBean.getData();
                            floorBeanList = data;//更新房间数据

                            //统计所有房间中状态为1的设备数量
                            List<String> floors = new ArrayList<>();
                            int roomsLength = 0;
                            int count = 0;
                            // Counts across all floors and rooms, for example floor A with devices
                            // of status "1" and "0" and floor B with one device of status "1"
                            // gives count 2 and shows "2"; a device whose status id is null would
                            // throw here.
                            for (int i = 0; i < data.size(); i++) {
                                roomsLength = data.get(i).getHomeRooms().size();

                                for (int j = 0; j < roomsLength; j++) {
                                    int devicesLength = data.get(i).getHomeRooms().get(j).getHomeDevices().size();
                                    for (int k = 0; k < devicesLength; k++) {

                                        if (data.get(i).getHomeRooms().get(j).getHomeDevices().get(k).getDevicestatusid().equals("1")) {
                                            Log.e("DeviceManageActivity", "设备名=" + data.get(i).getHomeRooms().get(j).getHomeDevices().get(k).getDevicename());
                                            count++;
                                        }
                                    }
                                }
                            }
                            Log.e("DeviceManageActivity", "设备总数==" + count);
                            // A count of zero hides the badge instead of showing "0".
                            if (count > 0) {
                                tv_sum.setText(count + "");
                                tv_sum.setVisibility(View.VISIBLE);
                            } else {
                                tv_sum.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }
}
