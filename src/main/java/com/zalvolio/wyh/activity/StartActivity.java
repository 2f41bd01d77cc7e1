/*
 * Shows a splash screen that, on first launch, holds the user at a non-cancelable consent dialog
 * and, once consent is stored in preferences, goes on to a runtime permission check. The check
 * either proceeds directly or asks for storage and location permissions at most once per stored
 * time window. Whether permissions are granted or denied, the flow ends in next(), which calls
 * app.initBuglyUmeng() and opens MainActivity after a delay. The isBack flag, set when back is
 * pressed, is shared with that delayed task so it does not open MainActivity after the user has
 * left.
 */
package com.zalvolio.wyh.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.util.StatusBarUtil;

/**
 * 开屏页
 */

public class StartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Delay in ms between next() and opening MainActivity.
     */
    private final static int WAIT_TIME = 1000;

    /**
     * Request code matched in onRequestPermissionsResult; unrelated to WAIT_TIME despite the same
     * value.
     */
    private final static int REQUEST_CODE_PERMISSION = 1000;

    private Dialog uappDialog;

    /**
     * Set in onBackPressed and read by the delayed task in next(), so MainActivity is not started
     * after back has closed the splash.
     */
    private boolean isBack = false;

    /**
     * Created during construction on the main thread, so its tasks run on the main looper.
     */
    private Handler osHandler       = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.transparent);
        StatusBarUtil.setAndroidNativeLightStatusBar(this, false);
        setContentView(R.layout.activity_start);
        // A stored true means consent was given earlier, so the dialog is skipped; a missing value
        // defaults to false and the dialog is shown.
        if (app.getPreferenceHandler().getBoolean(Constants.SP_UAPP_FLOG, false)) {
            checkPermission();
        } else {
            showUAPPDialog();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uapp_dialog_agree_txt:
                if (uappDialog != null && uappDialog.isShowing()) uappDialog.dismiss();
                // Consent is persisted before checkPermission(), so later launches skip the
                // dialog.
                app.getPreferenceHandler().putValue(Constants.SP_UAPP_FLOG, true);
                checkPermission();
                break;
            case R.id.uapp_dialog_disagree_txt:
                if (uappDialog != null && uappDialog.isShowing()) uappDialog.dismiss();
                // Nothing is stored on refusal, so the dialog shows again on the next launch.
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Proceeds whatever grantResults hold, so denial does not block entry to MainActivity.
            next();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes the activity; the flag then stops the pending task in
        // next() from opening MainActivity.
        isBack = true;
    }

    private void checkPermission() {
        // Below API 23 permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int pWrite    = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int pRead     = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int pLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int pCLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (pWrite == PackageManager.PERMISSION_GRANTED
                    && pRead == PackageManager.PERMISSION_GRANTED
                    && pLocation == PackageManager.PERMISSION_GRANTED
                    && pCLocation == PackageManager.PERMISSION_GRANTED) {
                next();
            } else {
                long sMill = System.currentTimeMillis();
                // The end time defaults to 0, so the prompt is shown the first time permissions
                // are missing. Example: asking at time T stores T plus the window, and a launch
                // before that time skips the prompt and goes straight to next().
                if (sMill > app.getPreferenceHandler().getLong(Constants.SP_PERMISSION_ASK_END_TIME, 0)) {
                    // The seven-day window in ms (604,800,000) still fits in an int before being
                    // added to the long time.
                    app.getPreferenceHandler().putValue(Constants.SP_PERMISSION_ASK_END_TIME, sMill + DefConfig.PERMISSION_AVOID_ASK_TIME);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
                } else {
                    next();
                }
            }
        } else {
            next();
        }
    }

    private void next() {
        app.initBuglyUmeng();
        // Runs after WAIT_TIME ms; if back was pressed in the meantime, nothing is started.
        osHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isBack) {
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                }
            }
        }, WAIT_TIME);
    }

    private void showUAPPDialog() {
        uappDialog = new Dialog(this, R.style.BlankDialog);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_uapp_layout, null);
        uappDialog.setContentView(contentView);
        // Neither back nor an outside tap closes the dialog, so the user must choose agree or
        // disagree in onClick.
        uappDialog.setCancelable(false);
        uappDialog.setCanceledOnTouchOutside(false);
        uappDialog.show();
        TextView contentText = contentView.findViewById(R.id.uapp_dialog_content_txt);
        contentView.findViewById(R.id.uapp_dialog_disagree_txt).setOnClickListener(this);
        contentView.findViewById(R.id.uapp_dialog_agree_txt).setOnClickListener(this);
        String contentStr        = getString(R.string.uapp_content);
        SpannableString contentSp = new SpannableString(contentStr);
        // Offsets 71-77 and 79-85 index into the uapp_content string, which must be at least 85
        // chars long or setSpan throws IndexOutOfBoundsException. Each range gets a color span and
        // a clickable span that opens a bundled HTML asset.
        contentSp.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(this, R.color.main)), 71, 77, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSp.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                app.gotoBrowserActivity(StartActivity.this, "file:///android_asset/user_agreement.html");
            }
        }, 71, 77, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSp.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(this, R.color.main)), 79, 85, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSp.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                app.gotoBrowserActivity(StartActivity.this, "file:///android_asset/privacy_policy.html");
            }
        }, 79, 85, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(contentSp);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
