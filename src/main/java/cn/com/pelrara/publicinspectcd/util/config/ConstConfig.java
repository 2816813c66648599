/*
 * Shared int and string constants for the app: image upload compression levels, GPS locate result
 * codes, map/list button states, a search type and intent extra keys.
 */
package cn.com.pelrara.publicinspectcd.util.config;

/**
 * @Description 定义常量类
 */
public class ConstConfig {
    /****** 上传图片压缩程度 ******************************************************/
    public static final int IMAGE_SIZE_BIG = 0;
    /**
     * Values are codes only and do not grow with image size: big is 0, small is 1 and mid is 2.
     */
    public static final int IMAGE_SIZE_SMALL = 1;
    public static final int IMAGE_SIZE_MID = 2;

    /****** 地图定位回调 ******************************************************/
    public static final int GPS_LOCATE_SUCCESS = 0;
    /**
     * Locate callbacks report one of three codes: success 0, network failure 1, other failure 2.
     */
    public static final int GPS_LOCATE_NET_FAIL = 1;
    public static final int GPS_LOCATE_FAIL = 2;

    /****** 列表和地图标志  ******************************************************/
    public static final int BTN_STATE_SHOW_MAP = 0;         // 显示地图图标
    public static final int BTN_STATE_SHOW_LIST = 1;       // 显示列表图标
    public static final int BTN_STATE_DISABLE_MAP = 2;      // 禁用地图图标
    public static final int BTN_STATE_DISABLE_LIST = 3;    // 禁用列表图标
    public static final int BTN_STATE_ZOOMIN = 4;           // 放大镜图标，列表文字特效状态
    public static final int BTN_STATE_SEARCH = 5;           // 有搜索条件的搜索图标
    public static final int BTN_STATE_INVISIBLE = 6;        // 隐藏状态
    public static final int BTN_STATE_GONE = 7;           // 不占空间的隐藏状态
    public static final int BTN_STATE_RADAR = 8;        //雷达图标
    /**
     * String key, not a button state code, despite sitting among the state values.
     */
    public static final String FUNCCONFIG_MAP_RADAR="mapradar";

    public static final int SEARCH_TYPE_GENELRAL = 2;//通用搜索类型

    /********** 页面跳转传的参数 ****************************************************/
    public static final String INTENT_FUNCTION = "function";
    /**
     * Extra keys used with INTENT_FUNCTION when passing parameters between pages.
     */
    public static final String INTENT_TAB = "tab";

}
