/*
 * Supplies one ImageDetailFragment page per image path in the array, passing the path in the
 * fragment's arguments under Constants.EXTRA_IMAGE_PATH_URL.
 */
package com.zalvolio.wyh.adapter.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.fragment.common.ImageDetailFragment;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private String[] imageArray;

    public ImagePagerAdapter(FragmentManager fm, String[] imageArray) {
        super(fm);
        this.imageArray = imageArray;
    }

    @Override
    public int getCount() {
        // A null array gives zero pages instead of failing.
        return imageArray == null ? 0 : imageArray.length;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built each time the pager asks for a page, and the path travels in its
        // arguments bundle.
        ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString(Constants.EXTRA_IMAGE_PATH_URL, imageArray[position]);
        imageDetailFragment.setArguments(args);
        return imageDetailFragment;
    }
}
