/*
 * Shows the signed-in user's completed wishes as a paged list and opens a wish's detail screen
 * when a row is tapped. The first load from onCreate, pull-to-refresh and load-more all go through
 * getCompletedSecretList, which tags each request with a GET_TYPE so its callback ends the right
 * progress indicator. secretList is the shared buffer: each successful page is appended to it, and
 * initListView redraws from it. pageIndex holds the page last asked for and is reset, raised or
 * lowered around each request.
 */
package com.zalvolio.wyh.activity.user;

import android.content.Intent;
import android.os.Bundle;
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
import com.zalvolio.wyh.activity.secret.SecretDetailActivity;
import com.zalvolio.wyh.adapter.secret.SecretAdapter;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.model.secret.Secret;
import com.zalvolio.wyh.model.secret.SecretListData;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class CompleteSecretActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener {
    /**
     * Request kinds for getCompletedSecretList; each one decides which indicator the callback
     * closes and which toast an empty page shows.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_LOAD_MORE = 2;

    private RefreshLayout refreshLayout;
    private TextView emptyTextView;
    private ListView listView;

    private SecretAdapter secretAdapter;

    /**
     * Rows received so far, in page order; the same list object is handed to the adapter and read
     * by the click listener.
     */
    private List<Secret> secretList;

    /**
     * Page most recently requested; reset by refresh, raised by load more, and lowered again when
     * a load more fails.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_complete_secret);

        findViewById(R.id.complete_secret_back_imgBtn).setOnClickListener(this);

        refreshLayout = findViewById(R.id.complete_secret_refreshLayout);
        emptyTextView = findViewById(R.id.complete_secret_empty_txt);
        listView = findViewById(R.id.complete_secret_listView);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load more stays off until a response shows that the server holds more rows than the list
        // does.
        refreshLayout.setEnableLoadMore(false);

        secretList = new ArrayList<>();

        // Only this first load shows the loading dialog; later loads use the pull indicators
        // instead.
        getCompletedSecretList(GET_TYPE_INIT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.complete_secret_back_imgBtn) {
            finish();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The list is emptied before the request so the refreshed first page replaces the old rows
        // instead of being appended to them. The screen is redrawn at once, so the list view never
        // holds rows the list no longer has.
        if (secretList != null) {
            secretList.clear();
            initListView();
        }
        pageIndex = DefConfig.PAGE_INDEX_START;
        getCompletedSecretList(GET_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page number is raised before the request, so the request below asks for the next
        // page; pages count from 1. A failure lowers it again.
        pageIndex++;
        getCompletedSecretList(GET_TYPE_LOAD_MORE);
    }

    /**
     * 获取已完成心愿列表
     *
     * @param getType request type: init, refresh or load more
     */
    private void getCompletedSecretList(int getType) {
        // A blocking dialog is shown only for the first load, since refresh and load more already
        // show their own indicator.
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        API.getInstance().getCompletedSecretList(app.getAccessToken(), pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(true);
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }

                // An empty or missing list is not treated as an error: refresh and load more each
                // tell the user with a toast, while a first load falls through to the empty view.
                SecretListData data = JSON.parseObject(result, SecretListData.class);
                if (data == null || data.getList() == null || data.getList().size() == 0) {
                    if (getType == GET_TYPE_REFRESH) {
                        showToast(R.string.empty_secret);
                    } else if (getType == GET_TYPE_LOAD_MORE) {
                        showToast(R.string.no_more);
                    }
                } else {
                    secretList.addAll(data.getList());
                }
                // Load more stays on only while fewer rows are held than the server's row_count.
                // For example, with 20 rows held and a row_count of 25 it is enabled; once 25 are
                // held it turns off. A null response counts as a total of 0, which turns it off.
                int rowCount = data == null ? 0 : StringUtil.strToInt(data.getRow_count());
                if (secretList.size() >= rowCount) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Redraws even when nothing was added, so an empty first load still shows the
                // empty text.
                initListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(false);
                    // Nothing is held after a failed refresh, so there is no next page to load.
                    refreshLayout.setEnableLoadMore(false);
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(false);
                    // Undoes the increment from onLoadMore, so the next try asks for the same page
                    // again.
                    pageIndex--;
                }
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // Chooses between the empty text and the list by whether secretList holds any rows.
        if (secretList == null || secretList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The adapter and click listener are made once, on the first non-empty draw; later
            // calls only hand the list back to the adapter.
            if (secretAdapter == null) {
                secretAdapter = new SecretAdapter(this, secretList);
                listView.setAdapter(secretAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Ignores any position past the end of secretList.
                        if (position < secretList.size()) {
                            Secret secret = secretList.get(position);
                            if (secret != null) {
                                Intent intent = new Intent(CompleteSecretActivity.this, SecretDetailActivity.class);
                                // Only the wish's id is passed on, under EXTRA_SECRET_ID.
                                intent.putExtra(Constants.EXTRA_SECRET_ID, secret.getId());
                                startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                secretAdapter.refresh(secretList);
            }
        }
    }
}
