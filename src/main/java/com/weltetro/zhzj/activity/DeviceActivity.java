/*
 * Lists the products of one category. onCreate reads the category name, uses it as the title and
 * calls getProducts, which fetches the app's whole product catalogue. On the main thread the
 * response is parsed with Gson into CategoryDeviceBean items and handed with the name to
 * GridProductAdapter for filtering. The empty view shows when nothing comes back or nothing
 * matches.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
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
import com.weltetro.zhzj.activity.bean.CategoryDeviceBean;
import com.weltetro.zhzj.adapter.GridProductAdapter;

import java.util.List;

/**
 * Products of one category (extra "name", e.g. 开关 or 窗帘), taken from the app's product
 * catalogue (/thing/productInfo/getByAppKey) and listed with name and picture. Opened only by
 * AddDeviceActivity.
 */
public class DeviceActivity extends Activity {
    private final String TAG = "DeviceActivity";
    private TextView tv_title;
    private ListView lv_product;
    private TextView tv_empty;
    private String name;
    /**
     * API callbacks go through this handler before any view change or toast.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        name = getIntent().getStringExtra("name");
        // A missing extra becomes "" so neither the title nor the adapter's filter receives null.
        if (name == null) {
            name = "";
        }
        tv_title = findViewById(R.id.tv_title);
        lv_product = findViewById(R.id.lv_product);
        tv_empty = findViewById(R.id.tv_empty);
        tv_title.setText(name);
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getProducts();
    }

    private void getProducts() {
        // No parameters are set, so the whole catalogue is requested and filtering is left to the
        // client side.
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
                Log.e(TAG, "onFailure = " + e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceActivity.this, "网络错误，加载失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Response values are copied to final locals before posting, because the runnable
                // runs later on another thread.
                final int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                final Object data = response.getData();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code != 200) {
                            Toast.makeText(DeviceActivity.this, localizeMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // data is turned into text with toString and parsed as a JSON array. Null
                        // data leaves list null, which leads to the empty view below.
                        List<CategoryDeviceBean> list = null;
                        if (data != null) {
                            list = new Gson().fromJson(data.toString(), new TypeToken<List<CategoryDeviceBean>>() {
                            }.getType());
                        }
                        if (list == null || list.isEmpty()) {
                            tv_empty.setVisibility(View.VISIBLE);
                            return;
                        }
                        // Keeps the products whose category name is the chosen one.
                        GridProductAdapter adapter = new GridProductAdapter(DeviceActivity.this, list, name);
                        lv_product.setAdapter(adapter);
                        // The filter can leave nothing even when the catalogue has products. For
                        // example, five products with none in this category give a count of 0, and
                        // the empty view shows.
                        tv_empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
