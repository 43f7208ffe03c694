/*
 * Shows one device's settings: its name, its floor and room, and a delete action. The device comes
 * in as a serialized "bean" extra. Setup copies the bean into fields and loads the home's floor
 * and room list over HTTP into floorBeanList, which the room popup's two linked wheels and the
 * confirm button then index into. Deleting a gateway first lists its sub-devices on a background
 * thread and passes them to handler as message 2. That either batch-deletes the gateway and its
 * sub-devices on the server or falls back to deleteDevice; other devices go straight to
 * deleteDevice. Every successful unbind posts message 1, which shows a toast and closes the
 * screen.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.weltetro.zhzj.activity.SetNickNameActivity;
import com.weltetro.zhzj.family.adapter.WheelFloorAdapter;
import com.weltetro.zhzj.family.adapter.WheelRoomAdapter;
import com.weltetro.zhzj.family.bean.DevicePositionBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.bean.SubDeviceBean;
import com.weltetro.zhzj.family.wheelview.WheelView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private RelativeLayout rl_device_delete;
    private TextView tv_device_name;
    public final String TAG="SettingActivity";
    private RelativeLayout rl_device_name;
    /**
     * Source of every device id this screen sends; when null the name row, room confirm and delete
     * do nothing.
     */
    private DevicePositionBean bean;
    private RelativeLayout rl_room;//房间
    private TextView tv_room_name;
    /**
     * Sent to the rename screen as "nickName" and replaced by the name it returns, so a second
     * rename starts from the latest name.
     */
    private String nickName;//设备名
    private String iotId;
    private PopupWindow popupWindow;
    /**
     * Starts empty and is replaced whole by the findhomelist response; both wheel adapters, the
     * confirm check and updatePosition all index into it.
     */
    List<FloorBean.Data>floorBeanList=new ArrayList<>();//楼层和房间列表
    /**
     * Selected floor, kept across popups: each new popup starts its floor wheel at this index.
     */
    int[] floorIndex = new int[]{0};
    int roomIndex=0;//房间index
    /**
     * Request code that onActivityResult matches to recognise the rename screen's result.
     */
    public static final int SETNAME = 10000;
    /**
     * Passed unchanged to the rename screen as the "mark" extra.
     */
    private int mark=1;
    private String nodeType;//节点类型
    private String netType;
    /**
     * deleteDevice reads this for zigbee devices: 0 unbinds by iotId, any other value unbinds by
     * product key and device name.
     */
    private int owned;//0是节点设备，1是子设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initData writes to the TextViews it looks up and reads
        // the bean it loads.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    private void initView() {
        // The "bean" extra may be absent. initData, the name row, the room popup's confirm and
        // the delete button check for null before using it.
        bean = (DevicePositionBean) getIntent().getSerializableExtra("bean");
        rl_back = findViewById(R.id.rl_back);
        rl_device_delete = findViewById(R.id.rl_delete_device);
        rl_device_name = findViewById(R.id.rl_device_name);
        rl_room = findViewById(R.id.rl_room);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_room_name = findViewById(R.id.tv_room_name);
        // All four rows share this activity's onClick, which switches on the view id.
        rl_back.setOnClickListener(this);
        rl_room.setOnClickListener(this);
        rl_device_name.setOnClickListener(this);
        rl_device_delete.setOnClickListener(this);
    }
    /**
     * Floor and room loading starts even without a bean, so the room popup still has floors to
     * show.
     */
    private void initData() {
        if (bean!=null){
            tv_device_name.setText(bean.getDeviceName());
            tv_room_name.setText(bean.getRoomName());
            nodeType = bean.getNodeType();
            netType = bean.getNetType();
            owned = bean.getOwned();
            iotId = bean.getIotId();
            // If the bean has no device name, nickName stays null and the rename screen gets a
            // null "nickName" extra.
            if (bean.getDeviceName()!=null){
                nickName = bean.getDeviceName();
            }
            Log.e("SettingActivity","节点类型="+nodeType+","+"网络类型"+netType);
        }
        //获取楼层，房间列表
        getFloorRoomList();
    }

    @Override
    public void onClick(View view) {
        // Also receives taps on the popup's tv_edit and tv_sure, because showPopupWindow registers
        // this activity as their listener.
        switch (view.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_delete_device:
                if (bean!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("确定删除该设备吗");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //如果是网关设备，需要检查是否含有子设备
                            if (nodeType.equals("GATEWAY")){
                                Log.e(TAG,"查询网关子设备");
                                // The sub-device query is sent from a new thread; its result comes
                                // back through handler as message 2, which builds the delete
                                // request.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        super.run();
                                        getGateWaySubDevices(bean.getIotId());
                                    }
                                }.start();

                            }else {
                                // Non-gateway devices skip the sub-device check; deleteDevice then
                                // chooses the unbind call from netType and owned.
                                Log.e(TAG,"直接删除设备");
                                //不是网关设备直接删除
                                deleteDevice(bean.getDeviceId());
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                break;
            case R.id.rl_device_name:
                if (bean==null){
                    break;
                }
                // The rename screen reports back through onActivityResult under SETNAME, carrying
                // the new name in the "name" extra.
                Intent intent = new Intent(this, SetNickNameActivity.class);
                intent.putExtra("iotId",iotId);
                intent.putExtra("nickName",nickName);
                intent.putExtra("deviceName",bean.getMyDeviceName());
                intent.putExtra("productKey",bean.getProductKey());
                intent.putExtra("mark",mark);
                startActivityForResult(intent, SETNAME);
                break;
            case R.id.rl_room:
                showPopupWindow();
                break;
            case R.id.tv_edit://编辑房间
                startActivity(new Intent(this,NewRoomManageActivity.class));
                break;
            case R.id.tv_sure://确定
                // Sends the floor and room last reported by the wheels; a floor change rewinds
                // roomIndex to the floor's first room. With no floor list or a floor without rooms
                // there is nothing to send.
                if (bean!=null&&floorIndex[0]<floorBeanList.size()&&roomIndex<floorBeanList.get(floorIndex[0]).getHomeRooms().size()){
                    updatePosition(floorIndex[0],roomIndex);
                }
                break;
        }
    }
    /**
     * Builds a new popup on every tap. The adapters receive floorBeanList as it is at that moment,
     * so a tap before the list has loaded shows the initial empty list.
     */
    public void showPopupWindow() {
        popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //加载popupWindow的布局文件
        final View contentView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.wheel_second_level, null, false);
        WheelView wv_floor= contentView.findViewById(R.id.wv_floor);
        final WheelView wv_room= contentView.findViewById(R.id.wv_room);
        TextView tv_edit= contentView.findViewById(R.id.tv_edit);
        TextView tv_sure= contentView.findViewById(R.id.tv_sure);
        //设置监听
        tv_edit.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        //设置楼层列表
        wv_floor.setAdapter(new WheelFloorAdapter(floorBeanList));
        wv_floor.setCurrentItem(floorIndex[0]);
        // Shows the rooms of the currently selected floor; setRoomList switches it to another
        // floor without making a new adapter.
        final WheelRoomAdapter roomAdapter = new WheelRoomAdapter(floorBeanList, floorIndex[0]);
        wv_room.setAdapter(roomAdapter);
        //监听滚轮
        wv_floor.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Log.e(TAG,floorBeanList.get(index).getFloorname()+"................");
                floorIndex[0] = index;
                // Rewinds the room so roomIndex stays inside the new floor's room list. Example:
                // room 2 chosen on a floor with three rooms, then a switch to a floor with one
                // room; without the reset, index 2 would point past that floor's only room.
                roomIndex = 0;
                wv_room.setCurrentItem(0);
                roomAdapter.setRoomList(index);
            }
        });
        wv_room.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                roomIndex = index;
                // The log line reads the room at roomIndex, so it relies on that index being valid
                // for the current floor.
                Log.e(TAG,floorBeanList.get(floorIndex[0]).getFloorname()+"楼层"+floorBeanList.get(floorIndex[0]).getHomeRooms().get(roomIndex).getRoomname()+"-----------------");
            }
        });
        //设置popupWindow的布局
        popupWindow.setContentView(contentView);
        // A focusable popup takes key events such as back, so it can be closed without using the
        // confirm button.
        popupWindow.setFocusable(true);//设置焦点
        //显示在底部
        popupWindow.showAtLocation(rl_device_delete, Gravity.BOTTOM, 0, 0);
        // Dims the activity while the popup is open; the dismiss listener below restores full
        // opacity however the popup closes, including after a successful move.
        backgroundAlpha(0.5f);//透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }

        });
    }
    //设置透明
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    /**
     * Unbinds the device identified by iotId from the current account through the IoT API client.
     * Only response code 200 posts message 1; other codes and failures are only logged, and the
     * screen stays open.
     */
    private void unBindByAli(String iotId){
        Log.e(TAG,"iotId=="+iotId);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/unbindAccountAndDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId",iotId)
                .build();
        //发送请求
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.d("tag", "onFailure");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int responseCode=ioTResponse.getCode();
                ioTResponse.getLocalizedMsg();
                Log.e(TAG,"解绑设备response的code："+ioTResponse.getCode());
                if (responseCode==200){
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
    /**
     * Deletes the device record on the app server first, and only a body exactly equal to "true"
     * goes on to the cloud unbind. Example: netType "NET_ZIGBEE" with owned 1 calls
     * unBindSubDevices; zigbee with owned 0, or any other netType, calls unBindByAli with the
     * bean's iotId. An error or any other body is only logged.
     */
    private void deleteDevice(int deviceId) {
        OkHttpUtils.post().url("https://www.smarthome.example/wanTest01/homedevice/delete")
                .addParams("deviceid",""+deviceId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"删除设备异常=="+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG,"删除设备response=="+response);
                if (response.equals("true")){
                    //判断网络
                    if (netType.equals("NET_ZIGBEE")){
                        Log.e(TAG,"网络类型zigbee");
                        //判断是节点设备还是子设备
                        if (owned==0){
                            //ali解绑
                            unBindByAli(bean.getIotId());
                            Log.e(TAG,"解绑设备");
                        }else {
                            Log.e(TAG,"解绑子设备");
                            unBindSubDevices(bean.getProductKey(),bean.getMyDeviceName());
                        }
                    }else {
                        Log.e(TAG,"网络类型WIFI");
                        unBindByAli(bean.getIotId());
                    }
                }
            }
        });
    }
    /**
     * 获取楼层房间列表
     */
    private void getFloorRoomList() {
        // The home, role and user ids come from static fields on MyApplication, so they must be
        // set before this screen opens.
        OkHttpUtils.post().url("https://www.smarthome.example/wanTest01/homename/findhomelist")
                .addParams("homeid",""+MyApplication.homeId)
                .addParams("roleid",""+MyApplication.roleId)
                .addParams("userid",""+MyApplication.userId)
                .build().execute(new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"getRoomList异常"+e.getMessage());
                Toast.makeText(SettingActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG,"getRoomList=="+response);
                Log.e(TAG,"房间id=="+ MyApplication.roomId);
                // An empty body leaves the previous list in place; any other body replaces the
                // list with the parsed data field.
                if (!response.equals("")){
                    Gson gson = new Gson();
                    FloorBean bean = gson.fromJson(response, FloorBean.class);
                    floorBeanList = bean.getData();
                }
            }
        });
    }
    /**
     * The parameters shadow the fields of the same name and are final so the callback reuses the
     * same indices. Example: floorIndex 1 and roomIndex 0 send the id of the second floor and the
     * roomid of its first room. Only a "true" reply updates the room label and closes the popup.
     */
    private void updatePosition(final int floorIndex, final int roomIndex) {
        OkHttpUtils.post().url("https://www.smarthome.example/wanTest01/homedevice/updateaddress")
                .addParams("roomid", "" +  floorBeanList.get(floorIndex).getHomeRooms().get(roomIndex).getRoomid())
                .addParams("floorid", "" +  floorBeanList.get(floorIndex).getId())
                .addParams("deviceid",""+bean.getDeviceId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG,"修改位置异常=="+e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG,"修改位置response=="+response);
                if (response.equals("true")){
                    Toast.makeText(SettingActivity.this, "设备已移到" + floorBeanList.get(floorIndex).getFloorname()+":"+floorBeanList.get(floorIndex).getHomeRooms().get(roomIndex).getRoomname(), Toast.LENGTH_SHORT).show();
                    tv_room_name.setText(floorBeanList.get(floorIndex).getHomeRooms().get(roomIndex).getRoomname());
                    if (popupWindow!=null){
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }
    /**
     *获取网关子设备
     */
    private void getGateWaySubDevices(String iotId) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/subdevices/list")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", iotId)
                .addParam("pageNo",1)
                .addParam("pageSize",10000)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.d("SettingActivity", "onFailure");
            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int responseCode=ioTResponse.getCode();
                Log.e(TAG,"获取网关子设备设备response的code："+ioTResponse.getCode());
                Log.e(TAG,"网关子设备response.getData().toString()=="+ioTResponse.getData());
                if (responseCode==200){
                    Gson gson = new Gson();
                    SubDeviceBean subDeviceBean = gson.fromJson(ioTResponse.getData().toString(), SubDeviceBean.class);
                    List<SubDeviceBean.Data> dataList = subDeviceBean.getData();
                    Message msg = new Message();
                    msg.obj = dataList;
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        });
    }
    /**
     * Posts the JSON body built in handler. Success is read from the boolean "data" field;
     * optBoolean gives false when that field is missing or not a boolean, which shows the failure
     * toast. Only on success is the gateway given by iotId unbound. A body that is not JSON is
     * only printed.
     */
    private void deleteDevices(final String iotId,String content) {
        OkHttpUtils.postString().url("https://www.smarthome.example/wanTest01/homedevice/deletelist")
                .content(content)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"批量删除设备异常="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG,"批量删除设备response="+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optBoolean("data")){
                                Log.e(TAG,"删除成功deletDevices=="+jsonObject.opt("data"));
                                unBindByAli(iotId);
                            }else {
                                Log.e(TAG,"删除失败deletDevices=="+jsonObject.opt("data"));
                                Toast.makeText(SettingActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
    /**
     * Sub-devices are unbound by product key and device name instead of iotId; code 200 posts the
     * same message 1 as unBindByAli.
     */
    private void unBindSubDevices(String productKey,String deviceName){
        Log.e(TAG,"productkey="+productKey+"devicename=="+deviceName);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/subdevice/unbind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("productKey",productKey)
                .addParam("deviceName",deviceName)
                .build();
        //发送请求
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.d(TAG, "onFailure"+e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int responseCode=ioTResponse.getCode();
                ioTResponse.getLocalizedMsg();
                Log.e(TAG,"解绑设备response的code："+ioTResponse.getCode());
                if (responseCode==200){
                    handler.sendEmptyMessage(1);
                }
            }
        });

    }

    /**
     * Created as a field while the activity is being built, so it handles messages on that
     * thread's looper. Message 1 means an unbind succeeded; message 2 carries the gateway's
     * sub-device list.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1://阿里解绑成功
                    Toast.makeText(SettingActivity.this, "解绑成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2://获取网关子设备列表
                    List<SubDeviceBean.Data> dataList = (List<SubDeviceBean.Data>) msg.obj;
                    //去删除网关及子设备
                    try {
                        // With sub-devices the body is {"homeDevices":[...]} with one
                        // devicename/productkey pair per sub-device, followed by the gateway's own
                        // pair. Example: two sub-devices give three entries. With none, the
                        // gateway is deleted alone through deleteDevice.
                        if (dataList.size()>0){
                            JSONObject jsonObject = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < dataList.size(); i++) {
                                JSONObject object = new JSONObject();
                                object.put("devicename",dataList.get(i).getDeviceName());
                                object.put("productkey",dataList.get(i).getProductKey());
                                jsonArray.put(object);
                            }
                            JSONObject object = new JSONObject();
                            // The gateway's entry uses getMyDeviceName, the same value the rename
                            // screen and unBindSubDevices use, and not the displayed device name.
                            object.put("devicename",bean.getMyDeviceName());
                            object.put("productkey",bean.getProductKey());
                            jsonArray.put(object);
                            jsonObject.put("homeDevices",jsonArray);
                            Log.e(TAG,"json=="+jsonObject.toString());
                            deleteDevices(bean.getIotId(),jsonObject.toString());
                        }else {
                            //去云平台删除网关
                            deleteDevice(bean.getDeviceId());
                        }

                    }catch (Exception e){

                    }
                    break;

            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK&&data!=null){
            if (requestCode==SETNAME){
                tv_device_name.setText(data.getStringExtra("name"));
                nickName = data.getStringExtra("name");

            }
        }
    }
}
