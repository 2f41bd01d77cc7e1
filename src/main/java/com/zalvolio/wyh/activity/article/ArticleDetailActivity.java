/*
 * Shows one article fetched by id, with its HTML body, like and comment counts, and a paged list
 * of reviews under it. onCreate reads the id from the intent and requests the article. The article
 * reply fills the views and loads the HTML. When the HTML reaches full progress, the first review
 * page is requested, and load-more requests fetch later pages. Liking, publishing and reply-count
 * broadcasts change the shared article and reviewList in place and redraw only the affected views.
 * The focus handler and the WebView progress callback work together to scroll a TYPE_REVIEW launch
 * down to the reviews.
 */
package com.zalvolio.wyh.activity.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.review.ReviewReplyActivity;
import com.zalvolio.wyh.adapter.review.ReviewReplyAdapter;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.listener.ReviewReplyListener;
import com.zalvolio.wyh.model.article.Article;
import com.zalvolio.wyh.model.review.Review;
import com.zalvolio.wyh.model.review.ReviewListData;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.util.StringUtil;
import com.zalvolio.wyh.util.SystemUtil;
import com.zalvolio.wyh.widget.NoScrollListView;
import com.zalvolio.wyh.widget.NoScrollWebView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, ReviewReplyListener {
    /**
     * Modes for getReviewList. INIT shows and dismisses the loading dialog, LOAD_MORE finishes the
     * refresh footer and steps the page back on failure, and HIDE_REFRESH does neither.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_LOAD_MORE = 1;
    public static final int GET_TYPE_HIDE_REFRESH = 2;

    /**
     * Targets for setScrollTo. Tapping the comment count flips between them.
     */
    public static final int SCROLL_VIEW_TOP = 0;
    public static final int SCROLL_VIEW_REVIEW = 1;

    /**
     * Read from the intent in onCreate. TYPE_REVIEW is used only by onWindowFocusChanged, which
     * sets it back to TYPE_ITEM once done.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_REVIEW = 1;

    /**
     * Null until getArticleDetail gets a parseable reply. The like and comment-count listeners are
     * attached only after that, in initView.
     */
    private Article article;

    private RefreshLayout refreshLayout;
    private ScrollView scrollView;
    private TextView titleTextView, timeTextView;
    private NoScrollWebView contentWebView;

    private TextView likeTextView, commentTextView;

    private TextView reviewTitleTextView;
    private NoScrollListView reviewListView;
    private LinearLayout reviewLayout, reviewFocusableLayout;
    private EditText reviewEditText;
    private TextView publishTextView;

    /**
     * Page requested by the next getReviewList call. Publishing a review resets it to the start
     * value.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;
    private List<Review> reviewList;
    private ReviewReplyAdapter reviewAdapter;

    /**
     * True while the text input bar is shown in place of the plain review bar. The back key and a
     * successful publish both clear it.
     */
    private boolean reviewFocusableFlog = false;
    private int type, scrollViewTo = SCROLL_VIEW_TOP;
    /**
     * Guards the one-time start of the review list. The WebView can report full progress more than
     * once.
     */
    private boolean webViewLoadFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_article_detail);
        findViewById(R.id.article_detail_back_imgBtn).setOnClickListener(this);
        findViewById(R.id.article_detail_share_imgBtn).setOnClickListener(this);

        refreshLayout = findViewById(R.id.article_detail_refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is never used here. Load-more stays off until a review page reports more
        // rows than are held.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        scrollView = findViewById(R.id.article_detail_scrollView);

        titleTextView = findViewById(R.id.article_detail_title_txt);
        timeTextView = findViewById(R.id.article_detail_time_txt);
        contentWebView = findViewById(R.id.article_detail_content_webView);
        findViewById(R.id.article_detail_review_txt).setOnClickListener(this);
        likeTextView = findViewById(R.id.article_detail_like_txt);
        commentTextView = findViewById(R.id.article_detail_comment_txt);

        reviewTitleTextView = findViewById(R.id.article_detail_review_title_txt);
        reviewListView = findViewById(R.id.article_detail_review_listView);
        reviewLayout = findViewById(R.id.article_detail_review_ll);
        reviewFocusableLayout = findViewById(R.id.article_detail_review_focusable_ll);
        reviewEditText = findViewById(R.id.article_detail_review_focusable_edt);
        publishTextView = findViewById(R.id.article_detail_review_publish_txt);
        publishTextView.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_REVIEW_REPLY_CHANGE);
        // Only senders holding the app permission can reach this receiver. The receiver is a field
        // initializer, so it already exists when onCreate runs.
        registerReceiver(articleDetailBroadcastReceiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);

        String id = getIntent().getStringExtra(Constants.EXTRA_ARTICLE_ID);
        type = getIntent().getIntExtra(Constants.EXTRA_ARTICLE_DETAIL_TYPE, TYPE_ITEM);
        // Without an id nothing can be fetched, so the screen closes at once.
        if (TextUtils.isEmpty(id)) {
            showToast(R.string.data_error);
            finish();
        } else {
            getArticleDetail(id);
        }
    }

    @Override
    public void onClick(View view) {
        // The like and comment-count views are added to this listener only in initView, so their
        // cases always see a non-null article.
        switch (view.getId()) {
            case R.id.article_detail_back_imgBtn: //返回按钮
                finish();
                break;

            case R.id.article_detail_like_txt: //点赞
                // checkLogin decides whether the like goes ahead; when it does not, nothing
                // changes.
                if (app.checkLogin(this)) {
                    // Kept so that a failed request can put the count back.
                    final String thumpUp = article.getThump_up();
                    if ("1".equals(article.getIs_thumbsUp())) {
                        article.setIs_thumbsUp("0");
                        // Like state and count change on screen at once, before the request
                        // returns; a failed request puts both back and sends no broadcast.
                        int like = StringUtil.strToInt(article.getThump_up()) - 1;
                        // Keeps the shown count from going negative. For example, a stored count
                        // of "0" gives -1, which is shown and stored as 0.
                        like = like >= 0 ? like : 0;
                        article.setThump_up(String.valueOf(like));
                        app.setLikeView(likeTextView, "0", like);
                        API.getInstance().unLikeArticle(app.getAccessToken(), article.getId(), new HttpCallBack() {
                            @Override
                            public void onHttpSuccess(String content) {
                                app.sendUserInfoChangeBroadcast();
                                app.sendArticleLikeChangeBroadcast(article.getId(), "0");
                            }

                            @Override
                            public void onHttpFailure(HttpError error) {
                                article.setIs_thumbsUp("1");
                                article.setThump_up(thumpUp);
                                app.setLikeView(likeTextView, "1", StringUtil.strToInt(thumpUp));
                                showHttpFailureView(error);
                            }
                        });
                    } else {
                        article.setIs_thumbsUp("1");
                        // The local change is undone by onHttpFailure, using the saved thumpUp
                        // string.
                        int like = StringUtil.strToInt(article.getThump_up()) + 1;
                        article.setThump_up(String.valueOf(like));
                        app.setLikeView(likeTextView, "1", like);
                        API.getInstance().likeArticle(app.getAccessToken(), article.getId(), new HttpCallBack() {
                            @Override
                            public void onHttpSuccess(String content) {
                                app.sendUserInfoChangeBroadcast();
                                app.sendArticleLikeChangeBroadcast(article.getId(), "1");
                            }

                            @Override
                            public void onHttpFailure(HttpError error) {
                                article.setIs_thumbsUp("0");
                                article.setThump_up(thumpUp);
                                app.setLikeView(likeTextView, "0", StringUtil.strToInt(thumpUp));
                                showHttpFailureView(error);
                            }
                        });
                    }
                }
                break;

            case R.id.article_detail_comment_txt: //滚动文本到评论框
                // Each tap sends the scroll to the other target. The first tap goes to the
                // reviews, the next back to the top.
                if (scrollViewTo == SCROLL_VIEW_REVIEW) {
                    scrollViewTo = SCROLL_VIEW_TOP;
                } else {
                    scrollViewTo = SCROLL_VIEW_REVIEW;
                }
                setScrollTo();
                break;

            case R.id.article_detail_review_txt: //切换评论输入框
                if (app.checkLogin(this)) {
                    // Toggles between the plain bar and the input bar; initReviewView applies the
                    // new state and the keyboard.
                    reviewFocusableFlog = !reviewFocusableFlog;
                    initReviewView();
                }
                break;

            case R.id.article_detail_review_publish_txt: //发表评论
                // An empty text sends nothing. The watcher in initView also disables the publish
                // view when the text is empty.
                String content = reviewEditText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    publishReview(content);
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // An activity opened with TYPE_REVIEW scrolls to the reviews on each focus gain until the
        // article HTML has loaded (the first review page then loads behind the loading dialog,
        // whose dismissal gives the last focus gain); later focus gains leave the user's scroll.
        if (type == TYPE_REVIEW) {
            // Repeated on each focus change while type is TYPE_REVIEW, because the review title's
            // position is only final after the HTML and list are laid out.
            scrollViewTo = SCROLL_VIEW_REVIEW;
            setScrollTo();
            if (webViewLoadFinish && hasFocus) {
                type = TYPE_ITEM;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the input bar open, the back key only closes it and hides the keyboard. A second
        // back press leaves the screen.
        if (reviewFocusableFlog){
            reviewFocusableFlog = false;
            initReviewView();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch keeps onDestroy from failing in that case.
        try {
            unregisterReceiver(articleDetailBroadcastReceiver);
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Incremented before the request; a failure steps it back, so the next load-more asks for
        // the same page again.
        pageIndex++;
        // The callback finishes the footer animation either way.
        getReviewList(GET_TYPE_LOAD_MORE);
    }

    @Override
    public void onReviewReply(int position) {
        // Ignores positions outside the current list, for example after a publish has cleared it
        // and the reload has not returned yet.
        if (reviewList != null && position < reviewList.size()) {
            Intent intent = new Intent(this, ReviewReplyActivity.class);
            // Content type 2 matches the value that getReviewList and publishReview send with the
            // article id.
            intent.putExtra(Constants.EXTRA_REVIEW_CONTENT_TYPE, 2);
            intent.putExtra(Constants.EXTRA_REVIEW_ITEM, reviewList.get(position));
            intent.putExtra(Constants.EXTRA_REVIEW_ID, article.getId());
            startActivity(intent);
        }
    }

    //接收评论回复改变的广播
    private BroadcastReceiver articleDetailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ACTION_REVIEW_REPLY_CHANGE.equals(intent.getAction())) {
                String reviewId = intent.getStringExtra(Constants.EXTRA_REVIEW_ID);
                // A missing status extra counts as an increase.
                boolean change = intent.getBooleanExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, true);
                reviewChange(reviewId, change);
            }
        }
    };

    private void setScrollTo() {
        if (scrollViewTo == SCROLL_VIEW_REVIEW) {
            // The target is the review title's top within its parent, so the title lands at the
            // top of the visible area.
            scrollView.smoothScrollTo(0, reviewTitleTextView.getTop());
        } else {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 获取专栏详情
     *
     * @param id 专栏id
     */
    private void getArticleDetail(String id) {
        // Both callbacks dismiss the dialog, so it never stays up after the request ends.
        showLoadingDialog();
        API.getInstance().getArticleDetail(app.getAccessToken(), id, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String content) {
                dismissLoadingDialog();
                // A null parse result leaves every view unfilled and adds no listeners, so like
                // and comment taps do nothing.
                article = JSON.parseObject(content, Article.class);
                if (article != null) {
                    initView();
                } else {
                    showToast(R.string.data_error);
                }
            }

            @Override
            public void onHttpFailure(HttpError error) {
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }

    private void initView() {
        titleTextView.setText(ValueHandler.unEmpty(article.getTitle(), getString(R.string.empty_value)));
        timeTextView.setText(TimeHandler.formatAddTime(article.getAddtime()));

        WebSettings webSettings = contentWebView.getSettings();
        // JavaScript runs in the article HTML. Zoom and its controls are switched off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Returning true after loading the URL keeps every link inside this WebView rather than
        // handing it to another app.
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                contentWebView.loadUrl(url);
                return true;
            }
        });
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is dismissed on each full-progress report, including those from links
                // opened later.
                if (newProgress >= 100) {
                    dismissLoadingDialog();
                    if (!webViewLoadFinish){
                        // The review list is created only here, after the article HTML has
                        // finished loading; until then reviewList is null, and onReviewReply,
                        // reviewChange and publishReview check for that.
                        reviewList = new ArrayList<>();
                        getReviewList(GET_TYPE_INIT);
                        webViewLoadFinish = true;
                    }
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // The HTML is loaded with no base URL, so it is fetched from nothing but the string
        // itself.
        contentWebView.loadDataWithBaseURL(null, StringUtil.formatHtml(article.getContent()), "text/html", "utf-8", null);

        // The like state string is passed as is ("1" means liked, the same value the click handler
        // tests).
        app.setLikeView(likeTextView, article.getIs_thumbsUp(), StringUtil.strToInt(article.getThump_up()));
        likeTextView.setOnClickListener(this);
        commentTextView.setText(ValueHandler.unEmpty(article.getComment_num(), "0"));
        commentTextView.setOnClickListener(this);
        // Called here with the flag still false, so the plain review bar is shown and the keyboard
        // hidden.
        initReviewView();
        // Keeps the publish view enabled only while the input has text. Clearing the text after a
        // publish disables it again.
        reviewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = reviewEditText.getText().length();
                setPublishTextViewEnabled(length > 0);
            }
        });
    }

    /**
     * 获取评论列表
     *
     * @param getType 0:初始化，1:加载下一页，2:发表评论后重新加载
     */
    private void getReviewList(int getType) {
        // Only the first load shows the dialog. A reload after publishing runs with no dialog or
        // footer, since its mode matches neither branch.
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        // The 2 passed with the article id is the same content getType publishReview sends, so list
        // and publish refer to the same review set; pages are 10 items each, starting at pageIndex
        // 1.
        API.getInstance().getReviewList(article.getId(), 2, pageIndex,
                DefConfig.PAGE_SIZE, new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String content) {
                        if (getType == GET_TYPE_INIT) {
                            dismissLoadingDialog();
                        } else if (getType == GET_TYPE_LOAD_MORE) {
                            refreshLayout.finishLoadMore(true);
                        }
                        ReviewListData data = JSON.parseObject(content, ReviewListData.class);
                        // An empty or unparseable page adds nothing. For a first load,
                        // initListView then shows a count of 0 and hides the list.
                        if (data == null || data.getList() == null || data.getList().size() == 0){
                            if (getType == GET_TYPE_LOAD_MORE) {
                                showToast(R.string.no_more);
                            }
                        }else {
                            //显示评论数量
                            reviewTitleTextView.setText(getString(R.string.review) + " " + data.getCommentNum());
                            reviewList.addAll(data.getList());
                        }

                        // Load-more stays on only while fewer items are held than the server's row
                        // count. For example, 20 held of "25" keeps it on, and 25 of "25" turns it
                        // off; a null parse result turns it off.
                        if (data == null || reviewList.size() >= StringUtil.strToInt(data.getRow_count())) {
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            refreshLayout.setEnableLoadMore(true);
                        }

                        // Runs on every successful page, so a cleared list after a publish is
                        // redrawn from the reloaded items.
                        initListView();
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        if (getType == GET_TYPE_INIT) {
                            dismissLoadingDialog();
                        } else if (getType == GET_TYPE_LOAD_MORE) {
                            refreshLayout.finishLoadMore(false);
                            pageIndex--;
                        }
                        showHttpFailureView(error);
                    }
                });
    }

    /**
     * 初始化评论列表
     */
    private void initListView() {
        // An empty list hides the ListView and overwrites the title with a zero count.
        if (reviewList == null || reviewList.size() == 0) {
            reviewTitleTextView.setText(getString(R.string.review) + " 0");
            reviewListView.setVisibility(View.GONE);
        } else {
            reviewListView.setVisibility(View.VISIBLE);
            // The adapter is created once with the shared reviewList. Later calls pass the same
            // list to refresh so added or cleared items are shown.
            if (reviewAdapter == null) {
                reviewAdapter = new ReviewReplyAdapter(this, reviewList, ReviewReplyAdapter.LEVEL_1);
                reviewListView.setAdapter(reviewAdapter);
            } else {
                reviewAdapter.refresh(reviewList);
            }
        }
    }

    /**
     * 设置评论条样式
     */
    private void initReviewView() {
        // Exactly one of the two bars is visible at a time. The keyboard follows the input bar.
        if (reviewFocusableFlog) {
            reviewLayout.setVisibility(View.GONE);
            reviewFocusableLayout.setVisibility(View.VISIBLE);
            SystemUtil.showInput(this, reviewEditText);
        } else {
            reviewLayout.setVisibility(View.VISIBLE);
            reviewFocusableLayout.setVisibility(View.GONE);
            SystemUtil.hideInput(this);
        }
    }

    private void setPublishTextViewEnabled(boolean enabled) {
        // The null check covers calls that might come before onCreate has looked up the view.
        if (publishTextView != null) {
            publishTextView.setEnabled(enabled);
            if (enabled) {
                publishTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));
            } else {
                publishTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));
            }
        }
    }

    /**
     * 发表评论
     *
     * @param content 评论内容
     */
    private void publishReview(String content) {
        // Without a loaded article there is no id to post under, so nothing is sent.
        if (article == null) {
            return;
        }
        showLoadingDialog();
        API.getInstance().publishReview(app.getAccessToken(), article.getId(), 2,
                content, new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String content) {
                        dismissLoadingDialog();
                        showToast(R.string.review_successful);
                        // The text watcher sees this change and disables the publish view.
                        reviewEditText.setText("");
                        reviewFocusableFlog = false;
                        initReviewView();
                        // Before the article HTML has loaded there is no list yet; its first load,
                        // which follows, brings the new review too.
                        if (reviewList != null) {
                            reviewList.clear();
                            // The whole list is fetched again from the first page instead of
                            // inserting the new review locally, so order and counts come from the
                            // server.
                            pageIndex = DefConfig.PAGE_INDEX_START;
                            getReviewList(GET_TYPE_HIDE_REFRESH);
                        }

                        //文章评论数加1
                        int count = StringUtil.strToInt(article.getComment_num()) + 1;
                        article.setComment_num(String.valueOf(count));
                        commentTextView.setText(ValueHandler.unEmpty(article.getComment_num(), "0"));
                        app.sendUserInfoChangeBroadcast();
                        app.sendArticleReviewChangeBroadcast(article.getId(), true);
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        dismissLoadingDialog();
                        showHttpFailureView(error);
                    }
                });
    }

    /**
     * 评论回复数改变时更新计数
     *
     * @param reviewId 评论id
     * @param change   减1或者加1
     */
    public void reviewChange(String reviewId, boolean change) {
        //专栏评论数加1或减1
        int count = StringUtil.strToInt(article.getComment_num());
        // The article's comment total moves by one either way, whether or not the review is in the
        // loaded list.
        if (change) {
            count++;
        } else {
            count--;
        }
        article.setComment_num(String.valueOf(count));
        commentTextView.setText(ValueHandler.unEmpty(article.getComment_num(), "0"));

        // The review's own reply count is updated only when it is in the loaded list; the first
        // match by id is used.
        if (!TextUtils.isEmpty(reviewId) && reviewList != null && reviewList.size() > 0) {
            int childPosition = -1;
            for (int i = 0; i < reviewList.size(); i++) {
                if (reviewId.equals(reviewList.get(i).getId())) {
                    childPosition = i;
                    break;
                }
            }
            if (childPosition != -1) {
                int firstVisiblePosition = reviewListView.getFirstVisiblePosition();
                // ListView children cover only the visible rows, so the child index is the list
                // position minus the first visible position. For example, position 7 with first
                // visible 5 gives child 2.
                TextView textView = reviewListView.getChildAt(childPosition -
                        firstVisiblePosition).findViewById(R.id.i_review_reply_count_txt);
                int replyCount = StringUtil.strToInt(reviewList.get(childPosition).getReplyNumber());
                if (change) {
                    replyCount++;
                } else {
                    replyCount--;
                }
                reviewList.get(childPosition).setReplyNumber(String.valueOf(replyCount));
                // The new count is written to the model item as well as the view, so the adapter
                // shows it again when the row is rebound.
                app.setReviewReplyCount(textView, replyCount);
            }
        }
    }
}
