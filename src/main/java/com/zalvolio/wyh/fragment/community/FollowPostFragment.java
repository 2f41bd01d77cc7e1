/*
 * Shows the logged-in user's paged list of posts from followed authors, in a lazily loaded
 * fragment with pull-to-refresh and load-more. lazyLoad binds the views and starts the first fetch
 * once. onRefresh, hideRefresh and onLoadMore reset or advance pageIndex and call getPostList,
 * whose success callback appends the page to the shared postList, decides whether more pages
 * remain and hands the list to initListView. Follow and like taps come back from PostAdapter
 * through the PostListener methods, which change the Post and its visible row at once and send the
 * request afterward. likeChange and reviewChange apply changes reported from elsewhere by post id.
 */
package com.zalvolio.wyh.fragment.community;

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
import com.zalvolio.wyh.adapter.post.PostAdapter;
import com.zalvolio.wyh.fragment.LazyLoadFragment;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.listener.PostListener;
import com.zalvolio.wyh.model.post.Post;
import com.zalvolio.wyh.model.post.PostListData;
import com.zalvolio.wyh.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区-关注
 */

public class FollowPostFragment extends LazyLoadFragment implements OnRefreshLoadMoreListener, PostListener {

    /**
     * Looked up in lazyLoad, so these stay null until the fragment's first lazy load has run.
     */
    private RefreshLayout refreshLayout;
    private TextView emptyTextView;
    private ListView listView;

    /**
     * Rows in page order; passed to PostAdapter when it is created and again on each refresh, so
     * clearing or appending here is what the adapter is given to show.
     */
    private List<Post> postList;
    private PostAdapter postAdapter;

