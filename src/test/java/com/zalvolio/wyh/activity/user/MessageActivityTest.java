/*
 * Checks the messages screen, whose two ViewPager tabs list the reviews and the likes others left
 * on the logged-in user's posts. Fixtures put a post and its likes and reviews straight into the
 * stub store, with the user's own entries mixed in so the tests see them left out. The tests cover
 * which tab opens and loads first, the other tab loading only when shown, and pages of 10 with
 * load-more. They also cover a pull after logging in on screens opened logged out, reuse of a
 * recycled row, failures on both tabs, and opening a post's detail from a row.
 */
package com.zalvolio.wyh.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.community.PostDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stub.backend.Store;

/** Messages: the reviews and likes other users made on the user's posts, in two tabs. */
public class MessageActivityTest extends AppTestBase {

    /**
     * The post that review and like attach to; it must be set before either is called, and
     * reassigning it points later fixtures at the new post.
     */
    private Store.Post post;

    /**
     * A post of mine with likes and reviews by others and by me (mine are no messages). Its images
     * are named per test: the image loader keeps what it loaded for the tests after.
     */
    private void setUpMessages(Store.User me, String image) {
        // Two likes (the user's and 小红's) and two reviews (小刚's and the user's) are added, so each
        // tab holds exactly one message from another user.
        post = newPost(me, "我的帖子", "1", image, "message-b.png");
        Store.User liker = newUser("13800000003", "小红");
        Store.User reviewer = newUser("13800000004", "小刚");
        for (Store.User who : new Store.User[]{me, liker}) {
            stub.store.postLikes.add(like(who));
        }
        for (Store.User who : new Store.User[]{reviewer, me}) {
            stub.store.reviews.add(review(who));
        }
    }

    /**
     * Builds a review of the current post by who, with a fresh store id and the current time; its
     * content is the nickname plus a fixed suffix, so a row's text shows who wrote it.
     */
    private Store.Review review(Store.User who) {
        Store.Review review = new Store.Review();
        review.id = stub.store.newId();
        review.content_type = "1";
        review.posts_id = post.id;
        review.comment_id = "0";
        review.uid = who.id;
        review.content = who.nickname + "的评论";
        review.time = Store.now();
        return review;
    }

