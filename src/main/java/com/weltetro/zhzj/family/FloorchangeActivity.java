/*
 * Shows a list of floors built from the static group labels and grid_item room arrays, and lets
 * the user add floors up to eight. createDatas turns each grid_item row into a list for the
 * adapter. initFloorData takes the first grid_item.length labels from group as floor names and
 * flattens every room into strArray. The adapter reports a picked room through the handler, which
 * stores its position, index and text and shows them in a toast. sendAddFloor posts a floor on a
 * worker thread, and showResponse logs the JSON message on the UI thread.
 */
package com.weltetro.zhzj.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltetro.zhzj.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloorchangeActivity extends Activity implements View.OnClickListener {
	private  static final  String TAG="FloorchangeActivity";
	public static List<String> datas1 = new ArrayList<String>();
	public static List<String> datas2 = new ArrayList<String>();
	public static HashMap<String, Object> hashMap = null;
	public static ArrayList<HashMap<String, Object>> sonData;
	private ListView lv, lv2;
	/**
	 * These fields are static, so they are shared by every instance and replaced each time
	 * initFloorData runs.
	 */
	private static List<String> floorNames;
	private static FloorchangeAdapter adapter;


	// 一级item的数据
	public static String[] group = { "1", "", "", "", "", "", "", "" };

	// 二级item的数据
	public static String[][] grid_item = { { "A1", "A2" },
			{ "A1", "A2","A3" },
			{ "A1", "A2","A3","C4" },{"sds"} };

	private int fid;
	private String name;
	private String userName;
	List<List<String>> listdatas = new ArrayList<>();
	List<String> strArray = new ArrayList<>();
	private int list1_position;
	int list1_grid;
	String list1_grid_content;
	int index;
	private TextView addFlooor;
	private int floor=1;
	private String urlStr;
	Button mSecondLevel_btn;
	Button mStair_btn;
	TextView mtitle_txt;

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// The adapter packs the tapped floor position, room index and room text into the
				// message Bundle. list1_grid is never assigned, so the toast shows 0 for it.
				list1_position = msg.getData().getInt("LIST_POSITION");
				list1_grid_content = msg.getData().getString("CONTENT");
				index=msg.getData().getInt("INDEX");
				Toast.makeText(FloorchangeActivity.this,
						"已选中"+list1_position+""+index+ ":" + list1_grid + ":" + list1_grid_content,Toast.LENGTH_SHORT).show();

			}
		}

	};

	/**
	 * Builds one list per grid_item row in the same order, so listdatas.get(i) holds floor i's
	 * rooms. Each call appends to listdatas, and onCreate calls it once.
	 */
	private void createDatas() {
		for(String[]td:grid_item)
		{
			List<String>list=new ArrayList<>();
			for(String tds:td)
				list.add(tds);
			listdatas.add(list);
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.floor_layout);
		// createDatas must run first, because initFloorData hands listdatas to the adapter.
		createDatas();
		initView();
	}

	private void initView() {
		lv = findViewById(R.id.lv);
		addFlooor = findViewById(R.id.addFlooor);
		addFlooor.setOnClickListener(this);
		initFloorData();
	}

	public void initFloorData() {
		floorNames = new ArrayList<>();
		// The loop runs over grid_item's 4 rows, so group's first 4 labels become floors: "1" and
		// three empty labels.
		for (int i = 0; i < grid_item.length; i++) {
			floorNames.add(group[i]);
			//使用循环添加数据
			for (int j = 0; j < grid_item[i].length; j++) {
				// strArray ends up holding all 10 room names (2 + 3 + 4 + 1) flattened in row
				// order.
				strArray.add(grid_item[i][j]);
				Log.e("LZ--22222--item值-----", "" + grid_item[i][j]);
			}
		}
		adapter = new FloorchangeAdapter(floorNames, strArray, FloorchangeActivity.this, handler);
		adapter.setDatas(listdatas);
		lv.setAdapter(adapter);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.addFlooor:
			// The cap of 8 matches the 8 slots in group. Without it, floor - 1 would index past
			// the end of the array.
			if (floorNames.size()>=8){
				Toast.makeText(this, "只能添加八层楼", Toast.LENGTH_SHORT).show();
			}else {
				Log.e("tag","floor = "+floorNames.size());
				// The new floor number is one past the current count. For example, 4 floors give
				// floor 5, and "5" is written into group[4], the slot after the last floor, and shown.
				floor=floorNames.size()+1;
				group[floor-1]=""+floor;//新增楼层值
				floorNames.add(group[floor-1]);
				adapter.notifyDataSetChanged();
				Log.e("tag","group = "+group[floor-1]);
			}

			break;

		default:
			break;
		}
	}


	private void sendAddFloor() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpURLConnection connection = null;
				BufferedReader reader = null;

				try {
					URL url = new URL("https://www.homehub.example/ankan/Demofamily/addFloor");
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					String charset="UTF-8";
					connection.setRequestProperty("Accept-Charset",charset);
					//设定请求的类型和编码
					connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
					DataOutputStream out = new DataOutputStream(connection.getOutputStream());
					// floor holds the value last set by onClick and starts at 1.
					urlStr ="username="+userName+"&name="+name+"&floor="+floor+"&fid="+fid;
					out.write(urlStr.toString().getBytes());
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					// Reading the input stream sends the request. The reply lines are joined
					// without separators before parsing.
					InputStream in = connection.getInputStream();
					reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					showResponse(response.toString());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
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

	private void showResponse(final String response) {
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Gson gson = new Gson();//获取成功，在json转map
				// Gson parses the JSON object into a map. Only the message field is read and
				// compared with the server's success text.
				Map<String, String> map = gson.fromJson(response, Map.class);
				String message = map.get("message");
				if (message.equals("成功")){
					Log.e("tag","添加成功");
				}else {
					Log.e("tag","添加失败");

				}
			}
		});
	}

}
