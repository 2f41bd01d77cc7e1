/*
 * Stand-in for GSYVideoManager of GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry
 * here serves. Written from the app's calls only: GSYVideoManager.releaseAllVideos().
 */
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Shared manager of the one player that plays at a time.
 */
public class GSYVideoManager {

    /**
     * The player that started playing last, null once released.
     */
    private static StandardGSYVideoPlayer currentPlayer;

    /**
     * Called by a player when it starts playing: a player that was playing before is released,
     * so only one video plays at a time.
     */
    public static void setCurrentPlayer(StandardGSYVideoPlayer player) {
        if (currentPlayer != null && currentPlayer != player) {
            currentPlayer.release();
        }
        currentPlayer = player;
    }

    /**
     * 释放所有播放
     */
    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            currentPlayer.release();
            currentPlayer = null;
        }
    }
}
