/*
 * Checks MainActivity's bottom bar by building a per-tab code from its fragment, icon and title
 * colour, such as FIT --- --- --- when the first tab is selected, and comparing it after each tap
 * and after recreation. A second test opens a post's detail from the recommend feed, likes and
 * follows there, and then expects the feed row that was already shown to update.
 */
package com.zalvolio.wyh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalvolio.wyh.MainTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.community.PostDetailActivity;
import com.zalvolio.wyh.fragment.community.RecommendPostFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** MainActivity's four tabs and the relays between its screens. */
public class MainActivityTest extends MainTestBase {

    /**
     * The three arrays are parallel and indexed by tab from left to right, and state() depends on
     * them staying in that order.
     */
    private static final String[] TAGS = {"communityFragment", "secretFragment", "videoFragment", "myFragment"};
    private static final int[] ICONS = {R.id.main_community_img, R.id.main_secret_img, R.id.main_video_img, R.id.main_my_img};
    private static final int[] SELECTED = {R.mipmap.ic_community_selected, R.mipmap.ic_secret_selected, R.mipmap.ic_video_selected, R.mipmap.ic_my_selected};

    /** Per tab: F its fragment shows, I its icon is the selected one, T its title has the main colour. */
    private String state() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            ImageView icon = main.findViewById(ICONS[i]);
            // The title is taken to be the second child of the icon's parent, so each tab's layout
            // must keep that order.
            TextView title = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
            out.append(f != null && !f.isHidden() ? "F" : "-")
                    .append(icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == SELECTED[i]
                            ? "I" : "-")
                    .append(title.getCurrentTextColor() == ContextCompat.getColor(main, R.color.main) ? "T " : "- ");
        }
        // trim removes the space after the last tab, so four tabs give exactly FIT --- --- --- and
        // not a trailing blank.
        return out.toString().trim();
    }

    @Test
    public void tabsSwitchTheirFragmentAndIconsAndKeepWhatWasOpened() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        assertEquals("FIT --- --- ---", state());
        Fragment community = main.getSupportFragmentManager().findFragmentByTag(TAGS[0]);
        // The taps go secret, video, my, community, so the last one returns to the start, and
        // states[i] is the expected code after tap i.
        int[] tabs = {R.id.main_secret_layout, R.id.main_video_layout, R.id.main_my_layout, R.id.main_community_layout};
        String[] states = {"--- FIT --- ---", "--- --- FIT ---", "--- --- --- FIT", "FIT --- --- ---"};
        for (int i = 0; i < 4; i++) {
            tap(main.findViewById(tabs[i]));
            assertEquals(states[i], state());
        }
        // assertSame shows the community fragment was hidden and shown again, not replaced by a
        // new instance.
        assertSame(community, main.getSupportFragmentManager().findFragmentByTag(TAGS[0]));

        // re-created (as on rotation), the screen shows the tab that was selected
        tap(main.findViewById(R.id.main_my_layout));
        // recreate destroys and rebuilds the activity with its saved state. Both the last tab and
        // the first are checked, so the default tab cannot pass the test by chance.
        main = controller.recreate().get();
        assertEquals("--- --- --- FIT", state());
        tap(main.findViewById(R.id.main_community_layout));
        main = controller.recreate().get();
        assertEquals("FIT --- --- ---", state());
    }

    @Test
    public void aLikeAndAFollowOnTheDetailShowOnTheFeedRow() {
        loginAs("13800000009", "看客");
        newPost(newUser("13800000001", "阿明"), "早起打拳", "1");
        openMain();
        ListView list = fragment(RecommendPostFragment.class).getView().findViewById(R.id.f_recommend_post_listView);
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The detail is built from the intent that the row tap started, because Robolectric only
        // records that intent.
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, delivered(tapRow(list, 0))).setup().get();

        detail.findViewById(R.id.post_detail_like_txt).performClick();
        detail.findViewById(R.id.post_detail_follow_txt).performClick();
        // row is the view taken before the detail opened, so that same view must show the change.
        // One follower gives the count text 1 followed by the people and follow strings.
        waitUntil(() -> "1".equals(text(row, R.id.i_post_like_txt)) && string(R.string.followed).equals(text(row, R.id.i_post_follow_txt)));
        assertEquals("1" + string(R.string.people) + string(R.string.follow), text(row, R.id.i_post_follow_count_txt));
    }
}
