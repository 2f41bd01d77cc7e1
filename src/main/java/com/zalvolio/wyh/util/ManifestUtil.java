/*
 * Static helpers that read the app's own package entry from PackageManager. One returns a
 * meta-data string, and the other returns the version name.
 */
package com.zalvolio.wyh.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 清单文件信息工具
 */
public class ManifestUtil {

    private ManifestUtil() {
    }

    /**
     * 读取application节点下的meta-data
     *
     * @param context
     * @param key     meta-data的name
     * @return meta-data的value，没有时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key that is absent from the meta-data returns null from getString. A value
            // declared as a number rather than as text also comes back as null, not as a String.
            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取应用版本名
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On failure this returns an empty string, not null as getMetaData does.
            return "";
        }
    }
}
