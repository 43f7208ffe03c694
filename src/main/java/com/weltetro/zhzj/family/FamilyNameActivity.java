/*
 * Lets the user rename the current home. The text field starts empty, and the save button posts
 * the entered name with MyApplication.homeId to the rename endpoint through OkHttpUtils. Only the
 * exact reply "true" sets RESULT_OK and closes the screen. Errors and other replies are only
 * logged, and the screen stays open.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class FamilyNameActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FamilyNameActivity";
	private Button button;
	private View back;
	private EditText editText;
	private String username;
	int fid;
	private String homeName;
	private TextView textView;
	private String urlStr;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.familyname_layout);
		super.onCreate(savedInstanceState);
		// id, username and fid are not assigned before this point, so these logs print null, null
		// and 0.
		Log.e(TAG, "家庭string id = " + id);
		Log.e(TAG, "用户 = " + username);
		Log.e(TAG, "家庭int fid = " + fid);
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		editText = findViewById(R.id.familyNametext);
		editText.setOnClickListener(this);

		editText.setText("");
		button = findViewById(R.id.familyNameSave);
		button.setOnClickListener(this);
		textView = findViewById(R.id.text);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.back:
			finish();

			break;
		// Tapping the field shows the cursor and moves it to the end of the current text.
		case R.id.familyNametext: {
			homeName = editText.getText().toString();
			editText.setCursorVisible(true);
			editText.setSelection(homeName.length());

		}
			break;
		case R.id.familyNameSave:
			homeName = editText.getText().toString();
			// Only the empty string is rejected, so a name made only of spaces passes and is sent.
			if (homeName.equals("")) {
				Toast.makeText(this, "请输入家庭名字", Toast.LENGTH_SHORT).show();
			} else {
				updateHome();

			}
			break;
		}

	}

	private void updateHome() {
		OkHttpUtils.post()
				.url("https://api.homehub.example/wanTest01/homename/update")
				.addParams("homeid", MyApplication.homeId + "")
				.addParams("homename", homeName)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						Log.e(TAG, "修改家庭名称异常=="+e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						Log.e(TAG, "修改家庭response=="+response);

						// The comparison is exact, so a reply such as "TRUE" or "true" with a
						// trailing newline leaves the screen open.
						if (response.equals("true")) {
							//修改成功
							setResult(Activity.RESULT_OK);
							finish();
						}
					}
				});
	}
}
