/*
 * Supplies a ViewPager with one background image view per room of the chosen floor. The
 * constructor collects the rooms of every FloorBean.Data whose id equals floorId and creates one
 * SimpleDraweeView per room, so the page count, roomsList and simpleDraweeViews share the same
 * indexes. When a page is instantiated, an image name starting with http is downloaded with OkHttp
 * and then given to the view. Any other name is mapped by chooseIcon to a bundled file, which is
 * decoded on a worker thread, inserted into MediaStore and shown through handler, and that
 * MediaStore entry is deleted half a second later.
 */
package com.weltetro.zhzj.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetro.zhzj.family.bean.FloorBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 首页房间背景图适配器
 */
public class ShouyePageAdapter extends PagerAdapter {

    private Context context;
    private final String TAG = "ShouyePageAdapter";
    /**
     * Read only in the constructor to pick the rooms, so changing it afterwards does not change
     * the pages.
     */
    private int floorId;
    private List<FloorBean.Data> floorBeanList;
    private List<FloorBean.HomeRooms> roomsList = new ArrayList<>();
    /**
     * Created once and reused for the adapter's whole life, so every instantiateItem call for a
     * position adds the same view instance.
     */
    private List<SimpleDraweeView> simpleDraweeViews = new ArrayList<>();


    public ShouyePageAdapter(Context context, int floorId, List<FloorBean.Data> floorBeanList) {
        this.context = context;
        this.floorId = floorId;
        this.floorBeanList = floorBeanList;
        // If several entries share floorId, their rooms are appended in list order. If none match,
        // the pager has zero pages.
        for (int i = 0; i < floorBeanList.size(); i++) {
            if (floorId == floorBeanList.get(i).getId()) {
                roomsList.addAll(floorBeanList.get(i).getHomeRooms());
            }
        }

        for (int i = 0; i < roomsList.size(); i++) {         //给每个房间创建一个背景图控件
            simpleDraweeViews.add(new SimpleDraweeView(context));
        }
    }

    @Override
    public int getCount() {
        Log.e(TAG, "simpleDraweeViews集合大小"+simpleDraweeViews.size());
        return simpleDraweeViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Log.e(TAG, "destroyItem................................");
        // Removes the view by position from the cached list rather than using object; both refer
        // to the same view because instantiateItem returns it.
        container.removeView(simpleDraweeViews.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Log.e(TAG, "instantiateItem................................");
        // A null image name sets no image here, but the empty view is still added as a page.
        if (roomsList.get(position).getRoomimgurl() != null) {
            if (roomsList.get(position).getRoomimgurl().startsWith("http")) {          //图片为网络图片
                setBackImg(roomsList.get(position).getRoomimgurl(), simpleDraweeViews.get(position));
            } else {
                chooseIcon(simpleDraweeViews.get(position), roomsList.get(position).getRoomimgurl());
            }
        }
        container.addView(simpleDraweeViews.get(position));
        return simpleDraweeViews.get(position);
    }
    /**
     * Compares exact, case-sensitive names with equals, and any name not listed falls back to
     * backgd1.png. Several names share one background file, for example yushi.png and
     * xishujian.png both give bg_weishengjian.png.
     */
    public void chooseIcon(SimpleDraweeView roomImag, String roomIconName) {
        Log.e(TAG, "chooseIcon调用...");
        if (roomIconName.equals("canting.png")){
            setImageUris("bg_canting.png", roomImag);
        } else if (roomIconName.equals("ertongfang.png")){
            setImageUris("bg_ertongfang.png", roomImag);
        } else if (roomIconName.equals("xuanguan.png")){
            setImageUris("bg_xuanguan.png", roomImag);
        } else if (roomIconName.equals("keting.png")){
            setImageUris("bg_keting.jpg", roomImag);
        } else if (roomIconName.equals("shufang.png")){
            setImageUris("bg_shufang.png", roomImag);
        } else if (roomIconName.equals("zhuwo.png")){
            setImageUris("bg_ciwo.jpg", roomImag);
        } else if (roomIconName.equals("ciwo.png")){
            setImageUris("bg_ciwo.jpg", roomImag);
        } else if (roomIconName.equals("yangtai.png")){
            setImageUris("bg_yangtai.png", roomImag);
        } else if (roomIconName.equals("yimaojian.png")){
            setImageUris("bg_yimoajian.png", roomImag);
        } else if (roomIconName.equals("yushi.png")){
            setImageUris("bg_weishengjian.png", roomImag);
        } else if (roomIconName.equals("xishujian.png")){
            setImageUris("bg_weishengjian.png", roomImag);
        } else if (roomIconName.equals("woshi.png")){
            setImageUris("bg_ciwo.jpg", roomImag);
        } else if (roomIconName.equals("chufang.png")){
            setImageUris("bg_chufang.png", roomImag);
        } else {
            setImageUris("backgd1.png", roomImag);
        }
    }

    /**
     * 获取本地图片，显示在SimpleDraweeView上
     */
    private void setImageUris(final String imgurl, final SimpleDraweeView roomImag) {
        // Runs off the main thread because it reads and decodes a resource stream and writes to
        // the media store. The view is only touched later, through handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Log.e("RoomChooseAdapter", "图片路径==" + imgurl);
                // Looks the file up as a class-path resource under /res/drawable/ rather than
                // through the Resources API, so the name must match the packaged file including
                // its extension; for example keting.png is sent here as bg_keting.jpg.
                InputStream is = context.getClass().getResourceAsStream("/res/drawable/" + imgurl);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // Casts context to Activity, so this adapter needs an Activity context.
                // insertImage returns the new content URI as a string, or null when it fails, and
                // in that case nothing is posted and the page shows no image.
                String pathUrl = MediaStore.Images.Media.insertImage(((Activity) context).getContentResolver(), bitmap, null, null);
                if (pathUrl != null) {
                    Uri uri = Uri.parse(pathUrl);
                    // what = 1 is the only code handleMessage acts on. The map carries the URI and
                    // the target view to the handler's thread.
                    Message msg = new Message();
                    msg.what = 1;
                    Map<String, Object> map = new HashMap<>();
                    map.put("uri", uri);
                    map.put("view", roomImag);
                    map.put("path", pathUrl);
                    msg.obj = map;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * adapter, and setImageURI runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (msg.obj != null) {
                    final Map<String, Object> map = (Map<String, Object>) msg.obj;
                    final Uri uri = (Uri) map.get("uri");
                    ((SimpleDraweeView) map.get("view")).setImageURI(uri);
                    // The media-store entry is deleted 500 ms after the view was given its URI.
                    // This runs on a separate thread so the sleep does not block the handler
                    // thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(500);
                                context.getContentResolver().delete(uri, null, null);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
    };

    /**
     * The downloaded bitmap is not used: on success the view is handed the URL and loads from it
     * itself. On error only a log line is written and the page stays blank. The view must be a
     * SimpleDraweeView because of the cast.
     */
    private void setBackImg(final String url, final View view) {
        Log.e(TAG, "setBackImg调用....");
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new BitmapCallback() {

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e(TAG, "下载图片异常=" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Bitmap response, int i) {
                        Log.e(TAG, "下载图片链接=" + url);
                        Log.e(TAG, "url==" + url);
                        ((SimpleDraweeView) view).setImageURI(url);
                    }
                });
    }
}
