/*
 * Lists the signed-in user's review messages page by page, with pull-to-refresh and load-more, and
 * opens the post for a tapped row. lazyLoad binds the views and starts the first request once.
 * onRefresh and onLoadMore adjust pageIndex and call getMyReviewList. The HTTP callback adds
 * results to messageReviewList, which the adapter shares. It enables load-more only while fewer
 * rows are held than row_count, then calls initListView. The GET_TYPE argument decides whether the
 * loading dialog, the refresh indicator or the load-more indicator is closed.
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
import com.zalvolio.wyh.adapter.message.MessageReviewAdapter;
import com.zalvolio.wyh.fragment.LazyLoadFragment;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.model.message.MessageReview;
import com.zalvolio.wyh.model.message.MessageReviewListData;
import com.zalvolio.wyh.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class MessageReviewFragment extends LazyLoadFragment implements OnRefreshLoadMoreListener {
    private RefreshLayout refreshLayout;
    private TextView emptyTextView;
    private ListView listView;

    /**
     * This is created once and then only cleared or added to, because the adapter holds this same
     * reference.
     */
    private List<MessageReview> messageReviewList;
    private MessageReviewAdapter messageReviewAdapter;

    /**
     * This is the page number for the next request. It goes back to PAGE_INDEX_START on the first
     * load and on refresh, and up by one per load-more.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_LOAD_MORE = 2;

    /**
     * This becomes true only after the first fetch has been sent for a logged-in user. While
     * logged out, each lazyLoad retries. Because it is set without waiting for the response, a
     * failed first load is only retried through pull-to-refresh.
     */
    private boolean initFlag = false;

    public MessageReviewFragment() {
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_message_review;
    }

    @Override
    protected void lazyLoad() {
        // The views are found anew on each lazyLoad, while the data is initialised only once.
        refreshLayout = findViewById(R.id.f_message_review_refreshLayout);
        emptyTextView = findViewById(R.id.f_message_review_empty_txt);
        listView = findViewById(R.id.f_message_review_listView);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load-more is turned off on the first lazyLoad and only re-enabled by a response whose
        // row_count exceeds the rows held.
        if (!initFlag) {
            refreshLayout.setEnableLoadMore(false);
        }

        if (app.isLogin() && !initFlag) {
            messageReviewList = new ArrayList<>();
            pageIndex = DefConfig.PAGE_INDEX_START;

            getMyReviewList(GET_TYPE_INIT);

            initFlag = true;
        }
    }

    @Override
    protected void stopLoad() {
        super.stopLoad();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The rows are removed right away rather than on success, and the screen is redrawn at
        // once. Before a logged-in first load there is no list yet, so one is made for the answer.
        if (messageReviewList == null) {
            messageReviewList = new ArrayList<>();
        } else {
            messageReviewList.clear();
            initListView();
        }

        pageIndex = DefConfig.PAGE_INDEX_START;

        getMyReviewList(GET_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The increment is undone in onHttpFailure, so after a failed load-more the next one asks
        // for the same page again.
        pageIndex++;

        getMyReviewList(GET_TYPE_LOAD_MORE);
    }

    private void getMyReviewList(int getType) {
        if (getType == GET_TYPE_INIT) {
            // The blocking dialog is only used for the first load. The other two paths use the
            // refresh layout's indicators.
            showLoadingDialog();
        }

        API.getInstance().getMyReviewList(app.getAccessToken(), pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String bodyStr) {
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(true);
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }

                MessageReviewListData data = JSON.parseObject(bodyStr, MessageReviewListData.class);
                // When the page is missing or empty, nothing is added and the message time is not
                // stored. A first load gets no toast, since initListView shows the empty text.
                if (data != null && data.getList() != null && data.getList().size() != 0) {
                    messageReviewList.addAll(data.getList());

                    //设置消息时间
                    app.getPreferenceHandler().putValue(Constants.SP_MESSAGE_LAST_TIME, System.currentTimeMillis());
                } else {
                    if (getType == GET_TYPE_REFRESH) {
                        showToast(R.string.empty_review);
                    } else if (getType == GET_TYPE_LOAD_MORE) {
                        showToast(R.string.no_more);
                    }
                }

                //判断是否处理完成
                int rowCount = data != null ? StringUtil.strToInt(data.getRow_count()) : 0;
                // For example, row_count "12" with a page size of 10 leaves 10 rows after the
                // first page, which is less than 12, so load-more is enabled. The second page
                // brings the count to 12, so it is disabled. A null body yields 0 and disables it.
                if (messageReviewList.size() >= rowCount) {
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

                // The list is not redrawn here, so a failed refresh leaves it empty and a failed
                // load-more keeps the earlier rows.
                showHttpFailureView(httpError);
            }
        });
    }

    /**
     * Toggles between the empty text and the list. On the first non-empty call it creates the
     * adapter and the tap handler. Afterwards it only refreshes the adapter with the same list.
     */
    private void initListView() {
        if (messageReviewList == null || messageReviewList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }

        emptyTextView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        if (messageReviewAdapter == null) {
            messageReviewAdapter = new MessageReviewAdapter(getActivity(), messageReviewList);
            listView.setAdapter(messageReviewAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This skips taps at positions the list no longer holds, for example after a
                    // refresh has cleared it.
                    if (position >= messageReviewList.size()) {
                        return;
                    }

                    MessageReview messageReview = messageReviewList.get(position);
                    // A review with no post id has nothing to open, so the tap is ignored.
                    if (messageReview == null || TextUtils.isEmpty(messageReview.getPosts_id())) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                    intent.putExtra(Constants.EXTRA_POST_ID, messageReview.getPosts_id());
                    // TYPE_ITEM tells PostDetailActivity what kind of detail view to show for the
                    // given post id.
                    intent.putExtra(Constants.EXTRA_POST_DETAIL_TYPE, PostDetailActivity.TYPE_ITEM);
                    startActivity(intent);
                }
            });
        } else {
            messageReviewAdapter.refresh(messageReviewList);
        }
    }
}
