/*
 * Covers ArticleDetailActivity for article 1: the HTML handed to its WebView, likes rolled back on
 * failure, reviews paged ten at a time, publishing a review or a reply, and the scroll to the
 * reviews when opened from a review link. Reviews are planted straight into stub.store. Opening is
 * split into two steps: opening waits until the HTML reaches the WebView, and htmlLoaded then
 * reports progress 100 through the chrome client. Keeping the steps apart lets a test act between
 * them, as when a review is published before the page has loaded.
 */
package com.zalvolio.wyh.activity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.review.ReviewReplyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stub.backend.Store;

public class ArticleDetailActivityTest extends AppTestBase {

    /** Reviews by another user on article 1, as publishing them leaves them. */
    private void reviewsOnArticleOne(int count) {
        Store.User other = newUser("13800000002", "乙");
        for (int i = 1; i <= count; i++) {
            Store.Review r = new Store.Review();
            r.id = stub.store.newId();
            // content_type 2 and posts_id 1 tie the review to article 1, and comment_id 0 marks it
            // as a top-level review. A reply stores the id of the review it answers there instead,
            // as the reply test checks.
            r.content_type = "2";
            r.posts_id = "1";
            r.comment_id = "0";
            r.uid = other.id;
            r.content = "评论" + i;
            r.time = Store.now();
            stub.store.reviews.add(r);
        }
    }

