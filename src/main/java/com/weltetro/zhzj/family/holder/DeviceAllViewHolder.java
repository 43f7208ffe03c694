/*
 * Caches the icon, name and position views of one device row so a RecyclerView adapter can bind
 * data to a recycled row without searching the view tree again. The adapter builds the holder from
 * an inflated item view, then reads the three views through the getters; the setters only swap
 * which reference a getter returns.
 */
package com.weltetro.zhzj.family.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MyImageView;

public class DeviceAllViewHolder extends RecyclerView.ViewHolder {
    private MyImageView iv_icon;
    private TextView tv_device_name;
    private TextView tv_device_position;

    /**
     * Each view is looked up once, by id, in the given row; an id missing from that layout leaves
     * its field null.
     */
    public DeviceAllViewHolder(View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.iv_device_icon);
        tv_device_name = itemView.findViewById(R.id.tv_device_name);
        tv_device_position = itemView.findViewById(R.id.tv_position);
    }

    public MyImageView getIv_icon() {
        return iv_icon;
    }

    public void setIv_icon(MyImageView iv_icon) {
        this.iv_icon = iv_icon;
    }

    public TextView getTv_device_name() {
        return tv_device_name;
    }

    public void setTv_device_name(TextView tv_device_name) {
        this.tv_device_name = tv_device_name;
    }

    public TextView getTv_device_position() {
        return tv_device_position;
    }

    public void setTv_device_position(TextView tv_device_position) {
        this.tv_device_position = tv_device_position;
    }
}
