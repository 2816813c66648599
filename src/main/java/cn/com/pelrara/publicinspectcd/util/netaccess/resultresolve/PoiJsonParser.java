/*
 * Two JSON parsers read POI responses shaped as an object whose ResultSet array holds, at index 0,
 * an object with a row array; each row field is an array whose first element is the value. One
 * turns a single row into four count strings, and the other turns every row into a PublicPOIBO.
 * Both return null when ResultSet or row is empty, and an emptied list when a JSONException is
 * thrown, so callers must tell null apart from empty.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.util.Logger;

import com.baidu.mapapi.map.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @说明 POI的JSON数据解析类
 * 
 */
public class PoiJsonParser {
	/**
	 * 解析POI各种类型的数量信息
	 * 
	 */
	public static class POINumsJsonParser implements IBoListAssemler {
		private static final String TAG = "[POINumsJsonParser]";

		@Override
		public List<?> getBoList(String resStr) {
			JSONTokener jsonParser = new JSONTokener(resStr);
			List<String> res = new ArrayList<String>();
			JSONObject jsonMap;
			try {
				jsonMap = new JSONObject(jsonParser);
				JSONArray tempSet = jsonMap.getJSONArray("ResultSet");
				if (tempSet != null && tempSet.length() >= 1) {
					JSONArray poiArray = tempSet.getJSONObject(0).getJSONArray(
							"row");
					if (poiArray != null && poiArray.length() >= 1) {
						// Counts are read only when there is exactly one row, so two or more rows
						// leave the list empty. A single row with N0 ["3"], N1 ["1"], N2 ["4"] and
						// N3 ["0"] gives ["3","1","4","0"].
						if (poiArray.length() == 1) {
							JSONObject jsonObj = poiArray.getJSONObject(0);
							// If any of N0 to N3 is missing or holds an empty array, an exception
							// is thrown and the catch empties the list.
							res.add(jsonObj.getJSONArray("N0").getString(0));
							res.add(jsonObj.getJSONArray("N1").getString(0));
							res.add(jsonObj.getJSONArray("N2").getString(0));
							res.add(jsonObj.getJSONArray("N3").getString(0));
						}
					} else {
						Logger.warn(TAG, "获取的ResultSet 为空");
						res = null;
					}
				} else {
					Logger.warn(TAG, "获取的ResultSet 为空");
					res = null;
				}
			} catch (JSONException e) {
				Logger.error(TAG, "解析POI数量信息失败:  " + e.getMessage());
				// On a parse error the result is an empty list, not null, unlike the
				// empty-ResultSet branches.
				res.clear();
			}
			return res;
		}

	}

	/**
	 * 解析POI以及其各种具体类型的数据信息
	 * 
	 */
	public static class POIDataJsonParser implements IBoListAssemler {
		private static final String TAG = "[POIDataJsonParser]";

		@Override
		public List<?> getBoList(String resStr) {
			JSONTokener jsonParser = new JSONTokener(resStr);
			// The list is typed as OverlayItem, so each PublicPOIBO added below is an OverlayItem.
			List<OverlayItem> res = new ArrayList<OverlayItem>();
			JSONObject jsonMap;
			try {
				jsonMap = new JSONObject(jsonParser);
				JSONArray tempSet = jsonMap.getJSONArray("ResultSet");
				if (tempSet != null && tempSet.length() >= 1) {
					JSONArray poiArray = tempSet.getJSONObject(0).getJSONArray(
							"row");
					if (poiArray != null && poiArray.length() >= 1) {
						for (int i = 0; i < poiArray.length(); i++) {
							JSONObject jsonObj = poiArray.getJSONObject(i);
							PublicPOIBO temp = null;
							System.out.println("-------------------开始构建自己的BO-----------------------");
							temp = new PublicPOIBO();
							// Every listed field is required: a missing key, or a PT, LAT or LON
							// that cannot be read as a number, throws, and the catch then discards
							// rows already built.
							temp.setPOIID(jsonObj.getJSONArray("PID")
									.getString(0));
							temp.setAddress(jsonObj.getJSONArray("ADR")
									.getString(0));
							temp.setPOIType(jsonObj.getJSONArray("PT").getInt(0));
							temp.setLatitude(jsonObj.getJSONArray("LAT")
									.getDouble(0));
							temp.setLongitude(jsonObj.getJSONArray("LON")
									.getDouble(0));
							temp.setSimpleDesp(jsonObj.getJSONArray("SD")
									.getString(0));
							temp.setBelongTO(jsonObj.getJSONArray("BT")
									.getString(0));
							temp.setPhoneNum(jsonObj.getJSONArray("P")
									.getString(0));
							temp.setMediaPath(jsonObj.getJSONArray("M")
									.getString(0));
							// makeMutiMediaBo runs only for a non-null M value, and before LUT and
							// DD are set on the object.
							if (temp.getMediaPath() != null) {
								temp.makeMutiMediaBo();
							}
							temp.setLastUpdateTime(jsonObj.getJSONArray("LUT")
									.getString(0));
							temp.setDetailDesp(jsonObj.getJSONArray("DD")
									.getString(0));
							res.add(temp);
						}
					} else {
						Logger.warn(TAG, "获取的ResultSet 为空");
						res = null;
					}
				} else {
					Logger.warn(TAG, "获取的ResultSet 为空");
					res = null;
				}
			} catch (JSONException e) {
				Logger.error(TAG, "解析POI信息失败:  " + e.getMessage());
				res.clear();
			}
			return res;
		}

	}

}
