/*
 * Resolves the per-city UI strings. getStringConfig sends an XML request with the city code and
 * the cached version. It falls back to an encrypted on-disk cache when the request fails, when the
 * server reports no change, or when no config list comes back. A fresh config is returned at once,
 * while a background task saves it as DES-encrypted JSON in a per-city file and only then records
 * its version in shared preferences. getStrByName resolves a name through the static StringConfig
 * map, then the app's string resources, then the caller's default, and initShouyeStr uses it to
 * fill ShouYeCanstant and the app title.
 */
package cn.com.pelrara.publicinspectcd;

import android.content.res.Resources;

import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 城市字符串配置。
 * 优先使用服务端下发或本地缓存的配置，没有相应配置时读取系统string资源。
 */
public class StringConfigDAO {
	private static final String TAG = "[StringConfigDAO]";
	/**
	 * Fetched lazily from the application on the first getStrByName miss and reused afterwards.
	 */
	private static Resources resource;
	/**
	 * Overrides consulted first by getStrByName; while null, only string resources and defaults
	 * are used.
	 */
	public static HashMap<String, String> StringConfig;

	/**
	 * getSpKey appends the current city code to this prefix, so each city's version is stored
	 * apart.
	 */
	private static final String SP_STRING_CONFIG_VERSION = "stringConfigVersion";
	private static final String STRING_KEY = "stringsVersion";
	/**
	 * Appended to Directory.FILE_CITY_CONFIG plus the city code, e.g. code "510100" gives
	 * FILE_CITY_CONFIG + "510100string.config".
	 */
	private static final String STRINGCONFIG_FILE_SUFFIX = "string.config";

	/**
	 * Home-screen labels that stay empty until initShouyeStr runs; they pick up server strings
	 * only if StringConfig was set before that call.
	 */
	public static class ShouYeCanstant {
		public static String reportHomeType1 = "";
		public static String reportHomeType2 = "";
		public static String reportHomeType3 = "";

		public static String reportType1 = "";
		public static String reportType2 = "";
		public static String reportType3 = "";

		public static String reportHomeHint1 = "";
		public static String reportHomeHint2 = "";
		public static String reportHomeHint3 = "";

		public static String reportHint1 = "";
		public static String reportHint2 = "";
		public static String reportHint3 = "";
	}

	/**
	 * 从网络远程获取当前城市的字符串配置。 如果服务端返回的版本为空，则直接使用缓存。
	 * 
	 * @param currentCityCode
	 *            城市代码
	 * @return 字符串配置，获取失败时为null
	 */
	public static final HashMap<String, String> getStringConfig(String currentCityCode) {
		// Empty when no cache file exists, so the request then carries an empty StrVer.
		String version = getVersion();
		String sndMsg = "<?xml version='1.0' encoding='gb2312'?><request><function name='getCityStrConfig'/><params><CityCode>"
				+ currentCityCode + "</CityCode><StrVer>" + version + "</StrVer></params></request>";

		CommonResult res = DataAccessFacade.getInstance().requestServer(sndMsg);
		// On failure the result may still be null, because getDefaultStringConfig gives null
		// whenever the cache is also unreadable.
		if (res == null || res.getErrorCode() != 0) {
			Logger.warn(TAG, "获取字符串配置信息失败，尝试使用缓存");
			HashMap<String, String> hashMap = getCachedStringConfig(SysConfig.getNowcitycode());
			if (hashMap == null) {
				Logger.warn(TAG, "获取缓存字符串配置信息失败，使用默认配置");
				hashMap = getDefaultStringConfig(SysConfig.getNowcitycode());
			}
			return hashMap;
		}

		// An empty error description means the cache is current; otherwise the description holds
		// the new version, read again below.
		if (res.getErrorCode() == 0 && res.getErrorDesc().trim().equals("")) {
			Logger.info(TAG, "字符串配置没有更新，使用缓存");
			HashMap<String, String> hashMap = getCachedStringConfig(SysConfig.getNowcitycode());
			if (hashMap == null) {
				Logger.warn(TAG, "获取缓存字符串配置信息失败，使用默认配置");
				hashMap = getDefaultStringConfig(SysConfig.getNowcitycode());
			}
			return hashMap;
		}

		// Only the first map in the "StringConfig" list is used.
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> contentConfig = (ArrayList) res
				.getBoList("StringConfig");
		if (contentConfig == null || contentConfig.size() == 0) {
			Logger.info(TAG, "解析字符串 更新异常，使用缓存");
			HashMap<String, String> hashMap = getCachedStringConfig(SysConfig.getNowcitycode());
			if (hashMap == null) {
				Logger.warn(TAG, "获取缓存字符串配置信息失败，使用默认配置");
				hashMap = getDefaultStringConfig(SysConfig.getNowcitycode());
			}
			return hashMap;
		}

		final HashMap<String, String> res2 = contentConfig.get(0);
		final String newVersionStr = res.getErrorDesc().trim();
		// The write runs on the app executor, so the caller gets res2 before the file exists. The
		// version is stored only after a successful write, so a failed write keeps the old version
		// and the next request asks again.
		Runnable writeFile = new Runnable() {
			@Override
			public void run() {
				if (StringConfigDAO.writeToJson(res2)) {
					if (newVersionStr != null) {
						SharedPrefTool.setValue(getSpKey(), STRING_KEY, newVersionStr);
					}
				}
			}
		};

		PublicInspectApp.getInstance().getExcutorService().execute(writeFile);
		return res2;
	}

