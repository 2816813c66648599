package cn.com.pelrara.publicinspectcd.radar;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * getItemDataCount returns nothing; results arrive only through CallBackOnGetData.onFinish, as a
 * total count plus a list of points.
 */
public interface IMapRadarItem {

	/**
	 * 获取雷达列表
	 * @param type
	 * @param mapCenter
	 * @param radarLimit
	 * @param maxNum
	 * @param callBack
	 */
	void getItemDataCount(int type, GeoPoint mapCenter, double radarLimit,int maxNum,
			CallBackOnGetData callBack);

	void stopGetItemDataCount(int type);
	
	/**
	 * 跳转雷达界面
	 * @param mapRadarItemID 
	 * @param mapCenter
	 * @param radarLimit
	 */
	void gotoItemPage(int mapRadarItemID, GeoPoint mapCenter, double radarLimit);

	/**
	 * 获取雷达回调
	 */
	public interface CallBackOnGetData {
		/**
		 * 完成后调用
		 *
		 * @param totalcount
		 * @param items
		 */
		void onFinish(int totalcount, List<GeoPoint> items);
	}
}
