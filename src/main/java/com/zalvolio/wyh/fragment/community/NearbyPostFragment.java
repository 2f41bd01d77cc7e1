/*
 * Shows a paged list of posts near the device's current position, with pull-to-refresh and
 * load-more. The first lazy load or a pull checks location permission and starts a one-shot
 * location fix. onLocationChanged stores the coordinates, empties the list, resets the page and
 * asks for the first page; load-more asks for the next page with the same coordinates. Each
 * response appends to postList, row_count decides whether load-more stays on, and initListView
 * redraws. Follow and like taps change the model and row before the request and restore them on
 * failure, and likeChange and reviewChange let other modules adjust a post's counts by id.
 * locationType records whether a fix came from the first load or a pull, so the right indicator is
 * closed.
 */
package com.zalvolio.wyh.fragment.community;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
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
import com.zalvolio.wyh.util.PermissionUtil;
import com.zalvolio.wyh.util.StringUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近，帖子
 */
public class NearbyPostFragment extends LazyLoadFragment implements OnRefreshLoadMoreListener, PostListener, AMapLocationListener {
    /**
     * Handles pull and load-more gestures; its header and footer stay open until finishRefresh or
     * finishLoadMore is called.
     */
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyTextView;
    private PostAdapter postAdapter;

    /**
     * Null until the first successful fix, then created once and afterwards only cleared and
     * refilled, never replaced, so the adapter built on it keeps the same instance.
     */
    private List<Post> postList;

    /**
     * Page sent with the next list request: reset to PAGE_INDEX_START on each fix, raised by
     * load-more and lowered again when a load-more fails.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;
    /**
     * Keeps lazyLoad from repeating its first-load work when it is called again.
     */
    private boolean initFlag = false;

    /**
     * Coordinates of the last successful fix, zero before any fix; sent with every list request
     * and handed to the adapter.
     */
    private double currentLatitude, currentLongitude;

    /**
     * The GET and LOCATION constants share values (INIT 0, REFRESH 1), which is why initView can
     * pass a GET type straight to startLocation, where it is compared against LOCATION types.
     */
    public static final int GET_TYPE_INIT = 0;
    public static final int GET_TYPE_REFRESH = 1;
    public static final int GET_TYPE_LOAD_MORE = 2;
    public static final int LOCATION_TYPE_INIT = 0;
    public static final int LOCATION_TYPE_REFRESH = 1;
    /**
     * Written by startLocation and read by onLocationChanged to decide which indicator to close.
     */
    private int locationType = LOCATION_TYPE_INIT;

    @Override
    protected int setContentView() {
        return R.layout.fragment_nearby_post;
    }

    /**
     * 懒加载
     */
    @Override
    protected void lazyLoad() {
        // Views are looked up on every lazyLoad, but the listener setup and first request below
        // run only once.
        refreshLayout = findViewById(R.id.f_nearby_post_refreshLayout);
        emptyTextView = findViewById(R.id.f_nearby_post_empty_txt);
        listView = findViewById(R.id.f_nearby_post_listView);

        refreshLayout.setOnRefreshLoadMoreListener(this);
        // Load more starts disabled on the first lazyLoad. Only a response with fewer loaded posts
        // than row_count turns it on.
        if (!initFlag) {
            refreshLayout.setEnableLoadMore(false); // 初始化没有加载更多
        }

        if (!initFlag) {
            // 帖子列表
            initView(GET_TYPE_INIT);
            initFlag = true;
        }
    }

    //停止加载
    @Override
    protected void stopLoad() {
        super.stopLoad();
    }