	/**
	 * 将服务端获取到的字符串配置转换成JSON，加密后保存到文件
	 * 
	 * @param mRes
	 *            字符串配置
	 * @return 是否保存成功
	 */
	private static boolean writeToJson(HashMap<String, String> mRes) {
		// Nothing is saved for an empty map, so the stored version is left unchanged too.
		if (mRes == null || mRes.size() == 0)
			return false;

		// The path uses the city code current when the background task runs, not the code passed
		// to getStringConfig.
		String currentCityCode = SysConfig.getNowcitycode();
		JSONStringer jsonStringer = new JSONStringer();
		try {
			// Writes one {"K","V"} object per map entry, the shape resolveJson reads back.
			jsonStringer.object().key("stringConfig").array();
			Set<Map.Entry<String, String>> set = mRes.entrySet();
			for (Map.Entry<String, String> entry : set) {
				jsonStringer.object().key("K").value(entry.getKey());
				jsonStringer.key("V").value(entry.getValue()).endObject();
			}
			jsonStringer.endArray().endObject();
		} catch (Exception e1) {
			Logger.error(TAG, "字符串配置构造json失败", e1);
			return false;
		}
		// 加密
		DES myDes = new DES(1);
		String res;
		try {
			res = myDes.encrypt(jsonStringer.toString());
		} catch (Exception e) {
			Logger.error(TAG, "字符串配置加密失败", e);
			return false;
		}
		boolean result = FileUtil.saveStrToFile(res, Directory.FILE_CITY_CONFIG + currentCityCode
				+ STRINGCONFIG_FILE_SUFFIX);
		if (!result) {
			Logger.error(TAG, "保存字符串配置文件失败");
			return false;
		}
		return true;
	}

	/**
	 * 默认字符串配置，目前没有，始终返回null
	 * 
	 * @param nowcitycode
	 *            未使用
	 * @return null
	 */
	private static HashMap<String, String> getDefaultStringConfig(String nowcitycode) {
		return null;
	}

	/**
	 * 获取缓存字符串配置
	 * 
	 * @param citycode
	 *            城市代码
	 * @return 缓存的配置，读取失败时为null
	 */
	private static HashMap<String, String> getCachedStringConfig(String citycode) {
		DES myDes = new DES(1);
		String mRes = null;
		try {
			// A missing or empty file gives null. Read or decrypt exceptions are logged and also
			// give null, and bad JSON gives null from resolveJson.
			String jsonStrOrinal = FileUtil.readFileContent(Directory.FILE_CITY_CONFIG + citycode
					+ STRINGCONFIG_FILE_SUFFIX);
			if (jsonStrOrinal != null && !jsonStrOrinal.equals("")) {
				mRes = myDes.decrypt(jsonStrOrinal); // 解密
				return resolveJson(mRes);
			}
		} catch (Exception e) {
			Logger.error(TAG, "读取缓存字符串配置失败，城市编码为" + citycode, e);
		}
		return null;
	}

