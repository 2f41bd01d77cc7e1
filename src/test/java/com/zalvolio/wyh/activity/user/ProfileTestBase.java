package com.zalvolio.wyh.activity.user;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.AppTestBase;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.model.user.User;

import org.robolectric.Robolectric;

/** Opens the profile as the My tab does: with the User that getUserInfo gives, as user_item. */
public abstract class ProfileTestBase extends AppTestBase {

    /**
     * The profile the server returns for the stored token. Any failure fails the test.
     */
    protected User profile() {
        // A one-slot array, so the callback can hand its answer out.
        String[] result = new String[1];
        // the stored token, read past the app so that its field stays as it is (empty after a restart)
        String token = app.getPreferenceHandler().getString("access_token", "");
        API.getInstance().getUserInfo(token, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String json) {
                result[0] = json;
            }

            @Override
            public void onHttpFailure(HttpError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        // The answer arrives asynchronously, so this waits for it.
        waitUntil(() -> result[0] != null);
        return JSON.parseObject(result[0], User.class);
    }

    protected UserInfoActivity openProfile() {
        Intent intent = new Intent(app, UserInfoActivity.class).putExtra("user_item", profile());
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }
}
