/*
 * Shows one secret's detail screen: it reads the secret id from the launching intent, fetches the
 * detail, fills the header views and a chapter list, then plays the chapters' videos one after
 * another in the embedded player. Each chapter is wrapped in its own list group.
 * selectGroupPosition and selectChildPosition name the chapter that is playing, and the child
 * click handler, nextVideo, sendVideoPlayStatus and chapterLearned all read or move them. For a
 * logged-in user who has joined the plan, the start and end of playback are reported to the
 * server, and a finished chapter is marked learned locally and on the server. The whole plan is
 * reported once every chapter is done. The add-plan button joins the plan or, after a confirmation
 * dialog, cancels it, and broadcasts the change.
 */
package com.zalvolio.wyh.activity.secret;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.adapter.secret.SecretChapterAdapter;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.model.secret.Chapter;
import com.zalvolio.wyh.model.secret.ChapterData;
import com.zalvolio.wyh.model.secret.Secret;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.widget.NoScrollExpandableListView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager;

/**
 * The activity is its own click listener, so the add-plan button is handled in onClick below.
 */
public class SecretDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * 视频播放状态（1：正在学习，2：学习完成）
     */
    private static final int VIDEO_PLAY_STATUS_LEARNING = 1;
    /**
     * sendVideoPlayStatus sends both values as they are: 1 from onPrepared and 2 from
     * onAutoComplete.
     */
    private static final int VIDEO_PLAY_STATUS_COMPLETED = 2;

    /**
     * 视频播放器
     */
    private StandardGSYVideoPlayer videoPlayer;

    /**
     * 标题控件
     */
    private TextView titleTextView;

    /**
     * 添加计划控件
     */
    private TextView addPlanTextView;

    /**
     * 时间控件
     */
    private TextView timeTextView;

    /**
     * 签到人数控件
     */
    private TextView signNumTextView;

    /**
     * 课程简介控件
     */
    private TextView noteTextView;

    /**
     * 可扩展列表控件
     */
    private NoScrollExpandableListView expandableListView;

    /**
     * Created only after the player, in onCreate's valid-id branch, so it stays null when the
     * activity finishes early for a missing id; onDestroy checks for that.
     */
    private OrientationUtils orientationUtils;

    /**
     * 秘籍详情数据
     */
    private Secret secret;

    /**
     * 章节列表适配器
     */
    private SecretChapterAdapter secretChapterAdapter;

    /**
     * 章节列表数据
     */
    private List<ChapterData> chapterDataList;

    /**
     * 选中的章节列表的组索引
     */
    private int selectGroupPosition;

    /**
     * 选中的章节列表的孩子索引
     */
    private int selectChildPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_secret_detail);

        videoPlayer = findViewById(R.id.secret_detail_videoPlayer);
        titleTextView = findViewById(R.id.secret_detail_title_txt);

        addPlanTextView = findViewById(R.id.secret_detail_add_plan_txt);
        addPlanTextView.setOnClickListener(this);

        timeTextView = findViewById(R.id.secret_detail_time_txt);
        signNumTextView = findViewById(R.id.secret_detail_sign_num_txt);
        noteTextView = findViewById(R.id.secret_detail_note_txt);
        expandableListView = findViewById(R.id.secret_detail_expandableListView);

        // An empty or absent id ends the activity at once, before the player or the orientation
        // helper is set up.
        String secretId = getIntent().getStringExtra(Constants.EXTRA_SECRET_ID);
        if (TextUtils.isEmpty(secretId)) {
            showToast(R.string.data_error);
            finish();
        } else {

            //使用ExoPlayer内核
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            //使用exo缓存模式
            CacheFactory.setCacheManager(ExoPlayerCacheManager.class);

            //显示标题
            videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
            //设置返回键
            videoPlayer.getBackButton().setVisibility(View.VISIBLE);
            //设置返回按键功能
            videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            //设置触摸显示功能
            videoPlayer.setIsTouchWiget(true);

            //一定要在player初始化后使用，用于全屏切换
            orientationUtils = new OrientationUtils(this, videoPlayer);

            // Full-screen toggling goes through OrientationUtils, which is also what onBackPressed
            // checks to leave landscape first.
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orientationUtils.resolveByClick();
                }
            });


            // Only onPrepared and onAutoComplete act; every other player event is ignored.
            videoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onPrepared(String s, Object... objects) {
                    // Reports status 1 for the chapter currently selected; sendVideoPlayStatus
                    // skips this for guests and for users outside the plan.
                    sendVideoPlayStatus(VIDEO_PLAY_STATUS_LEARNING);
                }

                @Override
                public void onClickStartIcon(String url, Object... objects) {
                }

                @Override
                public void onClickStartError(String url, Object... objects) {
                }

                @Override
                public void onClickStop(String url, Object... objects) {
                }

                @Override
                public void onClickStopFullscreen(String url, Object... objects) {
                }

                @Override
                public void onClickResume(String url, Object... objects) {
                }

                @Override
                public void onClickResumeFullscreen(String url, Object... objects) {
                }

                @Override
                public void onClickSeekbar(String url, Object... objects) {
                }

                @Override
                public void onClickSeekbarFullscreen(String url, Object... objects) {
                }

                @Override
                public void onAutoComplete(String s, Object... objects) {
                    // Order matters here: the finish status goes out for the current chapter,
                    // chapterLearned marks that same chapter, and only after that does nextVideo
                    // move the indices on.
                    sendVideoPlayStatus(VIDEO_PLAY_STATUS_COMPLETED);
                    //记录观看进度
                    chapterLearned();
                    //判断是否秘籍计划完成，完成后计划完成标志要更新
                    if (secretIsCompleted()) {
                        // chapterLearned marks the chapter "1" locally first, so finishing the
                        // last unwatched chapter makes secretIsCompleted true here. If the user is
                        // not logged in or not in the plan, the status stays "0" and this branch
                        // is not reached. The plan itself is reported finished (planLearned) once
                        // the server has recorded that chapter.
                        showToast(R.string.complete_all_chapter);
                    } else {
                        showToast(R.string.complete_this_chapter);
                    }
                    // Moves the selection to the following chapter and starts it, if there is one,
                    // so later callbacks refer to the new chapter.
                    nextVideo();
                }

                @Override
                public void onEnterFullscreen(String url, Object... objects) {
                }

                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                }

                @Override
                public void onClickStartThumb(String url, Object... objects) {
                }

                @Override
                public void onClickBlank(String url, Object... objects) {
                }

                @Override
                public void onClickBlankFullscreen(String url, Object... objects) {
                }

                @Override
                public void onComplete(String s, Object... objects) {
                }

                @Override
                public void onPlayError(String s, Object... objects) {
                }

                @Override
                public void onTouchScreenSeekVolume(String s, Object... objects) {
                }

                @Override
                public void onTouchScreenSeekPosition(String s, Object... objects) {
                }

                @Override
                public void onStartPrepared(String s, Object... objects) {
                }

                @Override
                public void onEnterSmallWidget(String s, Object... objects) {
                }

                @Override
                public void onTouchScreenSeekLight(String s, Object... objects) {
                }

                @Override
                public void onQuitSmallWidget(String s, Object... objects) {
                }

            });

            // The rest of the screen, including the first video, waits for this request; see
            // initView.
            getSecretDetail(secretId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.secret_detail_add_plan_txt:
                // secret is only set after the detail request returns, so a tap before then does
                // nothing.
                if (secret == null || !app.checkLogin(this)){
                    break;
                }
                // The button has three outcomes: if joined and every chapter is done, nothing
                // happens; if joined and unfinished, a confirmation dialog leads to cancelPlan; if
                // not joined, joinPlan is called directly.
                if ("1".equals(secret.getIs_plan())){
                    if (secretIsCompleted()){
                        break;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.cancel_plan);
                    builder.setMessage(R.string.cancel_plan_hint);
                    // A null listener on the negative button just closes the dialog.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPlan();
                        }
                    });
                    builder.create().show();
                }else{
                    joinPlan();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player follows the activity lifecycle, resuming here and pausing in onPause.
        videoPlayer.onVideoResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横屏时全屏显示，竖屏时恢复播放器高度
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Portrait puts back the fixed height from resources, undoing the full-size params
                // set in landscape.
                int videoPlayerHeight = getResources().getDimensionPixelSize(R.dimen.video_player_height);
                LinearLayout.LayoutParams videoPlayerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, videoPlayerHeight);
                videoPlayer.setLayoutParams(videoPlayerParams);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape hides the status bar and lets the player fill its parent.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                videoPlayerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                videoPlayer.setLayoutParams(videoPlayerParams);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // Clicking the full-screen button runs resolveByClick, which turns the screen back to
            // portrait instead of leaving the activity.
            videoPlayer.getFullscreenButton().performClick();
            return;
        }
        //移除播放回调
        videoPlayer.setVideoAllCallBack(null);
        // The callback is removed before leaving, so no later player event reaches the status,
        // progress or next-video handlers.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees playback through the player library's shared manager.
        GSYVideoManager.releaseAllVideos();
        // orientationUtils is null when onCreate finished early for a missing id.
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    /**
     * 获取秘籍详情
     */
    private void getSecretDetail(String secretId) {
        showLoadingDialog();
        // The access token is sent with the request; the callback fills secret, which onClick,
        // sendVideoPlayStatus and the plan methods all depend on.
        API.getInstance().getSecretDetail(app.getAccessToken(), secretId, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String data) {
                dismissLoadingDialog();
                // If the parse yields null, an error toast is shown and the screen stays unfilled;
                // the loading dialog is closed on both paths.
                secret = JSON.parseObject(data, Secret.class);
                if (secret == null){
                    showToast(R.string.data_error);
                }else{
                    initView();
                }
            }

            @Override
            public void onHttpFailure(HttpError error) {
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // The title falls back to a placeholder string when empty; the time line puts getSum and
        // getTime into the secret_video_time template.
        titleTextView.setText(ValueHandler.unEmpty(secret.getCourse_title(), getString(R.string.empty_value)));
        timeTextView.setText(String.format(getString(R.string.secret_video_time), secret.getSum(), secret.getTime()));
        signNumTextView.setText(secret.getSign_num() + getString(R.string.sign_num_txt));
        String intr = secret.getCourse_intr();
        if (TextUtils.isEmpty(intr)){
            noteTextView.setVisibility(View.GONE);
        }else{
            noteTextView.setVisibility(View.VISIBLE);
            noteTextView.setText(intr);
        }
        List<Chapter> chapters = secret.getChapter();
        // With no chapters the method stops here, so chapterDataList and the add-plan button keep
        // their earlier state and nothing plays.
        if (chapters == null || chapters.size() <= 0){
            return;
        }
        chapterDataList = new ArrayList<>();
        // Each chapter becomes its own group holding just that chapter: three chapters give three
        // groups of one child each, so the group index equals the chapter index.
        for (Chapter chapter : chapters) {
            List<Chapter> chapterList = new ArrayList<>();
            chapterList.add(chapter);
            chapterDataList.add(new ChapterData(chapter.getChapter_name(), chapterList));
        }
        // Must come after chapterDataList is built, because secretIsCompleted reads it to decide
        // the button's completed state.
        app.setAddPlanView(addPlanTextView, secret.getIs_plan(), secretIsCompleted());
        // The adapter and the click listener are created only once; a later call reuses them and
        // hands over the new list.
        if (secretChapterAdapter == null){
            secretChapterAdapter = new SecretChapterAdapter(this, chapterDataList);
            expandableListView.setAdapter(secretChapterAdapter);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The bounds are checked against chapterDataList as it is at click time, since
                    // the listener reads the field when clicked, not when set.
                    if (groupPosition < chapterDataList.size() && childPosition < chapterDataList.get(groupPosition).getChapterList().size()){
                        selectGroupPosition = groupPosition;
                        selectChildPosition = childPosition;
                        secretChapterAdapter.setSelectPosition(groupPosition, childPosition);
                        startPlayer(chapterDataList.get(groupPosition).getChapterList().get(childPosition));
                    }
                    // Returning false leaves the click unconsumed, so the list view can still
                    // handle it.
                    return false;
                }
            });
        }else{
            secretChapterAdapter.refresh(chapterDataList);
        }
        // Every load resets the selection to the first chapter, expands its group and starts
        // playing it at once.
        selectGroupPosition = 0;
        selectChildPosition = 0;
        expandableListView.expandGroup(selectGroupPosition);
        expandableListView.setSelectedChild(selectGroupPosition, selectChildPosition, true);
        secretChapterAdapter.setSelectPosition(selectGroupPosition, selectChildPosition);
        startPlayer(chapterDataList.get(selectGroupPosition).getChapterList().get(selectChildPosition));
    }

    /**
     * 判断课程是否学完，有章节状态为0就返回false，否则返回true
     */
    private boolean secretIsCompleted() {
        // No chapters counts as not completed, so an empty secret never shows the finished state.
        if (chapterDataList == null || chapterDataList.size() == 0){
            return false;
        }
        for (ChapterData chapterData : chapterDataList) {
            for (Chapter chapter : chapterData.getChapterList()) {
                // Only a status of exactly "0" counts as unlearned; a null or any other value is
                // treated as learned.
                if ("0".equals(chapter.getStatus())){
                    return false;
                }
            }
        }
        return true;
    }

    private void startPlayer(Chapter chapter) {
        // A null chapter or an empty video URL shows an error and leaves whatever was playing
        // untouched.
        if (chapter == null || TextUtils.isEmpty(chapter.getChapter_video())){
            showToast(R.string.data_error);
            return;
        }
        //true表示边播边缓存
        videoPlayer.setUp(chapter.getChapter_video()
                , true , chapter.getChapter_title());
        // setUp only sets the source and the title; startPlayLogic starts the actual playback.
        videoPlayer.startPlayLogic();
    }

    /**
     * 设置选中的视频位置为下一个
     */
    private void nextVideo() {
        // These guards stop it from indexing past the list, for example when an earlier call
        // already stepped beyond the last group.
        if (chapterDataList == null || chapterDataList.size() == 0 || selectGroupPosition >= chapterDataList.size()){
            return;
        }
        ChapterData chapterData = chapterDataList.get(selectGroupPosition);
        // Example with one chapter per group: from group 0 child 0, the child index becomes 1,
        // which is not below the group size of 1, so the code moves to group 1 child 0 and plays
        // it.
        selectChildPosition++;
        if (chapterData.getChapterList().size() > selectChildPosition){
            startPlayer(chapterData.getChapterList().get(selectChildPosition));
        }else{
            //当前小节是当前组的最后一个小节，判断后面还有没有组
            selectGroupPosition++;
            // After the last group nothing plays, and the group index is left one past the end.
            if (selectGroupPosition < chapterDataList.size()){
                selectChildPosition = 0;
                startPlayer(chapterDataList.get(selectGroupPosition).getChapterList().get(selectChildPosition));
            }
        }
        secretChapterAdapter.setSelectPosition(selectGroupPosition, selectChildPosition);
    }

    /**
     * 传递观看视频信息
     */
    private void sendVideoPlayStatus(int videoPlayStatus) {
        //未登录用户或者没有加入秘籍计划的用户不传递
        if (!app.isLogin() || !"1".equals(secret.getIs_plan())){
            return;
        }
        // Both index checks stop a stale or past-the-end selection from throwing; nothing is sent
        // in that case.
        if (chapterDataList == null || chapterDataList.size() == 0 || selectGroupPosition >= chapterDataList.size()){
            return;
        }
        List<Chapter> chapterList = chapterDataList.get(selectGroupPosition).getChapterList();
        if (chapterList == null || chapterList.size() == 0 || selectChildPosition >= chapterList.size()){
            return;
        }
        Chapter chapter = chapterDataList.get(selectGroupPosition).getChapterList().get(selectChildPosition);
        // Sent without a callback, so the result and any failure are ignored.
        API.getInstance().sendVideoPlayStatus(app.getAccessToken(), secret.getId(), chapter.getId(), videoPlayStatus, null);
    }

    /**
     * 加入秘籍计划
     */
    private void joinPlan() {
        showLoadingDialog();
        // The local is_plan flag changes only after the server confirms; the button is then
        // redrawn from it.
        API.getInstance().joinPlan(app.getAccessToken(), secret.getId(), new HttpCallBack() {
            @Override
            public void onHttpSuccess(String data) {
                dismissLoadingDialog();
                secret.setIs_plan("1");
                app.setAddPlanView(addPlanTextView, secret.getIs_plan(), secretIsCompleted());
                //发送秘籍计划状态更新广播，让秘籍页面刷新数据
                app.sendSecretPlanChangeBroadcast();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                showHttpFailureView(error);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 取消学习秘籍计划
     */
    private void cancelPlan() {
        showLoadingDialog();
        API.getInstance().cancelPlan(app.getAccessToken(), secret.getId(), new HttpCallBack() {
            @Override
            public void onHttpSuccess(String data) {
                dismissLoadingDialog();
                // Setting "0" turns off status reporting and progress recording for the rest of
                // this screen, since both check is_plan.
                secret.setIs_plan("0");
                app.setAddPlanView(addPlanTextView, secret.getIs_plan(), secretIsCompleted());
                //发送秘籍计划状态更新广播，让秘籍页面刷新数据
                app.sendSecretPlanChangeBroadcast();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                showHttpFailureView(error);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 记录观看进度
     */
    private void chapterLearned() {
        // Same guards as sendVideoPlayStatus: guests, users outside the plan and an out-of-range
        // selection record nothing.
        if (!app.isLogin() || !"1".equals(secret.getIs_plan())){
            return;
        }
        if (chapterDataList == null || chapterDataList.size() == 0 || selectGroupPosition >= chapterDataList.size()){
            return;
        }
        List<Chapter> chapterList = chapterDataList.get(selectGroupPosition).getChapterList();
        if (chapterList == null || chapterList.size() == 0 || selectChildPosition >= chapterList.size()){
            return;
        }
        // The local status is set before the request, so the completion check in onAutoComplete
        // sees it; a failed request puts the earlier status back.
        final String status = chapterList.get(selectChildPosition).getStatus();
        chapterDataList.get(selectGroupPosition).getChapterList().get(selectChildPosition).setStatus("1");
        // Whether this chapter completes the plan; that is reported once the chapter is recorded.
        final boolean completes = secretIsCompleted();
        Chapter chapter = chapterDataList.get(selectGroupPosition).getChapterList().get(selectChildPosition);
        // The chapter object is captured now, so the failure handler restores the status on the
        // right chapter even if nextVideo has since moved the selection.
        API.getInstance().chapterLearned(app.getAccessToken(), secret.getId(), chapter.getId(), new HttpCallBack() {
            @Override
            public void onHttpSuccess(String data) {
                //发送秘籍计划进度状态更新广播
                app.sendSecretPlanProgressChangeBroadcast(secret.getId());
                //秘籍计划完成后计划完成标志要更新
                if (completes) {
                    // planLearned runs only when this chapter was the last unlearned one, judged
                    // by the value worked out before the request.
                    planLearned();
                }
            }

            @Override
            public void onHttpFailure(HttpError error) {
                chapter.setStatus(status);
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 更新秘籍计划完成标志
     */
    private void planLearned() {
        // Login and plan membership are checked again here, so a plan cancelled while the chapter
        // request was pending is not reported.
        if (!app.isLogin() || !"1".equals(secret.getIs_plan())){
            return;
        }
        API.getInstance().planLearned(app.getAccessToken(), secret.getId(), new HttpCallBack() {
            @Override
            public void onHttpSuccess(String data) {
                //发送秘籍计划状态更新广播,让秘籍页面刷新数据
                app.sendSecretPlanChangeBroadcast();
            }

            // A failure is ignored, and this screen does not retry the report.
            @Override
            public void onHttpFailure(HttpError error) {
            }
        });
    }
}
