/*
 * Reads a local video's length through MediaMetadataRetriever. It returns 0 when the path is empty
 * or reading fails.
 */
package com.zalvolio.wyh.handler;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

public class VideoHandler {

    public static int getLocalVideoDuration(String path) {
        int duration = 0;
        if (!TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // The duration key holds milliseconds as text. A null value or an unreadable file
                // throws here, is logged, and leaves duration at 0.
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Frees the retriever's native resources and the file it opened.
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }
}
