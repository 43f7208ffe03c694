/*
 * Lists device-share messages and lets the current user accept or reject pending ones. Each row
 * shows the device image, product name, description and creation time. The accept/reject bar
 * appears only for pending records (status -1) that someone else initiated. Accepting first posts
 * the device to the user's home over HTTP through addUserDevices, and only if the server replies
 * with data "true" does it call confirmShare with agree 1; rejecting calls confirmShare with 0
 * directly. On success confirmShare updates the clicked row and posts to the handler, which
 * dismisses the shared progress dialog and rebinds the list, while each failure branch of the
 * request callbacks dismisses the dialog and shows a failure toast.
 */
package com.weltetro.zhzj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.NotifyShareBean;
import com.weltetro.zhzj.family.bean.DeviceBeanById;
import com.weltetro.zhzj.holder.ShareMessageHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareMessageAdapter extends RecyclerView.Adapter<ShareMessageHolder> {

    private Context context;
    private List<NotifyShareBean> list;
    private final String TAG=ShareMessageAdapter.class.getSimpleName();
    /**
     * Phone number of the logged-in user, read once in the constructor. Rows compare it with a
     * message's initiator alias to decide whether this user may answer the message. It stays null
     * when no user is logged in.
     */
    private String userName;
    /**
     * One dialog shared by all rows. Each accept or reject click replaces it with a new one, and
     * the callbacks and the handler dismiss whichever dialog is current at that moment.
     */
    private Dialog progressDialog;
    public ShareMessageAdapter(Context context, List<NotifyShareBean> list) {
        this.context = context;
        this.list = list;
        UserInfo mUserInfo = LoginBusiness.getUserInfo();
        if (mUserInfo != null) {
            userName = mUserInfo.userPhone;
        }
    }

    @NonNull
    @Override
    public ShareMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_share_message_other,parent,false);
        return new ShareMessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ShareMessageHolder holder,final int position) {
        Log.e(TAG, "当前消息：" + list.get(position).getDescription()+"的状态："+list.get(position).getStatus());
        holder.getIv_icon().setImageURL(list.get(position).getCategoryImage());
        holder.getTv_device_name().setText(list.get(position).getProductName());
        holder.getTv_body().setText(list.get(position).getDescription());
        holder.getTv_time().setText(getDateTimeFromMillisecond(list.get(position).getGmtCreate()));
        // Shows the choice bar only for pending records (status -1) that the current user did not
        // start. Answered records (0 after accepting, 1 after rejecting) and self-initiated ones
        // hide it. Both branches set the visibility because holders are recycled.
        if (list.get(position).getStatus()==-1&&!userName.equals(list.get(position).getInitiatorAlias())){
            holder.getRl_choose().setVisibility(View.VISIBLE);
        }else {
            holder.getRl_choose().setVisibility(View.GONE);
        }
        // The listeners are attached again on every bind so that they capture this row's position.
        holder.getTv_agree().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new Dialog(context, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCancelable(true);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.show();
                /*
                添加到家庭
                 */
                JSONObject json = new JSONObject();
                JSONArray jsonarray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                // Builds {"data":[{"phone":…, "deviceName":…}], "appKey":…}. confirmShare(1, …)
                // runs only after this request reports success, so the share is accepted only once
                // the device has been added.
                try {
                    jsonObject.put("phone",LoginBusiness.getUserInfo().userPhone);
                    jsonObject.put("deviceName",list.get(position).getDeviceName());
                    jsonarray.put(jsonObject);
                    json.put("data",jsonarray);
                    json.put("appKey",MyApplication.appKey);
                    addUserDevices(json.toString(),position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        holder.getTv_disagree().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new Dialog(context, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCancelable(true);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.show();
                // A rejection changes nothing in the home, so it goes straight to confirmShare
                // with agree 0.
                confirmShare(0,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone; for
     * example, 0 becomes "1970-01-01 08:00:00" under UTC+8. A null value throws when it is
     * unboxed.
     */
    public static String getDateTimeFromMillisecond(Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(millSec);
        return sdf.format(date);

    }
    /**
     * Answers every pending record of the clicked row's device in one request. For rows [devA -1,
     * devB -1, devA -1, devA 0] with pos 0, the record ids of rows 0 and 2 are collected.
     * Afterwards only the row at pos has its status and text updated. type 1 means accept and 0
     * means reject; it is sent as the agree parameter.
     */
    public void confirmShare(final int type, int pos){
        List rIdList = new ArrayList<>();
        for(int i=0; i<list.size(); i++){
            if(list.get(i).getDeviceName().equals(list.get(pos).getDeviceName())&& list.get(i).getStatus()==-1){
                rIdList.add(list.get(i).getRecordId());
            }
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/confirmShare")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("agree", type)
                .addParam("recordIdList", rIdList)
                .build();
        // The success branch hands its UI refresh to the handler, while the failure branches
        // dismiss the dialog and show the toast directly.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(context, "操作失败！！！", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                // Only code 200 counts as success; with any other code the list stays as it was.
                if(ioTResponse.getCode() == 200){
                    if(type == 1){
                        list.get(pos).setStatus(0);
                        list.get(pos).setDescription("您已接受了" + list.get(pos).getInitiatorAlias() + "的共享设备");
                        handler.sendEmptyMessage(1);
                    }
                    else {
                        list.get(pos).setStatus(1);
                        list.get(pos).setDescription("您已拒绝了" + list.get(pos).getInitiatorAlias() + "的共享设备");
                        handler.sendEmptyMessage(0);
                    }
                }
                else{
                    progressDialog.dismiss();
                    Toast.makeText(context, "操作失败！！！", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * A Handler made without a Looper argument is bound to the looper of the thread that builds
     * the adapter. Message 0 follows a rejection and 1 an acceptance; both dismiss the dialog and
     * rebind all rows, so the changed status hides the choice bar.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    progressDialog.dismiss();
                    Toast.makeText(context, "拒绝成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    break;
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Fetches the devices already in the given user's home and adds bean's device only if its name
     * is not among them. A name already present ends with the failure toast. Otherwise it builds
     * the same payload as the accept click and hands it to addUserDevices.
     */
    private void  getDeviceByUserId(final int userid, final NotifyShareBean bean){
        List<JSONObject> arrayList= new ArrayList<>();
        OkHttpUtils.get()
                .url("https://www.vendor.example/wanTest01/homedevice/findHomeUserDevice")
                .addParams("userid",userid+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Call call, Exception e, int id) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson =new Gson();
                        DeviceBeanById deviceBeanById=gson.fromJson(response,DeviceBeanById.class);
                        List<DeviceBeanById.Data> data=deviceBeanById.getData();
                        List<String> devicenames = new ArrayList<>();
                        for(int i=0; i<data.size(); i++){
                            devicenames.add(data.get(i).getDevicename());
                        }
                        if(devicenames.contains(bean.getDeviceName())){
                            Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }else {
                                    //将设备添加到家庭
                                    try {
                                        JSONObject json = new JSONObject();
                                        JSONArray jsonarray = new JSONArray();
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("phone",LoginBusiness.getUserInfo().userPhone);
                                        jsonObject.put("deviceName",bean.getDeviceName());
                                        jsonarray.put(jsonObject);
                                        json.put("data",jsonarray);
                                        json.put("appKey", MyApplication.appKey);
                                        addUserDevices(json.toString(),id);
                                    } catch (JSONException e) {
                                        Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                        e.printStackTrace();
                                    }
                        }
                    }
                });
    }
    /**
     * Posts the JSON payload to the home-device endpoint. Only a reply whose "data" equals the
     * string "true" leads on to confirmShare(1, position); any other reply, or one that fails to
     * parse, dismisses the dialog with a failure toast.
     */
    private void addUserDevices(String json,final int position){
        MediaType mediaType=MediaType.parse("application/json; charset=utf-8");
        OkHttpUtils.postString()
                .url("https://www.vendor.example/wanTest01/homeuserdevice/addUserDevice_2")
                .content(json)
                .mediaType(mediaType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        progressDialog.dismiss();
                        Toast.makeText(context, "操作失败！！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject resobj = new JSONObject(response);
                            // The value must be the string "true": a boolean true does not equal
                            // it, and a missing key throws JSONException, which is handled as a
                            // failure.
                            if(!(resobj.get("data").equals("true"))){
                                progressDialog.dismiss();
                                Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                confirmShare(1,position);
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "操作失败！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
    }
}