    /**
     * Page number of the last page asked for; set back to DefConfig.PAGE_INDEX_START before any
     * full reload and raised by onLoadMore.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;

    //0：初始化，1：刷新，2：加载更多，3：隐藏刷新
    public final static int GET_TYPE_INIT = 0, GET_TYPE_REFRESH = 1, GET_TYPE_LOAD_MORE = 2, GET_TYPE_HIDE_REFRESH = 3;
    //数据是否初始化
    private boolean initFlag = false;

    @Override
    protected int setContentView() {
        return R.layout.fragment_follow_post;
    }

    @Override
    protected void lazyLoad() {
        // Views and the listener are bound on every lazyLoad call, but the list is only reset and
        // fetched on the first call made while logged in.
        refreshLayout = findViewById(R.id.f_follow_post_refreshLayout);
        emptyTextView = findViewById(R.id.f_follow_post_empty_txt);
        listView = findViewById(R.id.f_follow_post_listView);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load more starts disabled on the first lazyLoad and is switched on in getPostList only
        // after a page shows more rows remain.
        if (!initFlag) {
            refreshLayout.setEnableLoadMore(false);
        }

        // A guest leaves initFlag false, so the first lazyLoad after login still does the first
        // fetch, and hideRefresh does nothing until then.
        if (app.isLogin() && !initFlag) {
            postList = new ArrayList<>();
            pageIndex = DefConfig.PAGE_INDEX_START;
            getPostList(GET_TYPE_INIT);
            initFlag = true;
        }
    }

    @Override
    protected void stopLoad() {
        super.stopLoad();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // postList is null until a logged-in first load has run; it is made then for the answer,
        // and otherwise cleared with the screen redrawn at once.
        if (postList == null) {
            postList = new ArrayList<>();
        } else {
            postList.clear();
            initListView();
        }
        // Reloading starts from the first page because the list was just emptied.
        pageIndex = DefConfig.PAGE_INDEX_START;
        getPostList(GET_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Advances to the next page before fetching; a failed load more steps pageIndex back.
        pageIndex++;
        getPostList(GET_TYPE_LOAD_MORE);
    }

    @Override
    public void onPostFollow(final int position){
        // A guest's tap stops here, before any local state or view is changed.
        if (!app.checkLogin(getActivity())) {
            return;
        }
        if (postList != null && position < postList.size()) {
            if (postAdapter != null) {
                // ListView keeps child views only for rows on screen, so the adapter position
                // becomes a child index by subtracting the first visible position; row 7 with row
                // 5 at the top is child 2.
                int visibleFirstPosi = listView.getFirstVisiblePosition();
                View child = listView.getChildAt(position - visibleFirstPosi);
                final TextView followView = child.findViewById(R.id.i_post_follow_txt);
                final TextView followCountView = child.findViewById(R.id.i_post_follow_count_txt);
                // The callbacks use this post and its state from now, so a refresh while the
                // request is out cannot shift them to another row, and a failure puts the state
                // back.
                final Post post = postList.get(position);
                final String isFollow = post.getIs_follow(), fans = post.getMy_fans();

                // The follow state and fan count are flipped locally before the request so the
                // button updates at once; a failed request puts them back.
                if ("1".equals(postList.get(position).getIs_follow())) {//已关注
                    //取消关注
                    postList.get(position).setIs_follow("0");
                    //关注按钮
                    app.setFollowView(followView, "0");
                    //粉丝
                    int myFans = StringUtil.strToInt(postList.get(position).getMy_fans()) - 1;
                    // A count already at 0 would drop to -1, so it is held at 0.
                    if (myFans < 0) {
                        myFans = 0;
                    }
                    postList.get(position).setMy_fans(String.valueOf(myFans));
                    //粉丝数
                    app.setFollowCount(followCountView, myFans);

                    // The author is addressed by the post's uid; on success two broadcasts report
                    // the change, the second with the post id and the new state "0".
                    API.getInstance().unFollowAuthor(app.getAccessToken(), postList.get(position).getUid(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String data) {
                            //发送广播，关注用户修改
                            app.sendUserInfoChangeBroadcast();
                            //发送广播，帖子关注用户修改
                            app.sendPostFollowChangeBroadcast(post.getId(), "0", false);
                        }

                        @Override
                        public void onHttpFailure(HttpError error) {
                            // Restores the values saved before the flip and redraws through the
                            // adapter instead of the row view, since ListView may have reused that
                            // view for another row by then.
                            post.setIs_follow(isFollow);
                            post.setMy_fans(fans);
                            postAdapter.refresh(postList);
                            showHttpFailureView(error);
                        }
                    });

                } else {
                    //关注
                    postList.get(position).setIs_follow("1");
                    //关注按钮
                    app.setFollowView(followView, "1");
                    //贴主粉丝数
                    int myFans = StringUtil.strToInt(postList.get(position).getMy_fans()) + 1;
                    // The count goes back into the model as a string; "12" fans becomes 13 and is
                    // stored as "13".
                    postList.get(position).setMy_fans(String.valueOf(myFans));
                    //粉丝数
                    app.setFollowCount(followCountView, myFans);

                    // Same request shape as unFollowAuthor; the success broadcast carries the new
                    // state "1".
                    API.getInstance().followAuthor(app.getAccessToken(), postList.get(position).getUid(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String data) {
                            //发送广播，关注用户修改
                            app.sendUserInfoChangeBroadcast();
                            //发送广播，帖子关注用户修改
                            app.sendPostFollowChangeBroadcast(post.getId(), "1", false);
                        }

                        @Override
                        public void onHttpFailure(HttpError error) {
                            post.setIs_follow(isFollow);
                            post.setMy_fans(fans);
                            postAdapter.refresh(postList);
                            showHttpFailureView(error);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPostLike(final int position){
        if (!app.checkLogin(getActivity())) {
            return;
        }
        if (postList != null && position < postList.size()) {
            if (postAdapter != null) {
                int visibleFirstPosi = listView.getFirstVisiblePosition();
                View child = listView.getChildAt(position - visibleFirstPosi);
                // Same child-index lookup as in onPostFollow, here for the like text.
                TextView likeView = child.findViewById(R.id.i_post_like_txt);
                // The callbacks use this post and its state from now, so a refresh while the
                // request is out cannot shift them to another row, and a failure puts the state
                // back.
                final Post post = postList.get(position);
                final String isThumbsUp = post.getIs_thumbsUp(), thumpUp = post.getThump_up();

                // Same local flip as onPostFollow, but for the like flag and count; a liked post
                // with "5" likes becomes "0" and 4 before unLikePost is sent.
                if ("1".equals(postList.get(position).getIs_thumbsUp())) {
                    //已点赞 取消点赞
                    postList.get(position).setIs_thumbsUp("0");
                    int likeNum = StringUtil.strToInt(postList.get(position).getThump_up()) - 1;
                    // Held at 0 so a count already at 0 never shows -1.
                    if (likeNum < 0) {
                        likeNum = 0;
                    }
                    postList.get(position).setThump_up(String.valueOf(likeNum));
                    app.setLikeView(likeView, "0", likeNum);

                    // The request carries both the author uid and the post id; on success only the
                    // user info broadcast is sent, unlike following.
                    API.getInstance().unLikePost(app.getAccessToken(), postList.get(position).getUid(), postList.get(position).getId(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String data) {
                            //发送广播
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

                } else {
                    //未点赞 帖子点赞
                    postList.get(position).setIs_thumbsUp("1");
                    //点赞数
                    int likeNum = StringUtil.strToInt(postList.get(position).getThump_up()) + 1;
                    postList.get(position).setThump_up(String.valueOf(likeNum));
                    //点赞按钮
                    app.setLikeView(likeView, "1", likeNum);

                    API.getInstance().likePost(app.getAccessToken(), postList.get(position).getUid(), postList.get(position).getId(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String data) {
                            //发送广播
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

    /**
     * Applies a like state decided elsewhere to the first post with this id and moves its count by
     * one; a row off screen changes only in postList.
     */
    public void likeChange(String postId, String isThumbsUp) {
        if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(isThumbsUp)) {
            return;
        }
        if (postList != null && postList.size() > 0) {
            for (int i = 0; i < postList.size(); i++) {
                if (postId.equals(postList.get(i).getId())) {
                    int visibleFirstPosi = listView.getFirstVisiblePosition();
                    // getChildAt returns null when the row is not on screen, which the check below
                    // relies on.
                    View child = listView.getChildAt(i - visibleFirstPosi);

                    postList.get(i).setIs_thumbsUp(isThumbsUp);
                    int thumbsUpCount = StringUtil.strToInt(postList.get(i).getThump_up());
                    // "1" adds one and any other value takes one away; "1" on a count of "3" gives
                    // 4, "0" gives 2.
                    if ("1".equals(isThumbsUp)) {
                        thumbsUpCount += 1;
                    } else {
                        thumbsUpCount -= 1;
                    }
                    postList.get(i).setThump_up(String.valueOf(thumbsUpCount));
                    //点赞按钮，条目不可见时无需更新
                    if (child != null) {
                        TextView likeView = child.findViewById(R.id.i_post_like_txt);
                        app.setLikeView(likeView, isThumbsUp, thumbsUpCount);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Moves the comment count of the first post with this id up or down by one, so each added or
     * removed comment must be reported once.
     */
    public void reviewChange(String postId, boolean isAdd) {
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        if (postList != null && postList.size() > 0) {
            for (int i = 0; i < postList.size(); i++) {
                if (postId.equals(postList.get(i).getId())) {
                    int visibleFirstPosi = listView.getFirstVisiblePosition();
                    View child = listView.getChildAt(i - visibleFirstPosi);
                    // A post with comment_num "10" and isAdd true is stored as "11" and shown as
                    // 11 if its row is on screen.
                    int reviewCount = StringUtil.strToInt(postList.get(i).getComment_num());
                    if (isAdd) {
                        reviewCount++;
                    } else {
                        reviewCount--;
                    }
                    postList.get(i).setComment_num(String.valueOf(reviewCount));
                    //条目不可见时无需更新
                    if (child != null) {
                        TextView commentView = child.findViewById(R.id.i_post_comment_txt);
                        app.setReviewCount(commentView, reviewCount);
                    }
                    break;
                }
            }
        }
    }

    //隐藏刷新操作
    public void hideRefresh(){
        // Does nothing before the first load, so this reload never runs before lazyLoad has bound
        // the views.
        if (!initFlag) {
            return;
        }
        if (postList == null) {
            postList = new ArrayList<Post>();
        } else {
            postList.clear();
            initListView();
        }
        pageIndex = DefConfig.PAGE_INDEX_START;
        // GET_TYPE_HIDE_REFRESH shows no loading dialog, finishes no refresh or load-more
        // indicator and shows no toast for an empty page; failures are still shown.
        getPostList(GET_TYPE_HIDE_REFRESH);
    }

    /**
     * Asks for page pageIndex of DefConfig.PAGE_SIZE posts; get_type picks only which indicator to
     * stop and which toast to show, and the list handling is the same for every type.
     */
    private void getPostList(final int get_type) {
        if (get_type == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        API.getInstance().getFollowPostList(app.getAccessToken(), pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String data) {
                if (get_type == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (get_type == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(true);
                } else if (get_type == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }
                // A null parse result or an empty list adds nothing; the toast then says no posts
                // after a refresh or no more after a load more.
                PostListData postListData = JSON.parseObject(data, PostListData.class);
                if (postListData == null || postListData.getList() == null || postListData.getList().size() == 0) {
                    if (get_type == GET_TYPE_REFRESH) {
                        showToast(R.string.empty_post);
                    } else if (get_type == GET_TYPE_LOAD_MORE) {
                        showToast(R.string.no_more);
                    }
                } else {
                    postList.addAll(postListData.getList());
                    // The time is stored under Constants.SP_FOLLOW_LAST_TIME only when at least
                    // one post arrived.
                    app.getPreferenceHandler().putValue(Constants.SP_FOLLOW_LAST_TIME, System.currentTimeMillis());
                }

                //总数
                int row_count = postListData == null ? 0 : StringUtil.strToInt(postListData.getRow_count());
                // row_count is the reported total; with 20 posts held and a total of 35 load more
                // stays on, and once 35 are held it turns off. A null result counts as a total of
                // 0, which turns it off.
                if (postList.size() >= row_count) {
                    //不允许上拉加载更多
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    //允许上拉加载更多
                    refreshLayout.setEnableLoadMore(true);
                }
                // Runs even when nothing was added, so an empty first page shows the empty text.
                initListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                if (get_type == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (get_type == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(false);
                    // Nothing is held after a failed refresh, so there is no next page to load.
                    refreshLayout.setEnableLoadMore(false);
                } else if (get_type == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(false);
                    // Undoes the step made in onLoadMore, so the next load more asks for the same
                    // page again.
                    pageIndex--;
                }
                showHttpFailureView(error);
            }
        });
    }

    private void initListView() {
        // With no posts the empty text takes the list's place.
        if (postList == null || postList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter and click listener are made once, on the first non-empty list; later
            // calls only refresh the adapter.
            if (postAdapter == null) {
                postAdapter = new PostAdapter(getActivity(), PostAdapter.MODE_FOLLOW, postList, this);
                listView.setAdapter(postAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A position beyond postList opens nothing.
                        if (position < postList.size()) {
                            Post postItem = postList.get(position);
                            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                            // The whole Post is sent to PostDetailActivity as an extra with
                            // TYPE_ITEM, so Post must be a type an Intent can carry.
                            intent.putExtra(Constants.EXTRA_POST_ITEM, postItem);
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
