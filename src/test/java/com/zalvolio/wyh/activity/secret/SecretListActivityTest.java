/*
 * Checks the course list screen against the stub backend: it shows 10 rows per page, keeps all 11
 * rows through failed pulls, refreshes back to the first page, and opens a tapped course's detail
 * with its id.
 */
package com.zalvolio.wyh.activity.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SecretListActivityTest extends AppTestBase {

    @Test
    public void pagesOfTenRefreshAndOpenADetail() {
        SecretListActivity activity = Robolectric.buildActivity(SecretListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.secret_list_listView);
        RefreshLayout layout = activity.findViewById(R.id.secret_list_refreshLayout);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

        failedPullsLoseNoRow("/api/default/couse-list", layout, list, activity.findViewById(R.id.secret_list_empty_txt), 11);
        // With all 11 rows loaded, autoLoadMore returns false and starts no further load.
        assertFalse(layout.autoLoadMore());

        assertTrue(layout.autoRefresh());
        // A refresh replaces the rows with the first page again, so the count falls from 11 to 10.
        settle(layout, () -> list.getAdapter().getCount() == 10);
        TextView title = list.getChildAt(0).findViewById(R.id.i_secret_title_txt);
        assertEquals("八段锦入门", title.getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecretDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row's course id travels as the secret_id extra that SecretDetailActivity reads.
        assertEquals("1", next.getStringExtra("secret_id"));
    }
}
