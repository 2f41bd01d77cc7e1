/*
 * Drives StartActivity through its launch branches: the first run's consent dialog with agree or
 * disagree, the permission request, and a later run where stored preferences skip both.
 * afterTheDelay advances the main looper by a second and reads the next started activity, which
 * tells each test whether the jump to MainActivity happened. It also checks that the consent
 * text's two coloured titles carry click spans over exactly the same ranges, and that these open
 * the matching asset pages.
 */
package com.zalvolio.wyh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launcher: consent dialog, permissions, SDK init and the jump to MainActivity. */
public class StartActivityTest extends AppTestBase {

    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Lets the splash delay pass; answers the screen opened then, if any. */
    private static String afterTheDelay(StartActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Gives the class name of the started screen, or null when nothing was started within that
        // second.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchAgreeAsksPermissionsThenOpensMain() {
        StartActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.uapp_dialog_agree_txt).performClick();
        // Agreeing stores uapp_flog as true, which is the same flag the second-launch test presets
        // to skip the dialog.
        assertTrue(app.getPreferenceHandler().getBoolean("uapp_flog", false));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestedPermissions.length);
        // Robolectric records requestPermissions as a started ACTION_REQUEST_PERMISSIONS intent.
        // Reading it here also removes it from the queue, so the null check below sees only what
        // came after the result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // the system dialog is the host's part: the user grants all four (0 = PERMISSION_GRANTED)
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[4]);
        // Granting does not open MainActivity at once; it opens only once the delay has passed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), afterTheDelay(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeClosesTheApp() {
        StartActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.uapp_dialog_disagree_txt).performClick();
        assertTrue(activity.isFinishing());
        // Disagreeing requests no permissions, and after the delay nothing is started.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(afterTheDelay(activity));
    }

    @Test
    public void secondLaunchSkipsTheDialogAndAsksPermissionsAtMostOnceAWeek() {
        app.getPreferenceHandler().putValue("uapp_flog", true);
        // An end time one minute ahead puts this run inside the no-ask window, so no permission
        // request is made.
        app.getPreferenceHandler().putValue("permission_ask_end_time", System.currentTimeMillis() + 60000);
        StartActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), afterTheDelay(activity));
    }

    @Test
    public void theColouredTitlesAreTheLinksToTheirPages() {
        StartActivity activity = launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.uapp_dialog_content_txt);
        Spanned text = (Spanned) content.getText();
        String[][] links = {{"《用户协议》", "user_agreement.html"}, {"《隐私政策》", "privacy_policy.html"}};
        for (String[] link : links) {
            // Each title's range is found with indexOf in the plain text, from start to start plus
            // its length.
            int start = text.toString().indexOf(link[0]);
            int end = start + link[0].length();
            ClickableSpan click = text.getSpans(start, end, ClickableSpan.class)[0];
            ForegroundColorSpan colour = text.getSpans(start, end, ForegroundColorSpan.class)[0];
            // Both spans must begin and end exactly on the title. Joining start and end into one
            // string checks both in a single assertion.
            assertEquals(start + " " + end, text.getSpanStart(click) + " " + text.getSpanEnd(click));
            assertEquals(start + " " + end, text.getSpanStart(colour) + " " + text.getSpanEnd(colour));

            click.onClick(content);
            Intent page = shadowOf(activity).getNextStartedActivity();
            // Clicking the span starts a screen whose url extra is the asset page.
            assertEquals("file:///android_asset/" + link[1], page.getStringExtra("url"));
        }
    }
}
