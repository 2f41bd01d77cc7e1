/*
 * Shows a paged list of articles with pull-to-refresh and load-more, and keeps each article's like
 * and comment counts in step with changes made on other screens. onCreate wires the refresh
 * layout, registers a receiver for like and comment broadcasts, and asks for the first page.
 * getArticleList fetches the page at pageIndex and appends it to articleList, then initListView
 * switches between the empty text and the list and creates or refreshes the adapter. A like tap
 * changes the entry and its row before the server call and undoes it on failure, while broadcasts
 * update the matching entry and its visible row. articleList is the one list shared by the
 * adapter, the tap handler, the receiver and the item click listener.
 */
package com.zalvolio.wyh.activity.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.adapter.article.ArticleAdapter;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.listener.ArticleListener;
import com.zalvolio.wyh.model.article.Article;
import com.zalvolio.wyh.model.article.ArticleListData;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class ArticleListActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, ArticleListener {
    /**
     * Tell getArticleList which indicator to close when the response comes back: INIT closes the
     * loading dialog, and REFRESH and LOAD_MORE finish the matching refresh-layout gesture.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_LOAD_MORE = 2;

    private RefreshLayout refreshLayout;
    private TextView emptyTextView;
    private ListView listView;
    private ArticleAdapter articleAdapter;
    private List<Article> articleList;
    /**
     * Number of the last page asked for. Refresh resets it to the start value, and load-more
     * raises it by one.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_article_list);
        findViewById(R.id.article_list_back_imgBtn).setOnClickListener(this);

        refreshLayout = findViewById(R.id.article_list_refreshLayout);
        emptyTextView = findViewById(R.id.article_list_empty_txt);
        listView = findViewById(R.id.article_list_listView);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load-more is switched on only after a response shows that the server has more rows than
        // the list holds.
        refreshLayout.setEnableLoadMore(false);//首次不加载

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_ARTICLE_LIKE_CHANGE);
        intentFilter.addAction(Constants.ACTION_ARTICLE_REVIEW_CHANGE);
        // Only senders holding Constants.PERMISSION_APP_BROADCAST reach this receiver. The
        // receiver is live before articleList is created, so likeChange and reviewChange check
        // that list for null.
        registerReceiver(articleBroadcastReceiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);

        articleList = new ArrayList<>();
        // The list exists before the first request because the success callback appends to it.
        getArticleList(GET_TYPE_INIT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.article_list_back_imgBtn: {
                this.finish();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {// 取消注册
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored so onDestroy always finishes.
            unregisterReceiver(articleBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    // 下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (articleList != null) {
            // The list is cleared before the request, so it stays empty until the response
            // arrives, and stays empty if the request fails. The screen is redrawn at once, so the
            // list view never holds rows the adapter no longer has.
            articleList.clear();
            initListView();
        }
        // A refresh always starts again from the first page, whatever page load-more had reached.
        pageIndex = DefConfig.PAGE_INDEX_START;
        getArticleList(GET_TYPE_REFRESH);
    }

    // 上拉加载
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page number is raised before the request and lowered again on failure, so a failed
        // page is asked for again on the next load-more.
        pageIndex++;
        getArticleList(GET_TYPE_LOAD_MORE);
    }

    // ----------------------文章点赞点击被点击处理-----------------------------

    @Override
    public void onArticleLike(int position) {
        // The like only goes ahead for a logged-in user, and a position outside the list is
        // ignored.
        if (app.checkLogin(this)) {// 检测是否登录
            if (articleList != null && position < articleList.size() && articleAdapter != null) {
                int top = listView.getFirstVisiblePosition();// 获取第一个item描述
                // getChildAt counts only the rows on screen, so the list position is shifted by
                // the first visible one. For example, position 7 with row 5 at the top gives child
                // 2.
                View view = listView.getChildAt(position - top);// 通过position - top获取view可见item
                TextView likeTextView = view.findViewById(R.id.i_article_like_txt);
                // The callbacks use this article and its count from now, so a refresh while the
                // request is out cannot shift them to another row.
                final Article article = articleList.get(position);
                // The count text from before the change is kept so that a failed request can put
                // it back exactly.
                final String thumpUp = article.getThump_up();
                if ("1".equals(articleList.get(position).getIs_thumbsUp())) {
                    // 取消点赞
                    articleList.get(position).setIs_thumbsUp("0");
                    int count = StringUtil.strToInt(articleList.get(position).getThump_up()) - 1;
                    // Unliking a count of 0 leaves it at 0 instead of -1.
                    if (count < 0) {
                        count = 0;
                    }
                    articleList.get(position).setThump_up(String.valueOf(count));
                    app.setLikeView(likeTextView, "0", count);
                    // The change is shown before the request is sent and rolled back when the
                    // request fails.
                    API.getInstance().unLikeArticle(app.getAccessToken(), article.getId(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String response) {
                            app.sendUserInfoChangeBroadcast();
                            // The broadcast is sent only after the server confirms. This screen
                            // also receives it; likeChange skips a change already shown.
                            app.sendArticleLikeChangeBroadcast(article.getId(), "0");
                        }

                        @Override
                        public void onHttpFailure(HttpError error) {
                            article.setIs_thumbsUp("1");
                            article.setThump_up(thumpUp);
                            // The rollback redraws through the adapter rather than through the row
                            // view taken earlier, so the restored values show wherever that row
                            // now sits.
                            articleAdapter.refresh(articleList);
                            showHttpFailureView(error);
                        }
                    });
                } else {
                    // 点赞
                    articleList.get(position).setIs_thumbsUp("1");
                    int count = StringUtil.strToInt(articleList.get(position).getThump_up()) + 1;
                    // Liking adds one with no upper limit; for example, "12" becomes 13.
                    articleList.get(position).setThump_up(String.valueOf(count));
                    app.setLikeView(likeTextView, "1", count);
                    API.getInstance().likeArticle(app.getAccessToken(), article.getId(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String response) {
                            app.sendUserInfoChangeBroadcast();
                            app.sendArticleLikeChangeBroadcast(article.getId(), "1");
                        }

                        @Override
                        public void onHttpFailure(HttpError error) {
                            article.setIs_thumbsUp("0");
                            article.setThump_up(thumpUp);
                            articleAdapter.refresh(articleList);
                            showHttpFailureView(error);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends each of the two registered actions, keyed by article id, to likeChange or
     * reviewChange. A reply-status extra that is absent counts as an added comment, because the
     * default is true.
     */
    private BroadcastReceiver articleBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (Constants.ACTION_ARTICLE_LIKE_CHANGE.equals(intentAction)) {
                String id = intent.getStringExtra(Constants.EXTRA_ARTICLE_ID);
                String status = intent.getStringExtra(Constants.EXTRA_LIKE_STATUS);
                likeChange(id, status);
            } else if (Constants.ACTION_ARTICLE_REVIEW_CHANGE.equals(intentAction)) {
                String id = intent.getStringExtra(Constants.EXTRA_ARTICLE_ID);
                boolean status = intent.getBooleanExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, true);
                reviewChange(id, status);
            }
        }
    };

    // 点赞改变
    public void likeChange(String articleId, String status) {
        // Empty id or status is ignored. Only the first entry with that id is looked at. If its
        // flag already equals status, the loop stops with nothing changed, and this is how the
        // screen's own like broadcast is skipped.
        if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(status)) {
            if (articleList != null && articleList.size() > 0) {
                for (int i = 0; i < articleList.size(); i++) {
                    if (articleId.equals(articleList.get(i).getId())) {
                        if (status.equals(articleList.get(i).getIs_thumbsUp())) {
                            break;
                        }
                        int top = listView.getFirstVisiblePosition();// 获取第一个item描述
                        // Same position-to-child shift as in onArticleLike. A row off screen has no
                        // view; only the list entry changes then.
                        View view = listView.getChildAt(i - top);// 通过position - top获取view可见item
                        TextView likeTextView = view == null ? null : view.findViewById(R.id.i_article_like_txt);
                        articleList.get(i).setIs_thumbsUp(status);
                        // The count moves by one: status "1" on a count of 4 gives 5, and any
                        // other status gives 3.
                        int count = StringUtil.strToInt(articleList.get(i).getThump_up());
                        if ("1".equals(status)) {
                            count++;
                        } else {
                            count--;
                        }
                        articleList.get(i).setThump_up(String.valueOf(count));
                        app.setLikeView(likeTextView, status, count);
                        break;
                    }
                }
            }
        }
    }

    // 回复改变
    public void reviewChange(String articleId, boolean status) {
        // true adds a comment and false removes one, so a comment_num of "2" becomes 3 or 1. Only
        // the first entry with the id changes, and a row off screen gets a null text view.
        if (!TextUtils.isEmpty(articleId)) {
            if (articleList != null && articleList.size() > 0) {
                for (int i = 0; i < articleList.size(); i++) {
                    if (articleId.equals(articleList.get(i).getId())) {
                        int top = listView.getFirstVisiblePosition();// 获取第一个item描述
                        View view = listView.getChildAt(i - top);// 通过position - top获取view可见item
                        TextView reviewTextView = view == null ? null : view.findViewById(R.id.i_article_comment_txt);
                        int count = StringUtil.strToInt(articleList.get(i).getComment_num());
                        if (status) {
                            count++;
                        } else {
                            count--;
                        }
                        articleList.get(i).setComment_num(String.valueOf(count));
                        app.setReviewCount(reviewTextView, count);
                        break;
                    }
                }
            }
        }
    }

