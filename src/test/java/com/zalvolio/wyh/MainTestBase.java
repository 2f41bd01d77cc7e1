package com.zalvolio.wyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zalvolio.wyh.activity.MainActivity;
import com.zalvolio.wyh.fragment.main.CommunityFragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** MainActivity as the app opens it, and ways to reach and wait for what its tabs show. */
public abstract class MainTestBase extends AppTestBase {

    protected MainActivity main;

    protected MainActivity openMain() {
        // setup() runs the activity through create, start, resume and visible; the result is kept
        // in main so the other helpers act on it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    protected void tap(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted, so its effects are in place when
        // tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps one of the community tab's page titles (0 follow, 1 recommend, 2 nearby). */
    protected void tapCommunityPage(int index) {
        SlidingTabLayout tabs = fragment(main, CommunityFragment.class).getView().findViewById(R.id.f_community_tabLayout);
        // The title view sits inside its tab's clickable container, so the tap goes to the parent
        // to select the page.
        tap((View) tabs.getTitleView(index).getParent());
    }

    /** Taps a view or a list row; answers the screen it opened. */
    protected Intent opens(View view) {
        tap(view);
        // getNextStartedActivity removes the intent it returns; it is null if the tap started
        // nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    protected static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    protected Intent tapRow(AdapterView<?> list, int position) {
        // getChildAt counts only the rows on screen, so position is shifted by the first visible
        // one; the row has to be on screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The fragment of that class that the activity (or a tab's pager) holds. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Null when no fragment of that type is attached.
        return null;
    }

    protected <T extends Fragment> T fragment(Class<T> type) {
        return fragment(main, type);
    }

    /** Like waitUntil, but lets the clock run too, for delays and animations (pull to refresh). */
    protected static void settle(BooleanSupplier condition) {
        // A wall-clock limit of 10 s; each round moves the looper's clock on by 100 ms, so posted
        // delays and animations get to run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A feed's row 0: its follow button, fan count and like count as shown. */
    private static String firstRow(ListView list) {
        View row = list.getChildAt(0);
        return text(row, R.id.i_post_follow_txt) + " " + text(row, R.id.i_post_follow_count_txt) + " "
                + text(row, R.id.i_post_like_txt);
    }

    /** Taps a button of a feed's row 0 while the server fails path: the error shows and the row is as before. */
    protected void failedTapIsUndone(ListView list, int button, String path) {
        String before = firstRow(list);
        failNext(path);
        tap(list.getChildAt(0).findViewById(button));
        // Waiting for layout too lets the row redraw with its restored values before the
        // comparison.
        settle(() -> "服务器繁忙".equals(lastToast()) && !list.isLayoutRequested());
        assertEquals(before, firstRow(list));
    }

    /** A feed's pull up fails once; the next pull up asks for the same page and brings all rows. */
    protected void failedLoadMoreIsAskedForAgain(String path, RefreshLayout layout, BooleanSupplier allRows) {
        failNext(path);
        assertTrue(layout.autoLoadMore());
        // State None means the failed load has ended and another pull up can start.
        settle(() -> "服务器繁忙".equals(lastToast()) && layout.getState() == RefreshState.None);
        assertTrue(layout.autoLoadMore());
        settle(() -> allRows.getAsBoolean() && layout.getState() == RefreshState.None);
    }

    /** The texts of the TextViews on screen under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            // Empty texts are skipped, and so are views clipped out of the window
            // (getGlobalVisibleRect is false).
            if (view instanceof TextView && ((TextView) view).length() > 0 && view.getGlobalVisibleRect(new Rect())) {
                out.add(((TextView) view).getText().toString());
            }
            // Children are visited only under a visible parent, in child order.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
