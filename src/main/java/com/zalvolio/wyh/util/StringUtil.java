/*
 * Static helpers for lenient number parsing, for checking mobile numbers and for wrapping an HTML
 * fragment into a page sized for a phone screen.
 */
package com.zalvolio.wyh.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 手机号：1开头的11位数字
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtil() {
    }

    /**
     * 字符串转int，空或格式不对时返回0
     */
    public static int strToInt(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. "4.2" or anything beyond the int
            // range gives 0, the same result as a malformed input.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 字符串转double，空或格式不对时返回0
     */
    public static double strToDouble(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 是否手机号
     */
    public static boolean isMobile(String str) {
        // The whole string must match: "13800000000" passes, while a second digit of 2 or a length
        // other than 11 fails. Spaces are not trimmed here.
        return !TextUtils.isEmpty(str) && MOBILE_PATTERN.matcher(str).matches();
    }

    /**
     * 把后台返回的html片段包装成完整页面，适配手机屏幕宽度，图片不超出屏幕
     */
    public static String formatHtml(String content) {
        // A null fragment yields an empty body rather than the text "null".
        return "<!DOCTYPE html><html><head>"
                + "<meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no\">"
                + "<style>"
                + "img,video{max-width:100%;height:auto;}"
                + "</style>"
                + "</head><body>"
                + (content == null ? "" : content)
                + "</body></html>";
    }
}
