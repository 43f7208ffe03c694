/*
 * Feeds a ViewPager with one BlankFragment per position. The page count is read from
 * ShouyeFragment's static mFragmentCount.
 */
package com.weltetro.zhzj.family;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/*
 * 首页布局中ViewPager的传值适配器
 * */
public class MyPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private ArrayList<Fragment> mfragments = null;

    public MyPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

    }

    public MyPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> list) {
        super(fragmentManager);
        this.mfragments = list;
    }
    @Override
    public int getCount() {
        // The count is read fresh on every call, so changing mFragmentCount and then calling
        // notifyDataSetChanged resizes the pager.
        return ShouyeFragment.mFragmentCount;
    }
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each position the pager asks for.
        return BlankFragment.newInstance(position);
    }
    /*
    *保证页面在刷新时刷新整个页面，而不是刷新创建时的页面
    * */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every existing page as gone, so notifyDataSetChanged
        // destroys and recreates them instead of reusing them.
        return POSITION_NONE;
    }
}
