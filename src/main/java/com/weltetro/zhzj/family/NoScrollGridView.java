/*
 * Makes a GridView measure the full height of all its rows, so it can sit inside a scrolling
 * parent without scrolling itself.
 */
package com.weltetro.zhzj.family;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/*
*高度完全展开、自身不滑动的GridView，用于避免嵌套滑动冲突
* */
public class NoScrollGridView extends GridView {
        public NoScrollGridView(Context context) {
            super(context);
        }

        public NoScrollGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // MeasureSpec stores its mode in the top two bits, so shifting right by 2 gives the
            // largest size that still fits. With AT_MOST, the grid can take as much height as its
            // rows need.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
}
