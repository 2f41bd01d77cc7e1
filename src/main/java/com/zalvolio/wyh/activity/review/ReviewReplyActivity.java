/*
 * Shows one review passed in through the launching intent, loads its replies page by page and lets
 * a logged-in user post a new reply to it. onCreate fills the review header from the intent
 * extras, then getReviewList appends each fetched page to reviewList and initListView binds that
 * list to the adapter. replyFocusableFlog decides whether the plain reply bar or the text input is
 * visible, and initReviewView applies that choice. A successful publish clears the list, resets
 * pageIndex and reloads from the first page, bumps the shown reply count and sends change
 * broadcasts.
 */
package com.zalvolio.wyh.activity.review;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.adapter.review.ReviewReplyAdapter;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.listener.ReviewReplyListener;
import com.zalvolio.wyh.model.review.Review;
import com.zalvolio.wyh.model.review.ReviewListData;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.util.StringUtil;
import com.zalvolio.wyh.util.SystemUtil;
import com.zalvolio.wyh.widget.NoScrollListView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ReviewReplyActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, ReviewReplyListener {

    /**
     * Request modes for getReviewList: INIT shows and hides the loading dialog, LOAD_MORE closes
     * the load-more footer, and HIDE_REFRESH (used after publishing) does neither, so the reload
     * happens silently.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_LOAD_MORE = 1;
    public static final int GET_TYPE_HIDE_REFRESH = 2;

    private RefreshLayout refreshLayout;
    private List<Review> reviewList;
    private ReviewReplyAdapter replyAdapter;
    /**
     * Page currently requested; onLoadMore raises it, a failed load-more lowers it again, and a
     * successful publish resets it to the start page.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;

    private int reviewContentType;
    private String reviewId;
    private Review ownerReview;

    private TextView titleTextView;
    private TextView replyTitleTextView;
    private NoScrollListView replyListView;
    private LinearLayout replyLayout;
    private LinearLayout replyFocusableLayout;
    private EditText replyEditText;
    private TextView publishTextView;

    /**
     * True while the input layout is shown; the reply text toggles it, and both back and a
     * successful publish set it to false.
     */
    private boolean replyFocusableFlog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The slide-in enter transition pairs with the exit transition applied in finish.
        overridePendingTransition(R.anim.page_down_up, R.anim.page_normal);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.activity_bg);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.activity_review_reply);

        // 关闭
        findViewById(R.id.review_reply_close_imgBtn).setOnClickListener(this);

        // 刷新控件(只用于加载更多)
        refreshLayout = findViewById(R.id.review_reply_refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is never used; load-more starts disabled and is turned on only after a
        // response reports more rows than the list holds.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        // 标题
        titleTextView = findViewById(R.id.review_reply_title_txt);
        // 用户头像
        ImageView userIconImageView = findViewById(R.id.review_reply_user_icon_img);
        // 用户昵称
        TextView nicknameTextView = findViewById(R.id.review_reply_nickname_txt);
        // 评论内容
        TextView contentTextView = findViewById(R.id.review_reply_content_txt);
        // 评论时间
        TextView timeTextView = findViewById(R.id.review_reply_time_txt);
        // 回复
        findViewById(R.id.review_reply_review_txt).setOnClickListener(this);
        // 回复数量标题
        replyTitleTextView = findViewById(R.id.review_reply_review_title_txt);
        // 回复列表
        replyListView = findViewById(R.id.review_reply_review_listView);
        // 回复布局(和输入框布局来回切换显示)
        replyLayout = findViewById(R.id.review_reply_review_ll);
        // 回复输入框布局
        replyFocusableLayout = findViewById(R.id.review_reply_review_focusable_ll);
        // 输入框
        replyEditText = findViewById(R.id.review_reply_review_focusable_edt);
        // 发布
        publishTextView = findViewById(R.id.review_reply_review_publish_txt);
        publishTextView.setOnClickListener(this);

        // Content type defaults to 1; after publishing, type 2 sends the article broadcast and any
        // other value sends the post broadcast.
        reviewContentType = getIntent().getIntExtra(Constants.EXTRA_REVIEW_CONTENT_TYPE, 1);
        reviewId = getIntent().getStringExtra(Constants.EXTRA_REVIEW_ID);
        ownerReview = (Review) getIntent().getSerializableExtra(Constants.EXTRA_REVIEW_ITEM);

        // Both the content id and the review object are required; otherwise the screen shows an
        // error toast and closes before any list or listener is set up.
        if (!TextUtils.isEmpty(reviewId) && ownerReview != null) {

            // 标题
            titleTextView.setText(ownerReview.getReplyNumber() + getString(R.string.reply_unit) + getString(R.string.reply));
            // 用户头像
            app.loaderUserIconThumbnail(ownerReview.getAvatar_url(), userIconImageView);
            // 用户昵称
            nicknameTextView.setText(ValueHandler.unEmpty(ownerReview.getNickname(), getString(R.string.empty_value)));
            // 评论内容
            String content = ownerReview.getContent();
            if (TextUtils.isEmpty(content)) {
                contentTextView.setVisibility(View.GONE);
            } else {
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(content);
            }
            // 时间
            timeTextView.setText(TimeHandler.formatAddTime(ownerReview.getAddtime()));

            // 回复
            replyTitleTextView.setText(getString(R.string.reply) + " " + ownerReview.getReplyNumber());

            // The list must exist before the first request because the success callback appends
            // into it.
            reviewList = new ArrayList<>();
            getReviewList(GET_TYPE_INIT);

            // The flag starts false, so this shows the reply bar and hides the keyboard.
            initReviewView();

            replyEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Publishing is enabled only while the input holds at least one character, and
                    // it is re-evaluated on every edit.
                    int length = replyEditText.getText().length();
                    setPublishTextViewEnabled(length > 0);
                }
            });
        } else {
            showToast(R.string.data_error);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.review_reply_close_imgBtn:
                finish();
                break;
            case R.id.review_reply_review_txt:
                // Only a logged-in user may switch between the reply bar and the input; each tap
                // flips the current state.
                if (app.checkLogin(this)) {
                    replyFocusableFlog = !replyFocusableFlog;
                    initReviewView();
                }
                break;
            case R.id.review_reply_review_publish_txt:
                String content = replyEditText.getText().toString();
                // Empty text is also ignored here, so a publish request is never sent with no
                // content.
                if (!TextUtils.isEmpty(content)) {
                    publishReview(content);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open input and only leaves the screen when the reply bar is already
        // showing.
        if (replyFocusableFlog) {
            replyFocusableFlog = false;
            initReviewView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every close path, including the close button and the data-error exit, goes through here
        // and gets the slide-down animation.
        super.finish();
        // 向上关闭
        overridePendingTransition(R.anim.page_normal, R.anim.page_up_down);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page is advanced before the request and stepped back on failure, so the next attempt
        // asks for the failed page again.
        pageIndex++;
        getReviewList(GET_TYPE_LOAD_MORE);
    }

    @Override
    public void onReviewReply(int position) {

    }

    /**
     * 请求评论回复列表
     */
    private void getReviewList(final int getType) {

        if (getType == GET_TYPE_INIT) {
            // 第一次加载loading
            showLoadingDialog();
        }

        // Replies are fetched by the review's own id, not by the content id, with the current page
        // and the fixed page size.
        API.getInstance().getReviewReplyList(ownerReview.getId(), reviewContentType, pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {

                // 加载动画停止
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }

                // 获取评论数据
                ReviewListData listData = JSON.parseObject(result, ReviewListData.class);
                // A non-empty page is appended; an empty page shows a "no more" toast only for
                // load-more, while the init and silent reloads stay quiet.
                if (listData != null && listData.getList() != null && listData.getList().size() != 0) {
                    // 添加到集合
                    reviewList.addAll(listData.getList());
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    // 提示没有更多内容了
                    showToast(R.string.no_more);
                }

                // 是否禁止加载更多
                int count = listData != null ? StringUtil.strToInt(listData.getRow_count()) : 0;
                // Load-more stays enabled while fewer rows are held than the server total, e.g. 20
                // held of row_count "25" enables it, and after the next page 25 >= 25 disables it.
                // A null response counts as 0 rows, which disables it.
                if (reviewList.size() >= count) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Runs after every success, so an empty result hides the list.
                initListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {

                // 加载动画停止
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(false);
                    // Only load-more rolls back the page, so a retry asks for the same page; init
                    // and silent reloads keep their page.
                    pageIndex--;
                }
                // 提示错误
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 显示列表
     */
    private void initListView() {
        if (reviewList != null && reviewList.size() != 0) {
            // 显示列表
            replyListView.setVisibility(View.VISIBLE);
            // The adapter is built once around reviewList; later calls hand the same list back to
            // it through refresh.
            if (replyAdapter == null) {
                replyAdapter = new ReviewReplyAdapter(this, reviewList, ReviewReplyAdapter.LEVEL_2);
                replyListView.setAdapter(replyAdapter);
            } else {
                replyAdapter.refresh(reviewList);
            }
        } else {
            // 隐藏列表
            replyListView.setVisibility(View.GONE);
        }
    }

    /**
     * 评论布局分为两种
     */
    private void initReviewView() {

        // The reply bar and the input layout are shown one at a time, and the keyboard follows the
        // input's visibility.
        if (replyFocusableFlog) {

            // 显示回复编辑框
            replyLayout.setVisibility(View.GONE);
            replyFocusableLayout.setVisibility(View.VISIBLE);

            // 软键盘弹出
            SystemUtil.showInput(this, replyEditText);

        } else {

            // 显示回复布局,隐藏编辑框
            replyLayout.setVisibility(View.VISIBLE);
            replyFocusableLayout.setVisibility(View.GONE);

            // 软键盘隐藏
            SystemUtil.hideInput(this);
        }
    }

    /**
     * 发布状态
     *
     * @param enabled 是否可发布
     */
    private void setPublishTextViewEnabled(boolean enabled) {
        // The null check covers a text-change callback arriving before the view is looked up.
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
     * 发布回复
     *
     * @param content 回复内容
     */
    private void publishReview(final String content) {

        // loading
        showLoadingDialog();

        // The reply is sent with the user's access token, the content id and type, and the
        // review's id as the parent being replied to.
        API.getInstance().publishReviewReply(app.getAccessToken(), reviewId, reviewContentType, ownerReview.getId(), content, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {

                // loading stop
                dismissLoadingDialog();
                // toast
                showToast(R.string.reply_successful);

                // Clearing the text fires the watcher, which disables and greys out the publish
                // button before the input is closed.
                replyEditText.setText("");
                replyFocusableFlog = false;
                initReviewView();

                // 回复数量+1
                int number = StringUtil.strToInt(ownerReview.getReplyNumber()) + 1;
                ownerReview.setReplyNumber(String.valueOf(number));
                titleTextView.setText(number + getString(R.string.reply_unit) + getString(R.string.reply));
                replyTitleTextView.setText(getString(R.string.reply) + " " + number);

                // 从第一页重新加载
                reviewList.clear();
                // Restarting from the first page on an emptied list makes the new reply appear in
                // the server's order. The silent mode avoids a second loading dialog, and
                // load-more is recomputed from the fresh total.
                pageIndex = DefConfig.PAGE_INDEX_START;
                getReviewList(GET_TYPE_HIDE_REFRESH);

                // 通知用户信息变化
                app.sendUserInfoChangeBroadcast();

                // 通知文章/帖子评论变化
                if (reviewContentType == 2) {
                    app.sendArticleReviewChangeBroadcast(reviewId, true);
                } else {
                    app.sendPostReviewChangeBroadcast(reviewId, true);
                }
                // 通知评论回复变化
                app.sendReviewReplyChangeBroadcast(ownerReview.getId(), true);
            }

            @Override
            public void onHttpFailure(HttpError error) {

                // loading stop
                dismissLoadingDialog();
                // tip
                showHttpFailureView(error);
            }
        });
    }
}
