/*
 * Shows the account's devices in a paged list with two tabs: devices bound to the account and
 * devices shared to it. Both tabs are read from /uc/listBindingByAccount, with owned set to 1 or
 * 0. Each page is parsed into BindDeviceBean objects in myDeviceList and passed to the handler.
 * The handler picks an adapter by whether selection mode is on and whether the page was a refresh
 * or a load-more. In selection mode, entered through tv_choose, the user ticks devices and then
 * presses tv_choose again to open AddShareActivity with their iot ids. pageNum, loadType and
 * chooseType are shared between the request methods, the click handlers and the handler, so they
 * must be set before each request is sent.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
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
import com.weltetro.zhzj.adapter.ShareRecycleAdapter;
import com.weltetro.zhzj.adapter.ShareRecycleChooseAdater;
import com.weltetro.zhzj.adapter.ShouyeRecycleAdapter;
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

/**
 * Implements the recycler's loading callbacks (onRefresh, onLoadMore) and one click listener
 * shared by the four header views, which dispatches on the view id.
 */
public class ShareActivity extends Activity implements SmartRecyclerview.LoadingListener, View.OnClickListener {

    private final String TAG = "ShareActivity";
    private TextView tv_back;
    private TextView tv_choose;
    private TextView tv_my_device;
    private TextView tv_share_device;
    private SmartRecyclerview srv_device;
    private int chooseType = 0;  //0:我的设备 , 1:分享设备
    private boolean isClick = false;   //是否点击了选择按钮
    private boolean isNext = false;   //是否可以进入下一步
    /**
     * Plain list adapter used outside selection mode. It is rebuilt on each page-1 result and when
     * selection mode is left, and only notified after a load-more.
     */
    ShareRecycleAdapter adapter;
    /**
     * Check-box adapter used in selection mode. It is built over myDeviceList each time tv_choose
     * is pressed and when a page-1 result arrives while isClick is true.
     */
    ShareRecycleChooseAdater chooseAdater;
    /**
     * Holds whichever tab is shown, because getBindDevice and getShareDevice both fill it through
     * initBindDeviceList. Adapters are given this instance itself, so a page-1 result that
     * replaces it needs a new adapter.
     */
    private List<BindDeviceBean> myDeviceList = new ArrayList<>();
    /**
     * Beans ticked in selection mode, in tick order. Ticking adds the bean and unticking removes
     * it. It is cleared on cancel and after AddShareActivity is started.
     */
    private List<BindDeviceBean> chooseDeviceList = new ArrayList<>();
    /**
     * Filled only just before AddShareActivity is started and cleared right after, so it holds ids
     * only during that launch.
     */
    private List<String> iotIdList = new ArrayList<>();
    /**
     * 1-based page number sent as pageNo. It is reset to 1 on refresh and tab switch, raised
     * before each load-more and lowered again when that load-more fails.
     */
    int pageNum = 1;
    int loadType = 0;  //0.下拉刷新 ，1.加载更多


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Views and listeners must be wired before the first request, since the handler touches
        // srv_device and tv_choose when the result arrives.
        init();
        // The first load uses the field defaults: bound devices (chooseType 0), page 1, as a
        // refresh (loadType 0).
        getBindDevice();
    }

    private void init(){
        tv_back = findViewById(R.id.tv_back);
        tv_choose = findViewById(R.id.tv_choose);
        tv_my_device = findViewById(R.id.tv_my_device);
        tv_share_device = findViewById(R.id.tv_share_device);
        srv_device = findViewById(R.id.srv_device);
        // Vertical list. The loading listener makes a pull-down call onRefresh and scrolling to
        // the end call onLoadMore.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        srv_device.setLayoutManager(linearLayoutManager);
        srv_device.setLoadingListener(this);

        // All four header views share onClick, which dispatches on the view id.
        tv_share_device.setOnClickListener(this);
        tv_my_device.setOnClickListener(this);
        tv_choose.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    /**
     * Requests one page of devices bound to the account, with pageNum as pageNo and 20 per page.
     * The handler's last-page test compares against the same 20, so both must change together.
     */
    private void getBindDevice(){
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo",pageNum);
        params.put("pageSize",20);//每页条数
        params.put("owned",1);//0分享的设备1绑定的设备

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")//iotAuth = IOT权限校验
                .setParams(params).build();
        // A client is taken from a new factory for each request. The callbacks reach the UI only
        // through handler, either by message or by a posted Runnable.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //请求失败处理
                Log.d("tag", "onFailure");
                // Message 2 ends the spinner and, for a failed load-more, lowers pageNum so the
                // same page is asked for next time.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                //请求成功处理
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                Log.e(TAG,"绑定设备response的code："+response.getCode());
                // On a non-200 code the localized message is shown and the current list stays as
                // it is; message 2 ends the refresh or load-more.
                if(code!=200){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShareActivity.this,localizeMsg,Toast.LENGTH_SHORT).show();
                        }
                    });
                    handler.sendEmptyMessage(2);
                    return;
                }
                Object data = response.getData();
                // A success with no data is treated as an empty account. Message 0 shows an empty
                // list and disables tv_choose.
                if(data==null){
                    handler.sendEmptyMessage(0);
                    return;
                }
                if(!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    // total may arrive as a number or as text. String.valueOf turns a numeric 0
                    // and the string "0" into the same text, and both take the empty path.
                    String total = String.valueOf(((JSONObject) data).get("total"));
                    if(total.equals("0")){
                        Log.e(TAG," total = "+total.equals("0"));
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // The "data" array is turned back into text so Gson can map it to
                    // BindDeviceBean, on the main thread, where the adapters read the list.
                    final JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.e(TAG," jsonArray = "+jsonArray);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initBindDeviceList(jsonArray.toString());
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same request and handling as getBindDevice but with owned 0. Devices shared to the account
     * land in the same myDeviceList and go through the same handler messages.
     */
    private void getShareDevice(){

        Map<String, Object> params = new HashMap<>();
        params.put("pageNo",pageNum);
        params.put("pageSize",20);//每页条数
        params.put("owned",0);//0分享的设备1绑定的设备

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")//iotAuth = IOT权限校验
                .setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //请求失败处理
                Log.d("tag", "onFailure");
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                //请求成功处理
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                Log.e(TAG,"绑定设备response的code："+response.getCode());
                if(code!=200){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShareActivity.this,localizeMsg,Toast.LENGTH_SHORT).show();
                        }
                    });
                    handler.sendEmptyMessage(2);
                    return;
                }
                Object data = response.getData();
                if(data==null){
                    handler.sendEmptyMessage(0);
                    return;
                }
                if(!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    String total = String.valueOf(((JSONObject) data).get("total"));
                    if(total.equals("0")){
                        Log.e(TAG," total = "+total.equals("0"));
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    final JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.e(TAG," jsonArray = "+jsonArray);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initBindDeviceList(jsonArray.toString());
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Page 1 (loadType 0) replaces myDeviceList with a new list object, while later pages append
     * to the existing one. That is why the handler builds a new adapter after a refresh but only
     * calls notifyDataSetChanged after a load-more. It runs on the main thread, where the adapters
     * read the list.
     */
    private void initBindDeviceList(String data){

        Gson gson = new Gson();
        Log.e(TAG,"data=="+data);
        // The TypeToken keeps the generic element type, so Gson builds BindDeviceBean objects
        // rather than maps.
        List<BindDeviceBean> list = gson.fromJson(data,new TypeToken<List<BindDeviceBean>>(){}.getType());
        if(loadType==0){
            myDeviceList = list;
        }else {
            // Example: after a first page of 20 and a load-more page of 7, myDeviceList holds 27
            // beans and arg1 is 7.
            myDeviceList.addAll(list);
        }
        Log.e(TAG,"myDeviceList集合大小:"+myDeviceList.size());
        Message message = new Message();
        // obj carries the same myDeviceList instance the adapters are built on, not a copy; arg1 is
        // the size of the page just read.
        message.obj = myDeviceList;
        message.what = 1;
        message.arg1 = list.size();
        handler.sendMessage(message);
    }
    /**
     * Highlights one of the two tab buttons. Type 0 (own devices) shows tv_choose and type 1
     * (shared devices) hides it, so tv_choose cannot be pressed on the shared tab. Any other value
     * changes nothing.
     */
    private void changeButton(int type){
        switch (type){
            case 0:
                tv_my_device.setBackgroundResource(R.drawable.bg_share_right_choose);
                tv_share_device.setBackgroundResource(R.drawable.bg_share_left_nochose);
                tv_my_device.setTextColor(Color.WHITE);
                tv_share_device.setTextColor(getResources().getColor(R.color.font_color_green));
                tv_choose.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_my_device.setBackgroundResource(R.drawable.bg_share_right_nochose);
                tv_share_device.setBackgroundResource(R.drawable.bg_share_left_chose);
                tv_my_device.setTextColor(getResources().getColor(R.color.font_color_green));
                tv_share_device.setTextColor(Color.WHITE);
                tv_choose.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Created on the thread that constructs the activity. The request callbacks route UI work
     * through it: what 0 means no devices, what 1 means a list is ready, what 2 means the request
     * failed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Shows an empty list but leaves myDeviceList as it was. tv_choose is greyed and
                // made unclickable until a non-empty page arrives.
                case 0: {
                    List<BindDeviceBean> list = new ArrayList<>();
                    ShareRecycleAdapter adapter = new ShareRecycleAdapter(ShareActivity.this,list);
                    srv_device.setAdapter(adapter);
                    Log.e(TAG,"没有设备。。。");
                    tv_choose.setTextColor(getResources().getColor(R.color.color_gray));
                    tv_choose.setClickable(false);
                    srv_device.refreshComplete();
                    break;
                }
                case 1:
                    if(msg.obj!=null){
                        // mList is the same object as myDeviceList, so the size checks below count
                        // every page loaded so far, not just the last one.
                        List<BindDeviceBean> mList = (List<BindDeviceBean>) msg.obj;
                        if(isClick){
                            // arg1 is the size of the last page. A page of fewer than 20 devices is
                            // the last one, so load-more is turned off and "no more" is shown.
                            if(msg.arg1<20){
                                // Example: at pageNum 2, pages of 20 and 7 give a size of 27,
                                // which is below 40, so load-more stops. A full page of 20 keeps
                                // it on.
                                if(mList.size()<pageNum*20){
                                    srv_device.setLoadingMoreEnabled(false);
                                    srv_device.setNoMore(true);
                                }else {
                                    srv_device.setLoadingMoreEnabled(true);
                                }
                            }else {
                                srv_device.setLoadingMoreEnabled(true);
                            }
                            if(loadType==0){
                                // A refresh during selection mode rebuilds the check-box adapter
                                // over the new list object. Its click listener has the same code
                                // as the one set when tv_choose is pressed.
                                chooseAdater = new ShareRecycleChooseAdater(ShareActivity.this,myDeviceList);
                                chooseAdater.setOnItemClickListener(new ShareRecycleChooseAdater.ItemClickListener() {
                                    @Override
                                    public void onClick(View view, int position) {
                                        CheckBox cb = view.findViewById(R.id.cb_choose);
                                        if(cb.isChecked()){
                                            cb.setChecked(false);
                                            // Unticking removes the bean at that position from the
                                            // selection. List.remove matches it with equals
                                            // against the bean taken from myDeviceList.
                                            chooseDeviceList.remove(myDeviceList.get(position));
                                        }else {
                                            cb.setChecked(true);
                                            chooseDeviceList.add(myDeviceList.get(position));
                                        }
                                        if(chooseDeviceList.size()>0){
                                            isNext = true;
                                            tv_choose.setText("下一步");
                                        }else {
                                            isNext = false;
                                            tv_choose.setText("选择");
                                        }
                                        // bindPush runs on every tick and every untick, with the
                                        // device's iot id turned into text.
                                        bindPush(myDeviceList.get(position).getIotId()+"");
                                        Log.e(TAG,"chooseDeviceList的集合大小" + chooseDeviceList.size());
                                    }
                                });
                                srv_device.setAdapter(chooseAdater);
                                srv_device.refreshComplete();
                            }else {
                                chooseAdater.notifyDataSetChanged();
                                srv_device.loadMoreComplete();
                            }
                            // A non-empty page turns tv_choose back on after message 0 may have
                            // greyed and disabled it.
                            tv_choose.setTextColor(getResources().getColor(R.color.font_color_green));
                            tv_choose.setClickable(true);
                        }else {
                            // Same last-page test as in selection mode, applied to the plain list.
                            if(msg.arg1<20){
                                if(mList.size()<pageNum*20){
                                    srv_device.setLoadingMoreEnabled(false);
                                    srv_device.setNoMore(true);
                                }else {
                                    srv_device.setLoadingMoreEnabled(true);
                                }
                            }else {
                                srv_device.setLoadingMoreEnabled(true);
                            }
                            if(loadType==0){
                                // initAdapterClick must run after this assignment, because it sets
                                // the listener on whatever adapter currently holds.
                                adapter = new ShareRecycleAdapter(ShareActivity.this, myDeviceList);
                                initAdapterClick();
                                srv_device.setAdapter(adapter);
                                srv_device.refreshComplete();
                            }else {
                                adapter.notifyDataSetChanged();
                                srv_device.loadMoreComplete();
                            }
                            tv_choose.setTextColor(getResources().getColor(R.color.font_color_green));
                            tv_choose.setClickable(true);
                        }
                    }else {
                        // A what-1 message without a list shows an empty list and leaves tv_choose
                        // as it is.
                        List<BindDeviceBean> emptyList = new ArrayList<>();
                        ShareRecycleAdapter adapter = new ShareRecycleAdapter(ShareActivity.this,emptyList);
                        srv_device.setAdapter(adapter);
                    }
                    // Runs for every what-1 message: after either branch above and after the
                    // empty-list case.
                    srv_device.refreshComplete();
                    break;
                case 2:  //请求失败：结束刷新或加载，加载失败的这一页下次重新请求
                    if(loadType==1){
                        // onLoadMore raised pageNum before sending. Lowering it here makes the
                        // next load-more ask for the same page, so a failed page 3 leaves pageNum
                        // at 2.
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
    public void onRefresh() {
        // Restarts the current tab from page 1 as a refresh. The result then replaces
        // myDeviceList, and a new adapter is built.
        if(chooseType==0){
            pageNum = 1;
            loadType = 0;
            getBindDevice();
        }else {
            pageNum = 1;
            loadType = 0;
            getShareDevice();
        }
    }

    @Override
    public void onLoadMore() {
        // Sets loadType 1 so the result is appended to myDeviceList, and raises pageNum before the
        // request. Message 2 lowers pageNum again if the request fails.
        if(chooseType==0){
            loadType = 1;
            pageNum++;
            getBindDevice();
        }else {
            loadType = 1;
            pageNum++;
            getShareDevice();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                // In selection mode the back view acts as cancel: it restores the arrow, swaps
                // back to the plain adapter and drops the selection. Outside selection mode it
                // closes the activity.
                if(isClick){
                    tv_back.setBackgroundResource(R.drawable.back_arrow);
                    tv_back.setText("");
                    isClick = false;
                    adapter = new ShareRecycleAdapter(ShareActivity.this, myDeviceList);
                    // This listener has the same effect as initAdapterClick's own-device branch,
                    // except that bindPush runs after startActivity. It is set here without
                    // checking chooseType.
                    adapter.setOnItemClickListener(new ShouyeRecycleAdapter.ItemClickListener() {
                        @Override
                        public void onclick(View view, int position) {
                            Intent intent = new Intent(ShareActivity.this,DeviceInfoActivity.class);
                            intent.putExtra("iotId",""+myDeviceList.get(position).getIotId());
                            // The name extra falls back to the product name when the nickname is
                            // null or empty.
                            if(myDeviceList.get(position).getNickName()!=null && !myDeviceList.get(position).getNickName().equals("")){
                                intent.putExtra("name",myDeviceList.get(position).getNickName());
                            }else {
                                intent.putExtra("name",myDeviceList.get(position).getProductName());
                            }
                            startActivity(intent);
                            bindPush(myDeviceList.get(position).getIotId()+"");
                            Log.e(TAG,"点击 iotId = "+myDeviceList.get(position).getIotId()+"   key = "+myDeviceList.get(position).getProductKey());
                        }
                    });
                    srv_device.setAdapter(adapter);
                    tv_choose.setText("选择");
                    // tv_choose is greyed but stays clickable, so it can start selection mode
                    // again.
                    tv_choose.setTextColor(getResources().getColor(R.color.color_gray));
                    chooseDeviceList.clear();
                    isNext = false;
                }else {
                    finish();
                }

                break;
            case R.id.tv_choose:
                // Nothing happens while the list is empty, so selection mode needs at least one
                // loaded device.
                if(myDeviceList.size()>0){
                    isClick = true;
                    tv_choose.setTextColor(getResources().getColor(R.color.font_color_green));
                    tv_back.setBackground(null);
                    tv_back.setTextColor(getResources().getColor(R.color.font_color_green));
                    tv_back.setText("取消");
                    // Every press builds a fresh check-box adapter over myDeviceList, and this
                    // happens before the isNext check below.
                    chooseAdater = new ShareRecycleChooseAdater(ShareActivity.this,myDeviceList);
                    chooseAdater.setOnItemClickListener(new ShareRecycleChooseAdater.ItemClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            CheckBox cb = view.findViewById(R.id.cb_choose);
                            if(cb.isChecked()){
                                cb.setChecked(false);
                                chooseDeviceList.remove(myDeviceList.get(position));
                            }else {
                                cb.setChecked(true);
                                chooseDeviceList.add(myDeviceList.get(position));
                            }
                            if(chooseDeviceList.size()>0){
                                isNext = true;
                                tv_choose.setText("下一步");
                            }else {
                                isNext = false;
                                tv_choose.setText("选择");
                            }
                            bindPush(myDeviceList.get(position).getIotId()+"");
                            Log.e(TAG,"chooseDeviceList的集合大小" + chooseDeviceList.size());
                        }
                    });
                    srv_device.setAdapter(chooseAdater);
                    // isNext is true only when at least one device was ticked before this press.
                    // The first press therefore just enters selection mode, and a later press with
                    // a selection opens AddShareActivity.
                    if(isNext){
                        Intent intent = new Intent(ShareActivity.this,AddShareActivity.class);
                        // The ids are collected fresh here. Both lists are cleared after launch,
                        // so repeated launches do not accumulate ids, and the choice starts over.
                        for(int i=0;i<chooseDeviceList.size();i++){
                            iotIdList.add(chooseDeviceList.get(i).getIotId());
                        }
                        // The cast holds because iotIdList is the ArrayList created at its
                        // declaration and is never reassigned.
                        intent.putStringArrayListExtra("iotIdList", (ArrayList<String>) iotIdList);
                        startActivity(intent);
                        chooseDeviceList.clear();
                        iotIdList.clear();
                        isNext = false;
                        tv_choose.setText("选择");
                    }
                }
                break;
            case R.id.tv_my_device:
                // Switching tabs reloads from page 1 as a refresh. isClick and the current
                // selection are not changed here.
                chooseType = 0;
                loadType = 0;
                pageNum = 1;
                changeButton(chooseType);
                getBindDevice();
                break;
            case R.id.tv_share_device:
                // Shared tab: changeButton hides tv_choose, and getShareDevice fills the same
                // myDeviceList that the own-devices tab uses.
                chooseType = 1;
                loadType = 0;
                pageNum = 1;
                changeButton(chooseType);
                getShareDevice();
                break;
        }
    }


    /**
     * Sends the given id as deviceId, with deviceType ANDROID, to /uc/bindPushChannel. No list or
     * view depends on the result. A failure is only logged, and a non-200 code shows the localized
     * message.
     */
    private void bindPush(String id){
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId",id);
        params.put("deviceType","ANDROID");
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/bindPushChannel")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")//iotAuth = IOT权限校验
                .setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //请求失败处理
                Log.d("tag", "onFailure");
            }

            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                //请求成功处理
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                Log.e(TAG,"绑定设备response的code："+response.getCode());
                if(code!=200){
                    // The toast is posted through handler, so it runs on the thread the handler
                    // was created on, which is the activity's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ShareActivity.this,localizeMsg,Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Log.e(TAG,"设备绑定push通道成功");
            }
        });
    }

    /**
     * Sets the plain adapter's item click by tab. Own devices open DeviceInfoActivity with the iot
     * id and a display name, and call bindPush. Shared devices get a listener that does nothing.
     * adapter must already be the new instance.
     */
    private void initAdapterClick(){
        if(chooseType==0){
            adapter.setOnItemClickListener(new ShouyeRecycleAdapter.ItemClickListener() {
                @Override
                public void onclick(View view, int position) {
                    Intent intent = new Intent(ShareActivity.this,DeviceInfoActivity.class);
                    intent.putExtra("iotId",""+myDeviceList.get(position).getIotId());
                    if(myDeviceList.get(position).getNickName()!=null && !myDeviceList.get(position).getNickName().equals("")){
                        intent.putExtra("name",myDeviceList.get(position).getNickName());
                    }else {
                        intent.putExtra("name",myDeviceList.get(position).getProductName());
                    }
                    // Here bindPush is sent before the detail activity starts; the tv_back path
                    // uses the opposite order.
                    bindPush(myDeviceList.get(position).getIotId()+"");
                    startActivity(intent);
                    Log.e(TAG,"点击 iotId = "+myDeviceList.get(position).getIotId()+"   key = "+myDeviceList.get(position).getProductKey());
                }
            });
        }else {
            adapter.setOnItemClickListener(new ShouyeRecycleAdapter.ItemClickListener() {
                @Override
                public void onclick(View view, int position) {
                }
            });
        }
    }




    private void getDeviceList() {
        OkHttpUtils.post().url("https://www.vendor.example/wanTest01/homename/findhomelist")
                .addParams("homeid", "" + MyApplication.homeId)
                .addParams("roleid", "" + MyApplication.roleId)
                .addParams("userid", "" + MyApplication.userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常" + e.getMessage());
                        Toast.makeText(ShareActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getRoomList==" + response);
                        Log.e(TAG, "房间id==" + MyApplication.roomId);
                        Log.e(TAG, "homeid==" + MyApplication.homeId);
                        Log.e(TAG, "roleid==" + MyApplication.roleId);
                        Log.e(TAG, "userid==" + MyApplication.userId);
                        if(response.equals("")){
                            return;
                        }
                        Gson gson = new Gson();
                        FloorBean roomListBean = gson.fromJson(response, FloorBean.class);
                        if (roomListBean.getData().size() == 0) {
                            return;
                        }
                    }
                });
    }
}
