/*
 * Caches the icon, name, position and check box views of one device row for a RecyclerView
 * adapter. It uses the same ids and view types as the filter holder, so binding a recycled row
 * only reads fields that were set once at construction.
 */
package com.weltetro.zhzj.family.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetro.zhzj.R;

public class DevicePermissionHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView iv_icon;
    private TextView tv_name;
    private TextView tv_position;
    private CheckBox cb_check;

    /**
     * Runs once per created row, and lookups are not repeated on rebind; an id the layout lacks
     * gives a null field.
     */
    public DevicePermissionHolder(View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.iv_device_icon);
        tv_name = itemView.findViewById(R.id.tv_device_name);
        cb_check = itemView.findViewById(R.id.cb_choose);
        tv_position = itemView.findViewById(R.id.tv_position);
    }

    public SimpleDraweeView getIv_icon() {
        return iv_icon;
    }

    public void setIv_icon(SimpleDraweeView iv_icon) {
        this.iv_icon = iv_icon;
    }

    public TextView getTv_name() {
        return tv_name;
    }

    public void setTv_name(TextView tv_name) {
        this.tv_name = tv_name;
    }

    public TextView getTv_position() {
        return tv_position;
    }

    public void setTv_position(TextView tv_position) {
        this.tv_position = tv_position;
    }

    public CheckBox getCb_check() {
        return cb_check;
    }

    /**
     * Swapping the reference here does not move or attach any view; later getter calls simply
     * return the new one.
     */
    public void setCb_check(CheckBox cb_check) {
        this.cb_check = cb_check;
    }
}
