/*
 * Holds one shared-device row. Its icon, name label and right-side image are found by id in the
 * constructor and handed out through getters, so each recycled row is bound without new lookups.
 */
package com.weltetro.zhzj.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MyImageView;

public class ShareDeviceHolder extends RecyclerView.ViewHolder {

    private MyImageView myImageView;
    private TextView tv_name;
    private ImageView iv_right;

    public ShareDeviceHolder(View itemView) {
        super(itemView);
        myImageView = itemView.findViewById(R.id.iv_device_icon);
        tv_name = itemView.findViewById(R.id.tv_device_name);
        iv_right = itemView.findViewById(R.id.iv_right);
    }

    public MyImageView getMyImageView() {
        return myImageView;
    }

    public void setMyImageView(MyImageView myImageView) {
        this.myImageView = myImageView;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public void setTv_name(TextView tv_name) {
        this.tv_name = tv_name;
    }

    public ImageView getIv_right() {
        return iv_right;
    }

    /**
     * As with the other setters, replacing the field does not add or remove any view in itemView.
     */
    public void setIv_right(ImageView iv_right) {
        this.iv_right = iv_right;
    }
}
