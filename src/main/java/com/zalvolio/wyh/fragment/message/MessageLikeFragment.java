/*
 * Shows the signed-in user's like messages as a paged list with pull-to-refresh and load-more, and
 * opens the liked post when a row is tapped. lazyLoad binds the views and runs the first fetch
 * once. onRefresh and onLoadMore set pageIndex and call getMyLikeList. Its callback adds each page
 * to the shared messageLikeList, switches load-more on or off by comparing that list with the
 * server's row_count, and redraws through initListView. The GET_TYPE value that is passed through
 * tells the callback which progress indicator to close.
 */
package com.zalvolio.wyh.fragment.message;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.community.PostDetailActivity;
import com.zalvolio.wyh.adapter.message.MessageLikeAdapter;
import com.zalvolio.wyh.fragment.LazyLoadFragment;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.model.message.MessageLike;
import com.zalvolio.wyh.model.message.MessageLikeListData;
import com.zalvolio.wyh.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MessageLikeFragment extends LazyLoadFragment implements OnRefreshLoadMoreListener {
    private RefreshLayout refreshLayout;
    private TextView emptyTextView;
    private ListView listView;

    /**
     * One list is kept for the fragment's life once created. The adapter is built on this same
     * reference, so pages are added here and the adapter is then refreshed with it.
     */
    private List<MessageLike> messageLikeList;
    private MessageLikeAdapter messageLikeAdapter;

    /**
     * This is the page to request next. It is reset to PAGE_INDEX_START on the first load and on
     * refresh, and stepped by one for load-more.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_LOAD_MORE = 2;

    /**
     * This is set only when the first fetch has been sent for a logged-in user. If no one is
     * logged in, it stays false and a later lazyLoad tries again. It is set whether or not that
     * fetch succeeds, so after a failed first load only pull-to-refresh fetches again.
     */
    private boolean initFlag = false;

    public MessageLikeFragment() {
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_message_like;
    }

    @Override
    protected void lazyLoad() {
        // The views are looked up again on every lazyLoad call, while the list and flag are only
        // set up once.
        refreshLayout = findViewById(R.id.f_message_like_refreshLayout);
        emptyTextView = findViewById(R.id.f_message_like_empty_txt);
        listView = findViewById(R.id.f_message_like_listView);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load-more starts off on the first lazyLoad until a successful response shows that fewer
        // rows are held than the server reports in total.
        if (!initFlag) {
            refreshLayout.setEnableLoadMore(false);
        }

        if (app.isLogin() && !initFlag) {
            messageLikeList = new ArrayList<>();
            pageIndex = DefConfig.PAGE_INDEX_START;

            getMyLikeList(GET_TYPE_INIT);

            initFlag = true;
        }
    }

    @Override
    protected void stopLoad() {
        super.stopLoad();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The list is cleared before the request goes out, so the old rows are dropped even if the
        // refresh fails; the screen is redrawn at once. Before a logged-in first load there is no
        // list yet, so one is made for the answer.
        if (messageLikeList == null) {
            messageLikeList = new ArrayList<>();
        } else {
            messageLikeList.clear();
            initListView();
        }

        pageIndex = DefConfig.PAGE_INDEX_START;

        getMyLikeList(GET_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The index is advanced before the request and rolled back in onHttpFailure, so a failed
        // load-more asks for that page again on the next attempt.
        pageIndex++;

        getMyLikeList(GET_TYPE_LOAD_MORE);
    }

    private void getMyLikeList(int getType) {
        if (getType == GET_TYPE_INIT) {
            // Only the first load shows a blocking dialog. Refresh and load-more rely on the
            // refresh layout's own indicators.
            showLoadingDialog();
        }

        API.getInstance().getMyLikeList(app.getAccessToken(), pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String bodyStr) {
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(true);
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }

                MessageLikeListData data = JSON.parseObject(bodyStr, MessageLikeListData.class);
                // An empty or missing page adds nothing and stores no message time. The first load
                // shows no toast here, because initListView shows the empty text instead.
                if (data != null && data.getList() != null && data.getList().size() != 0) {
                    messageLikeList.addAll(data.getList());

                    //设置消息时间
                    app.getPreferenceHandler().putValue(Constants.SP_MESSAGE_LAST_TIME, System.currentTimeMillis());
                } else {
                    if (getType == GET_TYPE_REFRESH) {
                        showToast(R.string.empty_like);
                    } else if (getType == GET_TYPE_LOAD_MORE) {
                        showToast(R.string.no_more);
                    }
                }

                //判断是否处理完成
                int rowCount = data != null ? StringUtil.strToInt(data.getRow_count()) : 0;
                // For example, with row_count "25" and a page size of 10, two pages hold 20 rows,
                // which is less than 25, so load-more stays on. The third page brings the count to
                // 25, which is not less than 25, so it is turned off. A null body gives a rowCount
                // of 0, which also turns it off.
                if (messageLikeList.size() >= rowCount) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                initListView();
            }

            @Override
            public void onHttpFailure(HttpError httpError) {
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

                // The list is not redrawn on failure. After a failed refresh it stays cleared, and
                // after a failed load-more it keeps the rows it had.
                showHttpFailureView(httpError);
            }
        });
    }

    /**
     * Switches between the empty text and the list. On the first call with rows, it creates the
     * adapter and click handler. Later calls only hand the same list back to the adapter.
     */
    private void initListView() {
        if (messageLikeList == null || messageLikeList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }

        emptyTextView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        if (messageLikeAdapter == null) {
            messageLikeAdapter = new MessageLikeAdapter(getActivity(), messageLikeList);
            listView.setAdapter(messageLikeAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This guards against positions past the current list, such as a tap that
                    // arrives after onRefresh has cleared it.
                    if (position >= messageLikeList.size()) {
                        return;
                    }

                    MessageLike messageLike = messageLikeList.get(position);
                    // Rows without a post id do nothing when tapped.
                    if (messageLike == null || TextUtils.isEmpty(messageLike.getPosts_id())) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra(Constants.EXTRA_POST_ID, messageLike.getPosts_id());
                    // TYPE_ITEM is passed so PostDetailActivity knows what kind of detail view to
                    // open for this post id.
                    intent.putExtra(Constants.EXTRA_POST_DETAIL_TYPE, PostDetailActivity.TYPE_ITEM);
                    startActivity(intent);
                }
            });
        } else {
            messageLikeAdapter.refresh(messageLikeList);
        }
    }
}
