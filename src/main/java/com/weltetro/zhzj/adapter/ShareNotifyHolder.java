/*
 * Caches the child views of a share-message row so adapters can fill them without repeated
 * lookups. The constructor resolves the icon, device name, message text, time, the agree and
 * disagree views and the choice container by id, and the getters and setters expose those
 * references. Any id absent from the inflated layout leaves its field null, so callers should only
 * touch views their layout contains.
 */
package com.weltetro.zhzj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.myview.CircleImageView;

public class ShareNotifyHolder extends RecyclerView.ViewHolder {
    private CircleImageView iv_icon;
    private TextView tv_device_name;
    private TextView tv_body;
    private TextView tv_time;
    private TextView tv_agree;
    private TextView tv_disagree;
    private RelativeLayout rl_choose;
    public ShareNotifyHolder(View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.iv_device_icon);
        tv_device_name = itemView.findViewById(R.id.tv_device_name);
        // The body text lives in the view with id tv_message and not in one named after the field.
        tv_body = itemView.findViewById(R.id.tv_message);
        tv_time = itemView.findViewById(R.id.tv_time);
        tv_agree = itemView.findViewById(R.id.tv_agree);
        tv_disagree = itemView.findViewById(R.id.tv_disagree);
        rl_choose=itemView.findViewById(R.id.rl_choose);
    }

    public RelativeLayout getRl_choose() {
        return rl_choose;
    }

    /**
     * The setters only replace the cached reference; they do not change the row's view tree.
     */
    public void setRl_choose(RelativeLayout rl_choose) {
        this.rl_choose = rl_choose;
    }

    public CircleImageView getIv_icon() {
        return iv_icon;
    }

    public void setIv_icon(CircleImageView iv_icon) {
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
