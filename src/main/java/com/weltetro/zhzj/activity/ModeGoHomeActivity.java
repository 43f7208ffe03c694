/*
 * Sends fixed property values to the current user's home devices when the start button is pressed:
 * PowerSwitch channels set to 1 on switches and CurtainOperation set to 1 on curtains. The click
 * fetches every device bound to the account through the IoT API client. It then posts to the home
 * server for the floor, room and device tree, and keeps in showList the bound devices whose name
 * matches a device there with status id "1". The handler receives that list on the main thread as
 * message 0. It drops the names chosen in DeviceFilterActivity, sorts the rest into five lists by
 * product key, and hands them to a background thread that sends one property-set request per
 * property string. bindList, showList and the group lists are fields shared by these steps and are
 * only appended to, while filterDeviceNameList is replaced whenever the filter screen returns OK.
 */
package com.weltetro.zhzj.activity;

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
 * 回家模式
 */
public class ModeGoHomeActivity extends Activity {

    private final String TAG = "ModeGoHomeActivity";
    /**
     * Passed to startActivityForResult; onActivityResult never compares against it and checks only
     * the result code and that the intent is non-null.
     */
    private final int REQUESTCODE = 0x0001;// request code
    private Button bt_start;
    private RelativeLayout rl_back;
    private ImageView iv_set;
    /**
     * The five product keys are compared by exact string equality in addDeviceByKey and
     * setDeviceValue; a device whose key matches none of them lands in no group and receives no
     * command.
     */
    private final String zigbeeSwitch1 = "a10dydO0G7N";// zigbee1路灯
    private final String zigbeeSwitch2 = "a12H1lKlj7A"; // zigbee2路灯
    private final String zigbeeSwitch3 = "a1szU59m7Ic";// zigbee3路灯
    private final String zigbeeSwitch4 = "a1Ima76eQoK"; // zigbee4路灯
    private final String zigbeeCurtain = "a1L91YKyDca";// zigbee窗帘
    /**
     * Filled only in handler case 0 and read by the thread started right after; Thread.start makes
     * these earlier writes visible to that thread.
     */
    private List<BindDeviceBean> switchList1 = new ArrayList<>();
    private List<BindDeviceBean> switchList2 = new ArrayList<>();
    private List<BindDeviceBean> switchList3 = new ArrayList<>();
    private List<BindDeviceBean> switchList4 = new ArrayList<>();
    private List<BindDeviceBean> curtainList = new ArrayList<>();
    /**
     * Each element becomes its own set request, so the groups send 1, 2, 3, 4 and 1 requests per
     * device respectively.
     */
    List<String> properties1 = new ArrayList<>();
    List<String> properties2 = new ArrayList<>();
    List<String> properties3 = new ArrayList<>();
    List<String> properties4 = new ArrayList<>();
    List<String> curtainProperties = new ArrayList<>();
    /**
     * Every device bound to the account, appended by initBindDeviceList from the binding query.
     */
    private List<BindDeviceBean> bindList = new ArrayList<>();// bindDeviceBean list
    /**
     * Bound devices that also appear in the home server's device tree; the same bean can appear
     * more than once when several tree entries share its name.
     */
    private List<BindDeviceBean> showList =new ArrayList<>();//可见的设备
    /**
     * Device names to exclude, matched with exact equals against BindDeviceBean.getDeviceName.
     */
    private List<String>filterDeviceNameList = new ArrayList<>();//过滤的设备名称集合
    int count = 0;
    private boolean isClick = false;
    /**
     * A Handler built without a Looper uses the looper of the creating thread; this field is
     * initialized while the activity is constructed on the main thread, so handleMessage and
     * posted runnables run there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is acted on, and it reads the showList field directly rather than
            // msg.obj.
            switch (msg.what){
                case 0:
                    Log.e(TAG,"handle................");
                    //需要先过滤设备，后按产品key分组
                    if(filterDeviceNameList.size() > 0){
                        // Removal goes through the iterator because removing from the list inside
                        // its own iteration would throw ConcurrentModificationException; for
                        // example showList [A, B, C] with filter [B] leaves [A, C].
                        for (Iterator<BindDeviceBean> it = showList.iterator(); it.hasNext();) {
                            BindDeviceBean item = it.next();
                            for (int i = 0; i < filterDeviceNameList.size(); i++) {
                                if (item.getDeviceName().equals(filterDeviceNameList.get(i))) {
                                    it.remove();
                                    break;
                                }
                            }
                        }
                        // Grouping happens after filtering, so excluded devices never reach the
                        // group lists that the thread below reads.
                        for (int i = 0; i < showList.size(); i++) {
                            addDeviceByKey(showList.get(i).getProductKey(), showList.get(i));
                        }
                    }else{
                        for (int i = 0; i < showList.size(); i++) {
                            addDeviceByKey(showList.get(i).getProductKey(), showList.get(i));
                        }
                    }
                    // The network sends run off the main thread; each setProperties call loops
                    // over its group and calls setDeviceValue for each device.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // Groups are dispatched in this order, switches first and curtains
                            // last, though when each request completes is up to the client.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_go_home);
        init();
    }

    private void init() {
        bt_start = findViewById(R.id.bt_start);
        rl_back = findViewById(R.id.rl_back);
        iv_set = findViewById(R.id.iv_set);
        bt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs only once per screen: bindList and showList are only appended to and
                // never cleared, so a second run would add every device again and repeat every
                // command. Only a failed binding request, which appended nothing, allows another.
                if(!isClick){
                    Toast.makeText(ModeGoHomeActivity.this, "正在开启回家模式！", Toast.LENGTH_SHORT).show();
                    getBindDevice();
                    isClick = true;
                    // Keeps the button looking pressed while the mode is being started, since it
                    // is no longer clickable.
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
                // The chosen names come back through onActivityResult and only affect a run whose
                // handler case 0 happens afterwards.
                Intent intent = new Intent(ModeGoHomeActivity.this, DeviceFilterActivity.class);
                startActivityForResult(intent, REQUESTCODE);
            }
        });

        //设置zigbee路灯属性数据
        properties1.add("{\"PowerSwitch_1\":1}");
        //设置zigbee2路灯属性数据
        properties2.add("{\"PowerSwitch_1\":1}");
        properties2.add("{\"PowerSwitch_2\":1}");
        //设置zigbee3路灯属性数据
        properties3.add("{\"PowerSwitch_1\":1}");
        properties3.add("{\"PowerSwitch_2\":1}");
        properties3.add("{\"PowerSwitch_3\":1}");
        //设置zigbee4路灯属性数据
        properties4.add("{\"PowerSwitch_1\":1}");
        properties4.add("{\"PowerSwitch_2\":1}");
        properties4.add("{\"PowerSwitch_3\":1}");
        properties4.add("{\"PowerSwitch_4\":1}");
        //设置zigbee窗帘属性数据
        curtainProperties.add("{\"CurtainOperation\":1}");
    }

    /**
     * 查询已绑定的设备
     */
    private void getBindDevice() {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", 1);
        // Asks for one very large page so every binding comes back in a single response; only page
        // 1 is ever requested.
        params.put("pageSize", 100000);// 每次返回多少个设备
        IoTRequest getBindListRequest = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // A fresh client comes from the factory for every request in this class.
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(getBindListRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Nothing was fetched or sent: the user is told, and the button can start the mode
                // again.
                Log.d("tag", "onFailure");
                // The Toast and button reset run through the main-thread handler rather than
                // directly on the callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ModeGoHomeActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        isClick = false;
                        bt_start.setPressed(false);
                        bt_start.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                // Held in a final local so the runnable posted for a non-200 code can show it.
                final String localizeMsg = ioTResponse.getLocalizedMsg();
                Log.e(TAG, "绑定设备response的code：" + ioTResponse.getCode());
                if (code == 200) { // 200代表成功
                    Object data = ioTResponse.getData();
                    if (data == null) {
                        // Message 5 marks "no bound devices"; handleMessage has no case for it, so
                        // nothing further runs.
                        handler.sendEmptyMessage(5);// 无绑定设备
                    } else {
                        if (data instanceof JSONObject) {
                            try {
                                // Reading through get and String.valueOf makes a numeric 0 and a
                                // string "0" both compare equal to "0".
                                String total = String.valueOf(((JSONObject) data).get("total"));
                                if (total.equals("0")) {
                                    Log.e(TAG, " total = " + total.equals("0"));
                                    handler.sendEmptyMessage(5);// 无绑定设备
                                } else {
                                    // jsonArray里就是绑定的设备
                                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                                    Log.e(TAG, " jsonArray = " + jsonArray);
                                    // The array is turned back into a string so Gson can map it to
                                    // BindDeviceBean objects.
                                    initBindDeviceList(jsonArray.toString());
                                }
                            } catch (Exception e) {
                                // Any JSON error is only printed, and the chain stops without
                                // reaching getDeviceList.
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Any code other than 200 shows the server's localized message and goes no
                    // further.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //获取绑定设备异常
                            Toast.makeText(ModeGoHomeActivity.this, localizeMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    // 加载绑定的设备
    private void initBindDeviceList(String data) {
        Gson gson = new Gson();
        Log.e(TAG, "data==" + data);
        // The TypeToken supplies the full generic type, which erasure would otherwise lose, so
        // Gson builds BindDeviceBean elements and not maps.
        List<BindDeviceBean> list = gson.fromJson(data, new TypeToken<List<BindDeviceBean>>() {
        }.getType());
        // Appended, not replaced, so a second successful query would add the same bindings again.
        bindList.addAll(list);
        Log.e(TAG, "bindList集合大小:" + bindList.size());
        // The home tree is fetched only after bindList is filled, because the name match that
        // builds showList needs it.
        getDeviceList();
    }

    /**
     * 获取设备的属性
     *
     * @param iotId
     */
    private void getCloseProperties(String iotId) {
        // 返回最后一次上报的属性值
        Map<String, Object> params = new HashMap<>();
        // Requests the last reported property values of one device; a non-empty result is only
        // logged, and a null result or total "0" sends message 5.
        params.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/properties/get")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e(TAG, "ioTResponse==" + String.valueOf(ioTResponse.getData()));
                Object data = ioTResponse.getData();
                if (data == null) {
                    handler.sendEmptyMessage(5);
                } else {
                    if (data instanceof JSONObject) {
                        try {
                            String total = String.valueOf(((JSONObject) data).get("total"));
                            if (total.equals("0")) {
                                Log.e(TAG, " total = " + total.equals("0"));
                                handler.sendEmptyMessage(5);
                            } else {
                                // The array is read only to be logged.
                                JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                                Log.e(TAG, " jsonArray = " + jsonArray);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 按设备产品key给设备分组
     */
    private void addDeviceByKey(String productKey, BindDeviceBean bean) {
        // A bean whose key matches none of the five is logged here and otherwise dropped.
        Log.e(TAG, "设备名addDeviceByKey=" + bean.getDeviceName());
        if (productKey.equals(zigbeeSwitch1)) {
            switchList1.add(bean);
        } else if (productKey.equals(zigbeeSwitch2)) {
            switchList2.add(bean);
        } else if (productKey.equals(zigbeeSwitch3)) {
            switchList3.add(bean);
        }else if(productKey.equals(zigbeeSwitch4)){
            switchList4.add(bean);
        }else if(productKey.equals(zigbeeCurtain)){
            curtainList.add(bean);
        }
    }

    /**
     * 设置设备
     *
     * @param bean
     */
    private void setDeviceValue(BindDeviceBean bean) {
        // One map is reused for every request of this device, with "items" replaced before each
        // send so each request carries a single property.
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", bean.getIotId());
        // The product key picks the property list; for example a device with zigbeeSwitch2 sends
        // PowerSwitch_1:1 and then PowerSwitch_2:1.
        if (bean.getProductKey().equals(zigbeeSwitch1)) {
            for (int i = 0; i < properties1.size(); i++) {
                params.put("items", com.alibaba.fastjson.JSONObject.parseObject(properties1.get(i)));
                setAliYunProperties(params);
                Log.e(TAG, "设备名=" + bean.getDeviceName() + ",设备属性items==" + params.get("items"));
            }

        } else if (bean.getProductKey().equals(zigbeeSwitch2)) {
            for (int i = 0; i < properties2.size(); i++) {
                params.put("items", com.alibaba.fastjson.JSONObject.parseObject(properties2.get(i)));
                setAliYunProperties(params);
                Log.e(TAG, "设备名=" + bean.getDeviceName() + ",设备属性items==" + params.get("items"));
            }
        }else if(bean.getProductKey().equals(zigbeeSwitch3)){
            for (int i = 0; i < properties3.size(); i++) {
                params.put("items", com.alibaba.fastjson.JSONObject.parseObject(properties3.get(i)));
                setAliYunProperties(params);
                Log.e(TAG, "设备名=" + bean.getDeviceName() + ",设备属性items==" + params.get("items"));
            }
        } else if(bean.getProductKey().equals(zigbeeSwitch4)){
            for (int i = 0; i < properties4.size(); i++) {
                params.put("items", com.alibaba.fastjson.JSONObject.parseObject(properties4.get(i)));
                setAliYunProperties(params);
                Log.e(TAG, "设备名=" + bean.getDeviceName() + ",设备属性items==" + params.get("items"));
            }
        }else if (bean.getProductKey().equals(zigbeeCurtain)) {
            for (int i = 0; i < curtainProperties.size(); i++) {
                params.put("items", com.alibaba.fastjson.JSONObject.parseObject(curtainProperties.get(i)));
                setAliYunProperties(params);
                Log.e(TAG, "设备名=" + bean.getDeviceName() + ",设备属性items==" + params.get("items"));
            }
        }
    }

    /**
     * 设置实际设备信息属性值
     *
     * @param params
     */
    private void setAliYunProperties(Map<String, Object> params) {
        // Every set request goes to the same path with the caller's iotId and items; both
        // callbacks only log, so a failed set is neither retried nor shown.
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/properties/set")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e(TAG, "ioTResponse==" + ioTResponse.getCode());
            }
        });
    }

    /**
     * 给列表中的每个设备设置属性
     */
    private void setProperties(List<BindDeviceBean> list) {
        // Walks the group in order and sends each device's commands through setDeviceValue.
        for (int j = 0; j < list.size(); j++) {
            setDeviceValue(list.get(j));
        }
    }

    /**
     * Holds the floor list from the last home-tree response.
     */
    private List<FloorBean.Data> floorBeanList = new ArrayList<>();

    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        // Nothing is requested when homeId or userId is 0; roleId is sent without such a check.
        if (MyApplication.homeId == 0 || MyApplication.userId == 0) {
            return;
        }
        // The ids are sent as decimal strings built by concatenation with "".
        OkHttpUtils
                .post()
                .url("https://www.homeserver.example/wanTest01/homename/findhomelist")
                .addParams("homeid", "" + MyApplication.homeId)
                .addParams("roleid", "" + MyApplication.roleId)
                .addParams("userid", "" + MyApplication.userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常" + e.getMessage());
                        Toast.makeText(ModeGoHomeActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getRoomList==" + response);
                        Log.e(TAG, "房间id==" + MyApplication.roomId);
                        Log.e(TAG, "homeid==" + MyApplication.homeId);
                        Log.e(TAG, "roleid==" + MyApplication.roleId);
                        Log.e(TAG, "userid==" + MyApplication.userId);
                        // An empty body is skipped, so no message is sent and no command goes out.
                        if (!response.equals("")) {
                            //将返回的json数据 解析成  JavaBean对象
                            Gson gson = new Gson();
                            FloorBean bean = gson.fromJson(response, FloorBean.class);
                            List<FloorBean.Data> data = bean.getData();
                            // A home with no floors ends the chain here without messaging the
                            // handler.
                            if (data.size() == 0) {
                                return;
                            }
                            floorBeanList = data;
                            List<FloorBean.HomeDevices> filterList = new ArrayList<>();
                            // Walks floors, then the rooms of each floor, then the devices of each
                            // room.
                            for (int i = 0; i < floorBeanList.size(); i++) {// 楼层
                                for (int j = 0; j < floorBeanList.get(i).getHomeRooms().size(); j++) {// 每个楼层里的房间数
                                    for (int k = 0; k < floorBeanList.get(i).getHomeRooms().get(j).getHomeDevices().size(); k++) {
                                        FloorBean.HomeDevices device = floorBeanList.get(i).getHomeRooms().get(j).getHomeDevices().get(k);
                                        // Only devices whose status id equals the string "1" are
                                        // collected; this is the set the later log calls visible.
                                        if(device.getDevicestatusid().equals("1")){
                                            Log.e(TAG,"设备名="+floorBeanList.get(i).getHomeRooms().get(j).getHomeDevices().get(k).getDevicename());
                                            filterList.add(device);
                                        }
                                    }
                                }
                            }
                            Log.e(TAG,"可见设备集合filterList大小="+filterList.size());
                            //遍历aliyun中绑定的设备
                            for (int i = 0; i < bindList.size(); i++) {
                                //遍历可见的设备集合
                                for (int j = 0; j < filterList.size(); j++) {
                                    //如果aliyun中的设备和url中的设备相同，则添加。
                                    if (bindList.get(i).getDeviceName().equals(filterList.get(j).getDevicename())) {
                                        showList.add(bindList.get(i));
                                    }
                                }
                            }
                            Log.e(TAG,"showList大小=="+showList.size());
                            // what 0 triggers filtering, grouping and sending in the handler on
                            // the main thread.
                            Message message = new Message();
                            message.obj = showList;
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries an intent changes the filter; a cancelled filter screen
        // keeps the previous list.
        if(resultCode == RESULT_OK && data != null){
            // Replaces the whole list with the returned names rather than merging them.
            filterDeviceNameList = data.getStringArrayListExtra("deviceNameList");
            Log.e(TAG,"过滤设备的集合大小="+filterDeviceNameList.size());
        }
    }
}
