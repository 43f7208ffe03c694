/*
 * Looks up the description and user-name text views once, when the row is created, so that binding
 * code can reach them through the getters instead of searching the row again on every bind.
 */
package com.weltetro.zhzj.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltetro.zhzj.R;

public class DeviceInfoHolder extends RecyclerView.ViewHolder {

    private TextView tv_description;
    private TextView tv_user_name;

    public DeviceInfoHolder(View itemView) {
        super(itemView);
        tv_description = itemView.findViewById(R.id.tv_description);
        tv_user_name = itemView.findViewById(R.id.tv_user_name);
    }

    public TextView getTv_user_name() {
        return tv_user_name;
    }

    /**
     * This only swaps the cached reference and leaves the view inside itemView as it was, so later
     * getters may return a view that is not part of this row.
     */
    public void setTv_user_name(TextView tv_user_name) {
        this.tv_user_name = tv_user_name;
    }

    public TextView getTv_description() {
        return tv_description;
    }

    public void setTv_description(TextView tv_description) {
        this.tv_description = tv_description;
    }
}
