/*
 * Keeps the single floor-name TextView of one row, looked up once at construction so an adapter
 * rebinding this row only reads the cached field.
 */
package com.weltetro.zhzj.family.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltetro.zhzj.R;

public class RoomPermissionFloorHolder extends RecyclerView.ViewHolder {
    private TextView tv_floor_name;

    public RoomPermissionFloorHolder(View itemView) {
        super(itemView);
        tv_floor_name = itemView.findViewById(R.id.tv_floor_name);
    }

    public TextView getTv_floor_name() {
        return tv_floor_name;
    }

    public void setTv_floor_name(TextView tv_floor_name) {
        this.tv_floor_name = tv_floor_name;
    }
}
