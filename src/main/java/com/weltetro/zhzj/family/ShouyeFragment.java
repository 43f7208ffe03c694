/*
 * Shows the devices of the currently selected room on the home screen and keeps the home's
 * server-side device records in step with the account's bindings. getBindDevice loads the
 * account's bound devices from the IoT API, and initBindDeviceList stores them. getDeviceList then
 * fetches the home's floors and rooms, keeps the bound devices that are visible in the selected
 * room, and posts them to the handler, which fills the recycler view. The selected home, floor and
 * room live in MyApplication static fields mirrored into the "userInfo" preferences. They are
 * changed by the room-choice broadcast, the family popup, or first-load defaults. For roleId 1,
 * getDeviceByFamily, addDeviceAll2 and getDeviceByUserId copy missing bindings into the home
 * records and delete records whose binding is gone.
 */
package com.weltetro.zhzj.family;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.ASlideDialog;
import com.weltetro.zhzj.activity.MyPopupWindow;
import com.weltetro.zhzj.activity.SwitchActivity;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.activity.scan;
import com.weltetro.zhzj.adapter.ShouyeRecycleAdapter;
import com.weltetro.zhzj.device.CurtainActivity;
import com.weltetro.zhzj.family.adapter.ShouyeRoomPageAdapter;
import com.weltetro.zhzj.family.bean.DeviceBeanById;
import com.weltetro.zhzj.family.bean.DeviceByFamilyBean;
import com.weltetro.zhzj.family.bean.FindFamilyByIdBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.bean.HomeDeviceBean;
import com.weltetro.zhzj.receiver.RoomChooseReceiver;
import com.weltetro.zhzj.util.TimeUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

/**
 * Implements SmartRecyclerview.LoadingListener so the list's pull-to-refresh and load-more
 * gestures reach onRefresh and onLoadMore. Each of them sets the paging state and re-runs
 * getBindDevice, which starts the whole load chain again.
 */
public class ShouyeFragment extends Fragment implements SmartRecyclerview.LoadingListener {
    private final String TAG = "ShouyeFragment";

    /**
     * Number of families parsed by the last allData call. It is static, so every instance of the
     * fragment shares it.
     */
    public static int famNum;

    //按钮
    private Button mIlopMainAddBtn;
    private ASlideDialog menuDialog;
    private RoomListDialogAdapter roomListDialogAdapter;
    //布局填充对象
    private View view;

    private View saoyisao;
    private View mFamilyIcon;
    private ListView device_list;


    ViewPager pager;
    //默认全部的tab指示器
    TabLayout tabLayout;
    /**
     * Holds the form body "username=<userName>" that sendRequest writes to its POST request.
     */
    private String urlStr;
    /**
     * The first family's id as text, taken from the family list in allData and also saved under
     * the preference key "id".
     */
    private String id;

    /**
     * Guards requestPermission so the permission check starts only on the first inflation of this
     * fragment instance.
     */
    private Boolean flag = false;//授权相关的

    /**
     * bindList holds every device bound to the account as returned by the IoT API. showList is the
     * subset matched to visible devices of the selected room; it is the list handed to the
     * adapter, so it is filled before message 5 is posted.
     */
    List<BindDeviceBean> bindList = new ArrayList<>(), showList = new ArrayList<>();
    /**
     * 0 means a full reload that replaces bindList and rebuilds showList from scratch; 1 means
     * load-more, which appends to both. onRefresh and onPause set 0, and onLoadMore sets 1.
     */
    int loadType = 0;
    /**
     * Sent as pageNo to the binding query. It starts at 1, onLoadMore increments it, and onRefresh
     * and onPause reset it.
     */
    int pageNum = 1;

