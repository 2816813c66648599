/*
 * Reads lookup data from a local SQLite database opened through DBOpenHelper. The data covers a
 * chain of event categories (EventType, MainType, SubType, ChildType, MarkItem), description
 * types, the District, Street and Community areas, and the PhyLayer table. Most list methods turn
 * optional parent IDs into a where clause and hand it to getTypeList, which returns ID and Name
 * rows ordered by ID as maps keyed by column name. The name lookups read at most one row and
 * return an empty string when nothing matches. Every query closes its cursor in finally, and on an
 * exception it logs through Logger and returns its initial or partly filled result.
 */
package cn.com.pelrara.publicinspectcd.util.eventtype;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stateless apart from the static defaultPartID cache, so instances can be created freely and the
 * static lookups can be called without one.
 */
public class EventTypeDAO {
	private static final String TAG = "[EventTypeDAO]";

	// 字段名
	public static final String COL_ID = "ID";
	public static final String COL_NAME = "Name";
	public static final String COL_UNIQUECODE = "UniqueCode";
	public static final String COL_EVENT_TYPE_ID = "EventTypeID";
	public static final String COL_MAIN_TYPE_ID = "MainTypeID";
	public static final String COL_DISTRICT_ID = "DistrictID";
	public static final String COL_STREET_ID = "StreetID";

	// EventType 表关键ID uniqueCode
	private static final String PART_EVENTTYPE_UNIQUECODE = "2";
	public static final String THREER_EVENTTYPEID = "206";

	// 表名
	public static final String TABLE_EVENT = "EventType";// 事件大类表
	public static final String TABLE_MAIN = "MainType";// 事件主类表
	public static final String TABLE_SUB = "SubType";// 事件子类列表
	public static final String TABLE_CHILD = "ChildType";// 事件目标单位表
	public static final String TABLE_MARK_ITEM = "MarkItem";// 事件标准表

	private static final String TABLE_COMMUNITY = "Community";//社区主表
	
	private static final String TABLE_STREET = "Street";//街道表
	
	private static final String TABLE_DISTRICT = "District";//行政区域表
	
	private static final String TABLE_PHYLAYER = "PhyLayer";//监管实体表

	private static final String TABLE_DESCRIPTION = "DescriptionType";// 描述类型表

	/**
	 * Cache read by getDefaultPartID. It starts as PART_EVENTTYPE_UNIQUECODE, so the lookup there
	 * only runs while this field is null.
	 */
	private static String defaultPartID = PART_EVENTTYPE_UNIQUECODE;

	/**
	 * Sub-type UniqueCode values, left public and non-final, so other code can read or reassign
	 * them.
	 */
	public static int SUBTYPE_JTHL_UNIQUECODE = 20211;
	public static int SUBTYPE_CCZJ_UNIQUECODE = 20212;

	public static int SUBTYPE_SYHL_UNIQUECODE = 20604;

	public static int SUBTYPE_LHHL_UNIQUECODE = 20408;

	/** 路灯故障 */
	public static int SUBTYPE_LD_UNIQUECODE = 20405;

	/**
	 * A null where clause means no filter, so this returns every EventType row as ID/Name maps.
	 */
	public ArrayList<HashMap<String, String>> getEventTypeList() {
		return getTypeList(TABLE_EVENT, null);
	}

	public ArrayList<HashMap<String, String>> getEventTypeList(String whereClause) {
		return getTypeList(TABLE_EVENT, whereClause);
	}

	/**
	 * The trimmed ID is appended unquoted, so " 3 " becomes "EventTypeID=3". A null or blank ID
	 * leaves the clause empty, and Android's query then adds no WHERE, so all MainType rows come
	 * back.
	 */
	public ArrayList<HashMap<String, String>> getMainTypeList(String eventTypeID) {
		String queryStr = "";
		if (eventTypeID != null && !"".equals(eventTypeID.trim())) {
			queryStr += "EventTypeID=" + eventTypeID.trim();
		}
		return getTypeList(TABLE_MAIN, queryStr);
	}

	public ArrayList<HashMap<String, String>> getSubTypeList(String eventTypeID, String mainTypeID) {
		String queryStr = "";
		if (eventTypeID != null && !"".equals(eventTypeID.trim())) {
			queryStr += " EventTypeID = " + eventTypeID.trim();
		}
		if (mainTypeID != null && !"".equals(mainTypeID.trim())) {
			// " and " is inserted only when the first condition is already present. ("1", "5")
			// gives " EventTypeID = 1 and  MainTypeID=5", and (null, "5") gives " MainTypeID=5".
			queryStr += (queryStr.equals("") ? "" : " and ") + " MainTypeID=" + mainTypeID.trim();
		}
		return getTypeList(TABLE_SUB, queryStr);
	}

