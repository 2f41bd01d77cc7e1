/*
 * Rows are TextViews in a vertical LinearLayout inside this ScrollView. setItems adds OFFSET blank
 * rows at each end and gives every row the height of the first real one. As a result, scrollY =
 * index * itemHeight puts that item in the middle slot, and the view itself is exactly 2 * OFFSET
 * + 1 rows tall. Colours follow the scroll continuously. The selection changes only in snapToItem,
 * which a polling task runs once scrolling has stopped after the finger lifts.
 */
package com.zalvolio.wyh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings: OFFSET rows show above and below the selected row, which sits in
 * the middle in the selected colour. After a drag or fling the wheel snaps to the nearest row and
 * reports it to the OnWheelViewListener when the selection has changed.
 */
public class WheelView extends ScrollView {

    // 选中项上下各显示的项数
    private static final int OFFSET = 1;
    // 检查滚动是否停止的间隔（毫秒）
    private static final int CHECK_DELAY = 50;

    private LinearLayout itemsLayout;
    private List<String> items = new ArrayList<>();
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private int textSize = 16;// sp
    private int textPadding = 8;// dp
    /**
     * Stays 0 until setItems has run; onMeasure and onScrollChanged do nothing row-based while it
     * is 0.
     */
    private int itemHeight;
    /**
     * An index into items, not into rows; its row is selectedIndex + OFFSET.
     */
    private int selectedIndex;
    private int lastScrollY;
    private Runnable scrollerTask;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);

        scrollerTask = new Runnable() {
            @Override
            public void run() {
                // 滚动停止后对齐到最近的一项
                if (getScrollY() == lastScrollY) {
                    snapToItem();
                } else {
                    lastScrollY = getScrollY();
                    postDelayed(this, CHECK_DELAY);
                }
            }
        };
    }

    /**
     * Colours take effect at the next colour refresh, such as a scroll or setSeletion.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Text size and padding are read only when rows are built, so they must be set before
     * setItems.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public void setItems(List<String> list) {
        items.clear();
        // The caller's list is copied, so changing it later does not change the wheel.
        items.addAll(list);
        itemsLayout.removeAllViews();
        // 首尾各补OFFSET个空行，使第一项和最后一项也能滚到中间
        for (int i = 0; i < OFFSET; i++) {
            itemsLayout.addView(createItemView(""));
        }
        for (String item : items) {
            itemsLayout.addView(createItemView(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            itemsLayout.addView(createItemView(""));
        }
        // 每行高度以第一项的测量高度为准
        TextView firstItem = (TextView) itemsLayout.getChildAt(OFFSET);
        // With an empty list, the child at OFFSET is a trailing blank row, so a height is still
        // found.
        firstItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = firstItem.getMeasuredHeight();
        // Every row gets the same fixed height, so row i starts exactly at i * itemHeight.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            itemsLayout.getChildAt(i).setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        selectedIndex = 0;
        refreshItemColors(0);
        requestLayout();
    }

    public void setSeletion(int position) {
        // No listener call happens here; the colour changes at once and the scroll follows after
        // layout.
        selectedIndex = position;
        refreshItemColors(position);
        // 等布局完成后再滚动，否则滚动距离会被限制为0
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * itemHeight);
            }
        });
    }

    private TextView createItemView(String text) {
        TextView textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textPadding,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        textView.setTextColor(normalColor);
        return textView;
    }

    private void refreshItemColors(int position) {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            TextView textView = (TextView) itemsLayout.getChildAt(i);
            textView.setTextColor(i == position + OFFSET ? selectedColor : normalColor);
        }
    }

    private void snapToItem() {
        // Rounds to the nearest row: itemHeight 40 and scrollY 70 give 1.75, so row 2 at 80. The
        // result is then kept within the item indices.
        int position = Math.round((float) getScrollY() / itemHeight);
        position = Math.max(0, Math.min(position, items.size() - 1));
        smoothScrollTo(0, position * itemHeight);
        // The listener fires only on a change, so snapping back to the already selected row is
        // silent.
        if (position != selectedIndex) {
            selectedIndex = position;
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度固定为显示的行数
        if (itemHeight > 0) {
            // For example, itemHeight 40 with OFFSET 1 gives exactly 120 px, whatever the layout
            // asked for.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            // Adding half a row rounds to the nearest one: t 70 and itemHeight 40 give 90 / 40 =
            // 2.
            refreshItemColors((t + itemHeight / 2) / itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // 手指按下时不再对齐，等抬起后重新检查
            removeCallbacks(scrollerTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The task reposts itself every CHECK_DELAY ms until two checks see the same scrollY.
            // A fling that continues after the finger lifts is therefore waited out before
            // snapping.
            lastScrollY = getScrollY();
            postDelayed(scrollerTask, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    public interface OnWheelViewListener {
        /**
         * 滚动停止后选中项改变
         *
         * @param selectedIndex 选中项在列表中的位置
         * @param item          选中项
         */
        void onSelected(int selectedIndex, String item);
    }
}
