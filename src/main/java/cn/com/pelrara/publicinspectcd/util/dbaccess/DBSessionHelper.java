/*
 * Keeps session values as text in the SessionData table, whose Key and Value columns are accessed
 * through DBHelper. Each typed getter reads through getSessionData and each setter writes through
 * saveSession. saveSession updates the row for a key and inserts one only when no row changed.
 * Numbers are stored as Java strings and parsed back with TypeConvert, so every reader and writer
 * of a key must agree on its type. clearSession wipes everything except the server address, and
 * removeSession drops a single key. Nothing is held in memory, so every call goes to the database.
 */
package cn.com.pelrara.publicinspectcd.util.dbaccess;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.pelrara.publicinspectcd.itf.ICursorProcessor;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;

import java.util.List;

/**
 * 会话数据存取的帮助类
 */
public class DBSessionHelper {
	private static final String TAG = "[DBSessionHelper]";
	private static final String TABLE_NAME = "SessionData";
	private static final String KEY_CACHEZOOM = "CacheZoom";
	private static final String KEY_CACHECOORDY = "CacheCoordY";
	private static final String KEY_CACHECOORDX = "CacheCoordX";
	private static final String KEY_IS_SELF_CONTACT = "IsSelfContact";// 是否本人联系
	private static final String KEY_TASKBOX_LIST = "TaskBoxList";
	/** 百度离线存储X值 */
	public static final String KEY_BAIDUMAP_CACHE_COORD_X = "baiduMapCacheCoordX";
	/** 百度离线存储Y值 */
	public static final String KEY_BAIDUMAP_CACHE_COORD_Y = "baiduMapCacheCoordY";
	/** 百度离线存储Z值 */
	public static final String KEY_BAIDUMAP_CACHE_COORD_ZOOM = "baiduMapCacheZOOM";
	/** 是否在线 */
	public static final String KEY_IS_ONLINE = "IsOnline";
	/** 用户名称 */
	public static final String KEY_USER_NAME = "HumanName";
	/** 用户ID */
	public static final String KEY_HUMANID = "HumanID";
	/** 巡查岗ID */
	public static final String KEY_PATROLID = "PatrolID";
	/** 巡查卡编号 */
	public static final String KEY_CARD_ID = "CardID";
	/** 管辖都分网格 */
	public static final String KEY_DUTYGRIDs = "DutyGridsAll";
	/** 网格主键 */
	public static final String KEY_DUTYGRID = "DutyGrid";
	/** 网格编码 */
	public static final String KEY_DUTYGRIDCODE = "DutyGridCode";
	/** 网格名称 */
	public static final String KEY_DUTYGRIDNAME = "DutyGridName";
	/** 区域编码 */
	public static final String KEY_REGIONID = "RegionID";
	/** 考勤提醒id */
	public static final String KEY_KQREMINDER = "KqReminder";
	/** 考勤人员id */
	public static final String KEY_KQHUMANID = "KqHumanID";
	/** 区域类型 */
	public static final String KEY_REGIONTYPE = "RegionType";
	/** IM系统登录ID */
	public static final String KEY_PMHUMANID = "PmHumanID";
	public static final String KEY_KQHUMANNAME = "KqHumanName";
	/** 服务器地址 */
	public static final String KEY_SERVERURL ="ServerUrl";
	public static final String KEY_SKINTHEME ="SkinTheme";

	private static String KEY_IM_CHAT_USERID = "IM_ChatUserID";
	private static String KEY_IM_CHAT_USERPSW = "IM_ChatUserPsw";
	private static String KEY_IM_CHAT_NAME = "IM_ChatName";
	/** 获取区域ID */
	public static int getRegionID() {
		// The stored text is parsed with -1 as the second argument to TypeConvert.parseInt;
		// getRegionType below does the same.
		return TypeConvert.parseInt(getSessionData(KEY_REGIONID), -1);
	}
	public static int getRegionType() {
		return TypeConvert.parseInt(getSessionData(KEY_REGIONTYPE), -1);
	}
	/** 获取巡查编号 */
	public static String getCardID() {
		return getSessionData(KEY_CARD_ID);
	}

	/** 获取巡查岗ID */
	public static String getPatrolID() {
		return getSessionData(KEY_PATROLID);
	}

	/** 获取管辖单位网格 */
	public static String getDutyGrid() {
		// This reads the DutyGridCode key, not the DutyGrid key; KEY_DUTYGRID is declared but no
		// method in this class uses it.
		return getSessionData(KEY_DUTYGRIDCODE);
	}

