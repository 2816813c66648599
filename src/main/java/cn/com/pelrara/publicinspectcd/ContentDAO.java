/*
 * Fetches the per-module content configuration for a city from the server, falling back first to
 * an encrypted local cache file and then to a hard-coded default set. getContentConfig sends the
 * cached module versions (from getVersions) to the server. When new items come back, it groups
 * them by navid and merges them over the cached map, then hands that map to a background task that
 * writes the encrypted JSON file and only afterwards saves the new versions. writeToJson and
 * getCachedContentConfig/resolveJson share one JSON layout and the same DES(1) cipher, so a change
 * to one must be mirrored in the other. The cache path and version key come from
 * SysConfig.getNowcitycode(), not from a citycode argument.
 */
package cn.com.pelrara.publicinspectcd;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 城市内容配置的获取与缓存
 */
public class ContentDAO {

	private static final String TAG = "[ContentDAO]";

	/**
	 * 配置文件的后缀名称
	 */
	private static final String CONTENT_FILE_SUFFIX = "content.config";

	/**
	 * 模块代码 0：首页；1：分类;2:我的案件;3:个人信息；4：拨号盘;5:微报;6:配置；
	 */
	public static final String CONTENT_SHOUYE = "0";
	public static final String CONTENT_FENLEI = "1";
	public static final String CONTENT_MYCASE = "2";
	public static final String CONTENT_PERSON = "3";
	public static final String CONTENT_DIAL = "4";
	public static final String CONTENT_WEIBO = "5";
	public static final String CONTENT_CONFIG = "6";

	/**
	 * 各模块代码,此数组下标与版本号一一对应
	 */
	public static final String[] CONTENT_KEYS = { CONTENT_SHOUYE, CONTENT_FENLEI, CONTENT_MYCASE, CONTENT_PERSON,
			CONTENT_DIAL, CONTENT_WEIBO, CONTENT_CONFIG };

	/**
	 * 存储内容配置版本号的SP键值前缀
	 */
	public static final String SP_CONTENT_CONFIG_VERSION = "contentConfigVersion";

	/**
	 * 获取内容配置信息
	 */
	public static HashMap<String, ArrayList<ContentBO>> getContentConfig(final String citycode) {

		// One version per entry of CONTENT_KEYS, in the same order; all blank when no cache file
		// exists.
		String tempVersions[] = getVersions();
		// Arrays.toString gives "[0, 1, 2, 3, 4, 5, 6]"; stripping the brackets and every space
		// turns it into "0,1,2,3,4,5,6", so names and versions line up by position in the request.
		String vers = Arrays.toString(tempVersions);
		String names = Arrays.toString(CONTENT_KEYS);

		// 去除前后中括号
		vers = vers.substring(1, vers.length() - 1).replaceAll(" ", "");
		names = names.substring(1, names.length() - 1).replaceAll(" ", "");

		// The request carries the city code plus two parallel comma lists: module names and their
		// current versions.
		StringBuilder requestXML = new StringBuilder(
				"<?xml version='1.0' encoding='gb2312'?><request><function name='getCityContentConfig'/>")
				.append("<params><CityCode>").append(citycode).append("</CityCode><NavName>").append(names)
				.append("</NavName><NavContentVer>").append(vers).append("</NavContentVer>").append("</params></request>");

		final CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());

		HashMap<String, ArrayList<ContentBO>> cachedContentConfig;

