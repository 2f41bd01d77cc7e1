/*
 * Builds the request for each server endpoint and hands it to the shared HttpClient. Each path
 * constant is paired with one method that fills a fresh parameter map and calls post or get with
 * SERVER_URL in front of the path. The request methods return nothing, so results reach the caller
 * only through the HttpCallBack it passes in. Most endpoints take an access_token supplied by the
 * caller. The only state is the constants and the lazily created instance. getSign builds a Base64
 * digest from a mobile number and a time value, while getToken sends a constant sign string
 * together with a time in seconds.
 */
package com.zalvolio.wyh;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.zalvolio.wyh.lib.http.HttpCallBack;
import com.zalvolio.wyh.lib.http.HttpClient;
import com.zalvolio.wyh.util.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no per-request state, because every request method builds its own HashMap. Concurrent
 * calls therefore never share or overwrite each other's parameters.
 */
public class API {

    public static final String SERVER_URL = System.getProperty("wyh.server_url", "https://api.health-app.example");

    /**
     * Sent under the key store_id by many requests but not all of them. Most calls turn it into
     * the text "1" with String.valueOf, while getPostTopic puts the boxed Integer 1 straight into
     * its Object map.
     */
    private static final int STORE_ID = 1;
    /*------------------获取短信配置信息-------------------------*/
    public static final String GET_TOKEN = "/api/default/res-sale";//获取短信配置信息
    /**
     * Number of characters getSign takes from each end of the mobile number. The number must be
     * longer than this, at least 5 characters, otherwise both parts stay empty.
     */
    private static final int SIGN_MOBILE_SUB_LEN = 4;

    /*-------------------获取验证码-----------------*/
    public static final String GET_CAPTCHA = "/api/default/send-code";

    /*-------------------登录注册-----------------------------*/
    public static final String LOGIN = "/api/passport/app-login";

    /*-------------------获取个人信息-------------------------*/
    public static final String GET_USER_INFO = "/api/yongchun-user/introduction";

    /*-------------------修改个人信息-------------------------*/
    public static final String UPDATE_USER_INFO = "/api/yongchun-user/modify-data";

    /*----------------获取城市列表--------------------------*/
    public static final String GET_CITY_LIST = "/api/yongchun-user/new-district";

    /*------------------- 获取未读消息数量--------------*/
    public static final String GET_NEW_MESSAGE_COUNT = "/api/yongchun-user/message";

    /*------------------- 获取我的评论列表--------------*/
    public static final String GET_MY_REVIEW_LIST = "/api/yongchun-user/introduction-comment";

    /*---------------------获取点赞列表----------------------*/
    public static final String GET_MY_LIKE_LIST = "/api/yongchun-user/introduction-fabulous";

    /*---------------------反馈退出登录----------------------*/
    public static final String FEEDBACK_LOGOUT = "/api/yongchun-user/post-feedback";

