/*
 * Tests LoginActivity's phone-and-code login. The phone field is reformatted as the user types,
 * and sending a code is guarded by local checks. The codes and tokens are read straight from
 * stub.store, which lets the tests enter the real code, or one that is certainly wrong, and then
 * check which user the stored access token belongs to.
 */
package com.zalvolio.wyh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity open() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    private static void type(LoginActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginWithTheSentCode() {
        LoginActivity activity = open();
        type(activity, R.id.login_phone_edt, "13812345678");
        TextView send = activity.findViewById(R.id.login_send_captcha_txt);
        send.performClick();
        // The label ending in s and the control being disabled show that the send went through and
        // that resending is blocked for now.
        waitUntil(() -> send.getText().toString().endsWith("s"));
        assertFalse(send.isEnabled());

        String code = stub.store.lastCode("13812345678");
        type(activity, R.id.login_captcha_edt, code);
        activity.findViewById(R.id.login_btn).performClick();
        // Finishing is the sign that login is done. After it, the stored token must map back to
        // the typed number.
        waitUntil(activity::isFinishing);

        assertTrue(app.isLogin());
        assertEquals("13812345678", stub.store.userByAccessToken(app.getAccessToken()).mobile);
        boolean sent = false;
        // Every broadcast sent so far is scanned, and |= keeps sent true once any of them matches.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.zalvolio.wyh.action.ACTION_LOGIN".equals(intent.getAction());
        }
        assertTrue(sent);
    }

    /** Types text where the cursor is, as the keyboard does. */
    private static void typeAtCursor(EditText field, String text) {
        field.getText().insert(field.getSelectionStart(), text);
    }

    @Test
    public void phoneFieldKeepsTheCursorAfterTheDigits() {
        EditText phone = open().findViewById(R.id.login_phone_edt);
        for (char digit : "13812345678".toCharArray()) {
            typeAtCursor(phone, String.valueOf(digit));
        }
        // Eleven digits come out in 3-4-4 groups with two spaces, 13 characters in all. The cursor
        // must end after the last digit, not before an inserted space.
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals(13, phone.getSelectionStart());

        phone.setText("");
        // Inserting all eleven digits at once must give the same text and cursor as typing them
        // one by one.
        typeAtCursor(phone, "13812345678"); // pasted
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals(13, phone.getSelectionStart());

        phone.setText("13812");
        phone.setSelection(phone.length());
        // The space is dropped: 13812 formats to the 6-character text shown, and the cursor stays
        // at its end.
        typeAtCursor(phone, " "); // a space at the end, not at a separator
        assertEquals("138 12", phone.getText().toString());
        assertEquals(6, phone.getSelectionStart());
    }

    @Test
    public void checksBeforeSending() {
        LoginActivity activity = open();
        activity.findViewById(R.id.login_send_captcha_txt).performClick();
        assertEquals(string(R.string.phone_hint), lastToast());

        type(activity, R.id.login_phone_edt, "12345");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(string(R.string.phone_error), lastToast());

        type(activity, R.id.login_phone_edt, "13812345678");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(string(R.string.captcha_hint), lastToast());
        // None of the three refused clicks reached the server, because no SMS token was issued.
        assertTrue(stub.store.smsTokens.isEmpty());
    }

    @Test
    public void wrongCodeToastsTheServerMessage() {
        LoginActivity activity = open();
        type(activity, R.id.login_phone_edt, "13812345678");
        TextView send = activity.findViewById(R.id.login_send_captcha_txt);
        send.performClick();
        waitUntil(() -> send.getText().toString().endsWith("s"));
        String code = stub.store.lastCode("13812345678");
        // Picks a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(activity, R.id.login_captcha_edt, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.login_btn).performClick();
        // The toast shows the server's message as is, and a failed login leaves the app logged out
        // with the activity still open.
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertFalse(app.isLogin());
        assertFalse(activity.isFinishing());
    }
}