    /**
     * Besides a successful fix, this is the only place here that ends the location request, so a
     * fix still pending is stopped with the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyLocation();
    }

    /**
     * A pull goes through the permission check and a new fix rather than reusing the stored
     * coordinates, so a device that has moved gets posts near its new position.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // 刷新，先检查定位权限再重新定位
        initView(GET_TYPE_REFRESH);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page number is advanced before the request is sent, and getNearbyPostList reads it
        // as the page to fetch. A failure steps it back.
        pageIndex++;
        getPostList(GET_TYPE_LOAD_MORE);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Any code but success, or a null location, closes the loading indicator and shows a
        // toast, and the list and page stay unchanged.
        if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            // 定位成功，只需定位一次，停止定位
            destroyLocation();

            currentLatitude = amapLocation.getLatitude();
            currentLongitude = amapLocation.getLongitude();

            if (postList == null) {
                postList = new ArrayList<>();
            } else {
                // A new fix restarts paging from page 1 with an empty list, so posts near the old
                // position are not mixed with posts near the new one. The screen is redrawn at
                // once, so the list view never holds rows the list no longer has.
                postList.clear();
                initListView();
            }
            // Paging restarts with every fix, for both first load and pull.
            pageIndex = DefConfig.PAGE_INDEX_START;

            // Example: on first load startLocation opened a loading dialog for the fix; it is
            // closed here and getPostList(GET_TYPE_INIT) opens its own for the request.
            if (locationType == LOCATION_TYPE_INIT) {
                // 初始化，没有刷新动画，有“加载中”
                dismissLoadingDialog();
                getPostList(GET_TYPE_INIT);
            } else if (locationType == LOCATION_TYPE_REFRESH) {
                // 下来刷新
                refreshLayout.finishRefresh(true);
                getPostList(GET_TYPE_REFRESH);
            }
        } else {
            // The dialog or the refresh header that is showing is closed.
            if (locationType == LOCATION_TYPE_INIT) {
                dismissLoadingDialog();
            } else if (locationType == LOCATION_TYPE_REFRESH) {
                refreshLayout.finishRefresh(false);
            }
            showToast(R.string.location_failed);
        }
    }

    @Override
    public void onPostFollow(int index) {
        // When checkLogin returns false nothing changes.
        if (app.checkLogin(getActivity())) {
            if (postList == null || index >= postList.size()) {
                return;
            }

            if (postAdapter != null) {
                // The row view is found by offset from the first visible row; for example, index
                // 12 with row 10 first visible gives child 2.
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(index - firstVisiblePosition);
                TextView tv = view.findViewById(R.id.i_post_follow_txt);
                TextView byFollowView = view.findViewById(R.id.i_post_follow_count_txt);
                // The callbacks use this post and its state from now, so a refresh while the
                // request is out cannot shift them to another row, and a failure puts the state
                // back.
                final Post post = postList.get(index);
                final String isFollow = post.getIs_follow(), myFans = post.getMy_fans();
                // The model and the row are updated before the request is sent. Success sends the
                // broadcasts; a failure puts the model back.
                if ("1".equals(postList.get(index).getIs_follow())) {
                    // 取消关注
                    postList.get(index).setIs_follow("0");
                    app.setFollowView(tv, "0");
                    // The count never goes below zero: a post showing 0 fans that is unfollowed
                    // gives -1, which is clamped to 0.
                    int currentFollowCount = StringUtil.strToInt(postList.get(index).getMy_fans()) - 1;
                    if (currentFollowCount < 0) {
                        currentFollowCount = 0;
                    }
                    postList.get(index).setMy_fans(String.valueOf(currentFollowCount));
                    app.setFollowCount(byFollowView, currentFollowCount);
                    API.getInstance().unFollowAuthor(app.getAccessToken(), postList.get(index).getUid(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String result) {
                            app.sendUserInfoChangeBroadcast();
                            app.sendPostFollowChangeBroadcast(post.getId(), "0", false);
                        }

                        @Override
                        public void onHttpFailure(HttpError error) {
                            post.setIs_follow(isFollow);
                            post.setMy_fans(myFans);
                            postAdapter.refresh(postList);
                            showHttpFailureView(error);
                        }
                    });
                } else {
                    // 关注
                    postList.get(index).setIs_follow("1");
                    app.setFollowView(tv, "1");
                    // Following adds one with no upper clamp, so "4" becomes "5".
                    int currentFollowCount = StringUtil.strToInt(postList.get(index).getMy_fans()) + 1;
                    postList.get(index).setMy_fans(String.valueOf(currentFollowCount));
                    app.setFollowCount(byFollowView, currentFollowCount);
                    API.getInstance().followAuthor(app.getAccessToken(), postList.get(index).getUid(), new HttpCallBack() {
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
        }
    }

    @Override
    public void onPostLike(int index) {
        if (app.checkLogin(getActivity())) {
            if (postList == null || index >= postList.size()) {
                return;
            }

            if (postAdapter != null) {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(index - firstVisiblePosition);
                // Only the like text view is updated; it shows both the liked state and the count.
                TextView tv = view.findViewById(R.id.i_post_like_txt);
                // The callbacks use this post and its state from now, so a refresh while the
                // request is out cannot shift them to another row, and a failure puts the state
                // back.
                final Post post = postList.get(index);
                final String isThumbsUp = post.getIs_thumbsUp(), thumpUp = post.getThump_up();
                if ("1".equals(postList.get(index).getIs_thumbsUp())) {
                    // 取消点赞
                    postList.get(index).setIs_thumbsUp("0");
                    // Same floor as for fans: unliking a post with 0 likes leaves 0.
                    int currentLikeCount = StringUtil.strToInt(postList.get(index).getThump_up()) - 1;
                    if (currentLikeCount < 0) {
                        currentLikeCount = 0;
                    }
                    postList.get(index).setThump_up(String.valueOf(currentLikeCount));
                    app.setLikeView(tv, "0", currentLikeCount);
                    // Both the author uid and the post id are sent for unlike and like.
                    API.getInstance().unLikePost(app.getAccessToken(), postList.get(index).getUid(), postList.get(index).getId(), new HttpCallBack() {
                        @Override
                        public void onHttpSuccess(String result) {
                            // Unlike follow, a like success sends only the user-info broadcast.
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
                    // 点赞
                    postList.get(index).setIs_thumbsUp("1");
                    int currentLikeCount = StringUtil.strToInt(postList.get(index).getThump_up()) + 1;
                    postList.get(index).setThump_up(String.valueOf(currentLikeCount));
                    app.setLikeView(tv, "1", currentLikeCount);
                    API.getInstance().likePost(app.getAccessToken(), postList.get(index).getUid(), postList.get(index).getId(), new HttpCallBack() {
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
                }
            }
        }
    }

    /**
     * like 变化，由其他模块修改，来通知改变
     *
     * @param postId 帖子id
     * @param state 点赞状态
     */
    public void likeChange(String postId, String state) {
        // An empty id or state is ignored with no change.
        if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(state)) {
            return;
        }

