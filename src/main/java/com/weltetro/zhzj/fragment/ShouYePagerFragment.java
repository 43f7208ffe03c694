/*
 * Shows one room's home page: a background image, a weather panel driven by map location fixes, a
 * grid of the room's devices and a control panel for the device last tapped. On each resume the
 * account's bound devices are fetched through the IoT API client. initBindDeviceList then calls
 * getDeviceList, which keeps only bindings whose device name matches an open device in this
 * fragment's room on the home server; the result is shown through handler message 5. For a home
 * creator, getDeviceByFamily also copies bound devices missing from the home's server records and
 * deletes server records no longer bound. Tapping a device reads its properties (messages 6 or 8
 * open the switch or curtain panel), and tapping a control sends a set request whose success
 * (message 7) updates the icon. The selected device fields, the switch and curtain values and the
 * two isShow flags are shared by these steps, and showSwitch and showCurtain each hide the other's
 * panel.
 */
package com.weltetro.zhzj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.ASlideDialog;
import com.weltetro.zhzj.activity.ActivityManager;
import com.weltetro.zhzj.activity.EditActivity;
import com.weltetro.zhzj.activity.StartActivity;
import com.weltetro.zhzj.activity.SwitchActivity;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.activity.bean.CurtainBean;
import com.weltetro.zhzj.activity.bean.KaiGuanBean;
import com.weltetro.zhzj.activity.bean.SwitchViewInstruct;
import com.weltetro.zhzj.adapter.ShouyeRecycleAdapter;
import com.weltetro.zhzj.family.bean.DeviceBeanById;
import com.weltetro.zhzj.family.bean.DeviceByFamilyBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.bean.HomeDeviceBean;
import com.weltetro.zhzj.util.AnimationUtil;
import com.weltetro.zhzj.util.PreferenceUtil;
import com.weltetro.zhzj.util.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zuichu.recyclerview.view.SmartRecyclerview;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouYePagerFragment extends Fragment implements SmartRecyclerview.LoadingListener,
        View.OnClickListener, LocationSource, AMapLocationListener {
    private static final String TAG = "ShouYePagerFragment";
    /**
     * Inflated once and kept for the fragment's lifetime; later onCreateView calls detach and
     * return the same view instead of inflating again.
     */
    private View view;
    private SimpleDraweeView simpleDraweeView;
    private LinearLayout shouyeFl;
    private LinearLayout weatherFl;
    private TextView tempTv;
    private TextView addressTv;
    private TextView weatherTv;
    private TextView airTv;
    private TextView humTv;
    private TextView fenTv;
    private ImageView add_iv;
    private TextView add_tv;
    /**
     * Either an http URL, loaded by setBackImg, or a bundled icon file name that chooseIcon maps
     * to a background; getDeviceList replaces it when the server reports a different image for
     * this room.
     */
    String imgUrl;
    /**
     * Matched against each room's roomid in the findhomelist response to pick the devices and
     * image for this page.
     */
    int roomId;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private SmartRecyclerview srv_device;
    int loadType = 0;
    int pageNum = 1;
    /**
     * Tap counter for the weather panel whose parity gives the current state: even means the panel
     * is visible, so the next tap hides it.
     */
    int flagType = 0;
    ShouyeRecycleAdapter shouyeRecycleAdapter;
    /**
     * Last known 0/1 state of each switch gang; filled from device properties in showSwitch and
     * flipped in onClick before the set request is sent.
     */
    private int switch_value1, switch_value2, switch_value3, switch_value4;

    private LinearLayout ll_switch;
    private RelativeLayout rl_switch1, rl_switch2, rl_switch3, rl_switch4;
    private ImageView iv_switch1, iv_switch2, iv_switch3, iv_switch4;
    private TextView tv_switch1, tv_switch2, tv_switch3, tv_switch4;

    private LinearLayout ll_curtain;
    private ImageView iv_curtain_on, iv_curtain_off;
    private TextView tv_curtain_on, tv_curtain_off;
    /**
     * Last known CurtainOperation value, 0 or 1; onClick uses it so the open and close buttons
     * each send only a change of state.
     */
    private int curtain_value;

    private ImageView iv_edit, iv_edit2;
    /**
     * Selected device, set in the item click listener; showSwitch, setDeviceValue and the edit
     * intents all read these fields rather than taking them as arguments.
     */
    private BindDeviceBean bindDeviceBean;
    String productKey, iotId, deviceName;
    /**
     * Bindings parsed from listBindingByAccount; replaced on every successful response and read by
     * the matching and reconciliation steps.
     */
    List<BindDeviceBean> bindList = new ArrayList<>();
    /**
     * Subset of bindList shown in the grid; stays null until the first findhomelist response is
     * parsed, and is rebuilt as a new list on each one.
     */
    List<BindDeviceBean> showList;
    List<FloorBean.HomeDevices> devicesList = new ArrayList<>();

    /**
     * Tracks whether the switch panel is visible; it and isShowCurtain let showSwitch,
     * showCurtain, onClick and onActivityResult hide the other panel and skip redundant visibility
     * changes.
     */
    private boolean isShowControl = false;
    /**
     * Open devices of this room from the last findhomelist response; their HomeDeviceValues supply
     * the per-gang labels and the record passed to EditActivity.
     */
    private List<FloorBean.HomeDevices> homeDevicesList = new ArrayList<>();
    private boolean isShowCurtain = false;
    private FloorBean.HomeDeviceValue homeDeviceValue;
    //高德定位需要的参数
    private MapView mapView;
    private AMap aMap;
    private LocationManager locationManager;
    private String locationProvider;
    private AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Set by activate and cleared by deactivate when the map turns its location layer on or off.
     */
    private LocationSource.OnLocationChangedListener mListener = null;
    /**
     * 编辑页面requestCode
     */
    public static final int EDITCODE = 111;

    /**
     * Stores the image and room id in the arguments bundle so they survive fragment recreation;
     * onCreate reads them back. For example newInstance("keting.png", 3) later shows bg_keting.jpg
     * and the devices of room 3.
     */
    public static Fragment newInstance(String url, int roomId) {
        Log.e(TAG, "房间图片路径=" + url + "....房间id=" + roomId);
        Fragment fragment = new ShouYePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imgUrl", url);
        bundle.putInt("roomId", roomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // With no arguments, imgUrl stays null and roomId stays 0.
        if (arg == null) {
            return;
        }
        imgUrl = arg.getString("imgUrl");
        roomId = arg.getInt("roomId");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view may still be attached to the container of an earlier call; a view can
        // have only one parent, so it is removed from that parent before being returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_shouye_viewpager, null);

            // The same editor is used for the weather cache and for resetting the stored home,
            // floor, room and role ids on logout.
            sharedPreferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            mapView = view.findViewById(R.id.map);
            // MapView needs the fragment lifecycle forwarded to it; onResume, onPause and
            // onDestroy forward the remaining calls.
            mapView.onCreate(savedInstanceState);
            if (aMap == null) {
                aMap = mapView.getMap();
                //        设置当前地图显示为当前位置
                UiSettings settings = aMap.getUiSettings();
                // Registering this fragment as the location source makes the map call activate and
                // deactivate on it.
                aMap.setLocationSource(this);//设置地图资源
                settings.setMyLocationButtonEnabled(true);//设置默认定位按钮
                aMap.setMyLocationEnabled(true);//设置为true标识启用定位图层
            }
            initView(view);
            // A URL starting with "http" is downloaded; any other value is treated as a bundled
            // icon name.
            if (imgUrl.startsWith("http")) {

                setBackImg(imgUrl, simpleDraweeView);
            } else {
                chooseIcon(simpleDraweeView, imgUrl);
            }
            // If a device list was already built, show it at once; otherwise the adapter is
            // attached later when handler message 5 arrives.
            if (showList != null && getActivity() != null) {

                shouyeRecycleAdapter = new ShouyeRecycleAdapter(getActivity(), showList);
                srv_device.setAdapter(shouyeRecycleAdapter);
            }
        } else {
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
        }
        return view;
    }

    /**
     * Builds a new location client on every call; onResume calls this and onPause stops and
     * destroys the client, so a client is never restarted after destruction. In continuous mode
     * every fix reaches onLocationChanged, which reloads the weather.
     */
    private void location() {

        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity());
        //        设置定位回调监听
        mLocationClient.setLocationListener(this);
        //        初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //        高精度定位
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //        返回地址信息
        mLocationOption.setNeedAddress(true);
        //        持续定位
        mLocationOption.setOnceLocation(false);
        //        强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //        不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 60000 ms, so while the fragment is resumed a new fix, and with it a weather request,
        // arrives about once a minute.
        mLocationOption.setInterval(60000L);
        //        给定位客户端设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //        启动定位
        mLocationClient.startLocation();

    }

    /**
     * Queries the weather for a located city and caches the first entry of the response for
     * showSavedWeather. For city "北京市" and region "朝阳区" the query uses "北京" and the address label
     * is "北京市朝阳区". The request is started from a new thread; any network or JSON error falls back
     * to the cached values.
     */
    public void loadWeather(String city, String region) {
        // 去掉城市名末尾的“市”字后查询天气
        final String cityName = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        // The label keeps the full city name, including the suffix removed for the query.
        final String address = city + region;
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils.get()
                        .url("https://www.tianqiapi.com/api/?version=v1&city=" + cityName)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                showSavedWeather();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Only the first element of the data array is read; an empty
                                    // array throws JSONException and falls back to the cache.
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    String strTem = object.getString("tem");
                                    String strWea = object.getString("wea");
                                    String strAirLevel = object.getString("air_level");
                                    String strHumidity = object.getString("humidity");
                                    tempTv.setText(strTem);
                                    weatherTv.setText(strWea);
                                    airTv.setText("空气质量:" + strAirLevel);
                                    humTv.setText("相对湿度:" + strHumidity + "%");
                                    fenTv.setVisibility(View.VISIBLE);
                                    addressTv.setText(address);
                                    // Stored under the same keys showSavedWeather reads; commit
                                    // writes synchronously before the callback returns.
                                    editor.putString("strTem", strTem);
                                    editor.putString("strWea", strWea);
                                    editor.putString("strAirLevel", strAirLevel);
                                    editor.putString("strHumidity", strHumidity);
                                    editor.putString("addressTv", address);
                                    editor.commit();
                                } catch (JSONException e) {
                                    showSavedWeather();
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Fills the weather views from the last cached response, or from fixed defaults when nothing
     * has been cached yet; used after a failed weather request and after a failed or missing
     * location fix.
     */
    private void showSavedWeather() {
        tempTv.setText(sharedPreferences.getString("strTem", "29℃"));
        weatherTv.setText(sharedPreferences.getString("strWea", "晴"));
        airTv.setText("空气质量:" + sharedPreferences.getString("strAirLevel", "良"));
        humTv.setText("相对湿度:" + sharedPreferences.getString("strHumidity", "50") + "%");
        addressTv.setText(sharedPreferences.getString("addressTv", "北京市朝阳区"));
        fenTv.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view field and sets up the click listeners and grid; it must run before any
     * callback that writes to these views.
     */
    private void initView(View view) {
        simpleDraweeView = view.findViewById(R.id.shouye);
        simpleDraweeView.setOnClickListener(this);
        weatherFl = view.findViewById(R.id.shouye_weather);
        // The panel starts visible, which matches flagType starting at 0.
        weatherFl.setVisibility(View.VISIBLE);
        weatherFl.setAnimation(AnimationUtil.moveToViewLocationOther());
        shouyeFl = view.findViewById(R.id.shouye_framelayout);
        shouyeFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Even count hides the panel, odd shows it. The first tap (0) hides it and makes
                // the count 1; the second tap (1) shows it again and makes it 2.
                if (flagType % 2 == 0) {
                    weatherFl.setVisibility(View.GONE);
                    weatherFl.setAnimation(AnimationUtil.moveToViewBottom());
                    flagType++;
                } else {

                    weatherFl.setVisibility(View.VISIBLE);
                    weatherFl.setAnimation(AnimationUtil.moveToViewLocation());
                    flagType++;
                }
            }
        });

        tempTv = view.findViewById(R.id.temp_tv);
        addressTv = view.findViewById(R.id.address_tv);
        weatherTv = view.findViewById(R.id.wethear_tv);
        airTv = view.findViewById(R.id.air_tv);
        humTv = view.findViewById(R.id.hum_tv);
        fenTv = view.findViewById(R.id.fen_ge_tv);

        srv_device = view.findViewById(R.id.srv_device);
        // Two-column vertical grid of device tiles.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        srv_device.setLayoutManager(gridLayoutManager);
        // Pull to refresh calls onRefresh, which reloads the bindings; loading more is turned off
        // once message 5 has been handled.
        srv_device.setLoadingListener(this);

        ll_switch = view.findViewById(R.id.ll_switch);
        rl_switch1 = view.findViewById(R.id.rl_switch1);
        rl_switch2 = view.findViewById(R.id.rl_switch2);
        rl_switch3 = view.findViewById(R.id.rl_switch3);
        rl_switch4 = view.findViewById(R.id.rl_switch4);
        iv_switch1 = view.findViewById(R.id.iv_switch1);
        iv_switch2 = view.findViewById(R.id.iv_switch2);
        iv_switch3 = view.findViewById(R.id.iv_switch3);
        iv_switch4 = view.findViewById(R.id.iv_switch4);
        iv_switch1.setOnClickListener(this);
        iv_switch2.setOnClickListener(this);
        iv_switch3.setOnClickListener(this);
        iv_switch4.setOnClickListener(this);
        tv_switch1 = view.findViewById(R.id.tv_switch1);
        tv_switch2 = view.findViewById(R.id.tv_switch2);
        tv_switch3 = view.findViewById(R.id.tv_switch3);
        tv_switch4 = view.findViewById(R.id.tv_switch4);

        ll_curtain = view.findViewById(R.id.ll_curtain);
        iv_curtain_on = view.findViewById(R.id.iv_curtain_on);
        iv_curtain_off = view.findViewById(R.id.iv_curtain_off);
        iv_curtain_on.setOnClickListener(this);
        iv_curtain_off.setOnClickListener(this);
        tv_curtain_on = view.findViewById(R.id.tv_curtain_on);
        tv_curtain_off = view.findViewById(R.id.tv_curtain_off);

        // These edit icons get their listeners in toEditActivity and toCurtainEditActivity, once
        // per selected device.
        iv_edit = view.findViewById(R.id.iv_edit);
        iv_edit2 = view.findViewById(R.id.iv_edit2);

        // The add prompt is shown only when the room has no device to display; its click listener
        // is set in onResume.
        add_iv = view.findViewById(R.id.add_iv_equip);
        add_tv = view.findViewById(R.id.add_tv_equip);

    }

    /**
     * Maps a room icon file name to the bundled background file loaded by setImageUris. Several
     * names share one background: "zhuwo.png", "ciwo.png" and "woshi.png" all give "bg_ciwo.jpg",
     * and "yushi.png" and "xishujian.png" both give "bg_weishengjian.png". The extension may
     * change, as with "keting.png" to "bg_keting.jpg", and any unlisted name falls back to
     * "backgd1.png".
     */
    public void chooseIcon(SimpleDraweeView roomImage, String roomIconName) {
        Log.e(TAG, "chooseIcon调用...");
        {
            if (roomIconName.equals("canting.png")) {
                setImageUris("bg_canting.png", roomImage);
            } else if (roomIconName.equals("ertongfang.png")) {
                setImageUris("bg_ertongfang.png", roomImage);
            } else if (roomIconName.equals("xuanguan.png")) {
                setImageUris("bg_xuanguan.png", roomImage);
            } else if (roomIconName.equals("keting.png")) {
                setImageUris("bg_keting.jpg", roomImage);
            } else if (roomIconName.equals("shufang.png")) {
                setImageUris("bg_shufang.png", roomImage);
            } else if (roomIconName.equals("zhuwo.png")) {
                setImageUris("bg_ciwo.jpg", roomImage);
            } else if (roomIconName.equals("ciwo.png")) {
                setImageUris("bg_ciwo.jpg", roomImage);
            } else if (roomIconName.equals("yangtai.png")) {
                setImageUris("bg_yangtai.png", roomImage);
            } else if (roomIconName.equals("yimaojian.png")) {
                setImageUris("bg_yimoajian.png", roomImage);
            } else if (roomIconName.equals("yushi.png")) {
                setImageUris("bg_weishengjian.png", roomImage);
            } else if (roomIconName.equals("xishujian.png")) {
                setImageUris("bg_weishengjian.png", roomImage);
            } else if (roomIconName.equals("woshi.png")) {
                setImageUris("bg_ciwo.jpg", roomImage);
            } else if (roomIconName.equals("chufang.png")) {
                setImageUris("bg_chufang.png", roomImage);
            } else {
                setImageUris("backgd1.png", roomImage);
            }
        }
    }

    /**
     * On a worker thread, reads the named file as a class-loader resource under /res/drawable/,
     * decodes it and inserts it into MediaStore to obtain a content Uri. The Uri, view and path
     * are sent to the handler as message 1, which sets the image and then deletes the MediaStore
     * entry. When insertImage returns null, no message is sent and the view keeps its previous
     * image.
     */
    private void setImageUris(String imgurl, SimpleDraweeView roomImag) {
        /**
         * 启动新线程加载图片
         */
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.e("RoomChooseAdapter", "图片路径==" + imgurl);
                // The file name must match a bundled drawable exactly, extension included, because
                // it is resolved as a resource path and not as a resource id.
                Bitmap bitmap = BitmapFactory.decodeStream(roomImag.getContext().getClass().getResourceAsStream("/res/drawable/" + imgurl));
                String path = MediaStore.Images.Media.insertImage(roomImag.getContext().getContentResolver(), bitmap, null, null);
                if (path != null) {
                    Uri uri = Uri.parse(path);
                    /**
                     * 通知主线程加载图片
                     */
                    Message message = new Message();
                    message.what = 1;
                    Map<String, Object> map = new HashMap<>();
                    map.put("uri", uri);
                    map.put("view", roomImag);
                    map.put("path", path);
                    message.obj = map;
                    handler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Downloads the URL as a bitmap; on success the view is pointed at the same URL string, and
     * the downloaded bitmap itself is not displayed. A failed download only logs, so the previous
     * background stays.
     */
    private void setBackImg(final String url, final View roomImage) {
        Log.e(TAG, "setBackImg调用....");
        OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "下载图片异常=" + e.getMessage());
            }

            @Override
            public void onResponse(Bitmap response, int id) {
                Log.e(TAG, "下载图片链接=" + url);
                Log.e(TAG, "url==" + url);
                simpleDraweeView.setImageURI(url);
            }

        });
    }

    /**
     * Fetches every device bound to the account through the IoT API client. A page size of 10000
     * on page 1 returns all bindings in one request, which is why message 5 turns off loading
     * more. Non-200 codes are handled on the main thread, a null payload re-shows the current list
     * through message 5, and a JSONObject payload has its data array passed to initBindDeviceList.
     */
    private void getBindDevice() {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("pageNo", 1);
        dataMap.put("pageSize", 10000);
        IoTRequest request = new IoTRequestBuilder().setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.2").
                        setAuthType("iotAuth").setParams(dataMap).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Toast.makeText(getContext(), "查询设备失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                int code = response.getCode();
                final String localizeMsg = response.getLocalizedMsg();
                if (code != 200) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached before the posted runnable runs;
                            // without an activity the toast and logout flow are skipped.
                            if (getActivity() == null) {
                                return;
                            }
                            // Only this exact localized message triggers a logout; any other error
                            // message is shown as a toast.
                            if (localizeMsg.equals("请求认证错误")) {
                                LoginBusiness.logout(new ILogoutCallback() {
                                    @Override
                                    public void onLogoutSuccess() {
                                        // Finishes the activity held in ActivityManager.activity,
                                        // resets the session ids to 0 in memory and in
                                        // preferences, then opens StartActivity and finishes the
                                        // host activity.
                                        ActivityManager.activity.finish();

                                        PreferenceUtil.MYNICHENGNAME = "";
                                        MyApplication.homeId = 0;
                                        MyApplication.roomId = 0;
                                        MyApplication.floorId = 0;
                                        MyApplication.roleId = 0;
                                        // Persisting the zero ids means a later launch starts with
                                        // no home, floor, room or role selected.
                                        editor.putInt("homeId", MyApplication.homeId);
                                        editor.putInt("floorId", MyApplication.floorId);
                                        editor.putInt("roomId", MyApplication.roomId);
                                        editor.putInt("roleId", MyApplication.roleId);
                                        editor.putString("nickName", "未设置");
                                        editor.commit();

                                        Intent intent = new Intent(getActivity(), StartActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onLogoutFailed(int i, String s) {
                                        Toast.makeText(getActivity(), getString(R.string.account_logout_failed) + s, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                Toast.makeText(getActivity(), localizeMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    return;
                }
//                设备的Json串
                final Object obj = response.getData();
                if (obj == null) {
                    // A null payload still rebuilds the grid from the current showList and ends
                    // the refresh spinner.
                    handler.sendEmptyMessage(5);
                    return;
                }
                // Payloads of any other type are ignored, leaving the refresh spinner as it is.
                if (!(obj instanceof JSONObject)) {
                    return;
                }
                try {
                    String data = ((JSONObject) obj).getJSONArray("data").toString();
                    initBindDeviceList(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Main-thread dispatcher for network and worker results, keyed by what: 0 = properties not
     * found, 1 = background Uri ready, 5 = device list ready, 6 = switch properties, 7 = set
     * succeeded, 8 = curtain properties. The no-argument Handler constructor binds it to the
     * looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), "没有找到开关", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (msg.obj != null) {
                        Map<String, Object> obj = (Map<String, Object>) msg.obj;
                        final Uri uri = (Uri) obj.get("uri");
                        SimpleDraweeView imageView = (SimpleDraweeView) obj.get("view");
                        imageView.setImageURI(uri);
                        // The temporary MediaStore entry is deleted on a separate thread after a
                        // 500 ms pause, so the handler itself is never blocked by the sleep.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(500);
                                    imageView.getContext().getContentResolver().delete(uri, null, null);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    break;
                case 5:
                    if (getContext() != null) {

                        // Builds the adapter from the showList field rather than msg.obj; when
                        // sent from getDeviceList both refer to the same list.
                        shouyeRecycleAdapter = new ShouyeRecycleAdapter(getContext(), showList);
                        shouyeRecycleAdapter.setOnItemClickListener(new ShouyeRecycleAdapter.ItemClickListener() {
                            @Override
                            public void onclick(View view, int position) {
                                productKey = showList.get(position).getProductKey();
                                bindDeviceBean = showList.get(position);
                                iotId = bindDeviceBean.getIotId();
                                deviceName = bindDeviceBean.getDeviceName();
                                onClick(simpleDraweeView); // closes the open panel; a switch or curtain shows its own
                                getCloseProperties(iotId, productKey);
                                Bundle bundle = new Bundle();
                                bundle.putString("iotId", showList.get(position).getIotId());
                                Router
                                        .getInstance()
                                        .toUrlForResult(getActivity(), "link://router/" + showList.get(position).getProductKey(), 1, bundle);

                                Log.e(TAG, "点击 iotId = " + showList.get(position).getIotId() + "   key = " + showList.get(position).getIotId());
                            }

                        });

                        srv_device.setAdapter(shouyeRecycleAdapter);


                    }
                    // Runs even when the context is null, so the pull-to-refresh spinner always
                    // stops.
                    srv_device.refreshComplete();
                    srv_device.setLoadingMoreEnabled(false);

                    // When a panel was open during the reload, the selected device's properties
                    // are read again so its states and labels match the new list.
                    if (isShowCurtain || isShowControl) {
                        Log.e(TAG, "修改开关名称");
                        getCloseProperties(iotId, productKey);
                    }
                    break;
                case 6:
                    if (msg.obj != null) {
                        KaiGuanBean bean = (KaiGuanBean) msg.obj;
                        Log.e(TAG, "showSwitch之前的productkey" + productKey);
                        showSwitch(iotId, bean);
                    }
                    break;
                case 7:
                    // For the curtain product key (the one getCloseProperties parses as
                    // CurtainBean), the pressed button is lit and the opposite one reset: value 0
                    // lights the close button, any other value lights the open button. Every other
                    // product toggles only the pressed icon between off and on.
                    SwitchViewInstruct instruct = (SwitchViewInstruct) msg.obj;
                    if (productKey.equals("a10Y4trPOIE")) {
                        if (instruct.getValue() == 0) {
                            view.findViewById(instruct.getViewId()).setBackgroundResource(R.mipmap.curtain_off_light);
                            view.findViewById(R.id.iv_curtain_on).setBackgroundResource(R.mipmap.curtain_on);
                        } else {
                            view.findViewById(instruct.getViewId()).setBackgroundResource(R.mipmap.curtain_on_light);
                            view.findViewById(R.id.iv_curtain_off).setBackgroundResource(R.mipmap.curtain_off);
                        }
                    } else {
                        if (instruct.getValue() == 0) {
                            view.findViewById(instruct.getViewId()).setBackgroundResource(R.mipmap.light_off);
                        } else {
                            view.findViewById(instruct.getViewId()).setBackgroundResource(R.mipmap.light_on);
                        }
                    }
                    break;
                case 8:
                    if (msg.obj != null) {
                        CurtainBean curtainBean = (CurtainBean) msg.obj;
                        Log.e(TAG, "showSwitch之前的productkey" + productKey);
                        showCurtain(curtainBean);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces bindList with the parsed JSON array, then always reloads the room's device list.
     * Reconciliation with the home's server records runs only once a home is selected (homeId not
     * 0); the two requests run concurrently.
     */
    private void initBindDeviceList(String data) {
        Gson gson = new Gson();
        Log.e("ShouYeFragment", "data==" + data);
        bindList = gson.fromJson(data, new TypeToken<List<BindDeviceBean>>() {
        }.getType());
        getDeviceList();
        if (MyApplication.homeId != 0) {
            getDeviceByFamily();
        }

    }

    /**
     * Posts the home, role and user ids to findhomelist and walks floors, rooms and devices to the
     * floor equal to MyApplication.floorId and the room equal to roomId. Devices there with status
     * "1" become homeDevicesList. Each binding whose device name equals one of those devices is
     * copied into showList with the server's name (or "") and device id. An empty response string
     * or an empty data list returns before showList changes.
     */
    private void getDeviceList() {
        OkHttpUtils
                .post()
                .url("https://www.smarthome.example/wanTest01/homename/findhomelist")
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("roleid", MyApplication.roleId + "")
                .addParams("userid", MyApplication.userId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "加载失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!response.equals("")) {
                            Gson gson = new Gson();
                            FloorBean floorBean = gson.fromJson(response, FloorBean.class);
                            List<FloorBean.Data> listData = floorBean.getData();
                            // No floors in the response leaves showList, homeDevicesList and the
                            // grid unchanged.
                            if (listData.size() == 0) {
                                return;
                            }
//                            所有设备集合
                            List<FloorBean.HomeDevices> allList = new ArrayList<>();
//                            开启的设备集合
                            List<FloorBean.HomeDevices> openList = new ArrayList<>();
                            for (int i = 0; i < listData.size(); i++) {
                                if (MyApplication.floorId == listData.get(i).getId()) {
                                    for (int j = 0; j < listData.get(i).getHomeRooms().size(); j++) {
                                        if (roomId == listData.get(i).getHomeRooms().get(j).getRoomid()) {
//                                            修改图片
                                            if (!imgUrl.equals(listData.get(i).getHomeRooms().get(j).getRoomimgurl())) {

                                                imgUrl = listData.get(i).getHomeRooms().get(j).getRoomimgurl();
                                                Log.e(TAG, "修改的图片路径=" + imgUrl);
                                                if (imgUrl.startsWith("http")) {
                                                    setBackImg(imgUrl, simpleDraweeView);
                                                } else {
                                                    chooseIcon(simpleDraweeView, imgUrl);
                                                }
                                            }

                                            for (int k = 0; k < listData.get(i).getHomeRooms().get(j).getHomeDevices().size(); k++) {
                                                FloorBean.HomeDevices devices = listData.get(i).getHomeRooms().get(j).getHomeDevices().get(k);
                                                if (devices.getDevicestatusid().equals("1")) {
                                                    openList.add(devices);
                                                }
                                                allList.add(devices);

                                            }
                                        }
                                    }
                                }
                            }
                            // showSwitch and showCurtain look up labels here by device name, so
                            // only open devices of this room can supply them.
                            homeDevicesList = openList;
                            showList = new ArrayList<>();

                            // Every pair of binding and open device is compared, so a binding is
                            // added once for each open device with the same name.
                            for (int i = 0; i < bindList.size(); i++) {

                                for (int j = 0; j < openList.size(); j++) {

                                    // When the "wangguan" preference is true, a match also needs
                                    // the binding's nodeType to be "DEVICE"; the preference
                                    // defaults to false.
                                    if (sharedPreferences.getBoolean("wangguan", false)) {

                                        if (bindList.get(i).getDeviceName().equals(openList.get(j).getDevicename()) && bindList.get(i).getNodeType().equals("DEVICE") && openList.get(j).getDevicestatusid().equals("1")) {
                                            if (openList.get(j).getName() != null) {
                                                bindList.get(i).setRemarkName(openList.get(j).getName());
                                                bindList.get(i).setStrDeviceID(openList.get(j).getDeviceid());
                                            } else {
                                                bindList.get(i).setRemarkName("");
                                                bindList.get(i).setStrDeviceID(openList.get(j).getDeviceid());
                                            }


                                            showList.add(bindList.get(i));
                                        }
                                    } else {
                                        if (bindList.get(i).getDeviceName().equals(openList.get(j).getDevicename()) && openList.get(j).getDevicestatusid().equals("1")) {
                                            if (openList.get(j).getName() != null) {
                                                bindList.get(i).setRemarkName(openList.get(j).getName());
                                                bindList.get(i).setStrDeviceID(openList.get(j).getDeviceid());
                                            } else {
                                                bindList.get(i).setRemarkName("");
                                                bindList.get(i).setStrDeviceID(openList.get(j).getDeviceid());
                                            }
                                            showList.add(bindList.get(i));
                                        }
                                    }
                                }
                            }

                            // The add prompt appears only when no binding matched an open device
                            // in this room.
                            if (showList.size() > 0) {
                                add_iv.setVisibility(View.GONE);
                                add_tv.setVisibility(View.GONE);
                            } else {
                                add_iv.setVisibility(View.VISIBLE);
                                add_tv.setVisibility(View.VISIBLE);
                            }

                            Message message = new Message();
                            message.obj = showList;
                            message.what = 5;
                            handler.sendMessage(message);
                        }
                    }
                });
    }

    /**
     * Finds bindings the home's server records lack: each bound device whose name is not among the
     * home's device names becomes a new record in the current home, floor and room, owned by the
     * current user and stamped with the current time. Only a creator (roleId 1) continues: with no
     * missing devices it goes straight to getDeviceByUserId, otherwise addDeviceAll2 copies them
     * first. For example bound A, B and C against server records A and C yields one new record for
     * B.
     */
    private void getDeviceByFamily() {
        // A fresh list per call, filled inside the callback.
        List<HomeDeviceBean> homeDeviceBeanList = new ArrayList<>();
        List<FloorBean.HomeRooms> homeRoomsList = new ArrayList<>();
        OkHttpUtils
                .get()
                .url("https://www.smarthome.example/wanTest01/homedevice/findhomedeviceall")
                .addParams("homeid", MyApplication.homeId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "根据家庭查设备异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        DeviceByFamilyBean bean = gson.fromJson(response, DeviceByFamilyBean.class);
                        List<DeviceByFamilyBean.Data> data = bean.getData();
                        List<String> nameList = new ArrayList<>();
                        for (int i = 0; i < data.size(); i++) {
                            nameList.add(data.get(i).getDevicename());
                        }

                        Log.e(TAG, "阿里云绑定设备集合大小：" + bindList.size() + ",本地家庭设备集合大小：" + data.size());
                        for (int i = 0; i < bindList.size(); i++) {
                            if (!nameList.contains(bindList.get(i).getDeviceName())) {
                                HomeDeviceBean homeDeviceBean = new HomeDeviceBean();
                                homeDeviceBean.setDevicename(bindList.get(i).getDeviceName());
                                homeDeviceBean.setCreatetime(TimeUtil.getDateTimeFromMillisecond(System.currentTimeMillis()));
                                homeDeviceBean.setFloorid(MyApplication.floorId);
                                homeDeviceBean.setHomeid(MyApplication.homeId);
                                homeDeviceBean.setName("");
                                homeDeviceBean.setProductkey(bindList.get(i).getProductKey());
                                homeDeviceBean.setRoomid(MyApplication.roomId);
                                homeDeviceBean.setUserId(MyApplication.userId);
                                homeDeviceBeanList.add(homeDeviceBean);
                            }
                        }
                        if (MyApplication.roleId == 1) {
                            if (homeDeviceBeanList.size() < 1) {
                                getDeviceByUserId(MyApplication.userId);
                            } else {
                                addDeviceAll2(homeDeviceBeanList);
                            }
                        }
                    }
                });
    }

    /**
     * Sends the new records as JSON of the form
     * {"homeDevices":[...],"appKey":...,"appSecret":...,"keyExplains":...}. The response body is
     * only logged; any response then reloads the room list and runs the removal pass of
     * getDeviceByUserId.
     */
    private void addDeviceAll2(List<HomeDeviceBean> deviceBeans) {
        String str = new Gson().toJson(deviceBeans);
        String json = "{\"homeDevices\":" + str + ",\"appKey\":\"YOUR_APP_KEY\",\"appSecret\":\"YOUR_APP_SECRET\",\"keyExplains\":\"演示平台Android\"}";
        Log.e(TAG, "复制设备json=" + str);

        OkHttpUtils
                .postString()
                .url("https://www.smarthome.example/wanTest01/homedevice/copyUserDevice_3")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "复制多个设备异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "复制多个设备json=" + response);
                        getDeviceList();
                        getDeviceByUserId(MyApplication.userId);
                    }


                });
    }

    /**
     * Posts a {"homeDevices":[{"devicename":...,"productkey":...}]} body to deletelist; the
     * boolean "data" field of the reply is only logged, so the page is not refreshed here.
     */
    private void deleteDevices(String json) {
        OkHttpUtils
                .postString()
                .url("https://www.smarthome.example/wanTest01/homedevice/deletelist")
                .content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "批量删除设备异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "批量删除设备response=" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            boolean deleted = (boolean) object.opt("data");
                            if (deleted) {
                                Log.e(TAG, "删除成功deletDevices==" + object.opt("data"));
                            } else {
                                Log.e(TAG, "删除失败deletDevices==" + object.opt("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Reads every server record of the user, across homes, and deletes those whose device name is
     * no longer bound to the account but whose homeid equals the current home. For example, with
     * bound A and B and records A(home 5), D(home 5) and D(home 7) while home 5 is selected, only
     * D of home 5 is sent for deletion. Only devicename and productkey of each queued record reach
     * the request.
     */
    private void getDeviceByUserId(int userId) {
        List<HomeDeviceBean> deleteDeviceList = new ArrayList<>();
        OkHttpUtils
                .get()
                .url("https://www.smarthome.example/wanTest01/homedevice/findHomeUserDevice")
                .addParams("userid", userId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "根据用户id查询本地数据库的所有设备异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "根据用户id查询本地数据库的所有设备json=" + response);
                        Gson gson = new Gson();
                        DeviceBeanById bean = gson.fromJson(response, DeviceBeanById.class);
                        List<DeviceBeanById.Data> list = bean.getData();
                        Log.e(TAG, "根据用户id查询本地数据库的所有设备集合大小：" + list.size());
                        List<String> nameList = new ArrayList<>();
                        for (int i = 0; i < bindList.size(); i++) {
                            nameList.add(bindList.get(i).getDeviceName());
                        }
                        Log.e(TAG, "nameList集合大小" + nameList.size() + "\nlist集合大小=" + list.size());
                        for (int i = 0; i < list.size(); i++) {
//						判断阿里云创设备集合中是否包含本地数据库查询出的所有设备
                            if (!nameList.contains(list.get(i).getDevicename())) {//不包含，把对象存入到集合中
//						    获取本地数据库查询的家庭的id，和根据用户id查询出数据库中存在该用户的家庭id对比，剔除不同家庭但是相同设备名的设备
                                if (list.get(i).getHomeid() == MyApplication.homeId) {
                                    HomeDeviceBean bean1 = new HomeDeviceBean();
                                    bean1.setDevicename(list.get(i).getDevicename());
                                    bean1.setCreatetime(TimeUtil.getDateTimeFromMillisecond(System.currentTimeMillis()));
                                    bean1.setFloorid(MyApplication.floorId);
                                    bean1.setHomeid(MyApplication.homeId);
                                    bean1.setName("");
                                    bean1.setProductkey(list.get(i).getProductkey());
                                    bean1.setRoomid(MyApplication.roomId);
                                    bean1.setType("zhzn");
                                    deleteDeviceList.add(bean1);
                                }
                            }
                        }
                        try {
                            // Nothing to delete ends the pass without a request.
                            if (deleteDeviceList.size() < 1) {
                                Log.e(TAG, "删除的设备集合为空，跳出删除方法");
                                return;
                            }
                            JSONObject object = new JSONObject();
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < deleteDeviceList.size(); i++) {
                                JSONObject object1 = new JSONObject();
                                object1.put("devicename", deleteDeviceList.get(i).getDevicename());
                                object1.put("productkey", deleteDeviceList.get(i).getProductkey());
                                array.put(object1);
                                Log.e(TAG, "删除的设备名=" + deleteDeviceList.get(i).getDevicename());
                            }
                            object.put("homeDevices", array);
                            Log.e(TAG, "json==" + object.toString());
                            // Deletion is sent only for the home creator, the same role check
                            // getDeviceByFamily applies.
                            if (MyApplication.roleId == 1) {
                                deleteDevices(object.toString());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sets the gang icons and labels for the selected switch. The first three product keys show
     * one, two and three rows, reading PowerSwitch_1 up to that count; every other key, including
     * "a1q19ZXAXaQ", shows four rows and reads all four. Labels come from the matching
     * homeDevicesList entry's HomeDeviceValues in order, and that entry is bound to the edit icon.
     * Any exception, such as a missing property or too few values, is printed and leaves the
     * panels as they were.
     */
    private void showSwitch(String iotId, KaiGuanBean bean) {

        Log.e(TAG, "produckKey==" + productKey);
        try {
            if (productKey.equals("a1iZrKskolV")) {//1路灯开关
                rl_switch2.setVisibility(View.GONE);
                rl_switch3.setVisibility(View.GONE);
                rl_switch4.setVisibility(View.GONE);
                switch_value1 = bean.getPowerSwitch_1().getValue();
                if (switch_value1 == 0) {
                    iv_switch1.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch1.setBackgroundResource(R.mipmap.light_on);
                }
                for (int i = 0; i < homeDevicesList.size(); i++) {
                    if (deviceName.equals(homeDevicesList.get(i).getDevicename())) {
                        tv_switch1.setText(homeDevicesList.get(i).getHomeDeviceValues().get(0).getName());
                        toEditActivity(homeDevicesList.get(i));
                    }
                }

            } else if (productKey.equals("a1pN9TJvrwB")) {//2路灯开关
                rl_switch2.setVisibility(View.VISIBLE);
                rl_switch3.setVisibility(View.GONE);
                rl_switch4.setVisibility(View.GONE);
                switch_value1 = bean.getPowerSwitch_1().getValue();
                switch_value2 = bean.getPowerSwitch_2().getValue();
                if (switch_value1 == 0) {
                    iv_switch1.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch1.setBackgroundResource(R.mipmap.light_on);
                }
                if (switch_value2 == 0) {
                    iv_switch2.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch2.setBackgroundResource(R.mipmap.light_on);
                }
                for (int i = 0; i < homeDevicesList.size(); i++) {
                    if (deviceName.equals(homeDevicesList.get(i).getDevicename())) {
                        tv_switch1.setText(homeDevicesList.get(i).getHomeDeviceValues().get(0).getName());
                        tv_switch2.setText(homeDevicesList.get(i).getHomeDeviceValues().get(1).getName());
                        toEditActivity(homeDevicesList.get(i));
                    }
                }

            } else if (productKey.equals("a1bEUETF4mi")) {//3路灯开关
                rl_switch2.setVisibility(View.VISIBLE);
                rl_switch3.setVisibility(View.VISIBLE);
                rl_switch4.setVisibility(View.GONE);

                switch_value1 = bean.getPowerSwitch_1().getValue();
                switch_value2 = bean.getPowerSwitch_2().getValue();
                switch_value3 = bean.getPowerSwitch_3().getValue();
                if (switch_value1 == 0) {
                    iv_switch1.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch1.setBackgroundResource(R.mipmap.light_on);
                }
                if (switch_value2 == 0) {
                    iv_switch2.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch2.setBackgroundResource(R.mipmap.light_on);
                }
                if (switch_value3 == 0) {
                    iv_switch3.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch3.setBackgroundResource(R.mipmap.light_on);
                }
                for (int i = 0; i < homeDevicesList.size(); i++) {
                    if (deviceName.equals(homeDevicesList.get(i).getDevicename())) {
                        tv_switch1.setText(homeDevicesList.get(i).getHomeDeviceValues().get(0).getName());
                        tv_switch2.setText(homeDevicesList.get(i).getHomeDeviceValues().get(1).getName());
                        tv_switch3.setText(homeDevicesList.get(i).getHomeDeviceValues().get(2).getName());
                        toEditActivity(homeDevicesList.get(i));
                    }
                }

            } else//4路灯开关
            {
                rl_switch2.setVisibility(View.VISIBLE);
                rl_switch3.setVisibility(View.VISIBLE);
                rl_switch4.setVisibility(View.VISIBLE);
                switch_value1 = bean.getPowerSwitch_1().getValue();
                switch_value2 = bean.getPowerSwitch_2().getValue();
                switch_value3 = bean.getPowerSwitch_3().getValue();
                switch_value4 = bean.getPowerSwitch_4().getValue();
                Log.e(TAG, "1-4属性值=" + switch_value1 + "," + switch_value2 + "," + switch_value3 + "," + switch_value4 + ".");
                if (switch_value1 == 0) {
                    iv_switch1.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch1.setBackgroundResource(R.mipmap.light_on);
                }
                if (switch_value2 == 0) {
                    iv_switch2.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch2.setBackgroundResource(R.mipmap.light_on);
                }
                if (switch_value3 == 0) {
                    iv_switch3.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch3.setBackgroundResource(R.mipmap.light_on);
                }
                if (switch_value4 == 0) {
                    iv_switch4.setBackgroundResource(R.mipmap.light_off);
                } else {
                    iv_switch4.setBackgroundResource(R.mipmap.light_on);
                }

                for (int i = 0; i < homeDevicesList.size(); i++) {
                    if (deviceName.equals(homeDevicesList.get(i).getDevicename())) {
                        tv_switch1.setText(homeDevicesList.get(i).getHomeDeviceValues().get(0).getName());
                        tv_switch2.setText(homeDevicesList.get(i).getHomeDeviceValues().get(1).getName());
                        tv_switch3.setText(homeDevicesList.get(i).getHomeDeviceValues().get(2).getName());
                        tv_switch4.setText(homeDevicesList.get(i).getHomeDeviceValues().get(3).getName());
                        toEditActivity(homeDevicesList.get(i));
                    }
                }
            }
            // Only switches panels when the switch panel is hidden; an open curtain panel is
            // closed first so at most one panel shows.
            if (!isShowControl) {
                if (isShowCurtain) {
                    ll_curtain.setVisibility(View.GONE);
                    isShowCurtain = false;
                }
                ll_switch.setVisibility(View.VISIBLE);
                isShowControl = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets both curtain icons to unlit, then lights the close button when CurtainOperation is 0
     * and the open button otherwise. Labels come from values 0 and 1 of the matching open device,
     * and that record is bound to the second edit icon before the curtain panel replaces any
     * switch panel.
     */
    private void showCurtain(CurtainBean bean) {
        iv_curtain_on.setBackgroundResource(R.mipmap.curtain_on);
        iv_curtain_off.setBackgroundResource(R.mipmap.curtain_off);
        curtain_value = bean.getCurtainOperation().getValue();
        if (curtain_value == 0) {
            iv_curtain_off.setBackgroundResource(R.mipmap.curtain_off_light);
        } else {
            iv_curtain_on.setBackgroundResource(R.mipmap.curtain_on_light);
        }
        for (int i = 0; i < homeDevicesList.size(); i++) {
            if (deviceName.equals(homeDevicesList.get(i).getDevicename())) {
                tv_curtain_on.setText(homeDevicesList.get(i).getHomeDeviceValues().get(0).getName());
                tv_curtain_off.setText(homeDevicesList.get(i).getHomeDeviceValues().get(1).getName());
                toCurtainEditActivity(homeDevicesList.get(i));
            }
        }
        if (!isShowCurtain) {
            if (isShowControl) {
                ll_switch.setVisibility(View.GONE);
                isShowControl = false;
            }
            ll_curtain.setVisibility(View.VISIBLE);
            isShowCurtain = true;
        }
    }

    /**
     * Replaces the edit icon's listener to open EditActivity for this device record. The record is
     * captured now, while bindDeviceBean and productKey are read from the fields at click time.
     */
    private void toEditActivity(final FloorBean.HomeDevices homeDevice) {
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("homeDevice", homeDevice);
                bundle.putSerializable("bindBean", bindDeviceBean);
                bundle.putString("productKey", productKey);
                intent.putExtras(bundle);
                startActivityForResult(intent, EDITCODE);
            }
        });


    }

    /**
     * Same as toEditActivity but for the curtain panel's edit icon, with the same EDITCODE so
     * onActivityResult treats both alike.
     */
    private void toCurtainEditActivity(final FloorBean.HomeDevices homeDevice) {
        iv_edit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("homeDevice", homeDevice);
                bundle.putSerializable("bindBean", bindDeviceBean);
                bundle.putString("productKey", productKey);
                intent.putExtras(bundle);
                startActivityForResult(intent, EDITCODE);
            }
        });


    }

    /**
     * Shows the dialog_device_cutain layout in a centered ASlideDialog.
     */
    private void showCurtainSwitch() {
        ASlideDialog.newInstance(getActivity(), ASlideDialog.Gravity.Center, R.layout.dialog_device_cutain);
    }

    /**
     * Each resume forwards to the map, starts a new location client and reloads the bindings, so
     * returning from EditActivity, SwitchActivity or a device page refreshes the grid. The add
     * icon opens SwitchActivity only when a home and a room are selected and the user's role is 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        location();
        getBindDevice();
        add_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.homeId == 0 || MyApplication.roomId == 0) {
                    Toast.makeText(getActivity(), "请选择家庭或者房间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (MyApplication.roleId != 1) {
                    Toast.makeText(getActivity(), "只有家庭创建者才能添加设备哟", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(getContext(), SwitchActivity.class));
            }
        });
    }

    /**
     * Stops and destroys the location client built in onResume; the next onResume builds a new
     * one.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onCreateView, which assigns the map, may never have run.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Pull to refresh repeats the whole chain from the bindings through the room list and
     * reconciliation.
     */
    @Override
    public void onRefresh() {
        getBindDevice();
    }


    /**
     * Detaches the cached view so the next onCreateView can attach it to a new container.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Reads the device's current properties. The first four product keys are parsed as KaiGuanBean
     * and sent as message 6, the curtain key as CurtainBean and sent as message 8; for any other
     * key no message is sent and no panel opens. A failure or a null payload sends message 0,
     * which shows a toast.
     */
    private void getCloseProperties(String iotId, final String productKey) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder().setPath("/thing/properties/get")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.2").
                        setAuthType("iotAuth").setParams(dataMap).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.e(TAG, "onFailure" + e.getMessage());
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {

                Log.e(TAG, "ioTResponse==" + ioTResponse.getData());

                if (ioTResponse.getData() == null) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // This test uses the parameter, while message 6 leads to showSwitch, which
                    // reads the productKey field; both hold the selected key when called from the
                    // item click or message 5.
                    if (productKey.equals("a1iZrKskolV") || productKey.equals("a1pN9TJvrwB") || productKey.equals("a1bEUETF4mi") || productKey.equals("a1q19ZXAXaQ")) {
                        KaiGuanBean kaiGuanBean = gson.fromJson(ioTResponse.getData().toString(), KaiGuanBean.class);
                        Message message = new Message();
                        message.what = 6;
                        message.obj = kaiGuanBean;
                        handler.sendMessage(message);
                    } else if (productKey.equals("a10Y4trPOIE")) {
                        CurtainBean curtainBean = gson.fromJson(ioTResponse.getData().toString(), CurtainBean.class);
                        Message message = new Message();
                        message.what = 8;
                        message.obj = curtainBean;
                        handler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends a property set for the selected device. Only a 200 reply sends message 7 with the view
     * id and new value, so the icon changes after the device accepts the change; failures and
     * other codes are only logged.
     */
    private void setAliYunProperties(Map<String, Object> dataMap, final int viewId, final int value) {
        IoTRequest request = new IoTRequestBuilder().setPath("/thing/properties/set")
                .setScheme(Scheme.HTTPS).setApiVersion("1.0.2").
                        setAuthType("iotAuth").setParams(dataMap).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.e(TAG, "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                Log.e(TAG, "ioTResponse==" + ioTResponse.getCode());
                if (ioTResponse.getCode() == 200) {
                    SwitchViewInstruct instruct = new SwitchViewInstruct();
                    instruct.setViewId(viewId);
                    instruct.setValue(value);
                    Message message = new Message();
                    message.what = 7;
                    message.obj = instruct;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Wraps a property JSON string as "items" next to the selected iotId. For example, tapping
     * gang 2 while it is off passes {"PowerSwitch_2":1} with viewId iv_switch2 and value 1.
     */
    private void setDeviceValue(String data, int viewId, int value) {
        Map<String, Object> map = new HashMap<>();
        map.put("iotId", iotId);
        com.alibaba.fastjson.JSONObject payload = com.alibaba.fastjson.JSONObject.parseObject(data);
        map.put("items", payload);
        setAliYunProperties(map, viewId, value);
        Log.e(TAG, "设备名=" + iotId + ",设备属性items==" + map.get("items"));
    }

    /**
     * Tapping the background closes any open panel; the item click listener also calls this with
     * that view to reset the panels. A switch icon flips its stored value between 0 and 1 and
     * sends it. The curtain buttons send only a change, open from 0 and close from 1, so repeated
     * taps on the lit button do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shouye:
                if (isShowControl) {
                    ll_switch.setVisibility(View.GONE);
                    isShowControl = false;
                }
                if (isShowCurtain) {
                    ll_curtain.setVisibility(View.GONE);
                    isShowCurtain = false;
                }
                break;
            case R.id.iv_switch1:
                if (switch_value1 == 0) {
                    switch_value1 = 1;
                    String data = "{\"PowerSwitch_1\":1}";
                    setDeviceValue(data, R.id.iv_switch1, switch_value1);
                } else {
                    switch_value1 = 0;
                    String data = "{\"PowerSwitch_1\":0}";
                    setDeviceValue(data, R.id.iv_switch1, switch_value1);
                }
                break;
            case R.id.iv_switch2:
                if (switch_value2 == 0) {
                    switch_value2 = 1;
                    String data = "{\"PowerSwitch_2\":1}";
                    setDeviceValue(data, R.id.iv_switch2, switch_value2);
                } else {
                    switch_value2 = 0;
                    String data = "{\"PowerSwitch_2\":0}";
                    setDeviceValue(data, R.id.iv_switch2, switch_value2);
                }
                break;
            case R.id.iv_switch3:
                if (switch_value3 == 0) {
                    switch_value3 = 1;
                    String data = "{\"PowerSwitch_3\":1}";
                    setDeviceValue(data, R.id.iv_switch3, switch_value3);
                } else {
                    switch_value3 = 0;
                    String data = "{\"PowerSwitch_3\":0}";
                    setDeviceValue(data, R.id.iv_switch3, switch_value3);
                }
                break;
            case R.id.iv_switch4:
                if (switch_value4 == 0) {
                    switch_value4 = 1;
                    String data = "{\"PowerSwitch_4\":1}";
                    setDeviceValue(data, R.id.iv_switch4, switch_value4);
                } else {
                    switch_value4 = 0;
                    String data = "{\"PowerSwitch_4\":0}";
                    setDeviceValue(data, R.id.iv_switch4, switch_value4);
                }
                break;
            case R.id.iv_curtain_on:
                if (curtain_value == 0) {
                    curtain_value = 1;
                    String data = "{\"CurtainOperation\":1}";
                    setDeviceValue(data, R.id.iv_curtain_on, curtain_value);
                }
                break;
            case R.id.iv_curtain_off:
                if (curtain_value == 1) {
                    curtain_value = 0;
                    String data = "{\"CurtainOperation\":0}";
                    setDeviceValue(data, R.id.iv_curtain_off, curtain_value);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit, both panels are closed so that stale labels are not left
        // showing.
        if (resultCode == Activity.RESULT_OK && requestCode == EDITCODE) {
            if (isShowControl) {
                isShowControl = false;
                ll_switch.setVisibility(View.GONE);
            }
            if (isShowCurtain) {
                isShowCurtain = false;
                ll_curtain.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the map when its location layer is enabled; the listener is kept until deactivate.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Runs for each fix from the continuous client. A successful fix loads the weather for its
     * city and district, and an error code or a null location shows the cached weather instead.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            final int errorCode = aMapLocation.getErrorCode();
            if (errorCode == AMapLocation.LOCATION_SUCCESS) {
                //定位成功
                loadWeather(aMapLocation.getCity(), aMapLocation.getDistrict());
            } else {
                showSavedWeather();
            }
        } else {
            showSavedWeather();
        }
    }
}