	/** 获取管辖单位网格 */
	public static String getDutyGrids() {
		return getSessionData(KEY_DUTYGRIDs);
	}

	/** 获取服务器地址 */
	public static String getServerURL() {
		return getSessionData(KEY_SERVERURL);
	}
	/** 设置服务器地址 */
	public static void setServerURL(String ServerURL) {
		saveSession(KEY_SERVERURL, ServerURL);
	}
	/** 获取存缓存的X坐标值 */
	public static double getCacheCoordX() {
		String value = getSessionData(KEY_CACHECOORDX);
		// A missing row makes getSessionData return null, and an empty value is handled the same
		// way, so both give 0 before any parsing is tried.
		if (value == null || "".equals(value)) { // 如果没有缓存值 则返回0
			return 0;
		}
		return TypeConvert.parseDouble(value, 0);
	}

	/** 设置缓存的X坐标值 */
	public static void setCacheCoordX(double cacheX) {
		// Concatenation uses Double.toString. For example, 104.06 is stored as "104.06", but
		// 12345678.0 becomes "1.2345678E7".
		saveSession(KEY_CACHECOORDX, cacheX + "");
	}

	/** 获取存缓存的Y坐标值 */
	public static double getCacheCoordY() {
		String value = getSessionData(KEY_CACHECOORDY);

		if (value == null || "".equals(value)) { // 如果为null或者""，则返回0
			return 0;
		}
		return TypeConvert.parseDouble(value, 0);
	}

	/** 设置缓存的Y坐标值 */
	public static void setCacheCoordY(double cacheY) {
		saveSession(KEY_CACHECOORDY, cacheY + "");
	}

	/** 获取存缓存的地图缩放级别 */
	public static int getCacheZoom() {
		String value = getSessionData(KEY_CACHEZOOM);
		if (value == null || "".equals(value)) { // 如果为null或者""，则返回0
			return 0;
		}
		return TypeConvert.parseInt(value, 0);
	}

	/** 设置缓存的地图缩放级别 */
	public static void setCacheZoom(int zoom) {
		// The zoom is stored as a plain integer string, such as 15 becoming "15". getCacheZoom
		// must parse it back as an int.
		saveSession(KEY_CACHEZOOM, zoom + "");
	}

	/***
	 * 获取IM系统的聊天对象
	 */
	public static String getIMChatUserID() {
		return getSessionData(KEY_IM_CHAT_USERID);
	}

	/***
	 * 设置IM系统的聊天对象
	 */
	public static void setIMChatUserID(String chatUserID) {
		saveSession(KEY_IM_CHAT_USERID,chatUserID);
	}
	
	/***
	 * 获取IM系统的聊天密码
	 */
	public static String getIMChatUserPwd() {
		return getSessionData(KEY_IM_CHAT_USERPSW);
	}

	/***
	 * 设置IM系统的聊天密码
	 */
	public static void setIMChatUserPwd(String chatUserPwd) {
		saveSession(KEY_IM_CHAT_USERPSW,chatUserPwd);
	}
	
	/***
	 * 获取IM系统的聊天对象名称
	 */
	public static String getIMChatName() {
		return getSessionData(KEY_IM_CHAT_NAME);
	}

	/***
	 * 设置IM系统的聊天对象名称
	 */
	public static void setIMChatName(String chatName) {
		saveSession(KEY_IM_CHAT_NAME,chatName);
	}
	
	/**
	 * 获取任务箱列表
	 */
	public static String getTaskBoxList(){
		return getSessionData(KEY_TASKBOX_LIST);
	}
	
	/**
	 * 设置任务箱列表
	 */
	public static void setTaskBoxList(String taskBoxListJson){
		saveSession(KEY_TASKBOX_LIST, taskBoxListJson);
	}
	