    private SmartRecyclerview srv_device;
    List<BindDeviceBean> allDeviceList = new ArrayList<>(); // 所有设备集合
    private List<FloorBean.HomeRooms> roomsList = new ArrayList<>();
    ShouyeRoomPageAdapter pageAdapter;
    private List<Map<String, Object>> list = new ArrayList<>();
    private TextView roomName;
    private SimpleDraweeView blankLayout; //默认房间
    /**
     * These static lists are replaced with new empty lists on each first inflation in
     * onCreateView, so a reference another class took earlier keeps pointing at the old list.
     */
    public static ArrayList<String> roomNames = new ArrayList<>();   //房间名字
    public static ArrayList<Integer> roomIds = new ArrayList<>();// 房间id
    public static ArrayList<String> roomImageName = new ArrayList<>();
    public static int mFragmentCount;
    ShouyeRecycleAdapter shouyeRecycleAdapter;
    RoomChooseReceiver receiver;
    private String userName = "";
    private LinearLayout noDevice;
    /**
     * Local copies of the selection. onResume and initData reload homeId, floorId and roomId from
     * preferences, while most of the network code reads the MyApplication fields instead.
     */
    private int homeId, floorId, roomId, previousFloorId;
    private Gson gson = new Gson();
    /**
     * editor and preferences are static and first assigned in onCreateView; every method here that
     * reads or writes settings relies on that assignment having already run.
     */
    public static SharedPreferences.Editor editor;
    private ListView roomlist;
    public static SharedPreferences preferences;
    /**
     * Bound to the looper of the thread that creates the fragment. It handles three codes: 5
     * displays showList (or an empty list when obj is null), 6 processes permission results, and 1
     * applies a media-store image URI to a view. Background threads and network callbacks post
     * here to touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("TAG", "handleC " + msg);
            // Code 5 is posted by getDeviceList with showList as obj, or by getBindDevice as an
            // empty message with a null obj when the IoT API returns no data.
            if (msg.what == 5) {
                if (msg.obj != null) {
                    roomsList.clear();
                    // The empty-state layout is shown exactly when showList has no entries,
                    // whichever load type produced it.
                    if (showList.size() < 1) {
                        noDevice.setVisibility(View.VISIBLE);
                    } else {
                        noDevice.setVisibility(View.GONE);
                    }
                    // Load-more is switched off and the list is marked as having no more pages
                    // after every update that carries data.
                    srv_device.setLoadingMoreEnabled(false);
                    srv_device.setNoMore(true);
                    Log.e(TAG, "设置不能加载更多");
                    // A full reload builds a new adapter around showList. Load-more only notifies
                    // the existing adapter, so a full reload must have happened first; otherwise
                    // shouyeRecycleAdapter is still null.
                    if (loadType == 0) {
                        shouyeRecycleAdapter = new ShouyeRecycleAdapter(getContext(), showList);
                        shouyeRecycleAdapter.setOnItemClickListener(new ShouyeRecycleAdapter.ItemClickListener() {
                            @Override
                            public void onclick(View view, int position) {
                                if (showList.get(position).getProductKey().equals("a1L91YKyDca")) {
                                    Intent intent = new Intent(getActivity(), CurtainActivity.class);
                                    intent.putExtra("iotId", showList.get(position).getIotId());
                                    // The nickname is the preferred title; the product name is
                                    // used when no nickname is set.
                                    if (showList.get(position).getNickName() != null) {
                                        intent.putExtra("nickName", showList.get(position).getNickName());
                                    } else {
                                        intent.putExtra("nickName", showList.get(position).getProductName());
                                    }
                                    startActivity(intent);

                                } else {

                                    Bundle bundle = new Bundle();
                                    bundle.putString("iotId", showList.get(position).getIotId());
                                    Router.getInstance().toUrlForResult(getActivity(), "link://router/" + showList.get(position).getProductKey(), 1, bundle);

                                    Log.e("ShouYeFragment", "点击 iotId = " + showList.get(position).getIotId() + "   key = " + showList.get(position).getIotId());

                                }
                            }
                        });
                        srv_device.setAdapter(shouyeRecycleAdapter);
                        srv_device.refreshComplete();
                    } else {
                        shouyeRecycleAdapter.notifyDataSetChanged();
                        srv_device.loadMoreComplete();
                    }

                } else {
                    // With no device data, an empty adapter replaces the current one so devices
                    // from a previous room are no longer shown.
                    srv_device.setAdapter(new ShouyeRecycleAdapter(getContext(), new ArrayList<BindDeviceBean>()));

                }
                // refreshComplete runs for every message 5, including the load-more and empty
                // cases, so any pull-to-refresh indicator stops whichever branch ran.
                srv_device.refreshComplete();

            }

            // Code 6 comes from onRequestPermissionsResult, which packs the permissions and
            // results into a Bundle.
            if (msg.what == 6) {
                Bundle bundle = (Bundle) msg.obj;
                int[] grantResults = bundle.getIntArray("grantResults");
                // Indexes 0 through 6 are checked. An empty result array, which Android delivers
                // when the request is interrupted, returns at once. Each denied entry shows a
                // toast. A grant at index 6 calls sendRequest whatever the earlier entries were;
                // for example, granted, denied, then five granted shows one toast and still sends
                // the request.
                for (int i = 0; i < 7; i++) {
                    if (grantResults.length == 0) {
                        return;
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (i == 6) {
                            //所有权限同意之后的操作

                            sendRequest();
                        }
                        Log.e("tag", "qqq=    " + i);
                    } else {
                        //失败处理。
                        Toast.makeText(getActivity(), "权限被拒绝，请返回手机设置，重新手动开启", Toast.LENGTH_SHORT).show();
                    }

                }

            }

            // Code 1 comes from setImageUris, whose map carries the content URI under "uri" and
            // the target view under "view".
            if (msg.what == 1) {
                if (msg.obj != null) {
                    Map<String, Object> message = (Map<String, Object>) msg.obj;
                    Uri uri = (Uri) message.get("uri");
                    SimpleDraweeView view = (SimpleDraweeView) message.get("view");
                    view.setImageURI(uri);
                    // After the view receives the URI, a background thread waits 500 ms and then
                    // deletes the temporary media-store entry that setImageUris created. The pause
                    // gives the view time to open the URI before the entry disappears.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(500);
                                getActivity().getContentResolver().delete(uri, null, null);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }.start();
                }
            }
        }

    };
    /**
     * Family names, ids and icon names, filled by allData in response order. They are reset only
     * in onCreateView, so each further allData call appends to them.
     */
    private ArrayList familyName = new ArrayList();
    private ArrayList familyId = new ArrayList();
    private ArrayList familyIconName = new ArrayList();
    private String strId;
    /**
     * Floor list from the last getDeviceList response, each floor holding its rooms and each room
     * its devices.
     */
    private List<FloorBean.Data> floorBeanList = new ArrayList<>();
    private String roomicon;
    /**
     * Used by the IoT API callbacks in getBindDevice to post toasts back to the thread that
     * created the fragment.
     */
    private Handler mHandler = new Handler();
    private MyPopupWindow myPopupWindow;
    private MyPagerAdapter adapter;
    private int roomPosition;
    private double dou;


