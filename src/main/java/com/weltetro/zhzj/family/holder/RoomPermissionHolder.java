/*
 * Caches a room-name label and a ToggleButton for one row, found by R.id.roomname and R.id.button
 * when the holder is built, so an adapter binding recycled rows reads them through the getters.
 */
package com.weltetro.zhzj.family.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weltetro.zhzj.R;

public class RoomPermissionHolder extends RecyclerView.ViewHolder {
    private TextView tv_room_name;
    private ToggleButton toggleButton;
    public RoomPermissionHolder(View itemView) {
        super(itemView);
        tv_room_name = itemView.findViewById(R.id.roomname);
        toggleButton = itemView.findViewById(R.id.button);
    }

    public TextView getTv_room_name() {
        return tv_room_name;
    }

    public void setTv_room_name(TextView tv_room_name) {
        this.tv_room_name = tv_room_name;
    }

    /**
     * The same toggle is returned on every bind of a recycled row, so its checked state stays as
     * it was left until the adapter sets it again.
     */
    public ToggleButton getToggleButton() {
        return toggleButton;
    }

    public void setToggleButton(ToggleButton toggleButton) {
        this.toggleButton = toggleButton;
    }
}
