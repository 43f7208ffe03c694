/*
 * Shows a two-tab paged list of device-share records (chooseType 0) and notice messages
 * (chooseType 1), and lets the user clear either list or accept all pending shares. Each load
 * sends an IoT API request for pageNum. Its callback passes the response's data array to
 * initNotifyList, which parses it with Gson, replaces or appends according to loadType, and posts
 * a message to handler. The handler binds the adapter, sets load-more state and dismisses
 * progressDialog. Accepting shares goes through addUserDevices, then confirmShare, whose success
 * reloads the shares.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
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
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.NotifyBean;
import com.weltetro.zhzj.activity.bean.NotifyShareBean;
import com.weltetro.zhzj.adapter.ShareMessageAdapter;
import com.weltetro.zhzj.adapter.ShareNotifyAdapter;
import com.weltetro.zhzj.family.bean.DeviceBeanById;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zuichu.recyclerview.view.SmartRecyclerview;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, clear, tab and agree buttons, and as the list's
 * pull-to-refresh and load-more listener.
 */
public class ShareNotifyActivity extends Activity implements View.OnClickListener, SmartRecyclerview.LoadingListener {

    private RelativeLayout rl_back;
    private TextView tv_clear, tv_agree;
    private TextView tv_notify, tv_share;
    private SmartRecyclerview srv_notify;
    ShareMessageAdapter adapter;
    ShareNotifyAdapter notifyAdapter;
    private final String TAG = "ShareNotifyActivity";
    /**
     * Selected tab: 0 shows share records and 1 shows notices. Starting at 1 makes onResume load
     * notices first. It also decides which branch initNotifyList, clearing and paging take.
     */
    private int chooseType = 1;
    /**
     * 1-based page requested next; onLoadMore increments it and a failed load-more (handler
     * message 3) decrements it back.
     */
    int pageNum = 1;
    /**
     * Backing lists for the two adapters. A first-page load replaces the reference, so a new
     * adapter is built then; a later page is appended into the same instance the adapter was
     * constructed with.
     */
    private List<NotifyShareBean> shareList = new ArrayList<>();
    private List<NotifyBean> notifyList = new ArrayList<>();
    /**
     * Replaced by each request that shows a spinner, so the handler and callbacks dismiss only the
     * most recently created dialog.
     */
    private Dialog progressDialog;
    /**
     * 0 means the current request reloads from the start and replaces the list; 1 means it appends
     * the next page.
     */
    int loadType = 0;
    /**
     * Names of devices in pending shares that the user does not yet own, collected by
     * getDeviceByUserId and sent to addUserDevices.
     */
    private List<String> addNameList = new ArrayList<>();

    /**
     * Inflates the layout and wires the views; loading is left to onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_notify);
        init();
    }

    @Override
    protected void onResume() {
        // Each time the screen becomes visible it resets to page 1 in replace mode and reloads the
        // selected tab, so returning from another screen shows fresh data.
        super.onResume();
        pageNum = 1;
        loadType = 0;
        if (chooseType==0){
            getShareList();
        }else {
            getNotifyList();
        }

    }

    /**
     * Looks up the views and registers listeners; the handler and request callbacks use these view
     * fields, so this must run before any request.
     */
    private void init() {
        rl_back = findViewById(R.id.rl_back);
        tv_clear = findViewById(R.id.tv_clear);
        tv_notify = findViewById(R.id.tv_notify);
        tv_share = findViewById(R.id.tv_share);
        srv_notify = findViewById(R.id.srv_notify);
        tv_agree = findViewById(R.id.tv_agree);

        // Vertical linear layout; setLoadingListener registers this activity for the list's
        // refresh and load-more events.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        srv_notify.setLayoutManager(linearLayoutManager);
        srv_notify.setLoadingListener(this);

        rl_back.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        tv_notify.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
    }