    /*-----------------帖子分类------------------------------------*/
    public static final String GET_POST_TOPIC = "/api/default/posts-cat";
    /*-----------------发布贴子------------------------------------ */
    public static final String PUBLISH_POST = "/api/yongchun-user/post-posts";
    /*----------------推荐帖子列表-----------------------------------*/
    public static final String GET_RECOMMEND_POST_LIST = "/api/default/posts-list";
    /*----------------关注作者---------------*/
    public static final String FOLLOW_AUTHOR = "/api/yongchun-user/shop-follow";
    /*----------------取消关注作者---------------*/
    public static final String UNFOLLOW_AUTHOR = "/api/yongchun-user/un-follow";
    /*----------------点赞帖子---------------*/
    public static final String LIKE_POST = "/api/yongchun-user/shop-thumbs-up";
    /*----------------取消点赞帖子---------------*/
    public static final String UNLIKE_POST = "/api/yongchun-user/un-thumbs-up";
    /*----------------关注列表---------------*/
    public static final String GET_FOLLOW_POST_LIST = "/api/yongchun-user/follow-posts";
    /*----------------附近帖子列表---------------*/
    public static final String GET_NEARBY_POST_LIST = "/api/default/nearby-posts";
    /*----------------动态中|热门评论---------------*/
    public static final String GET_REVIEW_LIST = "/api/default/comment-list";
    /*----------------发布评论-----------------------*/
    public static final String REVIEW_PUBLISH = "/api/yongchun-user/comment";
    /*----------------我的动态---------------*/
    public static final String GET_MY_POST_LIST = "/api/yongchun-user/user-post";
    /*---------------帖子详情--------------------------*/
    public static final String GET_POST_DETAIL = "/api/default/posts-detail";
    /*---------------判断关注发帖是否有最新--------------*/
    public static final String GET_FOLLOW_IS_NEW = "/api/yongchun-user/is-follow-posts";
    /*----------------回复列表---------------*/
    public static final String GET_REVIEW_REPLY_LIST = "/api/default/reply-list";
    /*---------------- 发布回复---------------*/
    public static final String REVIEW_REPLY_PUBLISH = "/api/yongchun-user/reply";
    /*-----------------养生秘方列表---------------------------*/
    public static final String GET_SECRET_LIST = "/api/default/couse-list";
    /*-----------------文章列表---------------------------*/
    public static final String GET_ARTICLE_LIST = "/api/default/article-list";
    /*-------------文章点赞------------------*/
    public static final String LIKE_ARTICLE = "/api/yongchun-user/article-thumbs-up";
    /*-------------取消点赞文章------------------*/
    public static final String UNLIKE_ARTICLE = "/api/yongchun-user/un-article-thumbs-up";
    /*-----------------养生秘方详情---------------------------*/
    public static final String GET_SECRET_DETAIL = "/api/default/couse-detail";
    /*-----------------文章详情---------------------------*/
    public static final String GET_ARTICLE_DETAIL = "/api/default/article-detail";
    /*----------------发送播放状态--------------------*/
    public static final String SECRET_VIDEO_PLAY_STATUS = "/api/yongchun-user/watch-record";
    /*------------------小节已学----------------------*/
    public static final String CHAPTER_LEARNED = "/api/yongchun-user/learned";
    /*------------------方案已学----------------------*/
    public static final String PLAN_LEARNED = "/api/yongchun-user/learned-plan";
    /*------------------参与计划----------------------*/
    public static final String JOIN_PLAN = "/api/yongchun-user/join-plan";
    /*------------------取消计划----------------------*/
    public static final String CANCEL_PLAN = "/api/yongchun-user/cancel-join-plan";
    /*------------------我的计划列表--------------------*/
    public static final String GET_PLAN_LIST = "/api/yongchun-user/my-plan";
    /*------------------完成课程列表---------------------*/
    public static final String GET_COMPLETED_SECRET_LIST = "/api/default/user-couse-list";



    /*-------------------单例-----------------------------*/

    private static API api;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static API getInstance() {
        if (api == null) {
            api = new API();
        }
        return api;
    }

    /**
     * 获取短信配置信息
     * @param : callPhone         用户手机号
     * @param type
     */
    public void getToken(String callPhone, int type, HttpCallBack httpCallBack) {

        // post calls use String maps, so numbers are converted with String.valueOf before they are
        // put. The get calls further down use Object maps and put boxed numbers directly.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", callPhone);
        // type is sent as its decimal text, for example 2 becomes "2".
        params.put("type", String.valueOf(type));
        // sign_time is in seconds since the epoch, taken from getSystemCurrentTime, not in
        // milliseconds.
        params.put("sign_time", String.valueOf(getSystemCurrentTime()));
        // The sign value is a constant sent unchanged on every call. It depends neither on mobile
        // nor on sign_time, and getSign is not called here.
        params.put("sign", "YWY4YzhjYmY2MTIyMjZlMjcxMWFkNmUyYzlkMGE2MDU=");

        // The null second argument is passed to HttpClient as it stands. The outcome arrives only
        // through httpCallBack.
        HttpClient.getInstance().post(SERVER_URL + GET_TOKEN, null, params, httpCallBack);
    }

