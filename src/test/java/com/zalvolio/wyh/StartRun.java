/*
 * Runs the app's real start path under Robolectric on a fixed 360x640dp xhdpi screen, with native
 * graphics so the capture is truly rendered. The single test method works in order: it starts
 * BackendStub, builds the launcher activity found through the package's launch intent, answers the
 * consent dialog and the permission request if they appear, then builds the next started activity
 * by hand, because Robolectric only records started intents. Once the recommend feed has loaded
 * and layout has settled, it prints the decor view's texts and draws them into a PNG.
 */
package com.zalvolio.wyh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalvolio.wyh.fragment.community.RecommendPostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stub.backend.BackendStub;

/**
 * The start (README "Start"), not a test: starts the backend stand-in, launches the manifest's
 * launcher activity in the real WYHApplication, does only the host's part (agree in the consent
 * dialog, grant the permissions), lets the app go on to MainActivity, prints the texts on screen
 * and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    /**
     * Builds whatever activity class the intent names, by reflection, through the full lifecycle
     * that setup() runs, and passes the intent so the activity can read its extras. An unknown
     * name throws ClassNotFoundException, and a class that is not an Activity fails at asSubclass.
     */
    private static Activity launch(Intent intent) throws Exception {
        System.out.println("opening " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + BackendStub.start().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        Activity start = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // getLatestDialog is null when no dialog was shown, for instance when consent is already
        // stored, so each step below runs only if the app asked for it.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null) {
            System.out.println("consent dialog: " + MainTestBase.texts(consent.getWindow().getDecorView()) + ": agree");
            consent.findViewById(R.id.uapp_dialog_agree_txt).performClick();
        }
        PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        if (asked != null) {
            System.out.println("permissions asked: " + Arrays.toString(asked.requestedPermissions) + ": grant");
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // A fresh int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
            // permission comes back granted. The shadow grant above makes later permission checks
            // match that result.
            start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // A one-slot array lets the lambda keep what it found across polls, since a captured local
        // must be effectively final.
        Intent[] next = {null};
        MainTestBase.settle(() -> { // skips the system's permission dialog, answered above
            Intent opened = shadowOf(start).getNextStartedActivity();
            // The first started intent that names a class ends the wait. settle keeps advancing
            // the clock, so a start after a delay is still reached, and it fails after ten seconds
            // if no such intent arrives.
            next[0] = opened != null && opened.getComponent() != null ? opened : next[0];
            return next[0] != null;
        });
        FragmentActivity main = (FragmentActivity) launch(next[0]);
        // the first tab has loaded once its topic labels show, and its posts or its empty text
        MainTestBase.settle(() -> {
            RecommendPostFragment feed = MainTestBase.fragment(main, RecommendPostFragment.class);
            View root = feed == null ? null : feed.getView();
            // The wait ends when either the list or the empty text is shown, so it works whether
            // or not the backend has posts. A non-zero label height shows that layout has run.
            return root != null && root.findViewById(R.id.f_recommend_post_topic_labelsView).getHeight() > 0
                    && (root.findViewById(R.id.f_recommend_post_listView).isShown() || root.findViewById(R.id.f_recommend_post_empty_txt).isShown());
        });

        View screen = main.getWindow().getDecorView();
        MainTestBase.settle(() -> !screen.isLayoutRequested());
        System.out.println("screen: " + MainTestBase.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
