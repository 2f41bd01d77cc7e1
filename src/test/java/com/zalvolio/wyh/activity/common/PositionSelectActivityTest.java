/*
 * Tests the place picker that the post screen opens. Setup logs in, grants location permissions,
 * taps the location row on PostActivity and builds PositionSelectActivity from the exact intent
 * the post screen started. The tests call the picker's location and POI-search callbacks directly,
 * with AMap objects built by the static helpers, and hand its result back to the post screen
 * themselves. The controller is kept so teardown can destroy the screen.
 */
package com.zalvolio.wyh.activity.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.community.PostActivity;
import com.zalvolio.wyh.dialog.PostTopicListDialog;
import com.zalvolio.wyh.model.common.SearchPoi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stub.backend.Store;

public class PositionSelectActivityTest extends AppTestBase {

    private PostActivity post;
    /**
     * Kept so the picker's result can be returned against the same request the post screen made.
     */
    private Intent request;
    /**
     * The controller is stored, and not just the activity, because teardown needs it to destroy
     * the screen.
     */
    private ActivityController<PositionSelectActivity> selectScreen;
    private PositionSelectActivity select;
    private ListView list;

    @Before
    public void openFromPostScreen() {
        loginAs("13800000001", "小王");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        post = Robolectric.buildActivity(PostActivity.class).setup().get();
        post.findViewById(R.id.post_location_ll).performClick();
        request = shadowOf(post).getNextStartedActivity();
        // Before any choice, the post screen sends "0" as the selected id.
        assertEquals("0", request.getStringExtra("select_pio_id"));
        selectScreen = Robolectric.buildActivity(PositionSelectActivity.class, request).setup();
        select = selectScreen.get();
        list = select.findViewById(R.id.position_select_listView);
    }

    /** The screen goes away, and its location client with it, so that no fix comes after the test. */
    @After
    public void closeTheScreen() {
        selectScreen.destroy();
    }

    @Test
    public void nearbyPlaceChosenIsShownAndSentWithThePost() {
        // A fix comes first; the search it starts fails, and locate waits for that before the
        // test's own search answer is handed in.
        locate(30.2741, 120.1551);
        ArrayList<PoiItem> pois = new ArrayList<>();
        pois.add(poi("B0001", 30.2750, 120.1560, "西湖文化广场"));
        pois.add(poi("B0002", 30.2751, 120.1561, " 西湖文化广场 "));
        pois.add(poi("B0003", 30.2760, 120.1570, ""));
        pois.add(poi("B0004", 30.2770, 120.1580, "武林广场"));
        // Four items arrive, one of them the first name with spaces around it and one with an
        // empty snippet. Only two get rows after the fixed first row, so position 2 is 武林广场. 1000
        // is the code AMap uses for a successful search.
        select.onPoiSearched(result(pois), 1000);

        assertEquals(3, list.getAdapter().getCount());
        assertEquals(string(R.string.not_show_position), ((SearchPoi) list.getAdapter().getItem(0)).getSnippet());
        list.performItemClick(null, 2, 2);
        // Robolectric does not route one activity's result to another, so the picker's code and
        // intent are handed to the post screen explicitly.
        shadowOf(post).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("武林广场", ((TextView) post.findViewById(R.id.post_location_txt)).getText().toString());

        ((EditText) post.findViewById(R.id.post_content_edt)).setText("在武林广场");
        post.findViewById(R.id.post_select_topic_txt).performClick();
        // The topic dialog appears only after its list loads, hence the wait before row 0 is
        // tapped.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PostTopicListDialog);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_post_topic_list_listView)).performItemClick(null, 0, 0);
        post.findViewById(R.id.post_publish_txt).performClick();
        waitUntil(() -> post.isFinishing());
        Store.Post p = stub.store.posts.get(0);
        // The stored post carries the chosen place's coordinates. Its address joins the city,
        // district and name set in poi: 杭州市 + 西湖区 + 武林广场.
        assertEquals(30.2770, p.lat, 1e-9);
        assertEquals(120.1580, p.lng, 1e-9);
        assertEquals("杭州市西湖区武林广场", p.address);
    }

    @Test
    public void failedFixOrSearchIsToldAndLeavesOnlyDontShow() {
        // A fix at 0,0 with a failure error code must produce only the location-failed toast.
        AMapLocation failed = fix(0, 0);
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        select.onLocationChanged(failed);
        assertEquals(string(R.string.location_failed), lastToast());

        locate(30.2741, 120.1551);
        // After a later fix whose search fails, the list holds only the don't-show row.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Hands the screen a fix, then waits for the answer of the POI search that it starts (here it fails: no network), so that none comes after the test. */
    private void locate(double lat, double lng) {
        select.onLocationChanged(fix(lat, lng));
        waitUntil(() -> string(R.string.search_failed).equals(lastToast()));
    }

    private static AMapLocation fix(double lat, double lng) {
        // Only the position and the city are filled in; tests that need a failure set the error
        // code themselves.
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setCity("杭州市");
        return location;
    }

    private static PoiItem poi(String id, double lat, double lng, String snippet) {
        // The snippet is passed as both the title and the snippet, so spaces and empty strings
        // reach both.
        PoiItem item = new PoiItem(id, new LatLonPoint(lat, lng), snippet, snippet);
        item.setCityName("杭州市");
        item.setAdName("西湖区");
        return item;
    }

    /** The search's answer as AMap builds it for the query the activity sent. */
    private static PoiResult result(ArrayList<PoiItem> pois) {
        // A one-page answer for an empty keyword in the same city, 30 per page, bounded by a 500
        // radius around the fix that locate uses, with no suggested keywords or cities.
        PoiSearch.Query query = new PoiSearch.Query("", "", "杭州市");
        query.setPageSize(30);
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(30.2741, 120.1551), 500, true);
        return PoiResult.createPagedResult(query, bound, new ArrayList<>(), new ArrayList<>(), 30, 1, pois);
    }
}
