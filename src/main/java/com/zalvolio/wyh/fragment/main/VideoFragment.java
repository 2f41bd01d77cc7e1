/*
 * Shows a tab whose only behaviour is the layout returned by setContentView. onActivityCreated
 * adds nothing beyond the base class.
 */
package com.zalvolio.wyh.fragment.main;

import android.os.Bundle;

import com.zalvolio.wyh.BaseFragment;
import com.zalvolio.wyh.R;

public class VideoFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_main_video;
    }
}