    /**
     *
     * 获取验证码
     * @param mobile
     * @param token
     */
    public void getCaptcha(String mobile, String token, HttpCallBack httpCallBack) {

        // The token is passed through without a null check, together with the mobile number, to
        // the send-code endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("token", token);

        HttpClient.getInstance().post(SERVER_URL + GET_CAPTCHA, null, params, httpCallBack);
    }

    /**
     * 登录注册
     * @param mobile        客户手机号
     * @param mobileCode    验证码
     */
    public void login(String mobile, String mobileCode, HttpCallBack httpCallBack) {

        // The code the user entered travels under the key mobile_code, next to the same mobile
        // number used for getCaptcha.
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("mobile_code", mobileCode);

        HttpClient.getInstance().post(SERVER_URL + LOGIN, null, params, httpCallBack);
    }

    /**
     * 获取个人信息
     * @param accessToken
     */
    public void getUserInfo(String accessToken, HttpCallBack httpCallBack) {

        // Sends only the caller's token and store_id "1". Which user is returned depends on the
        // token alone.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("store_id", String.valueOf(STORE_ID));

        HttpClient.getInstance().post(SERVER_URL + GET_USER_INFO, null, params, httpCallBack);
    }

    /**
     * 修改个人信息 ： 头像
     * @param accessToken
     * @param avatarUrl
     */
    public void updateUserIcon(String accessToken, String avatarUrl, HttpCallBack httpCallBack) {

        // updateUserIcon, updateUserNickname, updateUserSign and updateUserGender all post to
        // UPDATE_USER_INFO. They differ only in the single field each adds: avatar_url, nickname,
        // introduction or sex.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("store_id", String.valueOf(STORE_ID));
        params.put("avatar_url", avatarUrl);

        HttpClient.getInstance().post(SERVER_URL + UPDATE_USER_INFO, null, params, httpCallBack);
    }

    /**
     * 修改个人信息： 昵称
     * @param accessToken
     * @param nickName
     */
    public void updateUserNickname(String accessToken, String nickName, HttpCallBack httpCallBack) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("store_id", String.valueOf(STORE_ID));
        // The nickname is sent as given, with no trimming or length check.
        params.put("nickname", nickName);

