/*
 * Builds a home screen with a spinner of the user's homes, a room title, and a ViewPager holding
 * one page per room of the current floor, plus a barcode-scan button and an add popup. The first
 * onCreateView wires the listeners, reads the "userInfo" preferences and registers a receiver for
 * room choices; every onCreateView then reloads the home list for the spinner. The current home,
 * floor, room and role ids live in static MyApplication fields and are copied to preferences when
 * they change. Home selection, page swipes and received room broadcasts all lead to getDeviceList,
 * which rebuilds the pager and the static roomsList. Permission results are forwarded to a Handler
 * as message 6.
 */
package com.weltetro.zhzj.fragment;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MyPopupWindow;
import com.weltetro.zhzj.activity.SwitchActivity;
import com.weltetro.zhzj.activity.bean.BindDeviceBean;
import com.weltetro.zhzj.activity.bean.PopupWinBean;
import com.weltetro.zhzj.activity.scan;
import com.weltetro.zhzj.adapter.OtherShouYeViewPagerAdapter;
import com.weltetro.zhzj.family.CreateFamilyActivity;
import com.weltetro.zhzj.family.RoomChooseActivity;
import com.weltetro.zhzj.family.bean.FindFamilyByIdBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.receiver.RoomChooseReceiver;
import com.weltetro.zhzj.util.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;
import org.json.JSONException;
import org.json.JSONObject;

