/*
 * Holds app-wide state and helpers for the whole process. On creation it installs default
 * pull-to-refresh header and footer builders and creates the download and camera folders on public
 * external storage. The access token is cached in a field and backed by a lazily created
 * PreferenceHandler. Login and logout update both the field and the stored value, then broadcast
 * the change. The remaining helpers broadcast content changes with their ids as extras, open
 * viewer activities, load images through Glide and style TextViews for follow, like and plan
 * states.
 */
package com.zalvolio.wyh;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zalvolio.wyh.activity.LoginActivity;
import com.zalvolio.wyh.activity.common.BrowserActivity;
import com.zalvolio.wyh.activity.common.ImagePagerActivity;
import com.zalvolio.wyh.activity.common.VideoPlayerActivity;
import com.zalvolio.wyh.handler.PreferenceHandler;
import com.zalvolio.wyh.util.MD5Util;
import com.zalvolio.wyh.util.ManifestUtil;
import com.zalvolio.wyh.util.UriUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.tencent.bugly.Bugly;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

/**
 * Activities and views reach this instance to share the single token cache and preference store
 * kept in its two fields.
 */
public class WYHApplication extends Application {
    public static final String TAG = "WYH-Log";

    /**
     * An in-memory copy of the stored token; while it is null or empty, getAccessToken reads
     * preferences again.
     */
    private String accessToken;

