/*
 * Drives the course detail screen under Robolectric against the stub backend. Each test opens the
 * activity with a secret_id extra, waits until the player has a chapter URI, and then acts through
 * the chapter list, the shadow VideoView's listeners and the plan button. Results are checked on
 * screen, in toasts and broadcasts, and directly in stub.store, whose plans, learned chapters and
 * watch records the activity's requests change. The helpers playing and plansInProgress block with
 * waitUntil, so tests call playing before touching anything that needs the loaded detail.
 */
package com.zalvolio.wyh.activity.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.LoginActivity;
import com.zalvolio.wyh.activity.user.CompleteSecretActivity;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.model.secret.ChapterData;
import com.zalvolio.wyh.model.secret.Plan;
import com.zalvolio.wyh.model.secret.PlantListData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stub.backend.Store;

public class SecretDetailActivityTest extends AppTestBase {

    private SecretDetailActivity open(String secretId) {
        // setup() takes the activity through create, start and resume, so it is visible on return.
        // The detail may still be loading, which is why callers wait with playing; an empty id is
        // passed through as it is.
        Intent intent = new Intent(app, SecretDetailActivity.class).putExtra("secret_id", secretId);
        return Robolectric.buildActivity(SecretDetailActivity.class, intent).setup().get();
    }

    private static VideoView video(SecretDetailActivity activity) {
        StandardGSYVideoPlayer player = activity.findViewById(R.id.secret_detail_videoPlayer);
        // Reads the player's first child as the VideoView whose shadow records the URI and
        // listeners, so this relies on the player keeping it at index 0.
        return (VideoView) player.getChildAt(0);
    }

    /** The chapter the player plays, once the detail has answered. */
    private String playing(SecretDetailActivity activity) {
        // The URI stays null until the detail has answered, so waiting on it waits for the load.
        // Removing the stub's media prefix leaves the file name: a URI ending in
        // /media/chapter11.mp4 gives chapter11.mp4.
        waitUntil(() -> shadowOf(video(activity)).getVideoURIString() != null);
        return shadowOf(video(activity)).getVideoURIString().replace(stub.baseUrl() + "/media/", "");
    }

    /** The device decodes the chapter to its end. */
    private static void playToTheEnd(SecretDetailActivity activity) {
        // Prepared is fired before completion, the order a VideoView reports them, and both
        // listeners get null as the media player argument.
        shadowOf(video(activity)).getOnPreparedListener().onPrepared(null);
        shadowOf(video(activity)).getOnCompletionListener().onCompletion(null);
    }

