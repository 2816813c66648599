/*
 * Reads and records the installed version of the "rule" data in the local Versions table, asks the
 * server for newer rule update items, and installs one update end to end. updateSql runs the
 * install: it clears old .sql files, downloads the item's file (unzipping it first when it is a
 * .zip), has DBOpenHelper apply the SQL, and only after that succeeds calls saveVersion. Each
 * outcome is also reported as a SUCCEED or FAILED broadcast through the Context given to the
 * constructor. getLawUpdateItem clears the isOnline flag when the server cannot be reached.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.Zip;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.constance.Format;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspectcd.util.netaccess.HttpTransByBreakPoint;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LawUpdateDAO {
    private final static String TAG = "[LawLocalDAO]";

    /**
     * Broadcast actions sent by updateSql; every path through it sends one of these, and SUCCEED
     * is sent only after the database update and version save.
     */
    public static final String BROADCAST_UPDATE_RUlE_SUCCEED = "cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_SUCCEED";
    public static final String BROADCAST_UPDATE_RUlE_FAILED = "cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_FAILED";
    /**
     * Each row holds one item's version, keyed in practice by ItemName, which saveVersion matches
     * on.
     */
    public static final String TABLE_NAME = "Versions";

    private Context context;

    /**
     * Only ever cleared by getLawUpdateItem, when the server returned nothing or a connection
     * error.
     */
    public boolean isOnline;

    public LawUpdateDAO(Context context) {
        this.context = context;
    }


    public String getLocalVersion() {
        String strResult = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{"VerID", "Version",
                            "ItemName", "InstallPath", "FileType", "Remark"}, "ItemName='rule'",
                    null, null, null, "Version desc");
            // The query is already filtered to ItemName='rule' and sorted by Version descending,
            // so the first matching row holds the highest stored version.
            while (cursor.moveToNext()) {
                if (!cursor.getString(2).equalsIgnoreCase("rule"))
                    continue;
                strResult = cursor.getString(1);
                break;
            }
            // "".endsWith(x) is true only for an empty x, so a missing row or an empty or null
            // Version yields "0". If the query throws, the initial "" is returned instead.
            if (strResult == null || "".endsWith(strResult))
                strResult = "0";
        } catch (Exception ex) {
            Logger.error(TAG, "getLocalVersions", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return strResult;
    }

    /**
     * Upserts by item name. If no row has that ItemName, the new row gets a VerID one above the
     * current highest. For example, with a highest VerID of 7 it gets 8; on an empty table verID
     * stays 0 and becomes 1. Errors are logged and swallowed, so callers cannot tell whether the
     * save happened.
     */
    public static void saveVersion(UpdateRuleItemBO bo) {
        Cursor cursor = null;
        int verID = 0;
        try {
            SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Version", bo.getVersion());
            values.put("UpdateTime", new SimpleDateFormat(Format.DATA_FORMAT_YMDHMS_EN.toString()).format(new Date()));
            values.put("FileType", bo.getType());
            values.put("InstallPath", bo.getInstallPath());
            values.put("Remark", bo.getRemark());
            String strCondition = "ItemName=?";
            int updateRows = db.update(TABLE_NAME, values, strCondition, new String[]{String.valueOf(bo.getName())});
            if (updateRows == 0) {
                // Only the first row is read: the descending VerID order makes it the maximum.
                cursor = db.query(TABLE_NAME, new String[]{"VerID"},
                        "", null, null, null, "VerID desc");
                if (cursor.moveToNext()) {
                    verID = cursor.getInt(0);
                }
                values.put("VerID", ++verID);
                values.put("ItemName", bo.getName());
                db.insert(TABLE_NAME, null, values);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "saveVersion", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public ArrayList<UpdateRuleItemBO> getLawUpdateItem(String name, String version) {
        StringBuilder requestXML = new StringBuilder();
        requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request>")
                .append("<product name='11'/><function name='ruleUpdate'/><params>")
                .append("<fileName>").append(name).append("</fileName>")
                .append("<fileVersion>").append(version).append("</fileVersion>")
                .append("<fileType>").append("sql").append("</fileType>")
                .append("</params></request>");

        Logger.debug(TAG, requestXML.toString());
        ArrayList<UpdateRuleItemBO> ret = null;
        CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
        // A null result short-circuits before getResultStr is called. An empty result string is
        // treated like a failed request, so null is returned either way.
        if (commonResult != null && !"".equalsIgnoreCase(commonResult.getResultStr().trim())) {
            if (commonResult.getErrorCode() == 0) {
                Logger.debug(TAG, "getUpdateItems result[" + commonResult.getResultStr() + "]");
                ret = (ArrayList<UpdateRuleItemBO>) commonResult.getBoList("UpdateRuleItemBO");
            } else {
                Logger.warn(TAG, "getUpdateItems resultCode[" + commonResult.getErrorCode() + "]");
            }
        } else {
            if (commonResult == null || CommonResult.CONNECTION_ERROR == commonResult.getErrorCode()) {
                this.isOnline = false;
            }
            Logger.error(TAG, "[getLawUpdateItem]返回CommonResult为null");
        }
        return ret;
    }


    /**
     * Returns true only when download, the optional unzip, the database update and the version
     * save all ran. Any exception is caught here and turned into a FAILED broadcast.
     */
    public boolean updateSql(UpdateRuleItemBO item) {
        boolean isSucceed = false;
        try {
            //清除所有规则更新sql文件
            File updateDir = new File(Directory.DIR_UPDATE_SQL.toString());
            File[] sqlFiles = updateDir.listFiles(new FilenameFilter(){
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.toLowerCase().endsWith(".sql");
                }
            });
            if(sqlFiles != null && sqlFiles.length > 0){
                for(File sqlFile : sqlFiles){
                    sqlFile.delete();
                }
            }

            String newRuleFile = "";
            // For a .zip, the download goes to DIR_UPDATE with the version prefixed to the file
            // name. For example, version 12 with install path .../rule.zip is saved as DIR_UPDATE
            // + "12_rule.zip". Other files are downloaded straight into DIR_UPDATE_SQL under their
            // own name.
            if (item.getInstallPath().endsWith(".zip")) {
                newRuleFile = Directory.DIR_UPDATE.toString() + item.getVersion() + "_" + new File(item.getInstallPath()).getName();

                //再次清除sql目录下的sql文件
                sqlFiles = new File(Directory.DIR_UPDATE_SQL.toString()).listFiles();
                if (sqlFiles != null) {
                    for (File sqlFile : sqlFiles) {
                        if (sqlFile.getName().toLowerCase().endsWith(".sql"))
                            sqlFile.delete();
                    }
                }
            } else {
                newRuleFile = Directory.DIR_UPDATE_SQL.toString() + new File(item.getInstallPath()).getName();
            }

            if (!download(newRuleFile, item)) {
                Intent intent = new Intent(BROADCAST_UPDATE_RUlE_FAILED);
                context.sendBroadcast(intent);
            } else {
                // The unZip call is evaluated only for .zip items, so plain .sql downloads go
                // straight to the database update.
                if (item.getInstallPath().endsWith(".zip") &&
                        !Zip.unZip(newRuleFile, Directory.ROOT_PATH.toString(), true, ".sql", Directory.DIR_UPDATE_SQL.toString())) {
                    Intent intent = new Intent(BROADCAST_UPDATE_RUlE_FAILED);
                    context.sendBroadcast(intent);
                } else {
                    // The version is saved only when the update succeeds, so a failed install
                    // leaves the old version in place and the same item can be offered again.
                    if (new DBOpenHelper().updateDatabase()) {
                        saveVersion(item);
                        new File(newRuleFile).delete();
                        if (item.getInstallPath().endsWith(".zip")) {
                            // Derives the extracted SQL file's name from the archive name. For
                            // example, "12_rule.zip" becomes DIR_UPDATE_SQL + separator +
                            // "12_rule.sql".
                            String sqlPath = Directory.DIR_UPDATE_SQL.toString() + File.separator +
                                    newRuleFile.substring(newRuleFile.lastIndexOf(File.separator) + 1).replace(".zip", ".sql");
                            Logger.debug(TAG, "delete sql=" + sqlPath);
                            new File(sqlPath).delete();
                        }
                        Intent intent = new Intent(BROADCAST_UPDATE_RUlE_SUCCEED);
                        context.sendBroadcast(intent);
                        isSucceed = true;
                    } else {
                        Intent intent = new Intent(BROADCAST_UPDATE_RUlE_FAILED);
                        context.sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "下载sql文件出错,ex=" + ex.getMessage());
            Intent intent = new Intent(BROADCAST_UPDATE_RUlE_FAILED);
            context.sendBroadcast(intent);
        }

        return isSucceed;
    }

    /**
     * The progress callback is empty, so the download reports only its final boolean result from
     * HttpTransByBreakPoint.download.
     */
    private boolean download(String newRuleFile, UpdateRuleItemBO item) {
        HttpTransByBreakPoint trans = new HttpTransByBreakPoint();
        trans.setOnOperating(new HttpTransByBreakPoint.OnOperating() {
            @Override
            public void doWhenOperating(long fileLength, long downloadSize) {
            }
        });
        return trans.download(newRuleFile, item.getInstallPath());
    }
}
