/*
 * Runs SQL against the database file at Directory.FILE_DB. Two static accessors share one cached
 * SQLiteDatabase handle and reopen it as needed. The update methods read .sql files from
 * DIR_UPDATE_SQL and drop lines that contain "--" or start with "#". They pass the remaining text
 * to updateDatabase(String), which splits it on ";" and runs the statements in transactions of up
 * to 50. That method opens and closes its own connection on each call instead of using the shared
 * handle.
 */
package cn.com.pelrara.publicinspectcd.util.dbaccess;

import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.constance.SpecialChar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBOpenHelper
{
	private static final String TAG = "[DBOpenHelper]";
	/**
	 * Shared by both accessors. getReadableDatabase returns whatever handle is open, even a
	 * read-write one, while getWritableDatabase replaces a read-only handle.
	 */
	private static SQLiteDatabase database = null;
	// 每次事务最多执行50条
	private static double MAX_LENGTH = 50;

	/**
	 * 获取封装后的SQLiteDatabase，database为空或者未open时重新打开。
	 */
	public static synchronized SQLiteDatabase getWritableDatabase()
	{
		if (database == null || !database.isOpen() || database.isReadOnly())
		{
			database = SQLiteDatabase.openDatabase(Directory.FILE_DB.toString(), null, SQLiteDatabase.OPEN_READWRITE);
		}
		return database;
	}

	public static synchronized SQLiteDatabase getReadableDatabase()
	{
		if (database == null || !database.isOpen())
		{
			database = SQLiteDatabase.openDatabase(Directory.FILE_DB.toString(), null, SQLiteDatabase.OPEN_READONLY);
		}
		return database;
	}

	/**
	 * 自动更新数据库
	 */
	public boolean updateDatabase()
	{

		// Reads all .sql files into one string and runs it in a single call. A missing or empty
		// folder counts as success, and any exception returns false.
		try
		{
			File filePath = new File(Directory.DIR_UPDATE_SQL.toString());

			// listFiles returns null if the folder is missing or unreadable, which the check below
			// handles.
			File[] arrFiles = filePath.listFiles(new SQLFileFilter());

			if (arrFiles == null || arrFiles.length == 0)
			{
				Logger.warn(TAG, "updateDatabase:没有sql文件更新");
				return true;
			}

			Logger.debug(TAG, "updateDatabase :Update Database");
			StringBuilder sbSQLs = new StringBuilder();

			for (int i = 0; i < arrFiles.length; i++)
			{
				Logger.debug(TAG, arrFiles[i].toString());
				sbSQLs.append(readFile(arrFiles[i]));
			}

			return updateDatabase(sbSQLs.toString());
		}
		catch (Exception ex)
		{
			Logger.error(TAG, "更新sql文件出错，ex=" + ex.getMessage());
			return false;
		}
	}

	/**
	 * Takes the same input as updateDatabase(), but flushes every 1000 kept lines so only one
	 * chunk is held in memory. The counter runs across files.
	 */
	public boolean updateDataBaseRows()
	{
		boolean bReturn = true;

		File filePath = new File(Directory.DIR_UPDATE_SQL.toString());

		File[] arrFiles = filePath.listFiles(new SQLFileFilter());

		if (arrFiles == null || arrFiles.length == 0)
		{
			Logger.warn(TAG, "updateDatabase:没有sql文件更新");
			return true;
		}

		Logger.debug(TAG, "updateDatabase :Update Database");

		BufferedReader reader = null;
		StringBuilder sbSQLs = new StringBuilder();
		int m_iLength = 0;
		for (int i = 0; i < arrFiles.length; i++)
		{
			try
			{
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(arrFiles[i]), "UTF-8"));
				String strLine;
				while ((strLine = reader.readLine()) != null)
				{
					if (strLine.contains("--") || strLine.startsWith("#"))
					{
						continue;
					}
					// Only kept lines are counted. With 2500 lines, chunks are sent at 1000 and
					// 2000, and the last 500 are sent after the loop.
					m_iLength += 1;
					sbSQLs.append(strLine).append('\n');

					// 1000条插入一次
					if (m_iLength != 0 && m_iLength % 1000 == 0)
					{
						if (updateDatabase(sbSQLs.toString()))
						{
							sbSQLs.delete(0, sbSQLs.length());
						}
						else
						{
							return false;// 失败就返回
						}
					}
				}

			}
			catch (Exception ex)
			{
				Logger.error(TAG, "执行sql更新失败", ex);
				// The finally block still runs, so the reader for this file is closed.
				return false;
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		// 最后把剩下的扫描到的1000条之内的 给提交
		if (sbSQLs.length() > 0)
		{
			return updateDatabase(sbSQLs.toString());
		}

		return bReturn;
	}

	/**
	 * 
	 * @param sql
	 *            完整的SQL语句。严格定义，SQL结束时候有分号“;”
	 */
	public boolean updateDatabase(String sql)
	{
		// The split happens before PelraraChar2Special4Sql restores characters, so a semicolon
		// written as a marker stays inside its statement.
		String[] arrSQLs = sql.split(";");
		SQLiteDatabase database = null;

		try
		{
			// Gives the batch count. For 120 pieces, ceil(2.4) is 3, so the batches cover indexes
			// 0–49, 50–99 and 100–119.
			int iSQLLength = (int) Math.ceil(arrSQLs.length / MAX_LENGTH);
			for (int t = 1; t <= iSQLLength; t++)
			{
				// Exclusive end of batch t: the smaller of the array length and 50·t.
				int idx = (int) (arrSQLs.length <= MAX_LENGTH * t ? arrSQLs.length : MAX_LENGTH * t);
				// The first batch opens the connection, and later batches reuse it until finally
				// closes it.
				if (database == null || !database.isOpen())
					database = SQLiteDatabase.openDatabase(Directory.FILE_DB.toString(), null, SQLiteDatabase.OPEN_READWRITE);

				database.beginTransaction();
				// Running执行SQL集合
				for (int i = (int) (MAX_LENGTH * (t - 1)); i < idx; i++)
				{
					// Skips blank pieces, such as the one after a trailing ';'.
					if (arrSQLs[i].trim().length() == 0)
						continue;
					Logger.debug(TAG, "updateDatabase Exec SQL:" + arrSQLs[i]);
					database.execSQL(PelraraChar2Special4Sql(arrSQLs[i]));
				}
				// Each batch commits separately, so if a later batch fails the earlier ones stay
				// applied.
				database.setTransactionSuccessful();
				database.endTransaction();
			}
		}
		catch (Exception ex)
		{
			Logger.error(TAG, "[updateDatabase]" + ex.getMessage());
			// Ending without setTransactionSuccessful makes SQLite roll back the current batch.
			if (database != null && database.isOpen())
				database.endTransaction();
			return false;
		}

		finally
		{
			if (database != null && database.isOpen())
			{
				database.close();
			}
		}

		return true;
	}

	/**
	 * After logging an IOException, returns what was read up to that point, possibly nothing.
	 */
	private StringBuilder readFile(File file)
	{
		StringBuilder sbSQLs = new StringBuilder();
		BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			String strLine;
			while ((strLine = reader.readLine()) != null)
			{
				if (strLine.contains("--") || strLine.startsWith("#"))
				{
					continue;
				}
				sbSQLs.append(strLine).append('\n');
			}
		}
		catch (IOException ex)
		{
			Logger.error(TAG, "[readFile]" + ex.getMessage());
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					Logger.error(TAG, "[readFile]" + e.getMessage());
				}
			}
		}

		return sbSQLs;
	}

	/**
	 * Maps the SpecialChar markers Pelrara_6 to Pelrara_9 back to ';', ',', '(' and ')'. Strings
	 * that lack "*#pelrara_" are returned unchanged.
	 */
	public static String PelraraChar2Special4Sql(String strSql)
	{
		String rn = "";
		if (strSql == "")
		{
			rn = "";
		}
		else if (!strSql.contains("*#pelrara_"))
		{
			return strSql;
		}
		else
		{
			rn = strSql.replace(SpecialChar.Pelrara_6.toString(), ";");
			rn = rn.replace(SpecialChar.Pelrara_7.toString(), ",");
			rn = rn.replace(SpecialChar.Pelrara_8.toString(), "(");
			rn = rn.replace(SpecialChar.Pelrara_9.toString(), ")");
		}
		return rn;
	}

	private class SQLFileFilter implements FilenameFilter
	{
		public boolean accept(File dir, String filename)
		{
			// The name is lowercased first, so endings like ".SQL" are accepted too.
			filename = filename.toLowerCase();
			return filename.endsWith(".sql");
		}
	}
}
