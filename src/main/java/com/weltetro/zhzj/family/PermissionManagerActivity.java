/*
 * Invites a phone number into the current home as a manager or a member, and first shares the
 * inviter's owned devices with that number. The invite button checks the number and the role, then
 * starts a chain of calls. isExist resolves the phone to a user id. getBindDevice lists the
 * account's bound devices through the IoT API. initBindDeviceList parses that list, and
 * getDeviceList matches it against the home's rooms to collect owned iotIds. The handler then runs
 * shareDevice (message 1) and afterwards inviteUser (messages 0 or 2). Across these steps the code
 * shares editNumber, roleId, useId, the device lists and one progressDialog. They must be set in
 * this order, because each callback reads what the previous step stored.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.bean.UserBean;
import com.weltetro.zhzj.myview.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionManagerActivity extends Activity implements View.OnClickListener{
    private CircleImageView numberSystem;
    private View back;
    private RelativeLayout modePermission,roomPermisson,devicePermission,inviting;
    private EditText  sonNumber;
    private LinearLayout normal, manager,memberlayout;
    private String relation;
    private String username;
    private int roleId;
    private CheckBox boxMag,boxNor;
    /**
     * checkNor and checkMag mirror the two role checkboxes. The click handlers keep at most one of
     * them true, and the invite button derives relation and roleId from them.
     */
    private boolean checkNor= false,checkMag= false,isChecked=false;
    private String editNumber;
    private Dialog progressDialog;
    /**
     * Filled from the phone lookup in isExist and read later when the handler calls inviteUser. If
     * the lookup step has not run yet, the value is 0.
     */
    private int useId;
    private String urlStr;
    private int fid;
    private final String TAG="PermissionManagActivity";
    /**
     * Every device bound to the signed-in account, as returned by the IoT binding list. It is
     * replaced as a whole on each run.
     */
    List<BindDeviceBean> bindList=new ArrayList<BindDeviceBean>();
    /**
     * The iotIds of bound devices that sit in this home and have owned == 1. These ids are what
     * shareDevice sends.
     */
    private List<String> iotIdList = new ArrayList<>();
    /**
     * Bound devices whose name matches a device in this home. This is an intermediate list,
     * cleared and rebuilt on each run of getDeviceList.
     */
    List<BindDeviceBean> bindDeviceBeanList=new ArrayList<BindDeviceBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.invitefamily_layout);
        super.onCreate(savedInstanceState);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        sonNumber=findViewById(R.id.sonnumber);
        sonNumber.setOnClickListener(this);
        numberSystem=findViewById(R.id.numberSystem);
        numberSystem.setOnClickListener(this);
        inviting=findViewById(R.id.invit);
        inviting.setOnClickListener(this);
        normal=findViewById(R.id.normalSon);
        normal.setOnClickListener(this);
        manager=findViewById(R.id.manager);
        manager.setOnClickListener(this);
        memberlayout=findViewById(R.id.memberlayout);
        boxMag = findViewById(R.id.boxMag);
        boxNor = findViewById(R.id.boxNor);
        roomPermisson = findViewById(R.id.roomPermisson);
        roomPermisson.setOnClickListener(this);
        devicePermission = findViewById(R.id.devicePermission);
        devicePermission.setOnClickListener(this);
        modePermission = findViewById(R.id.modePermission);
        modePermission.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.sonnumber:
                sonNumber.setCursorVisible(true);
                break;

            // Choosing manager unticks the member box, hides memberlayout and shows the invite
            // row. It then toggles manager on or off. Toggling off sets relation to empty, so the
            // invite check rejects the form until a role is picked again.
            case R.id.manager:
                sonNumber.setCursorVisible(false);
                if(boxNor.isChecked()){
                    boxNor.setChecked(false);
                    checkNor =false;
                    memberlayout.setVisibility(View.GONE);
                    inviting.setVisibility(View.VISIBLE);}
                else{
                    memberlayout.setVisibility(View.GONE);
                    inviting.setVisibility(View.VISIBLE);}
                if(!checkMag){
                    boxMag.setChecked(true);
                    checkMag=true;
                    relation = "管理员";
                }else{
                    boxMag.setChecked(false);
                    checkMag=false;
                    relation = "";
                }
                break;
            // Choosing member clears the manager flag and toggles member. Unlike the manager
            // branch, it does not change the visibility of memberlayout or the invite row.
            case R.id.normalSon:
                sonNumber.setCursorVisible(false);
                if(boxMag.isChecked()){
                    boxMag.setChecked(false);
                    checkMag =false;
                }
                if(!checkNor){
                    boxNor.setChecked(true);
                    checkNor=true;
                    relation = "成员";
                }else{
                    boxNor.setChecked(false);
                    checkNor=false;
                    relation = "";
                }
                break;
            case R.id.devicePermission:
                // Passes the signed-in user's id from MyApplication, not the invitee's useId.
                Intent intent1 = new Intent(this,DevicePermissionActivity.class);
                intent1.putExtra("userId",MyApplication.userId);
                startActivity(intent1);
                break;
            case R.id.roomPermisson:
                Intent intent= new Intent(this,RoomPermission.class);
                intent.putExtra("userId",MyApplication.userId);
                startActivity(intent);
                break;
            case R.id.modePermission:
                Intent intent2 = new Intent(this,ModePermission.class);
                startActivity(intent2);
                break;
            case R.id.invit:
                // The role is recomputed from the flags at the moment of sending: member gives
                // roleId 3 and manager gives roleId 2. If neither is ticked, roleId keeps any
                // earlier value, but the empty relation stops the request. The number is checked
                // before the role, so an empty form shows only the phone-number toast.
                editNumber = sonNumber.getText().toString();
                if(checkNor){
                    relation = "成员";
                    roleId = 3;
                }else if(checkMag){
                    relation = "管理员";
                    roleId = 2;
                }else
                    relation = "";
                Log.e("tag","editNumber = " + editNumber);
                Log.e("tag","relation = " + relation);
                Log.e("tag","relation = "+TextUtils.isEmpty(relation));
                Log.e("tag","relation = "+TextUtils.isEmpty(editNumber));
                if(TextUtils.isEmpty(editNumber)) {
                    Toast.makeText(this,"手机号码不能为空，请输入手机号码",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(relation)) {
                    Toast.makeText(this,"账号类型不能为空，请选择账号类型",Toast.LENGTH_SHORT).show();
                }else{
                    isExist(editNumber);
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled. It reads the picked contact's URI and writes the
        // contact's number into the phone field, which also sets editNumber.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    //取出手机联系人返回来的数据
                    String[] phoneNumber = getPhoneContacts(data.getData());
                    editNumber = phoneNumber[1];
                    sonNumber.setText(editNumber);
                    Log.e("tag", "姓名:" + phoneNumber[0] + " 手机号:" + phoneNumber[1]);
                    break;
                default:
                    break;
            }
        }
    }
    //读取手机的联系人
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                    + "=" + contactId, null, null);
            if (phone != null) {
                phone.moveToFirst();
                contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }
    //邀请(添加)用户
    private void inviteUser(int useId){
        // A self-invite is caught by comparing user ids, not phone numbers. This check runs only
        // here, at the end of the chain, after the device steps have already run.
        if(MyApplication.userId==useId){
            Toast.makeText(this,"不能邀请自己",Toast.LENGTH_SHORT).show();
        }else {
            OkHttpUtils
                    .post()
                    .url("https://www.smarthome.example/wanTest01/homeuserhome/add")
                    .addParams("homeid",MyApplication.homeId+"")
                    .addParams("userid",useId+"")
                    .addParams("roleid",roleId+"")
                    .addParams("roleuser",MyApplication.userId+"")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            progressDialog.dismiss();
                            Toast.makeText(PermissionManagerActivity.this,"邀请失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The invite counts as successful only when the body is exactly
                            // "true". Only then is the dialog dismissed and the screen closed. Any
                            // other body shows the failure toast.
                            if (response.equals("true")){
                                progressDialog.dismiss();
                                Toast.makeText(PermissionManagerActivity.this,"邀请成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                Toast.makeText(PermissionManagerActivity.this,"邀请失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
    //查询对应用户
    private void isExist(String addNumber){
        // The progress dialog created here is the one the later steps of the chain dismiss. Each
        // new invite attempt replaces the reference with a new dialog.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        OkHttpUtils
                .get()
                .url("https://www.smarthome.example/wanTest01/homeuser/findid")
                .addParams("phone",addNumber)
                .addParams("appkey",MyApplication.appKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "findid异常"+e.getMessage());
                        progressDialog.dismiss();
                        Toast.makeText(PermissionManagerActivity.this,"请求认证异常",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String json, int id) {
                        Log.e(TAG, "findid"+json);
                        // An empty body means no account matches the phone for this appkey, and
                        // the chain stops here. Otherwise the parsed user id is stored in useId
                        // before the device lookup begins.
                        if (json.equals("")){
                            progressDialog.dismiss();
                            Toast.makeText(PermissionManagerActivity.this,"该用户不存在",Toast.LENGTH_SHORT).show();
                        }else{
                            UserBean bean = new Gson().fromJson(json, UserBean.class);
                        useId = bean.getUserid();
                          Log.e(TAG,"用户id=="+bean.getUserid());
                            getBindDevice();

                        }
                    }
                });
    }
    private void getBindDevice(){
        // Runs on a new thread. The IoT callback is not assumed to come back on the main thread,
        // so every UI action in it goes through handler.
        new Thread(){
            public void run() {
                super.run();
                Map<String, Object> data = new HashMap<>();
                // Asks for the first page with up to 2000 bindings. Bindings beyond that page are
                // not fetched.
                data.put("pageNo", 1);
                data.put("pageSize", 2000);
                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/uc/listBindingByAccount")
                        .setScheme(Scheme.HTTPS)
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .setParams(data).build();
                new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        //请求失败
                        Log.d("tag", "onFailure");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(PermissionManagerActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        int code = response.getCode();
                        final String localizeMsg = response.getLocalizedMsg();
                        Log.e("ShouyeFragment1", "绑定设备response的code："+response.getCode());
                        // A non-200 code shows the server's localized message and ends the chain
                        // without inviting.
                        if(code!=200){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(PermissionManagerActivity.this,localizeMsg,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            Object object = response.getData();
                            if (object == null) {
                                // When there is no binding data, message 0 goes straight to
                                // inviteUser and device sharing is skipped.
                                handler.sendEmptyMessage(0);
                            } else {
                                if (object instanceof JSONObject) {
                                    try {
                                        JSONObject json = (JSONObject) object;
                                        // String.valueOf makes the check work whether total comes
                                        // back as a number or a string. For example, Integer 0 and
                                        // "0" both become "0" and both take the no-device path.
                                        String total = String.valueOf(json.get("total"));
                                        if(total.equals("0")){
                                            Log.e(TAG," total = "+total.equals("0"));
                                            handler.sendEmptyMessage(0);
                                        }else{
                                            JSONArray jsonArray = ((JSONObject) object)
                                                    .getJSONArray("data");
                                            Log.e(TAG," jsonArray = "+jsonArray);
                                            // Parsing runs on the callback thread. getDeviceList
                                            // only queues an asynchronous OkHttp request, so
                                            // nothing here touches views.
                                            initBindDeviceList(jsonArray.toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }; }.start();
    }
    private void initBindDeviceList(String json) {
        Gson gson=new Gson();
        Log.e("ShouYeFragment", "data==" + json);
        // A TypeToken is needed because List<BindDeviceBean> loses its element type at runtime.
        // Without it Gson would not produce BindDeviceBean items. The result replaces the previous
        // bindList.
        bindList = gson.fromJson(json,
                new TypeToken<List<BindDeviceBean>>() {
                }.getType());
        Log.e(TAG, "bindList集合大小:" + bindList.size());
        getDeviceList();
    }
    private void shareDevice(){
        // Shares the collected iotIdList with the account identified by editNumber as a MOBILE
        // attribute. This means sharing goes by phone number, while the invite itself goes by
        // useId.
        new Thread(){
            public void run() {
                super.run();
                Map<String, Object> data = new HashMap<>();
                data.put("iotIdList", iotIdList); // 设备标识的集合
                data.put("accountAttr", editNumber); // 已注册的账号的手机号
                data.put("accountAttrType", "MOBILE"); // 账号标识的类型
                IoTRequest request = new IoTRequestBuilder()
                        .setPath("/uc/shareDevicesAndScenes")//请求参数设置请求的API路径
                        .setScheme(Scheme.HTTPS)
                        .setApiVersion("1.0.2")
                        .setAuthType("iotAuth")
                        .setParams(data).build();
                new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        //请求失败
                        Log.d("tag", "onFailure");
                        // Failure also leads to inviteUser through message 0, so the invite goes
                        // ahead whether or not sharing succeeded.
                        handler.sendEmptyMessage(0);
                    }
                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        int code = response.getCode();
                        response.getLocalizedMsg();
                        if (code == 200) {
                            handler.sendEmptyMessage(2);
                        } else {
                            Message message = new Message();
                            // message.obj carries the server message, but handleMessage reads only
                            // msg.what.
                            message.obj = response.getMessage();
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    }
                });
            }; }.start();
    }
    /**
     * Created during construction on the main thread, so the no-argument Handler uses the main
     * looper, and the calls it makes can show toasts and dialogs. Message 1 starts sharing, and
     * messages 0 and 2 both go to inviteUser with the stored useId.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    inviteUser(useId);
                    break;
                case 1:
                    shareDevice();
                    break;
                case 2:
                    inviteUser(useId);
                    break;
            }
        }
    };
    /**
     * Fetches the home's floors for the current home, role and user. It flattens them into one
     * list of devices across floors and rooms, then keeps the bound devices whose names match.
     * Only bindings with owned == 1 provide iotIds. For example, home devices A and B with
     * bindings A(owned 1), B(owned 0) and C(owned 1) give bindDeviceBeanList [A, B] and iotIdList
     * [id of A]. Message 1 is sent even when iotIdList ends up empty.
     */
    private void getDeviceList(){
        OkHttpUtils.post().url("https://www.smarthome.example/wanTest01/homename/findhomelist")
                .addParams("homeid",MyApplication.homeId+"")
                .addParams("roleid",MyApplication.roleId+"")
                .addParams("userid",MyApplication.userId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常" + e.getMessage());
                        Toast.makeText(PermissionManagerActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getRoomList==" + response);
                        Log.e(TAG, "房间id==" + MyApplication.roomId);
                        Log.e(TAG, "homeid==" + MyApplication.homeId);
                        Log.e(TAG, "roleid==" + MyApplication.roleId);
                        Log.e(TAG, "userid==" + MyApplication.userId);
                        if (response.equals("")) {
                            Toast.makeText(PermissionManagerActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        } else {
                            FloorBean bean = new Gson().fromJson(response, FloorBean.class);
                            List<FloorBean.Data> listData = bean.getData();
                            List<FloorBean.HomeDevices> devicesList = new ArrayList<FloorBean.HomeDevices>();
                            // A home with no floor data skips sharing and goes directly to
                            // inviteUser.
                            if(listData.size()==0){
                                handler.sendEmptyMessage(0);
                                return;
                            }else{
                                for (int i = 0; i < listData.size(); i++) {
                                    for (int j = 0; j < listData.get(i).getHomeRooms().size(); j++) {
                                        for (int k = 0; k < listData.get(i).getHomeRooms().get(j).getHomeDevices().size(); k++) {
                                            devicesList.add(listData.get(i).getHomeRooms().get(j).getHomeDevices().get(k));
                                        }

                                    }
                                }
                                // Cleared before refilling so a second invite attempt does not
                                // carry ids from the previous one.
                                bindDeviceBeanList.clear();
                                iotIdList.clear();
                                for (int i = 0; i < devicesList.size(); i++) {
                                    for (int j = 0; j < bindList.size(); j++) {
                                        // Matching is by device name only. A binding is added once
                                        // for each home device with that name, so a name that
                                        // appears twice adds the same binding, and its iotId,
                                        // twice.
                                        if (devicesList.get(i).getDevicename().equals(bindList.get(j).getDeviceName())) {
                                            bindDeviceBeanList.add(bindList.get(j));
                                        }
                                    }
                                }
                                for (int i = 0; i <bindDeviceBeanList.size(); i++) {
                                    if(bindDeviceBeanList.get(i).getOwned()==1){
                                        iotIdList.add(bindDeviceBeanList.get(i).getIotId());
                                    }
                                }
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                });
    }
}