    /**
     * Builds the view only once per fragment instance and caches it. Later calls hand back the
     * same view, so listeners, the receiver and the preferences are set up only on the first call.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView调用...");
        if (view == null) {
            view = inflater.inflate(R.layout.shouye_fragment_layout, null);

            // flag makes the permission request run once. It runs on a separate thread, and its
            // outcome arrives later through onRequestPermissionsResult and then message 6.
            if (!flag) {
                flag = true;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        requestPermission();
                    }
                }.start();
            }

            // The static room lists and the family lists start empty on each first inflation.
            roomNames = new ArrayList<>();
            roomIds = new ArrayList<>();
            roomImageName = new ArrayList<>();
            familyName = new ArrayList();
            familyId = new ArrayList();
            // The editor must exist before getUserNick runs, because that method writes the phone
            // number through it.
            preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            editor = preferences.edit();
            userName = getUserNick();

            device_list = view.findViewById(R.id.device_list);
            noDevice = view.findViewById(R.id.noDevice);
            saoyisao = view.findViewById(R.id.saoyisao);
            blankLayout = view.findViewById(R.id.shouye);

            roomName = view.findViewById(R.id.main_room_name);
            mFamilyIcon = view.findViewById(R.id.main_familyIcon);
            mIlopMainAddBtn = view.findViewById(R.id.addmode);

            srv_device = view.findViewById(R.id.srv_device);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            srv_device.setLayoutManager(linearLayoutManager);
            // Routes the recycler view's refresh and load-more gestures to onRefresh and
            // onLoadMore.
            srv_device.setLoadingListener(this);

            //填充打开数据库之前默认的空白背景

            MyApplication.roleId = preferences.getInt("roleId", 0);
            // A saved room image starting with "http" is downloaded. Any other non-empty value is
            // treated as a preset file name and mapped by chooseIcon. An empty value leaves the
            // layout's default background.
            if (!preferences.getString("img", "").equals("")) {
                if (preferences.getString("img", "").startsWith("http")) {
                    setBackImg(preferences.getString("img", ""), blankLayout);
                } else {
                    chooseIcon(blankLayout, preferences.getString("img", ""));
                }
            }
            // Only a saved family image URL is downloaded, then cropped into the circular family
            // icon by setBackImg.
            if (preferences.getString("familyImg", "").equals("")) {
                Log.e(TAG, "家庭图片没保存");
            } else {
                setBackImg(preferences.getString("familyImg", ""), mFamilyIcon);
            }

            // Handles the "com.zhzn.chooseRoom" broadcast. Its extras carry the room name, the
            // room image and a JSON object with homeid, floorid and roomid.
            receiver = new RoomChooseReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    super.onReceive(context, intent);
                    Log.e(TAG, "json==" + intent.getStringExtra("json"));
                    Log.e(TAG, "房间名==" + intent.getStringExtra("roomName"));
                    roomName.setText(intent.getStringExtra("roomName"));
                    String s = intent.getStringExtra("img");
                    // Without an image extra the handler stops after showing the new name, so the
                    // stored ids and the device list are left as they were.
                    if (s == null) {
                        return;
                    }
                    if (s.startsWith("http")) {
                        setBackImg(s, blankLayout);
                    } else {
                        chooseIcon(blankLayout, s);
                    }
                    // The image is only queued here. It is written by the commit after the JSON is
                    // parsed, so a JSON error leaves it unsaved until some later commit.
                    editor.putString("img", s);
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("json"));
                        MyApplication.homeId = jsonObject.getInt("homeid");
                        MyApplication.floorId = jsonObject.getInt("floorid");
                        MyApplication.roomId = jsonObject.getInt("roomid");
                        roomId = MyApplication.roomId;
                        floorId = MyApplication.floorId;
                        Log.e(TAG, "广播接收的房间id==" + MyApplication.roomId);

                        // Saving the ids lets onResume restore this room later. getDeviceList then
                        // reloads the rooms and the visible devices for the new selection.
                        editor.putInt("homeId", MyApplication.homeId);
                        editor.putInt("floorId", MyApplication.floorId);
                        editor.putInt("roomId", MyApplication.roomId);
                        editor.commit();
                        getDeviceList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Registered on the activity rather than the fragment; onDestroy unregisters it with
            // the same receiver object.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zhzn.chooseRoom");
            getActivity().registerReceiver(receiver, filter);

            myPopupWindow = new MyPopupWindow(getContext());

            roomName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Because the room picker is started through the activity with request code
                    // 100, its result goes to the activity's onActivityResult and not to this
                    // fragment.
                    getActivity().startActivityForResult(new Intent(getContext(), RoomChooseActivity.class), 100);
                    getActivity().overridePendingTransition(R.anim.down_in, R.anim.down_out);
                }
            });
            saoyisao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The scanner is started from the activity, so the scan result is delivered to
                    // the activity. The scan class supplies the capture screen, and rotation is
                    // left unlocked.
                    new IntentIntegrator(getActivity()).setOrientationLocked(false).setCaptureActivity(scan.class).initiateScan(); // 初始化扫描
                }
            });

            // The popup is shown with whatever data it already holds. showNamePop then requests a
            // fresh family list, and the response replaces the popup's contents.
            mFamilyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 出现一个popupwindow
                    myPopupWindow.showAsDropDown(view, 1, 5);
                    showNamePop();

                }
            });

            mIlopMainAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding a device needs a chosen home and a chosen room, and it needs roleId
                    // 1. Any other role only gets a toast.
                    if (MyApplication.homeId == 0 || MyApplication.roomId == 0) {
                        Toast.makeText(getActivity(), "请选择家庭或者房间", Toast.LENGTH_SHORT).show();
                    } else {
                        if (MyApplication.roleId == 1) {
                            startActivity(new Intent(getContext(), SwitchActivity.class));
                        } else {
                            Toast.makeText(getActivity(), "只有家庭创建者才能添加设备哟", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            Log.e(TAG, "onResum homeId==" + homeId);
        } else {
            // A View can have only one parent, so the cached view is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Reloads the selection from preferences and branches the same way as onResume. With no saved
     * home it looks up a default home; otherwise it starts the device load. It also records the
     * current floor in previousFloorId.
     */
    private void initData() {
        Log.e(TAG, "onResum homeId==" + homeId);
        homeId = preferences.getInt("homeId", 0);
        floorId = preferences.getInt("floorId", 0);
        roomId = preferences.getInt("roomId", 0);


        if (homeId == 0) {
            getHomeListFirst();
        } else {
            getBindDevice();// 获取绑定设备集合
        }
        Log.e(TAG, "家庭id：" + MyApplication.homeId + ",楼层id：" + MyApplication.floorId + ",房间id：" + MyApplication.roomId);
        previousFloorId = MyApplication.floorId;
    }