    /** Opens article 1 as the list (type 0) or a review link (type 1) does; its HTML is handed to the page. */
    private ArticleDetailActivity opening(int type) {
        Intent intent = new Intent(app, ArticleDetailActivity.class).putExtra("article_id", "1").putExtra("article_detail_type", type);
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.article_detail_content_webView);
        // The last loaded data stays null until the activity has the article and passes on its
        // HTML, so this waits out the detail request.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return activity;
    }

    /** The page's engine reports the HTML loaded. */
    private static void htmlLoaded(ArticleDetailActivity activity) {
        WebView web = activity.findViewById(R.id.article_detail_content_webView);
        // No page engine runs here, so the chrome client's progress callback is called by hand
        // with 100, the value for fully loaded.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    /** Opens article 1 as the list does; the page's engine reports the HTML loaded. */
    private ArticleDetailActivity open() {
        ArticleDetailActivity activity = opening(0);
        htmlLoaded(activity);
        return activity;
    }

    private static int icon(TextView view) {
        // Index 0 of the relative drawables is the start one, and its resource id shows which icon
        // was set.
        return shadowOf(view.getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    private static String text(ArticleDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String reviewText(ListView reviews, int row, int id) {
        return ((TextView) reviews.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void contentLikeReviewPagesAndPublishing() {
        // Eleven reviews give a full first page of ten, with one left over for the second page.
        reviewsOnArticleOne(11);
        loginAs("13800000001", "甲");
        ArticleDetailActivity activity = open();
        WebView web = activity.findViewById(R.id.article_detail_content_webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("春季气候多变"));
        assertEquals("春季养生小知识", text(activity, R.id.article_detail_title_txt));
        // The comment count shows the total of 11, while the list holds only the first 10.
        assertEquals("11", text(activity, R.id.article_detail_comment_txt));
        ListView reviews = activity.findViewById(R.id.article_detail_review_listView);
        waitUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 10);
        assertEquals("评论 11", text(activity, R.id.article_detail_review_title_txt));
        RefreshLayout layout = activity.findViewById(R.id.article_detail_refreshLayout);
        // a failed page is asked for again on the next pull
        failNext("/api/default/comment-list");
        // With the page request set to fail, the first pull-up ends with the error toast. The
        // second pull must ask for the same page again, bringing the eleventh review and 11 rows
        // in all.
        assertTrue(layout.autoLoadMore());
        settle(layout, () -> "服务器繁忙".equals(lastToast()));
        assertTrue(layout.autoLoadMore());
        settle(layout, () -> reviews.getAdapter().getCount() == 11);

        // a failed like, then a failed unlike, are taken back
        TextView like = activity.findViewById(R.id.article_detail_like_txt);
        failNext("/api/yongchun-user/article-thumbs-up");
        like.performClick();
        // The count goes to 1 before the server answers. When the request fails it returns to 0
        // along with the unlike icon.
        assertEquals("1", like.getText().toString());
        waitUntil(() -> "0".equals(like.getText().toString()));
        assertEquals(R.mipmap.ic_unlike, icon(like));
        like.performClick();
        assertEquals("1", like.getText().toString());
        // This time the like succeeds, so the store holds exactly one article like before the
        // failing unlike.
        waitUntil(() -> stub.store.articleLikes.size() == 1);
        failNext("/api/yongchun-user/un-article-thumbs-up");
        like.performClick();
        // The unlike is also shown at once, as 0. After the failure the count returns to 1 with
        // the like icon, and the error toast is shown.
        assertEquals("0", like.getText().toString());
        waitUntil(() -> "1".equals(like.getText().toString()));
        assertEquals(R.mipmap.ic_like, icon(like));
        assertEquals("服务器繁忙", lastToast());

        activity.findViewById(R.id.article_detail_review_txt).performClick();
        ((EditText) activity.findViewById(R.id.article_detail_review_focusable_edt)).setText("写得好");
        activity.findViewById(R.id.article_detail_review_publish_txt).performClick();
        // Publishing raises the list title and the comment count to 12. Yet the list holds 10 rows
        // with the new review at row 0, so the first page was loaded again and the second page is
        // no longer shown.
        waitUntil(() -> "评论 12".equals(text(activity, R.id.article_detail_review_title_txt)));
        assertEquals(string(R.string.review_successful), lastToast());
        assertEquals("12", text(activity, R.id.article_detail_comment_txt));
        assertEquals(10, reviews.getAdapter().getCount());
        assertEquals("写得好", reviewText(reviews, 0, R.id.i_review_reply_content_txt));
    }

    @Test
    public void repliesThroughTheReplyScreen() {
        reviewsOnArticleOne(1);
        loginAs("13800000001", "甲");
        ArticleDetailActivity activity = open();
        ListView reviews = activity.findViewById(R.id.article_detail_review_listView);
        waitUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1);
        // Tapping the row's reply count opens ReviewReplyActivity, and content type 2 is passed
        // along so that the reply is stored against the article.
        reviews.getChildAt(0).findViewById(R.id.i_review_reply_count_txt).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewReplyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("review_content_type", 0));

        ReviewReplyActivity reply = Robolectric.buildActivity(ReviewReplyActivity.class, delivered(intent)).setup().get();
        reply.findViewById(R.id.review_reply_review_txt).performClick();
        ((EditText) reply.findViewById(R.id.review_reply_review_focusable_edt)).setText("同意");
        reply.findViewById(R.id.review_reply_review_publish_txt).performClick();
        // Publishing on the reply screen updates the article screen, which is still open: its
        // comment count goes from 1 to 2 and its row shows one reply.
        waitUntil(() -> "2".equals(text(activity, R.id.article_detail_comment_txt)));
        assertEquals("1" + string(R.string.reply), reviewText(reviews, 0, R.id.i_review_reply_count_txt));
        // Reviews are appended in the order they are added, so index 0 is the planted review and
        // index 1 is the reply to it.
        Store.Review stored = stub.store.reviews.get(1);
        assertEquals("2", stored.content_type);
        assertEquals("1", stored.posts_id);
        assertEquals(stub.store.reviews.get(0).id, stored.comment_id);
    }

    @Test
    public void aReviewPublishedBeforeTheHtmlLoadedComesWithTheFirstPage() {
        loginAs("13800000001", "甲");
        ArticleDetailActivity activity = opening(0);
        activity.findViewById(R.id.article_detail_review_txt).performClick();
        ((EditText) activity.findViewById(R.id.article_detail_review_focusable_edt)).setText("抢先");
        activity.findViewById(R.id.article_detail_review_publish_txt).performClick();
        // The count updates while the HTML is still loading. The list fills only after htmlLoaded,
        // and its first page already includes the early review.
        waitUntil(() -> "1".equals(text(activity, R.id.article_detail_comment_txt)));
        htmlLoaded(activity);
        ListView reviews = activity.findViewById(R.id.article_detail_review_listView);
        waitUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1);
        assertEquals("抢先", reviewText(reviews, 0, R.id.i_review_reply_content_txt));
    }

    @Test
    public void openedAtTheReviewsOnlyTheFirstFocusAfterLoadingScrolls() {
        reviewsOnArticleOne(10);
        // Opened as a review link would open it, and with no user logged in.
        ArticleDetailActivity activity = opening(1);
        htmlLoaded(activity);
        ListView reviews = activity.findViewById(R.id.article_detail_review_listView);
        waitUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 10);
        ScrollView scroll = activity.findViewById(R.id.article_detail_scrollView);
        // The review title's top inside the scroll content is where the view should end up; a
        // positive value keeps the check meaningful.
        int top = activity.findViewById(R.id.article_detail_review_title_txt).getTop();
        assertTrue(top > 0);
        activity.onWindowFocusChanged(true);
        waitUntil(() -> {
            // The scroll runs after a delay, so each poll advances the clock by 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return scroll.getScrollY() == top;
        });
        // the user scrolls up; the window's next focus gain leaves it there
        scroll.scrollTo(0, 0);
        // After the user scrolls back to the top, a later focus gain must not scroll again: a full
        // second passes and the position stays at 0.
        activity.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, scroll.getScrollY());
    }
}
