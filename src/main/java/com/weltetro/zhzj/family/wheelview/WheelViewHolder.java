/*
 * Wraps one wheel item view without caching any child views, so callers work with itemView
 * directly.
 */
package com.weltetro.zhzj.family.wheelview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder for wheel view.<br>
 */
class WheelViewHolder extends RecyclerView.ViewHolder {

    WheelViewHolder(View itemView) {
        super(itemView);
    }
}
