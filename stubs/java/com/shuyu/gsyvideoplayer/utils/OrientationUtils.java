/*
 * Stand-in for OrientationUtils of GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry
 * here serves. Written from the app's calls only: the constructor, resolveByClick, getScreenType
 * and releaseListener.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Switches the activity between portrait and landscape (fullscreen) when the player's fullscreen
 * button is tapped. The activity lays the player out again in onConfigurationChanged.
 */
public class OrientationUtils {

    private Activity activity;

    /**
     * ActivityInfo.SCREEN_ORIENTATION_PORTRAIT or SCREEN_ORIENTATION_LANDSCAPE.
     */
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * @param videoPlayer the player whose fullscreen button calls resolveByClick
     */
    public OrientationUtils(Activity activity, StandardGSYVideoPlayer videoPlayer) {
        // The videoPlayer argument is ignored and no sensor listener starts, unlike
        // GSYVideoPlayer, where the screen also turns with the device.
        this.activity = activity;
    }

    /**
     * 点击切换横竖屏
     */
    public void resolveByClick() {
        if (screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            screenType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(screenType);
    }

    public int getScreenType() {
        return screenType;
    }

    /**
     * Lets go of the activity once its page is destroyed.
     */
    public void releaseListener() {
        activity = null;
    }
}
