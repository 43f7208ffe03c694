/*
 * Shows the current home's floors and their rooms in a RecyclerView and lets the user add floors.
 * The floor list is loaded from the server on every resume. Adding a floor posts the name and
 * reloads the list on success. Results from child screens either reload the list after a room is
 * added or rename a floor in place. Network replies reach the UI through the handler, which
 * rebuilds the adapter with every floor expanded.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.adapter.FloorRecycleAdater;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.util.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

// 楼层管理
public class NewRoomManageActivity extends Activity implements View.OnClickListener {
    private RecyclerView rv_floor;
    private RelativeLayout rl_back;
    private Button tv_add_floor;
    private FloorRecycleAdater floorRecycleAdater;
    /**
     * Starts empty and is replaced by the server's list on each non-empty load. The UPDATE_FLOOR
     * result edits it by position.
     */
    private List<FloorBean.Data> floorBeanList;
    /**
     * Request codes matched in onActivityResult: ADD_ROOM triggers a reload, and UPDATE_FLOOR
     * triggers an in-place rename.
     */
    public static final int ADD_ROOM = 100;
    public static final int UPDATE_FLOOR = 200;
    private final String TAG = "NewRoomManageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_manage);
        PreferenceUtil.FLASHOK = 0;
        init();
    }

    private void init() {
        rv_floor = findViewById(R.id.rv_floor);
        rl_back = findViewById(R.id.rl_back);
        tv_add_floor = findViewById(R.id.tv_add_floor);
        floorBeanList = new ArrayList<>();
        rl_back.setOnClickListener(this);
        tv_add_floor.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_floor.setLayoutManager(manager);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from any child screen.
        initData();
    }

    private void initData() {
        // The request is started from a worker thread. Its reply comes back through the handler
        // before it touches the views.
        new Thread() {
            @Override
            public void run() {
                super.run();
                getRoomList();
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_add_floor:
                showAddFloorDialog();
                break;
        }
    }

    private void showAddFloorDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.high_opinion_dialog_layout, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view) //自定义dialog
                .create();

        final EditText editText = view.findViewById(R.id.floor_name_newroom);
        final TextView saveText = view.findViewById(R.id.floor_name_save_name);
        TextView cancelText = view.findViewById(R.id.floor_name_cancel_name);
        dialog.show();
        // Set after show so that the fixed width of 800 pixels applies to the dialog window that
        // is now displayed.
        dialog.getWindow().setLayout(800, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name shows a toast and leaves the dialog open for another try.
                if (TextUtils.isEmpty(editText.getText())) {
                    Toast.makeText(getApplication(), "请输入楼层名!", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            addFloor(editText.getText().toString());
                        }
                    }.start();
                    // The dialog closes as soon as the request starts. Whether the floor was added
                    // is reported later through handler messages 1 and 3.
                    dialog.dismiss();
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, or a missing intent, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ADD_ROOM:
                if (data == null) {
                    return;
                }
                Log.e(TAG, "房间添加成功，添加到楼层id==" + data.getIntExtra("floorId", 0) + "里面");
                getRoomList();
                break;
            case UPDATE_FLOOR:
                if (data == null) {
                    return;
                }
                // Renames only the local copy, at the "position" extra, which defaults to 0 when
                // absent. No reload is needed, so the change shows after notifyDataSetChanged.
                floorBeanList.get(data.getIntExtra("position", 0)).setFloorname(data.getStringExtra("floorName"));
                floorRecycleAdater.notifyDataSetChanged();
                Toast.makeText(NewRoomManageActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                break;

        }


    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Every floor is expanded before display, so all rooms are visible at first.
                    for (int i = 0; i < floorBeanList.size(); i++) {
                        floorBeanList.get(i).setExpand(true);
                    }
                    // A new adapter is built for each load, so any earlier adapter state is
                    // dropped.
                    floorRecycleAdater = new FloorRecycleAdater(NewRoomManageActivity.this, floorBeanList);
                    rv_floor.setAdapter(floorRecycleAdater);
                    break;
                case 1:
                    // A successful floor add leads here, reloading the list so the new floor
                    // appears.
                    getRoomList();
                    break;
                case 3:
                    Toast.makeText(NewRoomManageActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
            }

        }
    };
    int loadType = 0;

    /*
     * 数据查询方法
     * */
    private void getRoomList() {
        // Requests the floor, room and device tree for the signed-in user's home and role.
        OkHttpUtils
                .post()
                .url("https://api.example/wanTest01/homename/findhomelist")
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("roleid", MyApplication.roleId + "")
                .addParams("userid", MyApplication.userId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "getRoomList异常" + e.getMessage());
                        Toast.makeText(NewRoomManageActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "getRoomList==" + response);
                        // An empty body or an empty floor list leaves the current list and adapter
                        // untouched, so a home with no floors never replaces the previous display.
                        if (!response.equals("")) {
                            FloorBean floorBean = new Gson().fromJson(response, FloorBean.class);
                            List<FloorBean.Data> floorList = floorBean.getData();
                            if (floorList.size() == 0) {
                                return;
                            }
                            floorBeanList = floorList;
                            handler.sendEmptyMessage(0);
                        }
                    }
                });
    }

    /**
     * 添加楼层的网络请求
     */
    private void addFloor(String name) {
        OkHttpUtils
                .post()
                .url("https://api.example/wanTest01/homefloor/add")
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("floorname", name)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(NewRoomManageActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Success requires the body to be exactly "true"; anything else sends
                        // message 3, which shows "添加失败" (add failed).
                        if (response.equals("true")) {
                            Log.e(TAG, "添加楼层response==" + response);
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
    }

}
