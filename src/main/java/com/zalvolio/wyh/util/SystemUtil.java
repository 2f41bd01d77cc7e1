/*
 * Shows the soft keyboard for an input field, or hides it for an activity's window, in both cases
 * through the input method service.
 */
package com.zalvolio.wyh.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 系统功能工具
 */
public class SystemUtil {

    private SystemUtil() {
    }

    /**
     * 输入框获取焦点并弹出软键盘
     */
    public static void showInput(Activity activity, final EditText editText) {
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is taken first so that the field is the view the input method serves when
        // showSoftInput runs.
        editText.requestFocus();
        // 输入框刚设为可见时还没有窗口焦点，等布局完成后再弹出
        editText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInput(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still carries the activity window's token,
            // which is all hideSoftInputFromWindow needs.
            view = activity.getWindow().getDecorView();
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