	/**
	 * 解析缓存的城市字符串
	 * 
	 * @param jsonStr
	 *            json字符串，格式为 {"stringConfig":[{"K":...,"V":...}]}
	 * @return 解析结果，失败时为null
	 */
	private static HashMap<String, String> resolveJson(String jsonStr) {
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONArray stringConfig = obj.getJSONArray("stringConfig");
			HashMap<String, String> map = new HashMap<String, String>();
			// If a key repeats, the later entry's value replaces the earlier one.
			for (int i = 0; i < stringConfig.length(); i++) {
				JSONObject strObj = stringConfig.getJSONObject(i);
				String key = strObj.getString("K");
				String value = strObj.getString("V");
				map.put(key, value);
			}
			return map;
		} catch (JSONException e) {
			Logger.error(TAG, "解析城市字符串配置失败" + jsonStr, e);
		}
		return null;
	}

	/**
	 * 获取版本号，缓存文件不存在时为空串
	 * 
	 * @return 版本号
	 */
	private static String getVersion() {
		String verStr = "";
		// The stored version is reported only while the cache file exists, so a deleted cache
		// forces a full download even if a version is still in preferences.
		File file = new File(Directory.FILE_CITY_CONFIG + SysConfig.getNowcitycode()
				+ STRINGCONFIG_FILE_SUFFIX);
		if (file.exists()) {
			verStr = SharedPrefTool.getValue(getSpKey(), STRING_KEY, "");
		}
		return verStr;
	}

	/**
	 * 组装SharedPreferences所需要的key
	 * 
	 * @return key
	 */
	private static final String getSpKey() {
		// For example, city code "510100" gives "stringConfigVersion510100".
		return SP_STRING_CONFIG_VERSION + SysConfig.getNowcitycode();
	}

	/**
	 * 根据名字获取String配置
	 * 
	 * @param strName
	 *            构造UI上控件标签的名字
	 * @param defaultValue
	 *            如果没有相应的配置，则返回的默认字符串
	 * @return
	 */
	public static final String getStrByName(String strName, String defaultValue) {
		String res = null;
		// Lookup order is: server/cached map, then a string resource with the same name, then
		// defaultValue.
		if (StringConfig != null) {
			res = StringConfig.get(strName);
			if (res != null) {
				return res;
			}
		}
		if (resource == null) {
			resource = PublicInspectApp.getInstance().getResources();
		}
		// getIdentifier returns 0 when no string resource has this name, which selects the
		// default.
		int id = resource.getIdentifier(strName, "string", "cn.com.pelrara.publicinspectcd");
		if (id != 0) {
			return resource.getString(id);
		} else {
			return defaultValue;
		}
	}

	/**
	 * 根据名字获取String配置，没有配置时返回空串
	 * 
	 * @param strName
	 * @return
	 */
	public static final String getStrByName(String strName) {
		// Callers that need to tell "missing" from an empty string should use the two-argument
		// overload.
		return getStrByName(strName, "");
	}

	/**
	 * 初始化首页的字符串
	 * 
	 */
	public static void initShouyeStr() {
		ShouYeCanstant.reportHomeType1 = StringConfigDAO.getStrByName("report_home_type1");
		ShouYeCanstant.reportHomeType2 = StringConfigDAO.getStrByName("report_home_type2");
		ShouYeCanstant.reportHomeType3 = StringConfigDAO.getStrByName("report_home_type3");
		ShouYeCanstant.reportType1 = StringConfigDAO.getStrByName("report_type1");
		ShouYeCanstant.reportType2 = StringConfigDAO.getStrByName("report_type2");
		ShouYeCanstant.reportType3 = StringConfigDAO.getStrByName("report_type3");
		ShouYeCanstant.reportHomeHint1 = StringConfigDAO.getStrByName("report_home_hint1");
		ShouYeCanstant.reportHomeHint2 = StringConfigDAO.getStrByName("report_home_hint2");
		ShouYeCanstant.reportHomeHint3 = StringConfigDAO.getStrByName("report_home_hint3");
		ShouYeCanstant.reportHint1 = StringConfigDAO.getStrByName("report_hint1");
		ShouYeCanstant.reportHint2 = StringConfigDAO.getStrByName("report_hint2");
		ShouYeCanstant.reportHint3 = StringConfigDAO.getStrByName("report_hint3");
		// The title goes through the same lookup, so a server "app_name" overrides the resource.
		SysConfig.setTitle(StringConfigDAO.getStrByName("app_name"));
	}
}
