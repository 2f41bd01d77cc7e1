package com.zalvolio.wyh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvolio.wyh.fragment.community.RecommendPostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import stub.backend.BackendStub;

/**
 * The start: runs the app in its host, Robolectric. Starts the backend stand-in, launches the
 * manifest's launcher activity in the real WYHApplication, does only the host's part (agree in
 * the consent dialog, grant the permissions), lets the app go on to MainActivity, then prints
 * the texts on screen and saves the screen as target/start.png. Not part of `mvn test`; run it
 * with `mvn -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        BackendStub stub = BackendStub.start();
        System.out.println("backend stand-in at " + stub.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launched " + start.getClass().getSimpleName() + " in " + app.getClass().getSimpleName());

        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            System.out.println("consent dialog: " + MainTestBase.texts(consent.getWindow().getDecorView()));
            consent.findViewById(R.id.uapp_dialog_agree_txt).performClick();
            System.out.println("agreed");
        }
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            System.out.println("granted " + Arrays.toString(request.requestedPermissions));
        }

        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(start).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the system's permission dialog, already answered
            }
        }
        assertTrue("the app did not go on from the start screen", next != null);
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("opened " + main.getClass().getSimpleName());

        // wait until the first tab has loaded its topics and its posts (or its empty text)
        long end = System.currentTimeMillis() + 15000;
        View labels = null;
        View list = null;
        View empty = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecommendPostFragment feed = null;
            for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof RecommendPostFragment) {
                    feed = (RecommendPostFragment) f;
                }
            }
            if (feed != null && feed.getView() != null) {
                labels = feed.getView().findViewById(R.id.f_recommend_post_topic_labelsView);
                list = feed.getView().findViewById(R.id.f_recommend_post_listView);
                empty = feed.getView().findViewById(R.id.f_recommend_post_empty_txt);
                if (((ViewGroup) labels).getChildCount() > 0
                        && (list.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE)) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View root = main.getWindow().getDecorView();
        System.out.println("screen (" + main.getClass().getSimpleName() + "): " + MainTestBase.texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("user.dir"), "target/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("saved " + out.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }
}
