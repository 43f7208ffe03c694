/*
 * Lets the user pick a device kind to add, or scan a device QR code. Tapping a kind tile opens
 * DeviceActivity with that kind's label in the "name" extra. The scan button starts the scan
 * activity for a result, and onActivityResult pulls the product key from the scanned text and
 * routes it to the connect-config page. The back tile injects a back key press instead of calling
 * finish.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aliyun.iot.aep.component.router.Router;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weltetro.zhzj.R;

public class AddDeviceActivity extends Activity implements View.OnClickListener {
    private ImageView add_back;
    private LinearLayout add_tv, add_camera, add_kaiguan, add_kongtiao, add_wangguan, add_chuanglian;
    private Button saoyisao1;
    /**
     * Reused by each tile click and overwritten with a fresh Intent every time, so no extras carry
     * over between clicks.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device_layout);
        initview();
    }

    private void initview() {
        add_tv = findViewById(R.id.add_tv);
        add_back = findViewById(R.id.add_back);
        saoyisao1 = findViewById(R.id.saoyisao1);

        add_camera = findViewById(R.id.add_camera);
        add_kaiguan = findViewById(R.id.add_kaiguan);
        add_kongtiao = findViewById(R.id.add_kongtiao);
        add_wangguan = findViewById(R.id.add_wangguan);
        add_chuanglian = findViewById(R.id.add_chuanglian);

        add_tv.setOnClickListener(this);
        add_back.setOnClickListener(this);
        saoyisao1.setOnClickListener(this);
        add_camera.setOnClickListener(this);
        add_kaiguan.setOnClickListener(this);
        add_kongtiao.setOnClickListener(this);
        add_wangguan.setOnClickListener(this);
        add_chuanglian.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_back:
                // Simulate a hardware back key press
                new Thread() {
                    public void run() {
                        try {
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    }
                }.start();
                break;
            case R.id.add_tv:
                // Each tile case builds the same DeviceActivity intent and differs only in the
                // Chinese label put under "name".
                intent = new Intent(AddDeviceActivity.this, DeviceActivity.class);
                intent.putExtra("name", "电视");
                startActivity(intent);
                break;
            case R.id.add_camera:
                intent = new Intent(AddDeviceActivity.this, DeviceActivity.class);
                intent.putExtra("name", "视频");
                startActivity(intent);
                break;
            case R.id.add_kongtiao:
                intent = new Intent(AddDeviceActivity.this, DeviceActivity.class);
                intent.putExtra("name", "空调");
                startActivity(intent);
                break;
            case R.id.add_chuanglian:
                intent = new Intent(AddDeviceActivity.this, DeviceActivity.class);
                intent.putExtra("name", "窗帘");
                startActivity(intent);

                break;
            case R.id.add_kaiguan:
                intent = new Intent(AddDeviceActivity.this, DeviceActivity.class);
                intent.putExtra("name", "开关");
                startActivity(intent);
                break;
            case R.id.saoyisao1:
                // Uses IntentIntegrator.REQUEST_CODE so that parseActivityResult in
                // onActivityResult recognises the result coming back from the scan activity.
                startActivityForResult(new Intent(AddDeviceActivity.this, scan.class), IntentIntegrator.REQUEST_CODE);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for any other request code, which sends the call to
        // super below. For this code, a cancelled or non-OK result yields null contents and the
        // empty-content toast.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "内容为空", Toast.LENGTH_LONG).show();
            } else {
                //scanResult 为 获取到的字符串
                String scanResult = data.getStringExtra("SCAN_RESULT");
                //  IntentResult 为 二维码的解析结果类，对于结果细节进行解析
                Log.e("contents = ", "" + result.getContents());
                // Keeps everything after the first "pk=". For "x?pk=a1Bc&d=1" this gives
                // "a1Bc&d=1". A code without "pk=" names no product and starts nothing.
                if (!scanResult.contains("pk=")) {
                    Toast.makeText(this, "不是设备二维码", Toast.LENGTH_LONG).show();
                    return;
                }
                String productKey = scanResult.substring(scanResult.indexOf("pk=") + 3);
                Log.e("AddDeviceActivity", productKey);
                Bundle bundle = new Bundle();
                bundle.putString("productKey", productKey);
                // Opens the connect-config route with request code 1 and the product key. Its
                // result comes back to this method, where parseActivityResult returns null for
                // code 1 and the call falls through to super.
                Router.getInstance().toUrlForResult(AddDeviceActivity.this, "link://router/connectConfig", 1, bundle);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
