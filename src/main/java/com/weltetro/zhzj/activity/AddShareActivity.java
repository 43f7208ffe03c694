/*
 * Shares a set of devices, given by iot ids from the launching intent, with another account named
 * by a mobile number or an email address. The two toggle tabs set chooseType and restyle the form
 * through changeButton; submit validates the entered text against the chosen type and then calls
 * shareDevice. shareDevice shows a progress dialog and sends a /uc/shareDevicesAndScenes request
 * through the IoT API client. Its callback posts message 1 or 2 to handler, which closes the
 * dialog and reports either success, finishing the activity, or failure.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.weltetro.zhzj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddShareActivity extends Activity implements View.OnClickListener {

    private final String TAG = "AddShareActivity";
    private TextView tv_number_head, tv_mobile, tv_mail, tv_submit, tv_tips;
    private RelativeLayout rl_back;

    private EditText ed_mobile;
    private ArrayList<String> iotIdList = new ArrayList<String>();

    /**
     * Starts at 0, so mobile mode is in effect until the mail tab is tapped. The submit branch and
     * shareDevice both read it to choose the validation and the accountAttrType.
     */
    private int chooseType = 0;   //chooseType   0:手机号 1：邮箱
    private String account;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_share);
        init();
    }

    private void init() {
        // Needs an "iotIdList" string list extra on the launching intent. It replaces the empty
        // list from the field initializer and is sent unchanged as the share's id list.
        iotIdList = getIntent().getStringArrayListExtra("iotIdList");
        Log.e("AddShareActivity", "iotIdList集合大小==" + iotIdList.size());
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_mail = findViewById(R.id.tv_mail);
        tv_submit = findViewById(R.id.tv_submit);
        tv_tips = findViewById(R.id.tv_tips);
        tv_number_head = findViewById(R.id.tv_number_head);
        rl_back = findViewById(R.id.rl_back);

        ed_mobile = findViewById(R.id.ed_phone_number);

        tv_mobile.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_mail.setOnClickListener(this);
        rl_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mobile:  //手机号
                chooseType = 0;
                changeButton(chooseType);
                tv_number_head.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_mail: //邮箱
                chooseType = 1;
                changeButton(chooseType);
                tv_number_head.setVisibility(View.GONE);
                break;
            case R.id.tv_submit:  //提交
                // One text field serves both modes. account is kept in a field because shareDevice
                // reads it when building the request.
                account = ed_mobile.getText().toString();
                if (chooseType == 0) {  //手机号
                    if (isMobileNumber(account)) {
                        shareDevice(chooseType);
                    } else {
                        Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                    }
                } else {  //邮箱
                    if (isEmail(account)) {
                        shareDevice(chooseType);
                    } else {
                        Toast.makeText(this, "请输入正确的邮箱！", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.rl_back:
                finish();
                break;

        }
    }

    /**
     * Type 0 highlights the mobile tab and type 1 the mail tab, swapping background drawables and
     * text colours and updating the hint; other values change nothing.
     */
    private void changeButton(int type) {
        switch (type) {
            case 0:
                tv_mobile.setBackgroundResource(R.drawable.bg_share_right_choose);
                tv_mail.setBackgroundResource(R.drawable.bg_share_left_nochose);
                tv_mobile.setTextColor(Color.WHITE);
                tv_mail.setTextColor(getResources().getColor(R.color.font_color_green));
                tv_tips.setText("请输入接收方的手机账号");
                break;
            case 1:
                tv_mobile.setBackgroundResource(R.drawable.bg_share_right_nochose);
                tv_mail.setBackgroundResource(R.drawable.bg_share_left_chose);
                tv_mobile.setTextColor(getResources().getColor(R.color.font_color_green));
                tv_mail.setTextColor(Color.WHITE);
                tv_tips.setText("请输入接收方的邮箱账号");
                break;
        }
    }


    private void shareDevice(int type) {
        progressDialog = new Dialog(AddShareActivity.this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotIdList", iotIdList);
        params.put("accountAttr", account);
        // accountAttrType tells the service how to read accountAttr: type 0 sends MOBILE and type
        // 1 sends EMAIL.
        switch (type) {
            case 0:
                params.put("accountAttrType", "MOBILE");
                break;
            case 1:
                params.put("accountAttrType", "EMAIL");
                break;
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/shareDevicesAndScenes")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A failure is only logged. The progress dialog stays shown until the user cancels
                // it, which setCancelable(true) allows.
                Log.d("tag", "onFailure");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                ioTResponse.getLocalizedMsg();
                Log.e("AddShareActivity", "分享设备结果response的code：" + ioTResponse.getCode());
                Log.e("AddShareActivity", "分享设备结果response的id：" + ioTResponse.getId());
                Log.e("AddShareActivity", "分享设备结果response的message：" + ioTResponse.getMessage());
                // The callback does no UI work itself. Success posts what 1, and any other code
                // posts what 2 carrying the service message for the failure toast.
                if (code == 200) {
                    handler.sendEmptyMessage(1);
                } else {
                    Message msg = new Message();
                    msg.obj = ioTResponse.getMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

            }
        });
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNumber(String mobiles) {
        // Expects exactly eleven characters: a three-character prefix plus eight digits. For
        // "13800138000", "138" matches 13[0-9] and "00138000" fills \d{8}. An empty or null input
        // is rejected before matching.
        String telRegex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147|145|166))\\d{8}$";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else

            return mobiles.matches(telRegex);
    }


    public static boolean isEmail(String email) {
        if (null == email || "".equals(email))
            return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");    //复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }


    /**
     * Created with the no-argument constructor while the activity is being constructed, so it runs
     * messages on the main thread's looper. what 1 dismisses the dialog, toasts success and
     * finishes; what 2 dismisses the dialog and toasts the failure with msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText(AddShareActivity.this, "共享成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    progressDialog.dismiss();
                    Toast.makeText(AddShareActivity.this, "共享失败," + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
