/*
 * Tracks this app's own network usage in a SQLite table as a chain of intervals. Each record reads
 * the app uid's cumulative send plus receive counter and first closes the newest open row (end
 * time null) by replacing its stored counter with the difference to now. It then opens a new row
 * holding the current counter as the next baseline. Closed rows therefore hold bytes used in one
 * interval, while the open row holds a raw counter; the queries read closed rows only. Every
 * database method opens and closes its own handle, and the table from createTrafficTable must
 * already exist.
 */
package cn.com.pelrara.publicinspectcd.util.monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.TextUtils;

import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 流量统计处理类
 *
 */
public class TrafficStatsUtil {

    private static final String TAG                  = TrafficStatsUtil.class.getSimpleName();

    public static final String  TABLE_TRAFFIC        = "TrafficStats";
    public static final String  COLUMN_NET_TYPE      = "nettype";
    public static final String  COLUMN_BYTES         = "bytes";
    public static final String  COLUMN_ID            = "_id";
    public static final String  COLUMN_START_TIME    = "starttime";
    public static final String  COLUMN_END_TIME      = "endtime";

    /**
     * Values written to the nettype column; queryDay compares against them to split the totals.
     */
    public static final String  MOBILE               = "MOBILE";
    public static final String  WIFI                 = "WIFI";

    // 服务关闭
    public static final int     STATE_SHUTDOWN       = 0;
    // 网络状态变更
    public static final int     STATE_NET_CHANGED    = 1;
    // 服务退出前
    public static final int     STATE_EXIT_SERVICE   = 2;
    // 服务启动
    public static final int     STATE_START_SERVICE  = 3;
    // View查询
    public static final int     STATE_VIEW           = 4;
    // 初始化完毕
    public static final int     STATE_INIT_FINISH    = 5;