		// A missing reply or a nonzero error code takes the cache-then-default path; the cache is
		// read for the current city from SysConfig, not for the citycode argument.
		if (commonResult == null || commonResult.getErrorCode() != 0) {
			// 没有接收到服务器返回或服务器返回错误
			Logger.warn(TAG, "获取内容配置信息失败");
			cachedContentConfig = getCachedContentConfig(SysConfig.getNowcitycode());
			if (cachedContentConfig == null) {
				Logger.warn(TAG, "获取缓存内容配置信息失败，使用默认配置");
				cachedContentConfig = getDefaultContentConfig(SysConfig.getNowcitycode());
			}
		} else if (commonResult.getErrorCode() == 0 && commonResult.getErrorDesc().trim().equals("")) {
			// 无错但是没有内容
			Logger.info(TAG, "内容配置没有更新，使用缓存");
			// An empty errorDesc with no error means nothing changed; the cache is used, or the
			// defaults when no cache can be read.
			cachedContentConfig = getCachedContentConfig(SysConfig.getNowcitycode());
			if (cachedContentConfig == null) {
				Logger.warn(TAG, "获取缓存内容配置信息失败，使用默认配置");
				cachedContentConfig = getDefaultContentConfig(SysConfig.getNowcitycode());
			}
		} else {
			// In this branch errorDesc is non-empty and is read below as the new versions, so it
			// must not be treated as an error text.
			ArrayList<ContentBO> contentConfigList = (ArrayList<ContentBO>) commonResult.getBoList("ContentConfig");

			// An empty or missing item list also counts as "no update", even though versions were
			// sent back.
			if (contentConfigList == null || contentConfigList.size() == 0) {
				Logger.info(TAG, "内容配置没有更新，使用缓存");
				cachedContentConfig = getCachedContentConfig(SysConfig.getNowcitycode());
				if (cachedContentConfig == null) {
					Logger.warn(TAG, "获取缓存内容配置信息失败，使用默认配置");
					cachedContentConfig = getDefaultContentConfig(SysConfig.getNowcitycode());
				}
			}

			else {
				// 服务器给出新的返回值
				final String[] versionStr = commonResult.getErrorDesc().split(";");
				// 此map以navID为键值保存新的内容配置和未改变的内容配置
				HashMap<String, ArrayList<ContentBO>> mRes = new HashMap<String, ArrayList<ContentBO>>();
				// Groups items by navid, keeping server order; for example navids 0, 0, 1 give
				// {"0":[a,b], "1":[c]}. The versions in versionStr have the form
				// "navid,version;navid,version", for example "0,5;1,3".
				for (int i = 0; i < contentConfigList.size(); i++) {
					ContentBO temp = contentConfigList.get(i);
					// 根据NavID分类
					if (mRes.get(temp.getNavid()) == null) {
						ArrayList<ContentBO> boList = new ArrayList<ContentBO>();
						boList.add(temp);
						mRes.put(temp.getNavid(), boList);
					} else {
						mRes.get(temp.getNavid()).add(temp);
					}
				}

				// Each module in the reply replaces its whole cached list, and modules not in the
				// reply keep their cached lists. For example, a cache of {0,1} plus a reply of {1}
				// keeps the cached 0 and takes the new 1.
				HashMap<String, ArrayList<ContentBO>> cache = getCachedContentConfig(SysConfig.getNowcitycode());
				if (cache != null) {
					Set<Map.Entry<String, ArrayList<ContentBO>>> entryContent = mRes.entrySet();
					Iterator<Map.Entry<String, ArrayList<ContentBO>>> iterator = entryContent.iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, ArrayList<ContentBO>> entry = iterator.next();
						cache.put(entry.getKey(), entry.getValue());
					}

				} else {
					// Without a readable cache, only the modules the server returned are kept and
					// returned.
					cache = mRes;
				}

				/** 将配置文件写入可写的文件中 */
				final HashMap<String, ArrayList<ContentBO>> writeCache = cache;
				// The file write runs asynchronously, while the merged map is returned at once.
				// Versions are stored only after writeToJson succeeds, so a failed write leaves
				// the old versions in place.
				Runnable writeFile = new Runnable() {

					@Override
					public void run() {
						if (writeToJson(writeCache)) {
							if (versionStr != null) {
								String[] keys = new String[versionStr.length];
								String[] valuse = new String[versionStr.length];
								for (int i = 0; i < versionStr.length; i++) {
									// Any entry that does not split into exactly two parts leaves
									// null at its index in both arrays.
									String[] naviVer = versionStr[i].split(",");
									if (naviVer != null && naviVer.length == 2) {
										keys[i] = naviVer[0];
										valuse[i] = naviVer[1];
									}
								}
								// Versions are stored under a key that includes the current city
								// code, so each city keeps its own set.
								SharedPrefTool.setValueArray(getSpKey(), keys, valuse);
							}
						}
					}

				};
				// Runs on the application's shared executor, not on the calling thread.
				PublicInspectApp.getInstance().getExcutorService().execute(writeFile);
				cachedContentConfig = writeCache;
			}
		}

		return cachedContentConfig;

	}

	/**
	 * 将服务器给出的新配置转为json并加密保存为文件,以城市编码命名
	 * 
	 * @param mRes
	 */
	private static boolean writeToJson(HashMap<String, ArrayList<ContentBO>> mRes) {

		// A null or empty map writes nothing and returns false, which also stops the version
		// update.
		if (mRes == null || mRes.size() == 0) {
			return false;
		}

		// The file is named after the current city code, matching the names read by
		// getCachedContentConfig and checked by getVersions.
		String cityCode = SysConfig.getNowcitycode();

		JSONStringer jsonStringer = new JSONStringer();
		try {
			// Layout:
			// {"contentConfig":[{"navid":key,"content":[{id,name,type,value,dname,fid,lname,nid,citycode}]}]}.
			// resolveJson reads these exact keys.
			jsonStringer.object();
			jsonStringer.key("contentConfig");
			jsonStringer.array();

			Set<Map.Entry<String, ArrayList<ContentBO>>> entrySet = mRes.entrySet();
			Iterator<Map.Entry<String, ArrayList<ContentBO>>> iterator = entrySet.iterator();

			while (iterator.hasNext()) {
				Map.Entry<String, ArrayList<ContentBO>> entry = iterator.next();
				String key = entry.getKey();
				jsonStringer.object();
				jsonStringer.key("navid").value(key);
				jsonStringer.key("content");
				jsonStringer.array();

				ArrayList<ContentBO> value = entry.getValue();
				for (ContentBO bo : value) {
					jsonStringer.object();
					jsonStringer.key("id").value(bo.getContentid());
					jsonStringer.key("name").value(bo.getContentname());
					jsonStringer.key("type").value(bo.getContenttype());
					jsonStringer.key("value").value(bo.getContentvalue());
					jsonStringer.key("dname").value(bo.getDisplayname());
					jsonStringer.key("fid").value(bo.getFuncid());
					jsonStringer.key("lname").value(bo.getLayoutname());
					jsonStringer.key("nid").value(bo.getNavid());
					jsonStringer.key("citycode").value(bo.getCityCode());
					jsonStringer.endObject();
				}

				jsonStringer.endArray();
				jsonStringer.endObject();
			}

			jsonStringer.endArray();
			jsonStringer.endObject();
		} catch (Exception e) {
			Logger.error(TAG, "内容配置构造json失败", e);
			return false;
		}

		// Must use the same DES mode as getCachedContentConfig, or the cached file cannot be
		// decrypted.
		DES myDes = new DES(1);

		String res = null;

		try {
			res = myDes.encrypt(jsonStringer.toString());
		} catch (Exception e) {
			Logger.error(TAG, "内容配置加密失败", e);
			return false;
		}

		// Path is the city config directory, then the city code, then "content.config", and it is
		// overwritten on each successful update.
		if (!FileUtil.saveStrToFile(res, Directory.FILE_CITY_CONFIG.toString() + cityCode + CONTENT_FILE_SUFFIX)) {
			Logger.error(TAG, "保存配置文件为缓存文件失败");
			return false;
		}

		return true;
	}

	/**
	 * 获取本地配置信息 若文件不存在或获取失败则返回null
	 */
	private static HashMap<String, ArrayList<ContentBO>> getCachedContentConfig(String citycode) {

		HashMap<String, ArrayList<ContentBO>> map = null;

		DES myDes = new DES(1);

		try {
			// A missing or empty file, or any read, decrypt or parse failure, results in null so
			// that callers fall back to the defaults.
			String jsonStrOrinal = FileUtil.readFileContent(Directory.FILE_CITY_CONFIG + citycode + CONTENT_FILE_SUFFIX);
			if (jsonStrOrinal != null && !jsonStrOrinal.equals("")) {
				map = resolveJson(myDes.decrypt(jsonStrOrinal));
			}
		} catch (Exception e) {
			Logger.error(TAG, "读取缓存内容配置失败，城市编码为" + citycode, e);
		}

		return map;
	}

	/**
	 * 解析字符串，若解析失败，则返回null
	 */
	private static HashMap<String, ArrayList<ContentBO>> resolveJson(String jsonStr) {

		HashMap<String, ArrayList<ContentBO>> map;
		try {
			JSONObject mRes = new JSONObject(jsonStr);
			// A missing "contentConfig", "navid" or item key throws JSONException, and the whole
			// result becomes null rather than partial.
			JSONArray contentConfig = mRes.getJSONArray("contentConfig");
			map = new HashMap<String, ArrayList<ContentBO>>();
			for (int i = 0; i < contentConfig.length(); i++) {
				JSONObject naviContent = contentConfig.getJSONObject(i);
				// The map key comes from the group's "navid", while each item's own navid is read
				// separately from "nid".
				String navid = naviContent.getString("navid");
				ArrayList<ContentBO> list = new ArrayList<ContentBO>();
				JSONArray contents = naviContent.getJSONArray("content");
				for (int j = 0; j < contents.length(); j++) {
					JSONObject o = contents.getJSONObject(j);
					ContentBO bo = new ContentBO();

					bo.setContentid(getStr(o, "id"));
					bo.setContentname(getStr(o, "name"));
					bo.setContenttype(getStr(o, "type"));
					bo.setContentvalue(getStr(o, "value"));
					bo.setDisplayname(getStr(o, "dname"));
					bo.setFuncid(getStr(o, "fid"));
					bo.setLayoutname(getStr(o, "lname"));
					bo.setNavid(getStr(o, "nid"));
					bo.setCityCode(getStr(o, "citycode"));
					list.add(bo);

				}
				map.put(navid, list);
			}
		} catch (JSONException e) {
			Logger.error(TAG, "解析城市内容配置失败" + jsonStr, e);
			map = null;
		}

		return map;

	}

	/**
	 * 读取字符串字段，JSON null 还原为 null
	 */
	private static String getStr(JSONObject o, String key) throws JSONException {
		// A null field written by writeToJson is stored as JSON null, and this turns it back into
		// Java null instead of text. A key that is absent makes get throw.
		return o.get(key) == JSONObject.NULL ? null : o.getString(key);
	}

	/**
	 * 获取默认配置
	 */
	public static HashMap<String, ArrayList<ContentBO>> getDefaultContentConfig(String cityCode) {
		// Holds only modules 0 and 1, with three and two items; other module codes have no entry,
		// so a lookup for them gets null.
		HashMap<String, ArrayList<ContentBO>> mRes = new HashMap<String, ArrayList<ContentBO>>();

		ArrayList<ContentBO> shouye = new ArrayList<ContentBO>();
		mRes.put(ContentDAO.CONTENT_SHOUYE, shouye);

		ContentBO shouyeBo1 = new ContentBO();
		// Every default item takes the cityCode argument, unlike the cache paths, which use the
		// current city.
		shouyeBo1.setCityCode(cityCode);
		shouyeBo1.setContentid("2");
		shouyeBo1.setContentname("上报");
		shouyeBo1.setContenttype("default");
		shouyeBo1.setContentvalue("1");
		shouyeBo1.setDisplayname("");
		shouyeBo1.setFuncid("1");
		shouyeBo1.setLayoutname("shangbao");
		shouyeBo1.setNavid("0");
		shouye.add(shouyeBo1);

		ContentBO shouyeBo2 = new ContentBO();
		shouyeBo2.setCityCode(cityCode);
		shouyeBo2.setContentid("3");
		shouyeBo2.setContentname("投诉");
		shouyeBo2.setContenttype("default");
		shouyeBo2.setContentvalue("2");
		shouyeBo2.setDisplayname("");
		shouyeBo2.setFuncid("1");
		shouyeBo2.setLayoutname("tousu");
		shouyeBo2.setNavid("0");
		shouye.add(shouyeBo2);

		ContentBO shouyeBo3 = new ContentBO();
		shouyeBo3.setCityCode(cityCode);
		shouyeBo3.setContentid("4");
		shouyeBo3.setContentname("咨询");
		shouyeBo3.setContenttype("default");
		shouyeBo3.setContentvalue("3");
		shouyeBo3.setDisplayname("");
		shouyeBo3.setFuncid("1");
		shouyeBo3.setLayoutname("zixun");
		shouyeBo3.setNavid("0");
		shouye.add(shouyeBo3);

		ArrayList<ContentBO> fenlei = new ArrayList<ContentBO>();
		mRes.put(ContentDAO.CONTENT_FENLEI, fenlei);

		// The list order is as added, so content id 6 comes before id 5 in module 1.
		ContentBO fenlei2 = new ContentBO();
		fenlei2.setCityCode(cityCode);
		fenlei2.setContentid("6");
		fenlei2.setContentname("城管案件");
		fenlei2.setContenttype("default");
		fenlei2.setContentvalue("cg_anjian");
		fenlei2.setDisplayname("");
		fenlei2.setFuncid("6");
		fenlei2.setLayoutname("cg_anjian");
		fenlei2.setNavid("1");
		fenlei.add(fenlei2);

		ContentBO fenlei1 = new ContentBO();
		fenlei1.setCityCode(cityCode);
		fenlei1.setContentid("5");
		fenlei1.setContentname("城管机关");
		fenlei1.setContenttype("default");
		fenlei1.setContentvalue("cg_jiguan");
		fenlei1.setDisplayname("");
		fenlei1.setFuncid("6");
		fenlei1.setLayoutname("cg_jiguan");
		fenlei1.setNavid("1");
		fenlei.add(fenlei1);

		return mRes;
	}

	/**
	 * 根据城市编码获取存储内容版本的SP键值
	 */
	private static final String getSpKey() {
		// Prefix plus the current city code, for example "contentConfigVersion" followed by the
		// code.
		return SP_CONTENT_CONFIG_VERSION + SysConfig.getNowcitycode();
	}

	/**
	 * 获取当前SP中各模块的版本号，缓存文件不存在时返回空版本号
	 */
	private static final String[] getVersions() {
		// Without the cache file, blank versions are sent instead of the stored ones. The literal
		// has seven blanks, one per CONTENT_KEYS entry, and must grow with it.
		if (!new File(Directory.FILE_CITY_CONFIG + SysConfig.getNowcitycode() + CONTENT_FILE_SUFFIX).exists()) {
			return new String[] { "", "", "", "", "", "", "" };
		}
		return SharedPrefTool.getValueArray(getSpKey(), CONTENT_KEYS);
	}

}
