/*
 * Lets the user pick images or videos from the device media store, or capture a new one with the
 * camera, and returns the chosen paths as a string array in the result intent. onCreate reads the
 * type, mode, camera flag and already-selected paths from the launching intent. Once storage
 * permission is held, it starts a cursor loader whose rows fill ivPathList. initView binds that
 * list to the grid through SystemIvAdapter, whose selection count comes back through
 * systemIvSelectChange. Grid clicks either launch a capture, finish with one path, or toggle a
 * selection, and captured media is inserted into the shared list at index 1.
 */
package com.zalvolio.wyh.activity.common;

import android.Manifest;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.adapter.common.SystemIvAdapter;
import com.zalvolio.wyh.listener.SystemIvListener;
import com.zalvolio.wyh.util.ImageUtil;
import com.zalvolio.wyh.util.PermissionUtil;
import com.zalvolio.wyh.util.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统图片选择类
 */

public class SystemIvActivity extends BaseActivity implements View.OnClickListener, SystemIvListener {

    // 启动类型：图片
    public static final int TYPE_IMAGE = 0;
    // 启动类型：视频
    public static final int TYPE_VIDEO = 1;
    // 启动模式：单选
    public static final int MODE_SINGLE = 0;
    // 启动模式：多选
    public static final int MODE_MULTIPLE = 1;
    // 相机
    public static final String CAMERA_TAG = "CAMERA";
    /**
     * Projection for the image query; onLoadFinished reads only the DATA column, while the other
     * columns are fetched but unused there.
     */
    private static final String[] IMAGES_COLUMNS = new String[] { MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_MODIFIED };
    /**
     * Video projection matching IMAGES_COLUMNS. Both DATA constants resolve to the same
     * MediaColumns column, so onLoadFinished can look the column up by the image constant for
     * either type.
     */
    private static final String[] VIDEOS_COLUMNS = new String[] { MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_MODIFIED };
    // 照相请求码
    private static final int REQUEST_CODE_CAMERA_IMAGE = 1000;
    // 视频请求码
    private static final int REQUEST_CODE_CAMERA_VIDEO = 1001;
    // 类型
    private int type = TYPE_IMAGE;
    // 模式
    private int mode = MODE_SINGLE;
    // 相机
    private boolean isCamera = true;
    // 最多选中数量
    private int maxSelectNum = DefConfig.IMAGE_MAX_SELECT_NUM;
    // 标题文本
    private TextView titleTextView;
    // 确定文本
    private TextView confirmTextView;
    // 空文本
    private TextView emptyTextView;
    // 格子布局
    private GridView gridView;
    // 图片路径集
    private List<String> ivPathList;
    // 已选中的路径数组
    private String[] selectIvPathArray;
    // 图片适配器
    private SystemIvAdapter systemImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_system_iv);

        findViewById(R.id.system_iv_back_imgBtn).setOnClickListener(this);
        titleTextView = findViewById(R.id.system_iv_title_txt);
        confirmTextView = findViewById(R.id.system_iv_confirm_txt);
        confirmTextView.setOnClickListener(this);
        emptyTextView = findViewById(R.id.system_iv_empty_txt);
        gridView = findViewById(R.id.system_iv_gridView);

        // Missing extras fall back to picking a single image with the camera entry shown.
        type = getIntent().getIntExtra(Constants.EXTRA_SYSTEM_IV_TYPE, TYPE_IMAGE);
        mode = getIntent().getIntExtra(Constants.EXTRA_SYSTEM_IV_MODE, MODE_SINGLE);
        isCamera = getIntent().getBooleanExtra(Constants.EXTRA_SYSTEM_IV_CAMERA, true);

        // Paths the caller already holds are deducted from the limit, so that limit and the new
        // picks together stay within it. For example, with a limit of 9 and 3 paths passed in,
        // maxSelectNum becomes 6.
        selectIvPathArray = getIntent().getStringArrayExtra(Constants.EXTRA_SYSTEM_IV_PATH_ARRAY);
        if (selectIvPathArray != null && selectIvPathArray.length > 0) {
            maxSelectNum = maxSelectNum - selectIvPathArray.length;
        }
        if (type == TYPE_VIDEO) {
            titleTextView.setText(R.string.select_video);
            emptyTextView.setText(R.string.no_video);
        } else {
            titleTextView.setText(R.string.select_image);
            emptyTextView.setText(R.string.no_image);
        }
        // Single mode returns as soon as an item is tapped, so it needs no confirm button.
        confirmTextView.setVisibility(mode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);

        // 动态获取存储读写权限
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without permission no loader starts, so ivPathList stays null and the grid is never
        // filled.
        if (PermissionUtil.checkPermission(this, permissions)) {
            startScanSystemIv();
        } else { // 提示跳转系统权限界面
            PermissionUtil.showPermissionSettingDialog(this, R.string.permission_hint_storage);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.system_iv_back_imgBtn) {
            finish();
        } else if (v.getId() == R.id.system_iv_confirm_txt) {
            // Tapping confirm with nothing selected, or before the adapter exists, does nothing.
            if (systemImageAdapter != null && systemImageAdapter.getSelectIvPathList().size() > 0) {
                finish(systemImageAdapter.getSelectIvPathList().toArray(new String[systemImageAdapter.getSelectIvPathList().size()]));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照
        if (requestCode == REQUEST_CODE_CAMERA_IMAGE) {
            if (resultCode == RESULT_OK && null != data) {
                // ACTION_IMAGE_CAPTURE sent without EXTRA_OUTPUT returns only a small bitmap in
                // the "data" extra. It is written to a file named by the current milliseconds so
                // it gets a path like the other items.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                if (bitmap != null) {
                    String imagePath = app.getCameraFolderPath() + File.separator + System.currentTimeMillis() + DefConfig.IMAGE_FORMAT;
                    ImageUtil.bitmapToFile(bitmap, imagePath); // 将图片保存为文件

                    // 刷新系统图库
                    app.sendScanFileBroadcast(imagePath);

                    // 添加到本地列表
                    if (ivPathList != null) {
                        // Index 1 places the capture right after the camera entry at index 0,
                        // ahead of the date-sorted items.
                        ivPathList.add(1, imagePath);
                        if (mode == MODE_MULTIPLE) {
                            if (systemImageAdapter != null) {
                                systemImageAdapter.addImagePath(ivPathList, imagePath);
                            }
                        } else {
                            finish(new String[]{imagePath});
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_VIDEO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // Video capture returns a content URI, which is turned into a file path here so it
                // can be listed like the scanned paths.
                String videoPath = getVideoPathFromURI(data.getData());
                // 刷新系统图库
                app.sendScanFileBroadcast(videoPath);

                // 添加到本地列表
                if (ivPathList != null) {
                    ivPathList.add(1, videoPath);
                    if (mode == MODE_MULTIPLE) {
                        if (systemImageAdapter != null) {
                            systemImageAdapter.addImagePath(ivPathList, videoPath);
                        }
                    } else {
                        finish(new String[]{videoPath});
                    }
                }
            }
        }
    }

    /**
     * 系统图片数量变更
     * @param selectNumber 选中数量
     */
    @Override
    public void systemIvSelectChange(int selectNumber) {
        // Called with the adapter's current count. Zero disables the button and shows the bare
        // label. A count of 2 with maxSelectNum 6 shows the confirm label followed by "2/6".
        if (selectNumber == 0) {
            confirmTextView.setEnabled(false);
            confirmTextView.setText(R.string.confirm);
            confirmTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));
        } else {
            confirmTextView.setEnabled(true);
            confirmTextView.setText(getString(R.string.confirm) + selectNumber + "/" + maxSelectNum);
            confirmTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));
        }
    }

    /**
     * 开始扫描系统路径
     */
    private void startScanSystemIv() {
        // initLoader with id 0 reuses an existing loader with that id, so the query runs once and
        // later media store changes are delivered to onLoadFinished again.
        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Sorted by modification time, newest first.
                if (type == TYPE_VIDEO) {
                    return new CursorLoader(SystemIvActivity.this, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            VIDEOS_COLUMNS, null, null, "date_modified DESC");
                }
                return new CursorLoader(SystemIvActivity.this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGES_COLUMNS, null, null, "date_modified DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // The same list object is kept and cleared on each load, because the adapter and
                // the click listener both hold or read this reference.
                if (ivPathList == null) {
                    ivPathList = new ArrayList<>();
                } else {
                    ivPathList.clear();
                }
                if (data != null && !data.isClosed() && data.getCount() > 0) {
                    while (data.moveToNext()) {
                        String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                        // 是否在已选中的路径中
                        if (!isSelected(path)) {
                            ivPathList.add(path);
                        }
                    }
                    // The loader owns the cursor and keeps it open to watch the media store (and
                    // may hand it over again), so it is only rewound here.
                    data.moveToPosition(-1);
                    System.gc();
                }
                // The camera placeholder goes at position 0 so it is always the first grid cell.
                if (isCamera && !ivPathList.contains(CAMERA_TAG)) {
                    ivPathList.add(0, CAMERA_TAG);
                }
                // Runs after every load, so a later load refreshes the existing adapter.
                initView();
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });
    }

    /**
     * 根据视频URI获取视频路径
     */
    public String getVideoPathFromURI(Uri videoUri) {
        // path stays null if the URI yields no row.
        Cursor cursor = getContentResolver().query(videoUri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // When the camera is enabled the list always holds the camera entry. The empty text can
        // therefore only appear with the camera off and no media found.
        if (ivPathList == null || ivPathList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

            // The adapter and click listener are set up once; later loads only refresh the
            // adapter's data.
            if (systemImageAdapter == null) {
                systemImageAdapter = new SystemIvAdapter(this, ivPathList, type, mode, maxSelectNum);
                gridView.setAdapter(systemImageAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // position indexes ivPathList directly, so the adapter must show items in
                        // the same order as this list.
                        String path = ivPathList.get(position);
                        if (CAMERA_TAG.equals(path)) {
                            if (type == TYPE_VIDEO) {
                                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // 高质量
                                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, DefConfig.VIDEO_MAX_DURATION); // 最大时间（秒）
                                startActivityForResult(intent, REQUEST_CODE_CAMERA_VIDEO);
                            } else {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, REQUEST_CODE_CAMERA_IMAGE);
                            }
                        } else if (mode == MODE_SINGLE) {
                            // In single mode a tap on any media item ends the screen at once with
                            // that one path.
                            finish(new String[]{path});
                        } else {
                            // Multiple selection is tracked inside the adapter and read back in
                            // onClick through getSelectIvPathList.
                            systemImageAdapter.selectItem(position);
                        }
                    }
                });
            } else {
                systemImageAdapter.refresh(ivPathList);
            }
        }
    }

    /**
     * 是否已选中
     */
    private boolean isSelected(String path) {
        // Plain linear scan over the caller's array; a null or empty array means nothing is
        // excluded.
        if (selectIvPathArray != null && selectIvPathArray.length > 0) {
            for (String selectPath : selectIvPathArray) {
                if (selectPath.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 结束当前界面
     */
    private void finish(String[] selectIvPathArray) {
        // The result uses the same extra key as the input array, so the caller reads the picked
        // paths under the key it used to pass the existing ones.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArray(Constants.EXTRA_SYSTEM_IV_PATH_ARRAY, selectIvPathArray);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