    /**
     * 设置默认图片
     *
     * @param view
     * @param path
     */
    public void chooseIcon(SimpleDraweeView view, String path) {
        // Maps a preset room icon name to a bundled background, which setImageUris loads. Several
        // names share one image; for example "zhuwo.png", "ciwo.png" and "woshi.png" all use
        // "bg_ciwo.jpg". Any unknown name falls back to "backgd1.png". path must not be null,
        // because path.equals would throw.
        Log.e(TAG, "chooseIcon调用...");
        if (path.equals("canting.png")) {
            setImageUris("bg_canting.png", view);
        } else if (path.equals("ertongfang.png")) {
            setImageUris("bg_ertongfang.png", view);
        } else if (path.equals("xuanguan.png")) {
            setImageUris("bg_xuanguan.png", view);
        } else if (path.equals("keting.png")) {
            setImageUris("bg_keting.jpg", view);
        } else if (path.equals("shufang.png")) {
            setImageUris("bg_shufang.png", view);
        } else if (path.equals("zhuwo.png")) {
            setImageUris("bg_ciwo.jpg", view);
        } else if (path.equals("ciwo.png")) {
            setImageUris("bg_ciwo.jpg", view);
        } else if (path.equals("yangtai.png")) {
            setImageUris("bg_yangtai.png", view);
        } else if (path.equals("yimaojian.png")) {
            setImageUris("bg_yimoajian.png", view);
        } else if (path.equals("yushi.png")) {
            setImageUris("bg_weishengjian.png", view);
        } else if (path.equals("xishujian.png")) {
            setImageUris("bg_weishengjian.png", view);
        } else if (path.equals("woshi.png")) {
            setImageUris("bg_ciwo.jpg", view);
        } else if (path.equals("chufang.png")) {
            setImageUris("bg_chufang.png", view);
        } else {
            setImageUris("backgd1.png", view);
        }
    }


    //获取当前用户信息
    private String getUserNick() {
        // Returns the logged-in user's phone number and stores it under "userName". When no user
        // is logged in it returns null. When a user is logged in but has no user info, it returns
        // the current userName field unchanged.
        if (LoginBusiness.isLogin()) {
            UserInfo userInfo = LoginBusiness.getUserInfo();

            if (userInfo != null) {
                Log.e("tag", "2   =  " + userInfo.userPhone);
                userName = userInfo.userPhone;
                editor.putString("userName", userName);
                editor.apply();
            }

            return userName;
        }
        return null;
    }

