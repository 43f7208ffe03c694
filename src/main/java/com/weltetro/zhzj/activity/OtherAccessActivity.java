/*
 * Runs an OAuth authorization page inside a WebView and turns its redirect into an account
 * binding. When navigation hits a URL containing "code=", isTokenUrl pulls out the code, stores it
 * in mAuthCode and starts bindAccount. The activity then returns the code to its caller under
 * result code 1000 and closes. bindAccount sends the code to the IoT cloud API, and its callback
 * posts a Message to handler, which shows the bind result as a toast.
 */
package com.weltetro.zhzj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.weltetro.zhzj.R;

import java.util.Map;

public class OtherAccessActivity extends Activity {
    private WebView mWebView;

    /**
     * Authorization code taken from the redirect URL; null until isTokenUrl finds one, then copied
     * into the result intent.
     */
    String mAuthCode;
    boolean mIsRedirect;

    private ImageView back;
    /**
     * Created on the main thread, so handleMessage runs there even though the IoT callback posts
     * from elsewhere. msg.obj must be a non-null String: "bind" means the server answered 200, any
     * other value shows the failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String s = msg.obj.toString();
            Log.e("tag","handler1 s = "+s);
            if(s.equals("bind")){
                Toast.makeText(OtherAccessActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(OtherAccessActivity.this, "绑定失败，请检查网络状态稍后再试", Toast.LENGTH_SHORT).show();
            }



        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 利用WebView进行淘宝授权登录
        setContentView(R.layout.other_access_layout);
        super.onCreate(savedInstanceState);
        mWebView = findViewById(R.id.tianmao);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherAccessActivity.this.finish();
            }
        });
        // Keeps every navigation inside this WebView and watches each URL for the authorization
        // code.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {

                Log.e("tag", "onPageFinished = " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("tag", "shouldOverrideUrlLoading = " + url);
                // The result must be set before finish() so the caller's onActivityResult gets
                // code 1000 with the "AuthCode" extra. The bind request started inside isTokenUrl
                // keeps running after the activity closes.
                if (isTokenUrl(url)) {
                    Log.e("tag", "isTokenUrl 1= ");
                    Intent intent = new Intent();
                    intent.putExtra("AuthCode", mAuthCode);
                    setResult(1000, intent);
                    OtherAccessActivity.this.finish();
                    return false;
                }
                // Any URL without a code is loaded in this same WebView rather than handed to an
                // external browser.
                view.loadUrl(url);
                return false;
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With caching disabled, the authorization page is fetched fresh on every visit.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // The redirect_uri given here is the page whose URL later carries "code=" and ends the
        // flow.
        mWebView.loadUrl("https://oauth.taobao.com/authorize?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=https://www.company-cn.example/gzhjd/url2.do&view=wap");
    }

    /**
     * Takes the text between the first "code=" and the next "&". For "...?code=abc123&state=x" it
     * stores "abc123", starts bindAccount and returns true. Any parameter ending in "code=" also
     * matches. A URL ending in "code=" returns false, because split drops the trailing empty
     * piece.
     */
    private boolean isTokenUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("code=")) {
                String[] split = url.split("code=");
                if (split.length > 1) {
                    String[] split1 = split[1].split("&");
                    // Guards the case "code=&...": "&".split("&") yields an empty array, so
                    // nothing is stored and the method returns false.
                    if (split1.length > 0) {
                        mAuthCode = split1[0];

                        Log.e("tag", "mAuthCode received");
                        bindAccount(mAuthCode);
                        return true;
                    }
                }
            }

        }

        return false;
    }

    /**
     * Builds an HTTPS IoT request with iotAuth authentication and API version 1.0.5 for the
     * account bind path. A null authCode is simply left out, so the request goes out with no
     * parameters.
     */
    public void bindAccount(String authCode) {
        Log.e("tag", "bindAccount = ");
        JSONObject req1 = new JSONObject();
        if (authCode != null) {
            req1.put("authCode", authCode);
        }
        // The fastjson object's backing map is passed directly as the request parameters.
        Map<String, Object> params = req1.getInnerMap();
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setApiVersion("1.0.5")
                .setPath("/account/taobao/bind")
                .setParams(params)
                .setScheme(Scheme.HTTPS)


                .build();
        // A failure is only logged and produces no toast. Any response, including an error code,
        // reaches onResponse, where only 200 counts as bound.
        new IoTAPIClientFactory().getClient().send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e("tag","onFailure = ");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e("tag","onResponse = " + ioTResponse.getCode());
                //200 绑定成功
                Message msg = new Message();
                if(ioTResponse.getCode() == 200){
                    msg.obj = "bind";
                    handler.sendMessage(msg);
                }else{
                    msg.obj = "notbind";
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
