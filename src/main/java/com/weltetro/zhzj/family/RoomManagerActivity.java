/*
 * Shows the rooms the server returns for the stored user name in a grid, and opens screens to add
 * or edit a room. onCreate reads the family id and user name from ShouyeFragment.preferences,
 * shows a progress dialog that a timer dismisses, and calls sendRequestWithHttpURLConnection,
 * which fetches on a worker thread. That thread hands the reply to showResponse on the UI thread,
 * which parses it with Gson and sends each non-empty room list through handler. handleMessage
 * refills idList and calls initData to rebuild the adapter and listeners. A result from either
 * child screen under its request code runs the same request again, so the grid is rebuilt from the
 * server.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltetro.zhzj.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间管理 GridView
 */
public class RoomManagerActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {


    private static final String TAG = "RoomManagerActivity";
    private View back;
    private GridView gridView;

    private GridAdapter gridAdapter;

    /**
     * Set from the last roomlist that showResponse read; the long-click listener in initData uses
     * that method's own parameter of the same name.
     */
    private List<Map<String, Object>> list; // 房间管理 列表

    private String username; // 用户名
    private String roomid; //房间id
    private String id;  //家庭id
    /**
     * Built from id by dropping its last two characters and parsing the rest: "12.0" becomes 12.
     * It is set in onCreate and again from the server reply.
     */
    private int fid;  //家庭id int类型
    private Dialog progressDialog;

