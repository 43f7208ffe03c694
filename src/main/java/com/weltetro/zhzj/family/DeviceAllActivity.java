/*
 * Lists the devices bound to the user's account, each placed under the floor and room the home
 * server gives it, and lets the user narrow the list by floor, by room or by both through two
 * drop-down popups. Each resume or pull-to-refresh first asks the IoT API for the account's
 * bindings. A handler message with what 5 then starts the home server query for floors, rooms and
 * devices, so the two results are joined only after bindList is filled. The join fills
 * positionBeanList, and the current filter, held in isChooseFloor, isChooseRoom, floorIndex,
 * roomIndex and chooseRoomList, is reapplied into chooseBeanList. Tapping an item opens
 * SettingActivity with the bean from whichever list the adapter is showing.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.weltetro.zhzj.family.adapter.DeviceAllAdapter;
import com.weltetro.zhzj.family.bean.DevicePositionBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zuichu.recyclerview.view.SmartRecyclerview;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceAllActivity extends Activity implements View.OnClickListener , SmartRecyclerview.LoadingListener{
    private final static  String TAG = DeviceAllActivity.class.getSimpleName();
    private RelativeLayout rl_back;
    private LinearLayout ll_floor;
    private LinearLayout ll_room;
    private TextView tv_floor;
    private TextView tv_room;
    private ImageView iv_floor;
    private ImageView iv_room;
    /**
     * True while the matching drop-down is open from a header tap; onClick uses it so a second tap
     * on the same header closes the list instead of opening it again.
     */
    private boolean isClickFloor = false;
    private boolean isClickRoom = false;
    /**
     * Holds the one popup built most recently; each header tap replaces it with a fresh
     * PopupWindow, and the item listeners dismiss it through this field.
     */
    PopupWindow popupWindow;
    private List<FloorBean.Data> floorList = new ArrayList<>();
    /**
     * Rooms of every floor joined in floor order; the room drop-down uses it when no floor is
     * chosen, and roomIndex then points into it.
     */
    private List<FloorBean.HomeRooms> roomList = new ArrayList<>();
    /**
     * Floor ids as strings, in the same order as floorList, so index i in idList names
     * floorList.get(i).
     */
    private List<String> idList = new ArrayList<>();
    private List<FloorBean.HomeRooms> chooseRoomList = new ArrayList<>();//选择楼层后，随即查询的房间号显示集合
    private List<DevicePositionBean> positionBeanList = new ArrayList<>();//设备排序后分层分房间名称的设备集合
    private SmartRecyclerview srv_device;
    DeviceAllAdapter adapter;
    /**
     * 0 for the floor drop-down, 1 for the room drop-down; passed to showPopupwindow.
     */
    int type=0;
    /**
     * 1 once a floor has been picked, 0 otherwise; together with isChooseRoom it decides which
     * list item taps read from and which filter a refresh reapplies.
     */
    int isChooseFloor=0;
    int isChooseRoom=0;
    /**
     * Bindings from the IoT API, replaced on each successful parse; getDeviceList matches their
     * deviceName values against the device names from the home server.
     */
    List<BindDeviceBean> bindList = new ArrayList<>();//查询绑定设备集合
    private  int floorIndex;//选择楼层时在集合下对应的索引
    private  int roomIndex;//选择房间对应在集合下对应的索引
    private List<DevicePositionBean> chooseBeanList = new ArrayList<>();//选择楼层房间后新集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_all);
        init();
    }

    /**
     * Binds the views, sets up a vertical list whose refresh callbacks come back to this activity,
     * and hooks item taps; the adapter starts on positionBeanList and later filters swap its list
     * through setList.
     */
    private void init(){
        rl_back=findViewById(R.id.rl_back);
        ll_floor=findViewById(R.id.ll_floor);
        ll_room=findViewById(R.id.ll_room);
        tv_floor=findViewById(R.id.tv_floor);
        tv_room=findViewById(R.id.tv_room);
        iv_floor=findViewById(R.id.iv_floor);
        iv_room=findViewById(R.id.iv_room);
        srv_device=findViewById(R.id.srv_device);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        srv_device.setLayoutManager(manager);
        srv_device.setLoadingListener(this);

        rl_back.setOnClickListener(this);
        ll_floor.setOnClickListener(this);
        ll_room.setOnClickListener(this);
        adapter = new DeviceAllAdapter(this, positionBeanList);
        adapter.setOnItemClickListener(new DeviceAllAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                Intent intent = new Intent(DeviceAllActivity.this,SettingActivity.class);
                // With no floor or room filter the adapter shows positionBeanList, so pos indexes
                // that list; any filter makes the adapter show chooseBeanList, so pos must index
                // that list instead.
                if(isChooseFloor==0&&isChooseRoom==0){
                    intent.putExtra("bean",positionBeanList.get(pos));
                }else {
                    intent.putExtra("bean", chooseBeanList.get(pos));
                }
                startActivity(intent);
            }
        });
        srv_device.setAdapter(adapter);
        // Only pull-to-refresh is used, since the bind query fetches all bindings in one page.
        srv_device.setLoadingMoreEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume rebuilds the list each time the activity returns to the
        // front, for example after SettingActivity closes.
        getBindDevice();//查询绑定设备
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.ll_floor:
                type = 0;
                // Any open popup is closed first, so only one drop-down is ever shown. A second tap
                // on the header of the open list closes it; picking an item or opening the other
                // list clears the flag, so the next tap opens the list again.
                if(popupWindow!=null)
                    popupWindow.dismiss();
                if(isClickFloor){
                    popupWindow.dismiss();
                    isClickFloor = false;
                }else {
                    showPopupwindow(type);
                    isClickFloor = true;
                    isClickRoom = false;
                }
                break;
            case R.id.ll_room:
                type = 1;
                if(popupWindow!=null)
                    popupWindow.dismiss();
                if(isClickRoom){
                    popupWindow.dismiss();
                    isClickRoom = false;
                }else {
                    showPopupwindow(type);
                    isClickRoom = true;
                    isClickFloor = false;
                }
                break;
        }
    }

    /**
     * Builds a new popup of full width and 400 pixels height holding a ListView and shows it under
     * the tapped header. Type 0 lists floorList; otherwise the room list is roomList when no floor
     * is chosen, or chooseRoomList for the chosen floor.
     */
    private void showPopupwindow(int type){
        if(type==0){
            popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,400);
            final ListView listView = new ListView(this);
            listView.setAdapter(new myAdapter(floorList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.dismiss();
                    isClickFloor = false;
                    tv_floor.setText(floorList.get(position).getFloorname());
                    int floorId = floorList.get(position).getId();
                    // idList keeps floorList's order, so the matching index i also indexes
                    // floorList; the rooms of the chosen floor become chooseRoomList for the room
                    // drop-down.
                    for (int i = 0; i < idList.size(); i++) {
                        if(idList.get(i).equals(""+floorId)){
                            Log.e(TAG,"索引i=="+i);
                            chooseRoomList = floorList.get(i).getHomeRooms();//选择楼层后，随即查询房间号集合
                        }
                    }
                    //选择好楼层后分楼层展示设备
                    chooseBeanList.clear();
                    // Example: if the beans lie on floors 3, 5 and 3 and floorId is 3,
                    // chooseBeanList gets the first and third beans in that order.
                    for (int i = 0; i < positionBeanList.size(); i++) {
                        if(positionBeanList.get(i).getFloorId()==floorId){
                            chooseBeanList.add(positionBeanList.get(i));
                        }
                    }
                   adapter.setList(chooseBeanList);
                   isChooseFloor = 1;
                   // Picking a floor resets the room label and flag, so an earlier room choice is
                   // dropped; that room may not belong to this floor.
                   tv_room.setText("房间");
                   isChooseRoom = 0;
                    // Saved so a refresh can apply the same floor to the rebuilt floorList.
                    floorIndex = position;
                }
            });
            popupWindow.setContentView(listView);
            popupWindow.showAsDropDown(ll_floor);
        }else {
            popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,400);
            final ListView listView = new ListView(this);
            // Without a chosen floor the room list spans every floor and roomIndex indexes
            // roomList; after a floor pick it covers only chooseRoomList and roomIndex indexes
            // that list, which is how getDeviceList reads it back.
            if(isChooseFloor==0) {
                listView.setAdapter(new myRoomAdapter(roomList));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tv_room.setText(roomList.get(position).getRoomname());
                        //选择好房间展示设备集合
                        chooseBeanList.clear();
                        for (int i = 0; i < positionBeanList.size(); i++) {
                            // Rooms are matched by room id alone, across every floor.
                            if (positionBeanList.get(i).getRoomId()==roomList.get(position).getRoomid()) {
                                chooseBeanList.add(positionBeanList.get(i));
                            }
                        }
                        adapter.setList(chooseBeanList);
                        isChooseRoom = 1;
                        popupWindow.dismiss();
                        isClickRoom = false;
                        // Saved so a refresh can repeat this room filter.
                        roomIndex = position;
                    }
                });
            }else {
                listView.setAdapter(new myRoomAdapter(chooseRoomList));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tv_room.setText(chooseRoomList.get(position).getRoomname());
                        //选择好房间展示设备集合
                        chooseBeanList.clear();
                        for (int i = 0; i < positionBeanList.size(); i++) {
                            if (positionBeanList.get(i).getRoomId()==chooseRoomList.get(position).getRoomid()) {
                                chooseBeanList.add(positionBeanList.get(i));
                            }
                        }
                        adapter.setList(chooseBeanList);
                        isChooseRoom = 1;
                        popupWindow.dismiss();
                        isClickRoom = false;
                        roomIndex = position;
                    }
                });
            }
            popupWindow.setContentView(listView);
            popupWindow.showAsDropDown(ll_room);
        }
    }

    /**
     * 查询绑定房间，楼层列表
     */
    private void getDeviceList(){
        // Posts the home, role and user ids from MyApplication to the home server and rebuilds
        // every location list from the reply. It must run after bindList is set, because only
        // devices found in bindList get a row.
        OkHttpUtils
                .post()
                .url("https://www.smarthome.example/wanTest01/homename/findhomelist")
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("roleid", MyApplication.roleId+"")
                .addParams("userid", MyApplication.userId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"getRoomList异常"+e.getMessage());
                        Toast.makeText(DeviceAllActivity.this,"加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG,"getRoomList=="+response);
                        Log.e(TAG,"房间id=="+MyApplication.roomId);
                        // An empty reply leaves all lists and the adapter unchanged.
                        if(!response.equals("")){
                            FloorBean bean = new Gson().fromJson(response,FloorBean.class);
                            List<FloorBean.Data> list= bean.getData();
                            List<FloorBean.HomeRooms> roomsList = new ArrayList<>();
                            // floorList is replaced by the parsed list, while the other lists are
                            // cleared and refilled in place rather than replaced.
                            floorList = list;
                            positionBeanList.clear();
                            chooseBeanList.clear();
                            idList.clear();
                            roomList.clear();
                            //遍历所有房间集合，查询在同一层里选择相应房间时展示未赋值我的设备名称的房间号
                            for(int i=0;i<list.size();i++){
                                roomList.addAll(list.get(i).getHomeRooms());
                                idList.add(""+list.get(i).getId());
                            }
                            Log.e(TAG,"idList大小"+idList.size());
                            //遍历所有绑定设备集合，将绑定设备名称，所在楼层，房间等信息存入新集合给adapter使用
                            for(int i=0;i<bindList.size();i++){
                                for(int j=0;j<list.size();j++){
                                    for(int k=0;k<list.get(j).getHomeRooms().size();k++){
                                        for(int l = 0;l<list.get(j).getHomeRooms().get(k).getHomeDevices().size();l++){
                                            if(bindList.get(i).getDeviceName().equals(list.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getDevicename())&&!list.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getDevicestatusid().equals("0")){
                                                DevicePositionBean positionBean = new DevicePositionBean();
                                                positionBean.setDeviceId(list.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getDeviceid());
                                                // The display name falls back from the binding's
                                                // nickname to the server's explains text, then to
                                                // the product name.
                                                if(bindList.get(i).getNickName()!=null){
                                                    positionBean.setDeviceName(bindList.get(i).getNickName());
                                                }else if(list.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getExplains()!=null){
                                                    positionBean.setDeviceName(list.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getExplains());
                                                }else {
                                                    positionBean.setDeviceName(bindList.get(i).getProductName());
                                                }
                                                positionBean.setImgUrl(bindList.get(i).getCategoryImage());
                                                positionBean.setFloorName(list.get(j).getFloorname());
                                                positionBean.setFloorId(list.get(j).getId());
                                                positionBean.setDeviceId(list.get(j).getHomeRooms().get(k).getHomeDevices().get(l).getDeviceid());
                                                positionBean.setRoomId(list.get(j).getHomeRooms().get(k).getRoomid());
                                                positionBean.setRoomName(list.get(j).getHomeRooms().get(k).getRoomname());
                                                positionBean.setIotId(bindList.get(i).getIotId());
                                                positionBean.setNodeType(bindList.get(i).getNodeType());
                                                positionBean.setProductKey(bindList.get(i).getProductKey());
                                                positionBean.setMyDeviceName(bindList.get(i).getDeviceName());
                                                positionBean.setNetType(bindList.get(i).getNetType());
                                                positionBean.setOwned(bindList.get(i).getOwned());
                                                positionBeanList.add(positionBean);
                                            }
                                        }
                                    }
                                }
                            }
                            if(isChooseFloor==1&&isChooseRoom==1){//当选择某楼层group某房间后下拉刷新则显示刷新后的chooseBeanList
                                for(int m=0;m<positionBeanList.size();m++){
                                    // chooseBeanList was cleared above, so it ends up holding only
                                    // this room's devices; here roomIndex indexes chooseRoomList,
                                    // which was kept from before the refresh.
                                    if(positionBeanList.get(m).getRoomId()==chooseRoomList.get(roomIndex).getRoomid()){
                                        chooseBeanList.add(positionBeanList.get(m));
                                    }
                                }
                                adapter.setList(chooseBeanList);
                            }else if(isChooseFloor==1&&isChooseRoom!=1){
                                //当选择某楼层后下拉刷新则展示当前楼层的设备列表，及重新查询该楼层下的房间集合
                                for (int m = 0; m < idList.size(); m++) {
                                    // floorIndex is applied to the new floorList, so it picks the
                                    // chosen floor as long as the floors come back in the same
                                    // order.
                                    if(idList.get(m).equals(""+floorList.get(floorIndex).getId())){
                                        Log.e(TAG,"索引i=="+m);
                                        chooseRoomList = floorList.get(m).getHomeRooms();//选择楼层后，随即查询房间号集合
                                    }
                                }
                                //选择好楼层后分楼层展示设备
                                chooseBeanList.clear();
                                for (int m = 0; m < positionBeanList.size(); m++) {
                                    if(positionBeanList.get(m).getFloorId()==floorList.get(floorIndex).getId()){
                                        chooseBeanList.add(positionBeanList.get(m));
                                    }
                                }
                                adapter.setList(chooseBeanList);
                            }else if(isChooseFloor==0&&isChooseRoom==1){
                                //当没有选择楼层只选房间时展示所有楼层下的该房间设备
                                for(int m=0;m<positionBeanList.size();m++){
                                    // Here roomIndex indexes roomList, which was rebuilt above
                                    // across all floors.
                                    if(positionBeanList.get(m).getRoomId()==roomList.get(roomIndex).getRoomid()){
                                        chooseBeanList.add(positionBeanList.get(m));
                                    }
                                }
                                adapter.setList(chooseBeanList);
                            }else {
                                // With no filter the full joined list is shown.
                                adapter.setList(positionBeanList);
                            }

                        }
                    }
                });
    }

    /**
     * 楼层普通适配器
     */
    class myAdapter extends BaseAdapter{
        /**
         * The constructor keeps this reference as given, so the popup shows the floorList that
         * existed when the popup was built.
         */
        private List<FloorBean.Data> list;
         viewHolder holder;

        public myAdapter(List<FloorBean.Data> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means there is no recycled row, so a new row is inflated and its
            // holder stored as the tag; a reused row reads the holder back and skips findViewById.
            if(convertView==null){
                convertView = LayoutInflater.from(DeviceAllActivity.this).inflate(R.layout.item_text,parent,false);
                holder = new viewHolder();
                holder.tv_text = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            }else {
                holder = (viewHolder)convertView.getTag();
            }
            holder.tv_text.setText(list.get(position).getFloorname());
            return convertView;
        }
        class viewHolder{
            private TextView tv_text;
        }

    }

    /**
     * 房间普通适配器
     */
    class myRoomAdapter extends BaseAdapter{
        /**
         * Same row pattern as the floor adapter but shows room names; it is given either roomList
         * or chooseRoomList.
         */
        private List<FloorBean.HomeRooms> list;
        viewHolder holder;

        public myRoomAdapter(List<FloorBean.HomeRooms> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the tag holder, as the floor adapter does.
            if(convertView==null){
                convertView = LayoutInflater.from(DeviceAllActivity.this).inflate(R.layout.item_text,parent,false);
                holder = new viewHolder();
                holder.tv_text = convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            }else {
                holder = (viewHolder)convertView.getTag();
            }
            holder.tv_text.setText(list.get(position).getRoomname());
            return convertView;
        }
        class viewHolder{
            private TextView tv_text;
        }

    }

    /**
     * 查询绑定设备
     */
    private void getBindDevice(){
        // Asks for page 1 with size 10000 so all bindings arrive in one response.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", 1);
        params.put("pageSize", 10000);
        // The path, API version 1.0.2 and auth type iotAuth go to the Aliyun IoT API client, which
        // sends the request asynchronously and reports to the callback below.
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
                Log.d("tag", "onFailure");
                // UI work from the callback goes through mHandler, which was created on the main
                // thread along with the activity.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceAllActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        srv_device.refreshComplete();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                final int code = ioTResponse.getCode();
                final String localizeMsg = ioTResponse.getLocalizedMsg();
                Log.e("ShouyeFragment", "绑定设备response的code：" + ioTResponse.getCode() );
                // A non-200 code shows the server's localized message and stops the refresh
                // spinner; the location query is skipped.
                if (code != 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceAllActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                            srv_device.refreshComplete();

                        }
                    });
                    return;
                }
                Object result = ioTResponse.getData();
                // No data, or a total of 0, still sends message 5, so the location query runs with
                // whatever bindList holds.
                if (null == result) {
                    handler.sendEmptyMessage(5);
                    return;
                }
                if(!(result instanceof JSONObject)){
                    return;
                }
                try {
                    // String.valueOf lets the check work whether total arrives as a number or as a
                    // string.
                    String total = String.valueOf(((JSONObject) result).get("total"));
                    if (total.equals("0")) {
                        Log.e("tag", " total = "+ total.equals("0"));
                        handler.sendEmptyMessage(5);
                        return;
                    }
                    JSONArray jsonArray = (((JSONObject) result).getJSONArray("data"));
                    Log.e("tag", " jsonArray = "+ jsonArray);
                    // The parse sends message 5 itself, so the location query starts only after
                    // bindList is set.
                    initBindDeviceList(jsonArray.toString());//解析绑定设备集合

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    private Handler mHandler = new Handler();
    /**
     * Orders the two queries: message 5 starts getDeviceList and ends the refresh spinner without
     * waiting for the home server reply; other message codes do nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("TAG", "handleC " + msg);
            if (msg.what == 5) {
                getDeviceList();//查询绑定房间楼层集合，并遍历整理
                srv_device.refreshComplete();
            }
        }
    };

    /**
     * 解析绑定设备集合
     */
    private void initBindDeviceList(String data) {
        // A TypeToken supplies the generic List<BindDeviceBean> type that Gson needs, because a
        // plain class literal loses the element type.
        Gson gson = new Gson();
        Log.e(TAG, "data==" + data);
        bindList = gson.fromJson(data, new TypeToken<List<BindDeviceBean>>() {
        }.getType());
        Log.e(TAG, "bindList集合大小:" + bindList.size());
        Message msg = new Message();
        msg.obj = bindList;
        msg.what = 5;
        handler.sendMessage(msg);
    }

    /**
     * 下拉刷新，加载
     */
    @Override
    public void onRefresh() {
        // Reruns the same chain as onResume; the current filter survives because getDeviceList
        // reapplies it.
        getBindDevice();
    }

    /**
     * Left empty because load-more is turned off in init.
     */
    @Override
    public void onLoadMore() {

    }
}
