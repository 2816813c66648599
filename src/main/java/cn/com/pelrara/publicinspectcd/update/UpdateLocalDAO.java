/*
 * Keeps a local record of installed update items in the SQLite table Versions, keyed by VerID, and
 * reports current versions for the update check. The readers query the table and turn rows into
 * Hashtables or an UpdateItemBO, and saveVersion updates a row by VerID or inserts one when none
 * matches. getLocalVersions also stores, as a side effect, the version of a row whose FileType is
 * "map" in the static mapVersion. getLocalVersionsFromSP reads versions from per-city shared
 * preferences instead of the table, for UpdateService to hand to UpdateDAO.getUpdateItems.
 * Database errors are logged and swallowed, so callers get empty or partly filled results rather
 * than exceptions.
 */
package cn.com.pelrara.publicinspectcd.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Format;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * 版本更新访问类
 */
public class UpdateLocalDAO {
    private static final String TAG = "[UpdateLocalDAO]";
    /**
     * Columns used here are VerID, Version, ItemName, FileType, InstallPath, Remark and
     * UpdateTime.
     */
    public static final String TABLE_NAME = "Versions";
    /**
     * Used as the item name both in the list sent to the server and when UpdateService picks the
     * item out of the reply.
     */
    public static final String KEY_EVENTTYPE="eventtype";
    /**
     * UpdateService compares item types against this so that APK items are skipped by its list
     * handler.
     */
    public static final String KEY_APK="apk";
    //客户端配置
    public static final String KEY_CLIENTCONFIG="clientconfig";
    /**
     * Written only by getLocalVersions; it stays "" until a row with FileType "map" is read, and
     * with several such rows the last one read wins.
     */
    public static String mapVersion = "";

    /**
     * 获取本地版本信息
     *
     * @return Hashtable　ItemID----Version
     */
    public static Hashtable<String, String> getLocalVersions() {
        Hashtable<String, String> htLocalVersions = new Hashtable<String, String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{"VerID", "Version", "ItemName", "InstallPath", "FileType",
                    "Remark"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Column 0 is VerID, 1 Version and 4 FileType; VerID 7 becomes key "7". A null
                // Version makes Hashtable.put throw, which ends the loop early.
                htLocalVersions.put(String.valueOf(cursor.getInt(0)), cursor.getString(1));
                if ("map".equals(cursor.getString(4))) mapVersion = cursor.getString(1);
            }
        } catch (Exception e) {
            // The map keeps whatever rows were read before the failure.
            Logger.error(TAG, "getLocalVersions", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return htLocalVersions;
    }

    /**
     * 获取本地版本信息
     *
     * @return Hashtable　itemName----Version
     */
    public static Hashtable<String, String> getLocalVersionsAndItemName() {
        Hashtable<String, String> htLocalVersions = new Hashtable<String, String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{"ItemName", "Version"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Rows sharing an ItemName overwrite each other, so the last one read wins; a null
                // name or version throws and stops the read here.
                htLocalVersions.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLocalVersions", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return htLocalVersions;
    }

    /**
     * 保存版本信息
     *
     * @param updateItemBO
     */
    public static void saveVersion(UpdateItemBO updateItemBO) {
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("Version", updateItemBO.getVersion());
            // UpdateTime is stamped with the current time so that getVersion can order rows by it,
            // newest first.
            String nowtime = (new SimpleDateFormat(Format.DATA_FORMAT_YMDHMS_EN.toString())).format(new Date());
            values.put("UpdateTime", nowtime);
            values.put("ItemName", updateItemBO.getName());
            values.put("FileType", updateItemBO.getType());
            values.put("InstallPath", updateItemBO.getInstallPath());
            // The Remark column holds the item's URL.
            values.put("Remark", updateItemBO.getUrl());

            String whereClause = "VerID=" + updateItemBO.getID();
            // Update first; zero affected rows means no row has this VerID yet. For example, the
            // first save of ID 12 inserts and later saves of ID 12 overwrite it.
            int nRowsAffected = db.update(TABLE_NAME, values, whereClause, null);
            if (nRowsAffected == 0) {
                // VerID is added only for the insert, because on update it is already the match
                // key.
                values.put("VerID", Integer.valueOf(updateItemBO.getID()));
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            Logger.error(TAG, "saveVersion", e);
        }
    }

    /**
     * 删除版本信息
     *
     * @param itemName
     */
    public static void deleteVersion(String itemName) {
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            // Removes every row with this ItemName; no match deletes nothing and raises no error.
            db.delete(TABLE_NAME, "ItemName=?", new String[]{itemName});
            db.close();
        } catch (Exception e) {
            Logger.error(TAG, "deleteVersion", e);
        }
    }

    /**
     * <获取单个版本信息>
     *
     * @param itemName
     * @return UpdateItemBO
     */
    public static UpdateItemBO getVersion(String itemName) {
        Cursor cursor = null;
        // Created before the query, so an unmatched name or a failure returns an item with default
        // fields rather than null.
        UpdateItemBO updateItem = new UpdateItemBO();
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{"VerID", "ItemName", "Version", "FileType", "InstallPath",
                    "Remark"}, "ItemName=?", new String[]{itemName}, null, null, "UpdateTime desc");
            // When several rows share the name, only the newest by UpdateTime is used.
            if (cursor.moveToNext()) {
                updateItem.setID(cursor.getInt(0));
                updateItem.setName(cursor.getString(1));
                updateItem.setVersion(cursor.getString(2));
                updateItem.setType(cursor.getString(3));
                updateItem.setInstallPath(cursor.getString(4));
                updateItem.setRemark(cursor.getString(5));
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getVersion", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return updateItem;
    }

    /**
     * 从SharedPreference中获取本地版本标识
     *
     * @param citycode
     * @param processType 1:law更新提交,其他:apk版本
     *
     * */
    public static  ArrayList<NameValueBO> getLocalVersionsFromSP(String citycode, int processType)
    {
        ArrayList<NameValueBO> resultList = new ArrayList<NameValueBO>();

        // Type 1 yields three entries. Law and eventtype come from the "APK_VERSION_ID" key of the
        // per-city preference files, default "0": for city code c, Law is read from file
        // "SP_CUR_RULE"+c. ExtendSQL is always "0".
        if (processType == 1) {
            resultList.add(new NameValueBO("Law", SharedPrefTool.getValue("SP_CUR_RULE"+citycode, "APK_VERSION_ID", "0")));

            resultList.add(new NameValueBO(KEY_EVENTTYPE, SharedPrefTool.getValue("SP_CUR_EVENTTYPE_RULE"+citycode, "APK_VERSION_ID", "0")));
            resultList.add(new NameValueBO("ExtendSQL", "0"));
        } else {
            // Any other type yields a single Apk entry with the running version.
            resultList.add(new NameValueBO("Apk", SysConfig.curAPKVersion));
        }

        return resultList;
    }
}
