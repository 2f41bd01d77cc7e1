/*
 * Shows a swipeable pager of images from a URL array passed in the intent, with an "n / total"
 * indicator and a download button for network images. onCreate reads the array and the start
 * index, uses the saved page instead after the screen is recreated, and builds the pager. The page
 * listener keeps selectIndex, the indicator and the button's visibility in step with the page
 * shown. Once storage permission is held, the download button saves the current image into the
 * app's download folder, under a name made from the MD5 of its URL.
 */
package com.zalvolio.wyh.activity.common;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.adapter.common.ImagePagerAdapter;
import com.zalvolio.wyh.util.MD5Util;
import com.zalvolio.wyh.util.PermissionUtil;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.util.UriUtil;
import com.zalvolio.wyh.widget.ImageViewPager;

import java.io.File;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key for the current page; onSaveInstanceState writes it and onCreate reads it.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    private ImageViewPager viewPager;
    private TextView indicatorTextView;
    private ImageButton downloadImageButton;
    private String[] imageUrlArray;
    /**
     * Index of the page on screen. The download button uses it to pick the URL.
     */
    private int selectIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.transparent);
        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);// 黑色状态栏
        setContentView(R.layout.activity_image_pager);

        viewPager = findViewById(R.id.image_pager_viewpager);
        indicatorTextView = findViewById(R.id.image_pager_indicator_txt);
        downloadImageButton = findViewById(R.id.image_pager_download_imgBtn);
        downloadImageButton.setOnClickListener(this);

        imageUrlArray = getIntent().getExtras().getStringArray(Constants.EXTRA_IMAGE_PATH_URL_ARRAY);
        selectIndex = getIntent().getIntExtra(Constants.EXTRA_IMAGE_SELECT_INDEX, 0);

        // With no images the pager is never built, so the indicator and the button keep their
        // layout defaults.
        if (imageUrlArray != null && imageUrlArray.length > 0) {
            if (savedInstanceState != null) {
                selectIndex = savedInstanceState.getInt(STATE_POSITION);
            }
            initViewPager();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_pager_download_imgBtn: {
                if (PermissionUtil.checkPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                    // The same URL always gives the same file name: the MD5 string of the URL
                    // followed by DefConfig.IMAGE_FORMAT.
                    String filePath = app.getDownloadFolderPath() + File.separator + MD5Util.getMD5String(imageUrlArray[selectIndex]) + DefConfig.IMAGE_FORMAT;
                    downloadFile(imageUrlArray[selectIndex], filePath);
                } else {
                    PermissionUtil.showPermissionSettingDialog(this, R.string.permission_hint_storage);
                }
            }
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager's current item is saved, so the right page comes back when the screen is
        // recreated.
        outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
    }

    private void initViewPager() {
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrlArray);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectIndex = position;
                // The indicator counts from one, so position 0 of 5 reads "1 / 5".
                indicatorTextView.setText((position + 1) + " / " + viewPager.getAdapter().getCount());// 更新位置
                if (imageUrlArray != null && position < imageUrlArray.length) {
                    // Local images hide the download button.
                    if (UriUtil.isNet(imageUrlArray[position])){
                        downloadImageButton.setVisibility(View.VISIBLE);
                    }else{
                        downloadImageButton.setVisibility(View.GONE);// 手机存储的图片不需要提供下载
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setCurrentItem does not report the page the pager is already on, such as page 0 at the
        // start. The indicator and the button are therefore set directly after it.
        viewPager.setCurrentItem(selectIndex);
        indicatorTextView.setText((selectIndex + 1) + " / " + viewPager.getAdapter().getCount());
        // The page the screen opens on follows the same rule for the download button.
        downloadImageButton.setVisibility(UriUtil.isNet(imageUrlArray[viewPager.getCurrentItem()]) ? View.VISIBLE : View.GONE);
    }
}
