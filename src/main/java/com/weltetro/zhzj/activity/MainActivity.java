/*
 * Hosts the app's three-tab home screen and, once an account is signed in, ties that account to
 * push delivery and to the vendor's user record. onCreate builds the tab bar from three parallel
 * arrays, binds the push device id through the IoT API, then looks the phone number up with
 * isExist. An empty lookup sends it through addUser, which calls isExist again, so the stored user
 * id always comes from a lookup. onActivityResult handles a scanned code by starting network
 * set-up with request code 1, opens the bind-success screen when request 1 returns a product key,
 * and relays request 100 as a broadcast.
 */
package com.weltetro.zhzj.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.CreateFamilyActivity;
import com.weltetro.zhzj.family.bean.UserBean;
import com.weltetro.zhzj.fragment.NewShouyeFragment;
import com.weltetro.zhzj.util.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    private String TAG = HomeTabFragment.class.getSimpleName();
    private DefaultFragmentTabAdapter adapter;
    private MyFragmentTabLayout fragmentTabHost;

    /**
     * The three arrays are parallel: index i in each gives one tab's fragment, title and icon, and
     * createView reads titles and drawables by position, so they must keep the same length and
     * order.
     */
    private Fragment[] fragments = {new NewShouyeFragment(), new ModeTabFragment(), new MyAccountTabFragment()};
    private String[] tabTitles = {"首页", "场景", "我的"};
    private Integer[] drawables = {R.drawable.tab_home_btn, R.drawable.tab_view_btn, R.drawable.tab_my_btn};
    private Boolean flag = true;
    /**
     * Stays 0 in this class and is forwarded to BindSucceed under the "netType" key.
     */
    private int netType = 0;
    private IntentFilter intentFilter;
    /**
     * The "userInfo" preferences hold the userId and username written by isExist; the shared
     * editor persists its changes only at commit.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens, so the layout and bottom
        // tab bar keep their size.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        statusBarColor();

        // From API 23 the light-status-bar flag draws dark icons, readable on a light or
        // transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_main);
        ActivityManager.activity = this;

        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        if (flag) {
            flag = false;
        }
        fragmentTabHost = findViewById(R.id.tab_layout);

        adapter = new DefaultFragmentTabAdapter(Arrays.asList(fragments), Arrays.asList(tabTitles), Arrays.asList(drawables)) {
            @Override
            public View createView(int position) {
                // Each tab view is inflated from tab_item and filled from the same position in
                // drawables and tabTitles.
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_item, null);
                ImageView imageView = view.findViewById(R.id.img);
                imageView.setImageResource(drawables[position]);
                TextView textView = view.findViewById(R.id.tab_text);
                textView.setText(tabTitles[position]);
                return view;
            }

            @Override
            public void onClick(int index) {

            }
        };

        fragmentTabHost
                .init(getSupportFragmentManager())
                .setFragmentTabLayoutAdapter(adapter)
                .create();

        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        String deviceId = pushService.getDeviceId();// 获取移动设备的唯一标识，服务端以此来识别客户端。
        // Registers this device id with the IoT user centre so pushes for the signed-in account
        // reach this client.
        bindPush(deviceId);

        // The vendor user of the signed-in account (created on its first sign-in).
        if (LoginBusiness.isLogin()) {
            // Called for its side effect of filling MyApplication.userName before the lookup;
            // addUser calls it again for its username parameter.
            getUserNick();
            isExist(LoginBusiness.getUserInfo().userPhone);
        }
    }

    /**
     * 状态栏颜色
     */
    public void statusBarColor() {
        // From API 24, reflection reaches the private mSemiTransparentStatusBarColor field of the
        // internal DecorView class and sets it to transparent; if the class or field cannot be
        // found or written, the exception is swallowed and the default colour stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to this screen after signing out lands on
        // StartActivity; finish removes this screen from the back stack.
        if (!LoginBusiness.isLogin()) {
            startActivity(new Intent(getApplicationContext(), StartActivity.class));
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that did not come from the scanner,
        // so only scan replies enter the first branch; the request-code checks further down run
        // either way.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(this, "内容为空", Toast.LENGTH_LONG).show();
            } else {
                // Reads the raw scanner extra, the same text that getContents returned.
                String contentPk = data.getStringExtra("SCAN_RESULT");
                Log.e("contents" + " = ", result.getContents() + "");
                // The product key is the text after "pk=". For example, "...?pk=a1B2c3" gives
                // "a1B2c3". A code without "pk=" names no product and starts no set-up.
                int pk = contentPk.indexOf("pk=");
                if (pk < 0) {
                    Toast.makeText(this, "不是设备二维码", Toast.LENGTH_LONG).show();
                } else {
                    // Skips the three characters of "pk=" and keeps everything after them, so
                    // "...?pk=a1B2&x=1" yields "a1B2&x=1".
                    String productKey = contentPk.substring(pk + 3);
                    Log.e("AddDeviceActivity", "produckey==" + productKey);

                    toSetNet(productKey);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 1 is the one toSetNet gives the router, so this is the reply from network
        // set-up; only a reply carrying a productKey opens the success screen, and deviceName may
        // be null.
        if (requestCode == 1) {
            if (data !=null){
                    Log.d("TAG", "onActivityResult");
                //获取返回码,判断是否为配网成功返回

                if (data.getStringExtra("productKey") != null) {
                    String productKey = data.getStringExtra("productKey");
                    String deviceName = data.getStringExtra("deviceName");
                    Intent intent = new Intent(this,BindSucceed.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("productKey",productKey);
                    bundle.putString("deviceName",deviceName);
                    bundle.putInt("netType",netType);
                    intent.putExtras(bundle);
                    //到绑定成功页面
                    startActivity(intent);
                }

            }
        }

        // Request 100 carries json, roomName and img, which are passed on unchanged in a broadcast
        // with action "com.zhzn.chooseRoom" to any receiver registered for it.
        if (requestCode == 100) {
            if (data != null) {
                String json = data.getStringExtra("json");
                Log.e("MainActivity", "json==" + json);

                Intent intent = new Intent("com.zhzn.chooseRoom");
                intent.putExtra("json", json);
                intent.putExtra("roomName", data.getStringExtra("roomName"));
                intent.putExtra("img", data.getStringExtra("img"));

                sendBroadcast(intent);


            }
        }
    }

    private void toSetNet(String productKey) {
        Bundle b = new Bundle();
        b.putString("productKey", productKey);
        // Opens the router's connectConfig page for a result with request code 1, so its reply
        // arrives in the requestCode == 1 branch of onActivityResult.
        Router.getInstance().toUrlForResult(this, "link://router/connectConfig", 1, b);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 调用注册push账号绑定
     * IoT平台提供的绑定推送通道接口：{"path":"/uc/bindPushChannel","version":"1.0.2"}
     */
    private void bindPush(String deviceId) {
        // 参数
        Map requestValue = new HashMap<String, Object>();
        requestValue.put("deviceId", deviceId);
        requestValue.put("deviceType", "ANDROID");// IOS,ANDROID,其他
        // Builds a call to the user-centre push-binding path, version 1.0.2, over HTTPS with
        // iotAuth, carrying the device id and the fixed type "ANDROID".
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/bindPushChannel")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(requestValue)
                .build();


        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d("tag", "onFailure");
            }


            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Success and failure are only logged; a non-200 code or a failed call leaves the
                // binding as it was, with no retry here.
                int code = response.getCode();
                String msg = response.getLocalizedMsg();
                Log.e(TAG, "绑定设备response的code：" + response.getCode());
                if (code != 200) {
                    return;
                }
                Log.e(TAG, "设备绑定push通道成功");
            }
        });
    }

    /**
     * Set by isExist when the lookup comes back empty and kept for the life of this activity
     * instance; it makes the next successful lookup open CreateFamilyActivity.
     */
    boolean isFirstAdd = false;

    /**
     * Looks the user up by phone and app key; an empty body means no record yet and leads to
     * addUser, otherwise the reply is parsed as a UserBean and its id and name are saved.
     */
    private void isExist(String phone) {
        Log.e(TAG, "用户手机账号=" + phone);

        OkHttpUtils
                .get()
                .url("https://api.example/wanTest01/homeuser/findid")
                .addParams("phone", phone)
                .addParams("appkey", MyApplication.appKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "findid异常" + e.getMessage());
                        Toast.makeText(MainActivity.this, "请求认证异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "findid" + response);
                        // Only an exactly empty body counts as "no user"; any other text,
                        // whitespace included, goes to Gson.
                        if (response.equals("")) {
                            Log.e(TAG, "添加用户");
                            isFirstAdd = true;
                            addUser(phone);
                        } else {
                            Gson gson = new Gson();
                            UserBean userBean = gson.fromJson(response, UserBean.class);
                            Log.e(TAG, "用户id==" + userBean.getUserid());
                            // The old id is read before it is overwritten, defaulting to 0.
                            // Example: first launch, saved 0, server returns 15, so the ids differ
                            // and the activity restarts; on the next run saved 15 matches 15 and
                            // no restart happens.
                            int savedUserId = sharedPreferences.getInt("userId", 0);
                            //添加sharedpreferance保存用户标识符
                            editor.putInt("userId", userBean.getUserid());
                            editor.putString("username", userBean.getUsername());
                            MyApplication.userId = userBean.getUserid();
                            // commit writes synchronously, so the new id is stored before any
                            // activity started below reads it.
                            editor.commit();
                            // A freshly added user goes to family creation first, and the id
                            // comparison is not checked on that path.
                            if (isFirstAdd) {
                                //启动创建家庭界面
                                startActivity(new Intent(MainActivity.this, CreateFamilyActivity.class));
                                finish();
                            } else if (savedUserId != userBean.getUserid()) {
                                // The tabs loaded before the signed-in user was known: show them again for this user.
                                startActivity(new Intent(MainActivity.this, MainActivity.class));
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * Registers the phone with the vendor service, using the nickname fallback from getUserNick as
     * username, the account email, the app key and the current time formatted by TimeUtil.
     */
    private void addUser(String phone) {
        UserInfo userInfo = LoginBusiness.getUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("username", getUserNick());
        params.put("email", userInfo.userEmail);
        params.put("appkey", MyApplication.appKey);
        params.put("createtime", TimeUtil.getDateTimeFromMillisecond(System.currentTimeMillis()));

        OkHttpUtils
                .post()
                .url("https://api.example/wanTest01/homeuser/add")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "add异常" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "add" + response);
                        // A non-empty reply counts as success and triggers a second lookup, which,
                        // with isFirstAdd now true, leads to CreateFamilyActivity; an empty reply
                        // or an error ends the flow with only a log line.
                        if (!response.equals("")) {
                            //添加成功，调用isexist
                            isExist(phone);
                        }
                    }
                });
    }

    /**
     * Falls back from nickname to phone number to a fixed placeholder; returns null when not
     * signed in, and if the user info is null it returns whatever MyApplication.userName already
     * held.
     */
    private String getUserNick() {
        if (LoginBusiness.isLogin()) {
            UserInfo userInfo = LoginBusiness.getUserInfo();

            if (null != userInfo) {
                MyApplication.userName = userInfo.userNick;
                if (TextUtils.isEmpty(MyApplication.userName)) {
                    MyApplication.userName = userInfo.userPhone;
                    if (TextUtils.isEmpty(MyApplication.userName)) {
                        MyApplication.userName = "未获取到用户名";
                    }
                }
            }
            return MyApplication.userName;
        } else {
            return null;
        }
    }

    /**
     * Lists the accounts bound to one fixed iotId, first page with up to 20 entries, and only logs
     * the total and the data array it gets back.
     */
    private void getBindRelation() {
        // 参数
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByDev")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("iotId", "CGTJnI4GrxET2SmF8HUV000100")
                .addParam("pageNo", 1)
                .addParam("pageSize", 20)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d("tag", "onFailure");
            }


            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String msg = response.getLocalizedMsg();
                String datatostring = response.getData().toString();
                Log.e(TAG, "datatostring：" + datatostring);

                if (code != 200) {
                    return;
                }
                Object data = response.getData();

                if (data == null) {
                    return;
                }

                // Only a JSONObject payload is read; any other data type ends the callback.
                if (!(data instanceof JSONObject)) {
                    return;
                }

                try {
                    JSONObject jsondata = (JSONObject) data;
                    // A missing "total" or "data" key throws inside the try and is caught below,
                    // so the callback ends after printing the stack trace.
                    String total = String.valueOf(jsondata.get("total"));
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");


                    Log.e(TAG, " jsonArray = " + jsonArray);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

}
