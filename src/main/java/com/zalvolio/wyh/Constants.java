/*
 * Holds the string keys that app components share: in-app broadcast actions and the permission
 * guarding them, the SharedPreferences file name and its keys, and intent extra keys. Only the
 * values matter at runtime, so a sender and its receiver must use the same constant. Changing a
 * preference key or the file name leaves values saved earlier unreadable under the new name.
 * EXTRA_VIDEO_PATH_URL and EXTRA_IMAGE_PATH_URL hold the same string, so an intent given both
 * keeps only the value put last.
 */
package com.zalvolio.wyh;

/**
 * 本地变量类
 */
public class Constants {

    /**
     * 应用内广播的签名级权限：注册接收者时要求发送方持有，其他应用发送的同名广播不会被接收
     */
    public static final String PERMISSION_APP_BROADCAST="com.zalvolio.wyh.permission.APP_BROADCAST";

    /**
     * 登录intent action
     */
    public static final String ACTION_LOGIN="com.zalvolio.wyh.action.ACTION_LOGIN";

    /**
     * 注销登出intent action
     */
    public static final String ACTION_LOGOUT="com.zalvolio.wyh.action.ACTION_LOGOUT";

    /**
     * 用户信息改变intent action
     */
    public static final String ACTION_USER_INFO_CHANGE="com.zalvolio.wyh.action.ACTION_USER_INFO_CHANGE";
    /**
     * 文章点赞数改变intent action
     */
    public static final String ACTION_ARTICLE_LIKE_CHANGE="com.zalvolio.wyh.action.ACTION_ARTICLE_LIKE_CHANGE";
    /**
     * 文章评论数改变intent action
     */
    public static final String ACTION_ARTICLE_REVIEW_CHANGE="com.zalvolio.wyh.action.ACTION_ARTICLE_REVIEW_CHANGE";

    /**
     * post点赞数改变intent action
     */
    public static final String ACTION_POST_LIKE_CHANGE="com.zalvolio.wyh.action.ACTION_POST_LIKE_CHANGE";
    /**
     * post评论数改变intent action
     */
    public static final String ACTION_POST_REVIEW_CHANGE="com.zalvolio.wyh.action.ACTION_POST_REVIEW_CHANGE";
    /**
     * 动态关注按钮状态改变intent action
     */
    public static final String ACTION_POST_FOLLOW_CHANGE="com.zalvolio.wyh.action.ACTION_POST_FOLLOW_CHANGE";

    /**
     * 评论回复数改变intent action
     */
    public static final String ACTION_REVIEW_REPLY_CHANGE="com.zalvolio.wyh.action.ACTION_REVIEW_REPLY_CHANGE";

    /**
     * 密计划状态改变intent action
     */
    public static final String ACTION_SECRET_PLAN_CHANGE="com.zalvolio.wyh.action.ACTION_SECRET_PLAN_CHANGE";
    /**
     * 密计划进度改变intent action
     */
    public static final String ACTION_SECRET_PLAN_PROGRESS_CHANGE="com.zalvolio.wyh.action.ACTION_SECRET_PLAN_PROGRESS_CHANGE";


    /**
     * preference文件名
     */
    public static final String SP_XML_NAME="app_config";

    /**
     * 访问凭证
     */
    public static final String SP_ACCESS_TOKEN = "access_token";

    /**
     * 关注数据上一次获取时间
     */
    public static final String SP_FOLLOW_LAST_TIME = "follow_last_time";
    /**
     * 消息数据上一次获取时间
     */
    public static final String SP_MESSAGE_LAST_TIME = "message_last_time";

    /**
     * 导航url
     */
    public static final String EXTRA_URL="url";