    private List<Room> datas = new ArrayList<Room>();
    /**
     * Created on the main thread, so the dismiss runnable runs there and may touch the dialog.
     */
    private Handler timerHandler = new Handler();
    // handler 关闭 progressDialog方法
    private Runnable runnable = new Runnable() {
        // Reposts itself, so after the first second dismiss() runs again every second until
        // removeCallbacks(runnable) is called, at the latest in onDestroy.
        public void run() {
            progressDialog.dismiss();
            timerHandler.postDelayed(this, 1000);

        }
    };
    /**
     * Room ids in grid order, filled by handleMessage. Each element is whatever Gson produced for
     * "id", which for a JSON number is a Double such as 5.0.
     */
    ArrayList idList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.room_manager_layout);

        super.onCreate(savedInstanceState);

        // The dialog is cancelable, so the back key can close it before the timer does.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        // Removing any pending copy first leaves exactly one runnable queued.
        timerHandler.removeCallbacks(runnable);
        timerHandler.postDelayed(runnable, 1000);

        idList = new ArrayList();
        // 获取家庭信息：取得存储的 id 和 username 字符串
        try {
            // Any failure here, such as a null preferences object or an empty id making
            // substring(0, -2) throw, is only logged. fid then keeps its earlier value, 0 on a
            // fresh activity. username is already set when the parse fails.
            id = ShouyeFragment.preferences.getString("id", "");
            username = ShouyeFragment.preferences.getString("userName", "");
            // Example: "12.0" loses two characters to "12", which parses to 12.
            fid = Integer.parseInt(id.substring(0, id.length() - 2));
            Log.e(TAG, "家庭 id = " + id);
            Log.e(TAG, "用户 = " + username);
            Log.e(TAG, "家庭int fid = " + fid);
        } catch (Exception e) {
            Log.e(TAG, "exception==" + e.getMessage());
        }

        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        gridView = findViewById(R.id.gv);
        // 发送网络请求
        sendRequestWithHttpURLConnection();

    }

    // 初始化 或刷新 页面
    private void initData(final List<Map<String, Object>> list) {
        // Runs on every refresh. A new adapter and new listeners replace the old ones, because a
        // GridView keeps only one listener of each kind.
        gridAdapter = new GridAdapter(this, list); // 创建一个 GridView 适配器
        gridView.setAdapter(gridAdapter);   //  传入GridView 适配器的 Adapter

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == parent.getChildCount()) {
                    Log.e("tag", "OnItem = " + position);
                    startActivity(new Intent(RoomManagerActivity.this, ChooseRoomActivity.class));

                }
                gridAdapter.notifyDataSetChanged();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The last cell (the adapter's count - 1, also when the grid scrolls) opens room
                // selection, with ChooseRe as the request code. Every other position indexes idList
                // and roomImageName, so both must follow the grid order.
                if (position == parent.getCount() - 1) {

                    Intent intent = new Intent(RoomManagerActivity.this, ChooseRoomActivity.class);
                    startActivityForResult(intent, ChooseRe);


                } else {
                    // The Double's text loses its last two characters: 5.0 gives "5.0", then "5".
                    roomid = idList.get(position).toString();
                    roomid = roomid.substring(0, roomid.length() - 2);
                    Intent intent = new Intent(RoomManagerActivity.this, RoomUpdataActivity.class);
                    intent.putExtra("roomid", roomid);
                    intent.putExtra("roomPic", ShouyeFragment.roomImageName.get(position));
                    startActivityForResult(intent, UpdataRe);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past list.size() are ignored. Any room cell flips delete mode
                // for the whole adapter, on and off on alternate presses.
                if (position < list.size()) {//判断是否为空项
                    if (isShowDelete) {
                        isShowDelete = false;
                        gridAdapter.setIsShowDelete(isShowDelete);
                    } else {
                        isShowDelete = true;
                        gridAdapter.setIsShowDelete(isShowDelete);
                    }
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    /**
     * Starts false and is kept across refreshes; only long presses pass it to the adapter.
     */
    private boolean isShowDelete;


    // 发送网络请求 获取房间列表
    private void sendRequestWithHttpURLConnection() {
        // Network I/O runs on a new thread. Every call, from onCreate or onActivityResult, starts
        // its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL("https://www.family-api.example/ankan/Demofamily/list");
                    connection = (HttpURLConnection) url.openConnection();
                    // POST with a form-encoded body; the request is sent when the output stream is
                    // opened and the response read.
                    connection.setRequestMethod("POST");
                    //设置编码格式
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    // The body is username=<name> without URL encoding. A null username gives
                    // "username=null", by Java string concatenation.
                    urlStr = "username=" + username;
                    dos.write(urlStr.toString().getBytes());
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which leaves a JSON reply intact.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    //将返回的数据拿到show方法中进行解析
                    showResponse(response.toString());
                } catch (Exception e) {
                    // Any failure is only printed, including an HTTP error status, where
                    // getInputStream throws. showResponse is then not called, so the grid keeps
                    // its old content.
                    e.printStackTrace();
                } finally {
                    // The reader is closed before the connection is released, whether or not the
                    // request succeeded.
                    if (reader != null) {
                        try {
                            reader.close();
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


    // 在 UI 线程中解析返回数据并更新界面
    private void showResponse(final String response) {
        // Everything below runs on the UI thread because the empty-list branch sets the grid's
        // adapter directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 使用 Gson 解析返回数据
                Gson gson = new Gson();
                // Parsing into an untyped Map turns every JSON number into a Double, which is why
                // ids are later cut by two characters.
                Map<String, Object> map = gson.fromJson(response, Map.class);
                // An empty string in "data" means there is nothing to show; only the toast runs.
                if (!map.get("data").equals("")) {
                    // Written back as JSON, e.g. [{"id":12.0,"roomlist":[...]}], so names and paths
                    // come through whole.
                    String data = gson.toJson(map.get("data"));
                    Log.e("tag", "data = " + data);
                    data = data.trim();
                    data.trim();
                    // A raw List type, so each element comes back as a map keyed by field name.
                    Type type = new TypeToken<List>() {
                    }.getType();
                    List<Map<String, Object>> datas = gson.fromJson(data, type);   //获取数据对象
                    // An empty array skips everything, leaving the grid as it was.
                    if (!data.equals("[]")) {
                        // The family id is taken from the first entry only and replaces the one
                        // read from preferences.
                        id = datas.get(0).get("id").toString();  //获取家庭id
                        fid = Integer.parseInt(id.substring(0, id.length() - 2));
                        // With several families, each non-empty room list is sent in turn. The
                        // handler processes them in order, so the last one stays on screen.
                        for (int i = 0; i < datas.size(); i++) {
                            if (!data.equals("[]") || !datas.get(i).get("roomlist").equals("[]")) {
                                list = (List<Map<String, Object>>) datas.get(i).get("roomlist");

                                if (list.size() != 0) {

                                    Map<String, Object> map1 = new HashMap<>();
                                    Message msg = new Message();
                                    // The rooms travel under the key "list", which is the key
                                    // handleMessage reads.
                                    map1.put("list", datas.get(i).get("roomlist"));
                                    msg.obj = map1;
                                    // 交给 handler 更新视图
                                    handler.sendMessage(msg);

                                } else {

                                    // With no rooms the grid gets an adapter over the empty list.
                                    // Any click then opens room selection, without a request code,
                                    // so returning from it does not refresh.
                                    gridAdapter = new GridAdapter(RoomManagerActivity.this, list);
                                    gridView.setAdapter(gridAdapter);

                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            startActivity(new Intent(RoomManagerActivity.this, ChooseRoomActivity.class));
                                            gridAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    }

                } else {
                    Toast.makeText(RoomManagerActivity.this, "", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting dismiss runnable, which would otherwise keep running after the
        // activity is gone.
        timerHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Rebuilt on the worker thread for each request.
     */
    private String urlStr;  // 请求参数

    @Override
    public boolean onLongClick(View view) {
        // Returns false, leaving the long click unconsumed.
        return false;
    }

    /**
     * UpdataRe refreshes only on resultCode 1. ChooseRe refreshes only on RESULT_OK.
     * Any other combination does nothing.
     */
    int UpdataRe = 10000;
    /**
     * Request codes for RoomUpdataActivity and ChooseRoomActivity. onActivityResult tells the two
     * results apart by them.
     */
    int ChooseRe = 20000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tag", "onActivityResult = " + resultCode);
        // 1 is RESULT_FIRST_USER and RESULT_OK is -1, so at most one of the two blocks runs for a
        // result.
        if (resultCode == 1) {
            Log.e("tag", "onResult3");
            if (requestCode == UpdataRe) {
                Log.e("tag", "onActivityResult");
                // 发送网络请求
                sendRequestWithHttpURLConnection();
            }
        }
        if (resultCode == RESULT_OK) {
            Log.e("tag", "onResult2");
            if (requestCode == ChooseRe) {
                Log.e("tag", "onResult");
                // 发送网络请求
                sendRequestWithHttpURLConnection();
            }
        }


    }

    /**
     * 在 UI 线程中用返回的房间列表刷新页面
     */
    private Handler handler = new Handler() {
        // The Handler is built without a Looper while the activity is constructed on the main
        // thread, so handleMessage runs there and may update views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("TAG", "handleC " + msg);
            if (msg.obj != null) {
                try {
                    Map<String, Object> mapc = (Map<String, Object>) msg.obj;
                    if (mapc != null) {
                        // A wrong type or a missing "list" key ends in the catch, which only logs.
                        // idList and the grid then stay as they were.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) mapc.get("list");

                        // idList 与当前显示的房间列表一一对应
                        idList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            idList.add(list.get(i).get("id"));
                        }
                        // initData runs only after idList is full, so clicks on the new grid index
                        // the new ids.
                        initData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("TAG", "bitmap: ");
                }
            }
        }

    };
}