    /**
     * Created on first use by getPreferenceHandler, so other code should go through that getter
     * rather than this field.
     */
    private PreferenceHandler preferenceHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        //设置全局默认Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // The creators are static on SmartRefreshLayout, so they apply to every layout
                // built after onCreate; each new header also sets the layout's primary colors to
                // the main color on white.
                layout.setPrimaryColorsId(R.color.main, android.R.color.white);
                return new ClassicsHeader(context); //指定为经典Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context);
            }
        });

        //创建下载文件文件夹
        initDownloadFolder();
        //创建Camera文件夹
        initCameraFolder();
    }

    public PreferenceHandler getPreferenceHandler() {
        // Built from the application context, so the handler does not keep any activity alive.
        if (preferenceHandler == null) {
            preferenceHandler = new PreferenceHandler(getApplicationContext(), Constants.SP_XML_NAME, Context.MODE_PRIVATE);
        }
        return preferenceHandler;
    }

    public String getAccessToken() {
        // The check is on emptiness, not just null, so after logout every call reads preferences
        // again and returns the empty default until a token is set.
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = getPreferenceHandler().getString(Constants.SP_ACCESS_TOKEN, "");
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        // The field and the stored value are updated before the broadcast, so a receiver that
        // calls getAccessToken sees the new token; passing null or an empty string leaves isLogin
        // false.
        this.accessToken = accessToken;
        getPreferenceHandler().putValue(Constants.SP_ACCESS_TOKEN, accessToken);
        sendBroadcast(new Intent(Constants.ACTION_LOGIN));
    }

    public boolean isLogin() {
        // For example, a stored token "abc" gives true, while a removed item gives the default ""
        // and so false.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public boolean checkLogin(Activity activity) {
        // This only starts LoginActivity and returns at once; a false result tells the caller to
        // stop what it was doing, because login has not happened yet.
        if (!isLogin()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            return false;
        }
        return true;
    }

    public void logout() {
        // Both the field and the stored item must be cleared; clearing only the field would make
        // getAccessToken reload the old token from preferences.
        accessToken = null;
        getPreferenceHandler().removeItem(Constants.SP_ACCESS_TOKEN);
        sendBroadcast(new Intent(Constants.ACTION_LOGOUT));
    }

    /**
     * 加载用户头像
     * @param mediaPath 图片路径
     * @param thumbnail 缩略图
     */
    public void loaderUserIconThumbnail(String mediaPath, ImageView thumbnail) {
        // Avatars are circle-cropped, fall back to the default user icon on error and use a
        // full-size thumbnail pass (1.0).
        loaderThumbnail(mediaPath, thumbnail, R.mipmap.img_glide_placeholder_round, R.mipmap.ic_user_def, true, 1.0f);
    }

    /**
     * 加载动态的缩略图
     * @param mediaPath 图片路径
     * @param thumbnail 缩略图
     */
    public void loaderThumbnail(String mediaPath, ImageView thumbnail) {
        // A 0.25 multiplier makes Glide first show a quarter-resolution copy; for a 400 px view,
        // the preview decodes at about 100 px before the full image cross-fades in.
        loaderThumbnail(mediaPath, thumbnail, R.mipmap.img_glide_placeholder, R.mipmap.img_glide_error, false, 0.25f);
    }

    private void loaderThumbnail(String mediaPath, ImageView thumbnail, int placeholder, int error, boolean isRound, float displayScale) {
        // An empty path or a missing view returns without setting even the placeholder, so the
        // view keeps whatever image it already had.
        if (TextUtils.isEmpty(mediaPath) || thumbnail == null) {
            return;
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholder)
                .error(error)
                .centerCrop();
        // Round loading adds circleCrop on top of the shared options built just above.
        if (isRound) {
            requestOptions = requestOptions.circleCrop();
        }
        // Anything UriUtil.isNet does not accept is treated as a local file path and wrapped as a
        // file Uri; apart from that, the two requests are identical.
        if (UriUtil.isNet(mediaPath)) {
            Glide.with(getApplicationContext())
                    .load(mediaPath)
                    .thumbnail(displayScale)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(thumbnail);
        } else {
            File file = new File(mediaPath);
            Glide.with(getApplicationContext())
                    .load(Uri.fromFile(file))
                    .thumbnail(displayScale)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(thumbnail);
        }
    }

    private void initDownloadFolder() {
        String path = getDownloadFolderPath();
        File file = new File(path);
        // The result of mkdirs is not checked, so later code cannot assume the folder exists just
        // because onCreate ran.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public String getDownloadFolderPath() {
        // Built from the public Downloads directory plus the app folder name, with no trailing
        // separator, unlike the OSS paths below.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator + DefConfig.LOCAL_FOLDER_NAME;
    }

    private void initCameraFolder() {
        String path = getCameraFolderPath();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public String getCameraFolderPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + DefConfig.LOCAL_FOLDER_NAME;
    }

    /**
     * The cropped icon's file under the camera folder; fileName goes into its name as-is.
     */
    public String getUserIconCorpPath(String fileName) {
        // For fileName "42" this gives <camera folder>/<USER_ICON_CORP_FILENAME>_42<IMAGE_FORMAT>.
        return getCameraFolderPath() + File.separator + DefConfig.USER_ICON_CORP_FILENAME + "_" + fileName + DefConfig.IMAGE_FORMAT;
    }

    public void sendScanFileBroadcast(String filePath) {
        // Asks the media scanner to index this one file, so a saved image or video shows up in
        // gallery apps.
        Uri uri = Uri.fromFile(new File(filePath));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public void sendUserInfoChangeBroadcast() {
        sendBroadcast(new Intent(Constants.ACTION_USER_INFO_CHANGE));
    }

    /**
     * Receivers read the post id, the new follow status and the followIsUpdate flag back by the
     * same Constants keys, so those keys must match on both sides.
     */
    public void sendPostFollowChangeBroadcast(String postId, String followStatus, boolean followIsUpdate) {
        Intent intent = new Intent(Constants.ACTION_POST_FOLLOW_CHANGE);
        intent.putExtra(Constants.EXTRA_POST_ID, postId);
        intent.putExtra(Constants.EXTRA_FOLLOW_STATUS, followStatus);
        intent.putExtra(Constants.EXTRA_FOLLOW_IS_UPDATE, followIsUpdate);
        sendBroadcast(intent);
    }

    /**
     * Like and review broadcasts for posts and articles share EXTRA_LIKE_STATUS and
     * EXTRA_REVIEW_REPLY_STATUS; only the action and the id key tell them apart.
     */
    public void sendPostLikeChangeBroadcast(String postId, String likeStatus) {
        Intent intent = new Intent(Constants.ACTION_POST_LIKE_CHANGE);
        intent.putExtra(Constants.EXTRA_POST_ID, postId);
        intent.putExtra(Constants.EXTRA_LIKE_STATUS, likeStatus);
        sendBroadcast(intent);
    }

    public void sendPostReviewChangeBroadcast(String postId, boolean reviewReplyStatus) {
        Intent intent = new Intent(Constants.ACTION_POST_REVIEW_CHANGE);
        intent.putExtra(Constants.EXTRA_POST_ID, postId);
        intent.putExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, reviewReplyStatus);
        sendBroadcast(intent);
    }

    public void sendReviewReplyChangeBroadcast(String reviewId, boolean reviewReplyStatus) {
        Intent intent = new Intent(Constants.ACTION_REVIEW_REPLY_CHANGE);
        intent.putExtra(Constants.EXTRA_REVIEW_ID, reviewId);
        intent.putExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, reviewReplyStatus);
        sendBroadcast(intent);
    }

    public void sendArticleLikeChangeBroadcast(String articleId, String likeStatus) {
        Intent intent = new Intent(Constants.ACTION_ARTICLE_LIKE_CHANGE);
        intent.putExtra(Constants.EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(Constants.EXTRA_LIKE_STATUS, likeStatus);
        sendBroadcast(intent);
    }

    public void sendArticleReviewChangeBroadcast(String articleId, boolean reviewReplyStatus) {
        Intent intent = new Intent(Constants.ACTION_ARTICLE_REVIEW_CHANGE);
        intent.putExtra(Constants.EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, reviewReplyStatus);
        sendBroadcast(intent);
    }

    public void sendSecretPlanChangeBroadcast() {
        sendBroadcast(new Intent(Constants.ACTION_SECRET_PLAN_CHANGE));
    }

    /**
     * Carries only the plan id; receivers have to reload the progress themselves.
     */
    public void sendSecretPlanProgressChangeBroadcast(String secretId) {
        Intent intent = new Intent(Constants.ACTION_SECRET_PLAN_PROGRESS_CHANGE);
        intent.putExtra(Constants.EXTRA_SECRET_ID, secretId);
        sendBroadcast(intent);
    }

    public String getOSSPathUserInfo() {
        // getAccessToken() loads the token from preferences if the field is not yet set. The path
        // ends with a separator so callers can append a file name.
        return DefConfig.OSS_PATH_USER_INFO + File.separator + MD5Util.getMD5String(getAccessToken()) + File.separator;
    }

    public String getOSSPathPost() {
        // Same layout as the user-info path but under the post root; the middle segment is the MD5
        // of the current token, so it changes whenever a new token is set.
        return DefConfig.OSS_PATH_POST + File.separator + MD5Util.getMD5String(getAccessToken()) + File.separator;
    }

    public void gotoImagePager(Activity activity, String[] urlList ,int position) {
        // The intent is built with the application context but started from the given activity, so
        // the viewer opens in that activity's task; position is the index to show first within
        // urlList.
        Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
        intent.putExtra(Constants.EXTRA_IMAGE_SELECT_INDEX, position);
        intent.putExtra(Constants.EXTRA_IMAGE_PATH_URL_ARRAY, urlList);
        activity.startActivity(intent);
    }

    public void gotoVideoPlayer(Activity activity, String videoUrl) {
        Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
        intent.putExtra(Constants.EXTRA_VIDEO_PATH_URL, videoUrl);
        activity.startActivity(intent);
    }

    public void gotoBrowserActivity(Activity activity, String linkUrl) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra(Constants.EXTRA_URL, linkUrl);
        activity.startActivity(intent);
    }

    public void setFollowView(TextView view, String followStatus) {
        if (view == null) {
            return;
        }
        Drawable drawable;
        // Only the exact string "1" counts as followed; null or any other value shows the follow
        // button, and calling equals on the literal avoids a null dereference.
        if ("1".equals(followStatus)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            drawable = getDrawable(R.mipmap.ic_followed);
            view.setText(R.string.followed);
            view.setTextColor(ActivityCompat.getColor(getApplicationContext(), R.color.subtext));
        } else {
            view.setBackgroundResource(R.drawable.follow_bg);
            drawable = getDrawable(R.mipmap.ic_unfollow);
            view.setText(R.string.follow);
            view.setTextColor(ActivityCompat.getColor(getApplicationContext(), R.color.main));
        }
        // This sets the start drawable and clears any top, end or bottom drawables the view had.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setFollowCount(TextView view, int followCount) {
        if (view == null) {
            return;
        }
        // For example, 12 gives "12" followed by the people and follow strings joined with no
        // spaces.
        view.setText(followCount + getString(R.string.people) + getString(R.string.follow));
    }

    public void setLikeView(TextView view, String likeStatus, int likeCount) {
        if (view == null) {
            return;
        }
        // As with follow status, only "1" selects the liked icon; the count is shown as given,
        // whatever the status.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds("1".equals(likeStatus) ?
                        getDrawable(R.mipmap.ic_like) : getDrawable(R.mipmap.ic_unlike), null, null, null);
        view.setText(String.valueOf(likeCount));
    }

    public void setReviewCount(TextView view, int reviewCount) {
        if (view == null) {
            return;
        }
        view.setText(String.valueOf(reviewCount));
    }

    public void setReviewReplyCount(TextView view, int reviewCount) {
        if (view == null) {
            return;
        }
        // A count of 0 or below shows only the reply label; 5 shows "5" followed by the label.
        if (reviewCount > 0) {
            view.setText(reviewCount + getString(R.string.reply));
        } else {
            view.setText(R.string.reply);
        }
    }

    public void setAddPlanView(TextView view, String addStatus, boolean isPlanOver) {
        if (view == null) {
            return;
        }
        Drawable drawable;
        // There are three states: not added shows the alarm icon with follow_bg and the main
        // color; added and over shows "completed" with no icon; added and ongoing shows the gray
        // alarm with add_plan text.
        if ("1".equals(addStatus)) {
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setTextColor(ActivityCompat.getColor(getApplicationContext(), R.color.subtext));
            if (isPlanOver) {
                // A null drawable removes any icon left over from an earlier state of a recycled
                // view.
                drawable = null;
                view.setText(R.string.completed);
            } else {
                drawable = getDrawable(R.mipmap.ic_alarm_gray);
                view.setText(R.string.add_plan);
            }
        } else {
            drawable = getDrawable(R.mipmap.ic_alarm);
            view.setBackgroundResource(R.drawable.follow_bg);
            view.setText(R.string.un_add_plan);
            view.setTextColor(ActivityCompat.getColor(getApplicationContext(), R.color.main));
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * 初始化Bugly和友盟
     */
    public void initBuglyUmeng() {
        //bugly初始化
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        //渠道获取
        String channel = ManifestUtil.getMetaData(getApplicationContext(), "BUGLY_APP_CHANNEL");
        //友盟初始化
        UMConfigure.setLogEnabled(true);
        // The channel is read from the manifest meta-data key BUGLY_APP_CHANNEL and passed to
        // Umeng, and the last argument is the push secret, left empty; onCreate does not call this
        // method, so analytics start only when some caller invokes it.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        //开启统计
        UMConfigure.setProcessEvent(true);
        // AUTO mode makes MobclickAgent record page views on its own, without manual page start
        // and end calls.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