    /**
     * Posts a form-encoded username to the family list endpoint on a new thread and reads the
     * whole response. Lines are joined without separators before the result goes to showResponse.
     * Any exception is printed and dropped, and the reader and connection are closed in finally.
     */
    private void sendRequest() {
        final String address = "https://www.family-service.example/ankan/Demofamily/list";
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=utf-8");

                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    urlStr = "username=" + userName;
                    wr.write(urlStr.toString().getBytes());
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        response.append(line);
                    }
                    showResponse(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Parses the response on the UI thread through ThreadTools. When "message" equals the success
     * text and "data" is not an empty string, the data is cached and passed to allData. Any other
     * message shows a network toast.
     */
    private void showResponse(final String response) {
        ThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map strmap = gson.fromJson(response, Map.class);
                Log.e("tag", "strmap = " + strmap);
                Log.e("tag", "房间信息  = " + strmap.get("message"));
                if (strmap.get("message").equals("成功")) {
                    if (!strmap.get("data").equals("")) {
                        // Gson has already turned "data" into generic maps and lists, so it is
                        // serialized back to a JSON string both for the "allinfo" cache and for
                        // allData.
                        String s = gson.toJson(strmap.get("data"));
                        //首页家庭信息的缓存
                        editor.putString("allinfo", s);
                        editor.apply();
                        allData(s);

                    }
                } else {
                    Toast.makeText(getContext(), "网络状态不稳定，请稍后再试", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Parses the family JSON into a list of maps and records the count in famNum. An empty list
     * returns before anything is stored. Otherwise the first family's id is saved under "id", and
     * each family's name and id are appended, with its room list posted to the handler when
     * non-empty.
     */
    public void allData(String data) {
        String s = data.trim();
        List<Map> familyList = gson.fromJson(s, new TypeToken<List>() {
        }.getType());
        famNum = familyList.size();
        Log.e("tag", " 家庭数量 = " + famNum);
        if (famNum == 0) {
            return;
        }
        id = familyList.get(0).get("id").toString();
        //存储第一个家庭的id
        editor.putString("id", id);
        editor.commit();

        for (int i = 0; i < familyList.size(); i++) {
            Log.e("tag", "i = " + i);
            if (s.equals("[]") && familyList.get(i).get("roomlist").equals("[]")) {
                continue;
            }
            Log.e("tag", "家庭名字  = " + familyList.get(i).get("name"));
            familyName.add(familyList.get(i).get("name"));
            familyId.add(familyList.get(i).get("id"));
            Log.e("tag", "familyName  = " + familyName + "      房间id = " + familyId);
            Log.e("tag", "list1.get(i) = " + familyList.get(i).get("roomlist"));
            // After the loop, list holds the room list of the last family processed.
            list = (List<Map<String, Object>>) familyList.get(i).get("roomlist");
            if (list.size() != 0) {
                Map<String, Object> stringObjectMap = new HashMap<>();
                // No what code is set, so the message goes out with the default 0.
                Message message = new Message();
                stringObjectMap.put("list", familyList.get(i).get("roomlist"));
                message.obj = stringObjectMap;
                handler.sendMessage(message);
            }

        }

    }

    /**
     * Hides the menu dialog only when it has been created.
     */
    private void accountHideMenuDialog() {
        if (menuDialog != null) {
            menuDialog.hide();
        }
    }

    //申请权限，面向android 6.0+
    private void requestPermission() {
        // Acts only on Android 6.0 (API 23) and later. If all eight permissions are granted,
        // AppOps is asked whether reading phone state is allowed, and the full request repeats
        // when it is not. Otherwise all eight permissions are requested under code 1000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //是否有这些权限
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.REQUEST_INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {

                // 检测是否开启手机状态读取权限
                AppOpsManager appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
                // Outside a binder transaction, Binder.getCallingUid returns this process's own
                // uid, so the app's own operation mode is checked.
                int checkOp = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE, Binder.getCallingUid(), getContext().getPackageName());
                if (checkOp != AppOpsManager.MODE_ALLOWED) {
                    requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CAMERA, Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1000);
                }

            } else {
                requestPermissions(new String[]{Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA, Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1000);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for code 1000 are packed into a Bundle and sent to the handler as message 6. Any
        // other code goes to the default Fragment handling.
        switch (requestCode) {
            case 1000:
                Bundle bundle = new Bundle();
                bundle.putStringArray("permissions", permissions);
                bundle.putIntArray("grantResults", grantResults);
                Message message = new Message();
                message.obj = bundle;
                message.what = 6;
                handler.sendMessage(message);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //家庭名称弹窗
    public void showNamePop() {
        // Logs the cached family names, then asks getHomeList for a fresh list, which updates the
        // popup asynchronously.
        Log.e("tag", "familyName = " + familyName);

        getHomeList();

    }

    /**
     * Queries the account's bindings through /uc/listBindingByAccount with API version 1.0.2 and
     * IoT auth. pageNo is pageNum and the page size is 10000, so one call returns up to 10000
     * bindings.
     */
    private void getBindDevice() {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", pageNum);
        map.put("pageSize", 10000);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listBindingByAccount")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(map)
                .build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        // The callbacks post their toasts through mHandler rather than showing them directly.
        ioTAPIClient.send(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.d("tag", "onFailure");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "查询设备失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                final int code = ioTResponse.getCode();
                final String localizeMsg = ioTResponse.getLocalizedMsg();
                Log.e("ShouyeFragment", "绑定设备response的code：" + ioTResponse.getCode());
                // Any code other than 200 shows the API's localized message and stops, leaving the
                // current list as it is.
                if (code != 200) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), localizeMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                final Object data = ioTResponse.getData();
                // Null data posts an empty message 5, which clears the list. Data that is not a
                // JSONObject is ignored with no visible effect.
                if (data == null) {
                    handler.sendEmptyMessage(5);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    String.valueOf(((JSONObject) data).get("total"));
                    // Only the "data" array goes on, as a JSON string. A missing key throws, and
                    // the exception is printed here.
                    JSONArray jsonArray = ((JSONObject) data).getJSONArray("data");
                    Log.e("tag", " jsonArray = " + jsonArray);
                    initBindDeviceList(jsonArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //解析设备信息的数据
    private void initBindDeviceList(String data) {
        // Turns the binding JSON into BindDeviceBean objects and stores them. getDeviceList then
        // rebuilds showList from them, and when a home is chosen getDeviceByFamily reconciles the
        // home's device records.
        Gson gson = new Gson();
        Log.e("ShouYeFragment", "data==" + data);
        List<BindDeviceBean> deviceList = gson.fromJson(data, new TypeToken<List<BindDeviceBean>>() {
        }.getType());

        // A full reload replaces bindList with the new page; load-more appends the page to it.
        if (loadType == 0) {
            bindList = deviceList;
        } else {
            bindList.addAll(deviceList);
        }
        Log.e("ShouYeFragment", "bindList集合大小:" + bindList.size());

        getDeviceList();
        if (MyApplication.homeId != 0) {
            getDeviceByFamily();
        }
    }

    /**
     * Only logs the "json" argument when arguments were supplied.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            Log.e(TAG, "json==" + getArguments().getString("json"));

        }

    }


    /**
     * Every return to the screen reloads the selection from preferences and refreshes. With no
     * saved home (0) getHomeListFirst looks up a default; otherwise getBindDevice starts the
     * device load.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResum homeId==" + homeId);
        homeId = preferences.getInt("homeId", 0);
        floorId = preferences.getInt("floorId", 0);
        roomId = preferences.getInt("roomId", 0);

        if (homeId == 0) {
            getHomeListFirst();
        } else {
            getBindDevice();
        }

        Log.e(TAG, "家庭id：" + MyApplication.homeId + ",楼层id：" + MyApplication.floorId + ",房间id：" + MyApplication.roomId);

    }

    /**
     * Resets paging so the next onResume starts again from page 1 as a full reload.
     */
    @Override
    public void onPause() {
        super.onPause();
        pageNum = 1;
        loadType = 0;
    }

    /**
     * Pull-to-refresh restarts from page 1 and replaces the list.
     */
    @Override
    public void onRefresh() {
        pageNum = 1;
        loadType = 0;
        getBindDevice();
    }

    /**
     * Load-more asks for the next page and appends it.
     */
    @Override
    public void onLoadMore() {
        loadType = 1;
        pageNum++;
        getBindDevice();
    }

    /**
     * Crops a bitmap to a circle whose diameter is the shorter side. The circle is drawn first,
     * then SRC_IN keeps only source pixels where the circle was drawn. The source is drawn at the
     * origin, so the top-left square is kept; for example, a 300×200 source gives 200×200 with
     * radius 100 centred at (100,100).
     */
    public static Bitmap createCircleImage(Bitmap source) {
        int min = source.getWidth() < source.getHeight() ? source.getWidth() : source
                .getHeight();
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        // 创建带有位图target的画布
        Canvas canvas = new Canvas(target);
        // 画圆
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        //设置图像的叠加模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 画图片
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    //获取家庭列表
    private void getHomeList() {
        // Fetches the user's homes and loads them into the popup. Choosing an entry makes that
        // home current, saves its role and image, resets floor and room to 0 so getDeviceList
        // picks defaults, and reloads. Parse errors are printed and leave the popup unchanged.
        Log.e(TAG, "getHomeList用户id==" + preferences.getInt("userId", 0));
        OkHttpUtils
                .get()
                .url("https://www.home-service.example/wanTest01/homeuserhome/findhomeuserlist")
                .addParams("userid", preferences.getInt("userId", 0) + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "查询家庭集合异常" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "查询家庭集合" + response);
                        Gson gson = new Gson();
                        try {
                            FindFamilyByIdBean findFamilyByIdBean = gson.fromJson(response, FindFamilyByIdBean.class);
                            List<FindFamilyByIdBean.Data> list = findFamilyByIdBean.getData();

                            myPopupWindow.changeData(list);
                            myPopupWindow.setOnPopupWindowClickListener(new MyPopupWindow.OnPopupWindowClickListener() {
                                @Override
                                public void onPopupWindowItemClick(int position) {
                                    Log.e("tag", "position = " + position);
                                    MyApplication.homeId = list.get(position).getHomeid();
                                    MyApplication.roleId = list.get(position).getRoleid();
                                    // With floor and room at 0, getDeviceList selects the new
                                    // home's first floor and that floor's first room.
                                    MyApplication.floorId = 0;
                                    MyApplication.roomId = 0;

                                    editor.putInt("homeId", list.get(position).getHomeid());
                                    editor.putInt("roleId", list.get(position).getRoleid());
                                    editor.putString("familyImg", list.get(position).getHomeName().getHomeimgurl());

                                    editor.commit();

                                    // Only a non-empty image URL is downloaded into the family
                                    // icon. The saved "familyImg" value is written either way.
                                    if (list.get(position).getHomeName().getHomeimgurl() != null && !list.get(position).getHomeName().getHomeimgurl().equals("")) {
                                        setBackImg(list.get(position).getHomeName().getHomeimgurl(), mFamilyIcon);
                                    }


                                    getDeviceList();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //查询默认的用户的家庭id
    private void getHomeListFirst() {
        // Without a stored userId nothing is requested.
        if (preferences.getInt("userId", 0) == 0) {
            return;
        }
        Log.e(TAG, "getHomeListFirst用户id==" + preferences.getInt("userId", 0));
        OkHttpUtils
                .get()
                .url("https://www.home-service.example/wanTest01/homeuserhome/findhomeuserlist")
                .addParams("userid", preferences.getInt("userId", 0) + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "查询家庭集合异常" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "查询家庭集合" + response);
                        Gson gson = new Gson();
                        FindFamilyByIdBean bean = gson.fromJson(response, FindFamilyByIdBean.class);
                        // When the user has no home, CreateFamilyActivity opens. Otherwise the
                        // first home becomes current, its id and role are saved, and getDeviceList
                        // loads its rooms.
                        if (bean.getData().size() < 1) {
                            //默认获取不到数据，跳转建立家庭

                            Intent intent = new Intent(getContext(), CreateFamilyActivity.class);
                            startActivity(intent);
                        } else {
                            MyApplication.homeId = bean.getData().get(0).getHomeid();
                            homeId = MyApplication.homeId;
                            MyApplication.roleId = bean.getData().get(0).getRoleid();
                            editor.putInt("homeId", MyApplication.homeId);
                            editor.putInt("roleId", MyApplication.roleId);
                            editor.commit();
                            getDeviceList();
                        }
                    }
                });
    }

    /**
     * Posts the home, role and user ids and parses the floors. It then makes sure a floor and room
     * are selected, gathers the selected room's devices, rebuilds showList from bindList, and
     * posts it as message 5. Errors show a toast, and an empty response does nothing.
     */
    private void getDeviceList() {
        OkHttpUtils
                .post()
                .url("https://www.home-service.example/wanTest01/homename/findhomelist")
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("roleid", preferences.getInt("roleId", 0) + "")
                .addParams("userid", preferences.getInt("userId", 0) + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常" + e.getMessage());
                        Toast.makeText(getActivity(), "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e(TAG, "getRoomList==" + response);
                        Log.e(TAG, "房间id==" + MyApplication.roomId);
                        Log.e(TAG, "homeid==" + MyApplication.homeId);
                        Log.e(TAG, "roleid==" + MyApplication.roleId);
                        Log.e(TAG, "userid==" + MyApplication.userId);

                        if (!response.equals("")) {
                            FloorBean floorBean = new Gson().fromJson(response, FloorBean.class);

                            List<FloorBean.Data> floorlist = floorBean.getData();
                            // With no floors it returns without posting, so the list keeps its
                            // previous contents.
                            if (floorlist.size() == 0) {
                                return;
                            }

                            // When either id is missing, the first floor and its first room become
                            // the selection and are saved with the room image, and the room's
                            // background is applied. If the first floor has no rooms, only
                            // MyApplication.floorId changes and nothing is posted.
                            if (MyApplication.floorId == 0 || MyApplication.roomId == 0) {
                                MyApplication.floorId = floorlist.get(0).getId();
                                if (floorlist.get(0).getHomeRooms() == null || floorlist.get(0).getHomeRooms().size() == 0) {
                                    return;
                                } else {
                                    MyApplication.roomId = floorlist.get(0).getHomeRooms().get(0).getRoomid();
                                    editor.putInt("floorId", MyApplication.floorId);
                                    editor.putInt("roomId", MyApplication.roomId);
                                    editor.putString("img", floorlist.get(0).getHomeRooms().get(0).getRoomimgurl());
                                    editor.commit();
                                    roomName.setText(floorlist.get(0).getHomeRooms().get(0).getRoomname());
                                    String s = floorlist.get(0).getHomeRooms().get(0).getRoomimgurl();
                                    if (s != null) {
                                        if (s.startsWith("http")) {
                                            setBackImg(floorlist.get(0).getHomeRooms().get(0).getRoomimgurl(), blankLayout);
                                        } else {
                                            chooseIcon(blankLayout, s);
                                        }
                                        Log.e(TAG, "楼层id==" + MyApplication.floorId + "房间id==" + MyApplication.roomId);
                                    }
                                }
                            }

                            floorBeanList = floorlist;

                            List<FloorBean.HomeDevices> devicelist = new ArrayList<>(); //总设备集合
                            List<FloorBean.HomeDevices> filterList = new ArrayList<>();//可见集合
                            // Walks the floors to find the selected floor and room. Every device
                            // of that room goes into devicelist, and devices whose devicestatusid
                            // is "1" also go into filterList, the set that can be displayed.
                            for (int i = 0; i < floorBeanList.size(); i++) {
                                if (MyApplication.floorId == floorBeanList.get(i).getId()) {
                                    for (int j = 0; j < floorBeanList.get(i).getHomeRooms().size(); j++) {
                                        if (MyApplication.roomId == floorBeanList.get(i).getHomeRooms().get(j).getRoomid()) {
                                            //当前房间名字
                                            roomName.setText(floorBeanList.get(i).getHomeRooms().get(j).getRoomname());

                                            for (int k = 0; k < floorBeanList.get(i).getHomeRooms().get(j).getHomeDevices().size(); k++) {
                                                FloorBean.HomeDevices bean = floorBeanList.get(i).getHomeRooms().get(j).getHomeDevices().get(k);
                                                if (bean.getDevicestatusid().equals("1")) {
                                                    filterList.add(bean);
                                                }
                                                devicelist.add(bean);
                                            }
                                        }
                                    }
                                }
                            }
                            Log.e(TAG, "可见设备集合filterList大小=" + filterList.size());
                            // A full reload rebuilds showList in binding order. It keeps bindings
                            // whose name matches a visible device and whose node type is "DEVICE",
                            // and a non-null explains value becomes the remark name. For example,
                            // bindings A, B and C with visible devices B and C give B and C.
                            if (loadType == 0) {
                                showList.clear();
                                for (int i = 0; i < bindList.size(); i++) {
                                    for (int j = 0; j < filterList.size(); j++) {
                                        if (bindList.get(i).getDeviceName().equals(filterList.get(j).getDevicename())) {
                                            if (bindList.get(i).getNodeType().equals("DEVICE")) {
                                                if (filterList.get(j).getExplains() != null) {
                                                    bindList.get(i).setRemarkName(filterList.get(j).getExplains());
                                                }
                                                showList.add(bindList.get(i));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // For load-more, k is the last bindList index whose name equals
                                // the last shown entry's name, or 0 if none matches. Matching
                                // bindings from k onward are then appended, without the node type
                                // check used in the full reload.
                                int k = 0;
                                for (int i = 0; i < bindList.size(); i++) {
                                    if (showList.get(showList.size() - 1).getDeviceName().equals(bindList.get(i).getDeviceName())) {
                                        k = i;
                                    }
                                }

                                for (int i = k; i < bindList.size(); i++) {
                                    for (int j = 0; j < filterList.size(); j++) {
                                        if (bindList.get(i).getDeviceName().equals(filterList.get(j).getDevicename())) {
                                            if (filterList.get(j).getExplains() != null) {
                                                bindList.get(i).setRemarkName(filterList.get(j).getExplains());
                                            }
                                            showList.add(bindList.get(i));
                                            Log.e(TAG, "加载更多模式，showList集合大小" + showList.size());
                                        }
                                    }
                                }
                            }
                            Log.e(TAG, "showList大小==" + showList.size());

                            // showList itself, not a copy, travels as message 5, so the handler
                            // and the adapter see the same list object.
                            Message message = new Message();
                            message.obj = showList;
                            message.what = 5;
                            handler.sendMessage(message);

                        }
                    }
                });
    }


    //根据家庭id查询当前家庭的所有设备
    private void getDeviceByFamily() {
        // Fetches the home's device records and compares their names with bindList. Each binding
        // without a record becomes a HomeDeviceBean for the current home, floor, room and user,
        // stamped with the current time. Only for roleId 1 are missing devices copied through
        // addDeviceAll2, which then prunes; with none missing it prunes directly.
        List<HomeDeviceBean> beanList = new ArrayList<>();
        OkHttpUtils
                .get()
                .url("https://www.home-service.example/wanTest01/homedevice/findhomedeviceall")
                .addParams("homeid", MyApplication.homeId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "根据家庭查设备异常=" + e.getMessage());

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "根据家庭查设备json=" + response);
                        Gson gson = new Gson();
                        DeviceByFamilyBean bean = gson.fromJson(response, DeviceByFamilyBean.class);
                        List<DeviceByFamilyBean.Data> list = bean.getData();
                        //存储本地数据库家庭设备的名字
                        List<String> dblist = new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            dblist.add(list.get(i).getDevicename());
                        }
                        Log.e(TAG, "阿里云绑定设备集合大小：" + bindList.size() + ",本地家庭设备集合大小：" + list.size());
                        for (int i = 0; i < bindList.size(); i++) {
                            if (!dblist.contains(bindList.get(i).getDeviceName())) {
                                HomeDeviceBean deviceBean = new HomeDeviceBean();
                                deviceBean.setDevicename(bindList.get(i).getDeviceName());
                                deviceBean.setCreatetime(TimeUtil.getDateTimeFromMillisecond(System.currentTimeMillis()));
                                deviceBean.setFloorid(MyApplication.floorId);
                                deviceBean.setHomeid(MyApplication.homeId);

                                deviceBean.setName("");
                                deviceBean.setProductkey(bindList.get(i).getProductKey());
                                deviceBean.setRoomid(MyApplication.roomId);
                                deviceBean.setUserId(MyApplication.userId);
                                beanList.add(deviceBean);

                            }

                        }
                        if (MyApplication.roleId == 1) {
                            if (beanList.size() < 1) {
                                getDeviceByUserId(MyApplication.userId);
                            } else {
                                addDeviceAll2(beanList);
                            }
                        }
                    }
                });
    }

    //复制多个设备，集合方式
    private void addDeviceAll(List<HomeDeviceBean> list) {

        // Wraps the list as {"homeDevices": [...]} and posts it to the copy endpoint. A response
        // of exactly "true" is logged as success and anything else as failure; nothing else
        // changes.
        String s = "{\"homeDevices\":" + new Gson().toJson(list) + "}";
        Log.e(TAG, "复制设备json=" + s);
        OkHttpUtils
                .postString()
                .url("https://www.home-service.example/wanTest01/homedevice/copydevices")
                .content(s)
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
                        if (response.equals("true")) {
                            Log.e(TAG, "复制成功");
                        } else {
                            Log.e(TAG, "复制失败");
                        }

                    }
                });
    }

    /**
     * Sends the same wrapped body to the copyUserDevice endpoint. After any response it calls
     * getDeviceByUserId, so pruning always follows a copy that returns.
     */
    private void addDeviceAll2(List<HomeDeviceBean> list) {

        String s = "{\"homeDevices\":" + new Gson().toJson(list) + "}";
        Log.e(TAG, "复制设备json=" + s);
        OkHttpUtils
                .postString()
                .url("https://www.home-service.example/wanTest01/homedevice/copyUserDevice")
                .content(s)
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
                        getDeviceByUserId(MyApplication.userId);
                    }
                });
    }

    //比对本地数据库和阿里云的设备，删除本地数据库中阿里云未绑定的设备
    private void getDeviceByUserId(int userId) {
        // Fetches every device record the user has across homes. Records in the current home whose
        // names are missing from bindList are marked for deletion, and only their name and product
        // key go into the body. For example, records X and Y with only X still bound delete Y.
        List<HomeDeviceBean> deleteDeviceList = new ArrayList<>(); // 删除设备集合
        OkHttpUtils
                .get()
                .url("https://www.home-service.example/wanTest01/homedevice/findHomeUserDevice")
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

                        List<String> nameList = new ArrayList<>(); // 统计设备名字
                        //遍历绑定设备
                        for (int i = 0; i < bindList.size(); i++) {
                            nameList.add(bindList.get(i).getDeviceName());
                        }
                        Log.e(TAG, "nameList集合大小" + nameList.size() + "\nlist集合大小=" + list.size());
                        //云端删除

                        for (int i = 0; i < list.size(); i++) {

                            if (!nameList.contains(list.get(i).getDevicename())) {
                                if (list.get(i).getHomeid() == MyApplication.homeId) {
                                    HomeDeviceBean deviceBean = new HomeDeviceBean();
                                    deviceBean.setDevicename(list.get(i).getDevicename());
                                    deviceBean.setCreatetime(TimeUtil.getDateTimeFromMillisecond(System.currentTimeMillis()));
                                    deviceBean.setFloorid(MyApplication.floorId);
                                    deviceBean.setHomeid(MyApplication.homeId);
                                    deviceBean.setName("");
                                    deviceBean.setProductkey(list.get(i).getProductkey());
                                    deviceBean.setRoomid(MyApplication.roomId);
                                    deviceBean.setType("zhzn");
                                    deleteDeviceList.add(deviceBean);
                                }
                            }
                        }
                        try {
                            // With nothing to delete it returns before any request is built.
                            if (deleteDeviceList.size() < 1) {
                                Log.e(TAG, "删除的设备集合为空，跳出删除方法");
                                return;
                            }
                            JSONObject object = new JSONObject();
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < deleteDeviceList.size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("devicename", deleteDeviceList.get(i).getDevicename());
                                jsonObject.put("productkey", deleteDeviceList.get(i).getProductkey());
                                array.put(jsonObject);
                                Log.e(TAG, "删除的设备名=" + deleteDeviceList.get(i).getDevicename());

                            }
                            object.put("homeDevices", array);
                            Log.e(TAG, "json==" + object.toString());

                            // The delete request is sent only for roleId 1.
                            if (MyApplication.roleId == 1) {
                                deleteDevices(object.toString());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    // 设置默认背景图 和  圆形家庭图片
    private void setBackImg(final String url, final View view) {
        // Downloads the URL as a Bitmap. The family icon gets a circular crop set as its
        // background. Any other view makes blankLayout load the URL itself by URI, so the
        // downloaded bitmap is not used in that branch. Download errors are only logged.
        Log.e(TAG, "setBackImg调用....图片路径==" + url);

        try {
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new BitmapCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e(TAG, "下载图片异常=" + e.getMessage());
                        }

                        @Override
                        public void onResponse(Bitmap response, int id) {
                            Log.e(TAG, "下载图片链接=" + url);
                            if (view.getId() == R.id.main_familyIcon) {
                                Bitmap image = createCircleImage(response);
                                view.setBackground(new BitmapDrawable(image));
                            } else {
                                Log.e(TAG, "url==" + url);
                                blankLayout.setImageURI(url);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Posts the JSON body to the batch delete endpoint. The response's "data" field is read as a
     * boolean and logged as success or failure; a non-JSON response is printed.
     */
    private void deleteDevices(String json) {
        OkHttpUtils
                .postString()
                .url("https://www.home-service.example/wanTest01/homedevice/deletelist")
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
                            if ((boolean) object.opt("data")) {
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

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreateView before the fragment goes away.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * On a new thread, reads a bundled image from the class path at /res/drawable/<name> and
     * decodes it. It inserts the image into the media store to get a content URI. When insertion
     * returns a path, message 1 carries the URI and the target view to the handler, which shows
     * the image and later deletes the entry.
     */
    private void setImageUris(final String imgurl, final SimpleDraweeView roomImag) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.e("RoomChooseAdapter", "图片路径==" + imgurl);
                Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getClass().getResourceAsStream("/res/drawable/" + imgurl));
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
                // When the media store insert fails it returns null, and the view keeps its
                // current image.
                if (path != null) {
                    Uri uri = Uri.parse(path);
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
}
