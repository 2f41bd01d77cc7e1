/*
 * All scrolling is one content offset, scrollX, which drags, fling frames and layout passes feed
 * to layoutChildren. That method clamps the offset, drops children that left the window, adds
 * those that entered on either side and places them shifted left by scrollX. firstPosition and
 * firstLeft anchor child 0 in content coordinates, and maxX stays unbounded until the last item is
 * laid out. A data change or size change rebuilds the children from position 0 but keeps scrollX.
 */
package com.zalvolio.wyh.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal list: the adapter's views are laid out left to right and scrolled by dragging or
 * flinging. Only the visible items have child views, so child 0 is the item at
 * getFirstVisiblePosition(). Views scrolled out are reused as convertView for the same type.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    // 第一个子视图对应的位置及其在内容中的左边界；没有子视图时表示下一个要放的位置
    private int firstPosition;
    private int firstLeft;
    // 当前滚动距离及最大滚动距离（最后一项排出之前未知）
    private int scrollX;
    /**
     * Integer.MAX_VALUE means the right end is still unknown; setAdapter and every rebuild in
     * onLayout restore it.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Set by the data observer and consumed by the next onLayout, which rebuilds the children.
     */
    private boolean dataChanged;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private List<LinkedList<View>> recycledViews = new ArrayList<>();

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            scrollX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops a running fling, and returning true keeps the detector receiving
                // the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 横向拖动时不让外层的ScrollView拦截
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is positive when the finger moves left, which moves the content
                // forward; layoutChildren clamps the result to 0..maxX.
                scrollTo((int) (scrollX + distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a rightward fling scrolls back. While maxX is still
                // unknown the fling is bounded later by layoutChildren, which stops the scroller
                // once the end is found.
                scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // Child index i shows position firstPosition + i.
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        // Spare views built by the old adapter are dropped, so none of them reaches the new
        // adapter as a convert view.
        recycledViews.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                recycledViews.add(new LinkedList<View>());
            }
        }
        removeAllViewsInLayout();
        firstPosition = 0;
        firstLeft = 0;
        scrollX = 0;
        maxX = Integer.MAX_VALUE;
        dataChanged = false;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // 没有选中项
        return null;
    }

    @Override
    public void setSelection(int position) {
        // 没有选中项
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高度为wrap_content时取第一项的高度
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && adapter != null && adapter.getCount() > 0) {
            // Only item 0 decides the height. Its view comes from the cache or the adapter and is
            // queued again afterwards, so layout can reuse it for position 0.
            View child = obtainView(0);
            LayoutParams params = child.getLayoutParams();
            int heightSpec = params != null && params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                    heightSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // An AT_MOST limit caps the height, e.g. a 120 px item plus 10 px padding under a
                // 100 px limit gives 100.
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            recycleView(0, child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // changed is true when this view's size or position changed. Each old child is queued with
        // its own position before all of them are removed.
        if (dataChanged || changed) {
            // 数据或尺寸改变后从头重新排列，保留滚动距离
            dataChanged = false;
            for (int i = 0; i < getChildCount(); i++) {
                recycleView(firstPosition + i, getChildAt(i));
            }
            removeAllViewsInLayout();
            firstPosition = 0;
            firstLeft = 0;
            maxX = Integer.MAX_VALUE;
        }
        layoutChildren();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // Children get the event first, and the gesture detector then always sees it too, so a
        // drag that starts on an item still scrolls the list.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private void scrollTo(int x) {
        scrollX = x;
        // Before the first layout the width is 0, so the new offset is only stored and gets
        // clamped on the next layout pass.
        if (adapter != null && getWidth() > 0) {
            layoutChildren();
            invalidate();
        }
    }

    /**
     * 按scrollX添加进入可见区域的项、移除移出的项，并摆放子视图
     */
    private void layoutChildren() {
        if (scrollX > maxX) {
            scrollX = maxX;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
        int width = getWidth();
        int count = adapter.getCount();

        // 移出左边的项
        while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= scrollX) {
            // A child leaves once its right edge is at or left of scrollX: with 100 px items,
            // firstLeft 0 and scrollX 250, the first two go and firstLeft becomes 200.
            firstLeft += getChildAt(0).getMeasuredWidth();
            removeChild(0, firstPosition);
            firstPosition++;
        }
        // 移出右边的项
        int rightEdge = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            rightEdge += getChildAt(i).getMeasuredWidth();
        }
        while (getChildCount() > 0) {
            int last = getChildCount() - 1;
            int lastLeft = rightEdge - getChildAt(last).getMeasuredWidth();
            // The last child stays while its left edge is inside the window, that is, left of
            // scrollX + width.
            if (lastLeft < scrollX + width) {
                break;
            }
            rightEdge = lastLeft;
            removeChild(last, firstPosition + last);
        }
        // 向右补充
        int nextPosition = firstPosition + getChildCount();
        while (rightEdge < scrollX + width && nextPosition < count) {
            View child = addChild(nextPosition, -1);
            rightEdge += child.getMeasuredWidth();
            nextPosition++;
            // 跳跃较远时，补上的项可能仍在左边之外
            if (rightEdge <= scrollX) {
                // This only happens when no children are left after a jump past them all. With 100
                // px items, a 300 px width and scrollX jumping from 0 to 1000, positions 3 to 9
                // are each created, measured and dropped, and position 10 becomes child 0 at
                // firstLeft 1000.
                removeChild(getChildCount() - 1, nextPosition - 1);
                firstPosition = nextPosition;
                firstLeft = rightEdge;
            }
        }
        // Once the last item is placed the right end is known: ten 100 px items in a 300 px view
        // give maxX 700, and content narrower than the view gives 0.
        if (nextPosition >= count) {
            // 最后一项已排出，滚动距离不能超过内容右边界
            maxX = Math.max(0, rightEdge - width);
            if (scrollX > maxX) {
                scrollX = maxX;
                scroller.forceFinished(true);
            }
        }
        // 向左补充
        while (firstLeft > scrollX && firstPosition > 0) {
            // Scrolling back leaves a gap left of child 0, so earlier items are prepended until it
            // is covered or position 0 is reached.
            View child = addChild(firstPosition - 1, 0);
            firstPosition--;
            firstLeft -= child.getMeasuredWidth();
        }

        // 摆放
        int childLeft = firstLeft - scrollX;
        int childTop = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + child.getMeasuredHeight());
            childLeft += childWidth;
        }
    }

    /**
     * An index of -1 appends and 0 prepends. Adding in layout avoids requesting another layout
     * pass from inside one.
     */
    private View addChild(int position, int index) {
        View child = obtainView(position);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // An explicit width is used exactly, and any other width may take up to this view's width.
        // An explicit height is exact, MATCH_PARENT fills the padded height exactly, and
        // WRAP_CONTENT is capped by it.
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, params.height == LayoutParams.MATCH_PARENT
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void removeChild(int index, int position) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        recycleView(position, child);
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        // Types outside the queue range, such as a negative ignore type, always get a fresh view.
        // An empty queue polls null, so the adapter then builds one.
        if (type >= 0 && type < recycledViews.size()) {
            convertView = recycledViews.get(type).poll();
        }
        return adapter.getView(position, convertView, this);
    }

    private void recycleView(int position, View view) {
        // After the data shrinks, a view whose old position is past the new count cannot be typed,
        // so it is dropped rather than queued.
        if (position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type >= 0 && type < recycledViews.size()) {
            recycledViews.get(type).offer(view);
        }
    }
}
