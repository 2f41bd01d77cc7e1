/*
 * Shows one community post with its author, text, media, like and follow state, and a paged list
 * of first-level reviews with an inline box for writing a new review. onCreate takes either a full
 * Post from the intent or only an id. With only an id, getPostDetail fetches and parses the post
 * first. Both paths end in initPostView, which fills the views and requests the first review page.
 * Follow and like taps change the shared post model and the views at once, then send the request.
 * reviewList, pageIndex and reviewAdapter are shared by getReviewList, onLoadMore, publishReview
 * and the broadcast-driven reviewChange.
 */
package com.zalvolio.wyh.activity.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.API;
import com.zalvolio.wyh.BaseActivity;
import com.zalvolio.wyh.Constants;
import com.zalvolio.wyh.DefConfig;
import com.zalvolio.wyh.R;
import com.zalvolio.wyh.activity.review.ReviewReplyActivity;
import com.zalvolio.wyh.adapter.post.PostImageGridAdapter;
import com.zalvolio.wyh.adapter.review.ReviewReplyAdapter;
import com.zalvolio.wyh.handler.TimeHandler;
import com.zalvolio.wyh.handler.ValueHandler;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpError;
import com.zalvolio.wyh.listener.ReviewReplyListener;
import com.zalvolio.wyh.model.post.Post;
import com.zalvolio.wyh.model.post.PostType;
import com.zalvolio.wyh.model.review.Review;
import com.zalvolio.wyh.model.review.ReviewListData;
import com.zalvolio.wyh.util.StatusBarUtil;
import com.zalvolio.wyh.util.StringUtil;
import com.zalvolio.wyh.util.SystemUtil;
import com.zalvolio.wyh.widget.CustomGridView;
import com.zalvolio.wyh.widget.NoScrollListView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情Activity
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, ReviewReplyListener {

    /**
     * Read only when the intent carries no Post. Once the post is loaded, every request uses
     * post.getId() instead.
     */
    private String postId;
    /**
     * Set from the intent or from the parsed detail response. The follow, like, comment-count and
     * image listeners are registered in initPostView, so those handlers run only after it is set.
     */
    private Post post;
    /**
     * Compared against TYPE_ITEM and TYPE_REVIEW. onWindowFocusChanged drops it back to TYPE_ITEM
     * once the first review page has been requested.
     */
    private int type; //0帖子正文 1评论区
    /**
     * Next review page to request. onLoadMore raises it, a failed load-more lowers it again, and a
     * successful publish resets it to the start value.
     */
    private int pageIndex = DefConfig.PAGE_INDEX_START;

    /**
     * Used only for its load-more footer; pull-to-refresh is switched off in onCreate.
     */
    private RefreshLayout refreshLayout;
    private ScrollView scrollView;
    private ImageView userIconImageView;
    private TextView nicknameTextView;
    private TextView timeTextView;
    private TextView followTextView;
    private TextView followCountTextView;
    private TextView contentTextView;

    private RelativeLayout urlLayout;
    /**
     * Which media views show depends on the URL count: one image uses this view, two or three use
     * the row below, more use the grid, and video posts use videoLayout.
     */
    private ImageView image1ImageView;
    private LinearLayout image23Layout;
    private ImageView image231ImageView;
    private ImageView image232ImageView;
    private ImageView image233ImageView;
    private CustomGridView imageGridView;
    private RelativeLayout videoLayout;
    private ImageView videoImageView;

    private TextView addressTextView;
    private TextView likeTextView;
    private TextView commentTextView;

    //评论区
    private TextView reviewTitleTextView;
    private NoScrollListView reviewListView;
    private LinearLayout reviewLayout;
    private LinearLayout reviewFocusableLayout;
    private EditText reviewEditText;
    private TextView publishTextView;

    /**
     * Null until initPostView creates it. Each loaded page is appended to it, and it is cleared
     * before reloading after a new review is published.
     */
    private List<Review> reviewList;
    /**
     * Created on the first non-empty list, then refreshed with the same list object on later
     * loads.
     */
    private ReviewReplyAdapter reviewAdapter;

    /**
     * True while the input row is shown instead of the collapsed review bar. The review bar tap
     * toggles it; back and a successful publish clear it.
     */
    private boolean reviewFocusableFlog = false; //评论区输入是否获取焦点
    /**
     * Holds SCROLL_VIEW_TOP or SCROLL_VIEW_REVIEW; setScrollTo reads it to choose the target
     * offset.
     */
    private int scrollViewTo = 0; //0初始 1评论区
    public final static int SCROLL_VIEW_TOP = 0;
    public final static int SCROLL_VIEW_REVIEW = 1;

    public final static int TYPE_ITEM = 0;
    public final static int TYPE_REVIEW = 1;

    /**
     * getType decides the feedback. INIT shows and dismisses the loading dialog. LOAD_MORE
     * finishes the footer and, on failure, steps pageIndex back. HIDE_REFRESH does neither.
     */
    public final static int GET_TYPE_INIT = 0; //初始
    public final static int GET_TYPE_LOAD_MORE = 1; //加载下一页
    public final static int GET_TYPE_HIDE_REFRESH = 2; //发布评论后 更新 不显示加载状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setWindowStatusBarColor(this, R.color.white);
        setContentView(R.layout.activity_post_detail);

        findViewById(R.id.post_detail_back_imgBtn).setOnClickListener(this);
        findViewById(R.id.post_detail_share_imgBtn).setOnClickListener(this);

        refreshLayout = findViewById(R.id.post_detail_refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);

        // Load-more stays off until getReviewList finds that fewer rows are loaded than the
        // server's total.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        scrollView = findViewById(R.id.post_detail_scrollView);
        userIconImageView = findViewById(R.id.post_detail_user_icon_img);
        nicknameTextView = findViewById(R.id.post_detail_nickname_txt);
        timeTextView = findViewById(R.id.post_detail_time_txt);
        followTextView = findViewById(R.id.post_detail_follow_txt);
        followCountTextView = findViewById(R.id.post_detail_follow_count_txt);
        contentTextView = findViewById(R.id.post_detail_content_txt);

        //图文
        urlLayout = findViewById(R.id.post_detail_url_rl);
        image1ImageView = findViewById(R.id.post_detail_image_1_img);
        image23Layout = findViewById(R.id.post_detail_image_23_ll);
        image231ImageView = findViewById(R.id.post_detail_image_23_1_img);
        image232ImageView = findViewById(R.id.post_detail_image_23_2_img);
        image233ImageView = findViewById(R.id.post_detail_image_23_3_img);
        imageGridView = findViewById(R.id.post_detail_image_gridView);
        videoLayout = findViewById(R.id.post_detail_video_rl);
        videoImageView = findViewById(R.id.post_detail_video_img);

        addressTextView = findViewById(R.id.post_detail_address_txt);

        findViewById(R.id.post_detail_review_txt).setOnClickListener(this);

        likeTextView = findViewById(R.id.post_detail_like_txt);
        commentTextView = findViewById(R.id.post_detail_comment_txt);

        reviewTitleTextView = findViewById(R.id.post_detail_review_title_txt);
        reviewListView = findViewById(R.id.post_detail_review_listView);
        reviewLayout = findViewById(R.id.post_detail_review_ll);
        reviewFocusableLayout = findViewById(R.id.post_detail_review_focusable_ll);
        reviewEditText = findViewById(R.id.post_detail_review_focusable_edt);
        publishTextView = findViewById(R.id.post_detail_review_publish_txt);
        publishTextView.setOnClickListener(this);

        //注册信息变化广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_REVIEW_REPLY_CHANGE);
        // Only senders holding the app broadcast permission can deliver here. The receiver is
        // unregistered in onDestroy.
        registerReceiver(postDetailBroadcastReceiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);

        postId = getIntent().getStringExtra(Constants.EXTRA_POST_ID);
        post = (Post) getIntent().getSerializableExtra(Constants.EXTRA_POST_ITEM);

        type = getIntent().getIntExtra(Constants.EXTRA_POST_DETAIL_TYPE, TYPE_ITEM);

        // If the intent carries a Post, no request is made. If it carries only an id, the detail
        // request runs. If it carries neither, a toast shows and the screen closes.
        if (TextUtils.isEmpty(postId) && post == null) {
            showToast(R.string.data_error);
            finish();
        } else if (post != null) {
            initPostView();
        } else {
            getPostDetail();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.post_detail_back_imgBtn:
                finish();
                break;
            case R.id.post_detail_comment_txt:
                //调整scrollView滑动位置
                if (scrollViewTo == SCROLL_VIEW_REVIEW) {
                    scrollViewTo = SCROLL_VIEW_TOP;
                } else {
                    scrollViewTo = SCROLL_VIEW_REVIEW;
                }
                setScrollTo();
                break;

            case R.id.post_detail_follow_txt: //关注
                // Follow and like update the model and the view before the request is sent. The
                // failure callbacks put the earlier state back.
                if (app.checkLogin(this)) {
                    // The original values are captured as finals so either failure callback can
                    // restore both the model and the views.
                    final String isFollow = post.getIs_follow(), myFans = post.getMy_fans();
                    if ("1".equals(isFollow)) { //已关注
                        post.setIs_follow("0");
                        app.setFollowView(followTextView, "0");

                        // The fan count is floored at zero. For example, "0" becomes -1, which is
                        // then clamped to 0 before being stored and shown.
                        int follow = StringUtil.strToInt(post.getMy_fans()) - 1;

                        if (follow < 0) {
                            follow = 0;
                        }
                        post.setMy_fans(String.valueOf(follow));

                        app.setFollowCount(followCountTextView, follow);

                        // On success, other screens are told through broadcasts carrying the post
                        // id and the new follow state. Nothing here changes again, because the
                        // model was already updated.
                        API.getInstance().unFollowAuthor(app.getAccessToken(), post.getUid(), new HttpCallBack() {
                            @Override
                            public void onHttpSuccess(String result) {
                                //发送广播 其他页面刷新数据
                                app.sendUserInfoChangeBroadcast();
                                app.sendPostFollowChangeBroadcast(post.getId(), "0", true);
                            }

                            @Override
                            public void onHttpFailure(HttpError error) {
                                post.setIs_follow(isFollow);
                                post.setMy_fans(myFans);
                                app.setFollowView(followTextView, isFollow);
                                app.setFollowCount(followCountTextView, StringUtil.strToInt(myFans));
                                showHttpFailureView(error);
                            }
                        });
                    } else {
                        post.setIs_follow("1");
                        app.setFollowView(followTextView, "1");

                        // There is no upper clamp. For example, "7" becomes 8 and is written back
                        // as the string "8".
                        int follow = StringUtil.strToInt(post.getMy_fans()) + 1;
                        post.setMy_fans(String.valueOf(follow));

                        app.setFollowCount(followCountTextView, follow);

                        API.getInstance().followAuthor(app.getAccessToken(), post.getUid(), new HttpCallBack() {
                            @Override
                            public void onHttpSuccess(String result) {
                                //发送广播 其他页面刷新数据
                                app.sendUserInfoChangeBroadcast();
                                app.sendPostFollowChangeBroadcast(post.getId(), "1", true);
                            }

                            @Override
                            public void onHttpFailure(HttpError error) {
                                post.setIs_follow(isFollow);
                                post.setMy_fans(myFans);
                                app.setFollowView(followTextView, isFollow);
                                app.setFollowCount(followCountTextView, StringUtil.strToInt(myFans));
                                showHttpFailureView(error);
                            }
                        });
                    }
                }
                break;

            case R.id.post_detail_like_txt: //点赞
                if (app.checkLogin(this)) {
                    // Like state works the same way as follow: "1" means liked. The old flag and
                    // count are kept for rollback.
                    final String postLiked = post.getIs_thumbsUp(), thumpUp = post.getThump_up();
                    if ("1".equals(postLiked)) { //1 点过赞 0未点赞
                        post.setIs_thumbsUp("0");

                        // For example, a liked post with thump_up "5" drops to 4. A count of "0"
                        // stays at 0.
                        int like = StringUtil.strToInt(post.getThump_up()) - 1;

                        if (like < 0) {
                            like = 0;
                        }
                        post.setThump_up(String.valueOf(like));

                        app.setLikeView(likeTextView, "0", like);

                        // Both the author uid and the post id are sent. The success broadcast
                        // carries the post id and the new like flag.
                        API.getInstance().unLikePost(app.getAccessToken(), post.getUid(), post.getId(), new HttpCallBack() {
                            @Override
                            public void onHttpSuccess(String result) {
                                //发送广播 其他页面刷新数据
                                app.sendUserInfoChangeBroadcast();
                                app.sendPostLikeChangeBroadcast(post.getId(), "0");
                            }

                            @Override
                            public void onHttpFailure(HttpError error) {
                                post.setIs_thumbsUp(postLiked);
                                post.setThump_up(thumpUp);
                                app.setLikeView(likeTextView, postLiked, StringUtil.strToInt(thumpUp));
                                showHttpFailureView(error);
                            }
                        });
                    } else { //1 点过赞 0未点赞
                        post.setIs_thumbsUp("1");

                        int like = StringUtil.strToInt(post.getThump_up()) + 1;

                        post.setThump_up(String.valueOf(like));
                        app.setLikeView(likeTextView, "1", like);

                        API.getInstance().likePost(app.getAccessToken(), post.getUid(), post.getId(), new HttpCallBack() {
                            @Override
                            public void onHttpSuccess(String result) {
                                //发送广播 其他页面刷新数据
                                app.sendUserInfoChangeBroadcast();
                                app.sendPostLikeChangeBroadcast(post.getId(), "1");
                            }

                            @Override
                            public void onHttpFailure(HttpError error) {
                                post.setIs_thumbsUp(postLiked);
                                post.setThump_up(thumpUp);
                                app.setLikeView(likeTextView, postLiked, StringUtil.strToInt(thumpUp));
                                showHttpFailureView(error);
                            }
                        });
                    }
                }
                break;

            case R.id.post_detail_review_txt:
                if (app.checkLogin(this)) {
                    // Requires login. Each tap flips between the collapsed bar and the input row,
                    // and the keyboard opens or closes to match.
                    reviewFocusableFlog = !reviewFocusableFlog;
                    initReviewView();
                }

                break;
            case R.id.post_detail_review_publish_txt: //评论发布
                String reviewContent = reviewEditText.getText().toString();
                // Only zero-length text is skipped. The TextWatcher in initPostView also keeps the
                // button disabled while the box is empty.
                if (!TextUtils.isEmpty(reviewContent)) {
                    publishReview(reviewContent);
                }
                break;

            case R.id.post_detail_video_img: //播放视频
                // Only the first URL is played, matching the single thumbnail shown for video
                // posts.
                if (post != null && post.getUrl() != null && post.getUrl().length > 0) {
                    app.gotoVideoPlayer(this, post.getUrl()[0]);
                }
                break;
        }
    }

    /**
     * The review title's position is only known after layout, so the jump to the review area is
     * done once the window has focus. It repeats on each focus gain while type is TYPE_REVIEW,
     * until the first review page has been asked for (its loading dialog's dismissal gives the
     * last focus gain); later focus gains leave the user's scroll.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (type == TYPE_REVIEW) {
            scrollViewTo = SCROLL_VIEW_REVIEW;
            setScrollTo();
            if (reviewList != null && hasFocus) {
                type = TYPE_ITEM;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the open input row and hides the keyboard. Only a second back
        // leaves the screen.
        if (reviewFocusableFlog) { //如果焦点在评论区 默认页面显示评论列表
            reviewFocusableFlog = false;
            initReviewView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so that case is caught and ignored.
        try {
            unregisterReceiver(postDetailBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            //不做处理
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page number is raised before the request, so the request asks for the next 10-row
        // page; a failure lowers it again. pageIndex starts at 1.
        pageIndex++;
        getReviewList(GET_TYPE_LOAD_MORE);
    }

    @Override
    public void onReviewReply(int position) {
        // The position is bounds-checked against the loaded list. The reply screen receives the
        // review item, content type 1 and the post id under EXTRA_REVIEW_ID.
        if (reviewList != null && position < reviewList.size()) {
            //跳转到评论回复页面
            Intent intent = new Intent(this, ReviewReplyActivity.class);
            intent.putExtra(Constants.EXTRA_REVIEW_CONTENT_TYPE, 1);
            intent.putExtra(Constants.EXTRA_REVIEW_ITEM, reviewList.get(position)); //评论item
            intent.putExtra(Constants.EXTRA_REVIEW_ID, post.getId());
            startActivity(intent);
        }
    }

    //帖子详情
    private void getPostDetail() {
        showLoadingDialog();
        API.getInstance().getPostDetail(app.getAccessToken(), postId, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                dismissLoadingDialog();
                // A response that parses to null closes the screen with a toast. On HTTP failure
                // the screen stays open with the error view and post remains null.
                post = JSON.parseObject(result, Post.class);

                if (post == null) {
                    showToast(R.string.get_failed);
                    finish();
                } else {
                    initPostView();
                }
            }

            @Override
            public void onHttpFailure(HttpError error) {
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }

    //帖子内容
    private void initPostView() {
        //头像
        app.loaderUserIconThumbnail(post.getAvatar_url(), userIconImageView);
        //用户名
        nicknameTextView.setText(ValueHandler.unEmpty(post.getNickname(), getString(R.string.empty_value)));
        //时间
        timeTextView.setText(TimeHandler.formatAddTime(post.getAddtime()));
        //是否关注
        if ("2".equals(post.getIs_follow())) { //互相关注
            followTextView.setVisibility(View.GONE);
        } else {
            followTextView.setVisibility(View.VISIBLE);
            app.setFollowView(followTextView, post.getIs_follow());
            followTextView.setOnClickListener(this);
        }

        app.setFollowCount(followCountTextView, StringUtil.strToInt(post.getMy_fans()));

        String content = post.getContent();
        //内容
        if (TextUtils.isEmpty(content)) {
            contentTextView.setVisibility(View.GONE);
        } else {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(content);

            //话题内容
            String topicText = post.getCat_name();
            // With a topic, the plain text set above is replaced by the formatted topic, two tabs
            // and the content, with only the topic range coloured in the main colour.
            if (!TextUtils.isEmpty(topicText)) {
                topicText = ValueHandler.formatPostTopic(topicText);
                String text = topicText + "\t\t" + content;
                ValueHandler.setTextViewLight(contentTextView, text, topicText, 0, topicText.length(), ActivityCompat.getColor(this, R.color.main), null);
            }
        }
        //地址
        String address = post.getAddress();
        if (TextUtils.isEmpty(address)) {
            addressTextView.setVisibility(View.GONE);
        } else {
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(address);
            addressTextView.setOnClickListener(this);
        }

        //媒体文件
        String url[] = post.getUrl();
        // All four media containers are hidden first, so only the one picked below ends up
        // visible.
        if (url != null && url.length > 0) {
            urlLayout.setVisibility(View.VISIBLE);
            image1ImageView.setVisibility(View.GONE);
            image23Layout.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);

            // The video check comes before the image-count checks, so a video post with several
            // URLs still shows only url[0] as its thumbnail.
            if (String.valueOf(PostType.VIDEO.getCode()).equals(post.getIs_type())) {
                videoLayout.setVisibility(View.VISIBLE);
                videoImageView.setOnClickListener(this);

                app.loaderThumbnail(url[0], videoImageView);
            } else if (url.length == 1) {
                image1ImageView.setVisibility(View.VISIBLE);
                app.loaderThumbnail(url[0], image1ImageView);
                image1ImageView.setOnClickListener(new ImageClickListener(0));
            } else if (url.length == 2) {
                image23Layout.setVisibility(View.VISIBLE);

                app.loaderThumbnail(url[0], image231ImageView);
                image231ImageView.setOnClickListener(new ImageClickListener(0));

                app.loaderThumbnail(url[1], image232ImageView);
                image232ImageView.setOnClickListener(new ImageClickListener(1));

                // INVISIBLE rather than GONE keeps the empty third slot's space in the row.
                image233ImageView.setVisibility(View.INVISIBLE);
            } else if (url.length == 3) {
                image23Layout.setVisibility(View.VISIBLE);

                app.loaderThumbnail(url[0], image231ImageView);
                image231ImageView.setOnClickListener(new ImageClickListener(0));

                app.loaderThumbnail(url[1], image232ImageView);
                image232ImageView.setOnClickListener(new ImageClickListener(1));

                app.loaderThumbnail(url[2], image233ImageView);
                image233ImageView.setOnClickListener(new ImageClickListener(2));
            } else {
                // Four or more images go into the grid. Its item position is passed straight to
                // showImage as the image index.
                imageGridView.setVisibility(View.VISIBLE);
                imageGridView.setAdapter(new PostImageGridAdapter(this, url));
                imageGridView.setOnItemClickListener(new ImageItemClickListener());
            }

        } else {
            urlLayout.setVisibility(View.GONE);
        }

        //点赞
        app.setLikeView(likeTextView, post.getIs_thumbsUp(), StringUtil.strToInt(post.getThump_up()));
        likeTextView.setOnClickListener(this);
        //评论数
        commentTextView.setText(ValueHandler.unEmpty(post.getComment_num(), "0"));
        commentTextView.setOnClickListener(this);

        // A fresh list is created before the first request so that onHttpSuccess can append to it.
        reviewList = new ArrayList<>();
        getReviewList(GET_TYPE_INIT);

        //评论区
        initReviewView();

        //评论输入监听
        reviewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //不做处理
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //不做处理
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = reviewEditText.getText().length();
                if (length > 0) {
                    setPublishTextViewEnabled(true);
                } else {
                    setPublishTextViewEnabled(false);
                }
            }
        });

    }

    //调整scroll滑动位置
    private void setScrollTo() {
        if (scrollViewTo == SCROLL_VIEW_REVIEW) {
            // getTop is read at call time, so it only holds a useful value once the layout has
            // been measured.
            scrollView.smoothScrollTo(0, reviewTitleTextView.getTop());
        } else {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    //查看大图 指定当前显示图片index
    private void showImage(int index) {
        if (post != null && post.getUrl() != null && post.getUrl().length > 0) {
            app.gotoImagePager(this, post.getUrl(), index);
        }
    }

    //评论回复列表
    private void getReviewList(final int getType) {
        if (getType == GET_TYPE_INIT) {
            showLoadingDialog();
        }
        // Requests page pageIndex of size DefConfig.PAGE_SIZE. The literal 1 is the same value
        // publishReview sends.
        API.getInstance().getReviewList(post.getId(), 1, pageIndex, DefConfig.PAGE_SIZE, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(true);
                }
                ReviewListData reviewListData = JSON.parseObject(result, ReviewListData.class);
                if (reviewListData != null && reviewListData.getList() != null && reviewListData.getList().size() != 0) {
                    // The title count comes from the response's comment number, and only when the
                    // page is non-empty. An empty list is labelled "0" by initListView instead.
                    reviewTitleTextView.setText(getString(R.string.review) + " " + reviewListData.getCommentNum());
                    reviewList.addAll(reviewListData.getList());
                } else {
                    if (getType == GET_TYPE_LOAD_MORE) { //初始化的时候无更多数据不显示无更多数据
                        showToast(R.string.no_more);
                    }
                }
                // Load-more stays on while fewer rows are loaded than row_count. For example, with
                // a total of 25, 20 loaded keeps it on and 25 turns it off. A null response counts
                // as 0, so it turns off.
                int total = reviewListData == null ? 0 : StringUtil.strToInt(reviewListData.getRow_count());
                if (reviewList.size() >= total) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }

                initListView();
            }

            @Override
            public void onHttpFailure(HttpError error) {
                if (getType == GET_TYPE_INIT) {
                    dismissLoadingDialog();
                } else if (getType == GET_TYPE_LOAD_MORE) {
                    refreshLayout.finishLoadMore(false);
                    // Undoes the increment from onLoadMore, so the next load-more retries the same
                    // page.
                    pageIndex--;
                }
                showHttpFailureView(error);
            }
        });
    }

    //评论区
    private void initListView() {
        // An empty or missing list hides the list view and labels the title with 0.
        if (reviewList == null || reviewList.size() == 0) {
            reviewTitleTextView.setText(getString(R.string.review) + " 0");
            reviewListView.setVisibility(View.GONE);
        } else {
            reviewListView.setVisibility(View.VISIBLE);
            if (reviewAdapter == null) {
                reviewAdapter = new ReviewReplyAdapter(this, reviewList, ReviewReplyAdapter.LEVEL_1);
                reviewListView.setAdapter(reviewAdapter);
            } else {
                reviewAdapter.refresh(reviewList);
            }
        }

    }

    //评论区输入
    private void initReviewView() {
        if (reviewFocusableFlog) { //获取焦点
            reviewLayout.setVisibility(View.GONE);
            reviewFocusableLayout.setVisibility(View.VISIBLE);
            // The input row opens together with the soft keyboard on the edit box. The collapsed
            // branch hides the keyboard again.
            SystemUtil.showInput(this, reviewEditText);
        } else {
            reviewLayout.setVisibility(View.VISIBLE);
            reviewFocusableLayout.setVisibility(View.GONE);
            SystemUtil.hideInput(this);
        }
    }

    //发布按钮
    private void setPublishTextViewEnabled(boolean enabled) {
        // The button's colour follows its enabled state: main colour when enabled, subtext colour
        // when disabled.
        if (publishTextView != null) {
            publishTextView.setEnabled(enabled);
            if (enabled) {
                publishTextView.setTextColor(ActivityCompat.getColor(this, R.color.main));
            } else {
                publishTextView.setTextColor(ActivityCompat.getColor(this, R.color.subtext));
            }
        }
    }

    //查看图片
    private class ImageClickListener implements View.OnClickListener {

        /**
         * Index into post.getUrl(), passed on to the image pager as the starting page.
         */
        private int index;

        public ImageClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            showImage(index);
        }
    }

    private class ImageItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showImage(position);
        }
    }

    //发布评论
    private void publishReview(String content) {
        showLoadingDialog();
        API.getInstance().publishReview(app.getAccessToken(), post.getId(), 1, content, new HttpCallBack() {
            @Override
            public void onHttpSuccess(String result) {
                dismissLoadingDialog();

                showToast(R.string.review_successful);

                // Clearing the box and collapsing the input row come before the reload, so the
                // list refresh runs with the keyboard already hidden.
                reviewEditText.setText("");
                reviewFocusableFlog = false;
                initReviewView();

                // The list is rebuilt from the first page so the new review appears in server
                // order. HIDE_REFRESH avoids a second loading dialog.
                reviewList.clear();
                pageIndex = DefConfig.PAGE_INDEX_START;
                getReviewList(GET_TYPE_HIDE_REFRESH);

                // The local comment count goes up by one without waiting for the server. For
                // example, "3" becomes 4.
                int count = StringUtil.strToInt(post.getComment_num()) + 1;
                post.setComment_num(String.valueOf(count));
                commentTextView.setText(ValueHandler.unEmpty(post.getComment_num(), "0"));

                app.sendUserInfoChangeBroadcast();
                app.sendPostReviewChangeBroadcast(post.getId(), true);
            }

            @Override
            public void onHttpFailure(HttpError error) {
                dismissLoadingDialog();
                showHttpFailureView(error);
            }
        });
    }

    //评论回复增删
    public void reviewChange(String reviewId, boolean create) {
        //更新评论回复数
        int reviewSize = StringUtil.strToInt(post.getComment_num());
        // A create adds one to the post's comment count and a delete subtracts one, with no floor.
        // For example, "3" becomes 4 on create or 2 on delete.
        if (create) {
            reviewSize++;
        } else {
            reviewSize--;
        }
        post.setComment_num(String.valueOf(reviewSize));
        commentTextView.setText(ValueHandler.unEmpty(post.getComment_num(), "0"));

        //更新列表
        if (!TextUtils.isEmpty(reviewId) && reviewList != null && reviewList.size() > 0) {
            for (int i = 0; i < reviewList.size(); i++) {
                // The matching review's reply count is updated in the model and in its on-screen
                // row. The list index is converted to a child index by subtracting the first
                // visible position; for example, item 5 with item 2 first visible is child 3.
                if (reviewId.equals(reviewList.get(i).getId())) {
                    int firstVisibleItem = reviewListView.getFirstVisiblePosition();
                    int index = i - firstVisibleItem;
                    TextView replyTextView = reviewListView.getChildAt(index).findViewById(R.id.i_review_reply_count_txt);

                    int count = StringUtil.strToInt(reviewList.get(i).getReplyNumber());
                    if (create) {
                        count++;
                    } else {
                        count--;
                    }

                    reviewList.get(i).setReplyNumber(String.valueOf(count));
                    app.setReviewReplyCount(replyTextView, count);
                    break;
                }
            }
        }
    }

    //注册信息变化广播
    private BroadcastReceiver postDetailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the review-reply change action is handled. A missing status extra counts as a
            // create.
            if (Constants.ACTION_REVIEW_REPLY_CHANGE.equals(intent.getAction())) {
                String reviewId = intent.getStringExtra(Constants.EXTRA_REVIEW_ID); //评论id 更改受影响评论
                boolean create = intent.getBooleanExtra(Constants.EXTRA_REVIEW_REPLY_STATUS, true); //true增 false删
                reviewChange(reviewId, create);
            }
        }
    };

}