        HttpClient.getInstance().post(SERVER_URL + UPDATE_USER_INFO, null, params, httpCallBack);
    }

    /**
     * 修改个人信息： 个性签名
     * @param accessToken
     * @param sign
     */
    public void updateUserSign(String accessToken, String sign, HttpCallBack httpCallBack) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("store_id", String.valueOf(STORE_ID));
        // The sign argument here is profile text sent as introduction. It is unrelated to getSign
        // or the sign parameter of getToken.
        params.put("introduction", sign);

        HttpClient.getInstance().post(SERVER_URL + UPDATE_USER_INFO, null, params, httpCallBack);
    }

    /**
     * 修改个人信息： 性别
     * @param accessToken
     * @param gender
     */
    public void updateUserGender(String accessToken, String gender, HttpCallBack httpCallBack) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("store_id", String.valueOf(STORE_ID));
        // gender is forwarded as the caller's string, with no mapping to codes on this side.
        params.put("sex", gender);

        HttpClient.getInstance().post(SERVER_URL + UPDATE_USER_INFO, null, params, httpCallBack);
    }

    /**
     * 修改个人信息： 地址
     * @param accessToken
     * @param provinceId
     * @param province
     * @param cityId
     * @param city
     */
    public void updateUserArea(String accessToken,
                               int provinceId, String province, int cityId, String city,
                               HttpCallBack httpCallBack) {

        // Unlike the other profile updates, no store_id is put here. One request carries both
        // province and city, with the ids turned into text, for example 110 becomes "110", and the
        // names sent as given.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("province_id", String.valueOf(provinceId));
        params.put("province", province);
        params.put("city_id", String.valueOf(cityId));
        params.put("city", city);

        HttpClient.getInstance().post(SERVER_URL + UPDATE_USER_INFO, null, params, httpCallBack);
    }

    /**
     * 获取城市列表
     * @param accessToken
     */
    public void getCityList(String accessToken, HttpCallBack httpCallBack) {

        // Needs the token and store_id. The response goes to the callback untouched.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("store_id", String.valueOf(STORE_ID));

        HttpClient.getInstance().post(SERVER_URL + GET_CITY_LIST, null, params, httpCallBack);
    }

    /**
     * 获取新信息数量
     * @param accessToken
     * @param time 毫秒级 当前时间
     */
    public void getNewMessageCount(String accessToken, long time, HttpCallBack httpCallBack) {

        // The javadoc says time is in milliseconds, and integer division turns it into seconds
        // before sending. For example, 1234567 ms becomes 1234, and the 567 ms remainder is
        // dropped.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("time", time / 1000);

        // A GET request, so the Object map is used and the Long from the division is put as is.
        HttpClient.getInstance().get(SERVER_URL + GET_NEW_MESSAGE_COUNT, null, params, httpCallBack);
    }

    /**
     * 获取我的评论列表
     * @param accessToken
     * @param page
     * @param limit
     */
    public void getMyReviewList(String accessToken, int page, int limit, HttpCallBack httpCallBack) {

        // page and limit are sent as text without range checks. Zero or negative values reach the
        // server unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));

        HttpClient.getInstance().post(SERVER_URL + GET_MY_REVIEW_LIST, null, params, httpCallBack);
    }

    /**
     * 获取点赞列表
     * @param accessToken
     * @param page
     * @param limit
     */
    public void getMyLikeList(String accessToken, int page, int limit, HttpCallBack httpCallBack) {

        // Same paging parameters and checks as getMyReviewList, only a different path.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));

        HttpClient.getInstance().post(SERVER_URL + GET_MY_LIKE_LIST, null, params, httpCallBack);
    }

    /**
     * 反馈退出登录
     * @param accessToken
     * @param type 反馈类型
     * @param content 反馈内容
     */
    public void feedbackLogout(String accessToken, int type, String content, HttpCallBack httpCallBack) {

        // Sends the feedback type as text and the content as given, in one post.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("type", String.valueOf(type));
        params.put("content", content);

        HttpClient.getInstance().post(SERVER_URL + FEEDBACK_LOGOUT, null, params, httpCallBack);
    }

    /*----------------------------关于贴子编辑----------------------------------------------------------------*/

    /**
     * 获取贴子分类
     */
    public void getPostTopic(HttpCallBack httpCallBack) {

        // Needs no token. store_id is the only parameter, put as the boxed Integer rather than the
        // text used elsewhere.
        Map<String, Object> params = new HashMap<>();
        params.put("store_id", STORE_ID);

        HttpClient.getInstance().get(SERVER_URL + GET_POST_TOPIC, null, params, httpCallBack);
    }

    /**
     * 发布贴子
     * @param content
     * @param topicId   分类id
     * @param pictures
     * @param lat
     * @param lng
     * @param address
     * @param postType
     */
    public void publishPost(String accessToken, String content, String topicId, String[] pictures,
                            double lat, double lng, String address, int postType, int isOwn,
                            HttpCallBack httpCallBack) {

        // All values become text because this is a post. The coordinates go through
        // String.valueOf, for example 30.5 becomes "30.5".
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("store_id", String.valueOf(STORE_ID));
        params.put("content", content);
        params.put("cat_id", topicId);
        params.put("lat", String.valueOf(lat));
        // Longitude travels under the key long, as getNearbyPostList also sends it.
        params.put("long", String.valueOf(lng));
        params.put("address", address);
        // postType is sent under is_type, and isOwn below under is_own, both as decimal text.
        params.put("is_type", String.valueOf(postType));
        // fastjson turns the picture array into one JSON array string. For example,
        // {"a.jpg","b.jpg"} is sent as ["a.jpg","b.jpg"] in the single images field.
        params.put("images", JSON.toJSONString(pictures));
        params.put("is_own", String.valueOf(isOwn));

        HttpClient.getInstance().post(SERVER_URL + PUBLISH_POST, null, params, httpCallBack);
    }

    /**
     * 获取推荐或话题下的贴子列表
     * @param page
     * @param limit
     * @param topic 分类id
     */
    public void getRecommendPostList(String accessToken, int page, int limit, String topic,
                                     HttpCallBack httpCallBack) {

        // page and limit go in as boxed Integers. topic is stored as given under cat_id, and
        // HashMap keeps a null value if topic is null.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("page", page);
        params.put("limit", limit);
        params.put("cat_id", topic);

        HttpClient.getInstance().get(SERVER_URL + GET_RECOMMEND_POST_LIST, null, params, httpCallBack);
    }

    /**
     * 关注
     * @param accessToken
     * @param userId
     */
    public void followAuthor(String accessToken, String userId, HttpCallBack httpCallBack) {

        // The author's id travels under author_id. followAuthor and unFollowAuthor build identical
        // maps and differ only in the path.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("author_id", userId);

        HttpClient.getInstance().get(SERVER_URL + FOLLOW_AUTHOR, null, params, httpCallBack);
    }

    /**
     * 取消关注
     * @param accessToken
     * @param userId
     */
    public void unFollowAuthor(String accessToken, String userId, HttpCallBack httpCallBack) {

        // Same map as followAuthor, sent to UNFOLLOW_AUTHOR.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("author_id", userId);

        HttpClient.getInstance().get(SERVER_URL + UNFOLLOW_AUTHOR, null, params, httpCallBack);
    }

    /**
     * 点赞
     * @param accessToken
     * @param authorId
     * @param postId
     */
    public void likePost(String accessToken, String authorId, String postId, HttpCallBack httpCallBack) {

        // Sends both the author id and the post id. likePost and unLikePost differ only in the
        // path.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("author_id", authorId);
        params.put("posts_id", postId);

        HttpClient.getInstance().get(SERVER_URL + LIKE_POST, null, params, httpCallBack);
    }

    /**
     * 取消点赞
     * @param accessToken
     * @param authorId
     * @param postId
     */
    public void unLikePost(String accessToken, String authorId, String postId, HttpCallBack httpCallBack) {

        // Same three keys as likePost, sent to UNLIKE_POST.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("author_id", authorId);
        params.put("posts_id", postId);

        HttpClient.getInstance().get(SERVER_URL + UNLIKE_POST, null, params, httpCallBack);
    }

    /**
     * 获取关注的帖子列表
     * @param page
     * @param limit
     */
    public void getFollowPostList(String accessToken, int page, int limit,
                                  HttpCallBack httpCallBack) {

        // A paged list keyed by the token. page and limit are boxed Integers.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("page", page);
        params.put("limit", limit);

        HttpClient.getInstance().get(SERVER_URL + GET_FOLLOW_POST_LIST, null, params, httpCallBack);
    }

    /**
     * 获取附近的帖子列表
     * @param page
     * @param limit
     * @param lat
     * @param lng
     */
    public void getNearbyPostList(int page, int limit, double lat, double lng,
                                  HttpCallBack httpCallBack) {

        // Needs no token. The coordinates are put as text, while page and limit stay boxed
        // Integers in the same Object map.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        params.put("lat", String.valueOf(lat));
        params.put("long", String.valueOf(lng));

        HttpClient.getInstance().get(SERVER_URL + GET_NEARBY_POST_LIST, null, params, httpCallBack);
    }

    /**
     * 我的贴子列表
     * @param page
     * @param limit
     */
    public void getMyPostList(String accessToken, int page, int limit, HttpCallBack httpCallBack) {

        // Same shape as getFollowPostList, aimed at the caller's own posts.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("page", page);
        params.put("limit", limit);

        HttpClient.getInstance().get(SERVER_URL + GET_MY_POST_LIST, null, params, httpCallBack);
    }

    /**
     * 贴子详情
     * @param accessToken
     * @param postId
     */
    public void getPostDetail(String accessToken, String postId, HttpCallBack httpCallBack) {

        // The post id travels under posts_id, the same key the like and comment methods use.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("posts_id", postId);

        HttpClient.getInstance().get(SERVER_URL + GET_POST_DETAIL, null, params, httpCallBack);
    }

    /**
     * 判断是否有关注发帖的最新信息
     * @param accessToken
     * @param time
     */
    public void getFollowIsNew(String accessToken, long time, HttpCallBack httpCallBack) {

        // Converts milliseconds to seconds by integer division, exactly as getNewMessageCount
        // does. For example, 5999 ms becomes 5.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("time", time / 1000);

        HttpClient.getInstance().get(SERVER_URL + GET_FOLLOW_IS_NEW, null, params, httpCallBack);
    }

    /**
     * 获取动态中或热门评论列表
     * @param contentId 被评论的内容id
     * @param contentType 评论类型
     * @param page
     * @param limit
     */
    public void getReviewList(String contentId, int contentType, int page, int limit,
                                HttpCallBack httpCallBack) {

        // Needs no token. The content id goes under posts_id whatever the content type is, and
        // contentType is sent as a boxed Integer. Here store_id is put as the text "1".
        Map<String, Object> params = new HashMap<>();
        params.put("store_id", String.valueOf(STORE_ID));
        params.put("posts_id", contentId);
        params.put("content_type", contentType);
        params.put("page", page);
        params.put("limit", limit);

        HttpClient.getInstance().get(SERVER_URL + GET_REVIEW_LIST, null, params, httpCallBack);
    }

    /**
     *
     * 发布评论
     * @param accessToken
     * @param contentId 被评论的内容id
     * @param contentType 评论类型
     * @param content 评论的内容
     */
    public void publishReview(String accessToken, String contentId, int contentType, String content,
                              HttpCallBack httpCallBack) {

        // The comment text is sent through get, so it travels as a request parameter together with
        // the token and content id.
        Map<String, Object> params = new HashMap<>();
        params.put("store_id", String.valueOf(STORE_ID));
        params.put("access_token", accessToken);
        params.put("posts_id", contentId);
        params.put("content_type", contentType);
        params.put("content", content);

        HttpClient.getInstance().get(SERVER_URL + REVIEW_PUBLISH, null, params, httpCallBack);
    }

    /**
     * 获取回复列表
     * @param commentId
     * @param contentType    评论类型
     * @param page
     * @param limit
     */
    public void getReviewReplyList(String commentId, int contentType, int page, int limit, HttpCallBack httpCallBack) {

        // Needs no token. Replies are selected by comment_id, with contentType and paging.
        Map<String, Object> params = new HashMap<>();
        params.put("store_id", String.valueOf(STORE_ID));
        params.put("comment_id", commentId);
        params.put("content_type", contentType);
        params.put("page", page);
        params.put("limit", limit);

        HttpClient.getInstance().get(SERVER_URL + GET_REVIEW_REPLY_LIST, null, params, httpCallBack);
    }

    /**
     * 发布回复
     * @param accessToken
     * @param contentId 被评论的内容id
     * @param contentType    评论类型
     * @param commentId      评论id
     * @param content        回复内容
     */
    public void publishReviewReply(String accessToken, String contentId, int contentType,
                                   String commentId, String content, HttpCallBack httpCallBack) {

        // Carries both the id of the commented content, under posts_id, and the id of the comment
        // being answered, under comment_id.
        Map<String, Object> params = new HashMap<>();
        params.put("store_id", String.valueOf(STORE_ID));
        params.put("access_token", accessToken);
        params.put("posts_id", contentId);
        params.put("content_type", contentType);
        params.put("comment_id", commentId);
        params.put("content", content);

        HttpClient.getInstance().get(SERVER_URL + REVIEW_REPLY_PUBLISH, null, params, httpCallBack);
    }

    /**
     * 获取养生秘方列表
     * @param page
     * @param limit
     */
    public void getSecretList(int page, int limit, HttpCallBack httpCallBack) {

        // Needs no token and no store_id, only page and limit.
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);

        HttpClient.getInstance().get(SERVER_URL + GET_SECRET_LIST, null, params, httpCallBack);
    }

    /**
     * 获取文章列表
     * @param accessToken
     * @param page
     * @param limit
     */
    public void getArticleList(String accessToken, int page, int limit, HttpCallBack httpCallBack) {

        // Paged list sent with the caller's token.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("page", page);
        params.put("limit", limit);

        HttpClient.getInstance().get(SERVER_URL + GET_ARTICLE_LIST, null, params, httpCallBack);
    }

    /**
     * 文章点赞
     * @param accessToken
     * @param articleId
     */
    public void likeArticle(String accessToken, String articleId, HttpCallBack httpCallBack) {

        // The article id travels under article_id. likeArticle and unLikeArticle differ only in
        // the path.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("article_id", articleId);

        HttpClient.getInstance().get(SERVER_URL + LIKE_ARTICLE, null, params, httpCallBack);
    }

    /**
     * 取消点赞文章
     * @param accessToken
     * @param articleId
     */
    public void unLikeArticle(String accessToken, String articleId, HttpCallBack httpCallBack) {

        // Same map as likeArticle, sent to UNLIKE_ARTICLE.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("article_id", articleId);

        HttpClient.getInstance().get(SERVER_URL + UNLIKE_ARTICLE, null, params, httpCallBack);
    }

    /**
     * 获取养生秘方详情
     * @param secretId
     */
    public void getSecretDetail(String accessToken, String secretId, HttpCallBack httpCallBack) {

        // The key is spelled couse_id, as in planLearned, joinPlan and cancelPlan.
        // sendVideoPlayStatus and chapterLearned use course_id instead.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("couse_id", secretId);

        HttpClient.getInstance().get(SERVER_URL + GET_SECRET_DETAIL, null, params, httpCallBack);
    }

    /**
     * 获取文章详情
     * @param articleId
     */
    public void getArticleDetail(String accessToken, String articleId, HttpCallBack httpCallBack) {

        // Fetches one article by article_id together with the token.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("article_id", articleId);

        HttpClient.getInstance().get(SERVER_URL + GET_ARTICLE_DETAIL, null, params, httpCallBack);
    }

    /**
     * 发送视频播放状态
     * @param accessToken
     * @param courseId 课程Id
     * @param chapterId 小节ID
     * @param status 观看状态
     */
    public void sendVideoPlayStatus(String accessToken,
                                    String courseId,
                                    String chapterId,
                                    int status,
                                    HttpCallBack httpCallBack) {

        // The course id goes under course_id, while most course calls here use couse_id. status is
        // a boxed Integer.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("course_id", courseId);
        params.put("chapter_id", chapterId);
        params.put("status", status);

        HttpClient.getInstance().get(SERVER_URL + SECRET_VIDEO_PLAY_STATUS, null, params, httpCallBack);
    }

    /**
     * 小节已学
     * @param accessToken
     * @param courseId 课程Id
     * @param chapterId 小节ID
     */
    public void chapterLearned(String accessToken,
                                    String courseId,
                                    String chapterId,
                                    HttpCallBack httpCallBack) {

        // Same keys as sendVideoPlayStatus, without status.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("course_id", courseId);
        params.put("chapter_id", chapterId);

        HttpClient.getInstance().get(SERVER_URL + CHAPTER_LEARNED, null, params, httpCallBack);
    }

    /**
     * 方案已学
     * @param accessToken
     * @param courseId 课程ID
     */
    public void planLearned(String accessToken,
                               String courseId,
                               HttpCallBack httpCallBack) {

        // Marks a whole course through couse_id, unlike chapterLearned, which also names a
        // chapter.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("couse_id", courseId);

        HttpClient.getInstance().get(SERVER_URL + PLAN_LEARNED, null, params, httpCallBack);
    }

    /**
     * 参与计划
     * @param accessToken
     * @param courseId 课程ID
     */
    public void joinPlan(String accessToken, String courseId, HttpCallBack httpCallBack) {

        // One of the few course calls sent as a post, so the map holds only Strings.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("couse_id", courseId);

        HttpClient.getInstance().post(SERVER_URL + JOIN_PLAN, null, params, httpCallBack);
    }

    /**
     * 取消参与计划
     * @param accessToken
     * @param courseId 课程ID
     */
    public void cancelPlan(String accessToken, String courseId, HttpCallBack httpCallBack) {

        // Same map as joinPlan, posted to CANCEL_PLAN.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("couse_id", courseId);

        HttpClient.getInstance().post(SERVER_URL + CANCEL_PLAN, null, params, httpCallBack);
    }

    /**
     * 我的计划列表
     * @param accessToken
     * @param page
     * @param limit
     */
    public void getPlanList(String accessToken, int page, int limit, int status, HttpCallBack httpCallBack) {

        // status is a further filter on the plan list, sent as a boxed Integer next to the paging
        // values.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("page", page);
        params.put("limit", limit);
        params.put("status", status);

        HttpClient.getInstance().get(SERVER_URL + GET_PLAN_LIST, null, params, httpCallBack);
    }

    /**
     * 我完成的课程列表
     * @param accessToken
     * @param page
     * @param limit
     */
    public void getCompletedSecretList(String accessToken, int page, int limit,
                                       HttpCallBack httpCallBack) {

        // Paged list sent with the token to GET_COMPLETED_SECRET_LIST.
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("page", page);
        params.put("limit", limit);

        HttpClient.getInstance().get(SERVER_URL + GET_COMPLETED_SECRET_LIST, null, params, httpCallBack);
    }


    // 当前时间，单位为秒
    private long getSystemCurrentTime() {
        // Integer division drops the milliseconds. For example, 1234567 ms gives 1234 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Builds one string from parts of the mobile number, a formatted date, the whole number and
     * the raw time. It then hashes the string with MD5Util, Base64-encodes the result and trims
     * it. The same inputs always give the same output.
     */
    public String getSign(String mobile, long currentTime) {

        String sign;

        String mobilePrefix = "";
        String mobileSuffix = "";

        // A null, empty or short number, 4 characters or fewer, leaves both parts empty. For
        // "12345678901", the prefix is "1234" and the suffix is "8901".
        if (!TextUtils.isEmpty(mobile) && mobile.length() > SIGN_MOBILE_SUB_LEN) {
            mobilePrefix = mobile.substring(0, SIGN_MOBILE_SUB_LEN);
            mobileSuffix = mobile.substring(mobile.length() - SIGN_MOBILE_SUB_LEN, mobile.length());
        }

        // Date reads currentTime as milliseconds since the epoch. The same number is also appended
        // raw below, so one value feeds both parts.
        Date date = new Date(currentTime);
        // A fresh formatter per call avoids sharing a SimpleDateFormat between threads. It uses
        // the default time zone, and hh yields the hour as 01 to 12 with no AM/PM marker, so the
        // output is 14 digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        String dateStr = sdf.format(date);

        // The order is prefix, date, suffix, full mobile, then time, and any change alters the
        // digest. For example, "1234" + dateStr + "8901" + "12345678901" + currentTime. A null
        // mobile is appended as the text "null".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(mobilePrefix);
        stringBuffer.append(dateStr);
        stringBuffer.append(mobileSuffix);
        stringBuffer.append(mobile);
        stringBuffer.append(currentTime);

        System.out.println("mobilePrefix:" + mobilePrefix);
        System.out.println("dateStr:" + dateStr);
        System.out.println("mobileSuffix:" + mobileSuffix);
        System.out.println("mobile:" + mobile);
        System.out.println("currentTime:" + currentTime);

        // The hash is computed over the whole concatenated string.
        String md5Str = MD5Util.getMD5String(stringBuffer.toString());
        System.out.println("md5Str:" + md5Str);
        // getBytes uses the platform default charset. Base64.DEFAULT ends its output with a
        // newline.
        byte[] encode = Base64.encode(md5Str.getBytes(), Base64.DEFAULT);
        sign = new String(encode);
        // trim removes the trailing newline that Base64.DEFAULT adds.
        return sign.trim();
    }

}
