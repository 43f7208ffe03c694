/*
 * Looks up families by the phone number the user types and lists them. init reads userId from the
 * "userInfo" preferences and wires the back and search buttons. A search with non-empty text calls
 * getFamilyList, which queries the server, drops entries whose role id is 3, and gives the rest,
 * along with the searched phone and userId, to a new FindFamilyListAdapter. Each search replaces
 * the list's previous adapter.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.adapter.FindFamilyListAdapter;
import com.weltetro.zhzj.family.bean.FindFamilyByPhoneBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

public class SearchAdminActivity extends Activity implements View.OnClickListener {
    private final String TAG = "SearchAdminActivity";
    private EditText ed_search;
    private TextView tv_search;
    private RelativeLayout rl_back;
    private ListView lv_family;
    private FindFamilyListAdapter adapter;
    SharedPreferences sharedPreferences;
    private String username;
    private int userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_admin);
        init();
    }

    private void init() {
        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Falls back to 0 when no user id has been stored.
        userId = sharedPreferences.getInt("userId", 0);
        ed_search = findViewById(R.id.ed_search);
        tv_search = findViewById(R.id.tv_search);
        rl_back = findViewById(R.id.rl_back);
        lv_family = findViewById(R.id.lv_family);

        rl_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_search:
                username = ed_search.getText().toString();
                // Only an empty field is rejected; whitespace-only input is still sent as the
                // phone number.
                if (username==null||username.equals("")){
                    Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                getFamilyList(username);

                break;

        }
    }
    //按手机号查询家庭，去掉角色为3的记录
    private void getFamilyList(String username) {
        // Sends the phone and the application key; on a network error the result is only logged
        // and the list keeps its earlier contents.
        OkHttpUtils.get()
                .url("https://www.vendor.example/wanTest01/homeuserhome/findhomephone")
                .addParams("phone", username)
                .addParams("appkey", MyApplication.appKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("SearchAdminActivity","findhomephone异常"+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("SearchAdminActivity","findhomephone=="+response);
                        Gson gson = new Gson();
                        try {
                            FindFamilyByPhoneBean familyByPhoneBean = gson.fromJson(response, FindFamilyByPhoneBean.class);
                            List<FindFamilyByPhoneBean.Data> data = familyByPhoneBean.getData();
                            // Removing through the iterator avoids the
                            // ConcurrentModificationException that removing from the list inside a
                            // for-each would throw; role ids [1, 3, 2] leave [1, 2].
                            Iterator<FindFamilyByPhoneBean.Data> iterator = data.iterator();
                            while (iterator.hasNext()) {
                                FindFamilyByPhoneBean.Data info = iterator.next();
                                if (info.getRoleid() == 3) {
                                    iterator.remove();
                                }
                            }
                            adapter = new FindFamilyListAdapter(data, SearchAdminActivity.this, username,userId);
                            lv_family.setAdapter(adapter);
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                });
    }
}
