package com.zalvolio.wyh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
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

/** MainActivity's four tabs and the relays between its screens. */
public class MainActivityTest extends MainTestBase {

    private static final String[] TAGS = {"communityFragment", "secretFragment", "videoFragment", "myFragment"};
    private static final int[] LAYOUTS = {R.id.main_community_layout, R.id.main_secret_layout, R.id.main_video_layout, R.id.main_my_layout};
    private static final int[] IMAGES = {R.id.main_community_img, R.id.main_secret_img, R.id.main_video_img, R.id.main_my_img};
    private static final int[] TEXTS = {R.id.main_community_txt, R.id.main_secret_txt, R.id.main_video_txt, R.id.main_my_txt};
    private static final int[] SELECTED = {R.mipmap.ic_community_selected, R.mipmap.ic_secret_selected, R.mipmap.ic_video_selected, R.mipmap.ic_my_selected};
    private static final int[] NORMAL = {R.mipmap.ic_community_normal, R.mipmap.ic_secret_normal, R.mipmap.ic_video_normal, R.mipmap.ic_my_normal};

    private static void assertTab(MainActivity activity, int selected) {
        for (int i = 0; i < 4; i++) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (i == selected) {
                assertFalse(fragment.isHidden());
            } else if (fragment != null) {
                assertTrue(fragment.isHidden());
            }
            ImageView icon = activity.findViewById(IMAGES[i]);
            assertEquals(i == selected ? SELECTED[i] : NORMAL[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            int colour = ContextCompat.getColor(activity, i == selected ? R.color.main : R.color.subtext);
            assertEquals(colour, ((TextView) activity.findViewById(TEXTS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void tabsSwitchTheirFragmentAndIconsAndKeepWhatWasOpened() {
        MainActivity activity = openMain();
        assertTab(activity, 0);
        Fragment community = activity.getSupportFragmentManager().findFragmentByTag(TAGS[0]);
        for (int i = 1; i < 4; i++) {
            activity.findViewById(LAYOUTS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTab(activity, i);
        }
        activity.findViewById(LAYOUTS[0]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(activity, 0);
        assertSame(community, activity.getSupportFragmentManager().findFragmentByTag(TAGS[0]));
    }

    @Test
    public void aLikeAndAFollowOnTheDetailShowOnTheFeedRow() {
        loginAs("13800000009", "看客");
        newPost(newUser("13800000001", "阿明"), "早起打拳", "1");
        openMain();
        ListView list = fragment(RecommendPostFragment.class).getView().findViewById(R.id.f_recommend_post_listView);
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        list.performItemClick(row, 0, 0);
        // the system hands the new screen a copy of the intent, as it does between processes
        Parcel parcel = Parcel.obtain();
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent open = Intent.CREATOR.createFromParcel(parcel);
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, open).setup().get();

        detail.findViewById(R.id.post_detail_like_txt).performClick();
        detail.findViewById(R.id.post_detail_follow_txt).performClick();
        TextView like = row.findViewById(R.id.i_post_like_txt);
        TextView follow = row.findViewById(R.id.i_post_follow_txt);
        waitUntil(() -> "1".equals(like.getText().toString()) && string(R.string.followed).equals(follow.getText().toString()));
        assertEquals("1" + string(R.string.people) + string(R.string.follow),
                ((TextView) row.findViewById(R.id.i_post_follow_count_txt)).getText().toString());
        assertEquals(1, stub.store.postLikes.size());
        assertEquals(1, stub.store.follows.size());
    }
}
