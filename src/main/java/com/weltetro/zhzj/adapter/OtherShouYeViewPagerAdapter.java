package com.weltetro.zhzj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Room pages of the home page, one ShouYePagerFragment per room. The home page builds a new
 * adapter with new fragments on every reload, so pages are not kept by position: a state adapter
 * drops the old fragments, and getItemPosition answers POSITION_NONE so no stale page is reused.
 */
public class OtherShouYeViewPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> list;

    public OtherShouYeViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
