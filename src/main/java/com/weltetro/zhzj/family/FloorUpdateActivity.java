/*
 * Edits the name of one floor. init reads the floor's id, its list position and its current name
 * from the launching intent and prefills the text field. Save posts the id, the new name and
 * MyApplication.homeId to the floor update endpoint. On the reply "true" it returns RESULT_OK with
 * the new name and the same position, shows a toast and finishes, so the caller can update that
 * row. Any other reply shows a failure toast and keeps the screen open, while network errors are
 * only logged.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 修改楼层
 */
public class FloorUpdateActivity extends Activity {

    private static final String TAG = "FloorUpdateActivity";
    private RelativeLayout rl_back;
    private EditText ed_floor_name;
    private Button bt_save;
    private String floor_name;
    private int id, position;


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_floor_update);

        init();
    }

    private void init(){
        // Missing extras default to 0 for position and id and to null for the name. setText with
        // null shows an empty field.
        position = getIntent().getIntExtra("position",0);
        floor_name = getIntent().getStringExtra("floorName");
        id = getIntent().getIntExtra("id",0);
        ed_floor_name = findViewById(R.id.ed_floor_name);
        bt_save = findViewById(R.id.bt_save);
        rl_back = findViewById(R.id.rl_back);

        ed_floor_name.setText(floor_name);

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the empty string is refused, so a name made only of spaces is still sent.
                if (!ed_floor_name.getText().toString().equals("") && ed_floor_name.getText().toString() != null){
                    updateFloor();
                }else {
                    Toast.makeText(FloorUpdateActivity.this,"楼层名不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hands the edited name and position back to the caller and closes, without contacting the
     * server.
     */
    private void saveFloor(){
        Intent intent = new Intent();
        intent.putExtra("floorName",ed_floor_name.getText().toString());
        intent.putExtra("position",position);
        setResult(RESULT_OK,intent);
        finish();
    }



    private void updateFloor(){
        Log.e(TAG, "id==" + id);
        // Every parameter is sent as a string, so an id missing from the intent is sent as "0".
        OkHttpUtils.post()
                .url("https://api.homehub.example/wanTest01/homefloor/update")
                .addParams("id",""+id)
                .addParams("floorname",ed_floor_name.getText().toString())
                .addParams("homeid", ""+MyApplication.homeId)
                .build()
                .execute(new StringCallback() {
                    // Network and HTTP failures are only logged. The user sees no toast, and the
                    // screen stays open.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "修改楼层异常=="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "修改楼层response=="+response);
                        // The reply must be exactly "true". The result carries the edited name
                        // with the position the caller passed in, so the caller can update that
                        // entry.
                        if (response.equals("true")){
                            //修改成功
                            Intent intent = new Intent();
                            intent.putExtra("floorName",ed_floor_name.getText().toString());
                            intent.putExtra("position",position);
                            setResult(RESULT_OK,intent);
                            Toast.makeText(FloorUpdateActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(FloorUpdateActivity.this,"修改失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
