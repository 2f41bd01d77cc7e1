/*
 * Tests the post detail screen and the review-reply screen against the stub backend. Posts, users
 * and reviews are written straight into the stub's store. The detail is opened either by a post-id
 * intent or by the intent a list screen started. The tests check the view, what the store holds
 * after a like, follow, review or reply, and the broadcasts sent for other screens. Failed
 * requests are forced on chosen paths; the tests check that optimistic changes are taken back and
 * that a failed page can be asked for again.
 */
package com.zalvolio.wyh.activity.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.LoginActivity;
import com.zalvolio.wyh.activity.common.ImagePagerActivity;
import com.zalvolio.wyh.activity.common.VideoPlayerActivity;
import com.zalvolio.wyh.activity.review.ReviewReplyActivity;
import com.zalvolio.wyh.activity.user.MyPostActivity;
import com.zalvolio.wyh.model.review.Review;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stub.backend.Store;

/** Post detail: the post, like and follow, and its reviews, as the lists and messages open it. */
public class PostDetailActivityTest extends AppTestBase {

    /**
     * Runs the activity through its whole startup.
     */
    private PostDetailActivity open(Intent intent) {
        return Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
    }

    private Intent byId(Store.Post post) {
        // Carries only the id, so the detail must load the post from the server itself.
        return new Intent(app, PostDetailActivity.class).putExtra("post_id", post.id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Broadcasts accumulate over a test, so this is true once any matching broadcast has been
     * sent, whatever came after.
     */
    private static boolean sent(String action, String extra, String value) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && value.equals(intent.getStringExtra(extra))) {
                return true;
            }
        }
        return false;
    }

    private static int icon(TextView view) {
        // Reads the resource id of the start-side compound drawable, which tells the liked and
        // unliked icons apart.
        return shadowOf(view.getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    /** A review (commentId "0") or a reply, as publishing leaves it in the stand-in. */
    private Store.Review review(Store.User who, Store.Post post, String commentId, String content) {
        Store.Review review = new Store.Review();
        // The review is appended to the store's list, so store order is the order of calls; the
        // time is taken at the call.
        review.id = stub.store.newId();
        review.content_type = "1";
        review.posts_id = post.id;
        review.comment_id = commentId;
        review.uid = who.id;
        review.content = content;
        review.time = Store.now();
        stub.store.reviews.add(review);
        return review;
    }

    /** Lets the frames and animations that are due run (layout of new rows, the load-more footer). */
    private static void settle() {
        // Advances the main looper's clock by one second and runs what falls due, so one load-more
        // finishes before the next is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Review row(ListView list, int position) {
        return (Review) list.getAdapter().getItem(position);
    }

    @Test
    public void openedByIdShowsThePostAndOpensItsImages() {
        Store.User author = newUser("13800000001", "小明");
        // Two images, so the two-image row is used, with its third slot invisible.
        Store.Post post = newPost(author, "早睡早起", "1", "detail-a.png", "detail-b.png");
        post.address = "杭州市西湖区";
        PostDetailActivity activity = open(byId(post));
        waitUntil(() -> "小明".equals(text(activity, R.id.post_detail_nickname_txt)));

        // The topic name for cat "1" is shown before the content, separated by two tabs.
        assertEquals("#养生\t\t早睡早起", text(activity, R.id.post_detail_content_txt));
        assertEquals("杭州市西湖区", text(activity, R.id.post_detail_address_txt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_detail_image_23_ll).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.post_detail_image_23_3_img).getVisibility());
        waitUntil(() -> stub.servedPaths.contains("/media/detail-b.png"));

        // Tapping the second image opens the pager at index 1 with every URL of the post.
        activity.findViewById(R.id.post_detail_image_23_2_img).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("image_select_index", -1));
        assertArrayEquals(post.urls.toArray(), viewer.getStringArrayExtra("image_path_url_array"));
    }

    @Test
    public void openedWithTheListsPostItemShowsTheVideoCoverAndNoFollowForOnesOwnPost() {
        Store.User me = loginAs("13800000002", "我");
        // An own post with no text or topic, made a video by setting type "2".
        Store.Post post = newPost(me, "", "", "detail-v.mp4");
        post.is_type = "2";
        MyPostActivity myPosts = Robolectric.buildActivity(MyPostActivity.class).setup().get();
        ListView list = myPosts.findViewById(R.id.my_post_listView);
        waitUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        // The detail is opened with the intent MyPostActivity started, passed through the base
        // class's delivered.
        PostDetailActivity activity = open(delivered(shadowOf(myPosts).getNextStartedActivity()));

        assertEquals("我", text(activity, R.id.post_detail_nickname_txt));
        // The follow button is hidden on one's own post; empty content and address hide their
        // views too.
        assertEquals(View.GONE, activity.findViewById(R.id.post_detail_follow_txt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.post_detail_content_txt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.post_detail_address_txt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_detail_video_rl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.post_detail_image_1_img).getVisibility());
        waitUntil(() -> stub.servedPaths.contains("/media/detail-v.mp4"));
        activity.findViewById(R.id.post_detail_video_img).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(post.urls.get(0), player.getStringExtra("image_path_url"));
    }

    @Test
    public void likeAndFollowChangeTheViewTheStoreAndTellTheOtherScreens() {
        Store.User author = newUser("13800000001", "小明");
        Store.Post post = newPost(author, "早睡早起", "1");
        Store.User me = loginAs("13800000002", "我");
        PostDetailActivity activity = open(byId(post));
        TextView like = activity.findViewById(R.id.post_detail_like_txt);
        TextView follow = activity.findViewById(R.id.post_detail_follow_txt);
        waitUntil(() -> "小明".equals(text(activity, R.id.post_detail_nickname_txt)));
        assertEquals("0", like.getText().toString());
        assertEquals("0人关注", text(activity, R.id.post_detail_follow_count_txt));

        // a like and a follow that fail are taken back
        failNext("/api/yongchun-user/shop-thumbs-up");
        failNext("/api/yongchun-user/shop-follow");
        like.performClick();
        follow.performClick();
        assertEquals("1", like.getText().toString());
        waitUntil(() -> "0".equals(like.getText().toString())
                && string(R.string.follow).equals(follow.getText().toString()));
        assertEquals(R.mipmap.ic_unlike, icon(like));
        assertEquals("0人关注", text(activity, R.id.post_detail_follow_count_txt));
        assertEquals("服务器繁忙", lastToast());

        // The like and follow now succeed. The count, icon, follow text and follower count change
        // at once. Broadcasts with status "1" follow, and the store records the like by me and the
        // follow of the author.
        like.performClick();
        follow.performClick();
        assertEquals("1", like.getText().toString());
        assertEquals(R.mipmap.ic_like, icon(like));
        assertEquals(string(R.string.followed), follow.getText().toString());
        assertEquals("1人关注", text(activity, R.id.post_detail_follow_count_txt));
        waitUntil(() -> sent("com.zalvolio.wyh.action.ACTION_POST_LIKE_CHANGE", "like_status", "1")
                && sent("com.zalvolio.wyh.action.ACTION_POST_FOLLOW_CHANGE", "follow_status", "1"));
        assertEquals(me.id, stub.store.postLikes.get(0).uid);
        assertEquals(author.id, stub.store.follows.get(0).author_id);

        // a new detail reads the like and the follow back from the stand-in, and undoes them
        PostDetailActivity again = open(byId(post));
        TextView like2 = again.findViewById(R.id.post_detail_like_txt);
        TextView follow2 = again.findViewById(R.id.post_detail_follow_txt);
        waitUntil(() -> "1".equals(like2.getText().toString()));
        assertEquals(R.mipmap.ic_like, icon(like2));
        assertEquals(string(R.string.followed), follow2.getText().toString());
        assertEquals("1人关注", text(again, R.id.post_detail_follow_count_txt));
        failNext("/api/yongchun-user/un-thumbs-up");
        failNext("/api/yongchun-user/un-follow");
        like2.performClick();
        follow2.performClick();
        waitUntil(() -> "1".equals(like2.getText().toString())
                && string(R.string.followed).equals(follow2.getText().toString()));
        assertEquals(R.mipmap.ic_like, icon(like2));
        assertEquals("1人关注", text(again, R.id.post_detail_follow_count_txt));
        like2.performClick();
        follow2.performClick();
        assertEquals("0", like2.getText().toString());
        assertEquals(R.mipmap.ic_unlike, icon(like2));
        assertEquals(string(R.string.follow), follow2.getText().toString());
        waitUntil(() -> sent("com.zalvolio.wyh.action.ACTION_POST_LIKE_CHANGE", "like_status", "0")
                && sent("com.zalvolio.wyh.action.ACTION_POST_FOLLOW_CHANGE", "follow_status", "0"));
        assertTrue(stub.store.postLikes.isEmpty());
        assertTrue(stub.store.follows.isEmpty());
    }

    @Test
    public void loggedOutTapsOpenTheLoginScreenInstead() {
        Store.Post post = newPost(newUser("13800000001", "小明"), "早睡早起", "1");
        PostDetailActivity activity = open(byId(post));
        waitUntil(() -> "小明".equals(text(activity, R.id.post_detail_nickname_txt)));
        // Logged out, each of the three taps opens the login screen; nothing changes on screen or
        // in the store.
        for (int id : new int[]{R.id.post_detail_like_txt, R.id.post_detail_follow_txt, R.id.post_detail_review_txt}) {
            activity.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("0", text(activity, R.id.post_detail_like_txt));
        assertEquals(View.GONE, activity.findViewById(R.id.post_detail_review_focusable_ll).getVisibility());
        assertTrue(stub.store.postLikes.isEmpty() && stub.store.follows.isEmpty());
    }

    @Test
    public void withoutAPostTheScreenCloses() {
        // No post extra at all: the data-error toast, and the screen finishes.
        PostDetailActivity activity = open(new Intent(app, PostDetailActivity.class));
        assertEquals(string(R.string.data_error), lastToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reviewsPageToTheEndAndAPublishedReviewReloadsThemWithTheCount() {
        Store.User author = newUser("13800000001", "小明");
        Store.Post post = newPost(author, "早睡早起", "1");
        Store.Review first = null;
        // Twelve reviews plus one reply to the first. The title and comment count read 13 (12 +
        // 1), and the first page shows the newest ten.
        for (int i = 1; i <= 12; i++) {
            Store.Review r = review(author, post, "0", "评论" + i);
            first = first == null ? r : first;
        }
        review(author, post, first.id, "回复");
        Store.User me = loginAs("13800000002", "我");
        PostDetailActivity activity = open(byId(post));
        ListView list = activity.findViewById(R.id.post_detail_review_listView);
        SmartRefreshLayout refresh = activity.findViewById(R.id.post_detail_refreshLayout);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("评论12", row(list, 0).getContent());
        assertEquals("评论 13", text(activity, R.id.post_detail_review_title_txt));
        assertEquals("13", text(activity, R.id.post_detail_comment_txt));

        // a page that failed is asked for again
        failNext("/api/default/comment-list");
        assertTrue(refresh.autoLoadMore());
        settle();
        waitUntil(() -> "服务器繁忙".equals(lastToast()));
        settle();
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(refresh.autoLoadMore());
        settle();
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertEquals("评论1", row(list, 11).getContent());
        assertEquals("1", row(list, 11).getReplyNumber());
        settle();
        // Everything is loaded, so load-more no longer starts.
        assertFalse(refresh.autoLoadMore());

        activity.findViewById(R.id.post_detail_review_txt).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.post_detail_review_focusable_ll).getVisibility());
        TextView publish = activity.findViewById(R.id.post_detail_review_publish_txt);
        // Publishing with an empty input adds nothing to the store.
        publish.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, stub.store.reviews.size());
        // the text goes to the server as typed, with its '&', '=', '#' and '+'
        String typed = "早睡&早起=健康 #1 a+b";
        ((EditText) activity.findViewById(R.id.post_detail_review_focusable_edt)).setText(typed);
        publish.performClick();
        // The list reloads from the first page, so the new review heads 10 rows. The counts reach
        // 14, the input hides, and more pages can be loaded again.
        waitUntil(() -> string(R.string.review_successful).equals(lastToast())
                && list.getAdapter().getCount() > 0 && typed.equals(row(list, 0).getContent()));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("评论 14", text(activity, R.id.post_detail_review_title_txt));
        assertEquals("14", text(activity, R.id.post_detail_comment_txt));
        assertEquals(View.GONE, activity.findViewById(R.id.post_detail_review_focusable_ll).getVisibility());
        assertEquals(me.id, stub.store.reviews.get(13).uid);
        // The content is stored exactly as typed, so these characters survive the request
        // unchanged.
        assertEquals(typed, stub.store.reviews.get(13).content);
        assertTrue(refresh.autoLoadMore());
    }

    @Test
    public void aPageOfRepliesThatFailedIsAskedForAgain() {
        Store.User author = newUser("13800000001", "小明");
        Store.Post post = newPost(author, "早睡早起", "1");
        Store.Review owner = review(author, post, "0", "好文");
        for (int i = 1; i <= 11; i++) {
            review(author, post, owner.id, "回复" + i);
        }
        // Only the id of the review is set; "review_id" carries the post's id.
        Review item = new Review();
        item.setId(owner.id);
        Intent intent = new Intent(app, ReviewReplyActivity.class)
                .putExtra("review_item", item).putExtra("review_id", post.id);
        ReviewReplyActivity reply = Robolectric.buildActivity(ReviewReplyActivity.class, intent).setup().get();
        ListView replies = reply.findViewById(R.id.review_reply_review_listView);
        SmartRefreshLayout refresh = reply.findViewById(R.id.review_reply_refreshLayout);
        waitUntil(() -> replies.getAdapter() != null);
        assertEquals(10, replies.getAdapter().getCount());

        // Eleven replies: the failed second page leaves 10. The retry brings the eleventh, the
        // oldest, last.
        failNext("/api/default/reply-list");
        assertTrue(refresh.autoLoadMore());
        settle();
        waitUntil(() -> "服务器繁忙".equals(lastToast()));
        settle();
        assertTrue(refresh.autoLoadMore());
        settle();
        waitUntil(() -> replies.getAdapter().getCount() == 11);
        assertEquals("回复1", row(replies, 10).getContent());
    }

    @Test
    public void aReplyFromTheReviewsCountShowsBackOnTheDetail() {
        Store.User author = newUser("13800000001", "小明");
        Store.Post post = newPost(author, "早睡早起", "1");
        Store.Review review = review(author, post, "0", "好文");
        review(author, post, review.id, "同意");
        Store.User me = loginAs("13800000002", "我");
        PostDetailActivity detail = open(byId(post));
        ListView list = detail.findViewById(R.id.post_detail_review_listView);
        waitUntil(() -> list.getAdapter() != null);
        settle();
        // The first row's reply count reads one reply before any tap.
        TextView count = list.getChildAt(0).findViewById(R.id.i_review_reply_count_txt);
        assertEquals("1回复", count.getText().toString());

        count.performClick();
        // The reply screen is built from the intent the count's tap started.
        Intent intent = delivered(shadowOf(detail).getNextStartedActivity());
        ReviewReplyActivity reply = Robolectric.buildActivity(ReviewReplyActivity.class, intent).setup().get();
        ListView replies = reply.findViewById(R.id.review_reply_review_listView);
        waitUntil(() -> replies.getAdapter() != null);
        assertEquals("同意", row(replies, 0).getContent());
        assertEquals("好文", text(reply, R.id.review_reply_content_txt));
        assertEquals("回复 1", text(reply, R.id.review_reply_review_title_txt));

        reply.findViewById(R.id.review_reply_review_txt).performClick();
        ((EditText) reply.findViewById(R.id.review_reply_review_focusable_edt)).setText("我也觉得");
        reply.findViewById(R.id.review_reply_review_publish_txt).performClick();
        // The new reply heads the list. Both titles read 2, and the store holds it with my id, the
        // review's id and the post's id.
        waitUntil(() -> string(R.string.reply_successful).equals(lastToast()) && replies.getAdapter().getCount() == 2);
        assertEquals("我也觉得", row(replies, 0).getContent());
        assertEquals("回复 2", text(reply, R.id.review_reply_review_title_txt));
        assertEquals("2" + string(R.string.reply_unit) + string(R.string.reply), text(reply, R.id.review_reply_title_txt));
        Store.Review stored = stub.store.reviews.get(2);
        assertEquals(me.id + "/" + review.id + "/" + post.id, stored.uid + "/" + stored.comment_id + "/" + stored.posts_id);

        // back on the detail
        waitUntil(() -> "2回复".equals(count.getText().toString()));
        assertEquals("3", text(detail, R.id.post_detail_comment_txt));
        PostDetailActivity again = open(byId(post));
        waitUntil(() -> "3".equals(text(again, R.id.post_detail_comment_txt)));
    }
}
