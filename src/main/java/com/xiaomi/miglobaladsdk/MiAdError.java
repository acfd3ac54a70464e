/*
 * Defines the numeric error codes and message texts the SDK uses for failures. The codes form two
 * runs without gaps, 10001–10015 and 20000–20005, and each is a compile-time int constant.
 */
package com.xiaomi.miglobaladsdk;

/**
 * Mi Ad Error Code
 */
public class MiAdError {
    /**
     * 没有广告源配置
     */
    public static final int NO_CONFIG_ERROR = 10001;

    /**
     * 无广告填充
     */
    public static final int NO_FILL_ERROR = 10002;
    /**
     * Sits between the no-fill and timeout codes, which keeps the 1000x run consecutive.
     */
    public static final int INTERNAL_ERROR = 10003;

    /**
     * 广告请求超时
     */
    public static final int TIMEOUT_ERROR = 10004;

    /**
     * 没有广告加载器
     */
    public static final int NO_LOADER_ERROR = 10005;

    /**
     * 网络异常
     */
    public static final int NETWORK_ERROR = 10006;

    /**
     * 频率控制
     */
    public static final int FREQUENCY_CONTROL = 10007;

    /**
     * Picks加载异常
     */
    public static final int PICKS_LOAD_ERROR = 10008;

    /**
     * 请求参数错误
     */
    public static final int PARAMS_ERROR = 10009;

    /**
     * 尺寸异常
     */
    public static final int SIZE_ERROR = 10010;

    /**
     * 广告填充物无效
     */
    public static final int CONTENT_INVALID_ERROR = 10011;

    /**
     * 配置为空
     */
    public static final int ERRORCODE_CONFIGISNULL = 10012;

    /**
     * XOUT
     */
    public static final int XOUT_CONTROL = 10013;

    /**
     * 广告总开关关闭
     */
    public static final int AD_SWITCH_OFF = 10014;
    /**
     * 下载视频流失败
     */
    public static final int DOWNLOAD_VIDEO_ERROR = 10015;

    /**
     * Starts the 2000x run after 20000, and the banner codes carry it on to 20005.
     */
    public static final int EXTERNAL_CONFIG_ERROR = 20001;
    public static final int DEEPLINK_ERROR = 20002;
    /**
     * banner相关
     */
    public static final int BANNER_LOADING = 20003;
    public static final int BANNER_SIZE_ERROR = 20004;
    public static final int BANNER_HTML_ERROR = 20005;

    /**
     * Declared last but numbered lowest in the 2000x run.
     */
    public static final int NO_VALID_DATA_ERROR = 20000;

    /**
     * These four are String messages, separate from the int codes above, and no code value is tied
     * to them here.
     */
    public static final String VIDEO_TOO_LARGE = "video size too large";
    public static final String ERROR_RESPONSE_NULL = "response is null";
    public static final String ERROR_EIGHT_TIME_OUT = "8 timeout";
    public static final String ERROR_CONFIG = "ssp adtype configured incorrectly";
}
