/*
 * Adapts a list of floor records to a WheelView. The wheel's row count is the list size, and row i
 * of the wheel shows the floor name at index i of the list.
 */
package com.weltetro.zhzj.family.adapter;

import com.weltetro.zhzj.family.bean.FloorBean;
import com.weltetro.zhzj.family.wheelview.WheelView;

import java.util.List;

/**
 * 类别名称：WheelFloorAdapter
 * Fills a wheel with the floor names of the list.
 */

public class WheelFloorAdapter extends WheelView.WheelAdapter {

    private List<FloorBean.Data> list;

    public WheelFloorAdapter(List<FloorBean.Data> list){
        this.list = list;
    }

    @Override
    protected int getItemCount() {
        return list.size();
    }

    @Override
    protected String getItem(int index) {
        return list.get(index).getFloorname();
    }
}
