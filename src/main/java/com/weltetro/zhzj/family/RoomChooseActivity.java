/*
 * Shows the floors and rooms of the current home as swipeable pages with one tab per floor, in a
 * window stretched to the display's width. onCreate finds the views and calls initData, which
 * shows a progress dialog and posts the home id plus the stored role and user ids. The reply is
 * parsed with Gson into FloorBean, its floors are appended to floorBeanList, and init builds one
 * RoomFragment per floor and binds them to the pager and tabs. The dialog is closed on every
 * outcome, and each finish call plays the up_in/up_out transition.
 */
package com.weltetro.zhzj.family;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.adapter.ShouyeRoomPageAdapter;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class RoomChooseActivity extends FragmentActivity{

    private final String TAG = "RoomChooseActivity";
    /**
     * Stays empty until a reply parses. Every RoomFragment gets this same list, so rooms a page
     * removes from a floor are removed here too.
     */
    private List<FloorBean.Data> floorBeanList = new ArrayList<>();        //楼层跟房间集合

    TabLayout tabLayout;
    ViewPager pager;
    private Dialog progressDialog;
    SharedPreferences preferences;

    ShouyeRoomPageAdapter pageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The floor pages are not restored: a RoomFragment gets its floors only from setData, so
        // after a rotation or a process restart the pages are built anew from getRoomList.
        super.onCreate(null);

// Must come before setContentView, since a window feature cannot be requested once content has
// been added.
this.requestWindowFeature(Window.FEATURE_NO_TITLE);    //去除title
setContentView(R.layout.shouye_room_choose);

        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值

        // Only the width is changed, so the window spans the full display width while its height
        // keeps the layout's value.
        p.width = d.getWidth(); // 宽度

        getWindow().setAttributes(p);     //设置生效
        // The roleId and userId read from here fall back to 0 when absent.
        preferences = getSharedPreferences("userInfo",MODE_PRIVATE);
        tabLayout = findViewById(R.id.tl_floor);
        pager = findViewById(R.id.vp_room);
        // Runs after the pager and tabs are found because the network reply ends in init, which
        // uses both.
        initData();
    }

    private void init(){
        /*左右滑动的ViewPager的使用，首先要用 PagerAdapter 或 FragmentAdapter 加载布局
            * 所以先准备一个集合，装对应的Fragment
            */
        List<RoomFragment> fragmentList = new ArrayList<>();
        // Page i and tab i both stand for floorBeanList entry i.
        for (int i=0;i<floorBeanList.size();i++){
            RoomFragment fragment=new RoomFragment();                            //每个楼层对应一个Fragment
            // Each fragment holds the whole list plus its own index rather than a single floor,
            // and setData must run before the fragment creates its view.
            fragment.setData(floorBeanList,i);
            fragmentList.add(fragment);
        }
        pageAdapter = new ShouyeRoomPageAdapter(getSupportFragmentManager(), fragmentList,floorBeanList);
        pager.setAdapter(pageAdapter);
        // Tabs are taken from the pager's adapter, so this has to follow setAdapter.
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(0);
        // The progress dialog from initData closes only once the pages exist.
        progressDialog.dismiss();
       findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
    }

    private void initData(){
        // The dialog is shown before the request starts, and each outcome of getRoomList closes
        // it: init on success, and the error, parse-failure and empty-reply branches otherwise.
        progressDialog = new Dialog(RoomChooseActivity.this , R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        getRoomList();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses these animations, both for the cancel button
        // and when a RoomFragment finishes this activity with a result.
        overridePendingTransition(R.anim.up_in, R.anim.up_out);
    }

    /**
     * bgAlpha sets the window's alpha, where 1 is opaque and 0 fully transparent, and
     * FLAG_DIM_BEHIND dims what lies behind the window.
     */
    public void backgroundAlpha(float bgAlpha) {       //改变窗口透明度
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void getRoomList(){
        Log.e(TAG,"家庭id=="+ MyApplication.homeId);
        // All three values are sent as strings; with no stored ids the request carries roleid=0
        // and userid=0.
        OkHttpUtils.post()
                .url("https://www.home-service.example/wanTest01/homename/findhomelist")
                .addParams("homeid",MyApplication.homeId+"")
                .addParams("roleid",preferences.getInt("roleId",0)+"")
                .addParams("userid",preferences.getInt("userId",0)+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常" + e.getMessage());
                        progressDialog.dismiss();
                        Toast.makeText(RoomChooseActivity.this,"加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getRoomList==" + response);
                        // A parse error, or an empty data list (get(0) in the log throws), skips
                        // init: nothing is added, no tabs are built, and the user is told as on error.
                        if (!response.equals("")) {

                            try {

                                Gson gson = new Gson();
                                FloorBean floorBean = gson.fromJson(response, FloorBean.class);
                                Log.e(TAG,"楼层list集合"+floorBean.getData().size()+"楼层【0】"+floorBean.getData().get(0).getId());
                                // Appends rather than replaces; the list starts empty because
                                // getRoomList runs only from initData in onCreate.
                                floorBeanList.addAll(floorBean.getData());
                                init();

                            }catch (Exception e){
                                e.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(RoomChooseActivity.this,"加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(RoomChooseActivity.this,"加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
