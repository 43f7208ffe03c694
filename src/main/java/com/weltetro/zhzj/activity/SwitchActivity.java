/*
 * Shows the products the account can add, grouped by category, and the devices found on the local
 * network, and starts network configuration for whichever one the user taps. Each resume starts
 * local discovery on a background thread, a thread that animates the scanning label, a progress
 * dialog that closes after a second, and an HTTPS product request. Those callbacks hand their
 * results to the main-thread handler, which dispatches on message codes. Taps go to the config
 * route with request code 1, and onActivityResult forwards the returned productKey and deviceName,
 * with the last netType, to BindSucceed.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.IDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.extbone.BoneAddDeviceBiz;
import com.aliyun.alink.business.devicecenter.extbone.BoneHotspotHelper;
import com.aliyun.alink.business.devicecenter.extbone.BoneLocalDeviceMgr;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.CategoryDeviceBean;
import com.weltetro.zhzj.adapter.CategoryDeviceAdapter;
import com.weltetro.zhzj.adapter.GridProductAdapter;
import com.weltetro.zhzj.adapter.ListProductAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchActivity extends Activity {
    /**
     * Parallel to nameList by position: the key at index i belongs to the name at index i, which
     * is what initData's tap handler relies on.
     */
    private ArrayList productKeyList;
    private ArrayList nameList;

    private String TAG = "SwitchActivity";


    private SwichAdapter adapter;
    private ListView listView;
    private View back;

    private String productKey;
    private String deviceName;

    private Handler mHandler = new Handler();

    private ListView lv_local_device;
    private ListView lv_local_device2;
    private TextView tv_scanning;

    /**
     * Read by the message 1 branch, which copies its names and keys into deviceList and
     * deviceProductKeyList.
     */
    private List<DeviceInfo> deviceInfoList =new ArrayList<>();
    /**
     * Gets one DeviceInfo appended on the main thread for each device that discovery reports as
     * already on the network.
     */
    private  List<DeviceInfo> deviceInternetList =new ArrayList<>();
    /**
     * Written on the main thread (findDevice, onPause) and read by the dot thread's loop; volatile
     * makes the false written in onPause visible so that loop ends.
     */
    private volatile boolean  isScanning=true;
    private ArrayList internetNameList;
    private SwichAdapter interNetAdapter;

    private  SwichAdapter internetAdapter2;

    /**
     * Parallel to internetNameList: both get one entry per found device, in the same posted
     * runnable, so their indexes always line up.
     */
    private ArrayList internetProductKeyList;
    private ArrayList deviceList;      //未配网设备名称
    private ArrayList deviceProductKeyList; //未配网productKey
    /**
     * Full parsed product list, replaced on each fetch and handed whole to every
     * GridProductAdapter along with the selected category name.
     */
    private List<CategoryDeviceBean> categoryDeviceBeanList = new ArrayList<>();

    private Dialog progressDialog;

    /**
     * Set from the product tapped in the grid and read in onActivityResult; it is 0 until the
     * first grid tap and otherwise keeps its last value, including when a local device was tapped.
     */
    private  int netType=0;

    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_layout);
        // The dialog is created once here; onResume sets its content and shows it again on every
        // resume.
        progressDialog = new Dialog(SwitchActivity.this, R.style.progress_dialog);
        back = findViewById(R.id.back);
        listView = findViewById(R.id.switchList);
        listView.setVisibility(View.VISIBLE);
        gridView = findViewById(R.id.gridview);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Discovery, the progress dialog and the product fetch all restart on each resume. Discovery
     * is stopped only in onDestroy; the scanning dots stop at each pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the dialog and the fetch, and replaces the device lists with empty ones, so
        // each resume rebuilds the device lists from fresh discovery results.
        findDevice(SwitchActivity.this);

        progressDialog.setContentView(R.layout.dialog);

        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        // Removing the pending runnable first keeps repeated resumes from stacking several copies
        // of the repeating dismiss timer.
        timerHandler.removeCallbacks(runnable);
        timerHandler.postDelayed(runnable, 1000);

        // The category list and grid are filled only when this request's callback sends message 5.
        listByAccount();
    }

    /**
     * Requests the products for this app over HTTPS with IoT auth. A non-200 code shows the
     * localized message as a toast through mHandler, so the Toast is built on the main thread. A
     * null body does nothing, and a transport failure is only logged.
     */
    private void listByAccount() {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/productInfo/getByAppKey")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.1.3")
                .setAuthType("iotAuth")
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.e("tag", "onFailure = " + e);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Log.e(TAG, "response==" + response.toString());
                int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SwitchActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                Object data = response.getData();
                if (data == null) {
                    return;
                }
                JSONArray productList = (JSONArray) data;
                Log.e(TAG, "data.toString() = " + data.toString());

                // Parses the response's string form into beans; that method sends message 5, which
                // builds the category list and the grid.
                initCategoryList(data.toString());

                // Message 3 carries the raw array under the key "list".
                HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();
                Message message = new Message();
                map.put("list", productList);
                message.obj = map;
                message.what = 3;
                handler.sendMessage(message);


            }
        });
    }

    /**
     * Parses the same JSON twice into two independent lists, so removals during deduplication
     * leave categoryDeviceBeanList, which the grid needs, holding every product. The deduplicated
     * copy, one entry per category name in first-seen order, goes to the handler as message 5.
     */
    private void initCategoryList(String response) {
        Gson gson = new Gson();
        List<CategoryDeviceBean> categDevBeanList = gson.fromJson(response, new TypeToken<List<CategoryDeviceBean>>() {
        }.getType());
        categoryDeviceBeanList = gson.fromJson(response, new TypeToken<List<CategoryDeviceBean>>() {
        }.getType());
        Log.e(TAG, "categoryDeviceBeanList集合大小:" + categoryDeviceBeanList.size());

        // 按分类名去重，只保留每个分类的第一项
        for (int i = 0; i < categDevBeanList.size(); i++) {
            for (int j = 0; j < i; j++) {
                if (categDevBeanList.get(i).getCategoryName().equals(categDevBeanList.get(j).getCategoryName())) {
                    categDevBeanList.remove(i);
                    i--;
                    break;
                }
            }
        }
        Log.e(TAG, "list去重后集合大小:" + categDevBeanList.size());
        Message message = new Message();
        message.obj = categDevBeanList;
        message.what = 5;
        handler.sendMessage(message);

    }

    /**
     * Shows one string per row in a single TextView. getItem returns the position rather than the
     * element, so callers read the backing lists by index.
     */
    public static class SwichAdapter extends BaseAdapter {
        private Context context;

        private ArrayList<String> list;
        private LayoutInflater inflater;

        public SwichAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Shared across getView calls, but each call assigns it before use, either with a new
         * holder or with the one tagged on the recycled view.
         */
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already holds its ViewHolder in its tag, so only new rows inflate the
            // layout and look up the TextView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.switch_list_itemlayout, null);
                viewHolder = new ViewHolder();
                viewHolder.name = convertView.findViewById(R.id.name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Guards against a position past the backing list, which can be longer or shorter than
            // it was when the ListView asked for the count.
            if (position < list.size()) {
                viewHolder.name.setText(list.get(position).toString());
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView name;
    }


    /**
     * Binds nameList to listView. A tap routes to the config page with only the productKey at the
     * same index, so nameList and productKeyList must stay aligned.
     */
    private void initData() {
        adapter = new SwichAdapter(this, nameList);
        listView.setAdapter(adapter);
        // Sizes the ListView to the full height of its rows, so it shows every row without
        // scrolling on its own.
        setListViewHeightBasedOnChildren(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("tag", "开始配网  productKeyList = " + productKeyList.get(position));
                Bundle bundle = new Bundle();
                bundle.putString("productKey", (String) productKeyList.get(position));
                Router.getInstance().toUrlForResult
                        (SwitchActivity.this,
                                "link://router/connectConfig",
                                1,
                                bundle
                        );
            }
        });
    }
    GridProductAdapter gridProductAdapter;

    /**
     * Discovery is only stopped here, so it keeps running while the activity is paused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalDeviceMgr.getInstance().stopDiscovery();
        timerHandler.removeCallbacks(runnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the dot thread's loop after its current sleep. Discovery and the dismiss timer keep
        // running.
        isScanning = false;
    }

    /**
     * Rebinds the given ListView to a new adapter over the given lists and replaces the adapter
     * field on each call. A tap requests a device token with a 60 s timeout and a 5 s wait for
     * low-power devices. On success it routes to config with productKey, deviceName and token. On
     * failure nothing happens, so the tap has no visible effect.
     */
    private void initLocalInterNetData(final ArrayList nameList, final ArrayList productKeyList, ListView lv_local_device) {
        adapter = new SwichAdapter(this, nameList);
        lv_local_device.setAdapter(adapter);
        setListViewHeight(lv_local_device, adapter);
        lv_local_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The plugins are registered before the token request on every tap, repeating the
                // registration each time a row is tapped.
                BonePluginRegistry.register("BoneAddDeviceBiz", BoneAddDeviceBiz.class);
                BonePluginRegistry.register("BoneLocalDeviceMgr", BoneLocalDeviceMgr.class);
                BonePluginRegistry.register("BoneHotspotHelper", BoneHotspotHelper.class);
                // Captured at tap time for the token request; the success callback reads both
                // lists again at the same position.
                final String currentProductKey = (String) productKeyList.get(position);
                final String currentDeviceName = (String) nameList.get(position);
                LocalDeviceMgr.getInstance().getDeviceToken(getApplication(),
                        currentProductKey,       //productKey
                        currentDeviceName,  //deviceName
                        60 * 1000,       //接口超时时间设置，单位ms
                        5 * 1000,       //低功耗设备等待时间设置，单位ms
                        new IOnDeviceTokenGetListener() {
                            @Override
                            public void onSuccess(String token) {
                                Bundle bundle = new Bundle();
                                bundle.putString("productKey", (String) productKeyList.get(position));
                                bundle.putString("deviceName", (String) nameList.get(position));
                                bundle.putString("token", token);
                                Log.e(TAG, "productKey==" + productKeyList.get(position));
                                Log.e(TAG, "设备名==" + nameList.get(position));
                                Router.getInstance().toUrlForResult
                                        (SwitchActivity.this,
                                                "link://router/connectConfig",
                                                1,
                                                bundle
                                        );
                            }
                            @Override
                            public void onFail(String errorCode) {
                            }
                        });
            }
        });
    }

    /**
     * Handles only request code 1 with non-null data. Only a result that carries a productKey
     * extra opens BindSucceed, with deviceName and the current netType added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1&&data!=null) {
            Log.d("TAG", "onActivityResult");
            if (data.getStringExtra("productKey") != null) {
                String productKey = data.getStringExtra("productKey");
                String deviceName = data.getStringExtra("deviceName");
                Log.e(TAG, "productKey==" + productKey + "deviceName==" + deviceName);
                Intent intent = new Intent(SwitchActivity.this, BindSucceed.class);
                Bundle bundle = new Bundle();
                bundle.putString("productKey", productKey);
                bundle.putString("deviceName", deviceName);
                // Reflects the last grid tap, not necessarily the device just configured; see the
                // field.
                bundle.putInt("netType",  netType);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        }
    }

    /**
     * Binds using the productKey and deviceName fields. It first asks for the device token with a
     * 60 s timeout. Only a non-empty token leads to the HTTPS bind request; an empty token or a
     * token failure is only logged. A non-200 bind response shows a toast, and a 200 response only
     * logs its data.
     */
    private void bindDevice() {
        Log.e("tag", "bindDevice  productKey= " + productKey + "     deviceName = " + deviceName);
        LocalDeviceMgr.getInstance().getDeviceToken(productKey, deviceName, 60 * 1000, new IOnDeviceTokenGetListener() {
            @Override
            public void onSuccess(final String token) {
                Log.e("tag", " 成功 " + token);
                if (!TextUtils.isEmpty(token)) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("productKey", productKey);
                    params.put("deviceName", deviceName);
                    params.put("token", token);
                    IoTRequest request = new IoTRequestBuilder()
                            .setPath("/awss/enrollee/user/bind")
                            .setScheme(Scheme.HTTPS)
                            .setApiVersion("1.0.2")
                            .setAuthType("iotAuth")
                            .setParams(params)
                            .build();
                    IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                    ioTAPIClient.send(request, new IoTCallback() {
                        @Override
                        public void onFailure(IoTRequest request, Exception e) {
                            Log.e(TAG, "onFailure = " + e);
                        }

                        @Override
                        public void onResponse(IoTRequest request, IoTResponse response) {
                            int code = response.getCode();
                            Log.e("tag", "onResponse code = " + code);
                            final String localizedMsg = response.getLocalizedMsg();
                            // The toast goes through mHandler so it is shown from the main thread.
                            if (code != 200) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SwitchActivity.this, localizedMsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }

                            Object data = response.getData();
                            if (data == null) {
                                return;
                            }
                            Log.e("tag", "iotId response = " + data.toString());
                            if (!(data instanceof JSONObject)) {
                                return;
                            }
                        }
                    });
                } else {
                    Log.e("tag", "绑定失败 ");
                }
            }

            @Override
            public void onFail(String errorCode) {
                Log.e("tag", "获取token失败code  " + errorCode);
            }
        });
    }

    /**
     * Looks the views up again and replaces the four device lists with empty ones on each call.
     * Any adapter still bound to the old lists keeps them until the next message rebinds the
     * ListView.
     */
    private void findDevice(final Context context) {

        tv_scanning = findViewById(R.id.tv_scanning);
        lv_local_device = findViewById(R.id.lv_local_device);

        lv_local_device2 = findViewById(R.id.lv_local_device2);
        internetNameList = new ArrayList();
        internetProductKeyList = new ArrayList();


        deviceList = new ArrayList();
        deviceProductKeyList = new ArrayList();
        // Discovery runs off the main thread. Its callbacks hand each device to the main thread,
        // which appends it to the lists the adapter reads and sends message 4, leaving the
        // ListView work to the handler.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // The listener outlives this thread: the thread starts discovery, sleeps 500
                    // ms and ends, and callbacks keep arriving until onDestroy stops discovery.
                    LocalDeviceMgr.getInstance().startDiscovery(context, new IDiscoveryListener() {
                        @Override
                        public void onLocalDeviceFound(final DeviceInfo info) {
                            Log.e(TAG, "发现已配网设备回调调用了。。。：");
                            Log.e(TAG, "设备名：" + info.deviceName);
                            // Posting to the handler makes the list appends run on the main
                            // thread, where the adapter reads the same lists.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    internetNameList.add(info.deviceName);
                                    internetProductKeyList.add(info.productKey);
                                    deviceInternetList.add(info);
                                    handler.sendEmptyMessage(4);
                                }
                            });
                        }

                        @Override
                        public void onEnrolleeDeviceFound(List<DeviceInfo> deviceInfoList) {
                            Log.e(TAG, "发现没有配网的设备回调调用了。。。：");
                            Log.e(TAG, "未配网设备名数量" + deviceInfoList.size());
                        }
                    });

                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // 循环刷新“扫描中”后面的点数，直到页面暂停
        isScanning = true;
        new Thread(){

            @Override
            public void run() {
                super.run();
                try {
                    // count cycles 0, 1, 2, 3, 0, ... Each value is sent as message 2 before it
                    // advances, and at 3 it resets instead of incrementing. With a 500 ms sleep,
                    // one full cycle of dots takes 2 s.
                    int count=0;
                    while (isScanning){
                        if (count==3){
                            Message message = new Message();
                            message.what=2;
                            message.obj=count;
                            handler.sendMessage(message);
                            count=0;
                        }else {
                            Message message = new Message();
                            message.what=2;
                            message.obj=count;
                            handler.sendMessage(message);
                            count++;
                        }
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Created with the main looper because the field initializer runs while the activity is
     * constructed on the main thread. Every list and view change in this class runs through it,
     * keyed by msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 1 copies names and keys from deviceInfoList into the enrollee lists, keeping
            // their indexes aligned, and binds them to lv_local_device2.
            if (msg.what==1){
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    deviceList.add(deviceInfoList.get(i).deviceName);
                    Log.e(TAG, "未配网设备名：" + deviceList.get(i));
                    deviceProductKeyList.add(deviceInfoList.get(i).productKey);
                }

                initLocalInterNetData(deviceList, deviceProductKeyList, lv_local_device2);
            }else if (msg.what==2) {
                // The dot thread boxes count as an Integer; only the values 0 to 3 arrive,
                // matching the four cases below.
                int dotCount = (int) msg.obj;

                switch (dotCount) {
                    case 0:
                        tv_scanning.setText("扫描中");
                        break;
                    case 1:
                        tv_scanning.setText("扫描中.");
                        break;
                    case 2:
                        tv_scanning.setText("扫描中..");
                        break;
                    case 3:
                        tv_scanning.setText("扫描中...");
                        break;
                }
            }else if (msg.what==3){


            } else if (msg.what==4){
                // Message 4 comes once per found device and rebinds the whole list, so the row
                // count grows by one each time.
                if (internetNameList!=null) {
                    initLocalInterNetData(internetNameList, internetProductKeyList, lv_local_device);
                }
            }else if (msg.what==5){
                // Message 5 carries the deduplicated category list. The first category is selected
                // by default, and its grid is built before any tap.
                final List<CategoryDeviceBean> list = (List<CategoryDeviceBean>) msg.obj;
                final ListProductAdapter adapter = new ListProductAdapter(SwitchActivity.this,list);
                listView.setAdapter(adapter);
                // Without products there is no category to select and no grid to show.
                if (list.isEmpty()) {
                    return;
                }

                // Given the full product list and the first category name. Grid taps index
                // getResultList() by the grid position.
                gridProductAdapter = new GridProductAdapter(SwitchActivity.this, categoryDeviceBeanList, list.get(0).getCategoryName());
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        Log.e(TAG, "开始配网productKey = " + gridProductAdapter.getResultList().get(position).getProductKey());
                        // Kept for onActivityResult, which passes it on to BindSucceed.
                        netType = gridProductAdapter.getResultList().get(position).getNetType();
                        Bundle bundle = new Bundle();
                        bundle.putString("productKey", gridProductAdapter.getResultList().get(position).getProductKey());
                        Router.getInstance().toUrlForResult(SwitchActivity.this, "link://router/connectConfig", 1,
                                bundle);
                    }
                });
                gridView.setAdapter(gridProductAdapter);
                gridProductAdapter.notifyDataSetChanged();

                // Marks the first category as selected, and the notify redraws the list to show
                // it.
                list.get(0).setClick(true);
                adapter.notifyDataSetChanged();


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // A tap on the already selected category does nothing. Otherwise every row
                        // with a different name is deselected, which after deduplication means
                        // every other row, and the grid is rebuilt for the tapped category.
                        if (!list.get(position).isClick()) {
                            for (int i = 0; i < list.size(); i++) {
                                if (!list.get(position).getCategoryName().equals(list.get(i).getCategoryName())) {
                                    list.get(i).setClick(false);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            list.get(position).setClick(true);

                            // A new adapter replaces the field, so the grid tap handler below
                            // reads the current category's results through gridProductAdapter.
                            gridProductAdapter = new GridProductAdapter(SwitchActivity.this,
                                    categoryDeviceBeanList,
                                    list.get(position).getCategoryName()
                            );
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                    Log.e(TAG, "开始配网productKey = " + gridProductAdapter.getResultList().get(position).getProductKey());
                                    netType = gridProductAdapter.getResultList().get(position).getNetType();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productKey", gridProductAdapter.getResultList().get(position).getProductKey());
                                    Router.getInstance().toUrlForResult(SwitchActivity.this, "link://router/connectConfig", 1,
                                            bundle);
                                }
                            });
                            gridView.setAdapter(gridProductAdapter);
                            gridProductAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }
    };

    /**
     * Separate from the message handler so that removeCallbacks(runnable) touches only the dialog
     * timer.
     */
    private Handler timerHandler = new Handler();
    /**
     * Dismisses the progress dialog one second after it is shown, then reposts itself every
     * second until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            timerHandler.postDelayed(this, 1000);
        }
    };


    /**
     * Casts the adapter to SwichAdapter, measures every row unconstrained and adds one divider
     * between each pair of rows. Example: 3 rows of 40 px with a 1 px divider give 120 + 2 = 122
     * px. It returns early when no adapter is set.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        SwichAdapter listAdapter = (SwichAdapter) listView.getAdapter();
        int totalHeight = 0;
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Same height calculation as above, for a ListView whose adapter is a CategoryDeviceAdapter.
     */
    public void setListViewHeightBasedOnChildren2(ListView listView) {
        // 获取ListView对应的Adapter
        CategoryDeviceAdapter listAdapter = (CategoryDeviceAdapter) listView.getAdapter();
        int totalHeight = 0;
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Measures only the first row and treats every row as that tall. Above three rows the height
     * is set to three rows plus their dividers, e.g. (40 + 1) * 3 = 123 px; with three or fewer
     * rows the height is left as it is.
     */
    private void setListViewHeight(ListView listView_local, SwichAdapter listAdapter) {
        View listItem = listAdapter.getView(0, null, listView_local);
        // 计算子项View 的宽高
        listItem.measure(0, 0);
        if (listAdapter.getCount() > 3) {
            //如果子控件的总数大于要展示的条目数  将控件设置成要展示的条目的高度
            int totalHeight = (listItem.getMeasuredHeight() + listView_local.getDividerHeight()) * 3;
            android.view.ViewGroup.LayoutParams params = listView_local.getLayoutParams();
            params.height = totalHeight;
        }


    }

}
