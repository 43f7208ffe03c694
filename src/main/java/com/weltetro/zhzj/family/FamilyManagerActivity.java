/*
 * Manages the current home: it loads and shows the home's name, picture and the user's role, and
 * lets the user rename it, change its picture, open the related screens, or delete it. Every
 * server call goes through OkHttpUtils callbacks that chain into each other. The picture path runs
 * camera or gallery, then upLoadImage, then updateHome, then getHomeInfo, then setBackImg.
 * Deletion runs a confirm dialog, then getDeviceList, then deleteFamily or commonDelete, then
 * getHomeList, which persists a new current home and leaves for another screen. The fields imgUrl,
 * name, imageUri and progressDialog are shared state between those steps.
 */
package com.weltetro.zhzj.family;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weltetro.zhzj.MyApplication;
import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.ASlideDialog;
import com.weltetro.zhzj.activity.MainActivity;
import com.weltetro.zhzj.family.bean.FamilyBean;
import com.weltetro.zhzj.family.bean.FindFamilyByIdBean;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.bean.ImageBean;
import com.weltetro.zhzj.fragment.NewShouyeFragment;
import com.weltetro.zhzj.util.MyFileUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FamilyManagerActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the rename screen; onActivityResult reloads the home info when this code
     * comes back.
     */
    private final int UPDATENAME = 11;
    /**
     * Permission request codes; onRequestPermissionsResult uses them to decide whether a grant
     * should continue to the camera (6) or to the gallery (7).
     */
    private static final int REQUEST_STORAGE_FOR_CAMERA = 6;
    private static final int REQUEST_STORAGE = 7;
    /**
     * Activity request codes for the gallery pick (3) and the camera capture (2); they differ from
     * UPDATENAME (11), so onActivityResult can tell the three results apart.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 3;
    private static final String TAG = "FamilyManager";

    private static final int TAKE_PHOTO = 2;

    private TextView nameText;
    private TextView roleText;
    private ImageView familyImage;
    private Button addBut;
    private FrameLayout addfamily;
    private RelativeLayout familyName, familyPic, familyIcon, myPermission, permission, roomManager, familyDelete;
    /**
     * Set by takePhoto before the camera starts and read back in onActivityResult, so the capture
     * result is decoded from the same file URI the camera wrote to.
     */
    private Uri imageUri;
    private View back;
    private PopupWindow popup;
    private View popupView;
    /**
     * File the camera writes its capture into; imageUri is built from it.
     */
    private File output;
    /**
     * Holds the local file path of the chosen image until the upload succeeds, then the server URL
     * that updateHome sends.
     */
    private String imgUrl;//图片上传成功返回图片路径
    ASlideDialog menuDialog;
    /**
     * One spinner shared by the delete flow and the picture-update flow; each starts a new Dialog
     * here, and later callbacks (setBackImg, getHomeList, commonDelete, getDeviceList) dismiss
     * whichever one is current.
     */
    private Dialog progressDialog;
    private String id;
    private String username;
    private int fid;
    private String urlStr;//图片链接
    /**
     * Current home name from getHomeInfo, sent back unchanged by updateHome so that a picture
     * update keeps the name.
     */
    private String name;
    /**
     * "userInfo" preferences: getHomeList reads userId from here and writes homeId, roleId,
     * floorId and roomId back through editor.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    //圆形截取图片
    public static Bitmap createCircleImage(Bitmap bitmap) {
        //圆形，就按最小的边
        int size = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();
        // Crops to a square the size of the shorter side, then masks it to a circle. Example: a
        // 300x200 bitmap gives size 200, a circle centred at (100,100) with radius 100, and the
        // source drawn at (0,0), so only its top-left 200x200 area can show.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay fully
        // transparent.
        Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        // This circle is the destination mask; with SRC_IN set afterwards, the bitmap shows only
        // where the circle was painted. For an odd size such as 201, integer division gives centre
        // and radius 100.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        /**
         * 取两层绘制的交集。显示上层。
         */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //直接将图片画到画布上
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return circleBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.familymanager_layout);
        super.onCreate(savedInstanceState);
        // Private "userInfo" store; editor is kept in a field so getHomeList can write to it after
        // a delete.
        pref = getSharedPreferences("userInfo",MODE_PRIVATE);
        editor = pref.edit();
        // Binds views and listeners, then starts the first home-info request.
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        nameText = findViewById(R.id.nameText);
        roleText = findViewById(R.id.mText);
        familyImage = findViewById(R.id.familyimage);
        addBut = findViewById(R.id.family_add_btn);
        // Placeholder; showPop replaces it with a fresh PopupWindow each time the plus button is
        // pressed.
        popup = new PopupWindow(this);

        familyName = findViewById(R.id.familyName);
        familyPic = findViewById(R.id.familyPic);
        familyIcon = findViewById(R.id.familyIcon);
        myPermission = findViewById(R.id.myPermission);
        permission = findViewById(R.id.permission);
        roomManager = findViewById(R.id.roomManager);
        familyDelete = findViewById(R.id.familyDelete);

        // Inflated once and reused as the content of every popup that showPop creates.
        popupView = getLayoutInflater().inflate(R.layout.addfamily_popup_layout, null);
        // All rows and buttons route to onClick below, which switches on the view id.
        familyName.setOnClickListener(this);
        familyPic.setOnClickListener(this);
        familyIcon.setOnClickListener(this);
        myPermission.setOnClickListener(this);
        permission.setOnClickListener(this);
        roomManager.setOnClickListener(this);
        familyDelete.setOnClickListener(this);
        back.setOnClickListener(this);
        addBut.setOnClickListener(this);
        initData();//初始化数据
    }

    private void initData() {
        getHomeInfo();//封装家庭信息
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.family_add_btn://加号弹窗
                showPop();
                break;
            case R.id.familyName:

                Intent intent = new Intent(this, FamilyNameActivity.class);
                // Started for a result so that returning from the rename screen triggers
                // getHomeInfo and shows the new name.
                startActivityForResult(intent, UPDATENAME);
                break;
            case R.id.familyIcon:
                startActivity(new Intent(this, FamilyIconActivity.class));
                break;
            case R.id.familyPic:
                accountShowMenuDialog();
                break;
            // Tapping this row does nothing.
            case R.id.myPermission:
                break;
            case R.id.permission:
                Intent intent1 = new Intent(this, PermissionActivity.class);
                startActivity(intent1);
                break;
            case R.id.roomManager:
                startActivity(new Intent(this, NewRoomManageActivity.class));
                break;
            case R.id.familyDelete:
                // Refuses to delete when the shared home list holds exactly one home; otherwise it
                // asks for confirmation first.
                if (NewShouyeFragment.list.size()==1){
                    Toast.makeText(FamilyManagerActivity.this,"当前家庭唯一，不可删除",Toast.LENGTH_SHORT).show();
                }else {
                    dialog("提示","确定删除该家庭吗?","确认","取消",16);
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    //dialog
    private void dialog(String title, String message, String dialogPositiveText, String dialogNegativeText, float ddd) {
        // Generic confirm dialog whose positive button always starts the delete check in
        // getDeviceList; the negative button has no listener, so it just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title)
                .setMessage(message);

        dialog.setPositiveButton(dialogPositiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Deletion does not start here; getDeviceList first checks that no device in the
                // home is still bound.
                getDeviceList();

            }
        }).setNegativeButton(dialogNegativeText, null).show();
    }

    /**
     * 弹窗
     */
    private void showPop() {

        // Width and height are raw pixels (330x250), not dp, so the popup's physical size varies
        // with screen density.
        popup = new PopupWindow(popupView, 330, 250);
        //取得焦点
        popup.setFocusable(true);
        //PopupWindow可触摸
        popup.setTouchable(true);
        //不设置背景，无法实现touch dismiss
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //PopupWindow非阻塞的
        popup.setOutsideTouchable(true);
        // Applies the focus and touch settings above to the new popup before it is shown.
        popup.update();
        // Dims the whole activity window while the popup is open; the dismiss listener below
        // restores it.
        backgroundAlpha(0.8f);
        // Anchored below the plus button, shifted 244px left and 20px down so it lines up under
        // the button.
        popup.showAsDropDown(addBut, -244, 20);

        // Listeners are attached again on every show because popupView is shared; each one
        // replaces the one set on the previous show.
        popup.getContentView().findViewById(R.id.add_newfamily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(FamilyManagerActivity.this, AddNewFamilyActivity.class));
                popup.dismiss();
            }
        });
        popup.getContentView().findViewById(R.id.add_localfamily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FamilyManagerActivity.this, AddLocalFamilyActivity.class));
                popup.dismiss();
            }
        });

        // Runs for every dismissal, including outside touches and the two menu choices, so the
        // window always returns to full opacity.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Window-wide alpha from 0 (transparent) to 1 (opaque); showPop uses 0.8 while the popup is
     * open.
     */
    public void backgroundAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }

    private void accountShowMenuDialog() {
        // The bottom sheet and its three listeners are built only on first use; later calls just
        // show the same instance.
        if (menuDialog == null) {
            menuDialog = ASlideDialog.newInstance(this, ASlideDialog.Gravity.Bottom, R.layout.familypic_menu_layout);
            menuDialog.findViewById(R.id.takepic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestTakePhoto(v);
                    accountHideMenuDialog();
                }
            });
            menuDialog.findViewById(R.id.pic_local).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestChoosePhoto(v);
                    accountHideMenuDialog();
                }
            });

            menuDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountHideMenuDialog();
                }
            });

            // Lets a tap outside the sheet close it, as the cancel button does.
            menuDialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
            menuDialog.show();
        } else {
            menuDialog.show();
        }
    }

    private void accountHideMenuDialog() {
        if (menuDialog != null) {
            // hide rather than dismiss, so the cached menuDialog can be shown again without
            // rebuilding it.
            menuDialog.hide();
        }
    }

    /**
     * 动态申请SD卡读写权限，选择照片
     *
     * @param view
     */
    public void requestChoosePhoto(View view) {
        // The gallery flow needs the storage permission; if it is missing, the request uses
        // REQUEST_STORAGE, and onRequestPermissionsResult opens the gallery once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            choosePhoto();
        }
    }

    /**
     * 从相册获取图片
     */
    void choosePhoto() {
        //跳转到调用系统图库
        Intent gallery = new Intent(Intent.ACTION_PICK);
        gallery.setType("image/*");
        // The result arrives in onActivityResult under REQUEST_CODE_PICK_IMAGE.
        startActivityForResult(gallery, REQUEST_CODE_PICK_IMAGE);
    }

    //拍照或选图完成之后的回调，把图片设置上去
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick or capture only counts with RESULT_OK; on success the image is shown at once as a
        // circle, and then the local file is uploaded.
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    try {
                        // Content URI of the picked image; MyFileUtil turns it into a file path,
                        // because upLoadImage builds a File from imgUrl.
                        final Uri uri = data.getData();
                        Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uri));
                        // Shows the chosen image before the upload, so the user sees it even if
                        // the upload fails.
                        familyImage.setImageBitmap(createCircleImage(bitmap));
                        imgUrl = MyFileUtil.getRealFilePath(this, uri);
                        upLoadImage();//上传图片接口,成功后会返回并保存imgUrl
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("tag", "" + e.getMessage());
                    }
                }
                break;
            case TAKE_PHOTO://拍照完的图片
                if (resultCode == RESULT_OK) {
                    try {
                        // imageUri is the file URI handed to the camera in takePhoto, so the
                        // full-size capture is read from disk rather than from the returned
                        // Intent.
                        Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageUri));
                        familyImage.setImageBitmap(createCircleImage(bitmap));
                        imgUrl = MyFileUtil.getRealFilePath(this, imageUri);
                        upLoadImage();//上传图片接口,成功后会返回并保存imgUrl
                    } catch (Exception e) {
                        // Any decode or upload-start failure only shows a toast; the previous
                        // picture state is kept.
                        Toast.makeText(this, "程序崩溃", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.i("tag", "失败");
                }
                break;
            case UPDATENAME:
                    // Reloads the home info whatever resultCode the rename screen returns.
                    getHomeInfo();

                break;
        }
    }

    // 照相机拍照
    public void requestTakePhoto(View view) {
        // Same permission gate as the gallery flow, but with REQUEST_STORAGE_FOR_CAMERA, so a
        // grant continues into takePhoto.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_FOR_CAMERA);
        } else {
            takePhoto();
        }
    }

    //打开照相机
    void takePhoto() {
        // Captures go into a "拍照" folder at the root of external storage; mkdir creates only that
        // one level.
        File dir = new File(Environment.getExternalStorageDirectory(), "拍照");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Named by the current time in milliseconds, so each capture gets its own file; an
        // existing file of the same name is deleted and recreated empty.
        output = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            if (output.exists()) {
                output.delete();
            }
            output.createNewFile();
        } catch (Exception e) {
            // A failure to create the file is only printed; the camera is still started with the
            // same URI.
            e.printStackTrace();
        }
        //Uri.fromFile(File)这个方法是把一个file转化为Uri
        imageUri = Uri.fromFile(output);
        //创建Intent对象
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定一个目录并且赋予文件名
        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        //启动拍照活动
        startActivityForResult(i, TAKE_PHOTO);
    }

    /**
     * True only when the state is exactly MEDIA_MOUNTED; a read-only mount or a removed card gives
     * false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code resumes the action that asked for permission: the camera for 6, the
        // gallery for 7. A denial only shows a toast.
        if (requestCode == REQUEST_STORAGE_FOR_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhoto();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
        // Passes the result on to the Activity implementation after the local handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Nothing is reloaded on resume; the home info is refreshed only in onCreate, after a
        // rename, and after a picture update.
        super.onResume();
    }

    /**
     * 封装家庭信息
     */
    private void getHomeInfo() {
        //根据用户id，家庭id 查询家庭信息
        OkHttpUtils.get().url("https://www.vendor.example/wanTest01/homeuserhome/finduserhome")
                .addParams("homeid", "" + MyApplication.homeId)
                .addParams("userid", "" + MyApplication.userId)
                .build().execute(new StringCallback() {
            // Network failures are only logged; the views and the name field keep their previous
            // values.
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("FamilyManager", "获取家庭信息异常==" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("FamilyManager", "获取家庭信息response==" + response);
                Gson gson = new Gson();
                try {
                    // Parses the body into FamilyBean; a malformed body or a null nested field
                    // throws, and the catch below swallows it, leaving the screen unchanged.
                    FamilyBean mFamilyBean = gson.fromJson(response, FamilyBean.class);
                    if (mFamilyBean.getData() != null) {

                        // Cached so that updateHome can resend the current name together with a
                        // new picture URL.
                        name = mFamilyBean.getData().getHomeName().getHomename();
                        nameText.setText(mFamilyBean.getData().getHomeName().getHomename());
                        if (mFamilyBean.getData().getRoleid() != 0) {
                            // Roles 1 and 2 both show as admin; role 3 (member) hides the
                            // permission and room-management rows and makes the picture row
                            // unclickable. Any other non-zero role changes nothing.
                            switch (mFamilyBean.getData().getRoleid()) {
                                case 1:
                                    roleText.setText("管理员");
                                    break;
                                case 2:
                                    roleText.setText("管理员");
                                    break;
                                case 3:
                                    roleText.setText("成员");
                                    permission.setVisibility(View.GONE);//成员家庭、权限不能进入
                                    familyPic.setClickable(false);
                                    roomManager.setVisibility(View.GONE);//成员无房间管理
                                    break;

                            }
                        }
                        // Downloads the home picture from the returned URL; setBackImg also closes
                        // any open spinner.
                        setBackImg(mFamilyBean.getData().getHomeName().getHomeimgurl());
                    }

                } catch (Exception e) {
                    // Covers parse errors and missing nested objects alike.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除家庭
     */
    private void deleteFamily() {
        //删除家庭接口
        OkHttpUtils.post().url("https://www.vendor.example/wanTest01/homename/delete")
                .addParams("homeid", "" + MyApplication.homeId)
                .build().execute(new StringCallback() {
            // On failure the delete is only logged, and the spinner opened by getDeviceList stays
            // up; it is cancelable, so back closes it.
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("FamilyManager", "删除家庭信息异常==" + e.getMessage());

            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("FamilyManager", "删除家庭信息response==" + response);
                // Only the literal body "true" counts as success; then the home list is reloaded,
                // which picks the next current home.
                if (response.equals("true")) {
                    //调用刷新家庭列表方法
                    getHomeList();

                }
            }
        });
    }

    /**
     * 查询家庭下所有设备，若设备绑定则不能进行解绑操作
     */
    private void getDeviceList() {
        // Spinner for the whole delete chain; it is cancelable, so back closes it if a request
        // never returns.
        progressDialog = new Dialog(this,R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialog.show();

        // Fetches every floor, room and device of the current home, so that the delete can be
        // refused while any device is still bound.
        OkHttpUtils.post()
                .url("https://www.vendor.example/wanTest01/homename/findhomelist")
                .addParams("homeid", MyApplication.homeId+"")
                .addParams("roleid", MyApplication.roleId+"")
                .addParams("userid", MyApplication.userId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("FamilyManager", "getRoomList异常" + e.getMessage());

                        // On failure the spinner is left showing; only the toast reports the
                        // error.
                        Toast.makeText(FamilyManagerActivity.this,"加载失败，请稍后再试",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FamilyManager", "getRoomList==" + response);
                        Log.e("FamilyManager", "房间id==" + MyApplication.roomId);
                        //查询当前家庭下所有设备，有一个绑定的就不行
                        if (!response.equals("")) {
                            // An empty body skips all further handling, and the spinner stays
                            // open.
                            FloorBean floorBean=new Gson().fromJson(response,FloorBean.class);
                            List<FloorBean.Data> list=floorBean.getData();
                            int num=0;
                            // Walks floors, then rooms, then devices, and counts devices whose
                            // status id is "1" (bound). Example: two floors with one bound device
                            // in total gives num 1, and the delete is refused.
                            for(int i=0;i<list.size();i++){//楼层
                                for(int j=0;j<list.get(i).getHomeRooms().size();j++){//房间
                                    for(int k=0;k<list.get(i).getHomeRooms().get(j).getHomeDevices().size();k++){//设备
                                        if(list.get(i).getHomeRooms().get(j).getHomeDevices().get(k).getDevicestatusid().equals("1")){
                                            //1为绑定状态，需提示先解绑设备，再进行解绑
                                            num++;
                                        }
                                    }
                                }
                            }
                            // num only counts up from 0, so the two branches cover every outcome.
                            if(num>0){
                                progressDialog.dismiss();
                                Toast.makeText(FamilyManagerActivity.this,"请先解绑当前家庭下面的所有设备，再执行删除！",Toast.LENGTH_SHORT).show();

                            }else if(num==0){
                                // Role 1 deletes the whole home; any other role only removes the
                                // current user from it.
                                if (MyApplication.roleId==1){//管理员删除家庭
                                    deleteFamily();
                                }else {//普通成员删除自己
                                    commonDelete();

                                }
                            }

                        }
                    }
                });
    }



    /**
     * 调用家庭列表接口刷新，里面有清空家庭、楼层、房间id逻辑，保存到sp里面，跳转创建家庭
     */
    private void getHomeList() {
        // The user id comes from the "userInfo" preferences (default 0 when missing), not from
        // MyApplication.
        Log.e("FamilyManager", "用户id==" + pref.getInt("userId", 0));
        //查询家庭列表接口
        OkHttpUtils.get().url("https://www.vendor.example/wanTest01/homeuserhome/findhomeuserlist")
                .addParams("userid", "" + pref.getInt("userId", 0))//当前用户id
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("FamilyManager", "查询家庭集合异常" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FamilyManager", "查询家庭集合" + response);
                        Gson gson=new Gson();
                        // Lists the homes the user still belongs to after the delete.
                        FindFamilyByIdBean bean=gson.fromJson(response,FindFamilyByIdBean.class);
                        List<FindFamilyByIdBean.Data> datas=bean.getData();
                        // With homes left, the first one in the list becomes current: its id and
                        // role are saved, the room selection is cleared, and the app returns to
                        // MainActivity.
                        if(datas.size()>0){
                            MyApplication.homeId=datas.get(0).getHomeid();
                            MyApplication.roomId=0;
                            editor.putInt("homeId",MyApplication.homeId);
                            editor.putInt("roleId",datas.get(0).getRoleid());
                            // commit writes synchronously, so the new ids are stored before the
                            // next screen starts.
                            editor.commit();
                                progressDialog.dismiss();
                                Toast.makeText(FamilyManagerActivity.this,"删除家庭成功",Toast.LENGTH_SHORT).show();
                            Intent mainIntent=new Intent(FamilyManagerActivity.this,MainActivity.class);
                            startActivity(mainIntent);
                            FamilyManagerActivity.this.finish();
                        }else {
                            progressDialog.dismiss();

                            //当前用户的家庭全部删除了
                            MyApplication.homeId=0;
                            // No homes left: home, floor and room ids are all reset to 0 in memory
                            // and in preferences, and the user is sent to the create-home screen.
                            MyApplication.floorId=0;
                            MyApplication.roomId=0;
                            editor.putInt("homeId",MyApplication.homeId);
                            editor.putInt("floorId",MyApplication.floorId);
                            editor.putInt("roomId",MyApplication.roomId);
                            editor.commit();
                            Toast.makeText(FamilyManagerActivity.this,"删除家庭成功",Toast.LENGTH_SHORT).show();

                            // This screen finishes in both branches, so back does not return to
                            // the deleted home.
                            Intent mainIntent=new Intent(FamilyManagerActivity.this,CreateFamilyActivity.class);

                            startActivity(mainIntent);

                            FamilyManagerActivity.this.finish();

                        }
                    }
                });
    }

    /**
     * 上传图片接口
     */
    private void upLoadImage() {

        Map<String, String> params = new HashMap<>();
        // imgUrl must still hold the local path here; a successful upload replaces it with the
        // server URL.
        File file = new File(imgUrl);
        Log.e("FamilyManager", "文件长度" + file.length()+"文件名="+MyFileUtil.getImgName(imgUrl));

        //压缩文件
        try {
            File compressedImageFile = null;

            // Compressor writes a compressed copy; an IOException here skips the whole upload,
            // since the request is built inside this try.
            compressedImageFile = new Compressor(this).compressToFile(file);

            Log.e("FamilyManager", "压缩后文件长度" + compressedImageFile.length()+"文件名="+MyFileUtil.getImgName(imgUrl));

        // The server folder is derived from the home id; for example, home 12 sends imgurl
        // "12/home", and the name is the image's file name from MyFileUtil.
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        //上传图片到img地址 家庭id，名称
        postFormBuilder.url("https://hotelapi.vendor.example/tongyonApi/home/uploadimg").addParams("imgurl",MyApplication.homeId+"/home").addParams("name",MyFileUtil.getImgName(imgUrl));


        // Multipart upload under the form field "file", named after the source image; the request
        // is built from the local file object `file`.
        postFormBuilder.addFile("file",MyFileUtil.getImgName(imgUrl),file).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("FamilyManager", "上传异常==" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FamilyManager", "上传response==" + response);
                        Gson gson = new Gson();
                        ImageBean mBean = gson.fromJson(response, ImageBean.class);
                        // Only a true status continues the chain; otherwise the response is only
                        // logged.
                        if (mBean.isStatus()) {
                            Toast.makeText(FamilyManagerActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                            // From here on imgUrl is the server URL that updateHome stores with
                            // the home.
                            imgUrl = mBean.getUrl();
                            updateHome();//更新家庭信息接口

                        }
                    }
                });
        } catch (IOException e) {
            // Reached when compression fails; nothing is uploaded and the circle preview set
            // earlier stays on screen.
            e.printStackTrace();

        }
    }

    /**
     * 更新家庭信息接口
     */
    private void updateHome() {
        // Starts a spinner that setBackImg closes once getHomeInfo has reloaded the picture.
        progressDialog = new Dialog(this,R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        progressDialog.show();
        // Saves the current name together with the new picture URL; both come from fields filled
        // by earlier steps.
        OkHttpUtils.post().url("https://www.vendor.example/wanTest01/homename/update")
                .addParams("homeid", "" + MyApplication.homeId)
                .addParams("homename", name)
                .addParams("homeimgurl", imgUrl)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("FamilyManager", "修改家庭异常==" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("FamilyManager", "修改家庭response==" + response);
                // Only "true" triggers the reload; on any other body or an error the spinner stays
                // open until cancelled.
                if (response.equals("true")) {
                    getHomeInfo();//封装家庭信息
                }
            }
        });
    }

    /**
     * 下载家庭图片并设置
     */
    private void setBackImg(final String urlStr) {
        // The parameter shadows the urlStr field; the image is fetched straight into a Bitmap
        // through BitmapCallback.
        OkHttpUtils.get().url(urlStr).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                Log.e("FamilyManager", "下载图片异常=" + e.getMessage());
                // Closes a spinner from updateHome or getDeviceList even when the download fails;
                // progressDialog is still null on the first load.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onResponse(Bitmap response, int id) {

                Log.e("FamilyManager", "下载图片链接=" + urlStr);
                // Applies the same circular crop as the local preview, so server and local
                // pictures look the same.
                familyImage.setImageBitmap(createCircleImage(response));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

            }

        });
    }

    /**
     * 普通成员删除自己
     */
    private void commonDelete() {
        // Removes only this user's membership in the current home; it runs for non-admin roles
        // once getDeviceList finds no bound devices.
        OkHttpUtils.post()
                .url("https://www.vendor.example/wanTest01/homeuserhome/delete")
                .addParams("userid",MyApplication.userId+"")
                .addParams("homeid",MyApplication.homeId+"")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("FamilyManager","删除成员异常=="+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("FamilyManager","删除成员response=="+response);
                        // On "true" it closes the spinner and reloads the home list to pick the
                        // next current home; any other body shows a failure toast and stays on
                        // this screen.
                        if (response.equals("true")){
                            progressDialog.dismiss();
                            Toast.makeText(FamilyManagerActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                            getHomeList();
                        }else {
                            progressDialog.dismiss();
                            Toast.makeText(FamilyManagerActivity.this,"删除失败",Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }


}
