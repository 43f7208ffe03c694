/*
 * Lists the devices bound to the account. onCreate attaches DeviceAdapter to deviceList, which
 * both share, then getBindDevice requests the first page of bindings. On the main thread the list
 * is cleared, refilled from the response's inner "data" array through Gson, and the adapter is
 * told to redraw. DeviceAdapter shows each binding's nick name or product name, and its model.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Firmware update screen, opened from device management: lists the account's bound devices
 * (/uc/listBindingByAccount) with their name and product model.
 */
public class FirmwareUpdate extends Activity {
    private final String TAG = "FirmwareUpdate";
    private ListView lv_firmware;
    private TextView tv_empty;
    /**
     * Shared by reference with the adapter: it is changed in place and followed by
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private List<BindDeviceBean> deviceList = new ArrayList<>();
    private DeviceAdapter adapter;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        lv_firmware = findViewById(R.id.lv_firmware);
        tv_empty = findViewById(R.id.tv_empty);
        adapter = new DeviceAdapter(this, deviceList);
        lv_firmware.setAdapter(adapter);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getBindDevice();
    }

    private void getBindDevice() {
        Map<String, Object> params = new HashMap<String, Object>();
        // One page of up to 100 bindings. An account with 130 bindings shows only the first 100,
        // because no further page is requested.
        params.put("pageNo", 1);
        params.put("pageSize", 100);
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
            public void onFailure(IoTRequest request, Exception e) {
                Log.e(TAG, "onFailure = " + e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FirmwareUpdate.this, "查询设备失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                final Object data = response.getData();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code != 200) {
                            Toast.makeText(FirmwareUpdate.this, localizeMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Cleared before parsing, so a body of an unexpected shape yields an empty
                        // list and the empty view instead of stale rows.
                        deviceList.clear();
                        // The body is used only when it is a JSONObject. Any other type leaves the
                        // list empty.
                        if (data instanceof JSONObject) {
                            // A missing "data" array or a Gson failure is caught and printed. Rows
                            // are added only after the whole array parses, so a failure adds none.
                            try {
                                String json = ((JSONObject) data).getJSONArray("data").toString();
                                List<BindDeviceBean> list = new Gson().fromJson(json, new TypeToken<List<BindDeviceBean>>() {
                                }.getType());
                                if (list != null) {
                                    deviceList.addAll(list);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Runs after every successful response, whether or not parsing worked, so
                        // the empty view always matches the list.
                        tv_empty.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Static, so it keeps no implicit reference to the activity and gets the context and list
     * explicitly.
     */
    static class DeviceAdapter extends BaseAdapter {
        private Context context;
        private List<BindDeviceBean> list;

        DeviceAdapter(Context context, List<BindDeviceBean> list) {
            this.context = context;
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
            // The row position serves as the id, since the adapter uses no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflated only when there is no row to reuse. Both texts are set on every call, so a
            // recycled row never keeps another device's name or model.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_firmware_update, null);
            }
            TextView name = convertView.findViewById(R.id.tv_device_name);
            TextView model = convertView.findViewById(R.id.tv_product_model);
            BindDeviceBean bean = list.get(position);
            // The nick name, else the product name.
            if (!TextUtils.isEmpty(bean.getNickName())) {
                name.setText(bean.getNickName());
            } else {
                name.setText(bean.getProductName());
            }
            // A null model clears the text rather than leaving a recycled value.
            model.setText(bean.getProductModel() == null ? "" : bean.getProductModel());
            return convertView;
        }
    }
}
