/*
 * Shows the devices that a family member (the user id passed in the launching intent) may use, and
 * lets the current user switch each one on or off and save the changes. Loading runs in a fixed
 * chain: getBindDevice asks the IoT cloud for the account's bound devices, initBindDeviceList
 * parses them and posts message 5, and the handler then calls getDeviceList, which fetches the
 * home's per-user device records. getDeviceList joins the two lists by device name into the rows
 * shown by the RecyclerView. Taps on rows flip a status and record the change in updateBeanList,
 * and the save button posts those changes. Floor and room headers open a drop-down list built from
 * the loaded records.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.weltetro.zhzj.family.adapter.DevicePermissionAdapter;
import com.weltetro.zhzj.family.bean.DevicePermissionBean;
import com.weltetro.zhzj.family.bean.DevicePermissionRecycleBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备权限设置
 */
public class DevicePermissionActivity extends Activity implements View.OnClickListener {

    private final String TAG = "DevicePermission";
    /**
     * Target user id read from the intent in initView, 0 when the extra is absent; it is sent as
     * the userid parameter of the device-list request.
     */
    private int userId;
    private LinearLayout ll_floor, ll_room;
    private TextView tv_floor, tv_room;
    private RecyclerView srv_device;
    private TextView tv_save;
    private ImageView iv_floor, iv_room;
    private View back;
    /**
     * Track which drop-down is open, so a second tap on the same header closes it instead of
     * reopening it.
     */
    private boolean isClickFloor = false ,isClickRoom = false;
    /**
     * Distinct floor names from the device records; in the drop-down, a position in this list
     * selects the floor whose rooms are collected.
     */
    private List<String> floorList = new ArrayList<>();
    private List<String> roomList = new ArrayList<>();
    /**
     * Replaced, not appended to, by each device-list response; picking a floor filters this list
     * again to rebuild roomList.
     */
    private List<DevicePermissionBean.Data> dataList = new ArrayList<>();
    /**
     * Rows shown by the adapter, one per match between a bound device and a device record; they
     * are added in place after the adapter exists and then announced with notifyDataSetChanged.
     */
    private List<DevicePermissionRecycleBean> recycleBeanList = new ArrayList<>();
    /**
     * Pending edits, holding only id and new status, that form the save request body.
     */
    private List<DevicePermissionRecycleBean> updateBeanList = new ArrayList<>();
    PopupWindow popupWindow;
    private DevicePermissionAdapter adapter;
    private int clickType = 0;//0表示楼层，1表示房间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_permission_layout);
        super.onCreate(savedInstanceState);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        // initView must run before getBindDevice, because the load chain ends by adding to
        // recycleBeanList and notifying the adapter that initView creates.
        initView();
        getBindDevice();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        userId = getIntent().getIntExtra("userId", 0);

