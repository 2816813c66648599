/*
 * Wraps the shared database in static calls that never throw. Each call catches any exception,
 * logs it with the table or SQL, and returns a sentinel. A null from a query means failure, while
 * an empty list means no rows matched. Queries either map each row through an ICursorProcessor or
 * turn it into a column-name map via toMapList.
 */
package cn.com.pelrara.publicinspectcd.util.dbaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.itf.ICursorProcessor;
import cn.com.pelrara.publicinspectcd.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库访问的静态封装(基于DBOpenHelper的共享连接);出错时记录日志,
 * 查询返回null,增删改返回-1.
 */
public class DBHelper {

    private static final String TAG = "[DBHelper]";

    private DBHelper() {
    }

    /**
     * The database is fetched from DBOpenHelper on every call and no connection is held here, so
     * nothing in this class closes it.
     */
    private static SQLiteDatabase db() {
        return DBOpenHelper.getWritableDatabase();
    }

    /**
     * 查询并用processor转换每一行.
     */
    public static <T> List<T> query(String table, String[] columns, String selection, String[] args,
            ICursorProcessor<T> processor) {
        Cursor cursor = null;
        try {
            // groupBy, having and orderBy are null, so rows come in whatever order SQLite returns.
            cursor = db().query(table, columns, selection, args, null, null, null);
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                // If the processor throws on any row, the whole list is discarded and null is
                // returned rather than a partial list.
                list.add(processor.convert(cursor));
            }
            return list;
        } catch (Exception e) {
            Logger.error(TAG, "[query]" + table, e);
            return null;
        } finally {
            // Runs on success and on failure. The null check covers db() or query throwing before
            // the cursor was assigned.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 执行查询语句,每行为以结果列名为键的Map.
     */
    public static List<Map<String, String>> query(String sql) {
        Cursor cursor = null;
        try {
            // The SQL runs with no bound arguments, so any values must already be written into the
            // string.
            cursor = db().rawQuery(sql, null);
            return toMapList(cursor);
        } catch (Exception e) {
            Logger.error(TAG, "[query]" + sql, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 查询表,每行为以结果列名为键的Map.
     */
    public static List<Map<String, String>> query(String table, String[] columns, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db().query(table, columns, selection, args, null, null, null);
            return toMapList(cursor);
        } catch (Exception e) {
            Logger.error(TAG, "[query]" + table, e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int update(String table, ContentValues values, String where, String[] args) {
        try {
            // Returns the number of rows changed. Zero means nothing matched, which is distinct
            // from -1 for a failure.
            return db().update(table, values, where, args);
        } catch (Exception e) {
            Logger.error(TAG, "[update]" + table, e);
            return -1;
        }
    }

    public static long insert(String table, ContentValues values) {
        try {
            // SQLiteDatabase.insert itself returns -1 on a failed insert without throwing, so -1
            // can come from either path. Otherwise the new row id is returned.
            return db().insert(table, null, values);
        } catch (Exception e) {
            Logger.error(TAG, "[insert]" + table, e);
            return -1;
        }
    }

    public static int delete(String table, String where) {
        // The arguments are null, so where must hold no ? placeholders. A null where deletes every
        // row of the table.
        return delete(table, where, null);
    }

    public static int delete(String table, String where, String[] args) {
        try {
            return db().delete(table, where, args);
        } catch (Exception e) {
            Logger.error(TAG, "[delete]" + table, e);
            return -1;
        }
    }

    private static List<Map<String, String>> toMapList(Cursor cursor) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // The column names are read once, and index i here matches cursor.getString(i) below.
        String[] names = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            Map<String, String> row = new HashMap<String, String>();
            for (int i = 0; i < names.length; i++) {
                // Every column is read as a string, and SQL NULL becomes a null value. Two result
                // columns with the same name collapse to one key, with the later column's value
                // kept.
                row.put(names[i], cursor.getString(i));
            }
            list.add(row);
        }
        return list;
    }
}
