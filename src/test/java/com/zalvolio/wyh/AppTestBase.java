package com.zalvolio.wyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stub.backend.BackendStub;
import stub.backend.Store;

/**
 * Starts the backend stand-in with an empty store before each test; helpers to wait for the
 * app's HTTP callbacks on the main looper and to set up a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStub stub;
    protected WYHApplication app;

    @Before
    public void startStub() {
        stub = BackendStub.start();
        stub.reset();
        app = (WYHApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time. The looper is drained before each check so posted
        // callbacks run. The 20 ms sleep gives other threads time to answer. On expiry the test
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the layout's animation run until the request it started has answered. */
    public static void settle(RefreshLayout layout, BooleanSupplier answered) {
        waitUntil(() -> {
            // Each round moves the main looper's clock 100 ms forward, so the layout's animation
            // can finish and return it to RefreshState.None.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return answered.getAsBoolean() && layout.getState() == RefreshState.None;
        });
    }

    /** The stand-in fails path's next call as a busy server does (the app toasts 服务器繁忙); older toasts go. */
    protected void failNext(String path) {
        // Earlier toasts are cleared, so lastToast can only see the toast for this failure.
        ShadowToast.reset();
        // The reply is stored under the request path given.
        stub.nextAnswer.put(path, "{\"code\":500,\"msg\":\"服务器繁忙\"}");
    }

    /**
     * From a first page of 10 rows: a failed pull down leaves the empty view and nothing to pull up; after the
     * next pull down, a failed pull up asks for the same page again on the next one, which brings all rows.
     */
    protected void failedPullsLoseNoRow(String path, RefreshLayout layout, ListView list, View empty, int rows) {
        failNext(path);
        // autoRefresh returns true when it starts a refresh.
        assertTrue(layout.autoRefresh());
        settle(layout, () -> "服务器繁忙".equals(lastToast()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // After a failed first load there is nothing to page, so a pull up does not start.
        assertFalse(layout.autoLoadMore());
        assertTrue(layout.autoRefresh());
        settle(layout, () -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 10);
        failNext(path);
        assertTrue(layout.autoLoadMore());
        settle(layout, () -> "服务器繁忙".equals(lastToast()));
        assertTrue(layout.autoLoadMore());
        // rows is the total the stub holds, which the repeated page request must bring up to.
        settle(layout, () -> list.getAdapter().getCount() == rows);
    }

    /** A started intent as the system hands it to the new activity: a copy, extras and all. */
    protected static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // The intent goes through a Parcel, as it does when it crosses to a new activity.
        // setDataPosition(0) is needed to read it back from the start.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int resId) {
        return app.getString(resId);
    }

    /** A user in the stand-in's store with a session token (as the login job leaves them). */
    protected Store.User newUser(String mobile, String nickname) {
        Store.User user = new Store.User();
        user.id = stub.store.newId();
        user.mobile = mobile;
        user.nickname = nickname;
        // The store is written while holding its own lock, so other code that locks it never sees
        // an entry half added.
        synchronized (stub.store) {
            stub.store.users.put(user.id, user);
        }
        return user;
    }

    protected String tokenOf(Store.User user) {
        // Each call makes a new random token, so one user can hold several.
        String token = UUID.randomUUID().toString();
        synchronized (stub.store) {
            stub.store.accessTokens.put(token, user.id);
        }
        return token;
    }

    /** A post by author in the stand-in's store (as publishing leaves it); images are /media/ URLs. */
    protected Store.Post newPost(Store.User author, String content, String catId, String... images) {
        Store.Post post = new Store.Post();
        post.id = stub.store.newId();
        post.uid = author.id;
        post.content = content;
        post.cat_id = catId;
        post.address = "";
        post.is_type = "1";
        post.is_own = "0";
        for (String image : images) {
            // Image names become URLs under the stub's base URL.
            post.urls.add(stub.baseUrl() + "/media/" + image);
        }
        post.time = Store.now();
        synchronized (stub.store) {
            // Inserting at 0 puts the newest post first.
            stub.store.posts.add(0, post);
        }
        return post;
    }

    /** A plan of user on that course in the stand-in's store (as joining it leaves it). */
    protected Store.Plan newPlan(Store.User user, String courseId) {
        Store.Plan plan = new Store.Plan();
        plan.uid = user.id;
        plan.course_id = courseId;
        synchronized (stub.store) {
            stub.store.plans.add(plan);
        }
        return plan;
    }

    /** Logs the app in as a new user, as the login screen does once it has a token. */
    protected Store.User loginAs(String mobile, String nickname) {
        Store.User user = newUser(mobile, nickname);
        // Only the token is set in the app. The user exists only in the stub's store.
        app.setAccessToken(tokenOf(user));
        return user;
    }
}
