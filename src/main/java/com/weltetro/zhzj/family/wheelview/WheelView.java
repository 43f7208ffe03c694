/*
 * Builds a scrolling picker on a RecyclerView. The inner ItemAdapter turns a WheelAdapter's count
 * and strings into fixed-height TextViews, and a LinearSnapHelper settles scrolling on one row.
 * Padding of two rows at the top and bottom lets every row reach the middle band. When scrolling
 * stops, the child nearest the vertical centre becomes selectedIndex and is reported. Every scroll
 * and layout recolours the rows, so only the centre child uses the selected colour.
 */
package com.weltetro.zhzj.family.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮选择器：竖直的 RecyclerView，一次显示五项，中间一项为选中项。
 * 滚动停下时吸附到最近的一项，并通过 OnItemSelectedListener 报告它的下标。
 */
public class WheelView extends RecyclerView {

    /**
     * An odd count puts one row exactly in the middle: 5 / 2 = 2 rows of padding above and below
     * it.
     */
    private static final int VISIBLE_ITEMS = 5;//可见项数
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int COLOR_SELECTED = Color.parseColor("#24C4BB");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private int itemHeight;
    private LinearLayoutManager layoutManager;
    private WheelAdapter wheelAdapter;
    private ItemAdapter itemAdapter = new ItemAdapter();
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * -1 means nothing has been reported yet. setAdapter resets it, so the first stop on new data
     * is reported even if its index equals the old one.
     */
    private int selectedIndex = -1;
    private Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // At 40dp and a density of 2 this gives 80 px, which makes the view 400 px tall with 160
        // px of top padding.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                getResources().getDisplayMetrics());
        // 上下各留两项的空白，第一项和最后一项也能停在中间
        setPadding(getPaddingLeft(), itemHeight * (VISIBLE_ITEMS / 2), getPaddingRight(), itemHeight * (VISIBLE_ITEMS / 2));
        // Without this, rows scrolled into the padding would be clipped, and the two rows above
        // and below the band would show blank.
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        // The RecyclerView always holds itemAdapter; new data comes in through the WheelAdapter
        // overload of setAdapter instead.
        super.setAdapter(itemAdapter);
        new LinearSnapHelper().attachToRecyclerView(this);
        linePaint.setColor(COLOR_SELECTED);
        linePaint.setStrokeWidth(Math.max(1, itemHeight / 40));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The height is forced to five rows whatever the layout asks for, so the centre of the
        // view always falls in the middle of the third row.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY));
    }

    /**
     * 设置数据
     */
    public void setAdapter(WheelAdapter adapter) {
        if (wheelAdapter != null) {
            wheelAdapter.wheelView = null;
        }
        wheelAdapter = adapter;
        if (adapter != null) {
            adapter.wheelView = this;
        }
        selectedIndex = -1;
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * 滚到第 index 项，并在布局后把它报告给监听器（下标超出项数时不报告）。
     */
    public void setCurrentItem(final int index) {
        // An offset of 0 puts the row at the start of the padded content area, which with two rows
        // of padding is the middle band.
        layoutManager.scrollToPositionWithOffset(index, 0);
        // Posted so that select runs after the scroll has been laid out, and checks the item count
        // at that moment rather than at the time of the call.
        post(new Runnable() {
            @Override
            public void run() {
                if (index >= 0 && index < itemAdapter.getItemCount()) {
                    select(index);
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    private void select(int index) {
        // This path always reports, even for the index already selected; only the idle-scroll
        // handler skips repeats.
        selectedIndex = index;
        updateColors();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(index);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Reports only on idle, so a fling is reported once when it stops, not once for each row
        // it passes.
        if (state == SCROLL_STATE_IDLE) {
            View child = centerChild();
            if (child != null) {
                int index = getChildAdapterPosition(child);
                if (index != NO_POSITION && index != selectedIndex) {
                    select(index);
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateColors();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout adds and rebinds rows without any scroll event, so the colours are refreshed here
        // too.
        updateColors();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 选中框的上下两条线
        int top = getPaddingTop();
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    /**
     * 中心离滚轮中线最近的一项
     */
    private View centerChild() {
        int center = getHeight() / 2;
        View nearest = null;
        int distance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Compares each row's midpoint: a row from 150 to 230 has its midpoint at 190, which
            // is 10 px from a 200 px centre line.
            int d = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (d < distance) {
                distance = d;
                nearest = child;
            }
        }
        // Null when there are no children, for example with no adapter or zero items; both callers
        // check for or allow this.
        return nearest;
    }

    private void updateColors() {
        View center = centerChild();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(child == center ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
    }

    /**
     * 选中项改变时回调
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * 滚轮数据：项数和每项的文字。
     */
    public static abstract class WheelAdapter {

        private WheelView wheelView;

        protected abstract int getItemCount();

        protected abstract String getItem(int index);

        /**
         * 数据改变后重绘滚轮
         */
        public void notifyDataSetChanged() {
            if (wheelView != null) {
                wheelView.itemAdapter.notifyDataSetChanged();
            }
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<WheelViewHolder> {

        @NonNull
        @Override
        public WheelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setSingleLine(true);
            textView.setTextColor(COLOR_NORMAL);
            final WheelViewHolder holder = new WheelViewHolder(textView);
            // 点击某项时把它滚到中间，停下后报告
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int center = getHeight() / 2;
                    // Scrolls by the distance from the row's midpoint to the view's centre, for
                    // example +80 px for the row just below the band; the idle handler then
                    // selects it.
                    smoothScrollBy(0, (v.getTop() + v.getBottom()) / 2 - center);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull WheelViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(wheelAdapter.getItem(position));
        }

        @Override
        public int getItemCount() {
            // Gives zero rows while no WheelAdapter is set, so onBindViewHolder is never called
            // with a null wheelAdapter.
            return wheelAdapter == null ? 0 : wheelAdapter.getItemCount();
        }
    }
}
