/*
 * Shows the members of the current home in a grid and reloads them from the server every time the
 * screen resumes. onCreate wires a MemberGridAdapter to the field list. getUsers fetches members
 * for MyApplication.homeId, filters them by the viewer's MyApplication.roleId, and passes the
 * result to the adapter through setList. Tapping a cell opens MemeberSettingActivity with that
 * member's bean, and the add button opens PermissionManagerActivity to invite someone new.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.MemberBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class PermissionActivity extends Activity implements View.OnClickListener {
    private View back;
    private Button addPermission;
    private GridView user_Gridview;
    /**
     * Starts empty so the adapter has a list to wrap before the first response arrives. getUsers
     * later replaces this reference instead of filling it, so the click handler and the adapter
     * stay in step only because both receive the same new list.
     */
    List<MemberBean.Data> list=new ArrayList<MemberBean.Data>();
    private MemberGridAdapter adapter;
    private String id;
    private int fid;
    private String urlStr;
    private static final String TAG = "PermissionActivity";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.permission_layout);
            super.onCreate(savedInstanceState);
            Log.e("tag", "家庭 id = " + id);
            back = findViewById(R.id.back);
            back.setOnClickListener(this);
            addPermission = findViewById(R.id.permisson);
            addPermission.setOnClickListener(this);
            user_Gridview=findViewById(R.id.user_Gridview);
            Log.e("tag", "list = " + list);
            // The adapter is built once here and only refreshed afterwards through setList, so it
            // must exist before onResume triggers the first fetch.
            adapter = new MemberGridAdapter(this, list);
            user_Gridview.setAdapter(adapter);
            user_Gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int i, long rowId) {
                    Log.e("tag", " i = " + i);
                    Intent intent = new Intent(PermissionActivity.this,
                            MemeberSettingActivity.class);
                    // Position i indexes the same list object the adapter was last given, so the
                    // bean matches the tapped cell. putExtra accepts the bean only because
                    // MemberBean.Data is Serializable or Parcelable.
                    intent.putExtra("bean", list.get( i));
                    startActivity(intent);
                }
            });
        }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate means changes made on the invite or
        // member-settings screens show up when the user comes back.
        getUsers();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.permisson:
                Intent intent=new Intent(this, PermissionManagerActivity.class);
                startActivity(intent);
                break;

        }
    }
    private void getUsers(){
        OkHttpUtils.get()
                .url("https://www.smarthome.example/wanTest01/homeuserhome/findhomeuser")
                .addParams("homeid",MyApplication.homeId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "查询用户异常=="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String json, int id) {
                        Log.e(TAG, "查询用户response=="+json);
                        MemberBean memberBean=new Gson().fromJson(json,MemberBean.class);

                        // An empty result leaves the grid showing whatever it showed before. Only
                        // a non-empty result replaces the list.
                        if (memberBean.getData().size()==0){

                        }else{
                            list = memberBean.getData();
                            String phone = LoginBusiness.getUserInfo().userPhone;
                            Iterator<MemberBean.Data> it = list.iterator();
                            // A viewer with role 1 sees everyone except the entry whose phone
                            // equals their own login phone. Any other viewer has every role 1 and
                            // role 2 entry removed. For example, members with roles [1, 2, 3, 3]
                            // seen by a role-3 viewer leave only the two role-3 rows.
                            // Iterator.remove is used because removing from the list inside the
                            // loop would throw ConcurrentModificationException.
                            if(MyApplication.roleId == 1){
                                while(it.hasNext()){
                                    MemberBean.Data d = it.next();
                                    if (d.getHomeUser().getPhone().equals(phone)) {
                                        it.remove();
                                    }
                                }
                            }else {
                                while (it.hasNext()) {
                                    MemberBean.Data d = it.next();
                                    if (d.getRoleid() == 1 || d.getRoleid() == 2) {
                                        it.remove();
                                    }
                                }
                            }
                            // The filtered list reaches the adapter here. The field list now
                            // points to the same object, so later taps resolve against it.
                            adapter.setList(list);
                        }
                    }
                });

        }

}
