/*
 * Tests the profile screen's edits against the stub backend. Nickname and sign go through editors
 * started for result: edit opens and drives an editor and keeps the launch record in started, and
 * returnResult later feeds that editor's result back to the profile, so the two must be called in
 * that order for the same editor. Gender is picked in a dialog, and area by touch drags on two
 * wheels in another. Each test checks the stub store's user as well as the profile's text.
 */
package com.zalvolio.wyh.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.wyh.R;
import com.zalvolio.wyh.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.backend.Store;

/** The profile's edits: nickname and sign in their screens, gender and area in their dialogs. */
public class EditProfileTest extends ProfileTestBase {

    /**
     * Set by edit and read by returnResult, so returnResult always answers the most recently
     * opened editor.
     */
    private ShadowActivity.IntentForResult started;

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the editor the row starts, types each value in turn; save is enabled only for the last. */
    private <T extends Activity> T edit(UserInfoActivity profile, int row, Class<T> editor, int field, int save,
                                        String... values) {
        profile.findViewById(row).performClick();
        started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(editor, started.intent).setup().get();
        // The typed value is the assertion message, so a failure names the text that left save in
        // the wrong state.
        assertFalse(activity.findViewById(save).isEnabled());
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(field)).setText(values[i]);
            assertEquals(values[i], i == values.length - 1, activity.findViewById(save).isEnabled());
        }
        activity.findViewById(save).performClick();
        return activity;
    }

    /** Hands the editor's result back to the profile, as the system does when it closes. */
    private void returnResult(UserInfoActivity profile, Activity editor) {
        // The launch intent is handed back with the editor's code and data, so the profile's
        // result handling runs as it would after a real close.
        shadowOf(profile).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void nicknameAndSignSaveOnlyAChangedValue() {
        Store.User me = loginAs("13812345678", "小明");
        UserInfoActivity profile = openProfile();

        // The empty value and the unchanged 小明 both keep save disabled; only 大明, a real change,
        // enables it.
        EditNicknameActivity nickname = edit(profile, R.id.user_info_nickname_ll, EditNicknameActivity.class,
                R.id.edit_nickname_edt, R.id.edit_nickname_save_txt, "", "小明", "大明");
        // The editor finishes only once the server accepts the value, as the refused case below
        // shows, so the store is checked after it is finishing.
        waitUntil(nickname::isFinishing);
        assertEquals("大明", me.nickname);
        returnResult(profile, nickname);
        assertEquals("大明", text(profile, R.id.user_info_nickname_txt));

        EditUserSignActivity sign = edit(profile, R.id.user_info_sign_ll, EditUserSignActivity.class,
                R.id.edit_user_sign_edt, R.id.edit_user_sign_save_txt, "", "早睡早起");
        waitUntil(sign::isFinishing);
        assertEquals("早睡早起", me.introduction);
        returnResult(profile, sign);
        assertEquals("早睡早起", text(profile, R.id.user_info_sign_txt));
        // After the successful edits, the profile's own result is RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    @Test
    public void refusedSaveKeepsTheEditorOpen() {
        Store.User me = loginAs("13812345678", "小明");
        UserInfoActivity profile = openProfile();
        stub.store.accessTokens.clear(); // the session ended on the server
        EditNicknameActivity nickname = edit(profile, R.id.user_info_nickname_ll, EditNicknameActivity.class,
                R.id.edit_nickname_edt, R.id.edit_nickname_save_txt, "大明");
        waitUntil(() -> "请先登录".equals(lastToast()));
        assertFalse(nickname.isFinishing());
        // A refused save sets no result, so the code stays the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nickname).getResultCode());
        assertEquals("小明", me.nickname);
    }

    /** The user's drag: down, up by rows rows, up; the wheel settles on its row. */
    private static void turn(WheelView wheel, int rows) {
        // The row height comes from the first item view inside the wheel's container, so a drag of
        // rows times that height moves the wheel by that many rows.
        int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        int y = wheel.getHeight() / 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves 100 ms apart, each a quarter further up: with rows 1 and a 40-pixel row,
            // y falls by 10, 20, 30 and 40. Multiplying before the division by 4 avoids rounding
            // each quarter down on its own.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, y - i * rows * row / 4, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
        // Idling the main looper for a second lets the wheel settle before the next wheel or the
        // confirm button is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void genderAndAreaStoredWithTheirIds() {
        Store.User me = loginAs("13812345678", "小明");
        UserInfoActivity profile = openProfile();

        profile.findViewById(R.id.user_info_gender_ll).performClick();
        // This option sets the gender text to the female string and the stored sex to 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pick_21_2_txt).performClick();
        waitUntil(() -> string(R.string.female).equals(text(profile, R.id.user_info_gender_txt)));
        assertEquals("2", me.sex);

        profile.findViewById(R.id.user_info_area_ll).performClick();
        // The dialog may appear later than the click, so the test waits until it is showing with
        // its province wheel.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_area_select_province_wheelView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        turn(dialog.findViewById(R.id.dialog_area_select_province_wheelView), 1);  // 浙江省
        turn(dialog.findViewById(R.id.dialog_area_select_city_wheelView), 1);      // 宁波市
        dialog.findViewById(R.id.dialog_area_select_confirm_txt).performClick();
        waitUntil(() -> "浙江省，宁波市".equals(text(profile, R.id.user_info_area_txt)));
        // The store keeps each name with its id, and the profile shows province and city joined by
        // a full-width comma.
        assertEquals("330000 浙江省 330200 宁波市", me.province_id + " " + me.province + " " + me.city_id + " " + me.city);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }
}