        if (postList != null && postList.size() > 0) {
            for (int i = 0; i < postList.size(); i++) {
                // Only the first post with a matching id is changed, then the method returns.
                if (postId.equals(postList.get(i).getId())) {
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    View view = listView.getChildAt(i - firstVisiblePosition);
                    // 不在屏幕内的条目没有对应的 view
                    TextView tv = view == null ? null : view.findViewById(R.id.i_post_like_txt);
                    postList.get(i).setIs_thumbsUp(state);
                    // Any state other than "1" is taken as a removed like: "3" likes with state
                    // "0" becomes "2".
                    int currentLikeCount = StringUtil.strToInt(postList.get(i).getThump_up());
                    if ("1".equals(state)) {
                        currentLikeCount++;
                    } else {
                        currentLikeCount--;
                    }
                    postList.get(i).setThump_up(String.valueOf(currentLikeCount));
                    if (tv != null) {
                        app.setLikeView(tv, state, currentLikeCount);
                    }
                    return;
                }
            }
        }
    }

    /**
     * review 变化，由其他模块修改，来通知改变
     *
     * @param postId 帖子id
     * @param isIncrease 新增还是删除 true=新增，false=删除
     */
    public void reviewChange(String postId, boolean isIncrease) {
        // Only the post id is required; isIncrease picks the direction.
        if (TextUtils.isEmpty(postId)) {
            return;
        }

        if (postList != null && postList.size() > 0) {
            for (int i = 0; i < postList.size(); i++) {
                if (postId.equals(postList.get(i).getId())) {
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    View view = listView.getChildAt(i - firstVisiblePosition);
                    // 不在屏幕内的条目没有对应的 view
                    TextView tv = view == null ? null : view.findViewById(R.id.i_post_comment_txt);
                    // The comment count moves by exactly one; for example "7" with isIncrease
                    // false becomes "6".
                    int currentReviewCount = StringUtil.strToInt(postList.get(i).getComment_num());
                    if (isIncrease) {
                        currentReviewCount++;
                    } else {
                        currentReviewCount--;
                    }
                    postList.get(i).setComment_num(String.valueOf(currentReviewCount));
                    if (tv != null) {
                        app.setReviewCount(tv, currentReviewCount);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 初始化view
     */
    private void initView(int type) {
        // When permission is missing no fix is started, so onLocationChanged is not reached and
        // the list stays as it was.
        if (PermissionUtil.checkPermission(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            // 同意
            startLocation(type);
        } else {
            // A pull has its header open and it must be closed here; the first load has no
            // indicator open yet.
            if (type == GET_TYPE_REFRESH) {
                // 刷新
                refreshLayout.finishRefresh(true);
            }
            // 无定位权限
            PermissionUtil.showPermissionSettingDialog(getActivity(), R.string.permission_hint_location);
        }
    }

    /**
     * 开始定位
     *
     * @param type 初始化还是刷新
     */
    private void startLocation(int type) {
        locationType = type;
        // Passes this fragment as the AMapLocationListener and reports whether the request
        // started; the fix arrives later in onLocationChanged.
        if (startLocation(this)) {
            if (type == LOCATION_TYPE_INIT) {
                // 定位已启动，初始化时显示加载中
                showLoadingDialog();
            }
        } else if (type == LOCATION_TYPE_REFRESH) {
            // No fix comes for this pull, so its header is ended here.
            refreshLayout.finishRefresh(false);
        }
    }

    /**
     * 获取帖子列表
     *
     * @param getType 类型：初始化，下拉刷新，上啦加载更多
     */
    private void getPostList(int getType) {
        // Only the first load uses the loading dialog; pulls and load-more show their own header
        // or footer.
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        API.getInstance().getNearbyPostList(pageIndex, DefConfig.PAGE_SIZE, currentLatitude, currentLongitude, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                // The indicator for this request type is closed first, whatever the response
                // holds.
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_REFRESH) {
                    refreshLayout.finishRefresh(true);
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }

                // A null result, null list or empty list adds nothing; a pull shows "empty" and a
                // load-more shows "no more", while the first load relies on the empty view drawn
                // by initListView.
                PostListData postListData = JSON.parseObject(result, PostListData.class);
                if (postListData == null || postListData.getList() == null || postListData.getList().size() == 0) {
                    if (getType == GET_TYPE_REFRESH) {
                        showToast(R.string.empty_post);
                    } else if (getType == GET_TYPE_LOAD_MORE) {
                        showToast(R.string.no_more);
                    }
                } else {
                    postList.addAll(postListData.getList());
                }

                // Example: row_count "25" with 20 posts held turns load-more on; after the next
                // page brings 5 more, 25 >= 25 turns it off. A null parse gives 0, so load-more
                // turns off.
                int totalRow = postListData == null ? 0 : StringUtil.strToInt(postListData.getRow_count());
                if (postList.size() >= totalRow) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                // Redraws after every success so the empty view or list matches postList.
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
                    // Undoes the increment from onLoadMore so the next pull-up asks for the same
                    // page: page 2 failing steps back to 1, and the next attempt asks for 2 again.
                    pageIndex--;
                }
                // The error view is shown for every request type, after the indicator is closed.
                showHttpFailureView(error);
            }
        });
    }

    /**
     * 显示帖子列表
     */
    private void initListView() {
        // An empty or missing list hides the list view and shows the empty text instead.
        if (postList == null || postList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The adapter and click listener are set up once; later draws only refresh it with the
            // current list.
            if (postAdapter == null) {
                postAdapter = new PostAdapter(getActivity(), PostAdapter.MODE_NEARBY, postList, this);
                listView.setAdapter(postAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions at or past the end of postList open nothing.
                        if (position < postList.size()) {
                            Post item = postList.get(position);
                            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                            // The tapped post is put into the intent, and TYPE_ITEM is passed so
                            // the detail screen is opened from this item.
                            intent.putExtra(Constants.EXTRA_POST_ITEM, item);
                            intent.putExtra(Constants.EXTRA_POST_DETAIL_TYPE, PostDetailActivity.TYPE_ITEM);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                postAdapter.refresh(postList);
            }
            // Set on every draw so the adapter always holds the latest fix.
            postAdapter.setLatitudeLongitude(currentLatitude, currentLongitude);
        }
    }
}
