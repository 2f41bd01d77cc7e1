/*
 * Plays one video, given as a network URL or local path in the launching intent, in a VideoView
 * with a MediaController. The activity closes itself when playback completes or fails. Info events
 * toggle a loading spinner, which is also hidden once the player is prepared. For network videos a
 * download button saves the file, after a storage permission check, into the download folder under
 * a name derived from the URL's MD5. Tapping the video toggles the overlay buttons.
 */
package com.zalvolio.wyh.activity.common;

import android.Manifest;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.util.MD5Util;
import com.zalvolio.wyh.util.PermissionUtil;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.util.UriUtil;

import java.io.File;

/**
 * 视频播放类
 */

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    // 加载进度条
    private ProgressBar loadingProgressBar;
    private ImageButton closeImageButton;
    private ImageButton downloadImageButton;
    /**
     * Kept in a field because the click handler needs it for the download name and for the network
     * check.
     */
    private String videoUrlPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.transparent);
        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);
        setContentView(R.layout.activity_video_player);
        VideoView videoView = findViewById(R.id.video_player_videoView);
        videoView.setOnClickListener(this);
        loadingProgressBar = findViewById(R.id.video_player_progressBar);
        closeImageButton = findViewById(R.id.video_player_close_imgBtn);
        closeImageButton.setOnClickListener(this);
        downloadImageButton = findViewById(R.id.video_player_download_imgBtn);
        downloadImageButton.setOnClickListener(this);

        videoUrlPath = getIntent().getStringExtra(Constants.EXTRA_VIDEO_PATH_URL);
        // With no path only a toast is shown; nothing is played and no player listeners are
        // attached, so the screen stays open.
        if (TextUtils.isEmpty(videoUrlPath)) {
            if (UriUtil.isNet(videoUrlPath)) {
                showToast(R.string.video_url_empty);
            } else {
                showToast(R.string.video_path_empty);
            }
        } else {
            // A network address is parsed into a Uri, while a local path is passed as is.
            if (UriUtil.isNet(videoUrlPath)) {
                videoView.setVideoURI(Uri.parse(videoUrlPath));
                downloadImageButton.setVisibility(View.VISIBLE);
            } else {
                videoView.setVideoPath(videoUrlPath);
                downloadImageButton.setVisibility(View.GONE);
            }
            videoView.setMediaController(new MediaController(this));
            videoView.requestFocus();
            // VideoView holds back the start until the media is prepared, so calling it right
            // after setting the source is allowed.
            videoView.start();

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    VideoPlayerActivity.this.finish();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    VideoPlayerActivity.this.showToast(R.string.video_play_error);
                    VideoPlayerActivity.this.finish();
                    return false;
                }
            });
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    // Any other info code, such as buffering end or rendering start, hides the
                    // spinner.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) { // 缓冲开始
                        loadingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                    // Returning true marks every info event as handled.
                    return true;
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Hides the spinner once the media is ready to play.
                    loadingProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_player_close_imgBtn) {
            finish();
        } else if (v.getId() == R.id.video_player_download_imgBtn) {
            // 动态获取存储读写权限
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (PermissionUtil.checkPermission(this, permissions)) {
                // 下载网络文件
                String path = app.getDownloadFolderPath() + File.separator + MD5Util.getMD5String(videoUrlPath) + DefConfig.VIDEO_FORMAT;
                downloadFile(videoUrlPath, path);
            } else { // 提示跳转系统权限界面
                PermissionUtil.showPermissionSettingDialog(this, R.string.permission_hint_storage);
            }
        } else if (v.getId() == R.id.video_player_videoView) {
            // Tapping the video toggles the close button; the download button follows it only for a
            // network video.
            closeImageButton.setVisibility(closeImageButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // For a network video the download button copies the close button's new visibility, so
            // both show or hide together.
            if (UriUtil.isNet(videoUrlPath)) {
                downloadImageButton.setVisibility(closeImageButton.getVisibility());
            }
        }
    }
}
