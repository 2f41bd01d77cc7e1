package com.zalvolio.wyh.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.article.ArticleDetailActivity;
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

    private void openCourses() {
        openMain();
        main.findViewById(R.id.main_secret_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tab = fragment(SecretFragment.class).getView();
        waitUntil(() -> adapterView(R.id.f_secret_secret_listView).getAdapter() != null
                && adapterView(R.id.f_secret_article_listView).getAdapter() != null);
    }

    private AdapterView<?> adapterView(int id) {
        return tab.findViewById(id);
    }

    private void plan(Store.User user, String courseId) {
        Store.Plan plan = new Store.Plan();
        plan.uid = user.id;
        plan.course_id = courseId;
        stub.store.plans.add(plan);
    }

    /** Taps a row and answers the screen it opens. */
    private Intent tapRow(int listId, int position) {
        AdapterView<?> list = adapterView(listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent tap(int id) {
        tab.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsPlansCoursesAndArticlesWhoseRowsAndLinksOpenTheirScreens() {
        plan(loginAs("13800000001", "甲"), "2");
        openCourses();
        waitUntil(() -> adapterView(R.id.f_secret_plan_listView).getChildCount() == 1);
        View planRow = adapterView(R.id.f_secret_plan_listView).getChildAt(0);
        assertEquals("睡前放松", ((TextView) planRow.findViewById(R.id.i_plan_title_txt)).getText().toString());
        assertEquals(string(R.string.lesson_progress) + "：0/2", ((TextView) planRow.findViewById(R.id.i_plan_progress_txt)).getText().toString());
        assertEquals(5, adapterView(R.id.f_secret_secret_listView).getAdapter().getCount());
        assertEquals(5, adapterView(R.id.f_secret_article_listView).getAdapter().getCount());

        assertEquals("2", tapRow(R.id.f_secret_plan_listView, 0).getStringExtra("secret_id"));
        Intent course = tapRow(R.id.f_secret_secret_listView, 2);
        assertEquals(SecretDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("3", course.getStringExtra("secret_id"));
        Intent article = tapRow(R.id.f_secret_article_listView, 1);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(((Article) adapterView(R.id.f_secret_article_listView).getAdapter().getItem(1)).getId(),
                article.getStringExtra("article_id"));
        assertEquals(SecretListActivity.class.getName(), tap(R.id.f_secret_secret_more_txt).getComponent().getClassName());
        assertEquals(ArticleListActivity.class.getName(), tap(R.id.f_secret_article_more_txt).getComponent().getClassName());
    }

    @Test
    public void plansShowOnlyWhileLoggedIn() {
        Store.User user = newUser("13800000001", "甲");
        plan(user, "2");
        openCourses();
        View plans = tab.findViewById(R.id.f_secret_plan_ll);
        assertEquals(View.GONE, plans.getVisibility());
        app.setAccessToken(tokenOf(user));
        waitUntil(() -> plans.getVisibility() == View.VISIBLE);
        app.logout();
        waitUntil(() -> plans.getVisibility() == View.GONE);
    }

    /** Opens the course's detail as the tab opened it and plays its first chapter to the end. */
    private void learnFirstChapter(Intent open) {
        SecretDetailActivity detail = Robolectric.buildActivity(SecretDetailActivity.class, open).setup().get();
        StandardGSYVideoPlayer player = detail.findViewById(R.id.secret_detail_videoPlayer);
        VideoView video = (VideoView) player.getChildAt(0);
        waitUntil(() -> shadowOf(video).getVideoURIString() != null);
        // the device decodes the chapter to its end
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void aPlansProgressMovesWhenAChapterIsLearnedShownOrNot() {
        Store.User user = loginAs("13800000001", "甲");
        plan(user, "1");
        plan(user, "3");
        plan(user, "2");
        openCourses();
        AdapterView<?> plans = adapterView(R.id.f_secret_plan_listView);
        waitUntil(() -> plans.getChildCount() > 0);
        assertNull("the third plan is off screen", plans.getChildAt(2 - plans.getFirstVisiblePosition()));

        learnFirstChapter(tapRow(R.id.f_secret_plan_listView, 0));
        TextView progress = plans.getChildAt(0).findViewById(R.id.i_plan_progress_txt);
        waitUntil(() -> (string(R.string.lesson_progress) + "：1/3").equals(progress.getText().toString()));

        // the plan scrolled off screen moves too
        learnFirstChapter(tapRow(R.id.f_secret_secret_listView, 1));
        waitUntil(() -> "1".equals(((Plan) plans.getAdapter().getItem(2)).getYsum()));
    }
}
