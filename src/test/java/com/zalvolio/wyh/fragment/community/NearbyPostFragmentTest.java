package com.zalvolio.wyh.fragment.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.dialog.LoadingDialog;
import com.zalvolio.wyh.model.post.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Store;

/** The nearby feed, the community tab's page 2: failed fixes, then a fix. */
public class NearbyPostFragmentTest extends MainTestBase {

    /**
     * Set only by failedFetchesAndTapsLeaveNoTrace before rows() reads it; the first test uses a
     * local list of the same name.
     */
    private ListView list;

    /** The device's part: the location SDK hands the fragment's own listener a fix. */
    private static AMapLocation fix(int errorCode, double lat, double lng) {
        // To the fragment, error code 0 is a fix and any other code is a failure, as the toast
        // after fix(12, 0, 0) shows.
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(errorCode);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** The user pulls the list down and lets go; the pull's animations run their course. */
    private static void pull(SmartRefreshLayout layout) {
        layout.autoRefresh();
        // Runs every main looper task due in the next second, so the pull's posted animation steps
        // have run before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aFixListsPostsNearestFirstWithTheirDistance() {
        Store.User author = newUser("13800000001", "阿明");
        // From the fix at 30.2741, 120.1551 these lie about 20 km, 60 m and 800 m away, so the
        // rows come out 隔壁, 附近, 远处.
        double[][] places = {{30.40, 120.30}, {30.2745, 120.1555}, {30.28, 120.16}};
        String[] names = {"远处", "隔壁", "附近"};
        for (int i = 0; i < 3; i++) {
            Store.Post post = newPost(author, names[i], "1");
            post.lat = places[i][0];
            post.lng = places[i][1];
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openMain();
        tapCommunityPage(2);
        NearbyPostFragment nearby = fragment(NearbyPostFragment.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        nearby.onLocationChanged(fix(12, 0, 0));
        assertEquals(string(R.string.location_failed), lastToast());
        assertFalse(loading.isShowing());

        // pull down to locate again: a failed fix ends the pull, the next one lists
        SmartRefreshLayout layout = nearby.getView().findViewById(R.id.f_nearby_post_refreshLayout);
        pull(layout);
        nearby.onLocationChanged(fix(12, 0, 0));
        // A second pull starts only from RefreshState.None, so the failed fix must have ended the
        // first one.
        settle(() -> layout.getState() == RefreshState.None);
        pull(layout);
        nearby.onLocationChanged(fix(0, 30.2741, 120.1551));
        ListView list = nearby.getView().findViewById(R.id.f_nearby_post_listView);
        waitUntil(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view builds each row afresh, so rows below the screen are
            // read too.
            rows.add(((Post) list.getAdapter().getItem(i)).getContent() + " "
                    + text(list.getAdapter().getView(i, null, list), R.id.i_post_distance_txt));
        }
        assertEquals("[隔壁 100m以内, 附近 1000m以内, 远处 10km以外]", rows.toString());
    }

    private int rows() {
        // A hidden list counts as empty whatever its adapter still holds, since a failed fetch
        // shows the empty view instead.
        return list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void failedFetchesAndTapsLeaveNoTrace() {
        loginAs("13800000001", "看客");
        Store.User author = newUser("13800000002", "阿明");
        // Pages of 10 give 10, 10 and 1 rows, so more is left to load after the retried second
        // page.
        for (int i = 0; i < 21; i++) {
            newPost(author, "帖子 " + i, "1");
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        openMain();
        tapCommunityPage(2);
        NearbyPostFragment nearby = fragment(NearbyPostFragment.class);
        nearby.onLocationChanged(fix(0, 30.27, 120.15));
        list = nearby.getView().findViewById(R.id.f_nearby_post_listView);
        SmartRefreshLayout layout = nearby.getView().findViewById(R.id.f_nearby_post_refreshLayout);
        settle(() -> rows() == 10);

        // a failed follow or like is undone
        failedTapIsUndone(list, R.id.i_post_follow_txt, "/api/yongchun-user/shop-follow");
        failedTapIsUndone(list, R.id.i_post_like_txt, "/api/yongchun-user/shop-thumbs-up");

        // a failed load more asks for the same page again
        failedLoadMoreIsAskedForAgain("/api/default/nearby-posts", layout, () -> rows() == 20);

        // a follow tapped while a pull locates, whose fix comes before the follow's answer, and
        // the fetch fails: the empty view shows, and the answer is for the tapped post
        pull(layout);
        failNext("/api/default/nearby-posts");
        // its answer can only come in once the looper runs, after the list is cleared below
        list.getChildAt(0).findViewById(R.id.i_post_follow_txt).performClick();
        // Read before the fix below clears the list.
        String postId = ((Post) list.getAdapter().getItem(0)).getId();
        nearby.onLocationChanged(fix(0, 30.27, 120.15));
        settle(() -> "服务器繁忙".equals(lastToast()) && shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> postId.equals(i.getStringExtra("post_id"))));
        assertEquals(View.VISIBLE, nearby.getView().findViewById(R.id.f_nearby_post_empty_txt).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // autoLoadMore returns false, so the empty list cannot be pulled up.
        assertFalse(layout.autoLoadMore());
    }
}
