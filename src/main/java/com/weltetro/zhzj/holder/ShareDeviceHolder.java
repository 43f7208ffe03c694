package com.weltetro.zhzj.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MyImageView;

/**
 * Caches one row's icon, name and iv_right image, so binding skips repeated view lookups after
 * recycling.
 */
public class ShareDeviceHolder extends RecyclerView.ViewHolder {

    private MyImageView myImageView;
    private TextView mTv;
    private ImageView mIv;

    public ShareDeviceHolder(View itemView) {
        super(itemView);
        myImageView = itemView.findViewById(R.id.iv_device_icon);
        mTv = itemView.findViewById(R.id.tv_device_name);
        // The icon must be a MyImageView or the cast fails, while iv_right may be any ImageView
        // subclass.
        mIv = itemView.findViewById(R.id.iv_right);
    }

    public MyImageView getMyImageView() {
        return myImageView;
    }

    public void setMyImageView(MyImageView myImageView) {
        this.myImageView = myImageView;
    }

    public TextView getmTv() {
        return mTv;
    }

    public void setmTv(TextView mTv) {
        this.mTv = mTv;
    }

    public ImageView getmIv() {
        return mIv;
    }

    public void setmIv(ImageView mIv) {
        this.mIv = mIv;
    }
}
