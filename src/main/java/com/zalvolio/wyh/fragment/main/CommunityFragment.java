/*
 * Hosts the community tab, where a SlidingTabLayout drives a ViewPager of three post lists
 * (follow, recommend, nearby), opening on the middle one. currentPage holds the last page the user
 * may stay on. Swiping to page 0 needs a login, and a failed check snaps the pager back to that
 * page. While logged in, getFollowIsNew sends a stored timestamp to the server and marks tab 0
 * with a dot when the answer is non-empty and not "0". Like, follow and review changes from
 * elsewhere are passed down to the child lists.
 */
package com.zalvolio.wyh.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseFragment;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.community.PostActivity;
import com.zalvolio.wyh.fragment.community.FollowPostFragment;
import com.zalvolio.wyh.fragment.community.NearbyPostFragment;
import com.zalvolio.wyh.fragment.community.RecommendPostFragment;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;

import java.util.ArrayList;

public class CommunityFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 发布
     */
    private static final int REQUEST_CODE_PUBLISH = 1000;

    private SlidingTabLayout tabLayout;

    private FollowPostFragment followPostFragment;
    private RecommendPostFragment recommendPostFragment;
    private NearbyPostFragment nearbyPostFragment;

    /**
     * Index of the page the pager last settled on with permission; it starts at 1 so the recommend
     * list shows first, and onPageSelected reverts to it when entry to page 0 is refused.
     */
    private int currentPage = 1;

    @Override
    protected int setContentView() {
        return R.layout.fragment_main_community;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // tab
        tabLayout = findViewById(R.id.f_community_tabLayout);
        findViewById(R.id.f_community_search_imgBtn).setOnClickListener(this);
        findViewById(R.id.f_community_post_imgBtn).setOnClickListener(this);

        final ViewPager viewPager = findViewById(R.id.f_community_viewPager);
        String[] titles = getResources().getStringArray(R.array.tab_titles_community);
        ArrayList<Fragment> fragments = new ArrayList<>();
        followPostFragment = new FollowPostFragment();
        recommendPostFragment = new RecommendPostFragment();
        nearbyPostFragment = new NearbyPostFragment();
        fragments.add(followPostFragment);
        fragments.add(recommendPostFragment);
        fragments.add(nearbyPostFragment);

        // Fragments are added in the order follow, recommend, nearby, so tab index 0 is the follow
        // list; the dot calls and the login check in onPageSelected depend on that order.
        tabLayout.setViewPager(viewPager, titles, getActivity(), fragments);
        viewPager.setCurrentItem(currentPage);//默认显示推荐

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Only the follow page is gated; e.g. swiping from 1 to 0 while checkLogin returns
                // false calls setCurrentItem(1), and currentPage stays 1. A permitted visit to
                // page 0 also clears its dot.
                if (position == 0) {
                    if (app.checkLogin(getActivity())) {
                        currentPage = position;
                        hideTabLayoutDot(0);
                    } else {
                        viewPager.setCurrentItem(currentPage);
                    }
                } else {
                    currentPage = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The new-post check runs only with a session, because it needs the access token.
        if (app.isLogin()) {
            getFollowIsNew();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f_community_post_imgBtn:
                // Publishing needs a login; without one the click ends here.
                if (!app.checkLogin(getActivity())) return;

                startActivityForResult(new Intent(getActivity(), PostActivity.class), REQUEST_CODE_PUBLISH);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_PUBLISH: //发布
                // Nothing is refreshed after publishing.
                break;
        }
    }

    /**
     * The dot is shown first and then recoloured, but only when the tab library returns a MsgView
     * for that position.
     */
    private void showTabLayoutDot(int position) {
        tabLayout.showDot(position);
        MsgView msgView = tabLayout.getMsgView(position);
        if (msgView != null) {
            msgView.setBackgroundColor(ActivityCompat.getColor(getActivity(), R.color.main));
        }
    }

    private void hideTabLayoutDot(int position) {
        tabLayout.hideMsg(position);
    }

    /**
     * On login the follow tab is checked again; on logout its dot is cleared, since there is no
     * session to have new posts for.
     */
    public void loginStatusChange(boolean isLogin) {
        if (isLogin) {
            getFollowIsNew();
        } else {
            hideTabLayoutDot(0);
        }
    }

    /**
     * The follow list only gets hideRefresh, not the per-post change, while the recommend list
     * updates the one post; the nearby list is not told. The null checks cover calls made before
     * onActivityCreated has built the fragments.
     */
    public void followChange(String postId, String followStatus, boolean isUpdate) {
        if (followPostFragment != null) {
            followPostFragment.hideRefresh();
        }

        if (recommendPostFragment != null) {
            recommendPostFragment.followChange(postId, followStatus, isUpdate);
        }
    }

    /**
     * Each of the three lists gets the same like change so a post shown in several tabs stays
     * consistent.
     */
    public void likeChange(String postId, String likeStatus) {
        if (followPostFragment != null) {
            followPostFragment.likeChange(postId, likeStatus);
        }

        if (recommendPostFragment != null) {
            recommendPostFragment.likeChange(postId, likeStatus);
        }

        if (nearbyPostFragment != null) {
            nearbyPostFragment.likeChange(postId, likeStatus);
        }
    }

    public void reviewChange(String postId, boolean isAdd) {
        if (followPostFragment != null) {
            followPostFragment.reviewChange(postId, isAdd);
        }

        if (recommendPostFragment != null) {
            recommendPostFragment.reviewChange(postId, isAdd);
        }

        if (nearbyPostFragment != null) {
            nearbyPostFragment.reviewChange(postId, isAdd);
        }
    }

    /**
     * 检查关注是否有新的帖子
     */
    private void getFollowIsNew() {
        // With no stored time, the default is the current moment, so a first check asks about
        // posts from now on.
        long lastTime = app.getPreferenceHandler().getLong(Constants.SP_FOLLOW_LAST_TIME, System.currentTimeMillis());
        API.getInstance().getFollowIsNew(app.getAccessToken(),
                lastTime,
                new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        // Any other answer, e.g. "3", shows the dot. "0" or an empty body leaves
                        // it as it was, and so does a failed request, whose handler is empty.
                        if (!TextUtils.isEmpty(result) && !"0".equals(result)) {
                            showTabLayoutDot(0);
                        }
                    }

                    @Override
                    public void onHttpFailure(HttpError error) { }
                });
    }
}
