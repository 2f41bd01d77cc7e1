package com.zalvolio.wyh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView shown at full height inside a list row or a ScrollView. A touch that starts on no
 * item goes, event by event, to the OnTouchBlankPositionListener instead of the grid.
 */
public class CustomGridView extends GridView {

    /**
     * While this is null, every event goes to the GridView as usual.
     */
    private OnTouchBlankPositionListener onTouchBlankPositionListener;
    // 当前这次触摸是否从空白处开始
    private boolean touchBlank;

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.onTouchBlankPositionListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不受父布局限制，全部展开
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size it can carry. With AT_MOST, every row is measured.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchBlankPositionListener == null) {
            return super.onTouchEvent(event);
        }
        // The choice is made on ACTION_DOWN and kept for MOVE, UP and CANCEL, so a gesture never
        // switches between the listener and the grid partway through.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchBlank = pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION;
        }
        if (touchBlank) {
            onTouchBlankPositionListener.onTouchBlank(event);
            // The event is consumed, so the grid sees none of a gesture that started on a blank
            // spot.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTouchBlankPositionListener {
        /**
         * 点击GridView空白处，每个触摸事件都会回调
         *
         * @param event
         */
        void onTouchBlank(MotionEvent event);
    }
}
