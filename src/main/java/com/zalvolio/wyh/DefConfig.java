package com.zalvolio.wyh;

/**
 * 默认数据类
 */
public class DefConfig {

    /**
     * 每次读取默认条数
     */
    public static final int PAGE_SIZE = 10;

    /**
     * 每次读取默认页码
     */
    public static final int PAGE_INDEX_START = 1;

    /**
     * 默认验证码倒计时
     */
    public static final int CAPTCHA_TIMER = 120 * 1000;

    /**
     * 权限询问时间间隔
     */
    public static final int PERMISSION_AVOID_ASK_TIME = 7 * 24 * 3600 * 1000;

    /**
     * 头像裁剪大小（像素）
     */
    public static final int CORP_USER_ICON_SIZE = 256;
    /**
     * 文件夹名称
     */
    public final static String LOCAL_FOLDER_NAME = "com.zalvolio.wyh";
    /**
     * 图像文件名(头像)
     */
    public final static String USER_ICON_CORP_FILENAME = "userIcon";

    /**
     * 图片文件名后缀
     */
    public final static String IMAGE_FORMAT = ".jpg";
    /**
     * 视频文件名后缀
     */
    public final static String VIDEO_FORMAT = ".mp4";


    /**
     * OSS动态路径
     */
    public final static String OSS_PATH_POST = "post";

    /**
     * OSS用户头像路径
     */
    public final static String OSS_PATH_USER_INFO = "userInfo";

    /**
     * 图片最大选择数量
     */
    public final static int IMAGE_MAX_SELECT_NUM = 8;

    /**
     * 视频最大时长
     */
    public final static int VIDEO_MAX_DURATION = 5 * 60;


}
