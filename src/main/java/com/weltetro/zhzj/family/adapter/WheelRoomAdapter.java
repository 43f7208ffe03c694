package com.weltetro.zhzj.family.adapter;

import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.wheelview.WheelView;

import java.util.List;

/**
 * 类别名称：WheelRoomAdapter
 */

public class WheelRoomAdapter extends WheelView.WheelAdapter {

    private List<FloorBean.Data> list;
    /**
     * Index of the floor whose rooms fill the wheel; in getItem the parameter is the room index.
     */
    private int position;

    public WheelRoomAdapter(List<FloorBean.Data> list, int position){
        this.list = list;
        this.position = position;
    }

    @Override
    protected int getItemCount() {
        // No rooms while the floor list is empty (not loaded yet, or failed to load).
        return position < list.size() ? list.get(position).getHomeRooms().size() : 0;
    }

    @Override
    protected String getItem(int position) {
        return list.get(this.position).getHomeRooms().get(position).getRoomname();
    }

    /**
     * Switches to another floor's rooms and redraws the wheel.
     */
    public void setRoomList(int position){
        this.position = position;
        notifyDataSetChanged();
    }
}