    /**
     * Each EXTRA_ constant is only a Bundle key; the code that puts and gets the value fixes its
     * type, and both sides must agree on it.
     */
    public static final String EXTRA_USER_ITEM="user_item";
    /**
     * Key for the nickname extra. It is distinct from the user item key, so both can travel in one
     * intent.
     */
    public static final String EXTRA_USER_NICKNAME="user_nickname";
    /**
     * Key for the user_sign extra; like the other keys, its value must stay unique among extras
     * sent together.
     */
    public static final String EXTRA_USER_SIGN="user_sign";

    /**
     * 关注状态
     */
    public static final String EXTRA_FOLLOW_STATUS="follow_status";
    /**
     * 关注状态是否更新
     */
    public static final String EXTRA_FOLLOW_IS_UPDATE="follow_is_update";

    /**
     * 消息Tab索引
     */
    public static final String EXTRA_MESSAGE_TAB_INDEX="message_tab_index";

    /**
     * Key for an article id extra. Its string differs from EXTRA_POST_ID, so article and post ids
     * never collide in one Bundle.
     */
    public static final String EXTRA_ARTICLE_ID="article_id";

    /**
     * Key for the article detail type; it names only the Bundle slot, not the allowed values.
     */
    public static final String EXTRA_ARTICLE_DETAIL_TYPE="article_detail_type";

    /**
     * Key for a post id extra, parallel to EXTRA_ARTICLE_ID.
     */
    public static final String EXTRA_POST_ID="post_id";

    /**
     * Key for the post detail type, parallel to EXTRA_ARTICLE_DETAIL_TYPE; the code that reads it
     * defines the accepted values, not this class.
     */
    public static final String EXTRA_POST_DETAIL_TYPE="post_detail_type";

    /**
     * 评论id
     */
    public static final String EXTRA_REVIEW_ID="review_id";

    /**
     * 点赞状态
     */
    public static final String EXTRA_LIKE_STATUS="like_status";

    /**
     * 评论标识
     */
    public static final String EXTRA_REVIEW_CONTENT_TYPE="review_content_type";

    /**
     * 评论数据
     */
    public static final String EXTRA_REVIEW_ITEM="review_item";

    /**
     * post数据
     */
    public static final String EXTRA_POST_ITEM="post_item";

    /**
     * 评论回复点赞标识
     */
    public static final String EXTRA_REVIEW_REPLY_STATUS="review_reply_status";

    /**
     * 系统图片选择模式
     */
    public static final String EXTRA_SYSTEM_IV_MODE="system_iv_mode";
    /**
     * 系统图片选择标识
     */
    public static final String EXTRA_SYSTEM_IV_TYPE="system_iv_type";
    /**
     * 系统图片选择路径集合
     */
    public static final String EXTRA_SYSTEM_IV_PATH_ARRAY="system_iv_path_array";
    /**
     * 系统图片拍摄路径
     */
    public static final String EXTRA_SYSTEM_IV_CAMERA="system_iv_camera";

    /**
     * 视频路径
     */
    public static final String EXTRA_VIDEO_PATH_URL="image_path_url";
    /**
     * 图片路径
     */
    public static final String EXTRA_IMAGE_PATH_URL="image_path_url";
    /**
     * 图片路径数组
     */
    public static final String EXTRA_IMAGE_PATH_URL_ARRAY="image_path_url_array";
    /**
     * 图片大图查看选择
     */
    public static final String EXTRA_IMAGE_SELECT_INDEX="image_select_index";


    /**
     * 搜索地点数据项
     */
    public static final String EXTRA_SEARCH_PIO_ITEM="search_pio_item";

    /**
     * 选择地点Id
     */
    public static final String EXTRA_SELECT_PIO_ID="select_pio_id";

    /**
     * 密计划Id
     */
    public static final String EXTRA_SECRET_ID="secret_id";

    /**
     * 用户权限询问截止时间
     */
    public static final String SP_PERMISSION_ASK_END_TIME="permission_ask_end_time";

    /**
     * 用户访问标识
     */
    public static final String SP_UAPP_FLOG="uapp_flog";


}
