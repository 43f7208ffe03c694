/*
 * Shows one bound device for renaming and unbinding, using a FloorBean.HomeDevices, a
 * BindDeviceBean and a product key passed as intent extras. init uses the product key to choose
 * the curtain or switch layout, and fills each name field's hint from the device's value list by
 * index. The edit button toggles the fields between read-only and editable. On its second press it
 * posts every value's id with either the typed name or the hint. Unbinding first deletes the
 * record on the app server through deleteDevice, and only a literal "true" reply leads to a cloud
 * unbind, whose outcome reaches handler as message 1 or 2.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑页面，可以修改设备的名字，解绑设备
 */
public class EditActivity extends Activity implements View.OnClickListener{
    private RelativeLayout rl_back;
    private TextView tv_title;
    private TextView tv_unbind;
    private TextView tv_device_name;
    private TextView tv_edit;
    /**
     * Device record from the extras; its value list supplies, by index, the ids and current names
     * of the switch channels or curtain directions, and its device id is what deleteDevice sends.
     */
    private FloorBean.HomeDevices homeDevices;
    /**
     * Binding record from the extras; it supplies the title fallbacks, the net type and owned flag
     * that choose the unbind call, the iotId, and the product key and device name used for
     * sub-device unbinding.
     */
    private BindDeviceBean bindDeviceBean;
    /**
     * Decides both the layout (curtain or switches) and how many switch rows stay visible; it is
     * compared with equals, so it must be non-null for init, onClick and changeEditText to work.
     */
    private String productKey;
    private final String TAG = EditActivity.class.getSimpleName();
    private LinearLayout ll_switch1,ll_switch2,ll_switch3,ll_switch4,ll_curtain,ll_switch;
    private EditText et_switch1,et_switch2,et_switch3,et_switch4,et_curtain_on,et_curtain_off;

