/*
 * Shows the signed-in user's own posts in a paged list with pull-to-refresh and load more, and
 * keeps each row's like and comment counts in step with changes broadcast from elsewhere. onCreate
 * registers a broadcast receiver and asks for the first page. getPostList appends each page to
 * postList, uses row_count to decide whether load more stays on, and calls initListView, which
 * builds the adapter once and only refreshes it afterwards. postList is read by the adapter, the
 * like handler and the receiver, and rows are matched to it by index or id. Likes are shown
 * locally at once and rolled back if the request fails.
 */
package com.zalvolio.wyh.activity.user;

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
import com.zalvolio.wyh.activity.community.PostDetailActivity;
import com.zalvolio.wyh.adapter.post.PostAdapter;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.listener.PostListener;
import com.zalvolio.wyh.model.post.Post;
import com.zalvolio.wyh.model.post.PostListData;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的发帖
 */
public class MyPostActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener, PostListener {

    /**
     * The three request kinds passed to getPostList. Each one decides which indicator is closed
     * when the response arrives: the loading dialog for the first load, or the refresh or
     * load-more indicator otherwise.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_LOAD_MORE = 2;

    private RefreshLayout refreshLayout;
    private TextView emptyTextView;
    private ListView listView;

    /**
     * Holds every page fetched so far, in order. It is created once in onCreate and after that
     * only cleared or appended to. The same list is handed to the adapter and to its refresh
     * calls.
     */
    private List<Post> postList;
    private PostAdapter postAdapter;
    /**
     * Page last requested. It is reset on refresh, moved forward before a load more, and moved
     * back if that load fails.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;// 页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_my_post);
        findViewById(R.id.my_post_back_imgBtn).setOnClickListener(this);

        refreshLayout = findViewById(R.id.my_post_refreshLayout);
        emptyTextView = findViewById(R.id.my_post_empty_txt);
        listView = findViewById(R.id.my_post_listView);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load more stays off until a successful response shows that row_count is larger than the
        // number of posts held.
        refreshLayout.setEnableLoadMore(false);
        // 注册广播监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_POST_LIKE_CHANGE);
        filter.addAction(Constants.ACTION_POST_REVIEW_CHANGE);
        // Only senders holding Constants.PERMISSION_APP_BROADCAST can reach this receiver, which
        // updates a row when a post is liked or commented on elsewhere.
        registerReceiver(myPostBroadcastReceiver, filter, Constants.PERMISSION_APP_BROADCAST, null);

        // Must exist before getPostList runs, because its success callback appends to this list.
        postList = new ArrayList<>();
        getPostList(GET_TYPE_INIT);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.my_post_back_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(myPostBroadcastReceiver);
        }catch (IllegalArgumentException e){
            // 接收者未注册时忽略
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The list is cleared before the request is sent. The page-1 result is then appended to an
        // empty list, so old rows are never kept alongside new ones. The list stays empty until
        // the response arrives, and the screen is redrawn at once to show that.
        if (postList != null) {
            postList.clear();
            initListView();
        }
        // Resetting the page means a refresh after pages 1 to 3 asks for the first page again, not
        // page 4.
        pageIndex = DefConfig.PAGE_INDEX_START;
        getPostList(GET_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page number moves forward before the request is sent. The failure callback moves it
        // back, so the next load more asks for the same page again.
        pageIndex = pageIndex + 1;
        getPostList(GET_TYPE_LOAD_MORE);
    }

    @Override
    public void onPostFollow(int position) {
    }

    @Override
    public void onPostLike(int position) {
        // Nothing happens unless app.checkLogin(this) returns true.
        if (app.checkLogin(this)) {
            // Positions past the end of the list are ignored, such as a row tapped just after a
            // refresh cleared it.
            if (postList == null || position >= postList.size()) {
                return;
            }
            // The adapter exists only after a non-empty page has been shown, so before that a like
            // does nothing.
            if (postAdapter != null) {
                // The row's view is found by offsetting the list position by the first visible
                // position. For example, position 7 with first visible position 5 is child 2.
                int firstVisPos = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(position - firstVisPos);
                TextView likeTxt = view.findViewById(R.id.i_post_like_txt);
                // The callbacks use this post and its state from now, so a refresh while the
                // request is out cannot shift them to another row, and a failure puts the state
                // back.
                final Post post = postList.get(position);
                final String isThumbsUp = post.getIs_thumbsUp(), thumpUp = post.getThump_up();

                // Only "1" counts as liked. Any other value, null included, takes the like branch.
                if ("1".equals(postList.get(position).getIs_thumbsUp())) {
                    //已经点赞，取消点赞
                    postList.get(position).setIs_thumbsUp("0");
                    // The count is changed locally before the request is sent and is floored at 0.
                    // The failure callback puts the earlier state back.
                    int num = StringUtil.strToInt(postList.get(position).getThump_up()) - 1;
                    if (num < 0) {
                        num = 0;
                    }
                    postList.get(position).setThump_up(String.valueOf(num));
                    app.setLikeView(likeTxt, "0", num);
                    // The request sends the access token, the post author's uid and the post id.
                    API.getInstance().unLikePost(app.getAccessToken(), postList.get(position).getUid(), postList.get(position).getId(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String result) {
                            // 取消点赞成功，通知用户信息变更
                            app.sendUserInfoChangeBroadcast();
                        }

                        @Override
                        public void onHttpFailure(HttpError error) {
                            // The saved values are put back on the captured post, and the whole
                            // list is redrawn through the adapter so the row shows the old state
                            // again.
                            post.setIs_thumbsUp(isThumbsUp);
                            post.setThump_up(thumpUp);
                            postAdapter.refresh(postList);
                            showHttpFailureView(error);
                        }
                    });
                } else {
                    // 未点赞，点赞
                    postList.get(position).setIs_thumbsUp("1");
                    // Adding needs no floor. For example, a count of "4" becomes 5.
                    int num = StringUtil.strToInt(postList.get(position).getThump_up()) + 1;
                    postList.get(position).setThump_up(String.valueOf(num));
                    app.setLikeView(likeTxt, "1", num);
                    API.getInstance().likePost(app.getAccessToken(), postList.get(position).getUid(), postList.get(position).getId(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String result) {
                            // 点赞成功，通知用户信息变更
                            app.sendUserInfoChangeBroadcast();
                        }

                        @Override
                        public void onHttpFailure(HttpError error) {
                            post.setIs_thumbsUp(isThumbsUp);
                            post.setThump_up(thumpUp);
                            postAdapter.refresh(postList);
                            showHttpFailureView(error);
                        }
                    });
                }
            }
        }
    }

    private BroadcastReceiver myPostBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A missing extra comes back as null, and likeChange returns early on null or empty
            // values.
            if (Constants.ACTION_POST_LIKE_CHANGE.equals(action)) {
                String postId = intent.getStringExtra(Constants.EXTRA_POST_ID);
                String isLike = intent.getStringExtra(Constants.EXTRA_LIKE_STATUS);
                likeChange(postId, isLike);
            } else if (Constants.ACTION_POST_REVIEW_CHANGE.equals(action)) {
                String postId = intent.getStringExtra(Constants.EXTRA_POST_ID);
                // A missing extra defaults to true, which is treated as one more comment.
                boolean reviewStatus = intent.getBooleanExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, true);
                reviewChange(postId, reviewStatus);
            }
        }
    };

    /**
     * 某个帖子点赞状态发生改变(注册的广播接收者)
     *
     * @param postId    帖子Id
     * @param likeStatus 点赞状态 0-取消赞 1-点赞
     */
    public void likeChange(String postId, String likeStatus) {
        if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(likeStatus)) {
            return;
        }
        if (postList != null && postList.size() > 0) {
            for (int i = 0; i < postList.size(); i++) {
                // Only the first row with a matching id is changed, because the loop breaks after
                // it.
                if (postId.equals(postList.get(i).getId())) {
                    //设置是否点赞
                    int firstVisPos = listView.getFirstVisiblePosition();
                    View view = listView.getChildAt(i - firstVisPos);
                    postList.get(i).setIs_thumbsUp(likeStatus);// 设置点赞状态
                    // The stored count moves by one in the direction of likeStatus. For example,
                    // "3" with status "0" becomes 2, and with "1" it becomes 4.
                    int num = StringUtil.strToInt(postList.get(i).getThump_up());
                    if ("1".equals(likeStatus)) {
                        num = num + 1;
                    } else {
                        num = num - 1;
                    }
                    postList.get(i).setThump_up(String.valueOf(num));
                    // 不在可见范围内的条目没有对应的子视图
                    if (view != null) {
                        TextView likeTxt = view.findViewById(R.id.i_post_like_txt);
                        app.setLikeView(likeTxt, likeStatus, num);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 某个帖子评论数发生改变(注册的广播接收者)
     *
     * @param postId        帖子Id
     * @param reviewStatus true-评论数增加 false-评论数减少
     */
    public void reviewChange(String postId, boolean reviewStatus) {
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        if (postList != null && postList.size() > 0) {
            for (int i = 0; i < postList.size(); i++) {
                if (postId.equals(postList.get(i).getId())) {
                    //更新评论数
                    int firstVisPos = listView.getFirstVisiblePosition();
                    View view = listView.getChildAt(i - firstVisPos);
                    // Same one-step change as for likes, applied to comment_num. For example, "5"
                    // with reviewStatus false becomes 4.
                    int num = StringUtil.strToInt(postList.get(i).getComment_num());
                    if (reviewStatus) {
                        num = num + 1;
                    } else {
                        num = num - 1;
                    }
                    postList.get(i).setComment_num(String.valueOf(num));
                    // 不在可见范围内的条目没有对应的子视图
                    if (view != null) {
                        TextView reviewTxt = view.findViewById(R.id.i_post_comment_txt);
                        app.setReviewCount(reviewTxt, num);
                    }
                    break;
                }
            }
        }
    }


    /**
     * 获取我的发帖数据
     */
    private void getPostList(final int getType) {
        // Only the first load shows a blocking dialog. Refresh and load more use the layout's own
        // indicators.
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        // pageIndex is read when the request is built, so callers must set it to the wanted page
        // before calling.
        API.getInstance().getMyPostList(app.getAccessToken(), pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(true);
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }

                // Posts are only ever appended, so a refresh depends on onRefresh having cleared
                // the list first. An empty page adds nothing and shows a toast for refresh or load
                // more.
                PostListData data = JSON.parseObject(result, PostListData.class);
                if (data != null && data.getList() != null && data.getList().size() != 0) {
                    postList.addAll(data.getList());
                } else {
                    if (getType == GET_TYPE_REFRESH) {
                        showToast(R.string.empty_post);
                    } else if (getType == GET_TYPE_LOAD_MORE) {
                        showToast(R.string.no_more);
                    }
                }
                // Load more stays on only while fewer posts are held than row_count reports. For
                // example, if each page returns 20 posts and row_count is 45, page 2 leaves 40 <
                // 45 and load more stays on, while page 3 reaches 45 and turns it off. If data is
                // null, the count is taken as 0, which turns it off.
                int rowCount = data != null ? StringUtil.strToInt(data.getRow_count()) : 0;
                if (postList.size() >= rowCount) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
                // Runs after every success, so an empty result still switches the screen to the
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
                    // Undoes the step taken in onLoadMore, so the next load more asks for the same
                    // page again.
                    pageIndex--;
                }
                // The failure view is shown for all three request kinds, after the matching
                // indicator is closed.
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        // An empty list, for example just after onRefresh clears it, shows the empty text in place
        // of the list.
        if (postList == null || postList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter and the item click listener are created only on the first non-empty
            // result. Later calls just pass the list to refresh.
            if (postAdapter == null) {
                // This activity is passed as the adapter's PostListener.
                postAdapter = new PostAdapter(this, PostAdapter.MODE_SELF, postList, MyPostActivity.this);
                listView.setAdapter(postAdapter);
                // 设置点击事件
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clicks at positions outside postList are ignored.
                        if (position < postList.size()) {
                            Post post = postList.get(position);
                            // 跳转到帖子详情
                            Intent intent = new Intent(MyPostActivity.this, PostDetailActivity.class);
                            // The Post object itself goes into the intent, so it has to be
                            // Parcelable or Serializable for putExtra to accept it.
                            intent.putExtra(Constants.EXTRA_POST_ITEM, post);
                            intent.putExtra(Constants.EXTRA_POST_DETAIL_TYPE, PostDetailActivity.TYPE_ITEM);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                postAdapter.refresh(postList);
            }
        }
    }

}
