/*
 * Caches seven child views of one share-message row and exposes each one with a getter and a
 * setter. The holder sets no text or listeners itself, so the code that reads these getters does
 * all the binding. Because holders are recycled, that code must reset every view it touches on
 * each bind.
 */
package com.weltetro.zhzj.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MyImageView;

public class ShareMessageHolder extends RecyclerView.ViewHolder {
    private MyImageView iv_icon;
    private TextView tv_device_name;
    private TextView tv_body;
    private TextView tv_time;
    private TextView tv_agree;
    private TextView tv_disagree;
    private RelativeLayout rl_choose;

    /**
     * Every id looked up here carries the _other suffix, so this holder only fits a layout that
     * defines those ids. With any other layout every field is null.
     */
    public ShareMessageHolder(View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.iv_device_icon_other);
        tv_device_name = itemView.findViewById(R.id.tv_device_name_other);
        tv_body = itemView.findViewById(R.id.tv_message_other);
        tv_time = itemView.findViewById(R.id.tv_time_other);
        tv_agree = itemView.findViewById(R.id.tv_agree_other);
        tv_disagree = itemView.findViewById(R.id.tv_disagree_other);
        rl_choose = itemView.findViewById(R.id.rl_choose_other);
    }

    public RelativeLayout getRl_choose() {
        return rl_choose;
    }

    /**
     * Setters replace only the cached field, and itemView and its children are left untouched.
     */
    public void setRl_choose(RelativeLayout rl_choose) {
        this.rl_choose = rl_choose;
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

    public TextView getTv_body() {
        return tv_body;
    }

    public void setTv_body(TextView tv_body) {
        this.tv_body = tv_body;
    }

    public TextView getTv_time() {
        return tv_time;
    }

    public void setTv_time(TextView tv_time) {
        this.tv_time = tv_time;
    }

    public TextView getTv_agree() {
        return tv_agree;
    }

    public void setTv_agree(TextView tv_agree) {
        this.tv_agree = tv_agree;
    }

    public TextView getTv_disagree() {
        return tv_disagree;
    }

    public void setTv_disagree(TextView tv_disagree) {
        this.tv_disagree = tv_disagree;
    }
}
