/*
 * Uploads a list of local files to OSS one at a time and collects their URLs in input order.
 * startUpload walks the paths by index: empty paths and missing files are skipped, http(s) paths
 * are copied as they are, and each existing file goes to OSSManager, whose onSuccess stores the
 * URL and moves on through next(). Failure, progress and completion are posted to ossHandler, so
 * OSSCallback hears them on the Looper of the thread that built this object.
 */
package com.zalvolio.wyh.lib.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

public class OSSHandler implements OSSSingleCallback {
    private static final int WHAT_FAILED = 0;
    private static final int WHAT_SINGLE_PROGRESS = 1;
    private static final int WHAT_DONE = 2;

    private String[] filePathArray;
    private String urlDir;
    private String[] urlArray;
    private OSSCallback ossCallback;
    private OSSManager ossManager;

    /**
     * Position of the file in flight, shared by upload, next, onSuccess and the progress report;
     * it is only ever incremented.
     */
    private int index = 0;

    public OSSHandler(Context context, String urlDir, String[] filePathArray, OSSCallback ossCallback) {
        this.urlDir = urlDir;
        this.filePathArray = filePathArray;
        this.ossCallback = ossCallback;

        ossManager = new OSSManager(context);
        ossManager.initOSSClient();
    }

    public void startUpload() {
        if (filePathArray != null && filePathArray.length != 0) {
            // One slot per path, and skipped entries stay null: for paths {"", "/x/a.jpg"} a
            // successful run ends with {null, url}.
            urlArray = new String[filePathArray.length];
            upload();
        } else {
            ossHandler.sendEmptyMessage(WHAT_FAILED);
        }
    }

    private void upload() {
        if (filePathArray == null || filePathArray.length == 0) {
            ossHandler.sendEmptyMessage(WHAT_FAILED);
            return;
        }
        if (index < filePathArray.length) {
            String path = filePathArray[index];
            if (TextUtils.isEmpty(path)) {
                next();
            } else if (path.startsWith("http://") || path.startsWith("https://")) {
                urlArray[index] = path;
                next();
            } else {
                File file = new File(path);
                if (file.exists()) {
                    // The key is urlDir plus the bare file name with no separator added, so urlDir
                    // "post/" and /sdcard/a.jpg give "post/a.jpg". The chain then waits for
                    // onSuccess or onFailed.
                    ossManager.upload(urlDir + file.getName(), file.getPath(), this);
                } else {
                    next();
                }
            }
        }
    }

    private void next() {
        if (filePathArray == null || filePathArray.length == 0) {
            ossHandler.sendEmptyMessage(WHAT_FAILED);
            return;
        }
        index = index + 1;
        // Reaching the end of the array is the only way WHAT_DONE is sent.
        if (index < filePathArray.length) {
            upload();
        } else {
            ossHandler.sendEmptyMessage(WHAT_DONE);
        }
    }

    public void stopUpload() {
        if (ossManager != null) {
            ossManager.cancel();
        }
    }

    /**
     * Field initializers run before the constructor body, so this Handler exists before
     * startUpload can post to it; new Handler() binds to the constructing thread's Looper, so that
     * thread must have one.
     */
    public Handler ossHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SINGLE_PROGRESS:
                    if (ossCallback != null) {
                        // Reports the zero-based index of the current file, the total count, and
                        // the percent carried in arg1.
                        ossCallback.onProgress(index, filePathArray.length, msg.arg1);
                    }
                    break;
                case WHAT_FAILED:
                    if (ossCallback != null) {
                        ossCallback.onOSSFailed();
                    }
                    break;
                case WHAT_DONE:
                    if (ossCallback != null) {
                        ossCallback.onOSSDone(urlArray);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFailed() {
        // This ends the chain: index is not advanced and no later file is uploaded.
        ossHandler.sendEmptyMessage(WHAT_FAILED);
    }

    @Override
    public void onSuccess(String url) {
        // Runs on whichever thread OSSManager's completion callback uses, so next() and the
        // following upload start there too.
        urlArray[index] = url;
        next();
    }

    @Override
    public void onProgress(int progress) {
        Message m = new Message();
        m.what = WHAT_SINGLE_PROGRESS;
        m.arg1 = progress;
        ossHandler.sendMessage(m);
    }
}
