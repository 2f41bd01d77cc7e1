package com.zalvolio.wyh.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tencent.bugly.Bugly;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.common.BrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launcher: consent dialog, permissions, SDK init and the jump to MainActivity. */
public class StartActivityTest extends AppTestBase {

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private static void waitTheDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void firstLaunchAgreeAsksPermissionsThenOpensMain() {
        StartActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.uapp_dialog_agree_txt).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(app.getPreferenceHandler().getBoolean("uapp_flog", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        // the system dialog is the host's part: the user grants all four
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, granted);
        // the SDKs keep their state per process: Bugly holds a context once inited
        assertNotNull(Bugly.applicationContext);
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitTheDelay();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeClosesTheApp() {
        StartActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.uapp_dialog_disagree_txt).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(app.getPreferenceHandler().getBoolean("uapp_flog", false));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        waitTheDelay();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void secondLaunchSkipsTheDialogAndAsksAtMostOnceAWeek() {
        app.getPreferenceHandler().putValue("uapp_flog", true);
        app.getPreferenceHandler().putValue("permission_ask_end_time", System.currentTimeMillis() + 60000);
        StartActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        // asked within the last seven days: not asked again, the app goes on without them
        assertNull(shadowOf(activity).getLastRequestedPermission());
        waitTheDelay();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringTheDelayOpensNothing() {
        app.getPreferenceHandler().putValue("uapp_flog", true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        StartActivity activity = launch();
        activity.onBackPressed();
        waitTheDelay();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theColouredTitlesAreTheLinksToTheirPages() {
        StartActivity activity = launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.uapp_dialog_content_txt);
        Spanned text = (Spanned) content.getText();
        String[] pages = {"file:///android_asset/user_agreement.html", "file:///android_asset/privacy_policy.html"};
        String[] titles = {"《用户协议》", "《隐私政策》"};
        for (int i = 0; i < 2; i++) {
            int start = text.toString().indexOf(titles[i]);
            int end = start + titles[i].length();
            ClickableSpan[] links = text.getSpans(start, end, ClickableSpan.class);
            ForegroundColorSpan[] colours = text.getSpans(start, end, ForegroundColorSpan.class);
            assertEquals(1, links.length);
            assertEquals(1, colours.length);
            assertEquals(start, text.getSpanStart(links[0]));
            assertEquals(end, text.getSpanEnd(links[0]));
            assertEquals(start, text.getSpanStart(colours[0]));
            assertEquals(end, text.getSpanEnd(colours[0]));

            links[0].onClick(content);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("url"));
        }
    }
}
