/*
 * Edits one room: it shows the room's current picture, lets the user replace it from the camera or
 * the gallery, uploads the replacement, and posts the name and picture address back. onCreate
 * reads the room name, id and image address from the launching intent and shows the picture either
 * by downloading it or by mapping a bundled icon name to a drawable. A new picture travels from
 * onActivityResult through the path resolvers to displayImage, which shows it and calls
 * upLoadImage. The upload's response either swaps imgUrl for the server address or restores it
 * from imageRoom. updateRoom sends whatever imgUrl holds when Save is tapped.
 */
package com.weltetro.zhzj.family;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.ASlideDialog;
import com.weltetro.zhzj.family.bean.ImageBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RoomUpdataActivity extends Activity implements View.OnClickListener {
    private final String TAG = "RoomUpdataActivity";
    //图片路径
    private String imgUrl;
    private EditText roomNameText;
    private RelativeLayout familySave;
    private String edit;
    private View back;
    private LinearLayout imageLayout;
    Intent intent = new Intent();
    //拍照
    private Uri imageUri;
    /**
     * File that takePhoto creates and the camera writes into; onActivityResult reads its path for
     * TAKE_PHOTO, so it has to be set before the camera returns.
     */
    private File output;
    private static final int TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_PICK_IMAGE = 3;

    private int roomId;
    private static final int REQUEST_STORAGE_FOR_CAMERA = 6;
    private static final int REQUEST_STORAGE = 7;
    private String imageRoom;   //房间已保存或已上传的图片地址，上传失败时改回

    ASlideDialog menuDialog;

    /**
     * Recreated and shown before each image load in onCreate and onActivityResult; chooseIcon, the
     * download callbacks and the upload callbacks dismiss whichever instance the field holds at
     * that moment.
     */
    private Dialog progressDialog;
    private ImageView roomImag;
    private MyApplication application;
    private String username;
    private String roomName;
    private String urlStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.update_room_layout);
        super.onCreate(savedInstanceState);

        roomName = getIntent().getStringExtra("roomName");
        // Defaults to 0 when the extra is absent; updateRoom sends it as the string roomid.
        roomId = getIntent().getIntExtra("roomId", 0);
        imgUrl = getIntent().getStringExtra("imgUrl");
        // Seeding imageRoom with the incoming address means a failed upload puts imgUrl back to
        // the room's existing picture rather than to a local path.
        imageRoom = imgUrl;

        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        roomNameText = findViewById(R.id.edit_familyName);
        roomNameText.setText(roomName);
        roomNameText.setOnClickListener(this);
        familySave = findViewById(R.id.familySave);
        familySave.setOnClickListener(this);
        imageLayout = findViewById(R.id.imageLayout);
        imageLayout.setOnClickListener(this);
        roomImag = findViewById(R.id.roomimag);
        // With no image extra, no progress dialog is created and roomImag keeps whatever the
        // layout gives it.
        if(imgUrl != null){
            progressDialog = new Dialog(RoomUpdataActivity.this, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.dialog);
            progressDialog.setCancelable(true);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.show();
            // An address such as one beginning "https" also matches and is downloaded; a bare name
            // like "keting.png" goes to chooseIcon instead.
            if (imgUrl.startsWith("http")) {      //访问网络图片
                setBackImg(imgUrl);
            }else{          //访问默认图片
                chooseIcon(imgUrl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.familySave:
                // The name is read only here, so edits to the field reach the server only when
                // Save is tapped.
                roomName = roomNameText.getText().toString();
                updateRoom();
                break;
            case R.id.edit_familyName:
                roomNameText.setCursorVisible(true);
                edit = roomNameText.getText().toString();
                break;
            case R.id.imageLayout:
                accountShowMenuDialog();
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or photo skips everything, so imgUrl and the shown picture stay as they
        // were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == TAKE_PHOTO) {
                progressDialog = new Dialog(RoomUpdataActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog);
                progressDialog.setCancelable(true);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.show();
                // The camera was given EXTRA_OUTPUT, so the image is read from output rather than
                // from the returned intent.
                if (requestCode == TAKE_PHOTO) {      //拍照的图片已写入 output
                    imgUrl = output.getPath();
                    displayImage(imgUrl);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    handleImageOnKitKat(data);
                } else {
                    handleImageBeforeKitKat(data);
                }
            }

        }
    }

    //为选择的图标显示
    public void chooseIcon(String iconName){
        // Maps a bundled icon name to a drawable: "yushi.png" and "xishujian.png" share one
        // drawable, "woshi.png" reuses the ciwo one, and any unknown name falls back to backgd1.
        // It ends by dismissing progressDialog, so it relies on that dialog having been created
        // first, as onCreate does.
        if (iconName.equals("canting.png")){
            roomImag.setImageResource(R.drawable.bg_canting);
        }else if(iconName.equals("ertongfang.png")){
            roomImag.setImageResource(R.drawable.bg_ertongfang);
        }else if(iconName.equals("xuanguan.png")){
            roomImag.setImageResource(R.drawable.bg_xuanguan);
        }else if(iconName.equals("keting.png")){
            roomImag.setImageResource(R.drawable.bg_keting);
        }else if(iconName.equals("shufang.png")){
            roomImag.setImageResource(R.drawable.bg_shufang);
        }else if(iconName.equals("zhuwo.png")){
            roomImag.setImageResource(R.drawable.bg_zhuwo);
        }else if(iconName.equals("ciwo.png")){
            roomImag.setImageResource(R.drawable.bg_ciwo);
        }else if(iconName.equals("yangtai.png")){
            roomImag.setImageResource(R.drawable.bg_yangtai);
        }else if(iconName.equals("yimaojian.png")){
            roomImag.setImageResource(R.drawable.bg_yimoajian);
        }else if(iconName.equals("yushi.png")){
            roomImag.setImageResource(R.drawable.bg_weishengjian);
        }else if(iconName.equals("xishujian.png")){
            roomImag.setImageResource(R.drawable.bg_weishengjian);
        }else if(iconName.equals("woshi.png")){
            roomImag.setImageResource(R.drawable.bg_ciwo);
        }else if(iconName.equals("chufang.png")){
            roomImag.setImageResource(R.drawable.bg_chufang);
        }else {
            roomImag.setImageResource(R.drawable.backgd1);
        }
        progressDialog.dismiss();
    }

    //图片来源菜单对话框
    private void accountShowMenuDialog() {
        // The menu is built and its three listeners attached only on the first call; later calls
        // show the same instance, which accountHideMenuDialog only hides and never discards.
        if (menuDialog == null) {
            menuDialog = ASlideDialog.newInstance(RoomUpdataActivity.this,
                    ASlideDialog.Gravity.Bottom, R.layout.familypic_menu_layout);
            //拍照
            menuDialog.findViewById(R.id.takepic)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each option hides the menu right after starting its action; the
                            // cancel option only hides it.
                            requestTakePhoto(v);
                            accountHideMenuDialog();
                        }
                    });
            //从相册选择
            menuDialog.findViewById(R.id.pic_local)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestChoosePhoto(v);
                            accountHideMenuDialog();
                        }
                    });
            //取消
            menuDialog.findViewById(R.id.cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            accountHideMenuDialog();
                        }
                    });

            menuDialog.show();

            menuDialog.setCanceledOnTouchOutside(true);
        } else {
            menuDialog.show();
        }
    }

    private void accountHideMenuDialog() {
        if (menuDialog != null) {
            menuDialog.hide();
        }
    }
    public void requestTakePhoto(View view){
        // Without storage write permission this only asks for it with REQUEST_STORAGE, and no
        // photo is started in that branch.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        } else {
            takePhoto();
        }
    }
    public void requestChoosePhoto(View view){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE);
        } else {
            openAlbum();
        }
    }
    //选择相册
    public void openAlbum(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_CODE_PICK_IMAGE);
    }
    //拍照
    void takePhoto(){
        //此处语句创建一个文件夹 叫“拍照”
        File file = new File(Environment.getExternalStorageDirectory(),"拍照");
        if(!file.exists()){
            file.mkdir();
        }
        // Naming by current milliseconds gives each shot a new file; the delete branch only
        // matters if two shots land in the same millisecond.
        output = new File(file,System.currentTimeMillis()+".jpg");
        try {
            if(output.exists()){
                output.delete();
            }
            output.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A file Uri is passed as EXTRA_OUTPUT so the camera writes the full image into output.
        imageUri = Uri.fromFile(output);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        startActivityForResult(intent,TAKE_PHOTO);
    }

    //展示相册图片
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleImageOnKitKat(Intent data) {
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {      //如果是document类型的Uri, 则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "image:42"; the part after the colon becomes
                // the selection _ID=42 against the external images table.
                String id = docId.split(":")[1]; //解析出数字格式的id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imgUrl = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && TextUtils.isDigitsOnly(docId)) {
                // A numeric download id, for example "15", is appended to the public downloads Uri
                // and then queried like any content Uri.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imgUrl = getImagePath(contentUri, null);

            } else {        //其他来源（或非数字 id 的下载）没有文件路径，复制到缓存
                imgUrl = copyToCache(uri);
            }
        }else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            imgUrl = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {    // 如果是file类型的Uri，直接获取图片路径即可
            imgUrl = uri.getPath();
        }
        // imgUrl can be null here when no branch matched, or when the query or the copy found no
        // path.
        Log.e("RoomUpdataActivity","图片路径=="+imgUrl);
        displayImage(imgUrl);// 根据图片路径显示图片
    }

    //把 Uri 指向的图片复制到缓存目录，返回其路径（失败为 null）
    private String copyToCache(Uri uri) {
        // Streams the Uri's content through the content resolver into a cache file named by the
        // current milliseconds, 8 KB at a time, until read returns 0 or -1. Any exception turns
        // into a null return.
        File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        imgUrl = getImagePath(uri, null);
        displayImage(imgUrl);
    }

    /**
     * 通过Uri和selection来获取真实的图片路径
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // Queries with no projection and takes the DATA column of the first row; the result stays
        // null when the cursor is null or has no rows.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
    private void displayImage(String imagePath) {
        Log.e("RoomUpdataActivity","图片路径=="+imgUrl);
        // decodeFile yields null for a missing or undecodable file, which leaves the view empty;
        // the upload then reads imgUrl, which every caller has set to the same path.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        roomImag.setImageBitmap(bitmap);
        upLoadImage();
    }
    /**
     * Compresses the picked file with Compressor and then posts it as a multipart form, with
     * imgurl set to homeId plus "/room" and name set to the last path segment. If compression
     * throws an IOException, nothing is posted.
     */
    private void upLoadImage() {
        Map<String,String> headers=new HashMap<>();
        File file = new File(imgUrl);
        Log.e("RoomUpdataActivity","文件长度"+file.length()+"文件名="+getImgName(imgUrl));
        try {
            File compressedFile = new Compressor(RoomUpdataActivity.this).compressToFile(file);
            Log.e("RoomUpdataActivity","压缩后文件长度"+compressedFile.length()+"文件名="+getImgName(imgUrl));


            PostFormBuilder post = OkHttpUtils.post();
            post.url("https://hotelapi.vendor.example/tongyonApi/home/uploadimg")
             .addParams("imgurl", MyApplication.homeId+"/room")
              .addParams("name", getImgName(imgUrl));
            post.addFile("file", getImgName(imgUrl), compressedFile)
              .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("RoomUpdataActivity","上传异常=="+e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(RoomUpdataActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    // Restoring the previous address keeps a later save from sending a local path
                    // that the server never received.
                    imgUrl = imageRoom;
                    progressDialog.dismiss();
                }
                @Override
                public void onResponse(String response, int id) {
                    Log.e("RoomUpdataActivity","上传response=="+response);
                    Gson gson = new Gson();
                    // A true status makes the returned URL both the current address and the
                    // fallback, so a later failed upload returns to it.
                    ImageBean imageBean = gson.fromJson(response, ImageBean.class);
                    if (imageBean.isStatus()){
                        Toast.makeText(RoomUpdataActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                        imgUrl = imageBean.getUrl();
                        imageRoom = imgUrl;
                        progressDialog.dismiss();
                    } else {
                        Toast.makeText(RoomUpdataActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        imgUrl = imageRoom;
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

        headers.put("enctype", "multipart/form-data");
    }

    /**
     * Posts the room name, the current image address and the id. Only a body that is exactly
     * "true" counts as success and closes the screen; any other body shows a failure toast, and a
     * network error is only logged.
     */
    private void updateRoom(){

        OkHttpUtils.post()
                .url("https://www.vendor.example/wanTest01/homeroom/update")
                .addParams("roomname",roomName)
                .addParams("roomimgurl", imgUrl)
                .addParams("roomid", roomId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("RoomUpdataActivity", "修改房间异常==" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("RoomUpdataActivity", "修改房间response==" + response);
                        if (response.equals("true")) {
                            Toast.makeText(RoomUpdataActivity.this, "修改房间成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else
                        Toast.makeText(RoomUpdataActivity.this, "修改房间失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    //获取图片名
    private String getImgName(String imgUrl) {
        String imgForUrl = "";
        // Backslashes are turned into slashes before splitting, so "/storage/拍照/123.jpg" yields
        // "123.jpg"; a value with no separator, such as "a.jpg", splits into one piece and yields
        // "".
        String[] split = imgUrl.replaceAll("\\\\", "/").split("/");
        if (split.length > 1) {
            int length = split.length;
            String imgName = split[length - 1];
            imgForUrl = imgName;
            System.out.println(imgName);
        }
        return imgForUrl;
    }
    /**
     * Downloads the bitmap and puts it into roomImag; both the error and the success callback
     * dismiss progressDialog.
     */
    private void setBackImg(final String urlStr){
        OkHttpUtils
                .get()
                .url(urlStr)
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("RoomUpdataActivity", "下载图片异常=" + e.getMessage());

                        progressDialog.dismiss();
                    }


                    @Override
                    public void onResponse(Bitmap response, int id) {
                        Log.e("RoomUpdataActivity", "下载图片链接=" + urlStr);

                        roomImag.setImageBitmap(response);
                        progressDialog.dismiss();
                    }
                });
    }
}
