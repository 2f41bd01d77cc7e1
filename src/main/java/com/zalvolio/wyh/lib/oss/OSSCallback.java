/*
 * Batch upload results from OSSHandler: URL array, failure, or progress.
 */
package com.zalvolio.wyh.lib.oss;

public interface OSSCallback {
    void onOSSDone(String[] urlArray);

    void onOSSFailed();

    void onProgress(int index, int length, int progres);
}