    /**
     * Loads one page of share records with a spinner. Parsed results go through initNotifyList
     * (handler message 1); a transport failure or null data posts message 3 for rollback and
     * dismissal.
     */
    private void getShareList() {
        progressDialog = new Dialog(ShareNotifyActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        Log.e(TAG,"pageNum=="+pageNum);
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNum);
        // Page size 200 must match the threshold in handler case 1, where a page with fewer than
        // 200 items is treated as the last.
        map.put("pageSize", 200);
        IoTRequest request = new IoTRequestBuilder().setPath("/uc/getShareNoticeList").setScheme(Scheme.HTTPS).setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(map).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Toast.makeText(ShareNotifyActivity.this, "操作失败，请重新点击！", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                int code = response.getCode(); //返回码，可以根据code进行相关处理
                if (code != 200) {
                    Toast.makeText(ShareNotifyActivity.this, "操作失败，请重新点击！", Toast.LENGTH_SHORT).show();

                }
                final Object data = response.getData(); //服务端返回的实际数据
                if (data == null) {
                    Toast.makeText(ShareNotifyActivity.this, "操作失败，请重新点击！", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(3);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    Toast.makeText(ShareNotifyActivity.this, "操作失败，请重新点击！", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The record list sits under the data key of the returned object; a missing
                    // key or wrong type throws and is reported by toast.
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    initNotifyList(jsonArray.toString());
                } catch (Exception e) {
                    Toast.makeText(ShareNotifyActivity.this, "操作失败，请重新点击！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询消息接口
     */
    private void getNotifyList() {

        // Same flow as getShareList, but with page size 20 and the filter map wrapped as a single
        // requestDTO parameter; results post handler message 2.
        progressDialog = new Dialog(ShareNotifyActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("messageType", "announcement");
        map.put("type", "NOTICE");
        map.put("pageNo", pageNum);
        // Must match handler case 2, where fewer than 20 items ends paging: a page of 20 keeps
        // load-more on, a page of 7 turns it off.
        map.put("pageSize", 20);
        IoTRequest request = new IoTRequestBuilder().setPath("/message/center/record/query")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.6").setAuthType("iotAuth")
                .addParam("requestDTO", map).build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d(TAG, "onFailure");
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                final int code = response.getCode();
                final String localizedMsg = response.getLocalizedMsg();
                final Object data = response.getData();
                // Null data, or a parse error below, posts message 3, which also undoes a
                // load-more page increment.
                if (data == null) { //错误
                    handler.sendEmptyMessage(3);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.e(TAG, " jsonArray = " + jsonArray);
                    initNotifyList(jsonArray.toString());
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the JSON array text into beans of the current tab's type and merges them according to
     * loadType. Only this page's size, not the merged size, is sent as arg1, so the handler can
     * tell whether another page may exist. chooseType is read when the response arrives, not when
     * the request was sent.
     */
    private void initNotifyList(String jsonArray) {
        Gson gson = new Gson();
        if (chooseType == 0) {
            Log.e(TAG, "data==" + jsonArray);
            // The anonymous TypeToken subclass keeps the generic List element type, which Gson
            // needs to build NotifyShareBean objects rather than generic maps.
            List<NotifyShareBean> pageList = gson.fromJson(jsonArray, new TypeToken<List<NotifyShareBean>>() {
            }.getType());
            // On a first-page load the list reference is swapped, so handler case 1 must build a
            // new adapter. Appending keeps the instance the existing adapter holds, so
            // notifyDataSetChanged suffices.
            if (loadType == 0) {
                shareList = pageList;
            } else {
                shareList.addAll(pageList);
            }
            Log.e(TAG, "list集合大小:" + shareList.size());
            // what 1 marks a share page; arg1 carries the item count of this page alone.
            handler.obtainMessage(1, pageList.size(), 0).sendToTarget();
        } else {
            Log.e(TAG, "data==" + jsonArray);
            List<NotifyBean> pageList = gson.fromJson(jsonArray, new TypeToken<List<NotifyBean>>() {
            }.getType());
            if (loadType == 0) {
                notifyList = pageList;
            } else {
                notifyList.addAll(pageList);
            }
            Log.e(TAG, "list集合大小:" + shareList.size());
            // what 2 marks a notice page, with arg1 again the page's own item count.
            handler.obtainMessage(2, pageList.size(), 0).sendToTarget();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_clear:

                // Clearing acts on whichever tab is currently selected.
                if (chooseType == 0) {
                    clearShareNotify();
                } else {
                    clearNotify();
                }

                break;
            case R.id.tv_agree:
                // Accept-all builds a body of the form
                // {"data":[{"phone":…,"deviceName":…}],"appKey":…} with one entry per pending
                // share. It posts the body via addUserDevices, whose success leads to
                // confirmShare(1).
                progressDialog = new Dialog(ShareNotifyActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCancelable(true);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.show();

                try {
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < shareList.size(); i++) {
                        // For example, records with statuses -1, 1, -1 give an array of two
                        // entries, from the first and third records.
                        if (shareList.get(i).getStatus() != -1) {  //只添加待处理的分享
                            continue;
                        }
                        JSONObject entry = new JSONObject();
                        entry.put("phone", LoginBusiness.getUserInfo().userPhone);
                        entry.put("deviceName", shareList.get(i).getDeviceName());
                        array.put(entry);
                    }
                    object.put("data", array);
                    object.put("appKey", MyApplication.appKey);
                    addUserDevices(object.toString());
                } catch (JSONException e) {
                    // A JSON build error dismisses the spinner here, since no request was sent.
                    progressDialog.dismiss();
                    Toast.makeText(getBaseContext(),"网络不流畅，请稍后再试！",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case R.id.tv_notify:
                // Switching tabs resets to page 1 in replace mode before loading; the accept
                // button is hidden because it applies only to shares.
                chooseType = 1;
                loadType = 0;
                pageNum = 1;
                changeButton(chooseType);
                getNotifyList();
                tv_agree.setVisibility(View.GONE);
                break;
            case R.id.tv_share:

                // The accept button is not shown here; handler case 1 shows it once the loaded
                // shares contain a pending one.
                chooseType = 0;
                loadType = 0;
                pageNum = 1;
                changeButton(chooseType);
                getShareList();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes announcement NOTICE records on the server. A 200 response posts message 5, which
     * empties notifyList in place; other codes only dismiss the spinner.
     */
    private void clearNotify() {
        progressDialog = new Dialog(ShareNotifyActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("messageType", "announcement");
        map.put("type", "NOTICE");
        IoTRequest request = new IoTRequestBuilder().setPath("/message/center/record/delete")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.6").setAuthType("iotAuth")
                .addParam("requestDTO", map).build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d(TAG, "onFailure");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();

                if (code == 200) {
                    handler.sendEmptyMessage(5);
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Restyles the two tab buttons: 0 highlights share, 1 highlights notice, and any other value
     * leaves both unchanged.
     */
    private void changeButton(int which) {
        switch (which) {
            case 0:
                tv_share.setBackgroundResource(R.drawable.bg_share_left_chose);
                tv_notify.setBackgroundResource(R.drawable.bg_share_right_nochose);
                tv_share.setTextColor(Color.WHITE);
                tv_notify.setTextColor(getResources().getColor(R.color.font_color_green));
                break;
            case 1:
                tv_share.setBackgroundResource(R.drawable.bg_share_left_nochose);
                tv_notify.setBackgroundResource(R.drawable.bg_share_right_choose);
                tv_share.setTextColor(getResources().getColor(R.color.font_color_green));
                tv_notify.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the share records on the server; only a 200 response posts message 0, which toasts,
     * dismisses and reloads shares in replace mode.
     */
    private void clearShareNotify() {

        progressDialog = new Dialog(ShareNotifyActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();

        IoTRequest request = new IoTRequestBuilder().setPath("/uc/clearShareNoticeList").setScheme(Scheme.HTTPS).setApiVersion("1.0.2")
                .setAuthType("iotAuth").build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d(TAG, "onFailure");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                Log.e(TAG, "分享清空response的code：" + response.getCode());
                Log.e(TAG, "分享清空response的id：" + response.getId());
                if (code == 200) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 确认所有待处理的分享记录
     */
    public void confirmShare(final int agree) {
        // Collects the record IDs of every share with status -1 and sends them with the agree
        // flag; addUserDevices passes 1. Codes 200 and 20056 both count as success and post
        // message 4, which hides the accept button and reloads shares.
        List<String> recordList = new ArrayList<String>();

        for (int i = 0; i < shareList.size(); i++) {
            if (shareList.get(i).getStatus() == -1) {
                recordList.add(shareList.get(i).getRecordId());
            }
        }

        Log.e(TAG,"recordList大小" + recordList.size());

        // If no share is pending, recordIdList is empty and the request is still sent.
        IoTRequest request = new IoTRequestBuilder().setPath("/uc/confirmShare").setScheme(Scheme.HTTPS).setApiVersion("1.0.2")
                .setAuthType("iotAuth").addParam("agree",agree).addParam("recordIdList", recordList).build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                progressDialog.dismiss();
                Toast.makeText(ShareNotifyActivity.this,"网络不流畅，请稍后再试！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();

                if (code == 200 || code == 20056) {
                    handler.sendEmptyMessage(4);
                } else {
                    if (agree == 1){
                        Toast.makeText(ShareNotifyActivity.this,"分享失败",Toast.LENGTH_SHORT).show();
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(ShareNotifyActivity.this,"网络不流畅，请稍后再试！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Applies every UI change after a request through messages: 0 shares cleared, 1 share page
     * loaded, 2 notice page loaded, 3 load failed, 4 shares confirmed, 5 notices cleared. Created
     * with no Looper argument, it is bound to the thread that constructs the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //清空分享成功
                    loadType = 0;

                    Toast.makeText(ShareNotifyActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    getShareList();
                    break;
                case 1:
                    // A page of 200 items leaves load-more enabled; a page of 150 marks the end
                    // and disables it.
                    if (msg.arg1 < 200) {  //最后一页
                        srv_notify.setLoadingMoreEnabled(false);
                        srv_notify.setNoMore(true);
                    } else {
                        srv_notify.setLoadingMoreEnabled(true);
                    }
                    // Replace mode needs a new adapter because initNotifyList swapped the list
                    // reference; append mode only refreshes the existing adapter and ends the
                    // load-more indicator.
                    if (loadType == 0) {
                        adapter = new ShareMessageAdapter(ShareNotifyActivity.this, shareList);
                        srv_notify.setAdapter(adapter);
                        srv_notify.refreshComplete();
                    } else {
                        adapter.notifyDataSetChanged();
                        srv_notify.loadMoreComplete();
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Shows the accept button if any loaded share is still pending; message 4 or
                    // switching to notices hides it again.
                    for (int i = 0; i < shareList.size(); i++) {
                        if (shareList.get(i).getStatus() == -1) {
                            tv_agree.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    break;
                case 2:
                    if (msg.arg1 < 20) {  //最后一页
                        srv_notify.setLoadingMoreEnabled(false);
                        srv_notify.setNoMore(true);
                    } else {
                        srv_notify.setLoadingMoreEnabled(true);
                    }
                    if (loadType == 0) {
                        notifyAdapter = new ShareNotifyAdapter(ShareNotifyActivity.this, notifyList);
                        srv_notify.setAdapter(notifyAdapter);
                        srv_notify.refreshComplete();
                    } else {
                        notifyAdapter.notifyDataSetChanged();
                        srv_notify.loadMoreComplete();
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 3:
                    // For example, a failed load of page 3 sets pageNum back to 2, so the next
                    // load-more asks for page 3 again.
                    if (loadType == 1) {  //加载更多失败：这一页下次重新请求
                        pageNum--;
                        srv_notify.loadMoreComplete();
                    }
                    // Rebinds an adapter over the lists as they stood before the failed request,
                    // so the list and refresh indicator reset.
                    if (progressDialog != null) {
                        if (chooseType == 0) {
                            adapter = new ShareMessageAdapter(ShareNotifyActivity.this, shareList);
                            srv_notify.setAdapter(adapter);
                        } else {
                            if (loadType == 0) {
                                notifyAdapter = new ShareNotifyAdapter(ShareNotifyActivity.this, notifyList);
                                srv_notify.setAdapter(notifyAdapter);
                            } else {
                                notifyAdapter.notifyDataSetChanged();
                            }
                        }

                        srv_notify.refreshComplete();

                        progressDialog.dismiss();
                    }
                    break;
                case 4:
                    progressDialog.dismiss();
                    tv_agree.setVisibility(View.GONE);
                    getShareList();
                    break;
                case 5:
                    Toast.makeText(ShareNotifyActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    // Cleared in place so the adapter, built over this instance, sees the empty
                    // list.
                    notifyList.clear();
                    if (notifyAdapter != null) {
                        notifyAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts the current tab at page 1 in replace mode.
        if (chooseType == 0) {
            pageNum = 1;
            loadType = 0;
            getShareList();
        } else {
            pageNum = 1;
            loadType = 0;
            getNotifyList();
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the next page in append mode, so pageNum 1 becomes 2; handler message 3 rolls
        // the increment back on failure.
        if (chooseType == 0) {
            loadType = 1;
            pageNum++;
            getShareList();
        } else {
            loadType = 1;
            pageNum++;
            getNotifyList();
        }
    }

    /**
     * 查询用户下所有设备
     */
    private void getDeviceByUserId(final int userId) {

        // Fetches the user's devices over HTTP. It then collects the names of pending shares whose
        // device is not among them into addNameList and, if any remain, sends them to
        // addUserDevices in the accept button's body shape. nameList is filled only inside the
        // callback, after the response arrives.
        final List<String> nameList = new ArrayList<>();
        OkHttpUtils
                .get()
                .url("https://api.service.example/wanTest01/homedevice/findHomeUserDevice")
                .addParams("userid", userId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "根据用户id查询本地数据库的所有设备异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Toast.makeText(ShareNotifyActivity.this, response, Toast.LENGTH_SHORT).show();
                        Gson gson = new Gson();
                        DeviceBeanById deviceBeanById = gson.fromJson(response, DeviceBeanById.class);
                        List<DeviceBeanById.Data> list = deviceBeanById.getData();
                        Log.e(TAG, "根据用户id查询本地数据库的所有设备集合大小：" + list.size());
                        for (int i = 0; i < list.size(); i++) {
                            nameList.add(list.get(i).getDevicename());
                        }

                        Log.e(TAG, "nameList集合大小" + nameList.size() + "\nlist集合大小=" + list.size());
                        for (int i = 0; i < ShareNotifyActivity.this.shareList.size(); i++) {
                            // For example, owned names A and B with pending shares for B and C add
                            // only C.
                            if (ShareNotifyActivity.this.shareList.get(i).getStatus() == -1 && !nameList.contains(ShareNotifyActivity.this.shareList.get(i).getDeviceName())) {
                                addNameList.add(ShareNotifyActivity.this.shareList.get(i).getDeviceName());
                            }
                        }
                        // With no new device names nothing is posted, so confirmShare is not
                        // reached from this path.
                        if (addNameList.size() > 0) {
                            try {
                                JSONObject object = new JSONObject();
                                JSONArray array = new JSONArray();
                                for (int j = 0; j < addNameList.size(); j++) {
                                    JSONObject entry = new JSONObject();
                                    entry.put("phone", LoginBusiness.getUserInfo().userPhone);
                                    entry.put("deviceName", addNameList.get(j));
                                    array.put(entry);
                                }
                                object.put("data", array);
                                object.put("appKey", MyApplication.appKey);
                                addUserDevices(object.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    /**
     * 添加设备到用户名下
     */
    private void addUserDevices(final String json) {

        // Posts the JSON body as application/json. Success here is the step that leads into
        // confirmShare(1), and each failure path dismisses the spinner and shows a retry toast.
        OkHttpUtils
                .postString()
                .url("https://api.service.example/wanTest01/homeuserdevice/addUserDevice_2")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        progressDialog.dismiss();
                        Toast.makeText(ShareNotifyActivity.this, "网络不流畅，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only the string "true" under data matches: a JSON boolean true is
                            // parsed as a Boolean and does not equal the String. A missing data
                            // key throws JSONException, which is handled below.
                            if (object.get("data").equals("true")) {
                                confirmShare(1);
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(ShareNotifyActivity.this, "网络不流畅，请稍后再试！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(ShareNotifyActivity.this, "网络不流畅，请稍后再试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                });
    }
}
