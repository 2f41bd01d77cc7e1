/*
 * Tests the courses tab in two cases. In the first, the plan section stays hidden until login,
 * there are five courses and five articles, and rows and "more" links open their screens. A failed
 * article like is reverted with a toast, and a pull whose article fetch fails hides the article
 * section. In the second, a first chapter is played to the end in the course detail screen, opened
 * both from a plan row and from a course row. The plan's progress must follow, even for a plan row
 * that is off screen. openCourses must run before any field is read.
 */
package com.zalvolio.wyh.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.article.ArticleListActivity;
import com.zalvolio.wyh.activity.secret.SecretDetailActivity;
import com.zalvolio.wyh.activity.secret.SecretListActivity;
import com.zalvolio.wyh.model.article.Article;
import com.zalvolio.wyh.model.secret.Plan;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.Store;

/** The courses tab: plans, courses and articles. */
public class SecretFragmentTest extends MainTestBase {

    private View tab;
    private AdapterView<?> plans;
    private AdapterView<?> courses;
    private AdapterView<?> articles;

    private void openCourses() {
        openMain();
        tap(main.findViewById(R.id.main_secret_layout));
        tab = fragment(SecretFragment.class).getView();
        plans = tab.findViewById(R.id.f_secret_plan_listView);
        courses = tab.findViewById(R.id.f_secret_secret_listView);
        articles = tab.findViewById(R.id.f_secret_article_listView);
        // Courses and articles load asynchronously even when logged out; plans are not awaited
        // because they need a login.
        waitUntil(() -> courses.getAdapter() != null && articles.getAdapter() != null);
    }

    @Test
    public void showsPlansWhileLoggedInCoursesAndArticlesAndTheirRowsAndLinksOpenTheirScreens() {
        Store.User user = newUser("13800000001", "甲");
        newPlan(user, "2");
        openCourses();
        View section = tab.findViewById(R.id.f_secret_plan_ll);
        // While logged out, the plan section is hidden.
        assertEquals(View.GONE, section.getVisibility());
        app.setAccessToken(tokenOf(user));
        waitUntil(() -> plans.getChildCount() == 1);
        assertEquals("[睡前放松, " + string(R.string.lesson_progress) + "：0/2]", texts(plans).toString());
        assertEquals(5, courses.getAdapter().getCount());
        assertEquals(5, articles.getAdapter().getCount());
        assertEquals(((Article) articles.getAdapter().getItem(1)).getId(), tapRow(articles, 1).getStringExtra("article_id"));
        assertEquals(SecretListActivity.class.getName(), screen(opens(tab.findViewById(R.id.f_secret_secret_more_txt))));
        assertEquals(ArticleListActivity.class.getName(), screen(opens(tab.findViewById(R.id.f_secret_article_more_txt))));

        // a failed like is taken back
        TextView like = articles.getChildAt(0).findViewById(R.id.i_article_like_txt);
        failNext("/api/yongchun-user/article-thumbs-up");
        like.performClick();
        // The like count flips to "1" at once, before the server answers; the failed answer then
        // puts both the view and the adapter's Article back to "0".
        assertEquals("1", like.getText().toString());
        waitUntil(() -> "0".equals(like.getText().toString()));
        assertEquals("0", ((Article) articles.getAdapter().getItem(0)).getIs_thumbsUp());
        assertEquals("服务器繁忙", lastToast());
        // a pull down whose articles fail leaves no stale article rows
        failNext("/api/default/article-list");
        SmartRefreshLayout layout = tab.findViewById(R.id.f_secret_refreshLayout);
        assertTrue(layout.autoRefresh());
        settle(() -> courses.getAdapter().getCount() == 5 && layout.getState() == RefreshState.None);
        assertEquals(View.GONE, tab.findViewById(R.id.f_secret_article_ll).getVisibility());
        app.logout();
        waitUntil(() -> section.getVisibility() == View.GONE);
    }

    /** Opens the course's detail as the tab opened it; the device plays its first chapter to the end. */
    private static void learnFirstChapter(Intent open) {
        // Builds the detail screen with the very intent the tab produced, so the screen sees
        // exactly the extras that a tap passes.
        SecretDetailActivity detail = Robolectric.buildActivity(SecretDetailActivity.class, open).setup().get();
        VideoView video = (VideoView) ((StandardGSYVideoPlayer) detail.findViewById(R.id.secret_detail_videoPlayer)).getChildAt(0);
        // Waits until the video has a URI, which shows that playback has been started, before
        // firing the shadow's listeners.
        waitUntil(() -> shadowOf(video).getVideoURIString() != null);
        // Calling prepared and then completion plays the chapter to its end.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void aPlansProgressMovesWhenAChapterIsLearnedShownOrNot() {
        Store.User user = loginAs("13800000001", "甲");
        newPlan(user, "1");
        newPlan(user, "3");
        newPlan(user, "2");
        openCourses();
        waitUntil(() -> plans.getChildCount() > 0);
        // With the third plan off screen, the check at the end proves that progress reaches the
        // adapter's item even when that row has no view.
        assertNull("the third plan is off screen", plans.getChildAt(2 - plans.getFirstVisiblePosition()));

        // Plan row 0 is a course with three chapters; learning one moves it from 0/3 to 1/3.
        learnFirstChapter(tapRow(plans, 0));
        waitUntil(() -> (string(R.string.lesson_progress) + "：1/3").equals(text(plans.getChildAt(0), R.id.i_plan_progress_txt)));
        // Opens a course from the course list instead of a plan; the plan for that course is at
        // adapter index 2, off screen, and its count must still rise to 1.
        learnFirstChapter(tapRow(courses, 1));
        waitUntil(() -> "1".equals(((Plan) plans.getAdapter().getItem(2)).getYsum()));
    }
}
