/*
 * Lets the signed-in user change their nickname. onCreate reads the phone number from the login
 * session and the portrait URL from the launching intent, then wires the back button, the text
 * field and the save button. Save reads the field and shows a toast if it is empty; otherwise it
 * posts the user id, name and portrait to a web endpoint. When the JSON reply carries a true
 * "data" flag, the new name goes into PreferenceUtil.MYNICHENGNAME. saveNameInfo sends the same
 * nickname through the IoT API client's account-modification path instead.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.util.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 更改用户名 UserNameActivity
* */
public class UserNameActivity extends Activity {

    private Button nameSave;
    private EditText nameText;
    private ImageView back;
    /**
     * Last text read from the field; both click handlers write it, and both response callbacks
     * read it to store the new name.
     */
    private String nickName;
    /**
     * Phone number from the login session, sent as "phone" only by saveNameInfo.
     */
    private String userName;
    /**
     * Portrait URL received under the "userprotrait" extra, sent unchanged next to the new name so
     * the update request carries both.
     */
    private String strImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.username_layout);
        userName = LoginBusiness.getUserInfo().userPhone;
        strImageUrl = getIntent().getStringExtra("userprotrait");
        nameSave = findViewById(R.id.nameSave);
        nameText = findViewById(R.id.nameText);
        back = findViewById(R.id.topbar_back_imageview);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the current text so the caret can be placed after its last character,
                // e.g. at index 5 for a five-character name.
                nickName = nameText.getText().toString();
                nameText.setCursorVisible(true);
                nameText.setSelection(nickName.length());
            }
        });
        nameSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickName = nameText.getText().toString();
                // isEmpty rejects only null or zero-length text; a name of just spaces passes and
                // is sent.
                if (TextUtils.isEmpty(nickName)){
                    Toast.makeText(UserNameActivity.this,"昵称为空",Toast.LENGTH_SHORT).show();
                }else {
                    saveNameInfoOther(nickName);
                }
            }
        });
    }

    /**
     * Posts the user id, name and portrait as form parameters, then parses the reply as JSON and
     * reads its boolean "data" field.
     */
    private void saveNameInfoOther(String name) {
        OkHttpUtils.post().url("https://www.smarthome.example/wanTest01/homeuser/update")
                .addParams("userid",""+ MyApplication.userId)
                .addParams("name",name)
                .addParams("protrait",strImageUrl)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Throws JSONException if "data" is missing or not a boolean; the catch below
                    // only prints it, so no toast appears and the screen stays open.
                    boolean success = jsonObject.getBoolean("data");
                    if (success){
                        // The shared static field is updated before the screen closes, so later
                        // readers of it see the new name.
                        PreferenceUtil.MYNICHENGNAME  = nickName;
                        finish();
                        Toast.makeText(UserNameActivity.this,"修改成功！",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(UserNameActivity.this,"修改失败！！",Toast.LENGTH_LONG).show();
                    }
                    // Runs after both branches, so the screen closes whether the update succeeded
                    // or failed.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a request with identityId at the top level and an accountMetaV2 object holding
     * appKey, nickName and phone; it reads the nickName field rather than taking a parameter, so
     * it sends whatever a click last stored.
     */
    public void saveNameInfo() {
        Map<String,Object> maps = new HashMap<>();
        com.alibaba.fastjson.JSONObject paramsJson = new com.alibaba.fastjson.JSONObject();
        paramsJson.put("appKey", MyApplication.appKey);
        paramsJson.put("nickName", nickName);
        paramsJson.put("phone", userName);
        maps.put("identityId", MyApplication.midentity);
        maps.put("accountMetaV2", paramsJson);
        Log.e("tag" ," maps ="+maps);
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath("/iotx/account/modifyAccount")
                .setApiVersion("1.0.4")
                .addParam("request", maps)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A failure is only logged; the user sees no message.
                Log.e("tag" ,"onFailure = "+ioTRequest.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e("tag" ,"onResponse = "+ioTResponse.getCode());
                // Only code 200 counts as success; any other code shows a retry toast and keeps
                // the screen open.
                if (ioTResponse.getCode() == 200){
                    PreferenceUtil.MYNICHENGNAME  = nickName;
                    finish();
                }else {
                    Toast.makeText(UserNameActivity.this,"请稍后再试",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
