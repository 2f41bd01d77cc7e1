/*
 * Stand-in for LabelsView of the library com.donkingliang.labels (donkingliang/LabelsView),
 * which no registry here serves. Written from the app's calls only
 * (fragment/community/RecommendPostFragment): setLabels, setOnLabelSelectChangeListener and
 * OnLabelSelectChangeListener.
 */
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Flow layout of label chips (one TextView per label) that wraps into rows. A tap selects one
 * label (single selection); tapping the selected label again changes nothing.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    // 选中：主色背景白字；未选中：浅灰背景深色字
    private static final int SELECTED_BG_COLOR = 0xFF2BB673;
    private static final int SELECTED_TEXT_COLOR = 0xFFFFFFFF;
    private static final int NORMAL_BG_COLOR = 0xFFF0F0F0;
    private static final int NORMAL_TEXT_COLOR = 0xFF333333;

    private final int labelPaddingH;
    private final int labelPaddingV;
    private final int labelCorner;
    private final int wordMargin;
    private final int lineMargin;

    /**
     * Index of the selected label, -1 while none is selected.
     */
    private int selectPosition = -1;

    private OnLabelSelectChangeListener onLabelSelectChangeListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only ViewGroup. The stub ignores the layout's label colours, text size,
     * padding, margins and select type, using fixed values instead, whereas the library reads
     * these from the layout's attributes.
     */
    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaddingH = dp(12);
        labelPaddingV = dp(5);
        labelCorner = dp(14);
        wordMargin = dp(10);
        lineMargin = dp(10);
    }

    /**
     * Replaces all chips with one per label. The selection is cleared.
     */
    public void setLabels(List<String> labels) {
        removeAllViews();
        selectPosition = -1;
        for (String text : labels) {
            TextView label = new TextView(getContext());
            label.setText(text);
            label.setTag(text);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setSingleLine(true);
            label.setPadding(labelPaddingH, labelPaddingV, labelPaddingH, labelPaddingV);
            label.setOnClickListener(this);
            setLabelSelect(label, false);
            addView(label);
        }
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        onLabelSelectChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        int position = indexOfChild(v);
        // Here a tap on the selected label never deselects it, and a tap always selects, whatever
        // the layout asks for. The library behaves this way only in its SINGLE_IRREVOCABLY select
        // type: in SINGLE a second tap deselects, and in its default type, NONE, taps select
        // nothing.
        if (position == selectPosition) {
            return;
        }
        // 单选：先取消原来的选中，再选中点击的标签
        if (selectPosition >= 0) {
            TextView oldLabel = (TextView) getChildAt(selectPosition);
            int oldPosition = selectPosition;
            setLabelSelect(oldLabel, false);
            selectPosition = -1;
            if (onLabelSelectChangeListener != null) {
                onLabelSelectChangeListener.onLabelSelectChange(oldLabel, oldLabel.getTag(), false, oldPosition);
            }
        }
        TextView label = (TextView) v;
        setLabelSelect(label, true);
        selectPosition = position;
        if (onLabelSelectChangeListener != null) {
            onLabelSelectChangeListener.onLabelSelectChange(label, label.getTag(), true, position);
        }
    }

    private void setLabelSelect(TextView label, boolean select) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(labelCorner);
        background.setColor(select ? SELECTED_BG_COLOR : NORMAL_BG_COLOR);
        label.setBackground(background);
        label.setTextColor(select ? SELECTED_TEXT_COLOR : NORMAL_TEXT_COLOR);
        label.setSelected(select);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean unlimited = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        int contentHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 放不下就换行
            if (lineWidth > 0 && !unlimited && lineWidth + wordMargin + childWidth > maxLineWidth) {
                contentWidth = Math.max(contentWidth, lineWidth);
                contentHeight += lineHeight + lineMargin;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? wordMargin : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        contentWidth = Math.max(contentWidth, lineWidth);
        contentHeight += lineHeight;

        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + lineMargin;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + wordMargin;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Called for each label whose selection changes: first the one losing it, then the one gaining it.
     */
    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }
}
