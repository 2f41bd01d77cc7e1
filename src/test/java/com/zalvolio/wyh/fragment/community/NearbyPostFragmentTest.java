package com.zalvolio.wyh.fragment.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.flyco.tablayout.SlidingTabLayout;
import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.fragment.main.CommunityFragment;
import com.zalvolio.wyh.model.post.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.backend.Store;

/** The nearby feed, the community tab's page 2. */
public class NearbyPostFragmentTest extends MainTestBase {

    private NearbyPostFragment openNearby() {
        openMain();
        SlidingTabLayout tabs = fragment(CommunityFragment.class).getView().findViewById(R.id.f_community_tabLayout);
        ((View) tabs.getTitleView(2).getParent()).performClick();
        waitUntil(() -> true);
        return fragment(NearbyPostFragment.class);
    }

    /** The device's part: the location SDK hands the fragment's own listener a fix. */
    private static AMapLocation fix(int errorCode, double lat, double lng) {
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(errorCode);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    private void postAt(Store.User author, String content, double lat, double lng) {
        Store.Post post = newPost(author, content, "1");
        post.lat = lat;
        post.lng = lng;
    }

    @Test
    public void aFixListsPostsNearestFirstWithTheirDistance() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Store.User author = newUser("13800000001", "阿明");
        postAt(author, "远处", 30.40, 120.30);
        postAt(author, "隔壁", 30.2745, 120.1555);
        postAt(author, "附近", 30.28, 120.16);
        NearbyPostFragment nearby = openNearby();
        nearby.onLocationChanged(fix(0, 30.2741, 120.1551));

        ListView list = nearby.getView().findViewById(R.id.f_nearby_post_listView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((Post) list.getAdapter().getItem(i)).getContent() + " "
                    + ((TextView) row.findViewById(R.id.i_post_distance_txt)).getText());
        }
        assertEquals(List.of("隔壁 100m以内", "附近 1000m以内", "远处 10km以外"), rows);
    }

    @Test
    public void aFailedFixToastsAndAMissingPermissionAsksForIt() {
        NearbyPostFragment nearby = openNearby();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(string(R.string.permission_hint_location), message.getText().toString());

        nearby.onLocationChanged(fix(12, 0, 0));
        assertEquals(string(R.string.location_failed), lastToast());
        assertNull(((ListView) nearby.getView().findViewById(R.id.f_nearby_post_listView)).getAdapter());
    }
}
