/*
 * Robolectric tests for the article list screen, run against the stub backend's store. Each test
 * opens the list and waits for its first page of ten rows. It then taps the like text on a row and
 * reads the count shown, the article-like broadcasts the application sent, and the likes held in
 * the store. The tests also cover rolling back a failed like, paging, updates from other screens
 * reaching rows that are off screen, and the redirect to login.
 */
package com.zalvolio.wyh.activity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.LoginActivity;
import com.zalvolio.wyh.model.article.Article;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Store;

public class ArticleListActivityTest extends AppTestBase {

    /**
     * Runs the activity through its whole startup and blocks until the first page is in: ten rows,
     * which every test here starts from.
     */
    private ArticleListActivity openList() {
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.article_list_listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        return activity;
    }

    /**
     * Counts every broadcast with the article-like action sent so far. The count only grows, so
     * the tests wait for it to reach the next number after each tap.
     */
    private int likeBroadcasts() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += "com.zalvolio.wyh.action.ACTION_ARTICLE_LIKE_CHANGE".equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pagesAndLikeFromTheRow() {
        // A like by a second user is seeded on article "1" before the screen opens, so the first
        // row starts at 1 with no like from the logged-in user.
        Store.Like other = new Store.Like();
        other.uid = newUser("13800000002", "乙").id;
        other.target_id = "1";
        stub.store.articleLikes.add(other);
        loginAs("13800000001", "甲");
        ArticleListActivity activity = openList();
        ListView list = activity.findViewById(R.id.article_list_listView);
        TextView like = list.getChildAt(0).findViewById(R.id.i_article_like_txt);
        assertEquals("1", like.getText().toString());

        // The count reads 2 straight after the click, before the server answers.
        like.performClick();
        assertEquals("2", like.getText().toString());
        waitUntil(() -> likeBroadcasts() == 1);
        // Running the main looper's queued work delivers the broadcast; the count must still read
        // 2 afterwards, and the store holds the seeded like plus this one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", like.getText().toString());
        assertEquals(2, stub.store.articleLikes.size());

        // A second tap undoes the like: the broadcast count reaches 2, the shown count drops to 1,
        // and the store is back to the seeded like.
        like.performClick();
        waitUntil(() -> likeBroadcasts() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", like.getText().toString());
        assertEquals(1, stub.store.articleLikes.size());

        // a failed like is taken back
        Article first = (Article) list.getAdapter().getItem(0);
        // The next like request fails, yet the count still jumps to 2 at once. It then returns to
        // 1, the model reads not liked with one like, and the server-busy toast is shown.
        failNext("/api/yongchun-user/article-thumbs-up");
        like.performClick();
        assertEquals("2", like.getText().toString());
        waitUntil(() -> "1".equals(like.getText().toString()));
        assertEquals("0 1", first.getIs_thumbsUp() + " " + first.getThump_up());
        assertEquals("服务器繁忙", lastToast());

        RefreshLayout layout = activity.findViewById(R.id.article_list_refreshLayout);
        // Hands the list path, refresh layout, list and empty-text view to the base class's paging
        // check, with 11 as the expected row count; index 10 is used below.
        failedPullsLoseNoRow("/api/default/article-list", layout, list, activity.findViewById(R.id.article_list_empty_txt), 11);

        // changes made on other screens reach a row off screen too
        Article last = (Article) list.getAdapter().getItem(10);
        // The eleventh row has no child view, so the broadcasts that follow can only reach it
        // through the adapter's data.
        assertNull(list.getChildAt(10 - list.getFirstVisiblePosition()));
        // Sends a like change of "1" and a review change for that row's article; the test waits
        // for its comment number to become "1", then checks both like fields.
        app.sendArticleLikeChangeBroadcast(last.getId(), "1");
        app.sendArticleReviewChangeBroadcast(last.getId(), true);
        waitUntil(() -> "1".equals(last.getComment_num()));
        assertEquals("1 1", last.getIs_thumbsUp() + " " + last.getThump_up());
    }

    @Test
    public void likeNeedsLogin() {
        // No login here, so tapping like starts LoginActivity and the count stays at 0.
        ArticleListActivity activity = openList();
        ListView list = activity.findViewById(R.id.article_list_listView);
        list.getChildAt(0).findViewById(R.id.i_article_like_txt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.i_article_like_txt)).getText().toString());
    }
}
