/*
 * Lets a user's room permissions be viewed and switched on or off, grouped by floor, and saves
 * only the rows that changed. Each onResume reads userId from the intent, binds a new expandable
 * adapter over floorList and roomList, and fetches the rows for MyApplication.homeId and that
 * user. The reply fills oldList with the server's rows and roomList with per-floor copies of them.
 * Child clicks flip a copy's statusid, and newList holds the copies that now differ from oldList.
 * Save posts newList as a {"homeUserRooms": [...]} body and closes the screen when the server
 * answers true.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.adapter.RoomPermissionExpandAdapter;
import com.weltetro.zhzj.family.bean.HomeUserHome;
import com.weltetro.zhzj.family.bean.RoomPermissionBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class RoomPermission extends Activity implements View.OnClickListener {
    private final String TAG = "RoomPermission";
    private View back;
    private RoomPermissionListAdapter adapter;
    private ListView roomPermissonlist;

    private ExpandableListView elv_room_permission;
    private TextView tv_save;
    private int userId;

    /**
     * Distinct floors in first-seen order; these are the groups of the expandable list.
     */
    List<RoomPermissionBean.HomeFloor> floorList = new ArrayList<>();
    /**
     * roomList.get(g) holds copies of the rows on floorList.get(g) and is group g's child list.
     * Toggles edit these copies.
     */
    List<List<RoomPermissionBean.Data>> roomList = new ArrayList<>();
    /**
     * The server's rows as fetched. Clicks never edit them, so they are the baseline that changes
     * are measured against.
     */
    List<RoomPermissionBean.Data> oldList = new ArrayList<>();
    /**
     * Copies whose statusid now differs from their server row; only these are saved.
     */
    List<RoomPermissionBean.Data> newList = new ArrayList<>();
    /**
     * Refilled from newList on each save and serialized as the request body.
     */
    List<HomeUserHome> userHomeList = new ArrayList<>();

    private RoomPermissionExpandAdapter permissionExpandAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.room_permission_layout);

        super.onCreate(savedInstanceState);

        // Views and click listeners are set up once here; data setup waits for onResume.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen rebinds the adapter and fetches the
        // rows again.
        initData();
        getRoomPermission();
    }

    private void initData() {
        // 0 when the intent carries no userId extra; it is sent as the userid parameter.
        userId = getIntent().getIntExtra("userId", 0);

        // Bound before the fetch; onResponse later refills floorList and roomList and calls
        // notifyDataSetChanged.
        permissionExpandAdapter = new RoomPermissionExpandAdapter(this, floorList, roomList);
        elv_room_permission.setAdapter(permissionExpandAdapter);

        elv_room_permission.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A statusid of 1 becomes 0; any other value, 0 included, becomes 1.
                if (roomList.get(groupPosition).get(childPosition).getStatusid() == 1) {
                    roomList.get(groupPosition).get(childPosition).setStatusid(0);
                } else {
                    roomList.get(groupPosition).get(childPosition).setStatusid(1);
                }
                // The clicked copy is matched to its server row by id. Example: the server has 1
                // and a click gives 0, which differs, so the copy joins newList. A second click
                // gives 1, equal again, so it is removed.
                for (int i = 0; i < oldList.size(); i++) {
                    if (oldList.get(i).getId() == roomList.get(groupPosition).get(childPosition).getId()) {
                        Log.e(TAG, "oldList.get(i).getId()==roomList.get(groupPosition).get(childPosition).getId()");
                        Log.e(TAG, "oldList.get(i).getStatusid()==" + oldList.get(i).getStatusid());
                        Log.e(TAG, "roomList.get(groupPosition).get(childPosition).getStatusid()==" + roomList.get(groupPosition).get(childPosition).getStatusid());
                        if (oldList.get(i).getStatusid() != roomList.get(groupPosition).get(childPosition).getStatusid()) {
                            newList.add(roomList.get(groupPosition).get(childPosition));
                            Log.e(TAG, " newList.add(roomList.get(groupPosition).get(childPosition));");
                        } else {
                            for (int j = 0; j < newList.size(); j++) {
                                if (newList.get(j).getId() == roomList.get(groupPosition).get(childPosition).getId()) {
                                    Log.e(TAG, "newList.remove(j);");
                                    newList.remove(j);
                                }
                            }
                        }
                    }
                }
                permissionExpandAdapter.notifyDataSetChanged();
                Log.e(TAG, "当前选择的权限" + roomList.get(groupPosition).get(childPosition).getStatusid());
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    private void initView() {
        elv_room_permission = findViewById(R.id.elv_room_permission);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_save:
                Log.e(TAG, "newList大小" + newList.size());
                userHomeList.clear();
                // Only changed rows are sent, each as id and statusid. With no changes the array
                // is empty and the request still goes out.
                for (int i = 0; i < newList.size(); i++) {
                    HomeUserHome userHome = new HomeUserHome();
                    userHome.setId(newList.get(i).getId());
                    userHome.setStatusid(newList.get(i).getStatusid());
                    userHomeList.add(userHome);
                    Log.e(TAG, "改变的房间" + newList.get(i).getHomeRoom().getRoomname());
                }
                // The wrapper object is written by hand around Gson's array output.
                String request = "{" +
                        "\"homeUserRooms\":" + new Gson().toJson(userHomeList) +
                        "}";
                updatePermission(request);
                Log.e(TAG, "json==" + request);
                break;
        }
    }

    private void getRoomPermission() {
        // GET with the current home id and userId as query parameters.
        OkHttpUtils.get()
                .url("https://www.room-api.example/wanTest01/homeuserroom/finduserroom")
                .addParams("homeid", MyApplication.homeId + "")
                .addParams("userid", userId + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged; the lists keep their previous content.
                        Log.e(TAG, "获取权限异常" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "获取权限response" + response);
                        Gson gson = new Gson();
                        try {
                            // A reply that fails to parse or lacks expected fields ends in the
                            // catch, which only prints the trace.
                            RoomPermissionBean permissionBean = gson.fromJson(response, RoomPermissionBean.class);
                            oldList.clear();
                            oldList.addAll(permissionBean.getData());
                            // The rows are shown afresh, so changes made to the earlier rows go.
                            newList.clear();
                            // 收集不重复的楼层
                            for (int i = 0; i < permissionBean.getData().size(); i++) {
                                // A linear search of floorList by floorid; j reaching the end
                                // means the floor is new. floorList is not cleared first, so
                                // floors from an earlier fetch stay and are not added again.
                                // Example: floor ids 3, 5, 3 give [3, 5].
                                int j = 0;
                                while (j < floorList.size()
                                        && floorList.get(j).getFloorid() != permissionBean.getData().get(i).getHomeRoom().getHomeFloor().getFloorid()) {
                                    j++;
                                }
                                if (j == floorList.size()) {
                                    floorList.add(permissionBean.getData().get(i).getHomeRoom().getHomeFloor());
                                    Log.e(TAG, "楼层名==" + permissionBean.getData().get(i).getHomeRoom().getHomeFloor().getFloorname());
                                }
                            }
                            // Each floor gets the rows on it, in reply order. With floors [3, 5]
                            // and rows a(3), b(5), c(3), roomList becomes [[a, c], [b]]. A floor
                            // kept from an earlier fetch with no rows now gets an empty group.
                            roomList.clear();
                            for (int i = 0; i < floorList.size(); i++) {
                                List<RoomPermissionBean.Data> childList = new ArrayList<>();
                                for (int j = 0; j < permissionBean.getData().size(); j++) {
                                    if (floorList.get(i).getFloorid() == permissionBean.getData().get(j).getHomeRoom().getHomeFloor().getFloorid()) {
                                        // A new Data object rather than the parsed one, so
                                        // toggling a child never changes the matching entry in
                                        // oldList.
                                        RoomPermissionBean.Data homeRoom = new RoomPermissionBean.Data();
                                        homeRoom.setStatusid(permissionBean.getData().get(j).getStatusid());
                                        homeRoom.setHomeid(permissionBean.getData().get(j).getHomeid());
                                        homeRoom.setHomeRoom(permissionBean.getData().get(j).getHomeRoom());
                                        homeRoom.setHomeUserRooms(permissionBean.getData().get(j).getHomeUserRooms());
                                        homeRoom.setId(permissionBean.getData().get(j).getId());
                                        homeRoom.setRoomid(permissionBean.getData().get(j).getRoomid());
                                        homeRoom.setUserid(permissionBean.getData().get(j).getUserid());
                                        childList.add(homeRoom);
                                    }
                                }
                                roomList.add(childList);
                            }
                            permissionExpandAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void updatePermission(String request) {
        // The body is sent as JSON text, not as form fields.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpUtils.postString()
                .url("https://www.room-api.example/wanTest01/homeuserroom/updatestatus")
                .content(request)
                .mediaType(JSON)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged; no toast is shown and the screen stays
                        // open.
                        Log.e(TAG, "修改房间权限异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "修改房间权限response=" + response);
                        // Only a body of exactly "true" counts as success, and the screen then
                        // closes. Any other body, even "true" with whitespace, shows the failure
                        // toast and stays.
                        if (response.equals("true")) {
                            Toast.makeText(RoomPermission.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(RoomPermission.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }
}
