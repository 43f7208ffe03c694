package com.weltetro.zhzj.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

/**
 * Feeds MyFragmentTabLayout: one tab per fragment. The lists are parallel (fragment, label,
 * icon of each tab); the subclass builds each tab's view in createView.
 */
public abstract class DefaultFragmentTabAdapter {

    private List<Fragment> fragments;
    private List<String> titles;
    private List<Integer> icons;

    public DefaultFragmentTabAdapter(List<Fragment> fragments, List<String> titles, List<Integer> icons) {
        this.fragments = fragments;
        this.titles = titles;
        this.icons = icons;
    }

    public int getCount() {
        return fragments.size();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * The view of tab position in the tab bar.
     */
    public abstract View createView(int position);

    /**
     * Called after tab index is chosen.
     */
    public void onClick(int index) {
    }
}
