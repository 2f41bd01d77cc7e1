/*
 * Builds a home tab with three sections: the user's plans, a short list of secrets and a short
 * list of articles. Each section is filled by its own request for five items and is hidden when
 * empty. getData starts all three requests. Each callback sets its section's flag and calls
 * doGetDataEnd, which closes the loading dialog or stops the pull-to-refresh spinner once all
 * three flags are true. The plan section loads only for a logged-in user. Public hooks let other
 * screens push login, plan, progress, like and comment changes into the cached lists and visible
 * rows without a full reload.
 */
package com.zalvolio.wyh.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseFragment;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.article.ArticleDetailActivity;
import com.zalvolio.wyh.activity.article.ArticleListActivity;
import com.zalvolio.wyh.activity.secret.SecretDetailActivity;
import com.zalvolio.wyh.activity.secret.SecretListActivity;
import com.zalvolio.wyh.adapter.article.ArticleAdapter;
import com.zalvolio.wyh.adapter.secret.PlanAdapter;
import com.zalvolio.wyh.adapter.secret.SecretAdapter;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.listener.ArticleListener;
import com.zalvolio.wyh.model.article.Article;
import com.zalvolio.wyh.model.article.ArticleListData;
import com.zalvolio.wyh.model.secret.Plan;
import com.zalvolio.wyh.model.secret.PlantListData;
import com.zalvolio.wyh.model.secret.Secret;
import com.zalvolio.wyh.model.secret.SecretListData;
import com.zalvolio.wyh.util.StringUtil;
import com.zalvolio.wyh.widget.HorizontalListView;
import com.zalvolio.wyh.widget.NoScrollListView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for the two "more" links, the refresh listener, and the like
 * listener that is handed to the article adapter.
 */
public class SecretFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, ArticleListener {

    /**
     * Page size for all three requests. A secret or article section holding fewer items than this
     * hides its "more" link.
     */
    public static final int MAX_COUNT = 5;

    /**
     * Load modes. INIT shows the loading dialog and later dismisses it. REFRESH stops the
     * pull-to-refresh animation and may show the empty toast. HIDE_REFRESH updates silently and
     * touches neither.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_HIDE_REFRESH = 2;

    private RefreshLayout refreshLayout;

    private LinearLayout planLayout;
    private HorizontalListView planListView;
    private List<Plan> planList;
    private PlanAdapter planAdapter;
    /**
     * Becomes true once the plan request has succeeded or failed, or was skipped because no user
     * is logged in. doGetDataEnd waits on this flag and on the two flags below.
     */
    private boolean planFlog = false;

    private LinearLayout secretLayout;
    private TextView secretMoreTextView;
    private NoScrollListView secretListView;
    private SecretAdapter secretAdapter;
    private List<Secret> secretList;
    private boolean secretFlog = false;

    private LinearLayout articleLayout;
    private TextView articleMoreTextView;
    private NoScrollListView articleListView;
    private ArticleAdapter articleAdapter;
    private List<Article> articleList;
    private boolean articleFlog = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout = findViewById(R.id.f_secret_refreshLayout);

        // 免疫力计划
        planLayout = findViewById(R.id.f_secret_plan_ll);
        planListView = findViewById(R.id.f_secret_plan_listView);

        // 增强免疫力
        secretLayout = findViewById(R.id.f_secret_secret_ll);
        secretMoreTextView = findViewById(R.id.f_secret_secret_more_txt);
        secretMoreTextView.setOnClickListener(this);
        secretListView = findViewById(R.id.f_secret_secret_listView);

        // 健康专栏
        articleLayout = findViewById(R.id.f_secret_article_ll);
        articleMoreTextView = findViewById(R.id.f_secret_article_more_txt);
        articleMoreTextView.setOnClickListener(this);
        articleListView = findViewById(R.id.f_secret_article_listView);

