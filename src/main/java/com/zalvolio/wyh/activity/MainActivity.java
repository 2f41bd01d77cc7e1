/*
 * Hosts four bottom tabs that share one content container, each showing its own fragment. The tab
 * bar's click handler and the restore path both go through switchTabBar, which skips a repeated
 * index, updates the icon and text colors, and calls switchFragment. That method hides every
 * fragment already created and then adds or shows the chosen one in a single transaction.
 * Fragments are created only when their tab is first opened and carry tags, so after re-creation
 * they are found again by tag instead of being added twice, while the selected index travels
 * through the saved instance state. A broadcast receiver registered in onCreate and removed in
 * onDestroy passes login, logout and content-change events to the fragments that exist.
 */
package com.zalvolio.wyh.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.fragment.main.CommunityFragment;
import com.zalvolio.wyh.fragment.main.MyFragment;
import com.zalvolio.wyh.fragment.main.SecretFragment;
import com.zalvolio.wyh.fragment.main.VideoFragment;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key for the selected tab, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SELECT_BAR = "select_bar_index";

    /**
     * Starts at -1 so the first switchTabBar in onCreate is not skipped by the "same index" check.
     */
    private int selectBar = -1;

    private ImageView communityImageView;
    private TextView communityTextView;
    private ImageView secretImageView;
    private TextView secretTextView;
    private ImageView videoImageView;
    private TextView videoTextView;
    private ImageView myImageView;
    private TextView myTextView;

    private FragmentManager fragmentManager;
    /**
     * Each fragment field stays null until its tab is opened for the first time or it is found
     * again by tag after re-creation.
     */
    private CommunityFragment communityFragment;
    private SecretFragment secretFragment;
    private VideoFragment videoFragment;
    private MyFragment myFragment;

    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch null-checks its fragments because tabs that were never opened have none;
            // events for those tabs are dropped, and the fragment loads fresh when it is first
            // created.
            String action = intent.getAction();
            // Login and logout go to the community, secret and my fragments; the video fragment
            // gets no login events.
            if (Constants.ACTION_LOGIN.equals(action)) {//登录
                if (communityFragment != null) {
                    communityFragment.loginStatusChange(true);
                }
                if (secretFragment != null) {
                    secretFragment.loginStatusChange(true);
                }
                if (myFragment != null) {
                    myFragment.loginStatusChange(true);
                }
            } else if (Constants.ACTION_LOGOUT.equals(action)) {//退出
                if (communityFragment != null) {
                    communityFragment.loginStatusChange(false);
                }
                if (secretFragment != null) {
                    secretFragment.loginStatusChange(false);
                }
                if (myFragment != null) {
                    myFragment.loginStatusChange(false);
                }
            } else if (Constants.ACTION_USER_INFO_CHANGE.equals(action)) {//个人信息更改
                if (myFragment != null) {
                    myFragment.hideRefresh();
                }
            } else if (Constants.ACTION_POST_FOLLOW_CHANGE.equals(action)) {//图文关注更改
                String postId = intent.getStringExtra(Constants.EXTRA_POST_ID);
                String followStatus = intent.getStringExtra(Constants.EXTRA_FOLLOW_STATUS);
                // A missing extra reads as false, so a follow change counts as no update unless
                // the sender sets it.
                boolean isUpdate = intent.getBooleanExtra(Constants.EXTRA_FOLLOW_IS_UPDATE, false);
                if (communityFragment != null) {
                    communityFragment.followChange(postId, followStatus, isUpdate);
                }
            } else if (Constants.ACTION_POST_LIKE_CHANGE.equals(action)) {//图文点赞更改
                String postId = intent.getStringExtra(Constants.EXTRA_POST_ID);
                String likeStatus = intent.getStringExtra(Constants.EXTRA_LIKE_STATUS);
                if (communityFragment != null) {
                    communityFragment.likeChange(postId, likeStatus);
                }
            } else if (Constants.ACTION_POST_REVIEW_CHANGE.equals(action)) {//图文评论改变
                String postId = intent.getStringExtra(Constants.EXTRA_POST_ID);
                // A missing reply-status extra defaults to true, here and in the article review
                // branch.
                boolean replyStatus = intent.getBooleanExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, true);
                if (communityFragment != null) {
                    communityFragment.reviewChange(postId, replyStatus);
                }
            } else if (Constants.ACTION_ARTICLE_LIKE_CHANGE.equals(action)) {//对文章点赞更改
                String articleId = intent.getStringExtra(Constants.EXTRA_ARTICLE_ID);
                String likeStatus = intent.getStringExtra(Constants.EXTRA_LIKE_STATUS);
                if (secretFragment != null) {
                    secretFragment.likeChange(articleId, likeStatus);
                }
            } else if (Constants.ACTION_ARTICLE_REVIEW_CHANGE.equals(action)) {//对文章评论更改
                String articleId = intent.getStringExtra(Constants.EXTRA_ARTICLE_ID);
                boolean replyStatus = intent.getBooleanExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, true);
                if (secretFragment != null) {
                    secretFragment.reviewChange(articleId, replyStatus);
                }
            } else if (Constants.ACTION_SECRET_PLAN_CHANGE.equals(action)) {//修行计划更改
                // Plan changes and plan-progress changes go to both the secret and the my
                // fragment, since both take these calls.
                if (secretFragment != null) {
                    secretFragment.planChange();
                }
                if (myFragment != null) {
                    myFragment.planChange();
                }
            } else if (Constants.ACTION_SECRET_PLAN_PROGRESS_CHANGE.equals(action)) {//修行计划记录更改
                String secretId = intent.getStringExtra(Constants.EXTRA_SECRET_ID);
                if (secretFragment != null) {
                    secretFragment.planProgressChange(secretId);
                }
                if (myFragment != null) {
                    myFragment.planProgressChange(secretId);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views and fragmentManager must be ready before switchTabBar at the
        // end touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentManager = getSupportFragmentManager();

        findViewById(R.id.main_community_layout).setOnClickListener(this);
        communityImageView = findViewById(R.id.main_community_img);
        communityTextView = findViewById(R.id.main_community_txt);

        findViewById(R.id.main_secret_layout).setOnClickListener(this);
        secretImageView = findViewById(R.id.main_secret_img);
        secretTextView = findViewById(R.id.main_secret_txt);

        findViewById(R.id.main_video_layout).setOnClickListener(this);
        videoImageView = findViewById(R.id.main_video_img);
        videoTextView = findViewById(R.id.main_video_txt);

        findViewById(R.id.main_my_layout).setOnClickListener(this);
        myImageView = findViewById(R.id.main_my_img);
        myTextView = findViewById(R.id.main_my_txt);

        // The tab to show: the first, or after re-creation the saved one. selectBar stays -1, so
        // switchTabBar below highlights its bar and shows its recovered fragment.
        int selectIndex = 0;
        if (savedInstanceState != null) {
            // Falls back to tab 0 if the key is missing.
            selectIndex = savedInstanceState.getInt(SELECT_BAR, 0);
            //recovery fragment
            communityFragment = (CommunityFragment) fragmentManager.findFragmentByTag("communityFragment");
            secretFragment = (SecretFragment) fragmentManager.findFragmentByTag("secretFragment");
            videoFragment = (VideoFragment) fragmentManager.findFragmentByTag("videoFragment");
            myFragment = (MyFragment) fragmentManager.findFragmentByTag("myFragment");
        }

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_LOGIN);
        intentFilter.addAction(Constants.ACTION_LOGOUT);
        intentFilter.addAction(Constants.ACTION_USER_INFO_CHANGE);
        intentFilter.addAction(Constants.ACTION_POST_FOLLOW_CHANGE);
        intentFilter.addAction(Constants.ACTION_POST_LIKE_CHANGE);
        intentFilter.addAction(Constants.ACTION_POST_REVIEW_CHANGE);
        intentFilter.addAction(Constants.ACTION_ARTICLE_LIKE_CHANGE);
        intentFilter.addAction(Constants.ACTION_ARTICLE_REVIEW_CHANGE);
        intentFilter.addAction(Constants.ACTION_SECRET_PLAN_CHANGE);
        intentFilter.addAction(Constants.ACTION_SECRET_PLAN_PROGRESS_CHANGE);
        // Only broadcasts from senders holding Constants.PERMISSION_APP_BROADCAST are delivered;
        // the null scheduler means onReceive runs on the main thread.
        registerReceiver(mainBroadcastReceiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);

        // Runs after fragment recovery so switchFragment shows the restored instance instead of
        // creating a new one.
        switchTabBar(selectIndex);
    }

    @Override
    public void onClick(View v) {
        // Layout clicks map to tab indexes 0 to 3 in the order community, secret, video, my.
        switch (v.getId()) {
            case R.id.main_community_layout:
                switchTabBar(0);
                break;

            case R.id.main_secret_layout:
                switchTabBar(1);
                break;

            case R.id.main_video_layout:
                switchTabBar(2);
                break;

            case R.id.main_my_layout:
                switchTabBar(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current tab so onCreate can return to it after re-creation.
        outState.putInt(SELECT_BAR, selectBar);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is ignored so onDestroy always completes.
        try {
            //反注册广播
            unregisterReceiver(mainBroadcastReceiver);
        } catch (IllegalArgumentException e) { }
    }

    /**
     * 切换底部栏
     * @param index
     */
    private void switchTabBar(int index) {
        // Clicking the current tab does nothing, so no transaction is committed for it.
        if (selectBar == index) {//相同
            return;
        }
        selectBar = index;
        // Each branch sets one icon to its selected image with the main color and the other three
        // to normal images with the subtext color; an index outside 0 to 3 updates no icons.
        if (selectBar == 0) {
            communityImageView.setImageResource(R.mipmap.ic_community_selected);
            communityTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));

            secretImageView.setImageResource(R.mipmap.ic_secret_normal);
            secretTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            videoImageView.setImageResource(R.mipmap.ic_video_normal);
            videoTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            myImageView.setImageResource(R.mipmap.ic_my_normal);
            myTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

        } else if (selectBar == 1) {
            communityImageView.setImageResource(R.mipmap.ic_community_normal);
            communityTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            secretImageView.setImageResource(R.mipmap.ic_secret_selected);
            secretTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));

            videoImageView.setImageResource(R.mipmap.ic_video_normal);
            videoTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            myImageView.setImageResource(R.mipmap.ic_my_normal);
            myTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

        } else if (selectBar == 2) {
            communityImageView.setImageResource(R.mipmap.ic_community_normal);
            communityTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            secretImageView.setImageResource(R.mipmap.ic_secret_normal);
            secretTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            videoImageView.setImageResource(R.mipmap.ic_video_selected);
            videoTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));

            myImageView.setImageResource(R.mipmap.ic_my_normal);
            myTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

        } else if (selectBar == 3) {
            communityImageView.setImageResource(R.mipmap.ic_community_normal);
            communityTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            secretImageView.setImageResource(R.mipmap.ic_secret_normal);
            secretTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            videoImageView.setImageResource(R.mipmap.ic_video_normal);
            videoTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));

            myImageView.setImageResource(R.mipmap.ic_my_selected);
            myTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));
        }
        // Called with the new index after the bar is updated.
        switchFragment(selectBar);
    }

    /**
     * 填充Fragment
     * @param index
     */
    private void switchFragment(int index) {
        // One transaction both hides the old fragment and shows or adds the new one, so they
        // change together when it runs.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Hidden first, so only the chosen fragment is visible after commit.
        hideFragments(fragmentTransaction);
        if (index == 0) {
            if (communityFragment == null) {
                communityFragment = new CommunityFragment();
                // The tag must match the one searched in onCreate, or the fragment is not found
                // after re-creation.
                fragmentTransaction.add(R.id.main_content_fl, communityFragment, "communityFragment");
            } else {
                fragmentTransaction.show(communityFragment);
            }
        } else if (index == 1) {
            if (secretFragment == null) {
                secretFragment = new SecretFragment();
                fragmentTransaction.add(R.id.main_content_fl, secretFragment, "secretFragment");
            } else {
                fragmentTransaction.show(secretFragment);
            }
        } else if (index == 2) {
            if (videoFragment == null) {
                videoFragment = new VideoFragment();
                fragmentTransaction.add(R.id.main_content_fl, videoFragment, "videoFragment");
            } else {
                fragmentTransaction.show(videoFragment);
            }
        } else if (index == 3) {
            if (myFragment == null) {
                myFragment = new MyFragment();
                fragmentTransaction.add(R.id.main_content_fl, myFragment, "myFragment");
            } else {
                fragmentTransaction.show(myFragment);
            }
        }
        // commit schedules the transaction rather than running it at once.
        fragmentTransaction.commit();
    }

    /**
     * 将所有的Fragment都置为hidden状态
     * @param fragmentTransaction
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Fragments are hidden rather than removed, so their views and state remain for when their
        // tab is shown again.
        if (communityFragment != null) {
            fragmentTransaction.hide(communityFragment);
        }
        if (secretFragment != null) {
            fragmentTransaction.hide(secretFragment);
        }
        if (videoFragment != null) {
            fragmentTransaction.hide(videoFragment);
        }
        if (myFragment != null) {
            fragmentTransaction.hide(myFragment);
        }
    }
}
