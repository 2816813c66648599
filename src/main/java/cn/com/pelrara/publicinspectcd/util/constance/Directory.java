/*
 * Maps each named location under external storage to a path string, built from PRODUCT_NAME and
 * ROOT_PATH. The enum's toString returns the stored path, so string concatenation such as
 * ROOT_PATH + "log/" uses the path text, not the constant name. initDirectory switches every
 * derived path to a new product folder, and getApkLocalPath builds the update package location
 * from DIR_UPDATE. Callers that cache a path before initDirectory runs keep the old value.
 */
package cn.com.pelrara.publicinspectcd.util.constance;

import android.os.Environment;

import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

public enum Directory{
    PRODUCT_NAME("publicinspectcd"),
    SDCARD_PATH(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"),
    /**
     * Earlier constants are already built when this one is, so ROOT_PATH can use SDCARD_PATH and
     * PRODUCT_NAME, for example "<sdcard>/publicinspectcd/".
     */
    ROOT_PATH(SDCARD_PATH.toString() + PRODUCT_NAME + "/"),
    CACHE_PATH(ROOT_PATH.toString() + "cache/"),
    PART_PATH(ROOT_PATH.toString() + "Part/"),
    CACHE_VIEWSIMAGE(ROOT_PATH.toString() + "cache/viewsimage/"),
    CACHE_CITYLIST(CACHE_PATH + "citylist/"),
    CACHE_HEADIMAGE(CACHE_PATH + "PublicHeadImg/"),
    DIR_VIDEOCALL(ROOT_PATH+"videocall/"),
    DIR_OFFLINE(ROOT_PATH + "offline/"),
    FILE_DB(ROOT_PATH + "database.db"),
    FILE_HELP(ROOT_PATH + "help/help.htm"),
    DIR_LOG(ROOT_PATH + "log/"),
    DIR_UPDATE(ROOT_PATH + "update/11/"),
    DIR_UPDATE_SQL(ROOT_PATH + "update/11/sql/"),
    DIR_MEDIA(ROOT_PATH+"TaskMedias/"),
    DIR_Views(ROOT_PATH+"ViewsImage/"),
    FILE_LOG_PROPERTY(ROOT_PATH+"logging.properties"),
    FILE_CONFIG(ROOT_PATH + "config/"),
    FILE_CITY_CONFIG(FILE_CONFIG + "cities/"),
    FILE_REPORT(CACHE_PATH + "report/");
    
    private String dirStr = "";

    Directory(String dirStr)
    {
        this.dirStr = dirStr;
    }

    public String toString()
    {
        return dirStr;
    }

    /**
     * This is the only way a path changes after the enum is built, and it is private, so
     * initDirectory is the only caller.
     */
    private void setDir(String dir)
    {
        dirStr = dir;
    }

    /**
     * Order matters: PRODUCT_NAME and ROOT_PATH are reset first, CACHE_PATH before the cache
     * subfolders, and FILE_CONFIG before FILE_CITY_CONFIG, so each uses the new parent.
     * SDCARD_PATH stays unchanged.
     */
    public static void initDirectory(String productName)
    {
        PRODUCT_NAME.setDir(productName);
        ROOT_PATH.setDir(SDCARD_PATH.toString() + PRODUCT_NAME+ "/");
        CACHE_PATH.setDir(ROOT_PATH.toString() + "cache/");
        CACHE_VIEWSIMAGE.setDir(ROOT_PATH.toString() + "cache/viewsimage/");
        PART_PATH.setDir(ROOT_PATH.toString() + "Part/");
        CACHE_CITYLIST.setDir(CACHE_PATH + "citylist/");
        CACHE_HEADIMAGE.setDir(CACHE_PATH + "PublicHeadImg/");
        DIR_OFFLINE.setDir(ROOT_PATH + "offline/");
        FILE_DB.setDir(ROOT_PATH + "database.db");
        FILE_HELP.setDir(ROOT_PATH + "help/help.htm");
        DIR_LOG.setDir(ROOT_PATH + "log/");
        DIR_UPDATE.setDir(ROOT_PATH + "update/11/");
        DIR_UPDATE_SQL.setDir(ROOT_PATH + "update/11/sql/");
        DIR_MEDIA.setDir(ROOT_PATH+"TaskMedias/");
        FILE_LOG_PROPERTY.setDir(ROOT_PATH+"logging.properties");
        FILE_CONFIG.setDir(ROOT_PATH + "config/");
        FILE_CITY_CONFIG.setDir(FILE_CONFIG + "cities/");
        DIR_VIDEOCALL.setDir(ROOT_PATH+"videocall/");
        DIR_Views.setDir(ROOT_PATH+"ViewsImage/");
        FILE_REPORT.setDir(CACHE_PATH + "report/");
    }
    /**
     * Adds the current city code from SysConfig as a subfolder, giving
     * "<root>update/11/<citycode>/PublicInspect.apk".
     */
    public static String getApkLocalPath(){
    	return DIR_UPDATE.toString() + SysConfig.getNowcitycode() + "/PublicInspect.apk";
    }
}
