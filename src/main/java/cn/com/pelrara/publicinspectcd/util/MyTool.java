/*
 * Prepares the app's local SQLite database. initLocalDB makes sure the root directory exists, then
 * copies the bundled database.db asset to Directory.FILE_DB when no file is there yet. It then
 * runs every statement from getAlterDbSqlList against the writable database from DBOpenHelper.
 * Failures are logged rather than thrown, so startup continues with whatever the database holds.
 */
package cn.com.pelrara.publicinspectcd.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;

import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的工具类。
 *
 */
public class MyTool {
    private static final String TAG = "[MyTool]";

    /**
     * 初始化本地数据库。
     *
     * @param context
     */
    public static void initLocalDB(Context context) {
        File rootFile = new File(Directory.ROOT_PATH.toString());
        if (!rootFile.exists() || !rootFile.isDirectory()) {
            rootFile.mkdirs();
        }
        //从assets查找数据库文件，拷贝到SD卡，供全局使用
        AssetManager asset = context.getAssets();
        File fileDB = new File(Directory.FILE_DB.toString());
        boolean isExist = fileDB.exists();
        // An existing file is never overwritten, so data kept from earlier runs survives and the
        // asset only seeds a fresh install.
        if (!isExist) {
            FileUtil.copyAssetToSDCard(asset, "database.db", Directory.FILE_DB.toString());
        }

        //修改数据库
        if (!alterDB()) {
            Logger.error(TAG, "执行修改数据库SQL失败。");
        }
    }

    /**
     * 获取修改数据库表的SQL List。
     *
     * @return
     */
    public static List<String> getAlterDbSqlList() {
        List<String> sqlList = new ArrayList<>();
        StringBuilder sql = new StringBuilder();

        // The "if not exists" clause lets this statement run on every start without failing once
        // the TrafficStats table exists.
        sql.append("create table if not exists ").append("TrafficStats").append(" (")
                .append("_id").append(" integer primary key autoincrement, ")
                .append("starttime").append(" long, ")
                .append("endtime").append(" long, ")
                .append("nettype").append(" text, ")
                .append("bytes").append(" long);");
        sqlList.add(sql.toString());

        return sqlList;
    }

    /**
     * 修改数据库。
     *
     * @return 是否成功。
     */
    private static boolean alterDB() {
        boolean result = true;
        try {
            List<String> sqlList = getAlterDbSqlList();
            for (String sql : sqlList) {
                // Every statement is attempted even after one fails; the method returns false if
                // any of them failed.
                if (!alterDB(sql)) {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 修改数据库结构。
     *
     * @param sql SQL。
     * @return 是否成功。
     */
    private static boolean alterDB(String sql) {
        boolean result = false;

        Cursor c = null;
        try {
            // result is set before execSQL and reset only by the catch, so it is true exactly when
            // execSQL returned normally.
            result = true;
            DBOpenHelper.getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            Logger.error(TAG, "创建表失败\n" + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }


}
