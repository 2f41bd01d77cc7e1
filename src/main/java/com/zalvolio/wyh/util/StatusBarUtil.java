/*
 * Static helpers for an activity's status bar colour and icon shade. Each one reads the decor
 * view's current system UI flags and changes only its own bits, so the two methods can be called
 * in either order without undoing each other.
 */
package com.zalvolio.wyh.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 状态栏工具
 */
public class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * 设置状态栏颜色；透明色时页面内容延伸到状态栏下面
     *
     * @param activity
     * @param colorRes 颜色资源
     */
    public static void setWindowStatusBarColor(Activity activity, @ColorRes int colorRes) {
        Window window = activity.getWindow();
        // Both of these flag changes are required before setStatusBarColor has any effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = ContextCompat.getColor(activity, colorRes);
        window.setStatusBarColor(color);

        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Only alpha 0 counts as transparent, e.g. 0x00FFFFFF. A half-transparent colour such as
        // 0x80000000 removes the layout flags, so the content starts below the bar.
        if (Color.alpha(color) == 0) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * 设置状态栏文字图标的颜色（Android 6.0起系统支持）
     *
     * @param activity
     * @param dark true-深色文字图标，用于浅色状态栏；false-浅色文字图标，用于深色状态栏
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        // The light-status-bar flag needs API 23, so older devices keep their default icon colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
