/*
 * Creates a family from a non-empty trimmed name and the stored user id, then makes it the current
 * family. When the reply's data carries a non-zero homeid, the home, role, floor and room ids are
 * reset together in MyApplication and in the userInfo preferences, so the two copies agree. The
 * create button is disabled for the length of the request and re-enabled on every failure path.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import okhttp3.Call;

/**
 * Creates a family. The server answers {"data":{"homeid","homename","homeimgurl",...}}; the new
 * family becomes the current one, with the creator's role 1, and the main page opens.
 */
public class AddNewFamilyActivity extends Activity implements View.OnClickListener {
    private final String TAG = "AddNewFamilyActivity";
    private View back;
    private EditText ed_family_name;
    private Button btn_create;
    /**
     * userInfo preferences: the user id is read from here, and the current ids are written back
     * here.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_family);
        pref = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = pref.edit();
        back = findViewById(R.id.back);
        ed_family_name = findViewById(R.id.ed_family_name);
        btn_create = findViewById(R.id.btn_create);
        back.setOnClickListener(this);
        btn_create.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_create:
                String name = ed_family_name.getText().toString().trim();
                // Trimmed first, so a name of only spaces counts as empty, and the method returns
                // before any request is sent.
                if (name.equals("")) {
                    Toast.makeText(this, "请输入家庭名字", Toast.LENGTH_SHORT).show();
                    return;
                }
                addHome(name);
                break;
        }
    }

    private void addHome(String name) {
        // Stays disabled until a reply arrives, so a second tap cannot send a second create.
        btn_create.setEnabled(false);
        OkHttpUtils.post()
                .url("https://www.smarthome.example/wanTest01/homename/add")
                .addParams("homename", name)
                .addParams("userid", pref.getInt("userId", 0) + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "创建家庭异常==" + e.getMessage());
                        btn_create.setEnabled(true);
                        Toast.makeText(AddNewFamilyActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "创建家庭response==" + response);
                        // 0 means no family was made. A missing data object, a missing or
                        // non-numeric homeid, or unparseable JSON all leave it at 0 and take the
                        // failure branch.
                        int homeId = 0;
                        try {
                            JSONObject data = new JSONObject(response).optJSONObject("data");
                            if (data != null) {
                                homeId = data.getInt("homeid");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (homeId == 0) {
                            btn_create.setEnabled(true);
                            Toast.makeText(AddNewFamilyActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Role 1 is the creator's. Floor and room drop to 0, so no id from the
                        // previous family carries over.
                        MyApplication.homeId = homeId;
                        MyApplication.roleId = 1;
                        MyApplication.floorId = 0;
                        MyApplication.roomId = 0;
                        editor.putInt("homeId", MyApplication.homeId);
                        editor.putInt("roleId", MyApplication.roleId);
                        editor.putInt("floorId", MyApplication.floorId);
                        editor.putInt("roomId", MyApplication.roomId);
                        // commit returns only after the write, so the values are stored before the
                        // main page opens.
                        editor.commit();
                        Toast.makeText(AddNewFamilyActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(AddNewFamilyActivity.this, MainActivity.class);
                        // CLEAR_TOP: if a MainActivity is already in the task, the activities
                        // above it are closed, so the main page shows with nothing stacked over
                        // it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
