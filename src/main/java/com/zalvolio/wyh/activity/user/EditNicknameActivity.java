/*
 * Lets the user change their nickname, starting from the User passed in the launching intent, and
 * hands the new value back to the caller. A text watcher copies the box into the nickname field
 * and enables Save only when the text is non-empty and differs from the stored nickname. Save
 * sends that field to updateUserNickname; on success the activity finishes with RESULT_OK and the
 * nickname under EXTRA_USER_NICKNAME. Without a User it shows a data error and closes.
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

public class EditNicknameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Profile as it was when the screen opened; its nickname is the baseline every edit is
     * compared against.
     */
    private User user;

    /**
     * Text that Save will send; it is refreshed on every edit.
     */
    private String nickname;

    private TextView saveTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_edit_nickname);

        findViewById(R.id.edit_nickname_back_imgBtn).setOnClickListener(this);

        saveTextView = findViewById(R.id.edit_nickname_save_txt);
        saveTextView.setOnClickListener(this);

        EditText nicknameEditText = findViewById(R.id.edit_nickname_edt);

        user = (User) getIntent().getSerializableExtra(Constants.EXTRA_USER_ITEM);
        if (user == null) {
            showToast(R.string.data_error);
            finish();
        } else {
            // Save starts disabled, because nothing has been changed yet.
            setSaveTextViewEnabled(false);

            // The watcher is attached before the current nickname is filled in, so the setText
            // below runs it once; the text then equals the stored nickname and Save stays
            // disabled.
            nicknameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    nickname = nicknameEditText.getText().toString();
                    if (!TextUtils.isEmpty(nickname) && !nickname.equals(user.getNickname())) {
                        setSaveTextViewEnabled(true);
                    } else {
                        setSaveTextViewEnabled(false);
                    }
                }
            });

            nickname = user.getNickname();
            // An empty stored nickname leaves the box blank.
            if (!TextUtils.isEmpty(nickname)) {
                nicknameEditText.setText(nickname);
                nicknameEditText.setSelection(nickname.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_nickname_back_imgBtn:
                finish();
                break;
            case R.id.edit_nickname_save_txt:
                showLoadingDialog();
                API.getInstance().updateUserNickname(app.getAccessToken(), nickname, new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        dismissLoadingDialog();
                        Intent resultIntent = new Intent();
                        // The caller reads the new nickname from this extra; the User object held
                        // here is not updated.
                        resultIntent.putExtra(Constants.EXTRA_USER_NICKNAME, nickname);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        dismissLoadingDialog();
                        // On failure the screen stays open with the edited text, so the user can
                        // save again.
                        showHttpFailureView(error);
                    }
                });
                break;
        }
    }

    /**
     * Enables or disables Save and colours it main or subtext to match; it does nothing if the
     * view has not been found.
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
