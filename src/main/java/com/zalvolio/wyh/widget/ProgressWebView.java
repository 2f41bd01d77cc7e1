/*
 * The progress bar is a child of the WebView itself. A WebChromeClient drives the bar from the
 * load progress and forwards each received title to the listener. Installing a plain WebViewClient
 * keeps navigation inside the view. Calling setWebChromeClient later replaces this client, which
 * stops both the bar and the titles.
 */
package com.zalvolio.wyh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top while a page loads. Links open in this view,
 * and each page title is passed to the OnWebViewTitleCallBack.
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    private OnWebViewTitleCallBack onWebViewTitleCallBack;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3 dp to pixels, e.g. 9 px at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        // Position 0,0 in AbsoluteLayout params places the bar at the WebView's top-left corner.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 加载完成后隐藏进度条
                if (newProgress == 100) {
                    // Any value below 100 shows the bar again, so a new load or a redirect makes
                    // it reappear.
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Without a listener, titles are ignored.
                if (onWebViewTitleCallBack != null) {
                    onWebViewTitleCallBack.onTitleCallBack(title);
                }
            }
        });
    }

    public void setOnWebViewTitleCallBack(OnWebViewTitleCallBack onWebViewTitleCallBack) {
        this.onWebViewTitleCallBack = onWebViewTitleCallBack;
    }

    public interface OnWebViewTitleCallBack {
        /**
         * 网页标题
         *
         * @param str
         */
        void onTitleCallBack(String str);
    }
}
