package com.zalvolio.wyh.fragment.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.donkingliang.labels.LabelsView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.model.post.Post;

import org.junit.Test;

import stub.backend.Store;

/** The recommended feed, the community tab's first page. */
public class RecommendPostFragmentTest extends MainTestBase {

    private View feed;
    private ListView list;

    /**
     * A hidden list counts as empty whatever its adapter still holds; the empty view takes its
     * place.
     */
    private int rows() {
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    private Post row(int i) {
        return (Post) list.getAdapter().getItem(i);
    }

    @Test
    public void topicLabelsFilterTheListWhichPagesToTheEnd() {
        Store.User author = newUser("13800000001", "阿明");
        // Twelve posts in all: a first page of 10, then the second page brings the other 2.
        for (int i = 0; i < 11; i++) {
            newPost(author, "养生 " + i, "1");
        }
        newPost(author, "跑步", "2");
        openMain();
        feed = fragment(RecommendPostFragment.class).getView();
        list = feed.findViewById(R.id.f_recommend_post_listView);
        waitUntil(() -> rows() == 10);
        LabelsView labels = feed.findViewById(R.id.f_recommend_post_topic_labelsView);
        assertEquals("[#全部, #养生, #运动, #饮食, #睡眠]", texts(labels).toString());
        // Created last and listed first, so the newest post leads the list.
        assertEquals("跑步", row(0).getContent());

        // pull up: the second page brings the last two rows; then there is nothing more to pull
        SmartRefreshLayout layout = feed.findViewById(R.id.f_recommend_post_refreshLayout);
        assertTrue(layout.autoLoadMore());
        // This also waits out the footer, since autoLoadMore refuses while it is opening or
        // finishing, which would make the next line pass for another reason.
        settle(() -> rows() == 12 && !layout.getState().isFinishing && !layout.getState().isOpening);
        assertFalse(layout.autoLoadMore());

        // changes made on other screens reach a row off screen too
        Post last = row(11);
        // Row 11 has no view, so the broadcasts must change the Post itself.
        assertNull(list.getChildAt(11 - list.getFirstVisiblePosition()));
        app.sendPostLikeChangeBroadcast(last.getId(), "1");
        app.sendPostFollowChangeBroadcast(last.getId(), "1", true);
        app.sendPostReviewChangeBroadcast(last.getId(), true);
        // The review change is sent last; once it shows, the like and follow changes have run.
        waitUntil(() -> "1".equals(last.getComment_num()));
        assertEquals("1 1 1", last.getThump_up() + " " + last.getIs_follow() + " " + last.getMy_fans());

        // Child 2 is #运动, the topic "2" of 跑步; child 3, #饮食, has no posts.
        tap(labels.getChildAt(2));
        waitUntil(() -> rows() == 1);
        assertEquals("跑步", row(0).getContent());
        tap(labels.getChildAt(3));
        waitUntil(() -> feed.findViewById(R.id.f_recommend_post_empty_txt).getVisibility() == View.VISIBLE);
        assertEquals(0, rows());
        // pull down on an empty topic
        assertTrue(layout.autoRefresh());
        settle(() -> string(R.string.empty_post).equals(lastToast()));
    }

    @Test
    public void aPullAfterAFailedTopicFetchLoadsTopicsAndPostsAndEnds() {
        newPost(newUser("13800000001", "阿明"), "养生", "1");
        JSONArray topics = stub.store.topics;
        stub.store.topics = null;// the server fails on the topics
        openMain();
        feed = fragment(RecommendPostFragment.class).getView();
        list = feed.findViewById(R.id.f_recommend_post_listView);
        waitUntil(() -> string(R.string.server_exception).equals(lastToast()));

        // Restored before the pull so that it can load both topics and posts.
        stub.store.topics = topics;
        SmartRefreshLayout layout = feed.findViewById(R.id.f_recommend_post_refreshLayout);
        assertTrue(layout.autoRefresh());
        // The pull must end back at None, not stay refreshing.
        settle(() -> rows() == 1 && layout.getState() == RefreshState.None);
    }

    @Test
    public void failedLoadsAndTapsLeaveNoTrace() {
        loginAs("13800000001", "看客");
        Store.User author = newUser("13800000002", "阿明");
        // 11 posts: a page of 10, then the retried page adds the eleventh.
        for (int i = 0; i < 11; i++) {
            newPost(author, "养生 " + i, "1");
        }
        openMain();
        feed = fragment(RecommendPostFragment.class).getView();
        list = feed.findViewById(R.id.f_recommend_post_listView);
        SmartRefreshLayout layout = feed.findViewById(R.id.f_recommend_post_refreshLayout);
        settle(() -> rows() == 10);

        // a failed follow or like is undone
        failedTapIsUndone(list, R.id.i_post_follow_txt, "/api/yongchun-user/shop-follow");
        failedTapIsUndone(list, R.id.i_post_like_txt, "/api/yongchun-user/shop-thumbs-up");

        // a failed load more asks for the same page again
        failedLoadMoreIsAskedForAgain("/api/default/posts-list", layout, () -> rows() == 11);

        // a follow tapped just before a topic is picked whose fetch fails: the empty view shows,
        // and the follow's answer is for the tapped post
        failNext("/api/default/posts-list");
        // its answer can only come in once the looper runs, after the list is cleared below
        list.getChildAt(0).findViewById(R.id.i_post_follow_txt).performClick();
        // Read before the topic tap clears the list.
        String postId = row(0).getId();
        tap(((LabelsView) feed.findViewById(R.id.f_recommend_post_topic_labelsView)).getChildAt(2));
        settle(() -> "服务器繁忙".equals(lastToast()) && shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> postId.equals(i.getStringExtra("post_id"))));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.f_recommend_post_empty_txt).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
