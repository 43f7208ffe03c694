/*
 * Lets the user tick devices that are both bound to the account and placed in a room of the
 * current home, then returns the ticked device names to the caller. Start-up fetches the bound
 * devices through the IoT API client into bindList and posts message 5. The handler answers 5 by
 * fetching the home's floor, room and device tree over HTTP. Devices found in both sources become
 * rows in positionBeanList, the list given to the adapter, and message 0 refreshes the view. Taps
 * toggle rows and keep deviceNameList in step; save returns that list under "deviceNameList" with
 * RESULT_OK.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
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
import com.weltetro.zhzj.family.adapter.DeviceFilterAdapter;
import com.weltetro.zhzj.family.bean.DevicePositionBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceFilterActivity extends Activity {

    private final String TAG=DeviceFilterActivity.class.getSimpleName();
    private RecyclerView srv_device;
    private DeviceFilterAdapter adapter;
    private View back;
    private TextView tv_save;
    private final int REQUESTCODE=1;
    /**
     * Bound devices of the account, replaced wholesale by initBindDeviceList; the matching loop in
     * getDeviceList walks it as the outer list.
     */
    List<BindDeviceBean> bindList=new ArrayList<>();
    List<BindDeviceBean> showList=new ArrayList<>();
    private List<FloorBean.Data> floorBeanList=new ArrayList<>();
    /**
     * Rows shown by the adapter; getDeviceList only appends to it and never clears it, so each run
     * adds its matches after any earlier ones.
     */
    private List<DevicePositionBean> positionBeanList=new ArrayList<>();
    /**
     * Device names of ticked rows in tap order; this is what save hands back to the caller.
     */
    private List<String> deviceNameList=new ArrayList<>();
    /**
     * Created on the activity's thread, so posting to it moves the error toast out of the IoT
     * callback onto that thread.
     */
    private Handler mHandler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_filter);
        init();
    }

    private void init() {
        back=findViewById(R.id.back);
        tv_save=findViewById(R.id.tv_save);
        srv_device=findViewById(R.id.srv_device);
        ((SimpleItemAnimator) srv_device.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        srv_device.setLayoutManager(linearLayoutManager);
        adapter=new DeviceFilterAdapter(this,positionBeanList);
        adapter.setOnItemClickListener(new DeviceFilterAdapter.onItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A tap flips the row's checked flag and adds or removes its bound device name to
                // match.
                if (positionBeanList.get(position).isChecked()){
                    positionBeanList.get(position).setChecked(false);
                    // remove(Object) drops the first equal name and leaves the list unchanged when
                    // the name is absent.
                    if (deviceNameList.size()>0) {
                        deviceNameList.remove(positionBeanList.get(position).getMyDeviceName());
                    }
                }else{
                    positionBeanList.get(position).setChecked(true);
                    deviceNameList.add(positionBeanList.get(position).getMyDeviceName());
                    Log.e(TAG, "选择的设备名="+positionBeanList.get(position).getMyDeviceName() );
                }
                // Rebinds rows from the tapped position onward so the new check state is drawn.
                adapter.notifyItemRangeChanged(position,positionBeanList.size());

            }
        });
        srv_device.setAdapter(adapter);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The cast holds because the field is created as an ArrayList and never
                // reassigned.
                intent.putStringArrayListExtra("deviceNameList", (ArrayList<String>) deviceNameList);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the chain: bound devices first, then the room tree, then the refresh.
        getBindDevice();
    }

    //获取绑定设备
    private void getBindDevice() {
        Map<String, Object> params = new HashMap<>();
        // Page 1 with a page size of 10000 asks for every binding in a single response.
        params.put("pageNo", 1);
        params.put("pageSize", 10000);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Failure is only logged, so no room list is fetched and the list stays empty.
                Log.d("tag", "onFailure");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                final String localizeMsg = ioTResponse.getLocalizedMsg();
                Log.e("ShouyeFragment", "绑定设备response的code："+ioTResponse.getCode());
                // Any code other than 200 shows the server's localized message and stops here.
                if (code != 200) {
                   mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceFilterActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                Object data = ioTResponse.getData();
                if (data == null) {
                    // Message 5 still fetches the room tree, but with bindList empty the matching
                    // loop finds nothing, so no rows appear.
                    handler.sendEmptyMessage(5);
                    return;
                }

                // Data that is not a JSONObject is dropped without any message or refresh.
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    // String.valueOf makes the check work whether total arrives as the number 0 or
                    // the string "0"; both give "0".
                    String total = String.valueOf(((JSONObject)data).get("total"));
                    if (total.equals("0")) {//绑定设备总数为0
                        Log.e("tag", " total = "+total.equals("0"));
                        handler.sendEmptyMessage(5);
                        return;
                    }

                    // The "data" array is turned back into a string so Gson can map it onto
                    // BindDeviceBean objects.
                    JSONArray devices = ((JSONObject) data).getJSONArray("data");
                    Log.e("tag", " jsonArray = "+devices);
                    initBindDeviceList(devices.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initBindDeviceList(String data) {
        Gson gson = new Gson();
        Log.e(TAG, "data=="+data );
        // The TypeToken keeps the List<BindDeviceBean> element type, which a plain class literal
        // cannot carry.
        bindList = gson.fromJson(data, new TypeToken<List<BindDeviceBean>>() {}.getType());
        Log.e(TAG, "bindList集合大小:"+bindList.size() );
        Message msg=new Message();
        // The handler looks only at what, so obj is not read there.
        msg.obj=bindList;
        msg.what=5;
        handler.sendMessage(msg);
    }

    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity and
     * handles messages there. Message 5 starts getDeviceList and message 0 redraws the whole list;
     * other values are ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("TAG","handleC "+msg);
            if(msg.what==5){
                getDeviceList();
            } else if (msg.what==0){
                adapter.notifyDataSetChanged();
            }

        }
    };

    //获取房间设备列表全部
    private void getDeviceList(){
        // Without a home id and user id nothing is requested and the list stays empty; roleId is
        // sent but not checked.
        if(MyApplication.homeId==0||MyApplication.userId==0){
            return;
        }
        // Form fields are sent as strings built by concatenation.
        OkHttpUtils
                .post()
                .url("https://api.example/wanTest01/homename/findhomelist")
                .addParams("homeid",MyApplication.homeId+"")
                .addParams("roleid",MyApplication.roleId+"")
                .addParams("userid",MyApplication.userId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常"+e.getMessage() );
                        Toast.makeText(DeviceFilterActivity.this,"加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getRoomList=="+response);
                        Log.e(TAG, "房间id=="+MyApplication.roomId );
                        Log.e(TAG, "homeid=="+MyApplication.homeId );
                        Log.e(TAG, "roleid=="+MyApplication.roleId );
                        Log.e(TAG, "userid=="+MyApplication.userId );
                        // An empty body is ignored, as is a tree with no floors below, and neither
                        // case triggers a refresh.
                        if (!response.equals("")){
                            Gson gson=new Gson();
                            FloorBean floorBean = gson.fromJson(response, FloorBean.class);
                            List<FloorBean.Data> data = floorBean.getData();
                            if (data.size()==0){
                                return;
                            }
                            floorBeanList = data;
                            // For each bound device, every floor, room and room device is scanned
                            // and a row is made wherever the bound deviceName equals the room
                            // device's devicename. A device placed in two rooms therefore yields
                            // two rows, and a bound device found in no room yields none.
                            for (int i=0;i<bindList.size();i++){
                                for (int j=0;j<data.size();j++){//楼层
                                    for (int k=0;k<data.get(j).getHomeRooms().size();k++){//房间
                                        for (int l=0;l<data.get(j).getHomeRooms().get(k).getHomeDevices().size();l++){//房间内的设备
                                            if (bindList.get(i).getDeviceName().equals(data.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getDevicename())){
                                                // Room devices whose status id is "0" are skipped
                                                // even when their name matches.
                                                if (!data.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getDevicestatusid().equals("0")) {
                                                    DevicePositionBean bean = new DevicePositionBean();
                                                    bean.setDeviceId(data.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getDeviceid());//homedevices 设备的deviceid
                                                    // Display name is chosen in order: binding nickname,
                                                    // then the room device's explains text, then the
                                                    // product name. For example, nickname null and
                                                    // explains "Hall lamp" gives "Hall lamp"; both null
                                                    // gives the product name.
                                                    if (bindList.get(i).getNickName() != null) {
                                                        bean.setDeviceName(bindList.get(i).getNickName());//绑定设备的昵称
                                                    } else {
                                                        if (data.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getExplains() != null) {
                                                            bean.setDeviceName(data.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getExplains());//homedevices设备的说明
                                                        } else {
                                                            bean.setDeviceName(bindList.get(i).getProductName());//绑定设备的productname
                                                        }
                                                    }
                                                    // The image comes from the binding's category, while
                                                    // floor and room fields come from the room tree.
                                                    bean.setImgUrl(bindList.get(i).getCategoryImage());//绑定设备的类型的图片
                                                    bean.setFloorName(data.get(j).getFloorname());//homedevices的楼层名
                                                    bean.setFloorId(data.get(j).getId());//homedevices的楼层id
                                                    bean.setDeviceId(data.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getDeviceid());//homedevices的房间设备id
                                                    bean.setRoomId(data.get(j).getHomeRooms().get(k).getRoomid());//homedevices房间id
                                                    bean.setRoomName(data.get(j).getHomeRooms().get(k).getRoomname());//homedevices的房间名
                                                    bean.setIotId(bindList.get(i).getIotId());//绑定设备iotid
                                                    bean.setNodeType(bindList.get(i).getNodeType());//绑定设备的类型
                                                    bean.setProductKey(bindList.get(i).getProductKey());//绑定设备productkey
                                                    // The bound device name stored here is what a tap
                                                    // adds to or removes from deviceNameList.
                                                    bean.setMyDeviceName(bindList.get(i).getDeviceName());//绑定设备名
                                                    bean.setNetType(bindList.get(i).getNetType());//绑定设备的网络制式
                                                    bean.setOwned(bindList.get(i).getOwned());//绑定设备
                                                    positionBeanList.add(bean);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            Log.e(TAG, "showList大小=="+showList.size() );
                            // Message 0 redraws the list through notifyDataSetChanged; the handler
                            // does not read obj.
                            Message msg=new Message();
                            msg.obj=showList;
                            msg.what=0;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

}