	/**
	 * 根据key获取内容
	 * 
	 * @param strKey
	 *            key
	 * @return value
	 */
	public static String getSessionData(String strKey) {
		try {
			// Only the Value column is fetched, so the cursor processor below reads column 0.
			String[] columns = { "Value" };
			// This matches with SQL LIKE, not with the Key=? used by saveSession and
			// removeSession. A key containing % or _ is therefore treated as a pattern.
			String where = "Key like ?";
			String[] args = { strKey };
			List<String> rs = DBHelper.query(TABLE_NAME, columns, where, args, new ICursorProcessor<String>() {

				@Override
				public String convert(Cursor cursor) {
					return cursor.getString(0);
				}
			});
			// If several rows match, only the first row returned is used; no matching row falls
			// through to null.
			if (rs != null && rs.size() > 0) {
				return rs.get(0);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "getSessionData异常！", ex);
		} catch (Error err) {
			err.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存会话数据
	 * 
	 * @return 是否保存成功
	 */
	public static boolean saveSession(String key, String value) {
		boolean bSaved = true;
		try {
			ContentValues cv = new ContentValues();
			// The first put builds the content for the UPDATE, which changes only Value on the row
			// whose Key matches exactly.
			cv.put("Value", value);
			int nRowsAffected = DBHelper.update(TABLE_NAME, cv, "Key=?", new String[] { key });
			// A count of zero means this key has no row yet. Key is then added to the same
			// ContentValues and the row is inserted, so repeated saves keep one row per key.
			if (nRowsAffected == 0) { // 没有修改到任何行。
				cv.put("Key", key);
				cv.put("Value", value);
				DBHelper.insert(TABLE_NAME, cv);
				Logger.debug(TAG, "插入" + TABLE_NAME + "(" + key + ")成功.");
			}
		} catch (Exception ex) {
			Logger.error(TAG, "保存" + TABLE_NAME + "(" + key + ")错误.", ex);
			bSaved = false;
		}
		return bSaved;
	}

	/** 清除除服务器地址外的所有会话数据 */
	public static boolean clearSession() {
		// The server address is excluded by name, so it survives a logout-style reset. Any result
		// above -1 from DBHelper.delete counts as success, even when zero rows were removed.
		boolean b = DBHelper.delete(TABLE_NAME, "Key <> \"" + KEY_SERVERURL + "\"") > -1;
		Logger.info(TAG, "[clearSession]");
		return b;
	}

	/**
	 * 移除本地缓存的key
	 */
	public static boolean removeSession(String key) {
		// As with clearSession, deleting a key that has no row still reports success as long as
		// delete returns 0 or more.
		boolean b = DBHelper.delete(TABLE_NAME, "Key=?", new String[] { key }) > -1;
		Logger.info(TAG, "[removeSession]--删除key:" + key);
		return b;
	}

	public static void setIsSelfContact(int isSelfContact) {
		saveSession(KEY_IS_SELF_CONTACT, isSelfContact + "");
	}

	/**
	 * 获取百度地图上一个缓存位置的X、Y、ZOOM值
	 */
	public static double getBaiduMapCacheCoordX() {
		// Unlike getCacheCoordX, there is no explicit check for null or empty here; the value goes
		// straight to TypeConvert with 0 as the second argument.
		return TypeConvert.parseDouble(getSessionData(KEY_BAIDUMAP_CACHE_COORD_X), 0);
	}

	public static double getBaiduMapCacheCoordY() {
		return TypeConvert.parseDouble(getSessionData(KEY_BAIDUMAP_CACHE_COORD_Y), 0);
	}

	/**
	 * 设置百度地图缓存位置
	 * 
	 * @param coordX
	 *            横坐标
	 */
	public static void setBaiduMapCacheCoordX(double coordX) {
		saveSession(KEY_BAIDUMAP_CACHE_COORD_X, String.valueOf(coordX));
	}

	/**
	 * 设置百度地图缓存位置
	 * 
	 * @param coordY
	 *            纵坐标
	 */
	public static void setBaiduMapCacheCoordY(double coordY) {
		saveSession(KEY_BAIDUMAP_CACHE_COORD_Y, String.valueOf(coordY));
	}

	public static float getBaiduMapCacheZoom() {
		// The zoom is kept as a float string from String.valueOf, so 15.5f is stored as "15.5" and
		// parsed back with parseFloat.
		return TypeConvert.parseFloat(getSessionData(KEY_BAIDUMAP_CACHE_COORD_ZOOM), 0);
	}

	/**
	 * 设置百度地图缓存的缩放级别
	 * 
	 * @param zoom
	 *            百度地图缩放级别
	 */
	public static void setBaiduMapCacheZoom(float zoom) {
		saveSession(KEY_BAIDUMAP_CACHE_COORD_ZOOM, String.valueOf(zoom));
	}

	/**
	 * 判断当前百度地图是否有缓存的位置信息
	 */
	public static boolean isBaiduMapCacheNull() {
		// The cache counts as empty when either axis reads as 0. A position genuinely stored as
		// 0.0 on one axis therefore looks the same as having no cache.
		return (getBaiduMapCacheCoordX() == 0 || getBaiduMapCacheCoordY() == 0);
	}

}
