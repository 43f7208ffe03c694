/*
 * Shows and edits the signed-in user's profile: phone, nickname, gateway switch, avatar and
 * logout. State is split between the "userInfo" SharedPreferences and static fields in
 * MyApplication and PreferenceUtil. Tapping the avatar row opens a bottom sheet; "local picture"
 * checks storage permission and launches the image picker. onActivityResult then calls doPhoto to
 * resolve a file path, shows a circular preview and starts upLoadImage on a worker thread. That
 * upload is followed by a profile update whose returned URL is saved back to preferences. Logout
 * clears the stored home, floor, room and role ids and returns to StartActivity.
 */
package com.weltetro.zhzj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.family.bean.ImageBean;
import com.weltetro.zhzj.util.MyFileUtil;
import com.weltetro.zhzj.util.PreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInforActivity extends Activity{

    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by the gateway toggle, logout and upload callbacks; each of them
     * commits right after writing.
     */
    private SharedPreferences.Editor editor;
    private View back;

    private RelativeLayout nameLayout;
    private TextView myUserName;
    private ImageView wangGuanImag;

    private RelativeLayout imageIcon;
    private ImageView image;

    /**
     * Loading dialog shown during onCreate and dismissed by runnable about one second later.
     */
    private Dialog progressDialog;
    private Handler timerHandler = new Handler();
    private String userName;

    private TextView myName;
    private TextView myPhone;
    private RelativeLayout loginOut;
    /**
     * Built on first use by accountShowinfoDialog, reused afterwards, and dismissed in onDestroy.
     */
    private ASlideDialog infoDialog;

    /**
     * Kept between picks; doPhoto replaces it only for SELECT_PIC_BY_PICK_PHOTO results.
     */
    private Uri photoUri;
    /**
     * Absolute path of the picked image, or null when the pick failed or was not a png/jpg file;
     * read by onActivityResult right after doPhoto.
     */
    private String picPath;
    public static final String KEY_PHOTO_PATH = "photo_path";
    private Intent lastIntent;
    private static final String TAG = "PersonInforActivity";
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    private static final int REQUEST_STORAGE = 7;
    /**
     * Dismisses the loading dialog, then reposts itself every 1000 ms. It keeps running until
     * onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.person_infor_layout);
        super.onCreate(savedInstanceState);
        // Keys read and written under "userInfo" in this activity: wangguan, userprotrait,
        // username, homeId, floorId, roomId, roleId and nickName.
        sharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
        // Removing first ensures only one copy of runnable is pending.
        timerHandler.removeCallbacks(runnable);
        timerHandler.postDelayed(runnable,1000);

        // Must already be non-null, since length() is called on it below.
        userName = MyApplication.userName;
        myPhone = findViewById(R.id.phone);
        myName = findViewById(R.id.name);
        back = findViewById(R.id.back);
        nameLayout = findViewById(R.id.nameLayout);
        myUserName =findViewById(R.id.my_username_textview) ;
        imageIcon = findViewById(R.id.imageIcon);
        loginOut = findViewById(R.id.login_out);
        image =findViewById(R.id.image);
        wangGuanImag = findViewById(R.id.wangguan_image);
        imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountShowinfoDialog();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog("退出登录", "退出登录将无法控制设备，无法收到消息提醒，确定要退出吗？","确定","取消");
            }
        });

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInforActivity.this,UserNameActivity.class);
                intent.putExtra("userprotrait",sharedPreferences.getString("userprotrait",""));
                startActivity(intent);
            }
        });


        // Only an 11-character account name is treated as a phone number and shown; any other
        // length leaves the phone field as laid out.
        if (userName.length() == 11){
            myPhone.setText(userName);
        }
        // The gateway icon reflects the stored "wangguan" flag, which defaults to false (closed
        // icon).
        if(sharedPreferences.getBoolean("wangguan",false)){
            wangGuanImag.setImageResource(R.drawable.open);
        }else{
            wangGuanImag.setImageResource(R.drawable.close);

        }
        wangGuanImag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and commits synchronously, then rereads it so the icon matches
                // what was saved.
                boolean wangguan = sharedPreferences.getBoolean("wangguan",false);
                editor.putBoolean("wangguan", !wangguan);
                editor.commit();
                if(sharedPreferences.getBoolean("wangguan",false)){
                    wangGuanImag.setImageResource(R.drawable.open);
                }else{
                    wangGuanImag.setImageResource(R.drawable.close);

                }

            }
        });
        // Loads the saved avatar URL in the background. An empty value means no avatar, and errors
        // are swallowed, so the default image stays. The decoded bitmap is cropped to a circle and
        // applied on the UI thread.
        new Thread(){
            @Override
            public void run() {
                String portrait = sharedPreferences.getString("userprotrait","");
                if (portrait != ""){
                    try {
                        OkHttpUtils.get().url(portrait)
                                .build()
                                .execute(new BitmapCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                    }
                                    @Override
                                    public void onResponse(final Bitmap response, int id) {
                                        if (response != null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    image.setImageBitmap(createCircleImage(response));
                                                }
                                            });
                                        }

                                    }
                                });

                    } catch (Exception e) {

                    }
                }
            }
        }.start();
    }


    /**
     * Confirmation dialog for logout; the negative button has a null listener, so it only closes
     * the dialog. On success the activity held in ActivityManager.activity is finished, the cached
     * nickname is cleared, and the ids are reset to 0 and persisted. The stored nickname becomes
     * "未设置" before StartActivity opens and this screen closes. On failure only a toast with the
     * SDK message is shown.
     */
    private void dialog(String title,String msg,String OK,String cancel){
        new AlertDialog.Builder(PersonInforActivity.this).setTitle(title).setMessage(msg)
                .setPositiveButton(OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //退出登录
                        LoginBusiness.logout(new ILogoutCallback() {
                            @Override
                            public void onLogoutSuccess() {
                                Toast.makeText(PersonInforActivity.this, getString(R.string.account_logout_success), Toast.LENGTH_SHORT).show();
                                ActivityManager.activity.finish();
                                PreferenceUtil.MYNICHENGNAME = "";
                                MyApplication.homeId = 0;
                                MyApplication.roomId = 0;
                                MyApplication.floorId = 0;
                                MyApplication.roleId = 0;
                                editor.putInt("homeId", MyApplication.homeId);
                                editor.putInt("floorId", MyApplication.floorId);
                                editor.putInt("roomId", MyApplication.roomId);
                                editor.putInt("roleId", MyApplication.roleId);
                                editor.putString("nickName", "未设置");
                                editor.commit();
                                Intent intent = new Intent(PersonInforActivity.this, StartActivity.class);
                                startActivity(intent);
                                finish();

                            }

                            @Override
                            public void onLogoutFailed(int code, String message) {
                                Toast.makeText(PersonInforActivity.this, getString(R.string.account_logout_failed) + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }

    /**
     * Builds the bottom sheet and wires its three buttons on the first call; later calls just show
     * it again. The take-photo button only hides the sheet.
     */
    private void accountShowinfoDialog() {
        if (infoDialog == null) {
            infoDialog = ASlideDialog.newInstance(this, ASlideDialog.Gravity.Bottom, R.layout.pic_menu_layout);

            infoDialog.findViewById(R.id.takepic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountHideinfoDialog();
                }
            });

            infoDialog.findViewById(R.id.pic_local).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The permission check or picker launch starts before the sheet is hidden.
                    requestChoosePhoto(view);
                    accountHideinfoDialog();
                }
            });

            infoDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    accountHideinfoDialog();
                }
            });

            infoDialog.show();
            infoDialog.setCanceledOnTouchOutside(true);

        } else {
            infoDialog.show();
        }
    }

    private void accountHideinfoDialog() {
        if (infoDialog != null) {
            infoDialog.hide();
        }
    }




    /**
     * If storage permission is missing, this only asks for it and does not open the picker, so the
     * user must tap again after granting. choosePhoto repeats the same check.
     */
    public void requestChoosePhoto(View view) {
        if (ContextCompat.checkSelfPermission(PersonInforActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PersonInforActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        } else {
            choosePhoto();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting runnable and closes the sheet, so neither outlives the
        // activity.
        timerHandler.removeCallbacks(runnable);
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
    }


    /**
     * Opens the system picker over external-storage images; the result comes back through
     * onActivityResult with request code 2.
     */
    void choosePhoto() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        }
        else{
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);

        }
    }


    /**
     * Every RESULT_OK result goes through doPhoto first. If picPath stays null or cannot be
     * decoded, no preview is set. The upload thread starts regardless, and upLoadImage does
     * nothing for a null path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            doPhoto(requestCode, intent);
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            if (bitmap != null) {
                image.setImageBitmap(createCircleImage(bitmap));
            }
            new Thread(){
                @Override
                public void run() {
                    upLoadImage(picPath);
                }
            }.start();




        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Compresses the picked file, then posts it as multipart form data with imgurl = userId +
     * "/user" and the image's file name. The response is parsed into an ImageBean. When its status
     * is true, a second post updates the user record with the current nickname and the new image
     * URL. If that server replies data=true, the URL is stored as "userprotrait". A compression
     * IOException is only printed.
     */
    private void upLoadImage(String path) {
        Map<String, String> headers = new HashMap<>();
        if (path != null) {

            File file = new File(path);
            File compressedFile = null;
            try {
                compressedFile = new Compressor(this).compressToFile(file);
                PostFormBuilder builder = OkHttpUtils.post();
                        builder.url("https://hotelapi.company.example/tongyonApi/home/uploadimg")
                        .addParams("imgurl",MyApplication.userId+"/user")
                        .addParams("name",MyFileUtil.getImgName(path));
                        builder.addFile("file", MyFileUtil.getImgName(path),compressedFile)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response, int id) {

                                Gson gson = new Gson();
                                final ImageBean bean = gson.fromJson(response, ImageBean.class);
                                // The three toasts tell the failure points apart: "修改失败！" means
                                // the image upload failed, while "修改失败！！" means the profile update
                                // was refused.
                                if (bean.isStatus()) {
                                    //修改用户信息
                                    OkHttpUtils.post().url("https://www.company.example/wanTest01/homeuser/update")
                                            .addParams("userid", "" + MyApplication.userId)
                                            .addParams("name", myName.getText().toString())
                                            .addParams("protrait",bean.getUrl())
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {

                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        boolean data = jsonObject.getBoolean("data");
                                                        if (data) {

                                                            editor.putString("userprotrait",bean.getUrl());
                                                            editor.commit();
                                                            Toast.makeText(PersonInforActivity.this,"修改成功！",Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Toast.makeText(PersonInforActivity.this,"修改失败！！",Toast.LENGTH_LONG).show();
                                                        }


                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });


                                } else {
                                    Toast.makeText(PersonInforActivity.this,"修改失败！",Toast.LENGTH_LONG).show();

                                }


                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }


            headers.put("enctype", "multipart/form-data");

        }
    }

    /**
     * Resets picPath, then checks that the picker returned an intent with a data URI. It reads the
     * DATA column for that URI to get a file path, and accepts only paths ending in .png, .PNG,
     * .jpg or .JPG. A file such as "a.jpeg" or "a.Png" is rejected with a toast and picPath stays
     * null.
     */
    private void doPhoto(int requestCode, Intent intent) {
        picPath = null;
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {

            if (intent == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();

                return;
            }

            photoUri = intent.getData();
            if (photoUri == null) {

                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();

                return;
            }
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // For any other request code photoUri is not updated, so the previously picked URI is
        // queried again.
        Cursor cursor = managedQuery(photoUri, projection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor
                    .getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            picPath = cursor.getString(columnIndex);

            // Below API 14 the cursor is closed here; from API 14 on it is left to the activity,
            // which manages cursors returned by managedQuery.
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }
        }

        if (picPath != null
                && (picPath.endsWith(".png") || picPath.endsWith(".PNG")
                || picPath.endsWith(".jpg") || picPath
                .endsWith(".JPG"))) {

            // The accepted path is put into this activity's launching intent and reported as
            // RESULT_OK to whoever started it.
            lastIntent = getIntent();
            lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
            this.setResult(Activity.RESULT_OK, lastIntent);
        }

        else {
            picPath = null;
            Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
        }

    }




    //圆形头像
    public static Bitmap createCircleImage(Bitmap source)
    {
        // 圆形图片宽高
        int length = source.getWidth() < source.getHeight() ? source.getWidth() : source.getHeight();
        // The side is the shorter edge; a 300x200 source gives a 200x200 target with a circle of
        // radius 100 centred at (100,100). SRC_IN keeps source pixels only where the circle was
        // drawn. Because the source is drawn at the origin, a wide image keeps its leftmost 200
        // columns.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 创建一个指定宽高的透明图片
        Bitmap target = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // 画一个同等大小的圆
        canvas.drawCircle(length / 2, length / 2, length / 2, paint);
        // 核心代码(取两者交集)
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 将源图画上去
        canvas.drawBitmap(source, 0, 0, paint);
        // 返回这张图片
        return target;
    }

    /**
     * Nickname source: the cached PreferenceUtil.MYNICHENGNAME when it is not empty, otherwise the
     * stored "username", falling back to "未设置". Running this in onStart refreshes the name after
     * returning from UserNameActivity.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (PreferenceUtil.MYNICHENGNAME == ""){
            myName.setText(sharedPreferences.getString("username","未设置"));
        }else {
            myName.setText(PreferenceUtil.MYNICHENGNAME);
        }

    }

    /**
     * Same lookup as onStart, which the lifecycle calls right after onRestart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if(PreferenceUtil.MYNICHENGNAME == ""){
            myName.setText(sharedPreferences.getString("username","未设置"));
        }else {
            myName.setText(PreferenceUtil.MYNICHENGNAME);
        }

    }
}
