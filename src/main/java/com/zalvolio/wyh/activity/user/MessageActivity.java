/*
 * Hosts the two message tabs, review messages and like messages, as fragments in a ViewPager
 * driven by a SlidingTabLayout. The launching intent can pick the starting tab through
 * EXTRA_MESSAGE_TAB_INDEX; without it the review tab opens.
 */
package com.zalvolio.wyh.activity.user;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.fragment.message.MessageLikeFragment;
import com.zalvolio.wyh.fragment.message.MessageReviewFragment;
import com.zalvolio.wyh.util.StatusBarUtil;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab positions; they match the order in which the fragments are added below.
     */
    public static final int TAB_REVIEW = 0;
    public static final int TAB_LIKE = 1;

    private SlidingTabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_message);

        findViewById(R.id.message_back_imgBtn).setOnClickListener(this);

        tabLayout = findViewById(R.id.message_tabLayout);
        ViewPager viewPager = findViewById(R.id.message_viewPager);

        // Falls back to TAB_REVIEW when the intent carries no index.
        int defaultTabIndex = getIntent().getIntExtra(Constants.EXTRA_MESSAGE_TAB_INDEX, TAB_REVIEW);
        String[] titles = getResources().getStringArray(R.array.tab_titles_message);
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new MessageReviewFragment());
        fragmentList.add(new MessageLikeFragment());
        // Titles and fragments are paired by position, so the string array must list the review
        // title before the like title.
        tabLayout.setViewPager(viewPager, titles, this, fragmentList);
        // Picks the starting page once the pager has been given its fragments.
        viewPager.setCurrentItem(defaultTabIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message_back_imgBtn) {
            finish();
        }
    }
}
