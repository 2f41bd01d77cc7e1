/*
 * Collects free-text feedback and submits it with the user's access token. A text watcher stores
 * the latest text in content, shows a counter of typed characters against the
 * input_content_max_length resource, and enables Submit only while the text is non-empty. A
 * successful submit shows a toast and closes the screen; a failure shows the error and keeps it
 * open.
 */
package com.zalvolio.wyh.activity.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.util.StatusBarUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Latest text of the box; it stays null until the first edit, which is also when Submit can
     * first be enabled.
     */
    private String content;
    private TextView wordNumberTextView;
    private TextView submitTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_feedback);

        findViewById(R.id.feedback_back_imgBtn).setOnClickListener(this);

        submitTextView = findViewById(R.id.feedback_submit_txt);
        submitTextView.setOnClickListener(this);

        EditText contentEditText = findViewById(R.id.feedback_content_edt);
        wordNumberTextView = findViewById(R.id.feedback_word_number_txt);

        // Submit begins disabled, because nothing has been typed yet.
        setSubmitTextViewEnabled(false);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                content = contentEditText.getText().toString();
                // Length in String chars; for example, 12 typed characters display as 12/ followed
                // by the resource limit.
                int count = content.length();
                // The limit is only displayed here; this code does not cap the text.
                wordNumberTextView.setText(count + "/" + getResources().getInteger(R.integer.input_content_max_length));
                setSubmitTextViewEnabled(count > 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_back_imgBtn:
                finish();
                break;
            case R.id.feedback_submit_txt:
                showLoadingDialog();
                // Sends the text held in content at the moment of the tap.
                API.getInstance().feedbackLogout(app.getAccessToken(), 1, content, new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        dismissLoadingDialog();
                        showToast(R.string.submit_successful);
                        // The screen closes only after success, so a failure leaves the typed text
                        // in place.
                        finish();
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        dismissLoadingDialog();
                        showHttpFailureView(error);
                    }
                });
                break;
        }
    }

    /**
     * Shows Submit as active (main colour) or inactive (subtext colour) along with its enabled
     * state.
     */
    private void setSubmitTextViewEnabled(boolean enabled) {
        if (submitTextView != null) {
            submitTextView.setEnabled(enabled);
            if (enabled) {
                submitTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));
            } else {
                submitTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));
            }
        }
    }
}
