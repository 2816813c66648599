/*
 * Holds app-wide configuration in static fields drawn from three sources: compile-time constants,
 * values read back from the SP_PELRARA_SYSCONFIG preferences by initinalize(), and values pushed
 * by the server through iniServerSysconfig(), which also writes them to those preferences. save()
 * stores key/value pairs in the SysConfig database table, and getVerByKey()/setVer() cache two
 * version stamps from a second preferences file. getURL() rewrites addresses whose host prefix was
 * registered with setHostURL(). The city codes and names are plain fields set by callers, and
 * getMapCenter() picks stored coordinates by comparing them. Apart from the host map, no field
 * access is synchronized.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.LoginDao;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.home.ChooseCityActivity;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * System configuration, initialized from constants and locally stored settings.
 */
public class SysConfig
{
	private static final String TAG = "[SysConfig]";
	/*
	 * configuration file version list
	 */
	public static final String CUR_CITYLIST_VER = "curCityListVer";// current citys version
	public static final String CUR_SYSCFG_VER = "curSysCfgVer";// current system version

	public static final String NEED_CITY_CODE = "75";

	/*
	 * set up program attribute
	 */
	public static final int PRODUCT_ID = 11;
	/**
	 * PRODUCT_ID holds this same value and both are constants, so initProduct() always takes the
	 * public-inspect case.
	 */
	public static final int PRODUCT_ID_PUBLIC_INSPECT = 11;

	private static final boolean isForOther = true;

	/*
	 * setting statistics attribute
	 */
	private static final boolean isReportMonitorStatData = false;

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes; the value is returned by
	 * getReportMonitorStatInterval().
	 */
	private static final long reportMonitorStatInterval = 30 * 60 * 1000L;

	private static String title = "市民通";
	public static String cardID = "市民通城管监督员";
	/**
	 * Stays null until setServerURL is called, for example by SettingsDAO after a successful save.
	 */
	public static String serverURL;// current server address
	public static List<ChooseCityActivity.CityBo> supportedCityList;// current support city list
	public static String pelraraURL = "http://inspect-server.example/MobileInspectServer";
	public static String serverCache;
	public static String serverBak;

	/*
	 * whether pelraraURL is used as the server address
	 */
	public static boolean isPelraraData = true;

	private static String phoneNumber = "";

	private static int historyListCount = 20;// Search history list count

	private static String methodName = "process";

	private static String MD5Style = "all";

	private static boolean useVoiceInput = true;

	private static boolean useVoiceControl = false;

	private static boolean isUseBlock = false;

	private static String voiceInputType = "GOOGLE";

	private static String xunfeiAppId = "YOUR_XUNFEI_APP_ID";

	private static String photoWaterMark = "date";

	/**
	 * The default is 640; values from the server are clamped to the range 150..1024 in
	 * iniServerSysconfig().
	 */
	private static int photoWidtHeigth = 640;

	private static String picRoot = Directory.SDCARD_PATH + "DCIM/Camera/";

	/**
	 * The default is 1024; values from the server are clamped to the range 200..2048 in
	 * iniServerSysconfig().
	 */
	private static int photoLimitSize = 1024;

	private static int mediaRetryCount = 3;

	private static boolean isUsePelraraCamera = false;

	private static boolean isUsePelraraRecorder = true;

	// Current city code
	private static String nowcitycode = null;

	// Top city code
	private static String nowSeniorCitycode = null;

	// Current city name
	private static String nowcityName = null;

	// The city code where user is located
	private static String nowlocatecitycode = null;

	// The city name where user is located
	private static String nowlocatecityname = null;

	private static int mediaBlockSize = 100;

	private static boolean isDBdata = false;

	private static boolean isUseJson = false;

	public static String curAPKVersion = "";// current APK version

	private static String curCityListVer = null;

	private static String curSysCfgVer = null;

	/**
	 * If PRODUCT_ID matched no case, both title and the Directory root would be left as they are.
	 */
	public static void initProduct()
	{
		switch (PRODUCT_ID)
		{
			case PRODUCT_ID_PUBLIC_INSPECT:
				title = "市民通";
				Directory.initDirectory("publicinspectcd");
				break;
		}
	}


