/*
 * Caches the image, name, state and type views of one device row, found by id in the constructor
 * declared below the accessors. It returns them through getters and setters for the code that
 * binds each row.
 */
package com.weltetro.zhzj.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MyImageView;

public class ShouyeRecylcleViewHolder extends RecyclerView.ViewHolder {


    /**
     * These fields are package-private, so classes in this package can read or replace them
     * without going through the accessors.
     */
    MyImageView iv_icon;
    TextView tv_name;
    TextView tv_state;
    TextView tv_type;


    public MyImageView getIv_icon() {
        return iv_icon;
    }

    public void setIv_icon(MyImageView iv_icon) {
        this.iv_icon = iv_icon;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public void setTv_name(TextView tv_name) {
        this.tv_name = tv_name;
    }

    public TextView getTv_state() {
        return tv_state;
    }

    public void setTv_state(TextView tv_state) {
        this.tv_state = tv_state;
    }

    public TextView getTv_type() {
        return tv_type;
    }

    public void setTv_type(TextView tv_type) {
        this.tv_type = tv_type;
    }

    public ShouyeRecylcleViewHolder(View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.item_device_img);
        tv_name = itemView.findViewById(R.id.item_device_title);
        tv_state = itemView.findViewById(R.id.item_device_line);
        tv_type = itemView.findViewById(R.id.item_device_type);
    }
}
