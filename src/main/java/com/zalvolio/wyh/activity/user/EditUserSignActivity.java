/*
 * Lets the user edit their personal signature, which is stored as the User's introduction, and
 * returns the new text to the caller. The User comes from the launching intent; without one the
 * screen shows a data error and closes. A text watcher keeps userSign equal to the box and enables
 * Save only for non-empty text that differs from the stored introduction. Save posts userSign
 * through updateUserSign; on success it finishes with RESULT_OK and the text under
 * EXTRA_USER_SIGN.
 */
package com.zalvolio.wyh.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.model.user.User;
import com.zalvolio.wyh.util.StatusBarUtil;

public class EditUserSignActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Unchanged profile; its introduction decides whether an edit counts as a change.
     */
    private User user;

    /**
     * Signature text that Save posts; it follows every keystroke.
     */
    private String userSign;

    private TextView saveTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_edit_user_sign);

        findViewById(R.id.edit_user_sign_back_imgBtn).setOnClickListener(this);

        saveTextView = findViewById(R.id.edit_user_sign_save_txt);
        saveTextView.setOnClickListener(this);

        EditText userSignEditText = findViewById(R.id.edit_user_sign_edt);

        user = (User) getIntent().getSerializableExtra(Constants.EXTRA_USER_ITEM);
        if (user == null) {
            showToast(R.string.data_error);
            finish();
        } else {
            // Disabled first, since the box has not been edited.
            setSaveTextViewEnabled(false);

            // Registered before the stored signature is inserted, so that insertion runs the
            // watcher once and leaves Save disabled because the text matches the introduction.
            userSignEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the box, or restoring the original text, disables Save again.
                    userSign = userSignEditText.getText().toString();
                    if (!TextUtils.isEmpty(userSign) && !userSign.equals(user.getIntroduction())) {
                        setSaveTextViewEnabled(true);
                    } else {
                        setSaveTextViewEnabled(false);
                    }
                }
            });

            userSign = user.getIntroduction();
            // With no stored introduction, the box starts empty and userSign keeps that empty
            // value.
            if (!TextUtils.isEmpty(userSign)) {
                userSignEditText.setText(userSign);
                userSignEditText.setSelection(userSign.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_user_sign_back_imgBtn:
                finish();
                break;
            case R.id.edit_user_sign_save_txt:
                showLoadingDialog();
                API.getInstance().updateUserSign(app.getAccessToken(), userSign, new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        dismissLoadingDialog();
                        Intent resultIntent = new Intent();
                        // The caller reads the saved text from this extra rather than from a fresh
                        // User.
                        resultIntent.putExtra(Constants.EXTRA_USER_SIGN, userSign);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        dismissLoadingDialog();
                        // A failed save keeps the screen and the typed text, ready for another
                        // try.
                        showHttpFailureView(error);
                    }
                });
                break;
        }
    }

    /**
     * Keeps Save's enabled state and its colour (main when enabled, subtext when disabled) in
     * step.
     */
    private void setSaveTextViewEnabled(boolean enabled) {
        if (saveTextView != null) {
            saveTextView.setEnabled(enabled);
            if (enabled) {
                saveTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));
            } else {
                saveTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));
            }
        }
    }
}