	/*
	 * Load the locally stored server configuration, falling back to default values.
	 */
	public static boolean initinalize()
	{
		// Each default applies only when iniServerSysconfig() has never stored that key. ISBLOCK
		// defaults to true here although the field starts as false, so after this call block mode
		// is on unless the server turned it off.
		SharedPreferences spSysConfig = PublicInspectApp.getInstance().getSharedPreferences(SPKeys.SP_PELRARA_SYSCONFIG, Context.MODE_PRIVATE);
		mediaRetryCount = spSysConfig.getInt("MEDIARETRY", 3);
		mediaBlockSize = spSysConfig.getInt("BLOCKSIZE", 100);
		isUseBlock = spSysConfig.getBoolean("ISBLOCK", true);
		photoWaterMark = spSysConfig.getString("PICMARK", "date");
		serverBak = spSysConfig.getString("SERVERBAK", "");
		photoWidtHeigth = spSysConfig.getInt("PICWH", 640);
		picRoot = spSysConfig.getString("PICROOT", Directory.SDCARD_PATH + "DCIM/Camera/");
		photoLimitSize = spSysConfig.getInt("PICLSIZE", 1024);
		isUsePelraraRecorder = spSysConfig.getBoolean("ISEREC", true);
		isUsePelraraCamera = spSysConfig.getBoolean("ISECAM", false);
		isUseJson = spSysConfig.getBoolean("ISJSON", false);

		return true;
	}

	public static String getXunfeiAppId()
	{
		return xunfeiAppId;
	}

	public static void setXunfeiAppId(String xunfieAppId)
	{
		SysConfig.xunfeiAppId = xunfieAppId;
	}

	public static String getVoiceInputType()
	{
		return voiceInputType;
	}

	public static void setVoiceInputType(String voiceInputType)
	{
		SysConfig.voiceInputType = voiceInputType;
	}

	public static boolean isUseVoiceInput()
	{
		return useVoiceInput;
	}

	public static void setUseVoiceInput(boolean useVoiceInput)
	{
		SysConfig.useVoiceInput = useVoiceInput;
	}

	public static boolean isUseVoiceControl()
	{
		return useVoiceControl;
	}

	public static void setUseVoiceControl(boolean useVoiceControl)
	{
		SysConfig.useVoiceControl = useVoiceControl;
	}

	/*
	 * save configuration information to DB
	 */
	public static boolean save(String sKey, String sValue)
	{
		// Starts as true and is cleared only by a failed insert or by an exception.
		boolean bSaved = true;
		SQLiteDatabase db = null;
		try
		{
			db = DBOpenHelper.getWritableDatabase();
			ContentValues v = new ContentValues();
			v.put("Value", sValue);
			// The update is tried first. When no row has this Key, nRowsAffected is 0 and the pair
			// is inserted, with Key added to the same ContentValues, so saving a key again
			// overwrites its row instead of adding a second one.
			int nRowsAffected = db.update("SysConfig", v, "Key=?", new String[] { String.valueOf(sKey) });
			if (nRowsAffected == 0)
			{
				v.put("Key", sKey);
				long rowID = db.insert("SysConfig", null, v);
				// SQLiteDatabase.insert returns -1 on failure; this test also counts a row ID of 0
				// as a failure.
				if (rowID <= 0)
				{
					bSaved = false;
				}
			}
		}
		catch (Exception e)
		{
			Logger.error(TAG, "保存SysConfig(" + sKey + "," + sValue + ")错误.", e);
			bSaved = false;
			// The database is closed here only after an exception; when the save succeeds it is
			// left open.
			if (db != null && db.isOpen())
			{
				db.close();
			}
		}

		return bSaved;
	}

	public static String getTitle()
	{
		return title;
	}

	public static String getPhoneNumber()
	{
		return phoneNumber;
	}

	public static int getHistoryListCount()
	{
		return historyListCount;
	}

	public static void setTitle(String title)
	{
		SysConfig.title = title;
	}

