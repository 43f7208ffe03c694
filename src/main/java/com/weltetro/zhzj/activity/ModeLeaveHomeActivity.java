/*
 * Turns off a set of smart-home devices when the start button is tapped. The chain runs as
 * getBindDevice (the IoT account's bound devices), then initBindDeviceList, then getDeviceList
 * (the home's rooms over HTTP), then the handler's case 0, which groups devices by product key on
 * a background thread. From there, setProperties, setDeviceValue and setAliYunProperties send one
 * property-set request per channel. A bound device is switched off only if a room device with
 * status "1" has the same name and the user has not excluded that name through
 * DeviceFilterActivity. Fields hold the state between these asynchronous steps, so each step
 * relies on the previous one having filled them.
 */
package com.weltetro.zhzj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.weltetro.zhzj.family.DeviceFilterActivity;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离家模式
 */
public class ModeLeaveHomeActivity extends Activity {

    private final String TAG = ModeLeaveHomeActivity.class.getSimpleName();

    private Button bt_start;
    private RelativeLayout rl_back;
    private ImageView iv_set;
    /**
     * Passed to startActivityForResult for the filter screen. onActivityResult does not compare
     * requestCode, so any RESULT_OK reply that carries data is taken as the filter list.
     */
    private final int REQUESTCODE = 1;

    //一路智能开关
    private final String zigbeeSwitch1 = "a10dydO0G7N";
    //二路智能开关
    private final String zigbeeSwitch2 = "a12H1lKlj7A";
    //三路智能开关
    private final String zigbeeSwitch3 = "a1szU59m7Ic";
    /**
     * Product key for the switch model whose devices receive the four PowerSwitch writes in
     * properties4. addDeviceByKey and setDeviceValue both compare against it with equals.
     */
    private final String zigbeeSwitch4 = "a1Ima76eQoK";
    //智能窗帘
    private final String zigbeeCurtain = "a1L91YKyDca";
    //zigbee ProductKey 一路智能开关集合
    private List<BindDeviceBean> switchList1 = new ArrayList<>();
    //zigbee ProductKey 二路智能开关集合
    private List<BindDeviceBean> switchList2 = new ArrayList<>();
    //zigbee ProductKey 三路智能开关集合
    private List<BindDeviceBean> switchList3 = new ArrayList<>();
    /**
     * Filled by addDeviceByKey with devices whose product key equals zigbeeSwitch4. Drained by
     * setProperties on the background thread.
     */
    private List<BindDeviceBean> switchList4 = new ArrayList<>();
    //zigbee ProductKey 智能窗帘设备集合
    private List<BindDeviceBean> curtainList = new ArrayList<>();

    /**
     * Each entry is the JSON text of one property set to 0. setDeviceValue sends one request per
     * entry, so a device with properties2 gets two requests: PowerSwitch_1 then PowerSwitch_2.
     */
    List<String> properties1 = new ArrayList<>();
    List<String> properties2 = new ArrayList<>();
    List<String> properties3 = new ArrayList<>();
    List<String> properties4 = new ArrayList<>();
    List<String> curtainProperties = new ArrayList<>();

