/*
 * Static helpers for runtime permissions. One checks that a whole set is granted. The other uses a
 * dialog to send the user to the system's settings page for this app, where the permissions can be
 * granted.
 */
package com.zalvolio.wyh.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalvolio.wyh.R;

/**
 * 权限工具
 */
public class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * 检查权限是否全部已授予
     *
     * @param context
     * @param permissions 权限列表
     * @return true-全部已授予
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        // Stops at the first permission that is not granted. An empty array passes the loop and
        // returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 提示缺少权限，确认后跳转到系统的应用设置界面去开启
     *
     * @param activity
     * @param hintRes  提示文字
     */
    public static void showPermissionSettingDialog(final Activity activity, @StringRes int hintRes) {
        // Cancel has a null listener, so it only closes the dialog. The caller is not told which
        // button was pressed, so a caller that needs the outcome must call checkPermission again
        // afterwards.
        new AlertDialog.Builder(activity)
                .setMessage(hintRes)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.util_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI names this app, so the settings screen opens this app's
                        // own details page.
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
