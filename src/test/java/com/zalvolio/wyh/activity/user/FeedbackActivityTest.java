/*
 * Drives the feedback screen as the profile opens it. The submit button is enabled only while the
 * text box holds text, and a counter shows the length out of 500. A failed submit keeps the screen
 * open, and a successful one stores a feedback of type 1 and finishes. It also checks that a
 * server that no longer knows the token refuses the feedback, without closing the screen or
 * storing anything.
 */
package com.zalvolio.wyh.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.wyh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Store;

public class FeedbackActivityTest extends ProfileTestBase {

    /** The feedback screen as the profile's feedback row opens it. */
    private FeedbackActivity open() {
        // The screen is reached through the profile's feedback row rather than built directly, so
        // the intent under test is the one the profile starts; the assertion fails if the row
        // opens any other activity.
        UserInfoActivity profile = openProfile();
        profile.findViewById(R.id.user_info_feedback_ll).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static void type(FeedbackActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.feedback_content_edt)).setText(text);
    }

    private static String counter(FeedbackActivity activity) {
        return ((TextView) activity.findViewById(R.id.feedback_word_number_txt)).getText().toString();
    }

    @Test
    public void counterSubmitAndStored() {
        Store.User me = loginAs("13812345678", "小明");
        FeedbackActivity activity = open();
        assertFalse(activity.findViewById(R.id.feedback_submit_txt).isEnabled());
        // Four characters typed give "4/500" and enable submit; clearing the text gives "0/500"
        // and disables it again.
        type(activity, "视频卡顿");
        assertEquals("4/500", counter(activity));
        assertTrue(activity.findViewById(R.id.feedback_submit_txt).isEnabled());
        type(activity, "");
        assertEquals("0/500", counter(activity));
        assertFalse(activity.findViewById(R.id.feedback_submit_txt).isEnabled());

        type(activity, "视频有时卡顿");
        // Only the next request gets this answer: the second click below must reach the stub store
        // and succeed.
        stub.nextAnswer.put("/api/yongchun-user/post-feedback", ""); // an empty answer fails
        activity.findViewById(R.id.feedback_submit_txt).performClick();
        waitUntil(() -> string(R.string.server_exception).equals(lastToast()));
        // After the failure the latest dialog must be closed and the screen kept open for a retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.feedback_submit_txt).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(string(R.string.submit_successful), lastToast());
        Store.Feedback f = stub.store.feedbacks.get(0);
        // Feedback from this screen is stored with type 1; closing the account in
        // UserInfoActivityTest stores type 2 instead.
        assertEquals(me.id + " 1 视频有时卡顿", f.uid + " " + f.type + " " + f.content);
        assertTrue(app.isLogin());
    }

    @Test
    public void refusedFeedbackStaysOpen() {
        loginAs("13812345678", "小明");
        FeedbackActivity activity = open();
        stub.store.accessTokens.clear(); // the session ended on the server
        type(activity, "视频有时卡顿");
        activity.findViewById(R.id.feedback_submit_txt).performClick();
        waitUntil(() -> "请先登录".equals(lastToast()));
        assertFalse(activity.isFinishing());
        // The refused submit stores nothing, so the feedback list stays empty.
        assertTrue(stub.store.feedbacks.isEmpty());
    }
}
