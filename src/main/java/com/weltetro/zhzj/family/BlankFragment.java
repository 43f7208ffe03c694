/*
 * Builds a placeholder page. newInstance stores the position in the fragment's argument bundle,
 * and onCreateView returns an empty FrameLayout with no children.
 */
package com.weltetro.zhzj.family;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An empty page of MyPagerAdapter's ViewPager; it only keeps its position.
 */
public class BlankFragment extends Fragment {
    private static final String ARG_POSITION = "position";

    /**
     * The position goes into setArguments rather than a field, so it stays in the bundle the
     * framework keeps when it recreates the fragment.
     */
    public static BlankFragment newInstance(int position) {
        BlankFragment fragment = new BlankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }
}
