package com.zalvolio.wyh.fragment.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.model.post.Post;

import org.junit.Test;

import java.util.Arrays;

import stub.backend.Store;

/** The recommended feed, the community tab's first page. */
public class RecommendPostFragmentTest extends MainTestBase {

    private RecommendPostFragment feed;
    private ListView list;

    private void openFeed() {
        openMain();
        feed = fragment(RecommendPostFragment.class);
        list = feed.getView().findViewById(R.id.f_recommend_post_listView);
    }

    private int rows() {
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    private Post row(int i) {
        return (Post) list.getAdapter().getItem(i);
    }

    @Test
    public void topicLabelsFilterTheListWhichPagesToTheEnd() {
        Store.User author = newUser("13800000001", "阿明");
        for (int i = 0; i < 11; i++) {
            newPost(author, "养生 " + i, "1");
        }
        newPost(author, "跑步", "2");
        openFeed();
        waitUntil(() -> rows() == 10);
        LabelsView labels = feed.getView().findViewById(R.id.f_recommend_post_topic_labelsView);
        String[] names = new String[labels.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) labels.getChildAt(i)).getText().toString();
        }
        assertEquals(Arrays.asList("#全部", "#养生", "#运动", "#饮食", "#睡眠"), Arrays.asList(names));
        assertEquals("跑步", row(0).getContent());

        // pull up: the second page brings the last two rows; then there is nothing more to pull
        SmartRefreshLayout layout = feed.getView().findViewById(R.id.f_recommend_post_refreshLayout);
        assertTrue(layout.autoLoadMore());
        settle(() -> rows() == 12);
        settle(() -> layout.getState().isFinishing == false && !layout.getState().isOpening);
        assertFalse(layout.autoLoadMore());

        labels.getChildAt(2).performClick();
        waitUntil(() -> rows() == 1);
        assertEquals("跑步", row(0).getContent());

        labels.getChildAt(3).performClick();
        waitUntil(() -> rows() == 0);
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.f_recommend_post_empty_txt).getVisibility());

        // pull down on an empty topic
        assertTrue(layout.autoRefresh());
        settle(() -> string(R.string.empty_post).equals(lastToast()));
    }

    @Test
    public void changesMadeElsewhereReachRowsOffScreenToo() {
        Store.User author = newUser("13800000001", "阿明");
        for (int i = 0; i < 10; i++) {
            newPost(author, "帖子 " + i, "1");
        }
        openFeed();
        waitUntil(() -> rows() == 10);
        Post last = row(9);
        assertNull(list.getChildAt(9 - list.getFirstVisiblePosition()));

        app.sendPostLikeChangeBroadcast(last.getId(), "1");
        app.sendPostFollowChangeBroadcast(last.getId(), "1", true);
        app.sendPostReviewChangeBroadcast(last.getId(), true);
        waitUntil(() -> "1".equals(last.getComment_num()));
        assertEquals("1", last.getThump_up());
        assertEquals("1", last.getIs_follow());
        assertEquals("1", last.getMy_fans());
    }
}
