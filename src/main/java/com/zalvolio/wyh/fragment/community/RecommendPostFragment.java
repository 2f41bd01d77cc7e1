/*
 * Shows a paged list of recommended posts, filtered by a topic picked from a row of labels. On the
 * first lazy load it fetches the topics, puts an "all topics" entry with an empty id in front,
 * shows up to ten labels, and then loads page one through refresh(). Picking a label sets
 * postTopicId and reloads. Pull-to-refresh and load-more both go through getPostList, which
 * appends each page to postList and turns load-more on or off by comparing the list size with the
 * server's row count. Follow and like taps change the row at once and undo it on failure, while
 * followChange, likeChange and reviewChange adjust the matching post by its id.
 */
package com.zalvolio.wyh.fragment.community;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.donkingliang.labels.LabelsView;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.community.PostDetailActivity;
import com.zalvolio.wyh.adapter.post.PostAdapter;
import com.zalvolio.wyh.fragment.LazyLoadFragment;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.listener.PostListener;
import com.zalvolio.wyh.model.post.Post;
import com.zalvolio.wyh.model.post.PostListData;
import com.zalvolio.wyh.model.post.PostTopic;
import com.zalvolio.wyh.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐帖子  fragment
 */
public class RecommendPostFragment extends LazyLoadFragment implements OnRefreshLoadMoreListener,
        PostListener {

    /**
     * Request kinds for getPostList: INIT shows and dismisses the loading dialog, while REFRESH
     * and LOAD_MORE end the refresh layout's matching animation and pick which toast an empty
     * reply shows.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_LOAD_MORE = 2;

    /**
     * Upper bound on labels shown; the "all topics" entry takes one of them, so at most nine
     * fetched topics get a label.
     */
    public static final int POST_TOPIC_MAX_COUNT = 10;

    private RefreshLayout refreshLayout;
    private TextView emptyTextView;
    private ListView listView;
    private LabelsView topicLabelsView;

    /**
     * Page number of the next request: set back to DefConfig.PAGE_INDEX_START by each reload,
     * raised by load more, and lowered again when a load more fails.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;
    private PostAdapter postAdapter;
    /**
     * Posts of every page fetched so far, in order, so an index here matches a ListView position;
     * it is given to the adapter when the adapter is built and again on each redraw.
     */
    private List<Post> postList;

    /**
     * Topics behind the labels, with "all topics" at index 0, so a label's position is its index
     * in this list.
     */
    private List<PostTopic> postTopicList;
    /**
     * Topic filter sent with each page request; it stays null until a label is selected and is the
     * empty string for "all topics".
     */
    private String postTopicId;

    /**
     * Set once the first topic fetch is started, so later lazyLoad calls rebind the views and
     * listeners without turning load more off or fetching topics again.
     */
    private boolean initFlag = false;

    @Override
    protected int setContentView() {
        return R.layout.fragment_recommend_post;
    }

    @Override
    protected void lazyLoad() {
        refreshLayout = findViewById(R.id.f_recommend_post_refreshLayout);
        topicLabelsView = findViewById(R.id.f_recommend_post_topic_labelsView);
        emptyTextView = findViewById(R.id.f_recommend_post_empty_txt);
        listView = findViewById(R.id.f_recommend_post_listView);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load more starts off on the first lazyLoad and stays off until a page reply shows that
        // the row total has not been reached.
        if (!initFlag) {
            refreshLayout.setEnableLoadMore(false);
        }
        topicLabelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // Only a selection reloads, and deselect events are ignored. The position is
                // checked because it indexes straight into postTopicList.
                if (isSelect) {
                    if (postTopicList == null || position >= postTopicList.size()) {
                        return;
                    }
                    postTopicId = postTopicList.get(position).getId();
                    // Reloads from page one as an init load with the loading dialog, not as a pull
                    // refresh.
                    refresh();
                }
            }
        });
        if (!initFlag) {
            getPostTopic();
            initFlag = true;
        }
    }

    @Override
    protected void stopLoad() {
        super.stopLoad();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // When no topics are held, for example after the first fetch failed, a pull fetches them
        // again, and that fetch then loads page one itself. Otherwise the current topic is
        // reloaded from page one as a refresh.
        if (postTopicList == null || postTopicList.size() == 0) {
            getPostTopic();
        } else {
            if (postList == null) {
                postList = new ArrayList<>();
            } else {
                postList.clear();
                // Redrawn at once, so the list view never holds rows the list no longer has.
                initListView();
            }
            pageIndex = DefConfig.PAGE_INDEX_START;
            getPostList(GET_TYPE_REFRESH);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // pageIndex is raised before the request and put back if it fails, so a later load more
        // asks for that page again.
        pageIndex++;
        getPostList(GET_TYPE_LOAD_MORE);
    }

    @Override
    public void onPostFollow(final int position) {
        // When checkLogin returns false nothing is changed and no request is sent.
        if (!app.checkLogin(getActivity())) {
            return;
        }
        if (postList == null || position >= postList.size() || postAdapter == null) {
            return;
        }
        // The ListView's children are only its visible rows, so the child index is the position
        // minus the first visible position. For example, position 7 with first visible 5 is child
        // 2.
        int firstItem = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(position - firstItem);
        TextView followView = view.findViewById(R.id.i_post_follow_txt);
        TextView countView = view.findViewById(R.id.i_post_follow_count_txt);
        // The callbacks use this post and its state from now, so a refresh while the request is
        // out cannot shift them to another row, and a failure puts the state back.
        final Post post = postList.get(position);
        final String isFollow = post.getIs_follow(), myFans = post.getMy_fans();
        // The list entry and the row views are updated before the request is sent, and the failure
        // callbacks put them back.
        if ("1".equals(postList.get(position).getIs_follow())) {
            // 已关注，取消关注
            postList.get(position).setIs_follow("0");
            app.setFollowView(followView, "0");
            // Unfollow lowers the fan count by one, clamped at zero: "12" becomes 11, and "0"
            // stays 0 instead of -1.
            int fansCount = StringUtil.strToInt(postList.get(position).getMy_fans()) - 1;
            if (fansCount < 0) {
                fansCount = 0;
            }
            postList.get(position).setMy_fans(String.valueOf(fansCount));
            app.setFollowCount(countView, fansCount);
            // The request names the post's author by uid, not the post. On success the user info
            // and the post's new follow state are broadcast.
            API.getInstance().unFollowAuthor(app.getAccessToken(), postList.get(position).getUid(), new HttpCallBack() {
                @Override
                public void onHttpSuccess(String result) {
                    app.sendUserInfoChangeBroadcast();
                    app.sendPostFollowChangeBroadcast(post.getId(), "0", false);
                }

                @Override
                public void onHttpFailure(HttpError error) {
                    // The captured strings are put back, and the adapter redraws from postList
                    // instead of using the row views taken earlier, since ListView reuses those
                    // views as rows scroll.
                    post.setIs_follow(isFollow);
                    post.setMy_fans(myFans);
                    postAdapter.refresh(postList);
                    showHttpFailureView(error);
                }
            });
        } else {
            // 未关注，添加关注
            postList.get(position).setIs_follow("1");
            app.setFollowView(followView, "1");
            // Follow raises the count by one with no upper bound: "12" becomes 13.
            int fansCount = StringUtil.strToInt(postList.get(position).getMy_fans()) + 1;
            postList.get(position).setMy_fans(String.valueOf(fansCount));
            app.setFollowCount(countView, fansCount);
            API.getInstance().followAuthor(app.getAccessToken(), postList.get(position).getUid(), new HttpCallBack() {
                @Override
                public void onHttpSuccess(String result) {
                    app.sendUserInfoChangeBroadcast();
                    app.sendPostFollowChangeBroadcast(post.getId(), "1", false);
                }

                @Override
                public void onHttpFailure(HttpError error) {
                    post.setIs_follow(isFollow);
                    post.setMy_fans(myFans);
                    postAdapter.refresh(postList);
                    showHttpFailureView(error);
                }
            });
        }
    }

    @Override
    public void onPostLike(final int position) {
        if (!app.checkLogin(getActivity())) {
            return;
        }
        if (postList == null || position >= postList.size() || postAdapter == null) {
            return;
        }
        // Same visible-row lookup as in onPostFollow: position minus first visible position.
        int firstItem = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(position - firstItem);
        TextView likeView = view.findViewById(R.id.i_post_like_txt);
        // The callbacks use this post and its state from now, so a refresh while the request is
        // out cannot shift them to another row, and a failure puts the state back.
        final Post post = postList.get(position);
        final String isThumbsUp = post.getIs_thumbsUp(), thumpUp = post.getThump_up();
        if ("1".equals(postList.get(position).getIs_thumbsUp())) {
            // 已点赞，取消点赞
            postList.get(position).setIs_thumbsUp("0");
            // Unlike lowers the like count by one, clamped at zero, the same way unfollow does.
            int likeCount = StringUtil.strToInt(postList.get(position).getThump_up()) - 1;
            if (likeCount < 0) {
                likeCount = 0;
            }
            postList.get(position).setThump_up(String.valueOf(likeCount));
            app.setLikeView(likeView, "0", likeCount);
            // Sends both the author uid and the post id. On success only the user info change is
            // broadcast; unlike follow, no post-level broadcast is sent.
            API.getInstance().unLikePost(app.getAccessToken(), postList.get(position).getUid(), postList.get(position).getId(), new HttpCallBack() {
                @Override
                public void onHttpSuccess(String result) {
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
            // 未点赞，添加点赞
            postList.get(position).setIs_thumbsUp("1");
            int likeCount = StringUtil.strToInt(postList.get(position).getThump_up()) + 1;
            postList.get(position).setThump_up(String.valueOf(likeCount));
            app.setLikeView(likeView, "1", likeCount);
            API.getInstance().likePost(app.getAccessToken(), postList.get(position).getUid(), postList.get(position).getId(), new HttpCallBack() {
                @Override
                public void onHttpSuccess(String result) {
                    app.sendUserInfoChangeBroadcast();
                }

                @Override
                public void onHttpFailure(HttpError error) {
                    // Puts back the flag and count captured before the request, then redraws every
                    // row from postList.
                    post.setIs_thumbsUp(isThumbsUp);
                    post.setThump_up(thumpUp);
                    postAdapter.refresh(postList);
                    showHttpFailureView(error);
                }
            });
        }
    }

    /**
     * Sets the follow flag of the first post with this id and moves its fan count by one. Calls
     * with isNotify false are ignored, and so are empty arguments and ids not in the list.
     */
    public void followChange(String postID, String isFollow, boolean isNotify) {
        if (!isNotify) {
            return;
        }
        if (TextUtils.isEmpty(postID) || TextUtils.isEmpty(isFollow)) {
            return;
        }
        if (postList == null || postList.size() <= 0) {
            return;
        }
        int index = -1;
        for (int i = 0; i < postList.size(); i++) {
            if (postID.equals(postList.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        int firstItem = listView.getFirstVisiblePosition();
        // The row is found relative to the first visible position; a post scrolled off screen has
        // no child, and only the list entry changes then.
        View view = listView.getChildAt(index - firstItem);
        TextView followView = view == null ? null : view.findViewById(R.id.i_post_follow_txt);
        TextView countView = view == null ? null : view.findViewById(R.id.i_post_follow_count_txt);
        postList.get(index).setIs_follow(isFollow);
        app.setFollowView(followView, isFollow);
        // The count moves from the stored value whatever the old flag was, with no clamp: "5" with
        // isFollow "1" gives 6, and with "0" gives 4.
        int fansCount = StringUtil.strToInt(postList.get(index).getMy_fans());
        if ("1".equals(isFollow)) {
            fansCount++;
        } else {
            fansCount--;
        }
        postList.get(index).setMy_fans(String.valueOf(fansCount));
        app.setFollowCount(countView, fansCount);
    }

    /**
     * Works like followChange for likes but has no isNotify gate. For example, a stored "3" with
     * isLike "1" becomes 4.
     */
    public void likeChange(String postID, String isLike) {
        if (TextUtils.isEmpty(postID) || TextUtils.isEmpty(isLike)) {
            return;
        }
        if (postList == null || postList.size() <= 0) {
            return;
        }
        int index = -1;
        for (int i = 0; i < postList.size(); i++) {
            if (postID.equals(postList.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        int firstItem = listView.getFirstVisiblePosition();
        // When the post is off screen there is no child, so setLikeView gets null and only the
        // list entry changes.
        View view = listView.getChildAt(index - firstItem);
        TextView likeView = view == null ? null : view.findViewById(R.id.i_post_like_txt);
        postList.get(index).setIs_thumbsUp(isLike);
        int likeCount = StringUtil.strToInt(postList.get(index).getThump_up());
        if ("1".equals(isLike)) {
            likeCount++;
        } else {
            likeCount--;
        }
        postList.get(index).setThump_up(String.valueOf(likeCount));
        app.setLikeView(likeView, isLike, likeCount);
    }

    /**
     * Moves the comment count of the first post with this id by one: a stored "3" becomes 4 when
     * isAddReview is true and 2 when it is false, with no clamp.
     */
    public void reviewChange(String postID, boolean isAddReview) {
        if (TextUtils.isEmpty(postID)) {
            return;
        }
        if (postList == null || postList.size() <= 0) {
            return;
        }
        int index = -1;
        for (int i = 0; i < postList.size(); i++) {
            if (postID.equals(postList.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        int firstItem = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(index - firstItem);
        TextView commentView = view == null ? null : view.findViewById(R.id.i_post_comment_txt);

        int reviewCount = StringUtil.strToInt(postList.get(index).getComment_num());
        if (isAddReview) {
            reviewCount++;
        } else {
            reviewCount--;
        }
        postList.get(index).setComment_num(String.valueOf(reviewCount));
        app.setReviewCount(commentView, reviewCount);
    }

    /**
     * 刷新
     */
    private void refresh() {
        if (postList == null) {
            postList = new ArrayList<>();
        } else {
            postList.clear();
            initListView();
        }
        pageIndex = DefConfig.PAGE_INDEX_START;
        getPostList(GET_TYPE_INIT);
    }

    /**
     * 获取帖子话题列表
     */
    private void getPostTopic() {
        // The loading dialog is shown on every call, including a fetch started by a pull.
        showLoadingDialog();
        API.getInstance().getPostTopic(new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                // A pull that fetched the topics again ends here; page 1 then loads as an init load.
                refreshLayout.finishRefresh(true);
                dismissLoadingDialog();
                // A null parse result becomes an empty list, so "all topics" is still added and
                // the posts still load.
                postTopicList = JSON.parseArray(result, PostTopic.class);
                if (postTopicList == null) {
                    postTopicList = new ArrayList<>();
                }
                // 首位添加“全部话题”
                PostTopic postTopic = new PostTopic();
                // The empty id is sent as the topic filter and stands for all topics.
                postTopic.setId("");
                postTopic.setName(getString(R.string.all_topic));
                postTopic.setParticipate("0");
                postTopic.setGather("0");
                postTopicList.add(0, postTopic);
                // 解析话题
                int labelSize = postTopicList.size();
                if (labelSize < POST_TOPIC_MAX_COUNT) {
                    labelSize = postTopicList.size();
                } else {
                    labelSize = POST_TOPIC_MAX_COUNT;
                }
                List<String> labelList = new ArrayList<>();
                for (int i = 0; i < labelSize; i++) {
                    labelList.add(ValueHandler.formatPostTopic(postTopicList.get(i).getName()));
                }
                topicLabelsView.setLabels(labelList);

                // Loads page one with whatever postTopicId is set, which is null before any label
                // has been selected.
                refresh();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                // postTopicList is left unchanged on failure, so after a failed first fetch the
                // next pull tries the topics again.
                refreshLayout.finishRefresh(false);
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 获取帖子列表
     */
    private void getPostList(final int getType) {
        // Adds one page to postList. Callers clear the list and set pageIndex before an init or
        // refresh load, so page one replaces what was held.
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        API.getInstance().getRecommendPostList(app.getAccessToken(), pageIndex, DefConfig.PAGE_SIZE, postTopicId,
                new HttpCallBack() {
                    @Override
                    public void onHttpSuccess(String result) {
                        if (getType == GET_TYPE_INIT) {
                            dismissLoadingDialog();
                        } else if (getType == GET_TYPE_REFRESH) {
                            refreshLayout.finishRefresh(true);
                        } else if (getType == GET_TYPE_LOAD_MORE) {
                            refreshLayout.finishLoadMore(true);
                        }
                        PostListData postListData = JSON.parseObject(result, PostListData.class);
                        // A null or empty page adds nothing. A refresh then shows the empty-post
                        // toast, a load more shows "no more", and an init load shows no toast,
                        // leaving initListView to show the empty text.
                        if (postListData == null || postListData.getList() == null || postListData.getList().size() == 0) {
                            if (getType == GET_TYPE_REFRESH) {
                                showToast(R.string.empty_post);
                            } else if (getType == GET_TYPE_LOAD_MORE) {
                                showToast(R.string.no_more);
                            }
                        } else {
                            postList.addAll(postListData.getList());
                        }
                        // For example, with 20 posts held and row_count "25", load more stays on;
                        // once 25 are held it turns off. A null reply gives a total of 0, so load
                        // more turns off.
                        int total = postListData == null ? 0 : StringUtil.strToInt(postListData.getRow_count());
                        if (postList.size() >= total) {
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            refreshLayout.setEnableLoadMore(true);
                        }
                        // Redraws on every success, even an empty one, so the empty text or the
                        // list matches postList.
                        initListView();
                    }

                    @Override
                    public void onHttpFailure(HttpError error) {
                        if (getType == GET_TYPE_INIT) {
                            dismissLoadingDialog();
                        } else if (getType == GET_TYPE_REFRESH) {
                            refreshLayout.finishRefresh(false);
                            // Nothing is held after a failed refresh, so there is no next page to
                            // load.
                            refreshLayout.setEnableLoadMore(false);
                        } else if (getType == GET_TYPE_LOAD_MORE) {
                            refreshLayout.finishLoadMore(false);
                            // Undoes the increment from onLoadMore, so pageIndex points at the
                            // page that failed.
                            pageIndex--;
                        }
                        showHttpFailureView(error);
                    }
                });
    }

    /**
     * Shows the empty text when there are no posts, and the list otherwise. The adapter and its
     * click listener are created once, on the first non-empty list, and later calls only pass
     * postList to refresh.
     */
    private void initListView() {
        if (postList == null || postList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (postAdapter == null) {
                postAdapter = new PostAdapter(getActivity(), PostAdapter.MODE_RECOMMEND, postList, this);
                listView.setAdapter(postAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position is checked against postList before the tapped Post is put
                        // into the detail screen's intent as TYPE_ITEM.
                        if (position < postList.size()) {
                            Post post = postList.get(position);
                            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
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
