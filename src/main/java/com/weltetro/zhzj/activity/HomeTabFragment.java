/*
 * Home tab fragment: it inflates the home layout, opens AddDeviceActivity for a result (request
 * code 20000) from the scan entry and SwitchActivity from the add-mode entry, and starts one
 * binding query each time its view is created. listByAccount asks the IoT cloud for the first page
 * of the account's bindings. A 200 reply whose JSON data has a total other than "0" has its
 * "scenes" array wrapped in a map under "list" and posted to handler.
 */
package com.weltetro.zhzj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.weltetro.zhzj.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeTabFragment extends Fragment{
    private View saoyisao;
    private View addMode;
    private LinearLayout deviceLayout;
    private String TAG = HomeTabFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homefragment_layout, null);
        // The query is sent before the views are looked up and nothing waits for it; the reply
        // arrives later in the IoT callback, and recreating the view sends another query.
        listByAccount();  //查询设备场景

        saoyisao = view.findViewById(R.id.saoyisao);
        addMode = view.findViewById(R.id.addmode);
        deviceLayout = view.findViewById(R.id.device);

        saoyisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(getContext(),AddDeviceActivity.class),20000);
            }
        });

        addMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),SwitchActivity.class));

            }
        });

        return view;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }




    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // msg.obj is the HashMap posted by listByAccount, holding the scenes JSONArray under
            // the key "list".
            Object obj = msg.obj;
        }
    };

    private void initData(List<Map<String,Object>> list){

    }

    private void listByAccount(){
        Map<String,Object> params = new HashMap<>();
        // Paging values are passed as strings: page 1 with at most 10 entries, so bindings past
        // the tenth are not requested.
        params.put("pageNo","1");
        params.put("pageSize","10");

        IoTRequest listByAccountReq = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(listByAccountReq, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d(TAG, "onFailure");
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Object data;
                int code = response.getCode(); //IoTResponse中的部分方法
                response.getLocalizedMsg();
                // A non-200 code or null data ends the callback without posting anything; the
                // failure path above is only logged.
                if (code != 200) {
                    return ;
                }
                data = response.getData();
                Log.e("tag", "response = " + data);
                if (data == null){
                    return ;
                }
                if (data instanceof JSONObject){
                    try{

                        // String.valueOf turns a numeric 0 and a string "0" into the same text, so
                        // both end the callback here with nothing posted.
                        String total = String.valueOf(((JSONObject) data).get("total"));
                        if(total.equals("0")){
                            Log.e("tag", " total = " +total.equals("0"));
                            return ;
                        }

                        // getJSONArray throws if "scenes" is missing or is not an array; the catch
                        // below only prints the error, so no message is posted.
                        JSONArray jsonArray = ((JSONObject) data).getJSONArray("scenes");
                        Log.e("tag", " jsonArray = " +jsonArray);
                        HashMap<String, Object> deliverData = new HashMap<>();
                        // A new Message has what equal to 0, so the handler tells messages apart
                        // only by the map in obj.
                        Message message = new Message();
                        deliverData.put("list", jsonArray);
                        message.obj = deliverData;
                        handler.sendMessage(message);


                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }



            }
        });

    }


}