public class NewShouyeFragment extends Fragment {
    private final String TAG = "NewShouyeFragment";
    private MyPopupWindow myPopupWindow;//悬浮窗对象
    /**
     * Cached across onCreateView calls: it is inflated only while null, and later calls detach it
     * from its old parent and return it again, so listeners and the receiver are set up once per
     * fragment instance.
     */
    private View view;
    private PopupWindow window;
    private View saoyisao;
    private View popupView;
    private LinearLayout ppAdd, ppSaoyisao;
    private Button mIlopMainAddBtn;
    private NiceSpinner niceSpinner;
    /**
     * Filled by getHomeList in response order; spinner positions index straight into it, so it
     * must stay in step with the strings attached to niceSpinner.
     */
    public static List<FindFamilyByIdBean.Data> list;//家庭
    private TextView roomName;//房间名称
    private View mFamilyIcon;//家庭头像
    private ViewPager viewPager;
    /**
     * Static and set in onCreateView from the "userInfo" file; every id write in this class goes
     * through it followed by commit.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Must be assigned before showNamePop and getHomeListFirst run, since both read "userId" from
     * it; onCreateView sets it first.
     */
    public static SharedPreferences preferences;
    private ListView addLv;
    RoomChooseReceiver receiver;
    /**
     * Keeps the permission thread from starting more than once for this fragment instance.
     */
    private Boolean flag = false;
    /**
     * Rooms of the current floor in the same order as the pager's fragments, so a pager position
     * is also an index here; getDeviceList clears and refills it together with the adapter.
     */
    public static List<FloorBean.HomeRooms> roomsList = new ArrayList<>();
    /**
     * Replaced by a new adapter on every successful getDeviceList response rather than updated in
     * place.
     */
    OtherShouYeViewPagerAdapter pagerAdapter;
    ArrayList<PopupWinBean> pplist = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null view means first creation; the else branch reuses the already built hierarchy.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_shouye, null);
            if (!flag) {
                flag = true;
                // The permission check runs on a new thread, and its results come back through
                // onRequestPermissionsResult.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        requestPermission();//权限
                    }
                }.start();
            }
            saoyisao = view.findViewById(R.id.saoyisao);
            roomName = view.findViewById(R.id.main_room_name);
            mFamilyIcon = view.findViewById(R.id.main_familyIcon);
            viewPager = view.findViewById(R.id.viewpager);
            // Inflated once; each PopupWindow created by the add button wraps this same view, so
            // the popup's listeners are set only once.
            popupView = getActivity().getLayoutInflater().inflate(R.layout.add_popupwindow, null);
            ppSaoyisao = popupView.findViewById(R.id.popupwind_saoyisao);
            ppAdd = popupView.findViewById(R.id.popupwin_add);
            niceSpinner = view.findViewById(R.id.main_nicespinner);
            niceSpinner.setBackgroundResource(R.drawable.shape_nicespinner);
            // Keeps up to four pages on each side of the current one alive, so swiping among a few
            // rooms does not recreate their fragments.
            viewPager.setOffscreenPageLimit(4);
            mIlopMainAddBtn = view.findViewById(R.id.addmode);
            Log.e("onCreat", "onCreat");
            myPopupWindow = new MyPopupWindow(getContext());//声明悬浮窗
            roomName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), RoomChooseActivity.class);
                    // Started through the activity with request code 100, so any result goes to
                    // the activity; this fragment learns of room changes only through the receiver
                    // from registerBroadcast.
                    getActivity().startActivityForResult(intent, 100);
                    getActivity().overridePendingTransition(R.anim.down_in, R.anim.down_out);
                }
            });
            saoyisao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //扫一扫
                    new IntentIntegrator(getActivity()).setOrientationLocked(false).setCaptureActivity(scan.class).initiateScan();
                }
            });
            mIlopMainAddBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new 320 by 250 pixel window is built on every click, and the popup's own
                    // buttons dismiss whichever window was created last.
                    window = new PopupWindow(popupView, 320, 250);
                    //设置弹窗可获取焦点
                    window.setFocusable(true);
                    //设置弹窗可触摸
                    window.setTouchable(true);
                    //点击外部消失 ----实际无效 需要setBackgroundDrawable（）
                    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    window.setBackgroundDrawable(colorDrawable);
                    window.setOutsideTouchable(true);//点击外部能够消失

                    window.update();

                    // The x offset of -240 moves the popup left of the button, so with a width of
                    // 320 it reaches only 80 pixels past the button's left edge.
                    window.showAsDropDown(mIlopMainAddBtn, -240, 25);
                }
            });
            ppSaoyisao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new IntentIntegrator(getActivity()).setOrientationLocked(false).setCaptureActivity(scan.class).initiateScan();
                    // Window is non-null here because this button lives inside popupView, which is
                    // shown only after a click on the add button has created window.
                    window.dismiss();
                }
            });
            ppAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero means unset: for example homeId 5 with roomId 0 gives the first toast.
                    // With both set, only roleId 1 may open SwitchActivity.
                    if (MyApplication.homeId == 0 || MyApplication.roomId == 0) {
                        Toast.makeText(getActivity(), "请选择家庭或者房间", Toast.LENGTH_SHORT).show();
                    } else {
                        if (MyApplication.roleId != 1) {
                            Toast.makeText(getActivity(), "只有家庭创建者才能添加设备哟", Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(new Intent(getContext(), SwitchActivity.class));
                            window.dismiss();
                        }
                    }
                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The position indexes roomsList, which getDeviceList fills in the same order
                    // as the pager's fragment list.
                    roomName.setText(roomsList.get(position).getRoomname());
                    MyApplication.roomId = roomsList.get(position).getRoomid();
                    // Editor is assigned further down in this same method, before any page can be
                    // selected.
                    editor.putInt("roomId", MyApplication.roomId);
                    editor.commit();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

            });
            preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            editor = preferences.edit();
            // RoleId is restored from preferences; the spinner listener and getHomeListFirst keep
            // it there.
            MyApplication.roleId = preferences.getInt("roleId", 0);
            // An unsaved family image is only logged; nothing else depends on it here.
            if (preferences.getString("familyImg", "").equals("")) {
                //未保存
                Log.e(TAG, "家庭图片没保存");
            }
            /**
             * 注册广播
             */
            registerBroadcast();
            Log.e(TAG, "homeId==" + MyApplication.homeId);
            // A zero homeId means no home is chosen yet; onResume then calls getHomeListFirst to
            // pick one.
            if (MyApplication.homeId != 0) {
                getDeviceList();
            }
            // The version response is only logged.
            getVersionCode();
        } else {
            // A View can have only one parent, so the cached view is removed from the old
            // container before the framework attaches it again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Runs on every onCreateView, so the home spinner is reloaded each time the view is handed
        // out.
        showNamePop();
        // When the shared FLASHOK flag is 0, one extra room fetch is made and the flag is set to
        // 1, so later calls skip it while it stays 1.
        if (PreferenceUtil.FLASHOK == 0) {
            getDeviceList();
            PreferenceUtil.FLASHOK = 1;
        }
        return view;
    }

    /**
     * 权限
     */
    private void requestPermission() {
        // Runtime checks apply only from API 23; below that, nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only when all eight permissions are granted does the code go on to the AppOps check
            // for reading phone state.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.REQUEST_INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {
                // 运行时权限已授予时，再检查读取手机状态的 AppOps 设置
                AppOpsManager appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
                // The op is checked for Binder.getCallingUid() and this package; any mode other
                // than MODE_ALLOWED requests the full list again.
                int checkOp = appOpsManager.checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE, Binder.getCallingUid(),
                        getContext().getPackageName());
                if (checkOp != AppOpsManager.MODE_ALLOWED) {
                    String[] PERMISSION = new String[]{
                            Manifest.permission.INTERNET,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.REQUEST_INSTALL_PACKAGES
                    };
                    // Request code 1000 is the one onRequestPermissionsResult forwards to the
                    // handler.
                    requestPermissions(PERMISSION, 1000);
                }
            } else {
                // If any single permission is missing, the whole set of eight is requested at
                // once.
                String[] PERMISSION = new String[]{
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CAMERA
                        , Manifest.permission.REQUEST_INSTALL_PACKAGES};
                requestPermissions(PERMISSION, 1000);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1000 is packed into a Bundle and posted as message 6, so the results are checked on
        // the Handler's thread; other codes go to the superclass.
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
                break;
        }

    }

    List<BindDeviceBean> bindList = new ArrayList<>();

    /**
     * Only delegates to getHomeList, which fills the spinner.
     */
    public void showNamePop() {
        //查询家庭列表
        getHomeList();
    }

    /**
     * 查询第一家庭
     */
    private void getHomeListFirst() {
        // A userId of 0 means no user is saved, so no request is made.
        if (preferences.getInt("userId", 0) == 0) {
            return;
        }
        Log.e(TAG, "getHomeListFirst用户id==" + preferences.getInt("userId", 0));
        // Requests the user's homes and, on success, either opens home creation or takes the first
        // home as current.
        OkHttpUtils.get().url("https://www.smarthome.example/wanTest01/homeuserhome/findhomeuserlist").addParams("userid", "" + preferences.getInt("userId", 0)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "查询家庭集合异常" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "查询家庭集合" + response);
                Gson gson = new Gson();
                FindFamilyByIdBean familyListBean = gson.fromJson(response, FindFamilyByIdBean.class);
                // An empty data list means the user has no home, so the home-creation screen is
                // opened.
                if ((familyListBean.getData().size() < 1)) {
                    //到创建家庭界面
                    Intent intent = new Intent(getContext(), CreateFamilyActivity.class);
                    startActivity(intent);
                } else {
                    //更新设备列表
                    MyApplication.homeId = familyListBean.getData().get(0).getHomeid();
                    MyApplication.roleId = familyListBean.getData().get(0).getRoleid();
                    // The first entry's home and role ids become current and are saved before the
                    // room list is fetched for that home.
                    editor.putInt("homeId", MyApplication.homeId);
                    editor.putInt("roleId", MyApplication.roleId);
                    editor.commit();
                    getDeviceList();
                }

            }
        });
    }

    /**
     * 查询家庭列表
     */
    private void getHomeList() {
        Log.e(TAG, "getHomeList用户id==" + preferences.getInt("userId", 0));
        // Uses the same endpoint as getHomeListFirst but has no userId guard, so "0" is sent when
        // no user is saved.
        OkHttpUtils.get().url("https://www.smarthome.example/wanTest01/homeuserhome/findhomeuserlist").addParams("userid", "" + preferences.getInt("userId", 0)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "查询家庭集合异常" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "查询家庭集合" + response);
                Gson gson = new Gson();
                // The catch covers parsing and spinner updates alike; on any exception the spinner
                // keeps its old data and only a stack trace is printed.
                try {
                    FindFamilyByIdBean familyListBean = gson.fromJson(response, FindFamilyByIdBean.class);
                    // Replaces the static home list, which the selection listener below reads by
                    // position.
                    list = familyListBean.getData();
                    Log.e("niceSpinner", "" + list.size());
                    ArrayList<String> strings = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Log.e("niceSpinner", list.get(i).getHomeName().getHomename());
                        strings.add(list.get(i).getHomeName().getHomename());
                    }
                    niceSpinner.attachDataSource(strings);
                    // One home is selected at index 0; otherwise the entry whose id equals homeId
                    // is selected, for example homeId 12 with ids [7, 12, 30] selects index 1;
                    // with no match the spinner keeps its default.
                    if (list.size() == 1) {
                        niceSpinner.setSelectedIndex(0);
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            if (MyApplication.homeId == list.get(i).getHomeid()) {
                                niceSpinner.setSelectedIndex(i);
                            }
                        }
                    }
                    // The listener is attached after setSelectedIndex, so the selection made above
                    // does not trigger it.
                    niceSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                        @Override
                        public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                            Log.e("tag", "position = " + position);
                            MyApplication.homeId = list.get(position).getHomeid();
                            MyApplication.roleId = list.get(position).getRoleid();
                            // Floor and room are reset to 0 so that getDeviceList picks the new
                            // home's first floor and first room.
                            MyApplication.floorId = 0;
                            MyApplication.roomId = 0;
                            editor.putInt("homeId", list.get(position).getHomeid());
                            editor.putInt("roleId", list.get(position).getRoleid());
                            editor.putString("familyImg", list.get(position).getHomeName().getHomeimgurl());
                            editor.commit();
                            getDeviceList();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 查询绑定列表
     */
    private void getDeviceList() {
        // Sends homeid from MyApplication, while roleid and userid are read from preferences.
        OkHttpUtils.post().url("https://www.smarthome.example/wanTest01/homename/findhomelist").addParams("homeid", "" + MyApplication.homeId).addParams("roleid", "" + preferences.getInt("roleId", 0)).addParams("userid", "" + preferences.getInt("userId", 0)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "getRoomList异常" + e.getMessage());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // An empty body is ignored and the pager keeps its current pages.
                if (!response.equals("")) {
                    FloorBean floorBean = new Gson().fromJson(response, FloorBean.class);
                    List<FloorBean.Data> data = floorBean.getData();
                    // A home with no floors returns early, leaving roomsList and the pager
                    // unchanged.
                    if (data.size() == 0) {
                        return;
                    }
                    //取默认值
                    if (MyApplication.floorId == 0 || MyApplication.roomId == 0) {
                        MyApplication.floorId = data.get(0).getId();
                        if (data.get(0).getHomeRooms() == null || data.get(0).getHomeRooms().size() == 0) {
                            return;
                        }
                        MyApplication.roomId = data.get(0).getHomeRooms().get(0).getRoomid();
                        editor.putInt("floorId", MyApplication.floorId);
                        editor.putInt("roomId", MyApplication.roomId);
                        editor.putString("img", data.get(0).getHomeRooms().get(0).getRoomimgurl());
                        editor.commit();
                        roomName.setText(data.get(0).getHomeRooms().get(0).getRoomname());
                    }
                    // Only rooms of the floor whose id equals floorId are collected, each paired
                    // with a page fragment in the same order; if no floor matches, both lists end
                    // up empty.
                    roomsList.clear();
                    List shouYePagerFragmentList = new ArrayList<>();
                    for (int i = 0; i < data.size(); i++) {
                        if (MyApplication.floorId == data.get(i).getId()) {
                            for (int j = 0; j < data.get(i).getHomeRooms().size(); j++) {
                                roomsList.add(data.get(i).getHomeRooms().get(j));
                                shouYePagerFragmentList.add(ShouYePagerFragment.newInstance(data.get(i).getHomeRooms().get(j).getRoomimgurl(), data.get(i).getHomeRooms().get(j).getRoomid()));
                            }
                        }
                    }
                    // A detached fragment has no activity to post the UI update to, so the rebuild
                    // is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // The adapter swap and page selection are posted to the activity's UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pagerAdapter != null) {
                                pagerAdapter = null;
                            }
                            // Built on getFragmentManager(), the manager that hosts this fragment.
                            pagerAdapter = new OtherShouYeViewPagerAdapter(getFragmentManager(), shouYePagerFragmentList);
                            if (viewPager != null) {
                                viewPager.setAdapter(pagerAdapter);
                            }
                            // Selects the page whose room id equals roomId and shows its name; if
                            // none matches, the pager stays on its first page and the title is
                            // unchanged.
                            for (int i = 0; i < roomsList.size(); i++) {
                                if (MyApplication.roomId == roomsList.get(i).getRoomid()) {
                                    viewPager.setCurrentItem(i);
                                    roomName.setText(roomsList.get(i).getRoomname());
                                }
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * 获取图片
     *
     * @param url  网络地址
     * @param view 设置Id
     */
    private void setBackImg(final String url, final View view) {
        // The download is asynchronous; the bitmap is applied only when the target view is
        // main_familyIcon, where it becomes a circular background.
        try {
            Log.e(TAG, "setBackImg调用....图片路径==" + url);
            OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(TAG, "下载图片异常=" + e.getMessage());
                }

                @Override
                public void onResponse(Bitmap response, int id) {
                    Log.e(TAG, "下载图片链接=" + url);
                    if (view.getId() == R.id.main_familyIcon) {
                        view.setBackground(new BitmapDrawable(createCircleImage((response))));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 圆形裁剪
     *
     * @param source
     * @return
     */
    public static Bitmap createCircleImage(Bitmap source) {
        // Uses the shorter side, so a 200 by 300 source gives a 200 by 200 target.
        int length = source.getWidth() < source.getHeight() ? source.getWidth() : source.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent. The
        // opaque circle has radius length / 2 by integer division, and SRC_IN keeps source pixels
        // only where that circle was drawn. The source is drawn at 0,0, so a 200 by 300 image
        // shows its top 200 by 200 region.
        Bitmap target = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        /**
         * 产生一个同样大小的画布
         */
        Canvas canvas = new Canvas(target);
        /**
         * 首先绘制圆形
         */
        canvas.drawCircle(length / 2, length / 2, length / 2, paint);
        /**
         * 使用SRC_IN
         */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        /**
         * 绘制图片
         */
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no current home, getHomeListFirst picks the first one or opens home creation.
        if (MyApplication.homeId == 0) {
            /**
             * 查询家庭列表
             */
            getHomeListFirst();
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // The "json" extra carries homeid, floorid and roomid, and the "roomName" extra sets the
        // title before the ids are read.
        receiver = new RoomChooseReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                Log.e(TAG, "json==" + intent.getStringExtra("json"));
                Log.e(TAG, "房间名==" + intent.getStringExtra("roomName"));
                roomName.setText(intent.getStringExtra("roomName"));
                try {
                    // The keys are read one at a time, so if a later key is missing, JSONException
                    // stops the update with the earlier ids already changed and nothing committed.
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("json"));
                    MyApplication.homeId = jsonObject.getInt("homeid");
                    MyApplication.floorId = jsonObject.getInt("floorid");
                    MyApplication.roomId = jsonObject.getInt("roomid");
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
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with the "com.zhzn.chooseRoom" action reach this receiver.
        filter.addAction("com.zhzn.chooseRoom");
        // Registered on the activity, so it is unregistered through the activity in onDestroy.
        getActivity().registerReceiver(receiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receiver is non-null only if the first onCreateView registered it.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void getVersionCode() {
        // Queries the version with type "and"; the reply is only logged.
        OkHttpUtils.get().url("https://www.smarthome.example/wanTest01/homephoneversion/find").addParams("type", "and").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "获取版本异常=" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e(TAG, "获取版本response=" + response);
            }
        });
    }

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that built
     * this fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    // Message 5 only drops the adapter reference; the pager keeps the adapter it
                    // already has.
                    case 5:
                        if (pagerAdapter != null) {
                            pagerAdapter = null;
                        }
                        break;
                    case 6:
                        //单次请求权限返回
                        Bundle bundle = (Bundle) msg.obj;
                        int[] grantResults = bundle.getIntArray("grantResults");
                        // Checks grant results 0 to 6; an empty array, as from a cancelled
                        // request, returns at once. Each denied entry shows its own toast, so two
                        // denials give two toasts. Any exception here, such as a short array, is
                        // caught below and only printed.
                        for (int i = 0; i < 7; i++) {
                            if (grantResults.length == 0) {
                                return;
                            }
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                Log.e(TAG, "qqq=    " + i);
                            } else {
                                // 否则提示用户这个权限不能被允许
                                Toast.makeText(getActivity(), "权限被拒绝，请返回手机设置，重新手动开启", Toast.LENGTH_SHORT).show();

                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