    //用户绑定设备集合
    private List<BindDeviceBean> bindList = new ArrayList<>();
    //页面需要显示的设备
    private List<BindDeviceBean> showList = new ArrayList<>();
    //接收需要被过滤的设备
    private List<String> filterDeviceNameList = new ArrayList<>();
    /**
     * Guards the start button so getBindDevice is not started again while the sequence is running.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_leave_home);

        init();
    }

    /**
     * Wires the three views and fills the per-model property lists. The lists must be filled
     * before any setDeviceValue call, and onCreate guarantees this because a click cannot happen
     * earlier.
     */
    private void init() {
        bt_start = findViewById(R.id.bt_start);
        rl_back = findViewById(R.id.rl_back);
        iv_set = findViewById(R.id.iv_set);

        bt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClick) {
                    Toast.makeText(ModeLeaveHomeActivity.this, "正在开启离家模式！", Toast.LENGTH_SHORT).show();
                    //获取绑定设备列表
                    getBindDevice();
                    // The flag and the disabled button together let the leave-home sequence start
                    // at most once. Only a failed binding request, which fetched nothing, resets
                    // them.
                    isClick = true;
                    bt_start.setPressed(true);
                    bt_start.setClickable(false);
                }
            }
        });

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModeLeaveHomeActivity.this, DeviceFilterActivity.class);
                startActivityForResult(intent, REQUESTCODE);
            }
        });

        // One entry per channel, so the list size equals the request count per device. A
        // three-channel switch yields three requests, and a curtain yields one CurtainOperation
        // write.
        properties1.add("{\"PowerSwitch_1\":0}");
        properties2.add("{\"PowerSwitch_1\":0}");
        properties2.add("{\"PowerSwitch_2\":0}");
        properties3.add("{\"PowerSwitch_1\":0}");
        properties3.add("{\"PowerSwitch_2\":0}");
        properties3.add("{\"PowerSwitch_3\":0}");
        properties4.add("{\"PowerSwitch_1\":0}");
        properties4.add("{\"PowerSwitch_2\":0}");
        properties4.add("{\"PowerSwitch_3\":0}");
        properties4.add("{\"PowerSwitch_4\":0}");
        curtainProperties.add("{\"CurtainOperation\":0}");

    }

    /**
     * Requests the account's bindings as a single page: pageNo 1 with pageSize 100000. On success,
     * the JSON array under "data" is handed to initBindDeviceList, which continues the chain.
     */
    private void getBindDevice() {
        // 1.准备参数
        Map<String, Object> ioTAPIParams = new HashMap<>();
        ioTAPIParams.put("pageNo", 1);//页码
        ioTAPIParams.put("pageSize", 100000);//每页条数
        // 2.定义IoTRequest，需要指定path、参数和版本等
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(ioTAPIParams)
                .build();
        // 3.发起请求
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d("tag", "onFailure");
                // The failure path is posted through handler, which is created on the main thread
                // with the activity, so the Toast and the button reset run there rather than on
                // the callback's thread.
                ModeLeaveHomeActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ModeLeaveHomeActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        isClick = false;
                        bt_start.setPressed(false);
                        bt_start.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                Log.e("ShouyeFragment", "绑定设备response的code：" + response.getCode());
                // Only code 200 continues the chain. Any other code shows the server's localized
                // message, and isClick stays true, so the button stays disabled.
                if (code == 200) {
                    Object data = response.getData();
                    // A null payload means the account has no bindings. Message 5 goes to the
                    // handler, whose switch only acts on what == 0.
                    if (data == null) {//说明没有绑定设备
                        ModeLeaveHomeActivity.this.handler.sendEmptyMessage(5);
                    } else {
                        if (data instanceof JSONObject) {
                            try {
                                // String.valueOf gives the same text whether "total" arrives as a
                                // number or a string, so 0 and "0" both match the check below.
                                String total = String.valueOf(((JSONObject) data).get("total"));
                                if (total.equals("0")) {
                                    Log.e(TAG, " total = " + total.equals("0"));
                                    ModeLeaveHomeActivity.this.handler.sendEmptyMessage(5);
                                    return;
                                }
                                JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                                Log.e(TAG, " jsonArray = " + jsonArray);

                                // Re-serialises the array so Gson can map it onto BindDeviceBean
                                // in initBindDeviceList.
                                initBindDeviceList(jsonArray.toString());
                            } catch (Exception e) {
                                // A missing key or a parse error ends the chain here, with only a
                                // stack trace. The button stays disabled.
                                e.printStackTrace();
                            }
                        }
                    }

                } else {
                    ModeLeaveHomeActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ModeLeaveHomeActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        });
    }


    /**
     * 获取绑定设备信息
     */
    private void initBindDeviceList(String data) {

        // Parses the bindings and appends them to bindList rather than replacing it. It then calls
        // getDeviceList, which matches them against the home's room devices.
        Gson gson = new Gson();
        Log.e("ShouYeFragment", "data==" + data);
        List<BindDeviceBean> bindDeviceBeanList =
                gson.fromJson(data, new TypeToken<List<BindDeviceBean>>() {
                }.getType());
        bindList.addAll(bindDeviceBeanList);

        Log.e("ShouYeFragment", "bindList集合大小:" + bindList.size());
        //设备列表
        getDeviceList();

    }

    /**
     * 查询设备属性值
     */
    private void getCloseProperties(String iotId) {
        //设置参数
        Map<String, Object> apiParams = new HashMap<>();
        apiParams.put("iotId", iotId);
        //请求
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/thing/properties/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(apiParams)
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d(TAG, "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
            }
        });
    }

    //按ProductKey把设备分到对应的集合
    private void addDeviceByKey(String productKey, BindDeviceBean deviceBean) {
        // Puts each device into at most one list because every match returns. A product key that
        // matches none of the five constants is dropped, so that device is never sent a command.
        if (productKey.equals(zigbeeSwitch1)) {
            switchList1.add(deviceBean);
            return;
        }
        if (productKey.equals(zigbeeSwitch2)) {
            switchList2.add(deviceBean);
            return;
        }
        if (productKey.equals(zigbeeSwitch3)) {
            switchList3.add(deviceBean);
            return;
        }
        if (productKey.equals(zigbeeSwitch4)) {
            switchList4.add(deviceBean);
            return;
        }
        if (productKey.equals(zigbeeCurtain)) {
            curtainList.add(deviceBean);
        }
    }

    //设置离开模式下的各项属性值
    private void setDeviceValue(BindDeviceBean deviceBean) {

        // Reuses one apiParams map for all of a device's requests and replaces "items" before each
        // send. For example, a zigbeeSwitch3 device causes three sends, carrying
        // {"PowerSwitch_1":0}, {"PowerSwitch_2":0} and {"PowerSwitch_3":0} in that order. A
        // product key outside the five constants sends nothing.
        Map<String, Object> apiParams = new HashMap<>();
        apiParams.put("iotId", deviceBean.getIotId());
        if (deviceBean.getProductKey().equals(zigbeeSwitch1)) {
            int i = 0;
            while (i < properties1.size()) {
                // fastjson parses the stored text into a JSONObject, so "items" is sent as an
                // object and not as a quoted string.
                apiParams.put("items", com.alibaba.fastjson.JSONObject.parseObject(properties1.get(i)));
                setAliYunProperties(apiParams);
                Log.e(TAG, "设备名=" + deviceBean.getDeviceName() + ",设备属性items==" + apiParams.get("items"));
                i++;
            }
        } else if (deviceBean.getProductKey().equals(zigbeeSwitch2)) {
            int i = 0;
            while (i < properties2.size()) {
                apiParams.put("items", com.alibaba.fastjson.JSONObject.parseObject(properties2.get(i)));
                setAliYunProperties(apiParams);
                Log.e(TAG, "设备名=" + deviceBean.getDeviceName() + ",设备属性items==" + apiParams.get("items"));
                i++;
            }
        } else if (deviceBean.getProductKey().equals(zigbeeSwitch3)) {
            int i = 0;
            while (i < properties3.size()) {
                apiParams.put("items", com.alibaba.fastjson.JSONObject.parseObject(properties3.get(i)));
                setAliYunProperties(apiParams);
                Log.e(TAG, "设备名=" + deviceBean.getDeviceName() + ",设备属性items==" + apiParams.get("items"));
                i++;
            }
        } else if (deviceBean.getProductKey().equals(zigbeeSwitch4)) {
            int i = 0;
            while (i < properties4.size()) {
                apiParams.put("items", com.alibaba.fastjson.JSONObject.parseObject(properties4.get(i)));
                setAliYunProperties(apiParams);
                Log.e(TAG, "设备名=" + deviceBean.getDeviceName() + ",设备属性items==" + apiParams.get("items"));
                i++;
            }
        } else if (deviceBean.getProductKey().equals(zigbeeCurtain)) {
            int i = 0;
            while (i < curtainProperties.size()) {
                apiParams.put("items", com.alibaba.fastjson.JSONObject.parseObject(curtainProperties.get(i)));
                setAliYunProperties(apiParams);
                Log.e(TAG, "设备名=" + deviceBean.getDeviceName() + ",设备属性items==" + apiParams.get("items"));
                i++;
            }
        }
    }


    /**
     * Sends one /thing/properties/set request. The outcome is only logged, as the exception
     * message or the response code, so nothing reports a failed switch-off to the user.
     */
    private void setAliYunProperties(Map<String, Object> apiParams) {

        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath("/thing/properties/set")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(apiParams)
                .build();
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.e(TAG, "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                final int code = response.getCode();
                Log.e(TAG, "ioTResponse==" + code);
            }
        });
    }

    //遍历执行系列设备的离家属性改变命令
    private void setProperties(List<BindDeviceBean> switchList) {
        // Calls setDeviceValue for each device in list order. An empty list sends nothing.
        int i = 0;
        while (i < switchList.size()) {
            setDeviceValue(switchList.get(i));
            i++;
        }
    }

    // 设备列表
    private void getDeviceList() {
        // Without a user or home id, the chain stops here silently, and the start button stays
        // disabled.
        if (MyApplication.userId == 0 || MyApplication.homeId == 0) {
            return;
        }

        // Fetches the home's floors, rooms and devices. The ids are sent as their decimal text.
        OkHttpUtils
                .post()//
                .url("https://www.smarthome.example/wanTest01/homename/findhomelist")//
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("roleid", MyApplication.roleId + "")
                .addParams("userid", MyApplication.userId + "")
                .build()//
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常" + e.getMessage());
                        // Shows the same failure text as the binding request, but it does not
                        // reset isClick or re-enable the button.
                        Toast.makeText(ModeLeaveHomeActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getRoomList==" + response);
                        Log.e(TAG, "房间id==" + MyApplication.roomId);
                        Log.e(TAG, "homeid==" + MyApplication.homeId);
                        Log.e(TAG, "roleid==" + MyApplication.roleId);
                        Log.e(TAG, "userid==" + MyApplication.userId);
                        // An empty body is ignored. Otherwise Gson maps it onto FloorBean, and an
                        // empty data list also ends the chain.
                        if (!response.equals("")) {
                            FloorBean floorBean = new Gson().fromJson(response, FloorBean.class);
                            List<FloorBean.Data> list = floorBean.getData();
                            if (list.size() == 0) {
                                return;
                            }

                            floorBeanList = list;
                            List<FloorBean.HomeDevices> filterList = new ArrayList<>();

                            //遍历设备集合获取可用设备
                            for (int j = 0; j < floorBeanList.size(); j++) {
                                for (int k = 0; k < floorBeanList.get(j).getHomeRooms().size(); k++) {
                                    for (int i = 0; i < floorBeanList.get(j).getHomeRooms().get(k).getHomeDevices().size(); i++) {
                                        FloorBean.HomeDevices device = floorBeanList.get(j).getHomeRooms().get(k).getHomeDevices().get(i);
                                        //剔除状态不为1的设备
                                        if (device.getDevicestatusid().equals("1")) {
                                            Log.e(TAG, "设备名=" + device.getDevicename());
                                            filterList.add(device);
                                        }
                                    }
                                }
                            }
                            Log.e(TAG, "可见设备集合filterList大小=" + filterList.size());

                            //循环获取绑定设备中可显示的设备
                            for (int i = 0; i < bindList.size(); i++) {
                                for (int j = 0; j < filterList.size(); j++) {
                                    if (bindList.get(i).getDeviceName().equals(filterList.get(j).getDevicename())) {
                                        showList.add(bindList.get(i));
                                    }
                                }
                            }

                            Log.e(TAG, "showList大小==" + showList.size());

                            // The message carries showList, but case 0 reads the showList field
                            // directly rather than msg.obj.
                            Message message = new Message();
                            message.obj = showList;
                            message.what = 0;
                            handler.sendMessage(message);

                        }

                    }
                });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.e(TAG, "handle................");

                    // An empty filter list skips straight to grouping. Otherwise excluded names
                    // are removed first, so those devices are never grouped or switched.
                    if (filterDeviceNameList.size() > 0) {
                        //先根据传过来的设备名过滤数据
                        Iterator<BindDeviceBean> iterator = showList.iterator();
                        // Removing through the iterator is what allows deleting from showList
                        // during the walk. Calling showList.remove here would make the next
                        // iterator.next() throw ConcurrentModificationException.
                        while (iterator.hasNext()) {
                            BindDeviceBean bindDevice = iterator.next();
                            for (int i = 0; i < filterDeviceNameList.size(); i++) {
                                if (bindDevice.getDeviceName().equals(filterDeviceNameList.get(i))) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }

                        for (int i = 0; i < showList.size(); i++) {
                            //按ProductKey把设备分到对应的集合
                            addDeviceByKey(showList.get(i).getProductKey(), showList.get(i));
                        }

                    } else {
                        for (int i = 0; i < showList.size(); i++) {
                            //按ProductKey把设备分到对应的集合
                            addDeviceByKey(showList.get(i).getProductKey(), showList.get(i));
                        }
                    }


                    // Runs the grouped lists in a fixed order: one-, two-, three- and four-channel
                    // switches, then curtains. Each send is itself asynchronous, so the responses
                    // can arrive in any order.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            //遍历执行系列设备的离家属性改变命令
                            setProperties(switchList1);
                            setProperties(switchList2);
                            setProperties(switchList3);
                            setProperties(switchList4);
                            setProperties(curtainList);
                        }
                    }.start();
                    break;
            }
        }
    };

    /**
     * Holds the floors from the last successful room-list response, and the nested device walk in
     * getDeviceList reads it.
     */
    private List<FloorBean.Data> floorBeanList = new ArrayList<>();


    /**
     * 接收过滤设备
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the exclusion list with the names returned by DeviceFilterActivity. The list
        // only takes effect if this arrives before the handler's case 0 runs, because grouping
        // happens once per started sequence.
        if (resultCode == Activity.RESULT_OK && data != null) {
            filterDeviceNameList = data.getStringArrayListExtra("deviceNameList");
            Log.e(TAG, "过滤设备的集合大小=" + filterDeviceNameList.size());

        }
    }
}
