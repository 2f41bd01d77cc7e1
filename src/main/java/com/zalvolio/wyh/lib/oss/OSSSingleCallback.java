/*
 * Per-file upload events that OSSManager raises and OSSHandler implements.
 */
package com.zalvolio.wyh.lib.oss;

public interface OSSSingleCallback {
    void onFailed();

    void onSuccess(String url);

    void onProgress(int progress);
}
