/*
 * Tells network addresses (http or https URLs) apart from local file paths.
 */
package com.zalvolio.wyh.util;

import android.webkit.URLUtil;

/**
 * 地址工具
 */
public class UriUtil {

    private UriUtil() {
    }

    /**
     * 是否网络地址（http或https），否则视为本地文件路径
     */
    public static boolean isNet(String path) {
        return URLUtil.isNetworkUrl(path);
    }
}
