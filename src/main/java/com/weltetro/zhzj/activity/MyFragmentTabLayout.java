package com.weltetro.zhzj.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weltetro.zhzj.R;

/**
 * The tab bar: a row of tab views. Choosing a tab shows its fragment in the container
 * R.id.tab_content of the same screen; the other tabs' fragments are detached (their views are
 * dropped, the fragments kept), as a FragmentTabHost does.
 */
public class MyFragmentTabLayout extends LinearLayout {

    private FragmentManager fragmentManager;
    private DefaultFragmentTabAdapter adapter;
    private int current = -1;

    public MyFragmentTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MyFragmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MyFragmentTabLayout init(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public MyFragmentTabLayout setFragmentTabLayoutAdapter(DefaultFragmentTabAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Builds the tabs and shows the first one.
     */
    public MyFragmentTabLayout create() {
        removeAllViews();
        // Fragments restored from a previous instance of the screen are replaced by the
        // adapter's fragments.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean stale = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment old = fragmentManager.findFragmentByTag(tag(i));
            if (old != null && old != adapter.getFragment(i)) {
                transaction.remove(old);
                stale = true;
            }
        }
        if (stale) {
            transaction.commitNow();
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View tab = adapter.createView(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    adapter.onClick(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        current = -1;
        select(0);
        return this;
    }

    private void select(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (current >= 0) {
            transaction.detach(adapter.getFragment(current));
        }
        Fragment fragment = adapter.getFragment(index);
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction.add(R.id.tab_content, fragment, tag(index));
        }
        transaction.commitNowAllowingStateLoss();
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    private String tag(int index) {
        return "tab" + index;
    }
}
