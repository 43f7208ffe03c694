/*
 * Lets the user pick one room type from eleven fixed rows and posts it as a new room for the floor
 * and home passed in by the caller. Each row has a label and a preset image URL. A row tap toggles
 * that row's Boolean flag and CheckBox, and changeCheckbox clears every other box and flag, so row
 * taps leave at most one box checked. roomName and imageStr carry the current choice. Tapping done
 * sends that choice, with the caller's floor and home values, through addRoom. A second,
 * thread-based request path sends the choice as a form body and reads a JSON reply back on the UI
 * thread.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltetro.zhzj.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Screen for picking one room type from a fixed list and adding it to the floor and home given by
 * the caller. On success it finishes with RESULT_OK and returns "floorId" in
 * the result intent.
 */
public class ChooseRoomActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "ChooseRoomActivity";
    private View back;
    private RelativeLayout keTing, canTing, zhuWo, ciWo, erTongfang, shuFang,
            yimaoJian, chuFang, yangTai, xishuJian, xuanGuan;
    /**
     * These boxes are kept in checkBoxes in the order onCreate adds them, and changeCheckbox walks
     * only that list, so a box left out of it would stay checked beside a new pick.
     */
    private CheckBox xgCheck, ktCheck, ctCheck, zwCheck, cwCheck, etfCheck, sfCheck, ymjCheck, cfCheck, ytCheck, xsjCheck;
    /**
     * roomName and imageStr hold the current pick. roomName is reset to an empty string when a row
     * is deselected, and done checks it, while imageStr keeps the last picked URL. urlStr is only
     * built by the form-body request.
     */
    private String username, roomName, imageStr, urlStr, floorName;
    List<CheckBox> checkBoxes;
    /**
     * floorId and homeId come from the launching intent and are 0 when the extra is absent; fid is
     * only read by the form-body request.
     */
    private int fid, homeId, floorId;
    private TextView done;
    private String id;
    /**
     * One flag per row, true while that row is the selected one. keTing uses check1, xuanGuan
     * check2 and erTongfang check11, so the numbers do not follow the order of the row fields.
     * They are boxed but only ever assigned true or false, so the !flag tests never unbox null.
     */
    private Boolean check1 = false, check2 = false, check3 = false, check4 = false, check5 = false, check6 = false,
            check7 = false, check8 = false, check9 = false, check10 = false, check11 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.choose_room_layout);
        super.onCreate(savedInstanceState);
        // A missing extra leaves floorId and homeId at 0 and floorName null. addRoom sends these
        // through string concatenation, so a null floorName goes out as the text "null".
        floorId = getIntent().getIntExtra("floorId", 0);
        homeId = getIntent().getIntExtra("homeId", 0);
        floorName = getIntent().getStringExtra("floorName");
        // This list must exist before the checkbox lookups below add to it.
        checkBoxes = new ArrayList<>();
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        xuanGuan = findViewById(R.id.xuanGuan);
        xuanGuan.setOnClickListener(this);
        keTing = findViewById(R.id.keTing);
        keTing.setOnClickListener(this);
        canTing = findViewById(R.id.canTing);
        canTing.setOnClickListener(this);
        zhuWo = findViewById(R.id.zhuWo);
        zhuWo.setOnClickListener(this);
        ciWo = findViewById(R.id.ciWo);
        ciWo.setOnClickListener(this);
        erTongfang = findViewById(R.id.erTongfang);
        erTongfang.setOnClickListener(this);
        shuFang = findViewById(R.id.shuFang);
        shuFang.setOnClickListener(this);
        yimaoJian = findViewById(R.id.yimaoJian);
        yimaoJian.setOnClickListener(this);
        chuFang = findViewById(R.id.chuFang);
        chuFang.setOnClickListener(this);
        yangTai = findViewById(R.id.yangTai);
        yangTai.setOnClickListener(this);
        xishuJian = findViewById(R.id.xishuJian);
        xishuJian.setOnClickListener(this);
        // Each box is added right after lookup, so xgCheck is first in the list changeCheckbox
        // walks.
        xgCheck = findViewById(R.id.xgCheck);
        checkBoxes.add(xgCheck);
        ktCheck = findViewById(R.id.ktCheck);
        checkBoxes.add(ktCheck);
        ctCheck = findViewById(R.id.ctCheck);
        checkBoxes.add(ctCheck);
        zwCheck = findViewById(R.id.zwCheck);
        checkBoxes.add(zwCheck);
        cwCheck = findViewById(R.id.cwCheck);
        checkBoxes.add(cwCheck);
        etfCheck = findViewById(R.id.etfCheck);
        checkBoxes.add(etfCheck);
        sfCheck = findViewById(R.id.sfCheck);
        checkBoxes.add(sfCheck);
        ymjCheck = findViewById(R.id.ymjCheck);
        checkBoxes.add(ymjCheck);
        cfCheck = findViewById(R.id.cfCheck);
        checkBoxes.add(cfCheck);
        ytCheck = findViewById(R.id.ytCheck);
        checkBoxes.add(ytCheck);
        xsjCheck = findViewById(R.id.xsjCheck);
        checkBoxes.add(xsjCheck);
        done = findViewById(R.id.done);
        done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every row case follows one toggle pattern. If the row's flag is false, its box is
        // checked, changeCheckbox unchecks the rest and clears all flags, then roomName, imageStr
        // and the row's flag are set. If the flag is true, the box is unchecked and roomName is
        // emptied. Example: tap keTing, then canTing. check3 is false, so ctCheck is checked,
        // changeCheckbox unchecks ktCheck and resets check1, and roomName becomes the canTing
        // label.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xuanGuan:
                if (!check2) {
                    xgCheck.setChecked(true);
                    changeCheckbox(xgCheck);
                    roomName = "玄关";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701135519.jpg";
                    // The flag is set only after changeCheckbox, which clears every flag. Set
                    // earlier, it would be wiped, and the next tap on this row would select it
                    // again instead of deselecting it.
                    check2 = true;
                } else {
                    // On deselect the box and flag are cleared and roomName is emptied, but
                    // imageStr keeps this row's URL until another row is picked.
                    xgCheck.setChecked(false);
                    roomName = "";
                    check2 = false;
                }
                break;
            case R.id.keTing:
                if (!check1) {
                    ktCheck.setChecked(true);
                    changeCheckbox(ktCheck);
                    roomName = "客厅";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701135338.jpg";
                    check1 = true;
                } else {
                    ktCheck.setChecked(false);
                    roomName = "";
                    check1 = false;
                }
                break;
            case R.id.canTing:
                if (!check3) {
                    ctCheck.setChecked(true);
                    changeCheckbox(ctCheck);
                    roomName = "餐厅";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701135613.jpg";
                    check3 = true;
                } else {
                    ctCheck.setChecked(false);
                    roomName = "";
                    check3 = false;
                }
                break;
            case R.id.zhuWo:
                if (!check4) {
                    zwCheck.setChecked(true);
                    changeCheckbox(zwCheck);
                    roomName = "主卧";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701135651.jpg";
                    check4 = true;
                } else {
                    zwCheck.setChecked(false);
                    roomName = "";
                    check4 = false;
                }
                break;
            case R.id.ciWo:
                if (!check5) {
                    cwCheck.setChecked(true);
                    changeCheckbox(cwCheck);
                    roomName = "次卧";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/218/room/ciwo.jpg";
                    check5 = true;
                } else {
                    cwCheck.setChecked(false);
                    roomName = "";
                    check5 = false;
                }
                break;
            case R.id.shuFang:
                if (!check6) {
                    sfCheck.setChecked(true);
                    changeCheckbox(sfCheck);
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701135830.jpg";
                    roomName = "书房";
                    check6 = true;
                } else {
                    sfCheck.setChecked(false);
                    roomName = "";
                    check6 = false;
                }
                break;
            case R.id.erTongfang:
                // This row is tracked by check11, not by the next flag in sequence.
                if (!check11) {
                    etfCheck.setChecked(true);
                    changeCheckbox(etfCheck);
                    roomName = "儿童房";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701140131.jpg";
                    check11 = true;
                } else {
                    etfCheck.setChecked(false);
                    roomName = "";
                    check11 = false;
                }
                break;
            case R.id.yimaoJian:
                if (!check7) {
                    ymjCheck.setChecked(true);
                    changeCheckbox(ymjCheck);
                    roomName = "衣帽间";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701135911.jpg";
                    check7 = true;
                } else {
                    ymjCheck.setChecked(false);
                    roomName = "";
                    check7 = false;
                }
                break;
            case R.id.chuFang:
                if (!check8) {
                    cfCheck.setChecked(true);
                    changeCheckbox(cfCheck);
                    roomName = "厨房";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701135947.jpg";
                    check8 = true;
                } else {
                    cfCheck.setChecked(false);
                    roomName = "";
                    check8 = false;
                }
                break;
            case R.id.yangTai:
                if (!check9) {
                    ytCheck.setChecked(true);
                    changeCheckbox(ytCheck);
                    roomName = "阳台";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701140027.jpg";
                    check9 = true;
                } else {
                    ytCheck.setChecked(false);
                    roomName = "";
                    check9 = false;
                }
                break;
            case R.id.xishuJian:
                if (!check10) {
                    xsjCheck.setChecked(true);
                    changeCheckbox(xsjCheck);
                    roomName = "洗漱间";
                    imageStr = "http://images.example/tongyonApi/images/homeapp/254/room/120190701140104.jpg";
                    check10 = true;
                } else {
                    xsjCheck.setChecked(false);
                    roomName = "";
                    check10 = false;
                }
                break;
            case R.id.done:
                // roomName is empty both before any pick (null, which TextUtils.isEmpty also
                // treats as empty) and after the chosen row is tapped a second time. Either case
                // shows a toast and sends nothing.
                Log.e(TAG, "roomName  = " + roomName);
                if (TextUtils.isEmpty(roomName)) {
                    Toast.makeText(this, "请先选择房间", Toast.LENGTH_SHORT).show();
                } else {
                    addRoom();
                }
                break;
            default:
                break;
        }
    }

    // Unchecks every checkbox except the given one
    private void changeCheckbox(CheckBox checkbox) {
        // A box whose id matches the argument is left untouched. With a single selected box, every
        // other box ends up unchecked, and every row's flag is cleared so that the next tap on an
        // unchecked row selects it; the caller then sets its own row's flag.
        check1 = check2 = check3 = check4 = check5 = check6 = check7 = check8 = check9 = check10 = check11 = false;
        // Boxes are matched by view id, so any other box that shares the passed box's id would be
        // skipped and keep its state.
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkbox.getId() != checkBoxes.get(i).getId()) {
                checkBoxes.get(i).setChecked(false);
            }
        }
    }

    /**
     * Runs the request on a new background thread, because Android refuses network I/O on the main
     * thread. The form body is written first. The reply is then read line by line and joined
     * without line breaks, and the text is handed to showResponse. Any exception is only printed,
     * so a failure leaves the screen as it was.
     */
    private void sendRequestWithHttpURLConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL("https://legacy.example/ankan/Demofamily/addRoom");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded;charset=utf-8");

                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    // Builds the form body from the current pick in key=value pairs joined by &;
                    // with fid still 0 the body ends in "&fid=0".
                    urlStr = "username=" + username + "&name=" + roomName + "&image=" + imageStr + "&fid=" + fid;
                    // getBytes() uses the platform default charset, which on Android is UTF-8, the
                    // same as the declared content type.
                    byte[] tmpData = urlStr.toString().getBytes();
                    os.write(tmpData);

                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);

                    // getInputStream sends the request and waits for the reply; an HTTP status of
                    // 400 or above throws here and lands in the catch.
                    InputStream inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    showResponse(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The reader is closed and the connection dropped whether or not the read
                    // succeeded; each is null-checked because the failure may come before it was
                    // created.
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

    /**
     * Switches to the UI thread because it is called from the worker thread, and the toast,
     * setResult and finish belong on the main thread. Gson parses the reply into a Map. Only a
     * "message" value equal to the fixed success string finishes the screen; any other value shows
     * a failure toast.
     */
    private void showResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                Map<String, String> map = gson.fromJson(response, Map.class);
                if (map.get("message").equals("成功")) {
                    // This path returns no data intent.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ChooseRoomActivity.this, "添加房间失败，请检查网络连接状况", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts the current pick with the caller's floor and home values as form parameters. The "" +
     * prefix turns each value into text, so floorId 3 is sent as "3" and a null floorName as
     * "null". Errors are only logged, which leaves the screen open so done can be tapped again.
     */
    private void addRoom() {
        OkHttpUtils.post()
                .url("https://api.example/wanTest01/homeroom/add")
                .addParams("roomname", roomName)
                .addParams("roomimgurl", "" + imageStr)
                .addParams("floorname", "" + floorName)
                .addParams("floorid", "" + floorId)
                .addParams("homeid", "" + homeId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "添加房间异常==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e(TAG, "添加房间response==" + response);
                        // The comparison is exact: a body such as "false", or "true" with
                        // surrounding whitespace, does nothing and leaves the screen open with no
                        // message.
                        if (response.equals("true")) {
                            Intent intent = new Intent();
                            // This hands the caller the floor the room was added to; setResult
                            // comes before finish so that the data is delivered.
                            intent.putExtra("floorId", floorId);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });

    }
}