    private static String text(SecretDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(ExpandableListView list, long packedPosition) {
        // Child views are indexed from the first visible row, so the flat position is shifted by
        // getFirstVisiblePosition; a row outside the visible range gives no child view to click.
        int flat = list.getFlatListPosition(packedPosition);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
    }

    private int planChangeBroadcasts() {
        int n = 0;
        // Robolectric keeps every broadcast sent through the application, so within a test the
        // count only grows, by one for each join or cancel.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += "com.zalvolio.wyh.action.ACTION_SECRET_PLAN_CHANGE".equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** The plans in progress, as the courses and my tabs ask for them. */
    private List<Plan> plansInProgress() {
        List<Plan> plans = new ArrayList<>();
        // A one-element array lets the anonymous callback write the flag, which turns true only on
        // success.
        boolean[] done = {false};
        // Goes through the app's own API client rather than reading stub.store, so plans are seen
        // the way the screens request them.
        API.getInstance().getPlanList(app.getAccessToken(), 1, 10, 0, new HttpCallBack() {
            @Override
            public void onHttpFailure(HttpError error) {
            }

            @Override
            public void onHttpSuccess(String result) {
                plans.addAll(JSON.parseObject(result, PlantListData.class).getList());
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        return plans;
    }

    @Test
    public void showsTheCourseAndPlaysTheTappedChapter() {
        SecretDetailActivity activity = open("1");
        // The first chapter starts playing on its own, without any tap.
        assertEquals("chapter11.mp4", playing(activity));
        assertEquals("八段锦入门", text(activity, R.id.secret_detail_title_txt));
        assertEquals("共3节 · 30分钟", text(activity, R.id.secret_detail_time_txt));
        assertEquals("0人已报名", text(activity, R.id.secret_detail_sign_num_txt));
        assertTrue(text(activity, R.id.secret_detail_note_txt).startsWith("八段锦是一套"));
        ExpandableListView chapters = activity.findViewById(R.id.secret_detail_expandableListView);
        assertEquals(3, chapters.getExpandableListAdapter().getGroupCount());
        assertEquals("第三节", ((ChapterData) chapters.getExpandableListAdapter().getGroup(2)).getName());

        // Tapping group 2 expands it, and the looper must idle so its children are laid out before
        // child (2, 0) can be tapped.
        tap(chapters, ExpandableListView.getPackedPositionForGroup(2));
        shadowOf(Looper.getMainLooper()).idle();
        tap(chapters, ExpandableListView.getPackedPositionForChild(2, 0));
        assertEquals("chapter13.mp4", playing(activity));
        StandardGSYVideoPlayer player = activity.findViewById(R.id.secret_detail_videoPlayer);
        // Choosing a chapter also puts that chapter's name in the player's title.
        assertEquals("调理脾胃须单举", player.getTitleTextView().getText().toString());
    }

    @Test
    public void anEmptyIdToastsAndCloses() {
        SecretDetailActivity activity = open("");
        // Nothing is awaited: the toast and finish have already happened during setup.
        assertEquals(string(R.string.data_error), lastToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedDetailLeavesThePlanButtonDoingNothing() {
        loginAs("13800000001", "甲");
        SecretDetailActivity activity = open("999");
        // The stub answers id 999 with an error whose message becomes the toast; waiting for it
        // makes the click below follow the failed detail rather than race it.
        waitUntil(() -> "课程不存在".equals(lastToast()));
        activity.findViewById(R.id.secret_detail_add_plan_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the login screen nor any other activity opens, and the store gains no plan.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(stub.store.plans.isEmpty());
    }

    @Test
    public void joinNeedsLoginAndCancelAsksFirst() {
        SecretDetailActivity activity = open("1");
        // Waits for the detail so the plan button acts on a loaded course.
        playing(activity);
        TextView plan = activity.findViewById(R.id.secret_detail_add_plan_txt);
        plan.performClick();
        // Signed out, the click opens LoginActivity instead of joining.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        loginAs("13800000001", "甲");
        plan.performClick();
        // The broadcast marks the finished join; after it the label reads the add_plan string, and
        // the new plan carries the course title, ysum 0 and snum 3.
        waitUntil(() -> planChangeBroadcasts() == 1);
        assertEquals(string(R.string.add_plan), plan.getText().toString());
        List<Plan> plans = plansInProgress();
        assertEquals(1, plans.size());
        assertEquals("八段锦入门", plans.get(0).getCourse_title());
        assertEquals("0", plans.get(0).getYsum());
        assertEquals("3", plans.get(0).getSnum());

        // On a joined course the click asks first: only the dialog's positive button cancels, a
        // second broadcast confirms it, and the label returns to un_add_plan.
        plan.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> planChangeBroadcasts() == 2);
        assertEquals(string(R.string.un_add_plan), plan.getText().toString());
        assertTrue(plansInProgress().isEmpty());
    }

    @Test
    public void progressIsReportedAndTheFinishedCourseIsListed() {
        Store.User user = loginAs("13800000001", "甲");
        // newPlan puts a plan for course 2 straight into the store, so the screen opens on a
        // course already joined and reports progress.
        Store.Plan plan = newPlan(user, "2");
        SecretDetailActivity activity = open("2");
        assertEquals("chapter21.mp4", playing(activity));

        // Ending chapter 21 toasts, advances to chapter 22 on its own and marks 21 learned, while
        // the plan stays open.
        playToTheEnd(activity);
        assertEquals(string(R.string.complete_this_chapter), lastToast());
        assertEquals("chapter22.mp4", playing(activity));
        waitUntil(() -> plan.learned.contains("21"));
        assertFalse(plan.completed);

        playToTheEnd(activity);
        assertEquals(string(R.string.complete_all_chapter), lastToast());
        // The last chapter's end completes the plan. Each chapter leaves two watch records, user,
        // course, chapter and a final 1 or 2, and they are compared as a set so their stored order
        // does not matter.
        waitUntil(() -> plan.completed && plan.learned.size() == 2 && stub.store.watchRecords.size() == 4);
        HashSet<String> records = new HashSet<>();
        for (String[] r : stub.store.watchRecords) {
            records.add(String.join(" ", r));
        }
        assertEquals(new HashSet<>(Arrays.asList(user.id + " 2 21 1", user.id + " 2 21 2", user.id + " 2 22 1", user.id + " 2 22 2")), records);
        assertTrue(plansInProgress().isEmpty());

        // a finished course shows it, on reopening too, and its button does nothing
        activity = open("2");
        playing(activity);
        TextView button = activity.findViewById(R.id.secret_detail_add_plan_txt);
        assertEquals(string(R.string.completed), button.getText().toString());
        button.performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // The finished course appears in CompleteSecretActivity's list as its only row, course 2
        // titled 睡前放松.
        CompleteSecretActivity completed = Robolectric.buildActivity(CompleteSecretActivity.class).setup().get();
        ListView list = completed.findViewById(R.id.complete_secret_listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("睡前放松", ((TextView) list.getChildAt(0).findViewById(R.id.i_secret_title_txt)).getText().toString());
    }

    @Test
    public void aFailedReportOfTheLastChapterLeavesTheCourseUnfinished() {
        Store.User user = loginAs("13800000001", "甲");
        Store.Plan plan = newPlan(user, "2");
        SecretDetailActivity activity = open("2");
        playing(activity);
        playToTheEnd(activity);
        assertEquals("chapter22.mp4", playing(activity));
        waitUntil(() -> plan.learned.contains("21"));
        // Only the learned report for the last chapter fails; chapter 21's report has already
        // landed.
        failNext("/api/yongchun-user/learned");
        playToTheEnd(activity);
        // the plan is not reported finished, and the chapter counts as not learned: the plan button offers to cancel
        waitUntil(() -> "服务器繁忙".equals(lastToast()) || plan.completed);
        assertFalse(plan.completed);
        activity.findViewById(R.id.secret_detail_add_plan_txt).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void theFinishedCoursesListLosesNoRowToAFailedPull() {
        Store.User user = loginAs("13800000001", "甲");
        // Eleven finished plans, one more than a page of 10, so showing all of them needs a second
        // pull.
        for (int i = 1; i <= 11; i++) {
            newPlan(user, String.valueOf(i)).completed = true;
        }
        CompleteSecretActivity activity = Robolectric.buildActivity(CompleteSecretActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.complete_secret_listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Passes the list endpoint, the refresh layout, the list, its empty view and 11, the count
        // the list must keep.
        failedPullsLoseNoRow("/api/default/user-couse-list", activity.findViewById(R.id.complete_secret_refreshLayout),
                list, activity.findViewById(R.id.complete_secret_empty_txt), 11);
    }

    @Test
    public void withoutAPlanNothingIsReported() {
        loginAs("13800000001", "甲");
        SecretDetailActivity activity = open("1");
        // Without a plan the chapter end still toasts and advances to the next chapter.
        assertEquals("chapter11.mp4", playing(activity));
        playToTheEnd(activity);
        assertEquals(string(R.string.complete_this_chapter), lastToast());
        assertEquals("chapter12.mp4", playing(activity));
        // a round trip after the chapter's end: nothing was reported before it
        assertTrue(plansInProgress().isEmpty());
        // No watch record is stored either.
        assertTrue(stub.store.watchRecords.isEmpty());
    }
}
