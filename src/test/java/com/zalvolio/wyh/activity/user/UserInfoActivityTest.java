/*
 * Checks the profile screen opened through ProfileTestBase. It covers the shown fields and their
 * placeholders, closing when no user is passed, and picking and cropping an avatar that is
 * uploaded and stored. It also covers the area picker with a province that has no cities, the
 * upgrade check and the two agreement pages, logging out through a confirm dialog, and closing the
 * account with and without the server's consent. Small helpers read text views, press a button of
 * the newest alert dialog, and look for a sent broadcast by its action.
 */
package com.zalvolio.wyh.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.common.BrowserActivity;
import com.zalvolio.wyh.util.MD5Util;
import com.zalvolio.wyh.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Store;

public class UserInfoActivityTest extends ProfileTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the click runs what the button posted to the main thread before the test
     * asserts.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the broadcasts the application sent for one with the given action, returning true at
     * the first match and false if none has it.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheProfile() {
        Store.User me = loginAs("13812345678", "小明");
        // The avatar points at the stub server, so its fetch shows up in servedPaths.
        me.avatar_url = stub.baseUrl() + "/media/me.png";
        me.introduction = "每天走一万步";
        // A sex of "2" must show as the female string.
        me.sex = "2";
        me.province = "浙江省";
        me.city = "杭州市";
        UserInfoActivity activity = openProfile();
        assertEquals("小明", text(activity, R.id.user_info_nickname_txt));
        assertEquals("每天走一万步", text(activity, R.id.user_info_sign_txt));
        assertEquals(string(R.string.female), text(activity, R.id.user_info_gender_txt));
        // Province and city are joined by a full-width comma.
        assertEquals("浙江省，杭州市", text(activity, R.id.user_info_area_txt));
        waitUntil(() -> stub.servedPaths.contains("/media/me.png"));
    }

    @Test
    public void unsetFieldsShowPlaceholdersAndNoUserCloses() {
        // An empty nickname shows the empty-value string, and the unset sign, gender and area each
        // show the no-setting string.
        loginAs("13812345678", "");
        UserInfoActivity activity = openProfile();
        assertEquals(string(R.string.empty_value), text(activity, R.id.user_info_nickname_txt));
        assertEquals(string(R.string.no_setting), text(activity, R.id.user_info_sign_txt));
        assertEquals(string(R.string.no_setting), text(activity, R.id.user_info_gender_txt));
        assertEquals(string(R.string.no_setting), text(activity, R.id.user_info_area_txt));

        // Built without a user_item extra, the screen toasts a data error and finishes.
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(string(R.string.data_error), lastToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void avatarPickedCroppedUploadedAndStored() {
        // the app restarted on this screen: the token is only in the preferences
        Store.User me = newUser("13812345678", "小明");
        String token = tokenOf(me);
        // The token goes only into the preferences, not through the app's setter, so the upload
        // has to read the stored value.
        app.getPreferenceHandler().putValue("access_token", token);
        UserInfoActivity activity = openProfile();
        activity.findViewById(R.id.user_info_icon_ll).performClick();
        // The icon row starts a pick for a result; it is answered with a content Uri, and the crop
        // request must then carry that same Uri.
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the gallery and the crop screen are the system's part
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(image, crop.intent.getData());
        // The crop answers with a 256x256 bitmap in the data extra, which ends up as a file in the
        // camera folder.
        Bitmap square = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));

        waitUntil(() -> !me.avatar_url.isEmpty());
        // 14 is the length of "/yongchun-img/", so key is the object key that follows it in the
        // URL.
        String key = me.avatar_url.substring(me.avatar_url.indexOf("/yongchun-img/") + 14);
        // The local file is named by the key's last path segment.
        File cropped = new File(app.getCameraFolderPath(), key.substring(key.lastIndexOf('/') + 1));
        // Keys sit under userInfo/ and then the MD5 of the token.
        assertTrue(key, key.startsWith("userInfo/" + MD5Util.getMD5String(token) + "/"));
        // The uploaded bytes must equal the cropped file's bytes.
        assertArrayEquals(readAll(cropped), stub.store.objects.get(key));
        waitUntil(() -> stub.servedPaths.contains("/yongchun-img/" + key));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The names a wheel lists. */
    private static String names(WheelView wheel) {
        // Joins the text of every row in the wheel's first child; a wheel without rows gives "".
        ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(((TextView) rows.getChildAt(i)).getText());
        }
        return out.toString();
    }

    @Test
    public void aProvinceWithoutCitiesEmptiesTheCityWheel() {
        Store.User me = loginAs("13812345678", "小明");
        // Inserted at index 1, right after the first province, with an empty list of cities.
        stub.store.cities.add(1, JSON.parseObject("{\"id\":320000,\"name\":\"江苏省\",\"list\":[]}"));
        UserInfoActivity activity = openProfile();
        activity.findViewById(R.id.user_info_area_ll).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_area_select_province_wheelView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView cities = dialog.findViewById(R.id.dialog_area_select_city_wheelView);
        // The wheel starts on the first province, whose only city is 北京市.
        assertEquals("北京市", names(cities));

        // the user's scroll on the province wheel ends one row down, on 江苏省
        WheelView provinces = dialog.findViewById(R.id.dialog_area_select_province_wheelView);
        // Scrolling by one row's height and then lifting the finger ends the scroll on the second
        // row.
        provinces.scrollTo(0, ((ViewGroup) provinces.getChildAt(0)).getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        provinces.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // A second of idling lets the wheel settle and refill the city wheel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("", names(cities));

        dialog.findViewById(R.id.dialog_area_select_confirm_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.no_setting), text(activity, R.id.user_info_area_txt));
        // Confirming with no city clears all four area fields of the stored user, and the screen
        // shows the no-setting string.
        assertEquals("", me.province_id + me.province + me.city_id + me.city);
    }

    private static byte[] readAll(File file) {
        // Turns an IOException into an AssertionError, so the call can sit inside an assertion
        // without a throws clause.
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void versionCheckAndPages() {
        loginAs("13812345678", "小明");
        UserInfoActivity activity = openProfile();
        // the upgrade server is not here: the SDK's own answer is seen through its listener
        List<String> answers = new ArrayList<>();
        // Each callback records its name; the first answer must be upgrading with manual true,
        // since the click asks by hand.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            public void onUpgradeFailed(boolean manual) { answers.add("failed"); }
            public void onUpgradeSuccess(boolean manual) { answers.add("success"); }
            public void onUpgradeNoVersion(boolean manual) { answers.add("no version"); }
            public void onUpgrading(boolean manual) { answers.add("upgrading " + manual); }
            public void onDownloadCompleted(boolean manual) { answers.add("downloaded"); }
        };
        try {
            activity.findViewById(R.id.user_info_version_ll).performClick();
            waitUntil(() -> !answers.isEmpty());
        } finally {
            // The listener is a static field, so it is reset even when the wait fails, to keep it
            // away from later tests.
            Beta.upgradeStateListener = null;
        }
        assertEquals("upgrading true", answers.get(0));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.user_info_user_agreement_txt).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // Both pages are local assets, opened in BrowserActivity through the url extra.
        assertEquals("file:///android_asset/user_agreement.html", page.getStringExtra("url"));
        activity.findViewById(R.id.user_info_privacy_policy_txt).performClick();
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/privacy_policy.html", page.getStringExtra("url"));
    }

    @Test
    public void logoutThroughTheConfirmDialog() {
        loginAs("13812345678", "小明");
        UserInfoActivity activity = openProfile();
        activity.findViewById(R.id.user_info_logout_txt).performClick();
        // The negative button keeps the login; the positive one below logs out, broadcasts
        // ACTION_LOGOUT and finishes the screen.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(app.isLogin());

        activity.findViewById(R.id.user_info_logout_txt).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.isLogin());
        assertTrue(sent("com.zalvolio.wyh.action.ACTION_LOGOUT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAccount() {
        Store.User me = loginAs("13812345678", "小明");
        UserInfoActivity activity = openProfile();
        activity.findViewById(R.id.user_info_delete_account_txt).performClick();
        // Confirming files a type 2 feedback and ends the user's sessions before the screen
        // finishes.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitUntil(activity::isFinishing);

        assertEquals(string(R.string.delete_account_successful), lastToast());
        assertFalse(app.isLogin());
        assertTrue(sent("com.zalvolio.wyh.action.ACTION_LOGOUT"));
        Store.Feedback f = stub.store.feedbacks.get(0);
        assertEquals(me.id + " 2 注销账号", f.uid + " " + f.type + " " + f.content);
        // containsValue checks that no stored token still maps to the user's id.
        assertFalse(stub.store.accessTokens.containsValue(me.id));
    }

    @Test
    public void closeAccountRefusedKeepsTheLogin() {
        loginAs("13812345678", "小明");
        UserInfoActivity activity = openProfile();
        stub.store.accessTokens.clear(); // the session ended on the server
        activity.findViewById(R.id.user_info_delete_account_txt).performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The refusal shows a toast, keeps the local login and the screen, and stores no feedback.
        waitUntil(() -> "请先登录".equals(lastToast()));
        assertTrue(app.isLogin());
        assertFalse(activity.isFinishing());
        assertTrue(stub.store.feedbacks.isEmpty());
    }
}