	public static String getServerURL()
	{
        // While isPelraraData is true this returns pelraraURL, so a value stored with setServerURL has
        // no effect here.
        return isPelraraData ? pelraraURL : serverURL;
	}

	public static String getPelraraURL() {return pelraraURL;}

	/*
	 * other fixed addresses the code fetches from (news, law portal, parking, weather, PM2.5, media):
	 * given "http://host[:port]" -> base used instead; an address whose host has no entry is used as given
	 */
	private static final Map<String, String> hostURLs = new java.util.concurrent.ConcurrentHashMap<String, String>();

	public static void setHostURL(String givenHost, String base) {hostURLs.put(givenHost, base);}

	public static String getURL(String url)
	{
		for (Map.Entry<String, String> e : hostURLs.entrySet())
		{
			if (url.startsWith(e.getKey() + "/")) return e.getValue() + url.substring(e.getKey().length());
		}
		return url;
	}

	public static void setServerURL(String serverURL)
	{
		SysConfig.serverURL = serverURL;
	}

	public static String getMethodName()
	{
		return methodName;
	}

	public static void setMethodName(String methodName)
	{
		SysConfig.methodName = methodName;
	}

	public static String getMD5Style()
	{
		return MD5Style;
	}

	public static void setMD5Style(String mD5Style)
	{
		MD5Style = mD5Style;
	}

	public static String getPhotoWaterMark()
	{
		return photoWaterMark;
	}

	public static int getPhotoWidtHeigth()
	{
		return photoWidtHeigth;
	}

	public static String getPicRoot()
	{
		return picRoot;
	}

	public static int getPhotoLimitSize()
	{
		return photoLimitSize;
	}

	public static int getMediaRetryCount()
	{
		return mediaRetryCount;
	}

	public static boolean isUsePelraraCamera()
	{
		return isUsePelraraCamera;
	}

	public static boolean isUsePelraraRecorder()
	{
		return isUsePelraraRecorder;
	}

	public static String getNowcitycode()
	{
		return nowcitycode;
	}

	public static void setNowcitycode(String nowCityCode)
	{
		nowcitycode = nowCityCode;
	}

	/**
	 * Get top city code
	 *
	 * @return top city code
	 */
	public static String getNowSeniorCityCode()
	{
		// A null code is returned as "", so callers can compare or concatenate the result without
		// a null check.
		return nowSeniorCitycode == null ? "" : nowSeniorCitycode;
	}

	/**
	 * Set top city code
	 *
	 * @param nowSeniorCityCode top city code
	 */
	public static void setNowSeniorCityCode(String nowSeniorCityCode)
	{
		nowSeniorCitycode = nowSeniorCityCode;
	}

	public static String getNowcityName()
	{
		return nowcityName;
	}

	public static void setNowcityName(String nowcityName)
	{
		SysConfig.nowcityName = nowcityName;
	}

	public static String getNowLocateCitycode()
	{
		return nowlocatecitycode;
	}

	public static void setNowLocateCitycode(String nowLocateCitycode)
	{
		nowlocatecitycode = nowLocateCitycode;
	}

	public static String getNowLocateCityName()
	{
		return nowlocatecityname;
	}

	public static void setNowLocateCityName(String nowLocateCityName)
	{
		nowlocatecityname = nowLocateCityName;
	}

	public static int getMediaBlockSize()
	{
		return mediaBlockSize;
	}

	public static void setMediaBlockSize(int mediaBlockSize)
	{
		SysConfig.mediaBlockSize = mediaBlockSize;
	}

