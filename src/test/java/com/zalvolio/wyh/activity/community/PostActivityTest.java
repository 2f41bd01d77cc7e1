/*
 * Drives the post composer against the stub backend, as a logged-in user with storage permissions.
 * Media files are inserted into the MediaStore and picked through SystemIvActivity, whose result
 * is handed back by hand. A topic is chosen from its dialog, then the post is published. The tests
 * check the stored post's fields, and that the uploaded objects, fetched back by URL, match the
 * local bytes in order. The rows counter orders the media so that grid positions can be predicted.
 */
package com.zalvolio.wyh.activity.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.common.SystemIvActivity;
import com.zalvolio.wyh.dialog.Pick21Dialog;
import com.zalvolio.wyh.dialog.PostTopicListDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stub.backend.Store;

public class PostActivityTest extends AppTestBase {

    private Store.User user;
    private PostActivity post;
    /**
     * Counts media() calls; each call lowers DATE_MODIFIED by one.
     */
    private int rows;

    @Before
    public void openPostScreen() {
        user = loginAs("13800000001", "小王");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        post = Robolectric.buildActivity(PostActivity.class).setup().get();
    }

    @Test
    public void publishesTextTopicAndTwoImages() throws Exception {
        // A post by another user in topic "2" makes that topic's row, position 1, read one
        // participant and one post.
        newPost(newUser("13800000002", "老李"), "早起跑步", "2");
        File a = media("a.jpg", 120);
        File b = media("b.jpg", 240);
        ((EditText) post.findViewById(R.id.post_content_edt)).setText("今天练了八段锦");

        Dialog topics = openTopics();
        ListView list = topics.findViewById(R.id.dialog_post_topic_list_listView);
        // The row is built straight from the adapter, so its subtext can be read without layout.
        TextView sport = list.getAdapter().getView(1, null, list).findViewById(R.id.i_post_topic_subtext_txt);
        assertEquals("1人参与 · 1条动态", sport.getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals("#运动", text(R.id.post_select_topic_txt));

        // Images, two in the grid. Positions 1 and 2 are a and b, because a was made first and
        // carries the higher date.
        pick(0, 2, 1, 2);
        post.findViewById(R.id.post_publish_txt).performClick();

        Store.Post p = awaitPublished();
        assertEquals("今天练了八段锦", p.content);
        assertEquals("2", p.cat_id);
        // A text-and-image post is stored as type "1". The default who-may-see choice is stored as
        // "0".
        assertEquals("1", p.is_type);
        assertEquals("0", p.is_own);
        assertEquals(2, p.urls.size());
        // Each uploaded URL is fetched from the stub and compared with its file, which also checks
        // the upload order.
        assertArrayEquals(Files.readAllBytes(a.toPath()), fetch(p.urls.get(0)));
        assertArrayEquals(Files.readAllBytes(b.toPath()), fetch(p.urls.get(1)));
    }

    @Test
    public void videoOverFiveMinutesIsRefusedAndAShorterOneIsPostedAsVideo() throws Exception {
        File longVideo = media("long.mp4", 300);
        File video = media("short.mp4", 200);
        // 301000 ms is 5:01 and is refused; 300999 ms is just under 5:01 and is accepted.
        ShadowMediaMetadataRetriever.addMetadata(longVideo.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "301000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "300999");
        ((EditText) post.findViewById(R.id.post_content_edt)).setText("跟练");
        chooseTopic(0);

        // long.mp4 was made first, so it sits at position 1; video picks finish the picker without
        // a confirm tap.
        pick(1, 2, 1);
        assertEquals("05:01", text(R.id.post_content_video_duration_txt));
        post.findViewById(R.id.post_publish_txt).performClick();
        assertEquals(string(R.string.video_duration_hint), lastToast());
        // The refusal happens before any upload: the store has no objects.
        assertTrue(stub.store.objects.isEmpty());

        post.findViewById(R.id.post_content_video_del_imgBtn).performClick();
        // After the first video is deleted, position 2 picks the shorter one.
        pick(1, 2, 2);
        post.findViewById(R.id.post_publish_txt).performClick();

        Store.Post p = awaitPublished();
        assertEquals("2", p.is_type);
        assertEquals(1, p.urls.size());
        assertArrayEquals(Files.readAllBytes(video.toPath()), fetch(p.urls.get(0)));
    }

    @Test
    public void deletingThePickedVideoMakesItATextPost() throws Exception {
        File video = media("v.mp4", 200);
        // A known duration lets the picked video be shown; it is then deleted before publishing.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        ((EditText) post.findViewById(R.id.post_content_edt)).setText("只发文字");
        chooseTopic(0);
        pick(1, 1, 1);
        post.findViewById(R.id.post_content_video_del_imgBtn).performClick();
        post.findViewById(R.id.post_publish_txt).performClick();

        Store.Post p = awaitPublished();
        // With the video gone, the post goes out as type "1" with no URLs.
        assertEquals("1", p.is_type);
        assertTrue(p.urls.isEmpty());
    }

    @Test
    public void noTopicSendsNothingAndAFailedUploadIsReported() throws Exception {
        // A zero-byte image, the only media, so the grid shows one item after the camera tile.
        File empty = media("empty.jpg", 0);
        ((EditText) post.findViewById(R.id.post_content_edt)).setText("没有话题");
        pick(0, 1, 1);

        post.findViewById(R.id.post_publish_txt).performClick();
        // Without a topic, publishing stops at the hint toast, before any upload.
        assertEquals(string(R.string.select_topic_hint), lastToast());
        assertTrue(stub.store.objects.isEmpty());

        chooseTopic(0);
        post.findViewById(R.id.post_publish_txt).performClick();
        // With a topic, publishing ends in the upload-failed toast. No post is stored and the
        // screen stays open.
        waitUntil(() -> string(R.string.upload_failed).equals(lastToast()));
        assertTrue(stub.store.posts.isEmpty());
        assertFalse(post.isFinishing());
    }

    @Test
    public void secondWhoMaySeeItemSendsSelfOnly() {
        ((EditText) post.findViewById(R.id.post_content_edt)).setText("自己看");
        // Topic row 3 is stored as cat_id "4".
        chooseTopic(3);
        post.findViewById(R.id.post_who_show_ll).performClick();
        Dialog who = ShadowDialog.getLatestDialog();
        assertTrue(who instanceof Pick21Dialog);
        // The second item of the who-may-see dialog sets self only, stored as is_own "1".
        who.findViewById(R.id.dialog_pick_21_2_txt).performClick();
        assertEquals(string(R.string.post_show_self), text(R.id.post_who_show_txt));
        post.findViewById(R.id.post_publish_txt).performClick();

        Store.Post p = awaitPublished();
        assertEquals("1", p.is_own);
        assertEquals("4", p.cat_id);
    }

    private Dialog openTopics() {
        // Topics load before the dialog appears, so the test waits for it rather than reading it
        // at once.
        post.findViewById(R.id.post_select_topic_txt).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PostTopicListDialog);
        return ShadowDialog.getLatestDialog();
    }

    private void chooseTopic(int position) {
        ListView list = openTopics().findViewById(R.id.dialog_post_topic_list_listView);
        list.performItemClick(null, position, position);
    }

    /**
     * Taps the add tile, chooses images (0) or video (1) in the dialog and, in SystemIvActivity,
     * the given grid positions (0 is the camera tile, then the media newest first).
     */
    private void pick(int kind, int mediaCount, int... positions) {
        AdapterView<?> grid = post.findViewById(R.id.post_content_img_gridView);
        // Position 0 of the empty post grid is the add tile.
        grid.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Pick21Dialog);
        dialog.findViewById(kind == 0 ? R.id.dialog_pick_21_1_txt : R.id.dialog_pick_21_2_txt).performClick();

        // The picker is built from the intent the post screen started, so it sees the same kind
        // and limits.
        Intent request = shadowOf(post).getNextStartedActivity();
        SystemIvActivity picker = Robolectric.buildActivity(SystemIvActivity.class, request).setup().get();
        AdapterView<?> pickerGrid = picker.findViewById(R.id.system_iv_gridView);
        // Waits until the picker's grid has loaded every file plus the camera tile.
        waitUntil(() -> pickerGrid.getAdapter() != null && pickerGrid.getAdapter().getCount() == mediaCount + 1);
        for (int position : positions) {
            pickerGrid.performItemClick(null, position, position);
        }
        // Image picks need the confirm tap; a video tap alone finishes the picker.
        if (kind == 0) {
            picker.findViewById(R.id.system_iv_confirm_txt).performClick();
        }
        assertTrue(picker.isFinishing());
        shadowOf(post).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private Store.Post awaitPublished() {
        // Publishing ends by finishing the screen with RESULT_OK; the first stored post must
        // belong to the logged-in user.
        waitUntil(() -> post.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        Store.Post p = stub.store.posts.get(0);
        assertEquals(user.id, p.uid);
        return p;
    }

    /** Saves size bytes to the MediaStore as a camera app would, newer than the rows before; returns its file. */
    private File media(String name, int size) throws Exception {
        boolean video = name.endsWith(".mp4");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        // First call 999, second 998, and so on, so earlier files sort first in a newest-first
        // grid.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, 1000 - ++rows);
        ContentResolver resolver = app.getContentResolver();
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // The file path comes from the DATA column that the provider fills in for the inserted
        // row.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        byte[] bytes = new byte[size];
        // Filled with the low byte of the name's hash, so files of equal size usually differ in
        // content.
        Arrays.fill(bytes, (byte) name.hashCode());
        // The directory may not exist yet, so it is created before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private String text(int id) {
        return ((TextView) post.findViewById(id)).getText().toString();
    }

    /**
     * Reads the whole body at the URL, used to compare uploaded objects with local files.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
