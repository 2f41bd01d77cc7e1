/*
 * Lists secrets page by page with pull-to-refresh and load-more, and opens the detail screen for a
 * tapped row. getSecretList is the single request path. Its getType argument picks which progress
 * indicator to close and which toast to show. It reads pageIndex when the request is made, so
 * onRefresh and onLoadMore set that field before calling it. Each successful page is appended to
 * secretList, and load-more stays enabled only while the held count is below the server's row
 * count. initListView switches between the empty text and the list and creates the adapter once.
 */
package com.zalvolio.wyh.activity.secret;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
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

public class SecretListActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener {
    /**
     * Tells getSecretList who started the request: the first load shows a dialog, while refresh
     * and load-more use the refresh layout's own indicators.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_LOAD_MORE = 2;

    /**
     * 刷新控件
     */
    private RefreshLayout refreshLayout;

    /**
     * 空值展示控件
     */
    private TextView emptyTextView;

    /**
     * 列表控件
     */
    private ListView listView;

    /**
     * 秘籍列表适配器
     */
    private SecretAdapter secretAdapter;

    /**
     * 秘籍列表数据
     */
    private List<Secret> secretList;

    /**
     * 页码
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_secret_list);

        findViewById(R.id.secret_list_back_imgBtn).setOnClickListener(this);
        refreshLayout = findViewById(R.id.secret_list_refreshLayout);
        emptyTextView = findViewById(R.id.secret_list_empty_txt);
        listView = findViewById(R.id.secret_list_listView);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load-more stays off until a response reports more rows than are held.
        refreshLayout.setEnableLoadMore(false);

        // Created before the first request, since onHttpSuccess appends into it.
        secretList = new ArrayList<>();
        getSecretList(GET_TYPE_INIT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.secret_list_back_imgBtn:
                finish();
                break;
            default: break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        if (secretList != null){
            // The list is cleared before the request is made, so a failed refresh leaves it empty.
            // The screen is redrawn at once, so it never shows rows the list no longer holds.
            secretList.clear();
            initListView();
        }
        // A refresh restarts from the first page; any later pages are fetched again through
        // load-more.
        pageIndex = DefConfig.PAGE_INDEX_START;
        getSecretList(GET_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // The page number is raised before the request and lowered again on failure, so a failed
        // load-more asks for the same page the next time.
        pageIndex++;
        getSecretList(GET_TYPE_LOAD_MORE);
    }

    /**
     * 获取秘籍列表
     */
    private void getSecretList(final int getType) {
        if (getType == GET_TYPE_INIT){
            showLoadingDialog();
        }
        API.getInstance().getSecretList(pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String data) {
                if (getType == GET_TYPE_INIT){
                    dismissLoadingDialog();
                }else if (getType == GET_TYPE_REFRESH){
                    refreshLayout.finishRefresh(true);
                }else if (getType == GET_TYPE_LOAD_MORE){
                    refreshLayout.finishLoadMore(true);
                }

                // A null parse, a missing list or an empty list adds nothing; only refresh and
                // load-more report that with a toast, while the first load just shows the empty
                // view.
                SecretListData secretListData = JSON.parseObject(data, SecretListData.class);
                if (secretListData == null || secretListData.getList() == null || secretListData.getList().size() == 0){
                    if (getType == GET_TYPE_REFRESH){
                        showToast(R.string.empty_secret);
                    }else if (getType == GET_TYPE_LOAD_MORE){
                        showToast(R.string.no_more);
                    }
                }else{
                    secretList.addAll(secretListData.getList());
                }
                // Example: a row_count of 25 with 20 rows held keeps load-more on; after a page
                // adds the last 5, 25 >= 25 turns it off. A null response gives 0, which always
                // turns it off.
                int rowCount = secretListData == null ? 0 : StringUtil.strToInt(secretListData.getRow_count());
                if (secretList.size() >= rowCount){
                    refreshLayout.setEnableLoadMore(false);
                }else{
                    refreshLayout.setEnableLoadMore(true);
                }

                // Redraws from the whole list, earlier pages included.
                initListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                if (getType == GET_TYPE_INIT){
                    dismissLoadingDialog();
                }else if (getType == GET_TYPE_REFRESH){
                    refreshLayout.finishRefresh(false);
                    // Nothing is held after a failed refresh, so there is no next page to load.
                    refreshLayout.setEnableLoadMore(false);
                }else if (getType == GET_TYPE_LOAD_MORE){
                    refreshLayout.finishLoadMore(false);
                    pageIndex--;
                }
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 初始化列表展示
     */
    private void initListView() {
        // The empty text and the list are never shown together; an empty list hides the list view.
        if (secretList == null || secretList.size() == 0){
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter and the item listener are created for the first non-empty list and
            // reused afterwards.
            if (secretAdapter == null){
                secretAdapter = new SecretAdapter(this, secretList);
                listView.setAdapter(secretAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position is checked against the current list, which a refresh may
                        // have shrunk.
                        if (position < secretList.size()){
                            Secret secret = secretList.get(position);
                            if (secret != null){
                                Intent intent = new Intent(SecretListActivity.this, SecretDetailActivity.class);
                                // Only the id is passed; the detail screen fetches everything else
                                // and closes itself if the id is empty.
                                intent.putExtra(Constants.EXTRA_SECRET_ID, secret.getId());
                                startActivity(intent);
                            }
                        }
                    }
                });
            }else{
                secretAdapter.refresh(secretList);
            }
        }
    }
}
