/*
 * Sends one curtain command per button tap and reports the outcome in a toast. Each tap builds a
 * fresh set-property request with the same iotId and a single CurtainOperation item, so taps do
 * not depend on one another and the screen keeps no device state. Results come back through the
 * SDK callback and reach the UI only by way of showToast.
 */
package com.weltetro.zhzj.device;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.weltetro.zhzj.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Curtain control (extras iotId, nickName): open, stop and close set the CurtainOperation
 * property (1 open, 2 stop, 0 close).
 */
public class CurtainActivity extends Activity implements View.OnClickListener {
    private final String TAG = "CurtainActivity";
    private View back;
    private TextView tv_curtain_name;
    private Button btn_curtain_open, btn_curtain_stop, btn_curtain_close;
    private String iotId;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain);
        // Read once in onCreate; a missing extra leaves it null for every request.
        iotId = getIntent().getStringExtra("iotId");
        back = findViewById(R.id.back);
        tv_curtain_name = findViewById(R.id.tv_curtain_name);
        btn_curtain_open = findViewById(R.id.btn_curtain_open);
        btn_curtain_stop = findViewById(R.id.btn_curtain_stop);
        btn_curtain_close = findViewById(R.id.btn_curtain_close);
        tv_curtain_name.setText(getIntent().getStringExtra("nickName"));
        back.setOnClickListener(this);
        btn_curtain_open.setOnClickListener(this);
        btn_curtain_stop.setOnClickListener(this);
        btn_curtain_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_curtain_open:
                setCurtain(1);
                break;
            case R.id.btn_curtain_stop:
                setCurtain(2);
                break;
            case R.id.btn_curtain_close:
                setCurtain(0);
                break;
        }
    }

    private void setCurtain(int value) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        // The item is built as text and parsed with fastjson: value 2 gives
        // {"CurtainOperation":2}. onClick only ever passes 0, 1 or 2.
        params.put("items", com.alibaba.fastjson.JSONObject.parseObject("{\"CurtainOperation\":" + value + "}"));
        IoTRequest request = new IoTRequestBuilder().setPath("/thing/properties/set")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(params).build();
        // Neither callback touches views directly; both go through showToast, so they work
        // whichever thread the SDK calls them on.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.e(TAG, "onFailure" + e.getMessage());
                showToast("操作失败");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                Log.e(TAG, "ioTResponse==" + ioTResponse.getCode());
                // Code 200 means the platform accepted the change; for any other code the
                // platform's localized message is shown.
                if (ioTResponse.getCode() == 200) {
                    showToast("操作成功");
                } else {
                    showToast(ioTResponse.getLocalizedMsg());
                }
            }
        });
    }

    /**
     * Posting to the main-looper handler lets the callbacks call this from any thread.
     */
    private void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CurtainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
