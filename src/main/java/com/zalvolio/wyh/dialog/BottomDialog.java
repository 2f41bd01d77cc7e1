/*
 * A Dialog with no title bar that closes on a touch outside it and, once its content is set,
 * restyles its window into a white sheet spanning the full width at the bottom of the screen. Only
 * the View overload of setContentView applies that styling.
 */
package com.zalvolio.wyh.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出的对话框：宽度铺满屏幕，显示在屏幕底部，点击外部可关闭
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is added, which is why it sits in the
        // constructor ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        Window window = getWindow();
        // 换掉默认背景（带边距），白底铺满
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Zeroing the decor view padding lets the white background reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 从底部滑入滑出
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
    }
}