    /**
     * 记录流量
     * 
     * @param state 当前状态
     */
    public static void recordTrafficStats(Context context, int state) {
        // Stays empty when there is no active network or it is neither Wi-Fi nor mobile, and then
        // nothing is recorded: the open row stays open and its bytes are counted later under its
        // original type.
        String type = "";// 网络状态默认为空

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            type = "";
        } else {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // wifi
                type = WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // mobile
                type = MOBILE;
            }
        }

        if (!TextUtils.isEmpty(type)) {
            int uid = context.getApplicationInfo().uid;
            // 获取总的接收字节数，包含Mobile和WiFi等
            long now_bytes = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
            long nowTime = System.currentTimeMillis();

            // 记录最后一条统计信息的结束时间和结束流量
            updateLast(nowTime, type, now_bytes);
            // On shutdown no new baseline row is written, so the next record finds no open row and
            // the bytes in between are not attributed to any interval.
            if (state != STATE_SHUTDOWN) {
                // 记录当前信息
                insertNow(nowTime, type, now_bytes);
            }
        }
    }

    /**
     * 创建流量记录表
     */
    public static void createTrafficTable() {
        StringBuilder sql = new StringBuilder();
        // starttime and endtime are epoch milliseconds and bytes is either a raw counter (open
        // row) or interval usage (closed row).
        sql.append("create table if not exists ").append(TABLE_TRAFFIC).append(" (").append(COLUMN_ID)
                .append(" integer primary key autoincrement, ").append(COLUMN_START_TIME).append(" long, ").append(COLUMN_END_TIME)
                .append(" long, ").append(COLUMN_NET_TYPE).append(" text, ").append(COLUMN_BYTES).append(" long);");
        // "if not exists" makes repeated calls harmless.
        new DBOpenHelper().updateDatabase(sql.toString());
    }

    /**
     * 记录当前的流量信息 结束时间为空
     *
     * @param now_bytes 当前总流量
     */
    public static void insertNow(long startTime, String type, long now_bytes) {
        // Leaving endtime unset marks this row as the open interval that the next updateLast will
        // close.
        SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // 这条记录、开始时间就是当前时间
        values.put(COLUMN_START_TIME, startTime);
        // 根据网络类型记录
        values.put(COLUMN_NET_TYPE, type);
        // 流量使用量
        values.put(COLUMN_BYTES, now_bytes);

        db.insert(TABLE_TRAFFIC, null, values);
        db.close();
    }

    /**
     * 完善上次记录的流量信息 结束时间，使用量
     *
     * @param now_bytes 当前记录时的流量
     */
    public static void updateLast(long nowTime, String type, long now_bytes) {
        SQLiteDatabase db = DBOpenHelper.getWritableDatabase();

        // Only the newest open row by start time is closed; ordering plus limit 1 picks it.
        Cursor cursor = db.query(TABLE_TRAFFIC, null, COLUMN_END_TIME + " is null", null, null, null, COLUMN_START_TIME
                + " desc ", "1");
        if (cursor.moveToFirst()) {
            // 上一次快速录入的记录，更新其内容
            ContentValues values = new ContentValues();
            // 记录此次的结束时间
            values.put(COLUMN_END_TIME, nowTime);
            // 记录网络使用流量:上一次到现在的流量差值

            long lastBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_BYTES));
            // Usage is current counter minus the baseline stored at opening, e.g. 7500 now minus
            // 5000 stored gives 2500 bytes for the interval.
            long useBytes = now_bytes - lastBytes;
            values.put(COLUMN_BYTES, useBytes);
            // Overwrites the baseline with the usage, turning the row from open to closed.
            db.update(TABLE_TRAFFIC, values, COLUMN_ID + "=" + cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)), null);
        }
        cursor.close();
        db.close();
    }

    /**
     * 取得所有的流量信息
     *
     * @return List<TrafficInfo> 流量信息列表
     */
    public static List<TrafficInfo> queryAll() {
        SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
        // Open rows are excluded because their bytes column is still a raw counter; results come
        // newest end time first.
        Cursor cursor = db.query(TABLE_TRAFFIC,
                new String[] { COLUMN_START_TIME, COLUMN_END_TIME, COLUMN_NET_TYPE, COLUMN_BYTES },
                COLUMN_END_TIME + " is not null", null, null, null, COLUMN_END_TIME + " desc");
        List<TrafficInfo> allStats = new ArrayList<TrafficInfo>();
        while (cursor.moveToNext()) {
            TrafficInfo trafficInfo = new TrafficInfo();
            trafficInfo.setStartTime(cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME)));
            trafficInfo.setEndTime(cursor.getLong(cursor.getColumnIndex(COLUMN_END_TIME)));
            trafficInfo.setNetType(cursor.getString(cursor.getColumnIndex(COLUMN_NET_TYPE)));
            trafficInfo.setBytes(cursor.getLong(cursor.getColumnIndex(COLUMN_BYTES)));
            allStats.add(trafficInfo);
        }
        cursor.close();
        db.close();
        return allStats;
    }

    /**
     * 根据天数取得数据 0-今天 1-昨天
     *
     * @param dayCount 0-今天 1-昨天
     * @return TrafficInfo 数据
     */
    public static TrafficInfo queryDay(int dayCount) {
        SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder();

        // The window runs from 00:00 to 23:59 of the day dayCount days before now; only hour and
        // minute are set.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -dayCount);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        Date date = cal.getTime();
        Long timeStartMills = date.getTime();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        date = cal.getTime();
        Long timeEndMills = date.getTime();

        // 按网络类型汇总当天已结束记录的流量
        sql.append("select ").append(COLUMN_NET_TYPE).append(" , sum(").append(COLUMN_BYTES).append(")").append(" from ").append(TABLE_TRAFFIC).append(" where ").append(COLUMN_END_TIME).append(" is not null and ")
                .append(COLUMN_START_TIME).append(" >= ").append(timeStartMills).append(" and ").append(COLUMN_END_TIME)
                .append(" <= ").append(timeEndMills).append(" group by ").append(COLUMN_NET_TYPE);
        Cursor cursor = db.rawQuery(sql.toString(), null);

        TrafficInfo trafficInfo = new TrafficInfo();
        // The offset is stored so display code can label the result; byte setters are only called
        // for types that have rows.
        trafficInfo.setDayCount(dayCount);

        while (cursor.moveToNext()) {
            String type = cursor.getString(cursor.getColumnIndex(COLUMN_NET_TYPE));
            if (type.equals(WIFI)) {
                // Column 1 is the sum(bytes) aggregate for this type's group.
                trafficInfo.setWifiBytes(cursor.getLong(1));
            } else if (type.equals(MOBILE)) {
                trafficInfo.setMobileBytes(cursor.getLong(1));
            }
        }
        cursor.close();
        db.close();

        return trafficInfo;
    }

}
