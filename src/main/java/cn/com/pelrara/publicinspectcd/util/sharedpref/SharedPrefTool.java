/*
 * Static helpers that store and read string values in named private SharedPreferences files taken
 * from the PublicInspectApp instance. Each call looks the file up by name, and every write method
 * puts all its entries into one Editor and commits them together. The prefixed setValueList and
 * getValueList form a pair: one stores a count under BaseKeyValueSize and each item's toSplitStr
 * text under prefix plus index, and the other rebuilds NameValueBO objects from those texts. Since
 * the count key carries no prefix, a file holds one such count.
 */
package cn.com.pelrara.publicinspectcd.util.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.data.NameValueBO;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 操作类
 */
public class SharedPrefTool {
	/**
	 * 从SharedPreferences取值
	 * 
	 * @param sharedPrefName 选项名
	 * @param keyName 键名
	 * @param defVal 默认值
	 * 
	 * @return 根据sharedPrefName和keyName取到的值，若无，则返回defVal
	 */
	public static String getValue(String sharedPrefName, String keyName, String defVal) {
		// A missing key returns defVal; repeated calls with one name get the same cached instance
		// within the process.
		SharedPreferences apkSp = PublicInspectApp.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
		return apkSp.getString(keyName, defVal);
	}

	/**
	 * 向SharedPreferences写值
	 * 
	 * @param sharedPrefName 选项名
	 * @param keyName 键名
	 * @param val 值
	 */
	public static void setValue(String sharedPrefName, String keyName, String val) {
		SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor spedit = sp.edit();
		spedit.putString(keyName, val);
		// commit writes synchronously, so the value is on disk when this returns.
		spedit.commit();
	}

	/**
	 * 向SP写入键值对List
	 * 
	 * @param sharedPrefName
	 *            选项名
	 * @param keyPrefix
	 *            键前缀
	 * @param boList
	 *            键值对List
	 */
	public static void setValueList(String sharedPrefName, String keyPrefix, List<NameValueBO> boList) {
		// A null or empty list writes nothing, leaving any earlier list and its count in place.
		if (null != boList && boList.size() > 0) {
			SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor spedit = sp.edit();
			// Example: three items under prefix "P" store BaseKeyValueSize=3 and keys P0, P1, P2;
			// a P3 left by an older, longer list stays in the file but lies past the new count and
			// is not read.
			spedit.putInt(ValueKeys.BASE_KEY_VALUE_SIZE, boList.size());
			for (int i = 0, size = boList.size(); i < size; i++) {
				NameValueBO temp = boList.get(i);
				spedit.putString(keyPrefix + i, temp.toSplitStr());
			}
			spedit.commit();
		}
	}

	/**
	 * 从SP取得以keyPrefix+数字(从0开始，依次累加)为键的键值对List，个数由BaseKeyValueSize确定，空值跳过。
	 * 
	 * @param sharedPrefName
	 *            选项名
	 * @param keyPrefix
	 *            键前缀
	 * 
	 * @return 键值对list
	 */
	public static List<NameValueBO> getValueList(String sharedPrefName, String keyPrefix) {
		List<NameValueBO> boList = new ArrayList<NameValueBO>();
		SharedPreferences apkSp = PublicInspectApp.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
		
		// No stored count gives 0 and an empty list, never null.
		int size = apkSp.getInt(ValueKeys.BASE_KEY_VALUE_SIZE, 0);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				String temp = apkSp.getString(keyPrefix + i, "");
				// Empty entries are skipped, so the list can be shorter than the count and later
				// items move up.
				if (temp != null && !"".equals(temp)) {
					boList.add(new NameValueBO(temp));
				}
			}
		}
		return boList;
	}

	/**
	 * 向SP写入键值对List，以每项的name为键、value为值
	 * 
	 * @param sharedPrefName
	 *            选项名
	 * @param boList
	 *            键值对List
	 */
	public static void setValueList(String sharedPrefName, List<NameValueBO> boList) {
		if (null != boList && boList.size() > 0) {
			SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor spedit = sp.edit();
			for (int i = 0, size = boList.size(); i < size; i++) {
				NameValueBO temp = boList.get(i);
				// Each item's name is the key, so when two items share a name the later one's
				// value is kept.
				spedit.putString(temp.getName(), temp.getValue());
			}
			spedit.commit();
		}
	}

	/**
	 * 从SP取得keys对应的非空值List
	 * 
	 * @param sharedPrefName
	 *            选项名
	 * @param keys
	 *            键列表
	 */
	public static List<String> getValueList(String sharedPrefName, List<String> keys) {
		List<String> strList = new ArrayList<String>();
		if (null != keys && keys.size() > 0) {
			SharedPreferences apkSp = PublicInspectApp.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
			for (int i = 0, size = keys.size(); i < size; i++) {
				// Missing or empty values are dropped, so positions in the result need not match
				// positions in keys.
				String temp = apkSp.getString(keys.get(i), "");
				if (temp != null && !"".equals(temp)) {
					strList.add(temp);
				}
			}
		}
		return strList;
	}

	/**
	 * 向SP写入键值对Array
	 * 
	 * @param sharedPrefName
	 *            选项名
	 * @param keys
	 *            键数组
	 * @param values
	 *            键名对应值 数组
	 */
	public static void setValueArray(String sharedPrefName, String[] keys, String[] values) {
		// Null arrays or arrays of different lengths write nothing and report nothing.
		if (null != keys && null != values && keys.length == values.length) {
			SharedPreferences sp = PublicInspectApp.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
			SharedPreferences.Editor spedit = sp.edit();
			for (int i = 0; i < keys.length; i++) {
				spedit.putString(keys[i], values[i]);
			}
			spedit.commit();
		}
	}

	/**
	 * 从SP取得键值对Array
	 * 
	 * @param sharedPrefName
	 *            选项名
	 * @param keys
	 *            键数组
	 *
	 * @return 键名对应值 数组
	 */
	public static String[] getValueArray(String sharedPrefName, String[] keys) {
		String[] values = null;
		// Null or empty keys return null; otherwise every key gets a slot, with "" where no value
		// is stored.
		if (null != keys && keys.length > 0) {
			values = new String[keys.length];
			SharedPreferences apkSp = PublicInspectApp.getInstance().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
			for (int i = 0; i < keys.length; i++) {
				values[i] = apkSp.getString(keys[i], "");
			}
		}
		return values;
	}
}
