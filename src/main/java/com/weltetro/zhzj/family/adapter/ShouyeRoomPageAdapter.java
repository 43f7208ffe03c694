package com.weltetro.zhzj.family.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltetro.zhzj.family.RoomFragment;
import com.weltetro.zhzj.family.bean.FloorBean;

import java.util.List;

/**
 * 类别名称：ShouyeRoomPageAdapter
 */

public class ShouyeRoomPageAdapter extends FragmentPagerAdapter {

    private List<RoomFragment> fragmentList;
    private List<FloorBean.Data> floorBeanList;
    private long firstId;                   // the first page's id, past the old pages' ids after setList

    public ShouyeRoomPageAdapter(FragmentManager fm, List<RoomFragment> fragmentList, List<FloorBean.Data> floorBeanList) {
        super(fm);
        this.fragmentList = fragmentList;
        this.floorBeanList = floorBeanList;
    }

    @Override
    public Fragment getItem(int i) {
        return fragmentList.get(i);
    }

    @Override
    public int getCount() {
        // Page count follows floorBeanList, so fragmentList needs at least as many fragments, in
        // the same order as the floors.
        return floorBeanList.size();
    }

    /**
     * The pager keeps each page's fragment under this id and, on notifyDataSetChanged, puts every
     * page anew (POSITION_NONE); a new id after setList makes it take the new list's fragment
     * instead of the one cached for that position.
     */
    @Override
    public long getItemId(int position) {
        return firstId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return floorBeanList.get(position).getFloorname();
    }

    /**
     * Replaces both lists together so pages and titles stay aligned before the refresh.
     */
    public void setList(List<RoomFragment> fragmentList, List<FloorBean.Data> floorBeanList){
        firstId += getCount();
        this.floorBeanList = floorBeanList;
        this.fragmentList = fragmentList;
        notifyDataSetChanged();
    }
}
