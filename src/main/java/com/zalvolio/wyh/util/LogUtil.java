/*
 * Static wrappers over android.util.Log, keyed by tag. BuildConfig.DEBUG is a compile-time
 * constant, so release builds skip the info call entirely.
 */
package com.zalvolio.wyh.util;

import android.util.Log;

import com.zalvolio.wyh.BuildConfig;

/**
 * 日志工具：调试信息只在debug包输出，错误信息总是输出
 */
public class LogUtil {

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
