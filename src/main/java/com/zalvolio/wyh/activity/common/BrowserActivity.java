/*
 * Loads the URL passed in EXTRA_URL into a progress web view with JavaScript on, and puts the page
 * title in the header as the view reports it. The back button closes the screen.
 */
package com.zalvolio.wyh.activity.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.widget.ProgressWebView;

public class BrowserActivity extends BaseActivity implements View.OnClickListener {
    private ProgressWebView webView;
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_browser);
        findViewById(R.id.browser_back_imgBtn).setOnClickListener(this);
        titleTextView = findViewById(R.id.browser_title_txt);
        webView = findViewById(R.id.browser_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra(Constants.EXTRA_URL);
        // With no URL the view stays blank, and the header keeps its layout text.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        webView.setOnWebViewTitleCallBack(new ProgressWebView.OnWebViewTitleCallBack() {
            @Override
            public void onTitleCallBack(String str) {
                // Empty titles are skipped, so the header keeps the last title it was given.
                if (!TextUtils.isEmpty(str)) {
                    titleTextView.setText(str);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.browser_back_imgBtn: {
                this.finish();
            }
            break;
        }
    }
}