	/**
	 * Obtain all sorts times stamps
	 * 获取各类配置时间戳
	 *
	 * @param versionKey 版本key
	 *
	 * @return 本地保存的指定key的版本值
	 */
	public static String getVerByKey(String versionKey)
	{
		// Any key other than the two version constants falls through and returns "".
		String returnValue = "";
		SharedPreferences spOtherConfig = PublicInspectApp.getInstance().getSharedPreferences("SP_PELRARA_OTHER_CONFIG", Context.MODE_PRIVATE);
		if (versionKey.equals(SysConfig.CUR_CITYLIST_VER))
		{
			// Without the cache file the stored version is discarded
			if (curCityListVer == null)
			{
				curCityListVer = spOtherConfig.getString(SysConfig.CUR_CITYLIST_VER, "");
				// The cache file is checked only on the first load; later calls return the cached
				// value even if the file has since been deleted.
				if (!(new File(Directory.CACHE_CITYLIST + LoginDao.CITY_LIST_CACHE_NAME)).exists())
				{
					curCityListVer = "";
				}
			}
			returnValue = curCityListVer;
		}
		else if (versionKey.equals(SysConfig.CUR_SYSCFG_VER))
		{
			if (curSysCfgVer == null)
			{
				// Read from preferences once, then served from the static field until setVer
				// changes it.
				curSysCfgVer = spOtherConfig.getString(SysConfig.CUR_SYSCFG_VER, "");
			}
			returnValue = curSysCfgVer;
		}
		return returnValue;
	}

	/**
	 * Set up all version datas
	 * 配置各配置版本号
	 *
	 * @param versionKey 版本key
	 * @param version 版本值
	 */
	public static void setVer(String versionKey, String version)
	{
		SharedPreferences spOtherConfig = PublicInspectApp.getInstance().getSharedPreferences("SP_PELRARA_OTHER_CONFIG", Context.MODE_PRIVATE);
		SharedPreferences.Editor eitorOtherConfig = spOtherConfig.edit();
		eitorOtherConfig.putString(versionKey, version);
		// commit() writes synchronously. The static cache is updated afterwards so that
		// getVerByKey returns the new value without reading preferences again. Keys other than the
		// two version constants are stored but not cached.
		eitorOtherConfig.commit();
		if (versionKey.equals(SysConfig.CUR_CITYLIST_VER))
		{
			curCityListVer = version;
		}
		else if (versionKey.equals(SysConfig.CUR_SYSCFG_VER))
		{
			curSysCfgVer = version;
		}
	}

	public static boolean isDBdata()
	{
		return isDBdata;
	}

	public static boolean isUseJson()
	{
		return isUseJson;
	}

	public static boolean isForOther()
	{
		return isForOther;
	}

	public static boolean isReportMonitorStatData()
	{
		return isReportMonitorStatData;
	}

	public static long getReportMonitorStatInterval()
	{
		return reportMonitorStatInterval;
	}