// ---------------------获取文章信息并处理-----------------------

    // 得到文章列表
    private void getArticleList(final int getType) {
        // Only the first load shows the blocking dialog; refresh and load-more rely on the
        // layout's own indicators.
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        API.getInstance().getArticleList(app.getAccessToken(), pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String response) {
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(true);
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }

                // A reply that is empty or cannot be parsed still goes on to the row-count check
                // and to initListView, so the empty view and the load-more switch match what the
                // list holds.
                ArticleListData articleListData = JSON.parseObject(response, ArticleListData.class);
                if (articleListData == null || articleListData.getList() == null || articleListData.getList().size() == 0) {
                    if (getType == GET_TYPE_REFRESH) {
                        showToast(R.string.empty_article);
                    } else if (getType == GET_TYPE_LOAD_MORE) {
                        showToast(R.string.no_more);
                    }
                } else {
                    articleList.addAll(articleListData.getList());
                }

                // Load-more stays on only while the list holds fewer rows than the server's
                // row_count. With 20 held out of 45 it stays on; with 45 out of 45 it goes off. A
                // null body gives 0, which turns it off.
                int rowCount = articleListData == null ? 0 : StringUtil.strToInt(articleListData.getRow_count());
                if (articleList.size() >= rowCount){
                    refreshLayout.setEnableLoadMore(false);//拖到底不加载更多
                }else{
                    refreshLayout.setEnableLoadMore(true);//拖到底部加载更多
                }
                initListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                // Each request type closes only the indicator it opened, so the dialog or gesture
                // never stays stuck after an error.
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(false);
                    // Nothing is held after a failed refresh, so there is no next page to load.
                    refreshLayout.setEnableLoadMore(false);
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(false);
                    pageIndex--;
                }

                showHttpFailureView(error);
            }
        });
    }

    /**
     * The adapter is built once over articleList itself, and later calls hand that same list to
     * refresh. The click listener reads articleList when the tap happens and checks the position
     * against its current size before opening the detail screen for that article's id.
     */
    private void initListView() {
        if (articleList == null || articleList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (articleAdapter == null) {
                articleAdapter = new ArticleAdapter(this, articleList, this);
                listView.setAdapter(articleAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position < articleList.size()) {
                            Article article = articleList.get(position);
                            if (article != null) {// 打开文章详情
                                Intent intent = new Intent(ArticleListActivity.this, ArticleDetailActivity.class);
                                intent.putExtra(Constants.EXTRA_ARTICLE_ID, article.getId());
                                intent.putExtra(Constants.EXTRA_ARTICLE_DETAIL_TYPE, ArticleDetailActivity.TYPE_ITEM);
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                articleAdapter.refresh(articleList);
            }
        }
    }
}
