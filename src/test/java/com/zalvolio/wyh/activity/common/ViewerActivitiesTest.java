/*
 * Tests the three viewers, each built from an intent carrying the extras the app uses. The browser
 * test checks that the WebView receives the asset URL and that a title reported by the chrome
 * client reaches the title text. The image pager and video player tests check which item is shown
 * and that the download button appears for network URLs and is gone for local paths.
 */
package com.zalvolio.wyh.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The browser, the image viewer and the video player, opened as the app opens them. */
public class ViewerActivitiesTest extends AppTestBase {

    @Test
    public void browserShowsTheAgreementPageAndItsTitle() throws Exception {
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("url", "file:///android_asset/user_agreement.html");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.browser_webView);
        // The shadow records the last URL loaded; Robolectric renders no page.
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(webView).getLastLoadedUrl());

        // the page's engine is the host's part: it reports the page's <title>
        String html;
        // The asset is read to get its real title, because the WebView here never parses the page
        // itself.
        try (InputStream in = app.getAssets().open("user_agreement.html")) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // "." does not cross line breaks, so the title must sit on one line. The greedy group runs
        // to the last closing tag on that line.
        Matcher m = Pattern.compile("<title>(.*)</title>").matcher(html);
        assertTrue(m.find());
        // Feeds the title to the activity's chrome client the way a real engine would report it.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, m.group(1));
        assertEquals("用户协议", ((TextView) activity.findViewById(R.id.browser_title_txt)).getText().toString());
    }

    @Test
    public void imagePagerShowsTheSecondImageAndDownloadOnlyForNetworkImages() {
        // Two images served by the stub; index 1 selects the second.
        String[] urls = {stub.baseUrl() + "/media/a.png", stub.baseUrl() + "/media/b.png"};
        Intent intent = new Intent(app, ImagePagerActivity.class)
                .putExtra("image_path_url_array", urls).putExtra("image_select_index", 1);
        ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.image_pager_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The indicator is one-based: position 1 of 2 reads "2 / 2".
        assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.image_pager_indicator_txt)).getText().toString());
        // Waits until the stub has served the shown image before checking the download button.
        waitUntil(() -> stub.servedPaths.contains("/media/b.png"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_pager_download_imgBtn).getVisibility());

        // A single local path with no index extra; its download button must be gone.
        intent = new Intent(app, ImagePagerActivity.class).putExtra("image_path_url_array", new String[]{"/sdcard/DCIM/a.png"});
        activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.image_pager_download_imgBtn).getVisibility());
    }

    @Test
    public void videoPlayerOffersDownloadOnlyForNetworkVideos() {
        // The video player reads the same "image_path_url" extra name as the image screens.
        Intent net = new Intent(app, VideoPlayerActivity.class).putExtra("image_path_url", stub.baseUrl() + "/media/v.mp4");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, net).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_player_download_imgBtn).getVisibility());

        Intent local = new Intent(app, VideoPlayerActivity.class).putExtra("image_path_url", "/sdcard/DCIM/v.mp4");
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, local).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.video_player_download_imgBtn).getVisibility());
        // Tapping the video on a local file leaves both the close and download buttons hidden.
        activity.findViewById(R.id.video_player_videoView).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.video_player_close_imgBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_player_download_imgBtn).getVisibility());
    }
}
