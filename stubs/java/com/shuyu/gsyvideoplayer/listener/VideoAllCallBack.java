/*
 * Stand-in for VideoAllCallBack of GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry
 * here serves. Written from the app's calls only: the methods SecretDetailActivity's anonymous
 * VideoAllCallBack overrides.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * Player events. Each call gets the video url and, as objects, the title and the player view.
 * The stand-in player reports onStartPrepared, onPrepared, onAutoComplete and onPlayError.
 */
public interface VideoAllCallBack {

    // 开始加载
    void onStartPrepared(String url, Object... objects);

    // 加载成功
    void onPrepared(String url, Object... objects);

    void onClickStartIcon(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickStopFullscreen(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onClickResumeFullscreen(String url, Object... objects);

    void onClickSeekbar(String url, Object... objects);

    void onClickSeekbarFullscreen(String url, Object... objects);

    // 播放完了
    void onAutoComplete(String url, Object... objects);

    void onComplete(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onQuitSmallWidget(String url, Object... objects);

    void onEnterSmallWidget(String url, Object... objects);

    void onTouchScreenSeekVolume(String url, Object... objects);

    void onTouchScreenSeekPosition(String url, Object... objects);

    void onTouchScreenSeekLight(String url, Object... objects);

    // 播放错误
    void onPlayError(String url, Object... objects);

    void onClickStartThumb(String url, Object... objects);

    void onClickBlank(String url, Object... objects);

    void onClickBlankFullscreen(String url, Object... objects);
}
