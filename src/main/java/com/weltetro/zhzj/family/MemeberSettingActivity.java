/*
 * Lets a family administrator manage one member passed in as the "bean" extra: it opens the room,
 * device and mode permission screens, switches the member's role between 2 and 3, and deletes the
 * member. Deleting runs as a chain of calls. getBindDevice shows a progress dialog and asks the
 * IoT API client for the account's bindings. initBindDeviceList parses them, and getDeviceList
 * then matches them against the home's active devices. deleteMember is called only when no binding
 * matches. The shared lists, roleNum and progressDialog carry state between these steps, and the
 * handler moves the step for the "no data" reply onto the main thread.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import com.google.gson.reflect.TypeToken;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.bean.MemberBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 成员设置页面
* */
public class MemeberSettingActivity extends Activity implements View.OnClickListener {
    private View back;
    private RelativeLayout roomPermisson;
    private RelativeLayout devicePermission;
    private RelativeLayout modePermission;
    private RelativeLayout character;
    private RelativeLayout delete;
    /**
     * Only the value 3 is treated specially: 3 makes the label offer promotion, and any other
     * value makes it offer demotion.
     */
    private int roleNum;//成员角色ID
    /**
     * The member being edited, taken from the launching intent; every request reads its user id
     * from here.
     */
    MemberBean.Data data;
    private TextView number;//用户账号
    private TextView role;//切换角色
    private final String TAG= "MemeberSettingActivity";
    /**
     * Created in getBindDevice and dismissed by whichever later step ends the delete check, so
     * deleteMember and getDeviceList rely on getBindDevice having run first.
     */
    private Dialog progressDialog;  //加载动画
    /**
     * Replaced wholesale with the parsed binding list; getDeviceList reads it after
     * initBindDeviceList has filled it.
     */
    List<BindDeviceBean> bindList = new ArrayList<>();
    /**
     * Every device from every room on every floor, flattened; it is cleared before each rebuild so
     * repeated delete attempts do not pile up entries.
     */
    List<FloorBean.HomeDevices> homeDevicesList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_setting_layout);
        // Read before any view wiring because the role label and account text below depend on it.
        data = (MemberBean.Data) getIntent().getSerializableExtra("bean");
        number = findViewById(R.id.number);
        role = findViewById(R.id.tv_role);
        back = findViewById(R.id.back);
        roomPermisson = findViewById(R.id.roomPermisson);
        devicePermission = findViewById(R.id.devicePermission);
        modePermission = findViewById(R.id.modePermission);
        character = findViewById(R.id.character);
        delete = findViewById(R.id.delete);
        character.setOnClickListener(this);
        modePermission.setOnClickListener(this);
        devicePermission.setOnClickListener(this);
        roomPermisson.setOnClickListener(this);
        back.setOnClickListener(this);
        delete.setOnClickListener(this);
        if(data != null){
            roleNum = data.getRoleid();
            number.setText(data.getHomeUser().getPhone());
            // The label shows the action a tap would take, not the current role: a role of 3 reads
            // "设为管理员" (set as admin), and anything else reads "设为成员" (set as member).
            if(roleNum !=3){
                role.setText("设为成员");
            }else{
                role.setText("设为管理员");
            }
        }

        // Role changing and deletion are offered only when the signed-in user's own role id is 1;
        // other roles still see the permission entries.
        if(MyApplication.roleId == 1){
            character.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        }else{
            character.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.roomPermisson:
                Intent intent = new Intent(this, RoomPermission.class);
                // Passes the member's user id so the permission screen edits this member rather
                // than the signed-in user.
                intent.putExtra("userId", data.getUserid());
                startActivity(intent);
                break;
            case R.id.devicePermission:
                Intent intent1 = new Intent(this, DevicePermissionActivity.class);
                intent1.putExtra("userId", data.getUserid());
                startActivity(intent1);
                break;
            case R.id.modePermission:
                startActivity(new Intent(this,ModePermission.class));
                break;
            case R.id.back:
                finish();
                break;
            case R.id.character:
                // Sends the opposite role. roleNum stays unchanged until the server answers
                // "true", so a failed request leaves the label correct.
                if (roleNum == 3){
                    setRoleId(2);
                }else {
                    setRoleId(3);
                }
                break;
            case R.id.delete:
               // Deletion is not immediate: it first checks for shared bound devices, and
               // deleteMember is reached only from that check.
               getBindDevice();
                break;
        }
    }

    /*
    *删除成员方法
    * */
    private void deleteMember() {
        Log.e(TAG, "删除成员id=="+data.getUserid());
        Log.e(TAG, "删除家庭id=="+MyApplication.homeId);
        // Removes the member from the current home. The home id comes from MyApplication.homeId,
        // whereas setRoleId uses the home id stored on the member.
        OkHttpUtils
                .post()
                .url("https://api.example/wanTest01/homeuserhome/delete")
                .addParams("userid", data.getUserid()+"")
                .addParams("homeid", MyApplication.homeId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "删除成员异常=="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "删除成员response=="+response);
                        // The server's body must be exactly "true" for success. On either outcome
                        // the dialog opened by getBindDevice is dismissed, and success also closes
                        // this screen.
                        if (!response.equals("true")){
                            progressDialog.dismiss();
                            Toast.makeText(MemeberSettingActivity.this,"删除失败",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        progressDialog.dismiss();
                        Toast.makeText(MemeberSettingActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }
/*
* 设置管理员方法
* */
    private void setRoleId(int roleId) {
        // Updates the member's role in the member's own home. Only the role id varies between
        // calls.
        OkHttpUtils
                .post()
                .url("https://api.example/wanTest01/homeuserhome/update")
                .addParams("userid", data.getUserid()+"")
                .addParams("homeid", data.getHomeid()+"")
                .addParams("roleid", roleId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "设置管理员异常="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "设置管理员response="+response);
                        if(response.equals("true")){
                            Toast.makeText(MemeberSettingActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                            // Mirrors the toggle sent in onClick. For example, roleNum 3 sends
                            // roleid 2; on "true" roleNum becomes 2 and the label switches to
                            // "设为成员".
                            if (roleNum ==3 ){
                                roleNum = 2;
                                role.setText("设为成员");
                            }else {
                                roleNum = 3;
                                role.setText("设为管理员");
                            }
                        }else {
                            Toast.makeText(MemeberSettingActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 获取绑定设备列表
     */
    private void getBindDevice() {
        // The dialog stays up across the whole chain of requests. It is cancelable, so the user
        // can dismiss it while a request is still pending.
        progressDialog = new Dialog(this,R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        // One page of up to 2000 bindings is requested, so the check sees at most that many.
        params.put("pageNo", 1);
        params.put("pageSize", 2000);
        // 构造request
        final IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // Unlike the other callbacks in this class, the non-200 branch posts its toast through the
        // handler, and an empty body is routed through the handler, so that work runs on the
        // thread that created the handler.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d("tag", "onFailure");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                Log.e("ShouyeFragment", "绑定设备response的code：" + response.getCode());
                // On a non-200 code the server's localized message is shown and nothing is
                // deleted.
                if (code != 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MemeberSettingActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Object obj = response.getData();
                // No data at all is treated like having no bindings: message 5 leads to
                // deleteMember.
                if (obj == null) {
                    handler.sendEmptyMessage(5);
                    return;
                }
                // Any data type other than a JSON object ends the check here, and no request
                // follows.
                if (!(obj instanceof JSONObject)) {
                    return;
                }
                try {
                    // The total is compared as text, so a numeric 0 in the JSON becomes "0" and
                    // matches. An empty account skips the device comparison and deletes at once.
                    String total = String.valueOf(((JSONObject) obj).get("total"));
                    if (total.equals("0")) {
                        Log.e(TAG, " total = " + total.equals("0"));
                        deleteMember();
                        return;
                    }
                    // Only the "data" array is passed on; it is re-serialized to a string so Gson
                    // can parse it into beans.
                    JSONArray data = ((JSONObject) obj).getJSONArray("data");
                    Log.e(TAG, " jsonArray = " + data);
                    initBindDeviceList(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     *绑定设备的数据解析方法
     * */
    private void initBindDeviceList(String json) {
        Gson gson = new Gson();
        Log.e("ShouYeFragment", "data==" + json);
        // The anonymous TypeToken subclass keeps the generic List<BindDeviceBean> type, which Gson
        // needs to build typed elements.
        Type type = new TypeToken<List<BindDeviceBean>>() {
        }.getType();
        bindList = gson.fromJson(json, type);
        Log.e("ShouYeFragment", "bindList集合大小:" + bindList.size());
        getDeviceList();
    }

    /**
     * 获取家庭里面的所有设备
     */
    private void getDeviceList() {
        // Loads the floor and room tree as seen by this member, using the member's user id and
        // roleNum with the current home id.
        OkHttpUtils
                .post()
                .url("https://api.example/wanTest01/homename/findhomelist")
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("roleid", roleNum + "")
                .addParams("userid", data.getUserid() + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getRoomList==" + response);
                        Log.e(TAG, "房间id==" + MyApplication.roomId);
                        Log.e(TAG, "homeid==" + MyApplication.homeId);
                        Log.e(TAG, "roleid==" + MyApplication.roleId);
                        Log.e(TAG, "userid==" + MyApplication.userId);
                        // An empty body stops the check, and neither the deletion nor the dialog
                        // dismissal happens.
                        if (response.equals("")) {
                            return;
                        }
                        FloorBean floorBean = new Gson().fromJson(response, FloorBean.class);
                        List<FloorBean.Data> floorList = floorBean.getData();
                        homeDevicesList.clear();
                        // Walks floors, then rooms, then devices, collecting every device into
                        // homeDevicesList.
                        for (int i = 0; i < floorList.size(); i++) {
                            for (int j = 0; j < floorList.get(i).getHomeRooms().size(); j++) {
                                for (int k = 0; k < floorList.get(i).getHomeRooms().get(j).getHomeDevices().size(); k++) {
                                    homeDevicesList.add(floorList.get(i).getHomeRooms().get(j).getHomeDevices().get(k));
                                }
                            }
                        }

                        List<BindDeviceBean> deviceBeanList = new ArrayList<BindDeviceBean>();
                        //筛选出家庭中状态为1且已绑定的设备
                        for (int j = 0; j < bindList.size(); j++) {
                            // Each binding is compared with each home device. A binding that
                            // matches several active devices is added once per match, but only
                            // whether the list is empty matters below.
                            for (int k = 0; k < homeDevicesList.size(); k++) {
                                // Only devices whose status id is the text "1" count; any other
                                // status is skipped before names are compared.
                                if(!homeDevicesList.get(k).getDevicestatusid().equals("1")){
                                    continue;
                                }else {
                                    if(bindList.get(j).getDeviceName().equals(homeDevicesList.get(k).getDevicename())){
                                        deviceBeanList.add(bindList.get(j));
                                    }
                                }
                            }
                        }
                        // Any match blocks deletion. For example, bindings [A, B] against home
                        // devices A with status 1 and B with status 0 give a list of [A], whose
                        // size 1 shows the warning to remove the sharing first.
                        if(deviceBeanList.size()>0){
                            progressDialog.dismiss();
                            Toast.makeText(MemeberSettingActivity.this,"请先在共享中解除该用户的分享，再删除该成员",Toast.LENGTH_SHORT).show();
                        }else {
                            deleteMember();
                        }
                    }
                });
    }
       /**
        * Created as a field, so it binds to the looper of the thread that builds the activity.
        * Message 0 does nothing, and message 5 continues to deleteMember.
        */
       Handler handler = new Handler(){
           @Override
           public void handleMessage(Message msg) {
               super.handleMessage(msg);
               switch (msg.what){
                   case 0:
                       break;
                   case 5://账号下没有绑定设备
                       deleteMember();
                       break;
               }

           }
       };

}