	public static GeoPoint getMapCenter()
	{
		GeoPoint geoPoint = null;
		// If the current city matches the last located city, the located coordinates are used;
		// otherwise the chosen city's coordinates are used. Coordinates are stored as strings, and
		// a missing or unparsable value becomes -1.
		if (getNowcitycode().equals(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "")))
		{
			geoPoint = new GeoPoint(
					TypeConvert.parseInt(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "-1"), -1),
					TypeConvert.parseInt(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "-1"), -1));
		}
		else
		{
			geoPoint = new GeoPoint(
					TypeConvert.parseInt(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_CITY_LATITUDE", "-1"), -1),
					TypeConvert.parseInt(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_CITY_LONGITUDE", "-1"), -1));
		}
		return geoPoint;
	}

    /**
     * 初始化服务器端系统配置
     *
     * @param mapSysCfg 服务器端配置项
     */
	public static void iniServerSysconfig(Map<String, String> mapSysCfg)
	{
		// Keys are matched without regard to case, and unknown keys are skipped. Changes are
		// committed once after the loop, so if a branch throws (for example, a null value for
		// ISBLOCK fails at value.equals), none of the entries are persisted, although fields set
		// earlier in the loop keep their new values.
		Set<String> keys = mapSysCfg.keySet();

		SharedPreferences spSysConfig = PublicInspectApp.getInstance().getSharedPreferences(SPKeys.SP_PELRARA_SYSCONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor eitorSysConfig = spSysConfig.edit();

		for (String key : keys)
		{
			String value = mapSysCfg.get(key);

			if (key.equalsIgnoreCase("MEDIARETRY"))
			{
				// A value that does not parse falls back to the default passed as the second
				// argument, here 3; BLOCKSIZE, PICWH and PICLSIZE below follow the same pattern.
				mediaRetryCount = TypeConvert.parseInt(value, 3);
				eitorSysConfig.putInt(key, mediaRetryCount);
			}
			else if (key.equalsIgnoreCase("BLOCKSIZE"))
			{
				mediaBlockSize = TypeConvert.parseInt(value, 100);
				eitorSysConfig.putInt(key, mediaBlockSize);
			}
			else if (key.equalsIgnoreCase("ISBLOCK"))
			{
				// Only the exact string "1" gives true; "true", "0" or any other text give false.
				// The same rule applies to ISEREC and ISECAM.
				isUseBlock = (value.equals("1")) ? true : false;
				eitorSysConfig.putBoolean(key, isUseBlock);
			}
			else if (key.equalsIgnoreCase("PICMARK"))
			{
				// A null or empty value keeps the current watermark, and that current value is
				// still written back.
				photoWaterMark = (value == null || "".equals(value)) ? photoWaterMark : value;
				eitorSysConfig.putString(key, photoWaterMark);
			}
			else if (key.equalsIgnoreCase("SERVERBAK"))
			{
				serverBak = value;
				eitorSysConfig.putString(key, serverBak);
			}
			else if (key.equalsIgnoreCase("PICWH"))
			{
				// The upper bound is applied first, then the lower one: "2000" becomes 1024, "100"
				// becomes 150, and "abc" becomes the default 640.
				photoWidtHeigth = TypeConvert.parseInt(value, 640);
				photoWidtHeigth = (photoWidtHeigth > 1024) ? 1024 : photoWidtHeigth;
				photoWidtHeigth = (photoWidtHeigth < 150) ? 150 : photoWidtHeigth;
				eitorSysConfig.putInt(key, photoWidtHeigth);
			}
			else if (key.equalsIgnoreCase("PICROOT"))
			{
				// Example: "/DCIM/Inspect" gets a trailing separator to become "/DCIM/Inspect/",
				// loses its leading one to become "DCIM/Inspect/", and ends as
				// Directory.SDCARD_PATH + "DCIM/Inspect/". An empty value keeps the current
				// picRoot unchanged.
				if (value != null && !"".equals(value))
				{
					String sDir = value;
					picRoot = sDir.endsWith(File.separator) ? sDir : sDir + File.separator;
					sDir = picRoot;
					sDir = sDir.startsWith(File.separator) ? sDir.substring(1) : sDir;
					picRoot = sDir;
					picRoot = Directory.SDCARD_PATH + picRoot;
				}

				// Runs even when the value was empty, so the current picture directory is created
				// whenever it is missing.
				if (!(new File(picRoot)).exists())
				{
					(new File(picRoot)).mkdirs();
				}
				eitorSysConfig.putString(key, picRoot);
			}
			else if (key.equalsIgnoreCase("PICLSIZE"))
			{
				// "5000" is clamped to 2048 and "100" to 200.
				photoLimitSize = TypeConvert.parseInt(value, 1024);
				photoLimitSize = (photoLimitSize > 2048) ? 2048 : photoLimitSize;
				photoLimitSize = (photoLimitSize < 200) ? 200 : photoLimitSize;
				eitorSysConfig.putInt(key, photoLimitSize);
			}
			else if (key.equalsIgnoreCase("ISEREC"))
			{
				isUsePelraraRecorder = (value.equals("1")) ? true : false;
				eitorSysConfig.putBoolean(key, isUsePelraraRecorder);
			}
			else if (key.equalsIgnoreCase("ISECAM"))
			{
				isUsePelraraCamera = (value.equals("1")) ? true : false;
				eitorSysConfig.putBoolean(key, isUsePelraraCamera);
			}
			else if (key.equalsIgnoreCase("ISJSON"))
			{
				// The received value is not read at all: JSON is always switched off and stored as
				// false.
				isUseJson = false;
				eitorSysConfig.putBoolean(key, isUseJson);
			}
		}
		// A single commit writes every entry collected in this call at once.
		eitorSysConfig.commit();
	}

}
