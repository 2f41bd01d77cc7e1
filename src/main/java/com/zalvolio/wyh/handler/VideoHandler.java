package com.zalvolio.wyh.handler;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

public class VideoHandler {

    /**
     * Returns the duration in milliseconds as reported by the media metadata, or 0 for an empty
     * path, unreadable source or missing value.
     */
    public static int getLocalVideoDuration(String path) {
        int duration = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }
}
