/*
 * Tests the My tab in two cases. In the first, a token set on the app swaps the login prompt for
 * the profile, and the tab then shows the counts, the unread badge and the plan rows, each of
 * which opens its own screen; logging out brings the prompt back. In the second, a login and a
 * plan change that arrive together must redraw the plan lists on both the My and courses tabs
 * exactly once each, leaving one row apiece. Each test builds its data in the backend's Store
 * first, then opens the main screen and only waits on what loads asynchronously.
 */
package com.zalvolio.wyh.fragment.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;

import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.LoginActivity;
import com.zalvolio.wyh.activity.user.CompleteSecretActivity;
import com.zalvolio.wyh.activity.user.MessageActivity;
import com.zalvolio.wyh.activity.user.MyPostActivity;
import com.zalvolio.wyh.model.user.User;

import org.junit.Test;

import stub.backend.Store;

/** The My tab. */
public class MyFragmentTest extends MainTestBase {

    private View tab;

    /**
     * Sets tab, which layouts and tapRow read, so it must run before either of them.
     */
    private void openMy() {
        openMain();
        tap(main.findViewById(R.id.main_my_layout));
        tab = fragment(MyFragment.class).getView();
    }

    /** Which of the login prompt, the profile and the unread badge's row show. */
    private String layouts() {
        // Gives one digit per layout in this order: "100" means only the login prompt shows, while
        // "011" means the profile shows with the unread badge's row.
        int[] ids = {R.id.f_my_not_login_ll, R.id.f_my_login_ll, R.id.f_my_remind_ll};
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(tab.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
        }
        return out.toString();
    }

    private Intent tapRow(int id) {
        return opens(tab.findViewById(id));
    }

    @Test
    public void loginShowsCountsUnreadBadgeAndPlansWhoseRowsOpenTheirScreensLogoutThePrompt() {
        Store.User me = newUser("13800000001", "甲");
        Store.User fan = newUser("13800000002", "乙");
        Store.Post post = newPost(me, "我的帖子", "1");
        Store.Like like = new Store.Like();
        like.uid = fan.id;
        like.target_id = post.id;
        like.time = Store.now();
        // The fan's like on my post, stamped now, is newer than message_last_time set below, so it
        // counts as one unread message.
        stub.store.postLikes.add(like);
        // the last look at the messages was a minute ago: the like is new
        app.getPreferenceHandler().putValue("message_last_time", System.currentTimeMillis() - 60000);
        newPlan(me, "2");

        openMy();
        assertEquals("100", layouts());
        assertEquals(LoginActivity.class.getName(), screen(tapRow(R.id.f_my_login_txt)));
        // Setting the token is what logs in here; the tab refreshes asynchronously, hence the
        // waitUntil that follows.
        app.setAccessToken(tokenOf(me));
        AdapterView<?> plans = tab.findViewById(R.id.f_my_plan_listView);
        waitUntil(() -> "甲".equals(text(tab, R.id.f_my_nickname_txt)) && "1".equals(text(tab, R.id.f_my_remind_txt))
                && plans.getChildCount() == 1);
        String counts = "";
        // Joins the counts in the order posts, notes, fans, praised, reviews; one post and one
        // like give "1","0","0","1","0".
        for (int id : new int[]{R.id.f_my_post_txt, R.id.f_my_notes_txt, R.id.f_my_fans_txt, R.id.f_my_praised_txt, R.id.f_my_review_txt}) {
            counts += text(tab, id);
        }
        assertEquals("10010", counts);
        assertEquals("011", layouts());
        // No chapter of the plan has been learned yet, so the plan shows progress 0/2.
        assertEquals(string(R.string.lesson_progress) + "：0/2", text(plans.getChildAt(0), R.id.i_plan_progress_txt));

        assertEquals(MessageActivity.class.getName(), screen(tapRow(R.id.f_my_remind_ll)));
        // Opening the messages marks them read, which hides the badge.
        assertEquals(View.GONE, tab.findViewById(R.id.f_my_remind_txt).getVisibility());
        assertEquals("甲", ((User) tapRow(R.id.f_my_user_info_ll).getSerializableExtra("user_item")).getNickname());
        assertEquals(MyPostActivity.class.getName(), screen(tapRow(R.id.f_my_post_ll)));
        // The praised and review rows open the same message screen, on tabs 1 and 0 respectively.
        assertEquals(1, tapRow(R.id.f_my_praised_ll).getIntExtra("message_tab_index", -1));
        assertEquals(0, tapRow(R.id.f_my_review_ll).getIntExtra("message_tab_index", -1));
        assertEquals(CompleteSecretActivity.class.getName(), screen(tapRow(R.id.f_my_complete_secret_txt)));
        // The plan row passes the course id the plan was made with.
        assertEquals("2", tapRow(plans, 0).getStringExtra("secret_id"));
        app.logout();
        waitUntil(() -> "100".equals(layouts()));
    }

    /** How often the list's adapter has redrawn from now on. */
    private static int[] redraws(AdapterView<?> list) {
        // The count lives in a one-element array so the anonymous observer can increment it while
        // the caller reads it; only changes made after registration are counted.
        int[] n = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                n[0]++;
            }
        });
        return n;
    }

    @Test
    public void aLoginAndAPlanChangeAtOnceShowEachPlanOnceOnBothTabs() {
        Store.User me = loginAs("13800000001", "甲");
        newPlan(me, "2");
        openMain();
        tap(main.findViewById(R.id.main_secret_layout));
        AdapterView<?> coursePlans = fragment(SecretFragment.class).getView().findViewById(R.id.f_secret_plan_listView);
        tap(main.findViewById(R.id.main_my_layout));
        AdapterView<?> plans = fragment(MyFragment.class).getView().findViewById(R.id.f_my_plan_listView);
        waitUntil(() -> plans.getAdapter() != null && coursePlans.getAdapter() != null);
        int[] myRedraws = redraws(plans);
        int[] courseRedraws = redraws(coursePlans);
        // two loads that overlap: each answer redraws the plans
        app.setAccessToken(app.getAccessToken());
        app.sendSecretPlanChangeBroadcast();
        waitUntil(() -> myRedraws[0] == 2 && courseRedraws[0] == 2);
        assertEquals(1, plans.getAdapter().getCount());
        assertEquals(1, coursePlans.getAdapter().getCount());
    }
}
