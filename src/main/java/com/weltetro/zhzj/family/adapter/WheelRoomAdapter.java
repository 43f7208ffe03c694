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
     * Index of the floor whose rooms fill the wheel.
     */
    private int floorIndex;

    public WheelRoomAdapter(List<FloorBean.Data> list, int floorIndex){
        this.list = list;
        this.floorIndex = floorIndex;
    }

    @Override
    protected int getItemCount() {
        // No rooms while the floor list is empty (not loaded yet, or failed to load).
        return floorIndex < list.size() ? list.get(floorIndex).getHomeRooms().size() : 0;
    }

    @Override
    protected String getItem(int position) {
        return list.get(floorIndex).getHomeRooms().get(position).getRoomname();
    }

    /**
     * Switches to another floor's rooms and redraws the wheel.
     */
    public void setRoomList(int floorIndex){
        this.floorIndex = floorIndex;
        notifyDataSetChanged();
    }
}