    /**
     * False while the fields are read-only; each press of tv_edit flips it, and its value decides
     * whether that press opens editing or saves the names.
     */
    private boolean isEditing = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        init();

    }

    /**
     * Reads the extras, binds the views, then configures layout, title and hints. Everything sits
     * in one try block, so the first exception stops set-up there and is only printed. With a null
     * extra, no later view is set up. With a value list shorter than the product key needs, the
     * remaining hints are skipped: for example, two entries under the 4-channel key make get(2)
     * throw, so switches 3 and 4 get no hint.
     */
    private void init(){
        try {
            Bundle bundle = getIntent().getExtras();
            homeDevices = (FloorBean.HomeDevices) bundle.get("homeDevice");
            bindDeviceBean = (BindDeviceBean) bundle.get("bindBean");
            productKey = bundle.getString("productKey");
            Log.e(TAG,"开关属性集合大小="+homeDevices.getHomeDeviceValues().size());
            rl_back = findViewById(R.id.rl_back);
            rl_back.setOnClickListener(this);

            tv_title = findViewById(R.id.tv_title);
            tv_device_name = findViewById(R.id.tv_device_name);
            tv_unbind = findViewById(R.id.tv_unbind);
            tv_unbind.setOnClickListener(this);
            tv_edit = findViewById(R.id.tv_edit);
            tv_edit.setOnClickListener(this);
            ll_switch = findViewById(R.id.ll_switch);
            ll_switch1 = findViewById(R.id.ll_switch1);
            ll_switch2 = findViewById(R.id.ll_switch2);
            ll_switch3 = findViewById(R.id.ll_switch3);
            ll_switch4 = findViewById(R.id.ll_switch4);
            et_switch1 = findViewById(R.id.et_switch1);
            et_switch2 = findViewById(R.id.et_switch2);
            et_switch3 = findViewById(R.id.et_switch3);
            et_switch4 = findViewById(R.id.et_switch4);
            ll_curtain = findViewById(R.id.ll_curtain);
            et_curtain_on = findViewById(R.id.et_curtain_on);
            et_curtain_off = findViewById(R.id.et_curtain_off);

            // The curtain key shows the up/down pair and hides the whole switch block; every other
            // key shows the switch block and hides the curtain pair.
            if(productKey.equals("a10Y4trPOIE")){//窗帘
                ll_curtain.setVisibility(View.VISIBLE);
                ll_switch.setVisibility(View.GONE);
            }else{
                ll_curtain.setVisibility(View.GONE);
                ll_switch.setVisibility(View.VISIBLE);
            }
            tv_device_name.setText("设备ID："+homeDevices.getDevicename());
            // Title preference is the user nickname, then the device's explains text, then the
            // product name; a null checked value falls through to the next one.
            if (bindDeviceBean.getNickName()!=null){
                tv_title.setText(bindDeviceBean.getNickName());
            } else if (homeDevices.getExplains()!=null){
                tv_title.setText(homeDevices.getExplains());
            }else{
                tv_title.setText(bindDeviceBean.getProductName());
            }

            // Each switch key hides the rows beyond its channel count and hints row n with value
            // n-1. For example, the 2-channel key hides rows 3 and 4 and reads indices 0 and 1;
            // the 4-channel key hides nothing.
            if(productKey.equals("a1iZrKskolV")){ //1路开关
                ll_switch2.setVisibility(View.GONE);
                ll_switch3.setVisibility(View.GONE);
                ll_switch4.setVisibility(View.GONE);
                et_switch1.setHint(homeDevices.getHomeDeviceValues().get(0).getName());

            }else if(productKey.equals("a1pN9TJvrwB")){//2路开关
                ll_switch3.setVisibility(View.GONE);
                ll_switch4.setVisibility(View.GONE);
                et_switch1.setHint(homeDevices.getHomeDeviceValues().get(0).getName());
                et_switch2.setHint(homeDevices.getHomeDeviceValues().get(1).getName());

            }else if (productKey.equals("a1bEUETF4mi")){//3路开关
                ll_switch4.setVisibility(View.GONE);
                et_switch1.setHint(homeDevices.getHomeDeviceValues().get(0).getName());
                et_switch2.setHint(homeDevices.getHomeDeviceValues().get(1).getName());
                et_switch3.setHint(homeDevices.getHomeDeviceValues().get(2).getName());
            }else if(productKey.equals("a1q19ZXAXaQ")){ //4路开关
                et_switch1.setHint(homeDevices.getHomeDeviceValues().get(0).getName());
                et_switch2.setHint(homeDevices.getHomeDeviceValues().get(1).getName());
                et_switch3.setHint(homeDevices.getHomeDeviceValues().get(2).getName());
                et_switch4.setHint(homeDevices.getHomeDeviceValues().get(3).getName());
            }else{                                                                  //窗帘
                // Any key not matched above, the curtain key included, hints the two curtain
                // fields with values 0 and 1.
                et_curtain_on.setHint(homeDevices.getHomeDeviceValues().get(0).getName());
                et_curtain_off.setHint(homeDevices.getHomeDeviceValues().get(1).getName());
            }


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_unbind:
                // Unbind is offered only when both beans were read in init; the positive button
                // starts the server delete, and the cloud unbind follows from its reply, not from
                // this dialog.
                if (bindDeviceBean!=null&&homeDevices!=null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("确定删除该设备吗");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDevice(homeDevices.getDeviceid());
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                break;
            case R.id.tv_edit: //编辑
                try {
                    // First press: the fields become editable and the button is relabelled;
                    // nothing is sent until the next press.
                    if (!isEditing){
                        changeEditText(true);
                        isEditing=true;
                        tv_edit.setText("完成");

                    }else {
                        // Second press: builds {"homeDeviceValues":[{"id":…,"name":…},…]} with one
                        // entry per device value, in list order, so the server receives every
                        // value even if only one name was changed.
                        JSONObject object = new JSONObject();
                        JSONArray array = new JSONArray();
                        if (productKey.equals("a10Y4trPOIE")){  //窗帘
                            // Index 0 takes the up field and every later index the down field, so
                            // a list of two maps to up, then down.
                            for (int i=0;i<homeDevices.getHomeDeviceValues().size();i++){
                                    JSONObject entry = new JSONObject();
                                    entry.put("id",homeDevices.getHomeDeviceValues().get(i).getId());
                                    if (i==0){  //上
                                        // An empty field falls back to its hint, which init set to
                                        // the current name, so a field the user left untouched
                                        // resends the name it already had.
                                        if (et_curtain_on.getText().toString()!=null && !et_curtain_on.getText().toString().equals(""))
                                        entry.put("name",et_curtain_on.getText().toString());
                                        else
                                        entry.put("name",et_curtain_on.getHint());
                                    }else{     //下
                                        if (et_curtain_off.getText().toString()!=null && !et_curtain_off.getText().toString().equals(""))
                                            entry.put("name",et_curtain_off.getText().toString());
                                        else
                                        entry.put("name",et_curtain_off.getHint());
                                    }
                                array.put(entry);
                            }

                        }else {
                            // Indices 0 to 2 map to switch fields 1 to 3, and any index from 3 on
                            // maps to field 4; a value list of three under the 1-channel key still
                            // sends three entries, using the empty hints of the hidden rows.
                            for (int i=0;i<homeDevices.getHomeDeviceValues().size();i++){
                                JSONObject entry = new JSONObject();
                                entry.put("id",homeDevices.getHomeDeviceValues().get(i).getId());
                                    if (i==0){  //开关1
                                        if (et_switch1.getText().toString()!=null && !et_switch1.getText().toString().equals(""))
                                        entry.put("name",et_switch1.getText().toString());
                                        else {
                                            Log.e(TAG,"hint=="+et_switch1.getHint());
                                            entry.put("name",et_switch1.getHint());
                                        }
                                    }else if(i==1){  //开关2
                                        if (et_switch2.getText().toString()!=null && !et_switch2.getText().toString().equals(""))
                                            entry.put("name",et_switch2.getText().toString());
                                        else
                                         entry.put("name",et_switch2.getHint());
                                    }else if (i==2){     //开关3
                                        if (et_switch3.getText().toString()!=null && !et_switch3.getText().toString().equals(""))
                                            entry.put("name",et_switch3.getText().toString());
                                        else
                                        entry.put("name",et_switch3.getHint());
                                    }else {  //开关4
                                        if (et_switch4.getText().toString()!=null && !et_switch4.getText().toString().equals(""))
                                            entry.put("name",et_switch4.getText().toString());
                                        else
                                         entry.put("name",et_switch4.getHint());
                                    }
                                    array.put(entry);
                            }
                        }
                        object.put("homeDeviceValues",array);
                        String result  = object.toString();
                        Log.e(TAG,"result=="+result);
                        // The request is asynchronous and its reply is only logged, so the fields
                        // return to read-only before the server answers, whatever the outcome.
                        updateName(result);
                        changeEditText(false);
                        isEditing=false;
                        tv_edit.setText("编辑");
                    }



                }catch (Exception e){
                e.printStackTrace();
            }
                break;
        }
    }

    /**
     * 切换输入框是否可编辑
     * @param editable 是否可编辑
     */

    private void changeEditText(boolean editable){
        et_switch1.setCursorVisible(editable);//再次点击可以显示鼠标光标
        et_switch1.setFocusable(editable);

        et_switch2.setCursorVisible(editable);
        et_switch2.setFocusable(editable);

        et_switch3.setCursorVisible(editable);
        et_switch3.setFocusable(editable);

        et_switch4.setCursorVisible(editable);
        et_switch4.setFocusable(editable);

        et_curtain_on.setCursorVisible(editable);
        et_curtain_on.setFocusable(editable);

        et_curtain_off.setCursorVisible(editable);
        et_curtain_off.setFocusable(editable);

      // setFocusable(false) also clears touch-mode focusability. Enabling
      // therefore sets it again so that requestFocus can succeed in touch mode.
      if(editable) {
          // Only the fields of the layout in view regain touch-mode focusability. Each
          // requestFocus moves focus on, so the last field in the branch that can take focus keeps
          // it. A field hidden with GONE cannot take it, so on a 2-channel switch focus stays on
          // switch 2.
          if (productKey.equals("a10Y4trPOIE")){   //窗帘
              et_curtain_on.setFocusableInTouchMode(editable);
              et_curtain_on.requestFocus();
              et_curtain_off.setFocusableInTouchMode(editable);
              et_curtain_off.requestFocus();
          }else{
              et_switch1.setFocusableInTouchMode(editable);
              et_switch1.requestFocus();
              et_switch2.setFocusableInTouchMode(editable);
              et_switch2.requestFocus();
              et_switch3.setFocusableInTouchMode(editable);
              et_switch3.requestFocus();
              et_switch4.setFocusableInTouchMode(editable);
              et_switch4.requestFocus();
          }
      }
    }




    /**
     *删除服务器的设备数据
     */
    private void deleteDevice(int deviceId){
        // Posts the device id as a form parameter. Only a body exactly equal to "true" goes on to
        // the cloud unbind; any other body, or a transport error, is only logged, so the user sees
        // no message and the screen stays open.
        OkHttpUtils
                .post()
                .url("https://www.smarthome.example/wanTest01/homedevice/delete")
                .addParams("deviceid",deviceId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,"删除设备异常=="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG,"删除设备response=="+response);
                        if (response.equals("true")){
                            // A Zigbee device with owned == 0 is unbound by iotId, as is every
                            // non-Zigbee device; a Zigbee device with any other owned value is
                            // treated as a sub-device and unbound by product key and device name.
                            if (bindDeviceBean.getNetType().equals("NET_ZIGBEE")) {
                                Log.e(TAG, "网络类型zigbee");
                                if (bindDeviceBean.getOwned() == 0) {
                                    unBindByAli(bindDeviceBean.getIotId());
                                    Log.e(TAG,"解绑设备");
                                }else{//子设备
                                    Log.e(TAG,"解绑子设备");
                                    unBindSubDevices(bindDeviceBean.getProductKey(),bindDeviceBean.getDeviceName());
                                }
                            }else{
                                Log.e(TAG,"网络类型WIFI");
                               unBindByAli(bindDeviceBean.getIotId());
                            }
                        }
                    }
                });
    }


    /**
     * 调用阿里云接口解绑设备，
     */
    private void unBindByAli(String iotId){
        // Unbinds the account from the device by iotId. Code 200 posts message 1; a failure or
        // any other code posts message 2.
        Log.e(TAG,"iotId=="+iotId);
        // The request carries only the iotId; the path, API version and iotAuth auth type are
        // passed to the IoT client unchanged.
        IoTRequest unBindReq = new IoTRequestBuilder()
                .setPath("/uc/unbindAccountAndDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId",iotId)
                .build();
        new IoTAPIClientFactory().getClient().send(unBindReq, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d("tag", "onFailure");
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode(); //IoTResponse中的部分方法
                response.getLocalizedMsg();
                Log.e(TAG,"解绑设备response的code："+response.getCode());
                if (code == 200){
                    handler.sendEmptyMessage(1);

                } else {
                    handler.sendEmptyMessage(2);
                }

            }
        });
    }



    /**
     * 调用阿里云解绑子设备的接口
     */
    private void unBindSubDevices(String subProductKey,String subDeviceName){
        Log.e(TAG,"productkey="+subProductKey+"devicename=="+subDeviceName);
        // Same request shape as unBindByAli, but on the sub-device path and keyed by product key
        // and device name instead of iotId; both outcomes go to the same handler messages, so the
        // user sees the same success and failure toasts.
        IoTRequest unBindReq = new IoTRequestBuilder()
                .setPath("/awss/subdevice/unbind")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("productKey",subProductKey)
                .addParam("deviceName",subDeviceName)
                .build();
        new IoTAPIClientFactory().getClient().send(unBindReq, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d(TAG, "onFailure"+e.getMessage());
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode(); //IoTResponse中的部分方法
                response.getLocalizedMsg();
                Log.e(TAG,"解绑设备response的code："+response.getCode());
                if (code == 200){
                    handler.sendEmptyMessage(1);

                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Message 1 means a cloud unbind returned 200. RESULT_OK tells the caller that the device is
     * gone. Message 2 means the cloud unbind failed: the device stays bound and the screen open.
     */
    Handler handler  = new Handler(){
     // The field initializer creates this handler on the thread that builds the activity, so it
     // runs on that thread's looper; the IoT callbacks use sendEmptyMessage to hand the toast and
     // finish over to it.
     public void handleMessage(Message msg){
         super.handleMessage(msg);
         if (msg.what==1){
             Toast.makeText(EditActivity.this, "解绑成功！", Toast.LENGTH_SHORT).show();
          setResult(RESULT_OK); // 处于解绑成功的状态
          finish();
         } else if (msg.what==2){
             Toast.makeText(EditActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
         }
     }
    };



    /**
     *
     * 更改设备的名字
     */
    private void updateName(String json){
        // Sends the JSON as the raw request body with a UTF-8 JSON media type. Both outcomes are
        // only logged, so after a failed rename the server keeps the old names while the fields
        // still show the typed text.
        OkHttpUtils.postString()
                .url("https://www.smarthome.example/wanTest01/homedevicevalue/updateName")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG,e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG,"response=="+response);
                    }
                });
    }
}
