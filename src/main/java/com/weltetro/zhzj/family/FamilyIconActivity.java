/*
 * Shows the logged-in user's picture. onCreate builds a request address from the user's phone
 * number, and the inner connector downloads the bytes on a background thread. That thread stores
 * the bytes in the activity's data field and posts them in a message to the handler. The handler
 * decodes them into a Bitmap and sets it on the image view on the main thread. The back view
 * closes the screen.
 */
package com.weltetro.zhzj.family;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.weltetro.zhzj.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class FamilyIconActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "FamilyIconActivity";

	private ImageView image;
	/**
	 * Because this is an inner class, the connector can write the activity's data field and reach
	 * the handler.
	 */
	private Connector connector = new ConnectorSeriver();;
	byte[] data;
	private String username;
	private View back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.familyicon_layout);
		super.onCreate(savedInstanceState);
		image = findViewById(R.id.image);

		// The phone number is URL-encoded as UTF-8 before it goes into the query, so characters
		// such as '+' are escaped. Any failure here is only printed, and the image stays empty.
		username = LoginBusiness.getUserInfo().userPhone;
		try {
			connector
					.loadRawDataFromURL("https://www.homehub.example/ankan/man/tup?name="
							+ URLEncoder.encode(username, "UTF-8") + "&type=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
back = findViewById(R.id.back);
back.setOnClickListener(this);
}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}
		public interface Connector {
			byte[] loadRawDataFromURL(String urlStr) throws Exception;
		}

		public class ConnectorSeriver implements Connector {
			@Override
			public byte[] loadRawDataFromURL(final String urlStr)
					throws Exception {
				// The download runs off the main thread, and the method returns at once with
				// whatever the activity's data field already held. The image therefore arrives
				// only through the handler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							URL url = new URL(urlStr);
							HttpURLConnection urlConnection = (HttpURLConnection) url
									.openConnection();
							InputStream is = urlConnection.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(
									is);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Reads in 2048-byte chunks and writes only len bytes each time, so
							// the last partial chunk adds no padding.
							byte[] data = new byte[2048];
							int len = 0;
							while ((len = bis.read(data)) != -1) {
								baos.write(data, 0, len);
							}
							urlConnection.disconnect();
							is.close();
							FamilyIconActivity.this.data = baos.toByteArray();
							// what stays 0 on a new Message, which is the value the handler checks
							// for.
							Message msg = new Message();
							msg.obj = FamilyIconActivity.this.data;
							handle.sendMessage(msg);
							baos.flush();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
				return data;
			}
		}
		private Handler handle = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Only messages whose what is 0 are decoded, and that is what the download thread
				// sends.
				if (msg.what == 0) {
					byte[] picture = null;
					picture = (byte[]) msg.obj;
					Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0,
							picture.length);
					image.setImageBitmap(bitmap);
				}
			}

		};

	}
