/*
 * Stand-in for StandardGSYVideoPlayer of GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no
 * registry here serves. Written from the app's calls only (SecretDetailActivity): getTitleTextView,
 * getBackButton, getFullscreenButton, setIsTouchWiget, setVideoAllCallBack, setUp, startPlayLogic,
 * onVideoPause and onVideoResume. Plays through the framework's VideoView.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * Video player view: the video in the middle, and a top bar with a back button, the title and a
 * fullscreen button. The back button and the title are hidden until the page shows them.
 */
public class StandardGSYVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView fullscreenButton;

    private VideoAllCallBack videoAllCallBack;

    private String url;
    private String title;

    /**
     * Set when onVideoPause paused a playing video, so that onVideoResume goes on from there.
     */
    private boolean pausedByPage;
    private int pausedPosition;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0x66000000);
        int iconSize = dp(40);
        int iconPadding = dp(10);

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        backButton.setVisibility(View.INVISIBLE);
        topBar.addView(backButton, new LinearLayout.LayoutParams(iconSize, iconSize));

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(dp(8), 0, dp(8), 0);
        titleTextView.setVisibility(View.INVISIBLE);
        topBar.addView(titleTextView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // 全屏按钮放在顶栏右侧，不被底部的播放控制条挡住
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        topBar.addView(fullscreenButton, new LinearLayout.LayoutParams(iconSize, iconSize));

        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(url, title, StandardGSYVideoPlayer.this);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (videoAllCallBack != null) {
                    videoAllCallBack.onAutoComplete(url, title, StandardGSYVideoPlayer.this);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPlayError(url, title, StandardGSYVideoPlayer.this);
                }
                // 已处理，不弹系统的错误框（它确定后会当作播放完成）
                return true;
            }
        });
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /**
     * With touch on, tapping the video shows the play/pause and seek controls.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        // GSYVideoPlayer uses this flag for swipe gestures that change progress, volume and
        // brightness; this stub only attaches or removes the framework MediaController.
        videoView.setMediaController(isTouchWiget ? new MediaController(getContext()) : null);
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    /**
     * Sets the video to play next and its title. The framework player streams the url as it plays,
     * with no local cache, so cacheWithPlay changes nothing.
     */
    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        titleTextView.setText(title);
    }

    /**
     * Starts the video given to setUp from its beginning.
     */
    public void startPlayLogic() {
        GSYVideoManager.setCurrentPlayer(this);
        pausedByPage = false;
        if (videoAllCallBack != null) {
            videoAllCallBack.onStartPrepared(url, title, this);
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    /**
     * 页面暂停时暂停播放
     */
    public void onVideoPause() {
        if (videoView.isPlaying()) {
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
            pausedByPage = true;
        }
    }

    /**
     * 页面恢复时从暂停的位置继续播放
     */
    public void onVideoResume() {
        if (pausedByPage) {
            pausedByPage = false;
            videoView.seekTo(pausedPosition);
            videoView.start();
        }
    }

    /**
     * Stops the video and lets go of the framework player. Called by GSYVideoManager.
     */
    public void release() {
        pausedByPage = false;
        videoView.stopPlayback();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
