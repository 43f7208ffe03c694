package com.weltetro.zhzj.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import okhttp3.Call;

/**
 * An ImageView that shows an image from a URL (e.g. a device's categoryImage).
 */
public class MyImageView extends ImageView {

    private String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Downloads the image off the main thread and shows it on the main thread. A null or empty
     * url keeps the current image. Only the answer for the latest url is shown, so a recycled
     * row does not get an older row's image.
     */
    public void setImageURL(String path) {
        url = path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        final String requested = path;
        OkHttpUtils.get().url(path).build().execute(new BitmapCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("MyImageView", "图片加载失败 " + requested + " " + e.getMessage());
            }

            @Override
            public void onResponse(final Bitmap response, int id) {
                if (response == null) {
                    return;
                }
                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        if (requested.equals(url)) {
                            setImageBitmap(response);
                        }
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    show.run();
                } else {
                    mainHandler.post(show);
                }
            }
        });
    }
}
