/*
 * Caches the icon, name label and check box of one selectable share row. They are found by id when
 * the holder is built and exposed through getters and setters for the code that binds the row.
 */
package com.weltetro.zhzj.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weltetro.zhzj.R;
import com.weltetro.zhzj.activity.MyImageView;

public class ShareChooseHolder extends RecyclerView.ViewHolder {
    private MyImageView iv_icon;
    private TextView tv_name;
    private CheckBox cb_check;

    public ShareChooseHolder(View itemView) {
        super(itemView);
        iv_icon = itemView.findViewById(R.id.iv_device_icon);
        tv_name = itemView.findViewById(R.id.tv_device_name);
        // Each lookup returns null if the id is missing from this row's layout. The generic
        // findViewById fails with a cast error at the assignment if the found view is not of the
        // field's type.
        cb_check = itemView.findViewById(R.id.cb_choose);
    }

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

    public CheckBox getCb_check() {
        return cb_check;
    }

    public void setCb_check(CheckBox cb_check) {
        this.cb_check = cb_check;
    }
}
