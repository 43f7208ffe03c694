/*
 * Shows the users a device is shared with, for the iotId and name passed in the intent, and lets
 * the owner unbind them. Each request asks the IoT API for a page of 20 bindings, keeps the shared
 * users (owned 0) and sends the result to the handler. The handler builds the adapter on a refresh
 * and only notifies it on load-more; pageNum and loadType carry the paging state between these
 * steps. A confirmed long press starts an unbind chain: the server unbind, then on the main thread
 * the local rows are removed, the user's id is found by phone, that user's home devices with the
 * same device name are set to status 0, and the list reloads.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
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
import com.weltetro.zhzj.activity.bean.DeviceBindBean;
import com.weltetro.zhzj.adapter.DeviceInfoAdapter;
import com.weltetro.zhzj.family.bean.DevicePermissionBean;
import com.weltetro.zhzj.family.bean.HomeUserHome;
import com.weltetro.zhzj.family.bean.UserBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zuichu.recyclerview.view.SmartRecyclerview;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoActivity extends Activity implements View.OnClickListener, SmartRecyclerview.LoadingListener {
    private final String TAG=DeviceInfoActivity.class.getSimpleName();
    private TextView tv_title;
    private TextView tv_add_share;
    private SmartRecyclerview srv_device;
    private DeviceInfoAdapter adapter;
    /**
     * Read from the intent in init; while it is null, onRefresh and onLoadMore do nothing.
     */
    private String iotId;
    private String name;
    /**
     * One-based page index sent as pageNo. onRefresh resets it to 1, onLoadMore adds one, and case
     * 3 takes one back after a failed load-more.
     */
    int pageNum=1;
    /**
     * Shared users on screen. A refresh replaces this with a new list object, and load-more
     * appends to the existing one.
     */
    private List<DeviceBindBean> myDeviceList=new ArrayList<>();
    /**
     * 0 means a first load or refresh, which replaces the list and rebuilds the adapter; 1 means
     * load-more, which appends the page and notifies the adapter.
     */
    int loadType = 0;  //1是加载更多
    /**
     * Shown by unbindAccount and dismissed at the end of the unbind chain, either on an empty
     * findid reply or on the updatestatus reply.
     */
    private Dialog progressDialog;
    /**
     * Created with the activity, so it is bound to the main looper. Background callbacks route UI
     * work through it. what 1 shows the list, what 2 resumes the unbind chain after the server
     * call succeeds, and what 3 ends a refresh or load-more whose request failed.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Sent when the response data is null or its total is "0".
                case 0:  //没有绑定用户：清空列表
                    myDeviceList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    srv_device.refreshComplete();
                    break;
                case 1:
                    // arg1 is the raw size of the last page, before the filter. A page of fewer than
                    // 20 users is the last one, so loading more is turned off.
                    if (msg.arg1<20){
                        srv_device.setLoadingMoreEnabled(false);
                        srv_device.setNoMore(true);
                    }else {
                        srv_device.setLoadingMoreEnabled(true);
                    }
                    // A new adapter is needed here because initBindDeviceList assigned a new list
                    // object to myDeviceList, and an older adapter would still point at the old
                    // list.
                    if (loadType==0) {
                        adapter = new DeviceInfoAdapter(DeviceInfoActivity.this,myDeviceList);
                        adapter.setOnLongClickListener(new DeviceInfoAdapter.onLongClickListener() {
                            @Override
                            public void onLongClick(View view, int position) {
                                AlertDialog.Builder builder=new AlertDialog.Builder(DeviceInfoActivity.this);
                                builder.setTitle("确认解绑该用户");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The row is looked up when Confirm is tapped, by the
                                        // position the adapter reported for the long press.
                                        DeviceBindBean bindBean = myDeviceList.get(position);
                                        unbindAccount(bindBean);
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                                builder.show();
                            }
                        });
                        srv_device.setAdapter(adapter);
                        srv_device.refreshComplete();
                    } else{
                        // Load-more appended to the list object this adapter already holds, so a
                        // notify is enough.
                        adapter.notifyDataSetChanged();
                        srv_device.loadMoreComplete();
                    }
                    break;
                case 2:  //管理员解绑用户成功后，修改该用户的设备权限
                    DeviceBindBean bindBean = (DeviceBindBean) msg.obj;
                    // Removes every local row with the same identityId, now that the server has
                    // unbound the user. j-- re-checks the index that the next element shifted into.
                    for (int j = 0; j < myDeviceList.size(); j++) {
                        if (myDeviceList.get(j).getIdentityId().equals(bindBean.getIdentityId())){
                            myDeviceList.remove(j);
                            j--;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Continues the unbind chain with the local permission update; progressDialog
                    // stays up until that chain ends.
                    isExist(bindBean);

                    break;
                case 3:  //请求失败：结束刷新或加载，加载失败的这一页下次重新请求
                    // Example: a load-more moved pageNum from 2 to 3 and then failed; it drops
                    // back to 2, so the next load-more asks for page 3 again.
                    if (loadType==1){
                        pageNum--;
                        srv_device.loadMoreComplete();
                    }else {
                        srv_device.refreshComplete();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // init must run first, because it reads iotId from the intent and sets up srv_device, both
        // of which the fetch needs.
        init();
        initData();
    }

    private void init() {
        tv_title = findViewById(R.id.tv_title);
        tv_add_share = findViewById(R.id.tv_add_share);
        srv_device = findViewById(R.id.srv_device);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        srv_device.setLayoutManager(layoutManager);
        srv_device.setLoadingListener(this);
        findViewById(R.id.rl_back).setOnClickListener(this);
        tv_add_share.setOnClickListener(this);
        name = getIntent().getStringExtra("name");
        Log.e(TAG,"name=="+name);
        iotId = getIntent().getStringExtra("iotId");
        tv_title.setText(name);
    }

    private void initData() {
        // Requests the first page (pageNum 1, loadType 0) off the main thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                getListBindingByDev(iotId);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_add_share:
                // Passes this one device to the share screen as a one-element "iotIdList",
                // together with its name.
                Intent intent = new Intent(DeviceInfoActivity.this, AddShareActivity.class);
                List<String> list=new ArrayList<>();
                list.add(iotId);
                intent.putExtra("name",name);
                // The cast selects the Serializable overload of putExtra; ArrayList is
                // serializable.
                intent.putExtra("iotIdList", (Serializable) list);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取授权设备下的用户列表
     * @param iotId
     */
    private void getListBindingByDev(String iotId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("pageNo", pageNum);
        // The fixed page size of 20 matches the arg1 < 20 test in case 1 that ends load-more.
        params.put("pageSize", 20);
        IoTRequest userRequest = new IoTRequestBuilder()
                .setPath("/uc/listBindingByDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // Neither callback touches views directly; every UI change goes through handler.post or a
        // handler message.
        new IoTAPIClientFactory().getClient().send(userRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d("tag", "onFailure");
                // Message 3 stops the refresh or load-more indicator and rolls back pageNum after
                // a failed load-more.
                handler.sendEmptyMessage(3);
            }
            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                Log.e(TAG, "/uc/listBindingByDev" + "返回结果：" + response.getCode());
                Log.e(TAG, "/uc/listBindingByDev" + "返回data结果：" + String.valueOf(response.getData()));
                // A non-200 code shows the server's localized message, then ends the same way as a
                // failed request.
                if(code != 200)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceInfoActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    handler.sendEmptyMessage(3);
                    return;
                }
                Object data = response.getData();
                if (data==null){
                    handler.sendEmptyMessage(0);
                    return;
                }
                // Data of any other type ends the callback without a handler message.
                if (!(data instanceof JSONObject)){
                    return;
                }else {
                    try {
                        // String.valueOf lets a numeric 0 and a string "0" both match the empty
                        // case.
                        String total = String.valueOf(((JSONObject) data).get("total"));
                        if (total.equals("0")) {
                            Log.e(TAG, " total = " + total.equals("0"));
                            handler.sendEmptyMessage(0);
                        } else {
                            // Only the "data" array is passed on, to the main thread, where the
                            // adapter reads the list. Any parse failure lands in the catch, and
                            // nothing is shown.
                            final JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                            Log.e(TAG, " jsonArray = " + jsonArray);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main thread, where initBindDeviceList parses the
                                    // array and sends message 1.
                                    initBindDeviceList(jsonArray.toString());
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 筛选出分享账户并刷新列表
     * @param data
     */
    private void initBindDeviceList(String data) {
        Gson gson =new Gson();
        Log.e(TAG,"data=="+data);
        // Gson turns the JSON array text into one DeviceBindBean per element.
        List<DeviceBindBean> list = gson.fromJson(data,new TypeToken<List<DeviceBindBean>>(){}.getType());
        Log.e(TAG,"list集合大小:"+list.size());
        // Example: a page of 20 entries with one owner yields 19 rows, while arg1 stays 20, so
        // load-more stays on.
        if (loadType == 0){
            myDeviceList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getOwned()==0){  //0是分享用户
                    myDeviceList.add(list.get(i));
                }
            }
        }else {
            // Load-more keeps only the page's shared users and appends them after the rows already
            // shown.
            List<DeviceBindBean> sharedList=new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getOwned()==0){
                    sharedList.add(list.get(i));
                }
            }
            myDeviceList.addAll(sharedList);
        }
        Log.e(TAG,"myDeviceList集合大小:"+myDeviceList.size());
        Message msg = new Message();
        // The handler reads myDeviceList directly. obj is set but not read in case 1; arg1 is the
        // raw size of the page.
        msg.obj=myDeviceList;
        msg.what = 1;
        msg.arg1 = list.size();
        handler.sendMessage(msg);
    }

    /**
     * 解绑账户
     * @param bindBean
     */
    private void unbindAccount(DeviceBindBean bindBean) {
        // The dialog can be cancelled by the user; otherwise it closes only at the end of the
        // unbind chain.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        // The server takes a list of device ids; only this binding's device is sent.
        List<String> list=new ArrayList<>();
        list.add(bindBean.getIotId());
        Map<String, Object> params = new HashMap<>();
        //params传入的是需要解绑的account和iotId
        params.put("targetIdentityId", bindBean.getIdentityId());
        params.put("iotIdList", list);
        IoTRequest userRequest = new IoTRequestBuilder()
                .setPath("/uc/unbindByManager")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(userRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // Only logs; the chain stops here.
                Log.d("tag", "onFailure");
            }
            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                Log.e(TAG, "管理员解绑用户" + "返回结果：" + response.getCode());
                // A non-200 code shows the localized message and stops the chain before any local
                // change.
                if(code != 200)
                {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeviceInfoActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Message msg = new Message();
                msg.what=2;
                // Message 2 carries the binding to the main thread, which removes its rows and
                // calls isExist.
                msg.obj=bindBean;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * 判断是否本地存在 删除用户相同设备及修改设备权限,批量
     * @param bindBean
     */
    private void isExist(DeviceBindBean bindBean) {
        Log.e(TAG,"用户手机账号="+bindBean.getIdentityAlias());
        // Looks up the user's id by their phone (identityAlias) and the app key. An empty reply
        // ends the chain by dismissing the dialog; otherwise the parsed userid goes to
        // getDeviceList.
        OkHttpUtils
                .get()
                .url("https://www.smarthome.example/wanTest01/homeuser/findid")
                .addParams("phone",bindBean.getIdentityAlias())
                .addParams("appkey", MyApplication.appKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"findid异常"+e.getMessage());
                        // A lookup error shows a toast and ends the chain.
                        Toast.makeText(DeviceInfoActivity.this,"请求认证异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG,"findid" + response);
                        if (response.equals("")) {
                            progressDialog.dismiss();
                        } else {
                            //用户id
                            UserBean userBean = new Gson().fromJson(response, UserBean.class);
                            getDeviceList(userBean.getUserid(),bindBean);
                            Log.e(TAG,"用户id=="+userBean.getUserid());
                        }
                    }
                });
    }


    private void getDeviceList(int userid,DeviceBindBean bindBean) {
        // Fetches up to 2000 device records, starting at 0, for this user in the current home
        // (MyApplication.homeId).
        OkHttpUtils
                .get()
                .url("https://www.smarthome.example/wanTest01/homeuserdevice/pagelist")
                .addParams("pagestart", "0")
                .addParams("recond", "2000")
                .addParams("homeid", MyApplication.homeId+"")
                .addParams("userid", userid+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"分页获取设备异常="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG,"分页获取设备response="+response);
                        Gson gson = new Gson();
                        try {
                            DevicePermissionBean devicePermissionBean = gson.fromJson(response, DevicePermissionBean.class);
                            List<DevicePermissionBean.Data> data = devicePermissionBean.getData();
                            List<HomeUserHome> list = new ArrayList();
                            for (int i = 0; i < data.size(); i++) {
                                // Records are matched to the unbound binding by device name, not
                                // by iotId. Each match becomes a HomeUserHome with statusid 0 and
                                // the record's id.
                                if (data.get(i).getHomeDevice().getDevicename().equals(bindBean.getDeviceName())){
                                    HomeUserHome homeUserHome = new HomeUserHome();
                                    homeUserHome.setStatusid(0);
                                    homeUserHome.setId(data.get(i).getId());
                                    list.add(homeUserHome);
                                }
                            }
                            // The matches are wrapped under "homeUserDevices"; if nothing matched,
                            // an empty array is still sent.
                            updatePermission("{\"homeUserDevices\":" + new Gson().toJson(list) + "}");
                        } catch (Exception e) {
                            // A parse error, or a null data list, is printed here, and
                            // updatePermission is not called.
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * 修改权限
     * @param json
     */
    private void updatePermission(String json) {
        // Posts the status changes as a JSON body; a reply of exactly "true" counts as success.
        Log.e(TAG,"json=="+json);
        OkHttpUtils
                .postString()
                .url("https://www.smarthome.example/wanTest01/homeuserdevice/updatestatus")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"修改设备权限异常="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG,"修改设备权限response="+response);
                        if (response.equals("true")) {
                            // The reload, dismiss and toast run only when unbindAccount has
                            // created progressDialog.
                            if (progressDialog !=null) {
                                // Reloads from page 1 in replace mode, as a refresh does.
                                onRefresh();
                                progressDialog.dismiss();
                                Toast.makeText(DeviceInfoActivity.this,"解绑成功",Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            if (progressDialog !=null) {
                                progressDialog.dismiss();
                                Toast.makeText(DeviceInfoActivity.this,"解绑失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1 in replace mode.
        if (iotId!=null){
            pageNum=1;
            loadType=0;
            getListBindingByDev(iotId);
        }
    }

    @Override
    public void onLoadMore() {
        if (iotId!=null){
            // Moves to the next page in append mode; if the request fails, case 3 moves pageNum
            // back.
            pageNum++;
            loadType=1;
            getListBindingByDev(iotId);
        }
    }
}