    /**
     * Builds a like of the current post by who at the current time; unlike a review it gets no id
     * of its own.
     */
    private Store.Like like(Store.User who) {
        Store.Like like = new Store.Like();
        like.uid = who.id;
        like.target_id = post.id;
        like.time = Store.now();
        return like;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Per tab (TAB_REVIEW, TAB_LIKE): its path and its refresh layout, list, empty text and rows' content. */
    private static final String[] PATHS = {
            "/api/yongchun-user/introduction-comment", "/api/yongchun-user/introduction-fabulous"};
    /**
     * The row order must match the pager's item order, since the loops pass the same index to
     * setCurrentItem and to IDS and PATHS.
     */
    private static final int[][] IDS = {
            {R.id.f_message_review_refreshLayout, R.id.f_message_review_listView, R.id.f_message_review_empty_txt,
                    R.id.i_message_review_content_txt},
            {R.id.f_message_like_refreshLayout, R.id.f_message_like_listView, R.id.f_message_like_empty_txt,
                    R.id.i_message_like_content_txt}};

    @Test
    public void theTabAskedForShowsOthersLikesAndTheOtherTabLoadsWhenShown() {
        setUpMessages(loginAs("13800000002", "我"), "message-tabs.png");
        for (int i = 0; i < 10; i++) {// older likes, so that the first page of 10 is not all
            // Each is inserted at the front, older than the fixture's likes, giving 11 likes by
            // others: a first page of 10 and one row left for load-more.
            stub.store.postLikes.add(0, like(newUser("1390000000" + i, "用户" + i)));
        }
        Intent intent = new Intent(app, MessageActivity.class).putExtra("message_tab_index", MessageActivity.TAB_LIKE);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.message_viewPager);
        ListView likes = activity.findViewById(R.id.f_message_like_listView);
        ListView reviews = activity.findViewById(R.id.f_message_review_listView);
        // The message_tab_index extra picks the starting tab.
        assertEquals(MessageActivity.TAB_LIKE, pager.getCurrentItem());
        waitUntil(() -> likes.getAdapter() != null);
        // A second of idling lays out the rows so getChildAt finds one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, likes.getAdapter().getCount());
        View row = likes.getChildAt(0);
        // The newest like from another user, 小红's, comes first; the user's own like is no message.
        assertEquals("小红", text(row, R.id.i_message_like_nickname_txt));
        assertEquals("我的帖子", text(row, R.id.i_message_like_content_txt));
        assertEquals("+2", text(row, R.id.i_message_like_img_count_txt));
        // The row loads the post's first image from the stub server; the per-test name keeps the
        // image loader's cache from answering instead.
        waitUntil(() -> stub.servedPaths.contains("/media/message-tabs.png"));
        // The review tab was never shown, so it has not loaded.
        assertNull(reviews.getAdapter());

        pager.setCurrentItem(MessageActivity.TAB_REVIEW);
        waitUntil(() -> reviews.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the reviewer's review is listed; the user's own is left out.
        assertEquals(1, reviews.getAdapter().getCount());
        row = reviews.getChildAt(0);
        assertEquals("小刚", text(row, R.id.i_message_review_nickname_txt));
        assertEquals("小刚的评论", text(row, R.id.i_message_review_replay_txt));
        assertEquals("我的帖子", text(row, R.id.i_message_review_content_txt));

        // back on the likes, the rest can still be loaded
        pager.setCurrentItem(MessageActivity.TAB_LIKE);
        // autoLoadMore returns true because load-more is still open after the tab switch, and the
        // eleventh like then arrives.
        assertTrue(((SmartRefreshLayout) activity.findViewById(R.id.f_message_like_refreshLayout)).autoLoadMore());
        waitUntil(() -> likes.getAdapter().getCount() == 11);
    }

    @Test
    public void openedLoggedOutAPullAfterLoginShowsTheRowsAndARecycledRowTakesNoOldText() {
        Intent intent = new Intent(app, MessageActivity.class).putExtra("message_tab_index", MessageActivity.TAB_LIKE);
        // Screen 0 opens on the default tab and screen 1 on the like tab, so index tab in the loop
        // below matches the tab each screen shows.
        MessageActivity[] screens = {Robolectric.buildActivity(MessageActivity.class).setup().get(),
                Robolectric.buildActivity(MessageActivity.class, intent).setup().get()};
        // both tabs were opened logged out (no first load); then the user logs in and pulls
        Store.User me = loginAs("13800000002", "我");
        setUpMessages(me, "message-login.png");
        Store.User other = newUser("13800000005", "小李");
        post = newPost(me, "", "1");// a post without text, the newest message on each tab
        // Made last, these are the newest messages, so each tab lists them at position 0 and the
        // older post's at position 1.
        stub.store.postLikes.add(like(other));
        stub.store.reviews.add(review(other));
        for (int tab = 0; tab < 2; tab++) {
            SmartRefreshLayout layout = screens[tab].findViewById(IDS[tab][0]);
            ListView list = screens[tab].findViewById(IDS[tab][1]);
            assertTrue(layout.autoRefresh());
            settle(layout, () -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getCount());
            // the row of the post with text, reused for the one without, shows no text
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("我的帖子", text(row, IDS[tab][3]));
            // Passing row as the convertView makes the adapter reuse it; the empty content must
            // overwrite the old text rather than leave it.
            assertEquals("", text(list.getAdapter().getView(0, row, list), IDS[tab][3]));
        }
    }

    @Test
    public void aFailedPullLeavesAnEmptyListAndAFailedPageIsAskedForAgain() {
        // Eleven users each like and review the post: a page of 10 plus one more.
        post = newPost(loginAs("13800000002", "我"), "我的帖子", "1");
        for (int i = 0; i < 11; i++) {
            Store.User who = newUser("139000000" + (10 + i), "用户" + i);
            stub.store.postLikes.add(like(who));
            stub.store.reviews.add(review(who));
        }
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.message_viewPager);
        // on each tab: a failed pull empties the list and ends load-more; a failed page is asked for again
        for (int tab = 0; tab < 2; tab++) {
            // Each tab is shown first so that its first load runs before the wait.
            pager.setCurrentItem(tab);
            SmartRefreshLayout layout = activity.findViewById(IDS[tab][0]);
            ListView list = activity.findViewById(IDS[tab][1]);
            waitUntil(() -> list.getAdapter() != null);
            assertEquals(10, list.getAdapter().getCount());
            failedPullsLoseNoRow(PATHS[tab], layout, list, activity.findViewById(IDS[tab][2]), 11);
        }
    }

    @Test
    public void aRowOpensItsPostsDetail() {
        setUpMessages(loginAs("13800000002", "我"), "message-row.png");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView reviews = activity.findViewById(R.id.f_message_review_listView);
        waitUntil(() -> reviews.getAdapter() != null);
        // Clicks the single review row by its position.
        reviews.performItemClick(null, 0, 0);
        Intent detail = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the post id as a string extra here, while MyPostActivityTest sees a
        // serialized Post.
        assertEquals(post.id, detail.getStringExtra("post_id"));
    }
}