        // Only pull-to-refresh is used. Load-more stays off because each section shows just its
        // first page and links to a full list.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        // The first load shows the loading dialog. doGetDataEnd dismisses it after the last of the
        // three sections has answered.
        getData(GET_TYPE_INIT);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_main_secret;
    }

    @Override
    public void onClick(View v) {
        // Each "more" link opens the full list for its own section.
        switch (v.getId()) {
            case R.id.f_secret_secret_more_txt:
                startActivity(new Intent(getActivity(), SecretListActivity.class));
                break;
            case R.id.f_secret_article_more_txt:
                startActivity(new Intent(getActivity(), ArticleListActivity.class));
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reloads every section. The spinner keeps running until doGetDataEnd sees all three
        // answers.
        getData(GET_TYPE_REFRESH);
    }

    @Override
    public void onArticleLike(int position) {
        // Nothing changes unless checkLogin returns true.
        if (app.checkLogin(getActivity())) {
            // Guards against a stale position, for example after a reload has cleared the list.
            if (articleList != null && position < articleList.size() && articleAdapter != null) {
                String isThumbsUp;
                int num;
                // getChildAt counts only the rows currently on screen, so the adapter position is
                // turned into a child index. For example, row 7 with first visible row 5 is child
                // 2.
                int startPosition = articleListView.getFirstVisiblePosition();
                TextView likeTextView = articleListView.getChildAt(position - startPosition).findViewById(R.id.i_article_like_txt);
                // Kept so that a failed request can put the article back as it was.
                final Article article = articleList.get(position);
                final String thumpUp = article.getThump_up();
                // The update is optimistic: the flag, count and visible text change before the
                // request is sent. The failure callback restores the saved flag and count.
                if ("1".equals(articleList.get(position).getIs_thumbsUp())) {
                    // 点了赞，进行取消点赞操作
                    isThumbsUp = "0";
                    articleList.get(position).setIs_thumbsUp(isThumbsUp);
                    // The count is clamped at zero, so unliking an article whose count reads "0"
                    // leaves it at "0" instead of "-1".
                    num = StringUtil.strToInt(articleList.get(position).getThump_up()) - 1;
                    if (num < 0) {
                        num = 0;
                    }
                    articleList.get(position).setThump_up(String.valueOf(num));
                    app.setLikeView(likeTextView, isThumbsUp, num);
                    API.getInstance().unLikeArticle(app.getAccessToken(), articleList.get(position).getId(), new HttpCallBack() {

                        @Override
                        public void onHttpSuccess(String result) {
                            // Only other listeners are notified on success, because the local row
                            // already shows the new state.
                            app.sendUserInfoChangeBroadcast();
                        }

                        @Override
                        public void onHttpFailure(HttpError error) {
                            article.setIs_thumbsUp("1");
                            article.setThump_up(thumpUp);
                            // The restore goes through the adapter rather than the saved TextView,
                            // so whichever row now shows this article is redrawn.
                            articleAdapter.refresh(articleList);
                            showHttpFailureView(error);
                        }
                    });
                } else {
                    // 没点赞，进行点赞操作
                    isThumbsUp = "1";
                    articleList.get(position).setIs_thumbsUp(isThumbsUp);
                    // A like adds one with no upper clamp. For example, "12" becomes "13".
                    num = StringUtil.strToInt(articleList.get(position).getThump_up()) + 1;
                    articleList.get(position).setThump_up(String.valueOf(num));
                    app.setLikeView(likeTextView, isThumbsUp, num);
                    API.getInstance().likeArticle(app.getAccessToken(), articleList.get(position).getId(), new HttpCallBack() {

                        @Override
                        public void onHttpSuccess(String result) {
                            app.sendUserInfoChangeBroadcast();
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
     * Called when the login state changes. On login, the plan list is emptied and reloaded with
     * HIDE_REFRESH, so neither the dialog nor the spinner is touched. On logout, only the section
     * is hidden and the cached plans stay in memory.
     */
    public void loginStatusChange(boolean isLogin) {
        if (isLogin) {
            // 登录
            if (planList == null) {
                planList = new ArrayList<>();
            } else {
                planList.clear();
            }
            getPlanList(GET_TYPE_HIDE_REFRESH);
        } else {
            // 退出
            planLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重新加载计划列表
     */
    public void planChange() {
        if (planList == null) {
            planList = new ArrayList<>();
        } else {
            planList.clear();
        }
        // The section is redrawn only when the answer arrives, because initPlanListView is not
        // called here.
        getPlanList(GET_TYPE_HIDE_REFRESH);
    }

    /**
     * 计划进度改变
     *
     * @param secretId 计划id
     */
    public void planProgressChange(String secretId) {
        // Advances one plan's completed-lesson count by one, capped at the plan's total, after
        // another screen reports progress.
        if (!TextUtils.isEmpty(secretId) && planList != null && planList.size() > 0) {
            for (int i = 0; i < planList.size(); i++) {
                if (secretId.equals(planList.get(i).getId())) {
                    int startPosition = planListView.getFirstVisiblePosition();
                    View view = planListView.getChildAt(i - startPosition);

                    // Example: snum "10" and ysum "9" give 10/10 and a full bar. If ysum is
                    // already "10", it stays at 10.
                    int sum = StringUtil.strToInt(planList.get(i).getSnum());
                    int number = StringUtil.strToInt(planList.get(i).getYsum()) + 1;
                    if (number > sum) {
                        number = sum;
                    }
                    // The model is updated before the visibility check, so an off-screen plan
                    // shows the new count when its row is next drawn.
                    planList.get(i).setYsum(String.valueOf(number));

                    // 该项不在可见范围内时没有对应的子视图
                    if (view == null) break;

                    TextView progressTextView = view.findViewById(R.id.i_plan_progress_txt);
                    ProgressBar progressBar = view.findViewById(R.id.i_plan_progressBar);
                    progressTextView.setText(getString(R.string.lesson_progress) + "：" + number + "/" + sum);
                    if (number >= sum) {
                        progressBar.setProgress(100);
                    } else {
                        // Integer percentage: 3 of 8 lessons gives 300 / 8 = 37. With a zero
                        // total, any count of zero or more takes the 100 branch above instead of
                        // dividing.
                        progressBar.setProgress(number * 100 / sum);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clears each list before its request, so refresh results replace the old items instead of
     * adding to them, and redraws its section at once. Each flag is reset to false before its
     * request is sent.
     */
    private void getData(int getType) {
        // Only the first load shows the dialog. Refreshes rely on the pull-to-refresh spinner
        // instead.
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        if (app.isLogin()) {
            // 初始化P计划
            if (planList == null) {
                planList = new ArrayList<>();
            } else {
                planList.clear();
                initPlanListView();
            }
            planFlog = false;
            getPlanList(getType);
        } else {
            // With no user, the plan flag is set at once, so doGetDataEnd does not wait for a
            // request that is never sent.
            planFlog = true;
            planLayout.setVisibility(View.GONE);
        }

        // 初始化增强免疫力
        if (secretList == null) {
            secretList = new ArrayList<>();
        } else {
            secretList.clear();
            initSecretListView();
        }
        secretFlog = false;
        getSecretList(getType);

        // 初始化健康专栏
        if (articleList == null) {
            articleList = new ArrayList<>();
        } else {
            articleList.clear();
            initArticleListView();
        }
        articleFlog = false;
        getArticleList(getType);
    }

    /**
     * Plans are requested with the access token, starting at the first page and limited to
     * MAX_COUNT items.
     */
    private void getPlanList(final int getType) {
        API.getInstance().getPlanList(app.getAccessToken(), DefConfig.PAGE_INDEX_START, MAX_COUNT, 0, new HttpCallBack() {

            @Override
            public void onHttpSuccess(String result) {
                // The flag and end check run before parsing, so the dialog or spinner is stopped
                // even if parsing throws.
                planFlog = true;
                doGetDataEnd(getType);
                PlantListData plantListData = JSON.parseObject(result, PlantListData.class);
                // Each answer replaces the plans, so two loads that overlap do not add them twice.
                planList.clear();
                if (plantListData != null && plantListData.getList() != null && plantListData.getList().size() != 0) {
                    planList.addAll(plantListData.getList());
                }
                // Runs even for an empty answer, so the section is hidden when the user has no
                // plans.
                initPlanListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                // A failure still counts as an answer. Otherwise the dialog or spinner would wait
                // forever on this section.
                planFlog = true;
                doGetDataEnd(getType);
                showHttpFailureView(error);
            }
        });
    }

    /**
     * Creates the adapter and click handler on the first non-empty load, then only refreshes the
     * adapter after that. An empty or null list hides the whole section.
     */
    private void initPlanListView() {
        if (planList != null && planList.size() != 0) {
            planLayout.setVisibility(View.VISIBLE);
            if (planAdapter == null) {
                planAdapter = new PlanAdapter(getActivity(), planList);
                planListView.setAdapter(planAdapter);
                planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position is checked against the list because a reload can shrink the
                        // list while old rows are still on screen.
                        if (position < planList.size()) {
                            Plan plan = planList.get(position);
                            if (plan != null) {
                                Intent intent = new Intent(getActivity(), SecretDetailActivity.class);
                                intent.putExtra(Constants.EXTRA_SECRET_ID, plan.getId());
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                planAdapter.refresh(planList);
            }
        } else {
            planLayout.setVisibility(View.GONE);
        }
    }

    private void getSecretList(final int getType) {
        // Secrets are requested without the access token, first page, MAX_COUNT items.
        API.getInstance().getSecretList(DefConfig.PAGE_INDEX_START, MAX_COUNT, new HttpCallBack() {

            @Override
            public void onHttpSuccess(String result) {
                secretFlog = true;
                doGetDataEnd(getType);
                SecretListData secretListData = JSON.parseObject(result, SecretListData.class);
                if (secretListData != null && secretListData.getList() != null && secretListData.getList().size() != 0) {
                    // Appends to the list that getData emptied before sending the request.
                    secretList.addAll(secretListData.getList());
                } else {
                    // The empty-result toast appears only on a user refresh, never on the first
                    // load or on silent loads.
                    if (getType == GET_TYPE_REFRESH) {
                        showToast(R.string.empty_post);
                    }
                }
                initSecretListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                secretFlog = true;
                doGetDataEnd(getType);
                showHttpFailureView(error);
            }
        });
    }

    private void initSecretListView() {
        if (secretList != null && secretList.size() != 0) {
            secretLayout.setVisibility(View.VISIBLE);
            // A result shorter than MAX_COUNT hides the "more" link. INVISIBLE keeps the link's
            // space, so the header layout does not shift. For example, 3 secrets hide it and 5
            // show it.
            if (secretList.size() < MAX_COUNT) {
                secretMoreTextView.setVisibility(View.INVISIBLE);
            } else {
                secretMoreTextView.setVisibility(View.VISIBLE);
            }
            if (secretAdapter == null) {
                secretAdapter = new SecretAdapter(getActivity(), secretList);
                secretListView.setAdapter(secretAdapter);
                secretListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same stale-position guard as in the plan list.
                        if (position < secretList.size()) {
                            Secret secret = secretList.get(position);
                            if (secret != null) {
                                Intent intent = new Intent(getActivity(), SecretDetailActivity.class);
                                intent.putExtra(Constants.EXTRA_SECRET_ID, secret.getId());
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                secretAdapter.refresh(secretList);
            }
        } else {
            secretLayout.setVisibility(View.GONE);
        }
    }

    private void getArticleList(final int getType) {
        // Articles are requested with the access token, first page, MAX_COUNT items.
        API.getInstance().getArticleList(app.getAccessToken(), DefConfig.PAGE_INDEX_START, MAX_COUNT, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                articleFlog = true;
                doGetDataEnd(getType);
                ArticleListData articleListData = JSON.parseObject(result, ArticleListData.class);
                if (articleListData != null && articleListData.getList() != null && articleListData.getList().size() != 0) {
                    // Appends to the list that getData emptied before sending the request, like
                    // the secret list.
                    articleList.addAll(articleListData.getList());
                } else {
                    if (getType == GET_TYPE_REFRESH) {
                        // As with secrets, an empty answer triggers a toast only on a user
                        // refresh.
                        showToast(R.string.empty_post);
                    }
                }
                initArticleListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                articleFlog = true;
                doGetDataEnd(getType);
                showHttpFailureView(error);
            }
        });
    }

    private void initArticleListView() {
        if (articleList != null && articleList.size() != 0) {
            articleLayout.setVisibility(View.VISIBLE);
            // Same rule as the secret section: fewer than MAX_COUNT articles hide the "more" link
            // but keep its space.
            if (articleList.size() < MAX_COUNT) {
                articleMoreTextView.setVisibility(View.INVISIBLE);
            } else {
                articleMoreTextView.setVisibility(View.VISIBLE);
            }
            if (articleAdapter == null) {
                // The fragment is passed as the ArticleListener, so a like tap in any row reaches
                // onArticleLike.
                articleAdapter = new ArticleAdapter(getActivity(), articleList, this);
                articleListView.setAdapter(articleAdapter);
                articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position < articleList.size()) {
                            Article article = articleList.get(position);
                            if (article != null) {
                                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                                intent.putExtra(Constants.EXTRA_ARTICLE_ID, article.getId());
                                // Tells the detail screen it was opened from a list item, along
                                // with the article id.
                                intent.putExtra(Constants.EXTRA_ARTICLE_DETAIL_TYPE, ArticleDetailActivity.TYPE_ITEM);
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                articleAdapter.refresh(articleList);
            }
        } else {
            articleLayout.setVisibility(View.GONE);
        }
    }

    private void doGetDataEnd(int getType) {
        // Runs after every callback but acts only when all three flags are true. For example, if
        // articles answer last, only that callback closes the dialog. HIDE_REFRESH loads match
        // neither branch and end silently.
        if (planFlog && secretFlog && articleFlog) {
            if (getType == GET_TYPE_INIT) {
                dismissLoadingDialog();
            } else if (getType == GET_TYPE_REFRESH) {
                refreshLayout.finishRefresh(true);
            }
        }
    }

    /**
     * Copies a like change made on another screen into the matching article and its row, found by
     * id. The count moves by one in the given direction and is not clamped.
     */
    public void likeChange(String articleId, String isThumbsUp) {
        if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(isThumbsUp) && articleList != null && articleList.size() > 0) {
            for (int i = 0; i < articleList.size(); i++) {
                if (articleId.equals(articleList.get(i).getId())) {
                    int startPosition = articleListView.getFirstVisiblePosition();
                    // The child index is the list position minus the first visible row, as in
                    // onArticleLike.
                    TextView likeTextView = articleListView.getChildAt(i - startPosition).findViewById(R.id.i_article_like_txt);
                    articleList.get(i).setIs_thumbsUp(isThumbsUp);
                    int num = StringUtil.strToInt(articleList.get(i).getThump_up());
                    if ("1".equals(isThumbsUp)) {
                        // 点赞加1
                        num++;
                    } else {
                        // 取消点赞减1
                        num--;
                    }
                    articleList.get(i).setThump_up(String.valueOf(num));
                    app.setLikeView(likeTextView, isThumbsUp, num);
                    break;
                }
            }
        }
    }

    /**
     * Adds or removes one from the comment count of the matching article after a comment is posted
     * or deleted elsewhere. Both the model and the visible row are updated. For example, "4"
     * becomes "5" when isAdd is true.
     */
    public void reviewChange(String articleId, boolean isAdd) {
        if (!TextUtils.isEmpty(articleId) && articleList != null && articleList.size() > 0) {
            for (int i = 0; i < articleList.size(); i++) {
                if (articleId.equals(articleList.get(i).getId())) {
                    int startPosition = articleListView.getFirstVisiblePosition();
                    TextView reviewTextView = articleListView.getChildAt(i - startPosition).findViewById(R.id.i_article_comment_txt);
                    int num = StringUtil.strToInt(articleList.get(i).getComment_num());
                    if (isAdd) {
                        // 评论加1
                        num++;
                    } else {
                        // 评论减1
                        num--;
                    }
                    articleList.get(i).setComment_num(String.valueOf(num));
                    app.setReviewCount(reviewTextView, num);
                    break;
                }
            }
        }
    }

}
