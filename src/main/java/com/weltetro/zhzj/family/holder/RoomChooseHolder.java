/*
 * Holds the image and name views of one room row. They are found once, by id, in the constructor,
 * so a RecyclerView adapter can rebind recycled rows through the getters without searching the
 * view tree again.
 */
package com.weltetro.zhzj.family.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.weltetro.zhzj.R;

public class RoomChooseHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView iv_room;
    private TextView tv_room_name;

    public RoomChooseHolder(View itemView) {
        super(itemView);
        iv_room = itemView.findViewById(R.id.iv_room);
        tv_room_name = itemView.findViewById(R.id.tv_room_name);
    }

    public SimpleDraweeView getIv_room() {
        return iv_room;
    }

    /**
     * Only changes which view the getter returns.
     */
    public void setIv_room(SimpleDraweeView iv_room) {
        this.iv_room = iv_room;
    }

    public TextView getTv_room_name() {
        return tv_room_name;
    }

    public void setTv_room_name(TextView tv_room_name) {
        this.tv_room_name = tv_room_name;
    }
}
