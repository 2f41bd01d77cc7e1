/*
 * Checks the my-posts screen against the stub store. Only the logged-in user's twelve posts
 * appear, newest first, ten per page and without a follow button. A failed like or unlike from a
 * row is rolled back with a toast, and a successful like is stored under the user. A row click
 * opens the post detail with the whole Post, and an unlike made there reaches the row.
 */
package com.zalvolio.wyh.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.community.PostDetailActivity;
import com.zalvolio.wyh.model.post.Post;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stub.backend.Store;

/** My posts: the user's own posts page by page, liked from the row, each opening its detail. */
public class MyPostActivityTest extends AppTestBase {

    /** Lets the frames and animations that are due run (layout of new rows, the load-more footer). */
    private static void settle() {
        // Runs a second of virtual time on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String likeText(ListView list) {
        // Finds the first visible row anew on each call, so a wait sees whatever view the list
        // shows at that moment.
        return ((TextView) list.getChildAt(0).findViewById(R.id.i_post_like_txt)).getText().toString();
    }

    @Test
    public void myPostsComeInPagesOfTenWithoutFollowAndTakeALikeFromTheRow() {
        Store.User me = loginAs("13800000002", "我");
        // Another user's post that must not appear among the user's own.
        newPost(newUser("13800000001", "小明"), "别人的帖子", "1");
        for (int i = 1; i <= 12; i++) {
            // Twelve posts, so the first page of 10 leaves 2 for load-more; only post 1 is flagged
            // is_own.
            newPost(me, "帖子" + i, "2").is_own = i == 1 ? "1" : "0";
        }
        MyPostActivity activity = Robolectric.buildActivity(MyPostActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.my_post_listView);
        SmartRefreshLayout refresh = activity.findViewById(R.id.my_post_refreshLayout);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());

        // 12 is the full count the list must reach after the failures.
        failedPullsLoseNoRow("/api/yongchun-user/user-post", refresh, list, activity.findViewById(R.id.my_post_empty_txt), 12);
        // The oldest post sits last at index 11, so the list runs newest first.
        assertEquals("帖子1", ((Post) list.getAdapter().getItem(11)).getContent());
        settle();
        // With all 12 loaded there is no next page, so load-more does not start.
        assertFalse(refresh.autoLoadMore());

        View row = list.getChildAt(0);
        // The row text is a topic tag for type "2" and the content, joined by two tab characters.
        assertEquals("#运动\t\t帖子12", ((TextView) row.findViewById(R.id.i_post_txt)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.i_post_follow_txt).getVisibility());
        TextView like = row.findViewById(R.id.i_post_like_txt);
        // a like that fails is taken back
        failNext("/api/yongchun-user/shop-thumbs-up");
        like.performClick();
        // The count rises at once, before the answer; after the failure the wait sees it back at
        // "0" with the toast.
        assertEquals("1", like.getText().toString());
        settle(refresh, () -> "0".equals(likeText(list)));
        assertEquals("服务器繁忙", lastToast());
        like.performClick();
        assertEquals("1", like.getText().toString());
        // The second like succeeds and is stored under the user's id.
        waitUntil(() -> !stub.store.postLikes.isEmpty());
        assertEquals(me.id, stub.store.postLikes.get(0).uid);
        failNext("/api/yongchun-user/un-thumbs-up");
        like.performClick();
        assertEquals("0", like.getText().toString());
        settle(refresh, () -> "1".equals(likeText(list)));
        assertEquals("服务器繁忙", lastToast());
        // The failed unlike leaves the stored like in place.
        assertEquals(1, stub.store.postLikes.size());

        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(stub.store.posts.get(0).id, ((Post) detail.getSerializableExtra("post_item")).getId());

        // an unlike in the detail reaches the row through ACTION_POST_LIKE_CHANGE
        PostDetailActivity opened = Robolectric.buildActivity(PostDetailActivity.class, delivered(detail)).setup().get();
        opened.findViewById(R.id.post_detail_like_txt).performClick();
        // Both the row's counter and the store must show the unlike.
        waitUntil(() -> "0".equals(like.getText().toString()) && stub.store.postLikes.isEmpty());
    }
}
