/*
 * Checks the followed-posts feed on page 0 of the community tab and the red dot on that tab.
 * Logged out, a tap on page 0 opens the login screen and the pager stays on page 1. Once a token
 * is set, the dot shows for a followed author's post newer than follow_last_time, and opening the
 * page hides it, lists only followed authors' posts and moves that time forward. A second test
 * covers failed unfollow, like, load-more and pull requests.
 */
package com.zalvolio.wyh.fragment.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.LoginActivity;
import com.zalvolio.wyh.fragment.main.CommunityFragment;
import com.zalvolio.wyh.model.post.Post;

import org.junit.Test;

import stub.backend.Store;

/** The followed feed, the community tab's page 0, and its red dot. */
public class FollowPostFragmentTest extends MainTestBase {

    /**
     * Set by the second test and read by rows().
     */
    private ListView list;

    private void follow(Store.User viewer, Store.User author) {
        // Adds a follow from viewer to author straight to the stub store.
        Store.Follow follow = new Store.Follow();
        follow.uid = viewer.id;
        follow.author_id = author.id;
        stub.store.follows.add(follow);
    }

    private boolean dot() {
        SlidingTabLayout tabs = fragment(CommunityFragment.class).getView().findViewById(R.id.f_community_tabLayout);
        // True while the first tab's message view, the red dot, is visible.
        return tabs.getMsgView(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void needsLoginThenListsFollowedAuthorsWhoseNewsShowAsADot() {
        Store.User viewer = newUser("13800000001", "看客");
        Store.User followed = newUser("13800000002", "阿明");
        follow(viewer, followed);
        // A last look one minute ago makes the followed author's post, made afterwards, count as
        // news.
        long lastLook = System.currentTimeMillis() - 60000;
        app.getPreferenceHandler().putValue("follow_last_time", lastLook);
        // A post by an author who is not followed must neither light the dot nor appear in the
        // list.
        newPost(newUser("13800000003", "阿亮"), "别人的帖子", "1");
        newPost(followed, "关注的人的新帖", "2");

        openMain();
        ViewPager pager = fragment(CommunityFragment.class).getView().findViewById(R.id.f_community_viewPager);
        tapCommunityPage(0);
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(main).getNextStartedActivity()));
        // The refused tap leaves page 1 selected.
        assertEquals(1, pager.getCurrentItem());

        // Setting the token logs in without the login screen, and the dot then shows up with no
        // further tap.
        app.setAccessToken(tokenOf(viewer));
        waitUntil(this::dot);
        tapCommunityPage(0);
        assertFalse(dot());
        ListView list = fragment(FollowPostFragment.class).getView().findViewById(R.id.f_follow_post_listView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("关注的人的新帖", ((Post) list.getAdapter().getItem(0)).getContent());
        assertTrue(app.getPreferenceHandler().getLong("follow_last_time", 0) > lastLook);
    }

    private int rows() {
        // Counts 0 while there is no adapter or the list is hidden, so the empty view shown after
        // a failure reads as no rows.
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void failedPullsLoadsAndTapsLeaveNoTrace() {
        Store.User viewer = loginAs("13800000001", "看客");
        Store.User author = newUser("13800000002", "阿明");
        follow(viewer, author);
        // 21 posts: two full pages of 10 and one more, so after the second page load-more still
        // has a page to fetch.
        for (int i = 0; i < 21; i++) {
            newPost(author, "帖子 " + i, "1");
        }
        openMain();
        tapCommunityPage(0);
        View feed = fragment(FollowPostFragment.class).getView();
        list = feed.findViewById(R.id.f_follow_post_listView);
        SmartRefreshLayout layout = feed.findViewById(R.id.f_follow_post_refreshLayout);
        // Waits for the first page of 10.
        settle(() -> rows() == 10);

        // a failed unfollow or like is undone
        failedTapIsUndone(list, R.id.i_post_follow_txt, "/api/yongchun-user/un-follow");
        failedTapIsUndone(list, R.id.i_post_like_txt, "/api/yongchun-user/shop-thumbs-up");

        // a failed load more asks for the same page again
        failedLoadMoreIsAskedForAgain("/api/yongchun-user/follow-posts", layout, () -> rows() == 20);

        // a failed pull shows the empty view, not the old rows, and has no next page
        failNext("/api/yongchun-user/follow-posts");
        assertTrue(layout.autoRefresh());
        settle(() -> "服务器繁忙".equals(lastToast()) && layout.getState() == RefreshState.None);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.f_follow_post_empty_txt).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // After the failed pull there is no next page, so load-more does not start.
        assertFalse(layout.autoLoadMore());
    }
}