        ll_floor = findViewById(R.id.ll_floor);
        ll_room = findViewById(R.id.ll_room);
        tv_floor = findViewById(R.id.tv_floor);
        tv_room = findViewById(R.id.tv_room);
        iv_floor = findViewById(R.id.iv_floor);
        iv_room = findViewById(R.id.iv_room);
        srv_device = findViewById(R.id.srv_device);
        tv_save = findViewById(R.id.tv_save);
        ll_floor.setOnClickListener(this);
        ll_room.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // Change animations are turned off so that rebinding a toggled row redraws it in place
        // without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) srv_device.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        adapter = new DevicePermissionAdapter(this, recycleBeanList);
        // Each tap flips the row's status between 1 and 0 and flips its update flag, so a second
        // tap undoes the first. Example: row id 7 loaded with status 1; first tap gives status 0,
        // flag true and pending [{7,0}]; second tap gives status 1, flag false, and the entry for
        // id 7 is removed.
        adapter.setOnItemClickListener(new DevicePermissionAdapter.onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (recycleBeanList.get(position).getStatusId() == 1) {
                    recycleBeanList.get(position).setStatusId(0);
                } else {
                    recycleBeanList.get(position).setStatusId(1);
                }
                if (!recycleBeanList.get(position).isUpdate()) {
                    recycleBeanList.get(position).setUpdate(true);
                } else {
                    recycleBeanList.get(position).setUpdate(false);
                }
                // Rebinds the rows from the tapped position onward so the switch image follows the
                // new status.
                adapter.notifyItemRangeChanged(position, recycleBeanList.size());
                // A flagged row adds a new snapshot of its id and status; an unflagged row removes
                // the pending entries with its id, so only rows that still differ from their
                // loaded state are saved.
                if (recycleBeanList.get(position).isUpdate()) {
                    DevicePermissionRecycleBean bean = new DevicePermissionRecycleBean();
                    bean.setStatusId(recycleBeanList.get(position).getStatusId());
                    bean.setId(recycleBeanList.get(position).getId());
                    updateBeanList.add(bean);
                }else {
                    for (int i=0;i<updateBeanList.size();i++){
                        if (updateBeanList.get(i).getId() == recycleBeanList.get(position).getId()){
                            updateBeanList.remove(i);
                        }
                    }
                }


            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        srv_device.setLayoutManager(manager);
        srv_device.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ll_floor:
                // Any open menu is closed first, so at most one popup is on screen when switching
                // from the room header to the floor header.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // When the floor menu was already open, this tap only closes it and clears the
                // flag; otherwise the room flag is cleared and the floor list is shown.
                if (isClickFloor) {
                    popupWindow.dismiss();
                    isClickFloor = false;
                } else {
                    isClickFloor = true;
                    isClickRoom = false;
                    showPopupwindow(floorList);
                }
                // Set on every floor-header tap, so the item listener treats the next pick as a
                // floor choice.
                clickType = 0;
                break;
            case R.id.ll_room:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Same toggle as for floors, but showing roomList; clickType 1 means a pick does
                // not rebuild any list.
                if (isClickRoom) {
                    popupWindow.dismiss();
                    isClickRoom = false;
                } else {
                    showPopupwindow(roomList);
                    isClickRoom = true;
                    isClickFloor = false;
                }
                clickType = 1;

                break;
            case R.id.tv_save:
                // Serialises the pending edits as {"homeUserDevices":[{"id":..,"statusid":..},
                // ...]}. With no edits the array is empty and the request is still sent. A JSON
                // exception is caught here and then nothing is sent.
                try {
                    JSONObject obj = new JSONObject();
                    JSONArray array = new JSONArray();

                    for (int i = 0; i < updateBeanList.size(); i++) {
                        JSONObject entry = new JSONObject();
                        entry.put("id", updateBeanList.get(i).getId());
                        entry.put("statusid", updateBeanList.get(i).getStatusId());
                        array.put(entry);

                    }
                    obj.put("homeUserDevices",array);
                    String json = obj.toString();
                    updateDevicePermission(json);
                    Log.e(TAG,"json=="+json);
                }catch (Exception e){

                }
                break;
        }
    }

    /**
     * 设备楼层、房间选择弹框
     */
    private void showPopupwindow(List<String> list) {
        // A new popup is built on each open, 400 pixels high and as wide as the screen, and
        // replaces the previous reference.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, 400);

        ListView listView = new ListView(this);
        listView.setAdapter(new myAdapter(list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a floor pick changes state: roomList is cleared and refilled with the
                // distinct room names of records on the picked floor. Example: records
                // (F1,Kitchen), (F1,Kitchen), (F1,Bedroom), (F2,Hall) and a pick of F1 give
                // [Kitchen, Bedroom]. Because the list is refilled in place, the next room popup
                // shows the new names.
                if (clickType == 0){
                    roomList.clear();
                    for (int j = 0;j<dataList.size();j++){//遍历楼层匹配对应模糊的房间
                        if (floorList.get(i).equals(dataList.get(j).getHomeFloor().getFloorname())){
                            boolean isRepeat = false;//此变量是为了做到房间不重复展示用的
                            for (int k = 0;k < roomList.size();k++){
                                if (roomList.get(k).equals(dataList.get(j).getHomeRoom().getRoomname())){
                                    isRepeat = true;
                                    break;
                                }
                            }
                            if (!isRepeat){
                                roomList.add(dataList.get(j).getHomeRoom().getRoomname());
                            }

                        }
                    }
                }


                // Both flags are reset after a pick, so the next tap on either header opens its
                // menu.
                popupWindow.dismiss();
                isClickFloor = false;
                isClickRoom = false;
            }
        });

        popupWindow.setContentView(listView);
        // Both menus drop down below the floor header, even when opened from the room header.
        popupWindow.showAsDropDown(ll_floor);
    }

    /**
     * 获取房间设备信息
     */
    private void getDeviceList() {
        // Fetches up to 2000 per-user device records for the current home (MyApplication.homeId)
        // and the target userId, from record 0.
        OkHttpUtils.get()
                .url("https://www.smarthome.example/wanTest01/homeuserdevice/pagelist")
                .addParams("pagestart", "0")
                .addParams("recond", "2000")
                .addParams("homeid", "" + MyApplication.homeId)
                .addParams("userid", "" + userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "分页获取设备异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e(TAG, "分页获取设备response=" + response);
                        Gson gson = new Gson();
                        try {
                            // Any parse or null error in this block goes to the catch below; the
                            // lists keep whatever was already added and the adapter is not
                            // notified.
                            DevicePermissionBean bean = gson.fromJson(response, DevicePermissionBean.class);
                            dataList = bean.getData();
                            // Appends each floor name not yet in floorList, in first-seen order;
                            // the list is not cleared, so it keeps names from any earlier
                            // response.
                            for (int i = 0; i < dataList.size(); i++) {
                                boolean isRepeat = false;
                                for (int j = 0; j < floorList.size(); j++) {
                                    if (dataList.get(i).getHomeFloor().getFloorname().equals(floorList.get(j))) {
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if (!isRepeat) {
                                    floorList.add(dataList.get(i).getHomeFloor().getFloorname());
                                }
                            }
                            // Same distinct-append for room names; this fills the room menu before
                            // any floor is picked.
                            for (int i = 0; i < dataList.size(); i++) {
                                boolean isRepeat = false;
                                for (int j = 0; j < roomList.size(); j++) {
                                    if (dataList.get(i).getHomeRoom().getRoomname().equals(roomList.get(j))) {
                                        isRepeat = true;
                                        break;
                                    }
                                }
                                if (!isRepeat) {
                                    roomList.add(dataList.get(i).getHomeRoom().getRoomname());
                                }
                            }
                            // Joins bound devices to records by device name. Every matching pair
                            // yields a row, so a bound device matching two records shows twice,
                            // and a bound device with no record shows nothing.
                            for (int i = 0;i<bindList.size();i++) {
                                for (int j = 0; j < dataList.size(); j++) {
                                    if (bindList.get(i).getDeviceName().equals(dataList.get(j).getHomeDevice().getDevicename())) {
                                        DevicePermissionRecycleBean devicePermissionRecycleBean = new DevicePermissionRecycleBean();
                                        devicePermissionRecycleBean.setDeviceId(dataList.get(j).getDeviceid());
                                        // The display name is the user's nickname when the binding
                                        // has one, otherwise the product name.
                                        if (bindList.get(i).getNickName()!=null){
                                            devicePermissionRecycleBean.setDeviceName(bindList.get(i).getNickName());
                                        }else {
                                            devicePermissionRecycleBean.setDeviceName(bindList.get(i).getProductName());
                                        }

                                        devicePermissionRecycleBean.setFloorName(dataList.get(j).getHomeFloor().getFloorname());
                                        devicePermissionRecycleBean.setFloorId(dataList.get(j).getFloorid());
                                        devicePermissionRecycleBean.setIotId(bindList.get(i).getIotId());
                                        devicePermissionRecycleBean.setImgUrl(bindList.get(i).getCategoryImage());
                                        devicePermissionRecycleBean.setRoomId(dataList.get(j).getRoomid());
                                        devicePermissionRecycleBean.setRoomName(dataList.get(j).getHomeRoom().getRoomname());
                                        // The status comes from the home record; the tap handler
                                        // flips this value between 1 and 0.
                                        devicePermissionRecycleBean.setStatusId(dataList.get(j).getStatusid());
                                        devicePermissionRecycleBean.setNodeType(bindList.get(i).getNodeType());
                                        // The record id, not the device id, is what the save
                                        // request and updateBeanList use to identify a row.
                                        devicePermissionRecycleBean.setId(dataList.get(j).getId());
                                        recycleBeanList.add(devicePermissionRecycleBean);
                                    }
                                }
                            }
                            Log.e(TAG,"recycleBeanList集合大小"+recycleBeanList.size());
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Plain string adapter for the popup menus. It keeps the list object it is given, so in-place
     * changes to that list show up when the menu is shown again.
     */
    class myAdapter extends BaseAdapter {

        private List<String> list = new ArrayList<>();

        viewHolder holder;

        public myAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row and its cached TextView through the tag, and inflates a new
            // one only when none is passed in.
            if (view == null) {
                view = LayoutInflater.from(DevicePermissionActivity.this).inflate(R.layout.item_text, viewGroup, false);

                holder = new viewHolder();
                holder.tv_text = view.findViewById(R.id.tv_text);

                view.setTag(holder);
            } else {
                holder = (viewHolder) view.getTag();
            }
            holder.tv_text.setText(list.get(i));
            return view;
        }

        class viewHolder {
            private TextView tv_text;
        }
    }

    /**
     * Bindings from the cloud account; it stays empty when the cloud reports no bindings, and the
     * join then produces no rows.
     */
    List<BindDeviceBean> bindList = new ArrayList<>();
    /**
     * Created during construction on the main thread, so posting to it runs the Toast on the main
     * thread even when the IoT callback runs elsewhere.
     */
    private Handler mHandler = new Handler();

    private void getBindDevice() {


        Map<String, Object> params = new HashMap<>();
        int pageNo = 1;
        // A single page of up to 10000 entries is requested, so the account's full binding list
        // comes back in one call.
        int pageSize = 10000;
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.d("tag", "onFailure");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                int code = ioTResponse.getCode();
                final String localizeMsg = ioTResponse.getLocalizedMsg();
                Log.e("ShouyeFragment", "绑定设备response的code：" + ioTResponse.getCode());//响应数据的code码，200表示请求成功，其他的是异常码
                // A non-200 code shows the server's localised message and stops; no device list is
                // loaded in that case.
                if (code != 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DevicePermissionActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Object data = ioTResponse.getData();
                // Null data or a total of "0" still sends message 5, so the device list loads with
                // an empty bindList and no rows appear.
                if (data == null) {
                    handler.sendEmptyMessage(5);
                    return;
                }
                // Any data that is not a JSONObject ends the chain silently.
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {

                    // The total is turned into a string before the comparison, so a numeric 0 and
                    // a text "0" both count as empty.
                    String total = String.valueOf(((JSONObject) data).get("total"));
                    if (total.equals("0")) {

                        Log.e("tag", " total = " + total.equals("0"));
                        handler.sendEmptyMessage(5);
                        return;

                    }
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.e("tag", " jsonArray = " + jsonArray);
                    String json = jsonArray.toString();
                    initBindDeviceList(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initBindDeviceList(String data) {

        Gson gson = new Gson();
        Log.e(TAG, "data==" + data);
        // Replaces bindList with the parsed array of bindings.
        bindList = gson.fromJson(data, new TypeToken<List<BindDeviceBean>>() {
        }.getType());
        Log.e(TAG, "bindList集合大小:" + bindList.size());
        Message message = new Message();
        message.obj = bindList;
        message.what = 5;
        // Message 5 moves the next step to the handler, which runs getDeviceList on the thread
        // that created it, here the main thread. The handler reads only what, not obj.
        handler.sendMessage(message);

    }

    /**
     * Message 5 is the only case handled; it is sent both for an empty binding list and after a
     * parsed one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {


                case 5://获取子设备集合
                    getDeviceList();

                    break;

            }

        }
    };

    /**
     * 修改设备的状态
     */
    private void updateDevicePermission(String json) {
        // Posts the JSON built in onClick as the request body with a UTF-8 JSON content type.
        OkHttpUtils.postString()
                .url("https://www.smarthome.example/wanTest01/homeuserdevice/updatestatus")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "修改设备权限异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e(TAG, "修改设备权限response=" + response);
                        // Only a response body exactly equal to "true" counts as success; any
                        // other text shows the failure toast and keeps the screen open.
                        if (response.equals("true")){
                            Toast.makeText(DevicePermissionActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                            // Closing after a successful save drops the pending edits together
                            // with the screen.
                            finish();
                        }else {
                            Toast.makeText(DevicePermissionActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

}