	/**
	 * The caller's where clause is passed through unchanged, so it must be valid SQLite syntax for
	 * the SubType table.
	 */
	public ArrayList<HashMap<String, String>> getSubTypeList(String queryStr) {
		return getTypeList(TABLE_SUB, queryStr);
	}

	public ArrayList<HashMap<String, String>> getChildTypeList(String subTypeID) {
		String queryStr = "";
		if (subTypeID != null && !"".equals(subTypeID.trim())) {
			queryStr += " SubTypeID = " + subTypeID.trim();
		}
		return getTypeList(TABLE_CHILD, queryStr);
	}

	public ArrayList<HashMap<String, String>> getMarkItemList(String childTypeID) {
		String queryStr = "";
		if (childTypeID != null && !"".equals(childTypeID.trim())) {
			queryStr += " ChildTypeID = " + childTypeID.trim();
		}
		return getTypeList(TABLE_MARK_ITEM, queryStr);
	}

	/**
	 * Uses the default projection of ID and Name, which is the key set every map from the
	 * single-table list methods carries.
	 */
	public ArrayList<HashMap<String, String>> getTypeList(String table, String queryStr) {
		String[] cols = {COL_ID, COL_NAME};
		return getTypeList(table, cols, queryStr);
	}

	/**
	 * Each map uses cols[i] as the key for cursor column i, which works because the projection is
	 * cols in the same order. Rows are sorted by ID. On an exception the rows read so far are
	 * still returned, so a failed query looks like a short or empty list.
	 */
	public ArrayList<HashMap<String, String>> getTypeList(String table, String[] cols, String queryStr) {
		ArrayList<HashMap<String, String>> alBOs = new ArrayList<HashMap<String, String>>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(table, cols, queryStr, null, null, null, COL_ID);
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>(cols.length);
				for (int i = 0; i < cols.length; i++) {
					map.put(cols[i], cursor.getString(i));
				}
				alBOs.add(map);

			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getTypeList]table=" + table + "; queryStr=" + queryStr, ex);
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return alBOs;
	}
	
	/**
	 * Looks up the three area names for the given IDs in one query over the District, Street and
	 * Community tables. It returns one map per joined row, keyed by DistrictName, StreetName and
	 * CommunityName. If any ID matches nothing, the list is empty.
	 */
	public ArrayList<HashMap<String, String>> getName(int districtID,int streetID,int communityID) {
		ArrayList<HashMap<String, String>> alBOs = new ArrayList<HashMap<String, String>>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();
			String[] cols = {"DistrictName","StreetName","CommunityName"};
			// The int IDs are turned into strings with +"" because rawQuery binds its arguments
			// only as strings.
			cursor = database.rawQuery("select a.name as DistrictName,b.name as StreetName,c.name as CommunityName from district a,street b, community c where a.id=? and b.id=? and c.id=?",new String[]{districtID+"",streetID+"",communityID+""});
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>(cols.length);
				for (int i = 0; i < cols.length; i++) {
					map.put(cols[i], cursor.getString(i));
				}
				alBOs.add(map);

			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getName]", ex);
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return alBOs;
	}

	/**
	 * Returns the Name column of matching DescriptionType rows in ID order. With no match it
	 * returns a zero-length array, but after an exception it returns null, so callers must handle
	 * both.
	 */
	public String[] getDescriptionTypes(String eventTypeID, String mainTypeID, String subTypeID) {
		String[] names = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_DESCRIPTION, new String[] {COL_ID, COL_NAME}, "EventTypeID=? and MainTypeID=? and SubTypeID=?",
					new String[] {eventTypeID, mainTypeID, subTypeID}, null, null, COL_ID);
			// The array is sized from getCount before the loop, so each row fills exactly one slot
			// and i never runs past the end.
			names = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				// Column 1 is Name, because the projection is {ID, Name}.
				names[i] = cursor.getString(1);
				i++;
			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getDescriptionTypes]", ex);
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
			names = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return names;
	}
	
	/**
	 * The query's limit is "1", so the loop runs at most once. The result stays "" when no row has
	 * this ID or the query fails.
	 */
	public String getEventTypeName(String eventTypeID) {
		String eventTypeName = "";
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_EVENT, new String[] {COL_NAME}, "ID=?",
					new String[] {eventTypeID}, null, null, null, "1");
			while (cursor.moveToNext()) {
				eventTypeName = cursor.getString(0);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getEventTypeName]", ex);
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return eventTypeName;
	}
	
	
	/**
	 * Same single-row pattern as getEventTypeName, but the main type must also belong to the given
	 * event type.
	 */
	public String getMainTypeName(String eventTypeID, String mainTypeID) {
		String mainTypeName = "";
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_MAIN, new String[] {COL_NAME}, "EventTypeID=? and ID=?",
					new String[] {eventTypeID, mainTypeID}, null, null, null, "1");
			while (cursor.moveToNext()) {
				mainTypeName = cursor.getString(0);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getMainTypeName]", ex);
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mainTypeName;
	}

	/**
	 * Matches all three IDs, so a sub type ID paired with the wrong parents yields "".
	 */
	public String getSubTypeName(String eventTypeID, String mainTypeID, String subTypeID) {
		String subTypeName = "";
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_SUB, new String[] {COL_NAME}, "EventTypeID=? and MainTypeID=? and ID=?",
					new String[] {eventTypeID, mainTypeID, subTypeID}, null, null, null, "1");
			while (cursor.moveToNext()) {
				subTypeName = cursor.getString(0);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getSubTypeName]", ex);
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return subTypeName;
	}

	/**
	 * Static variant that matches only the SubType ID and ignores the parent IDs.
	 */
	public static String getSubTypeName(String subTypeID) {
		String subTypeName = "";
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_SUB, new String[] {COL_NAME}, "ID=?", new String[] {subTypeID}, null, null, null, "1");
			while (cursor.moveToNext()) {
				subTypeName = cursor.getString(0);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getSubTypeName]", ex);
			if ((database != null) && (database.isOpen())) {
				database.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return subTypeName;
	}

	/**
	 * Builds EventType objects from MainType rows. It sets each object's ID, name and UniqueCode
	 * from cursor columns 0 to 2 in projection order, optionally filtered by the trimmed event
	 * type ID as in getMainTypeList.
	 */
	public ArrayList<EventType> getAllMainEventType(String eventTypeID) {
		ArrayList<EventType> list = new ArrayList<EventType>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String queryStr = "";
		if (eventTypeID != null && !"".equals(eventTypeID.trim())) {
			queryStr += "EventTypeID=" + eventTypeID.trim();
		}
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_MAIN, new String[] {COL_ID, COL_NAME, COL_UNIQUECODE}, queryStr, null, null, null, COL_ID);
			while (cursor.moveToNext()) {
				EventType event = new EventType();
				event.setID(cursor.getString(0));
				event.setEventName(cursor.getString(1));
				event.setUniquecode(cursor.getString(2));
				list.add(event);
			}

		} catch (Exception ex) {
			// On failure this only logs, and the list keeps any objects already added.
			Logger.error(TAG, "[getTypeList]table=" + TABLE_MAIN + "; queryStr=" + queryStr, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Same mapping as getAllMainEventType, but over SubType rows filtered by MainTypeID. A null or
	 * blank ID returns every sub type.
	 */
	public ArrayList<EventType> getAllSubEventType(String mainTypeID) {
		ArrayList<EventType> list = new ArrayList<EventType>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		String queryStr = "";
		if (mainTypeID != null && !"".equals(mainTypeID.trim())) {
			queryStr += "MainTypeID=" + mainTypeID.trim();
		}
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_SUB, new String[] {COL_ID, COL_NAME, COL_UNIQUECODE}, queryStr, null, null, null, COL_ID);
			while (cursor.moveToNext()) {
				EventType event = new EventType();
				event.setID(cursor.getString(0));
				event.setEventName(cursor.getString(1));
				event.setUniquecode(cursor.getString(2));
				list.add(event);
			}

		} catch (Exception ex) {
			Logger.error(TAG, "[getTypeList]table=" + TABLE_SUB + "; queryStr=" + queryStr, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Picks the most specific filter whose ID is non-null. ("1", "2", "7") gives "EventTypeID=1
	 * and MainTypeID=2 and ID=7" with limit "1". ("1", "2", null) gives "EventTypeID=1 and
	 * MainTypeID=2" with no limit. Only null is checked, so a blank ID is inserted as it stands.
	 */
	public ArrayList<String> getSubTypeUniqueCode(String eventTypeID, String mainTypeID, String subTypeID) {
		String queryStr = "";
		String limit = null;
		if (subTypeID != null) {
			queryStr = COL_EVENT_TYPE_ID + "=" + eventTypeID + " and " + COL_MAIN_TYPE_ID + "=" + mainTypeID + " and " + COL_ID + "=" + subTypeID;
			limit = "1";
		} else if (mainTypeID != null) {
			queryStr = COL_EVENT_TYPE_ID + "=" + eventTypeID + " and " + COL_MAIN_TYPE_ID + "=" + mainTypeID;
		} else {
			queryStr = COL_EVENT_TYPE_ID + "=" + eventTypeID;
		}

		return getSubTypeUniqueCode(queryStr, limit);
	}

	/**
	 * A null limit returns every matching UniqueCode. The values are added in the order the query
	 * returns them, since no ordering is requested.
	 */
	public ArrayList<String> getSubTypeUniqueCode(String queryStr, String limit) {
		Cursor cursor = null;
		ArrayList<String> uniqueCode = new ArrayList<String>();
		SQLiteDatabase database = null;

		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_SUB, new String[] {COL_UNIQUECODE}, queryStr, null, null, null, null, limit);
			while (cursor.moveToNext()) {
				uniqueCode.add(cursor.getString(0));
			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getSubTypeName]", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uniqueCode;
	}

	/**
	 * Returns the ID of the first row in the given table whose UniqueCode equals the argument, or
	 * null when none matches. Because String.valueOf of an int is never empty, the loop always
	 * stops after the first row.
	 */
	public static String getIDByUniqueCode(String table, String uniqueCode) {
		String ID = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();

			cursor = database.query(table, new String[] {COL_ID}, COL_UNIQUECODE + "=?", new String[] {uniqueCode}, null, null, null, null);
			while (cursor.moveToNext()) {
				ID = String.valueOf(cursor.getInt(0));
				if (!"".equals(ID) && null != ID) {
					break;
				}
			}
		} catch (Exception ex) {
			Logger.error(TAG, "[getID]", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ID;
	}
	
	/**
	 * Reads ServiceLayerID as text and keeps scanning past rows where it is null or empty. Rows
	 * holding null, "" and "12" give "12". If only null or empty values are found, the last value
	 * read is returned.
	 */
	public static String getServiceLayerIDbyUniqueCode(String uniqueCode) {
		String ID = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			database = DBOpenHelper.getWritableDatabase();
			cursor = database.query(TABLE_PHYLAYER, new String[]{"ServiceLayerID"}, "UniqueCode=?", new String[]{uniqueCode} , null ,null, null, null);
			while(cursor.moveToNext()){
				ID = cursor.getString(0);
				if (!"".equals(ID) && null != ID) {
					break;
				}
			}
			
		} catch (Exception ex) {
			// Only the unique code is logged here; the exception itself is not passed on.
			Logger.error(TAG, "[getServiceLayerIDbyUniqueCode]" + uniqueCode);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ID;
	}

	/**
	 * 获取默认的部件大类ID，未设置时按 uniqueCode 查询 EventType 表
	 */
	public static String getDefaultPartID() {

		// Lazy lookup, written into the static cache so later calls skip the query.
		if (null == defaultPartID) {
			defaultPartID = getIDByUniqueCode(TABLE_EVENT, PART_EVENTTYPE_UNIQUECODE);
		}

		return defaultPartID;
	}
	
    /**
     * Area lists reuse getTypeList, so districts also come back as ID/Name maps ordered by ID.
     */
    public ArrayList<HashMap<String, String>> getDistrictList() {
        return getTypeList(TABLE_DISTRICT, null);
    }

    public ArrayList<HashMap<String, String>> getDistrictList(String whereClause) {
        return getTypeList(TABLE_DISTRICT, whereClause);
    }

    /**
     * A blank or null district ID leaves the clause empty, so every street is returned.
     */
    public ArrayList<HashMap<String, String>> getStreetList(String districtID) {
        String queryStr = "";
        if (districtID != null && !"".equals(districtID.trim())) {
            queryStr += " DistrictID =" + districtID.trim();
        }
        return getTypeList(TABLE_STREET, queryStr);
    }
    
    public ArrayList<HashMap<String, String>> getCommunityList(String districtID, String streetID) {
        // Starting from " 1=1 " lets each optional condition always begin with " and ". (null,
        // "4") gives " 1=1  and StreetID =4", and with both IDs null every community matches.
        String queryStr = " 1=1 ";
        if (districtID != null && !"".equals(districtID.trim())) {
            queryStr += " and DistrictID = " + districtID.trim();
        }
        if (streetID != null && !"".equals(streetID.trim())) {
            queryStr += " and StreetID =" + streetID.trim();
        }
        return getTypeList(TABLE_COMMUNITY, queryStr);
    }

    /**
     * The raw clause is used as given, with no " 1=1 " prefix added.
     */
    public ArrayList<HashMap<String, String>> getCommunityList(String queryStr) {
        return getTypeList(TABLE_COMMUNITY, queryStr);
    }
	
}
