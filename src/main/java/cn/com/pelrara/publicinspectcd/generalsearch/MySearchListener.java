/*
 * Receives map search callbacks and routes each result according to which mode and callers have
 * been set beforehand. With the multi-search flag on, every POI result goes to the
 * MutiPoiSearchCaller, tagged with a shared counter. Otherwise a POI result is either drawn as an
 * overlay on the MapActivity's map or, when a GetSearchPoint caller is set, its first POI is
 * handed to that caller. Route results pass their first plan and start node to the same caller,
 * and geocoding results go to GeoDecoderCaller. GetSearchPoinImpl saves the first POI's
 * coordinates and address to shared preferences.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;

import java.util.List;

public class MySearchListener implements MKSearchListener {
	public static final String SEARCH_WOED = "市政府";
	private static final String TAG = "MySearchListener";

	/**
	 * Counts multi-search callbacks in the order they arrive, not in keyword order. setKeyIndex
	 * resets it, so after setKeyIndex(0) the first callback reports 1.
	 */
	private int keyIndex = 0;

	/**
	 * Lock that makes the increment and the read of keyIndex one step.
	 */
	private Object sysOb = new Object();

	private boolean isMutiSerach = false;

	private MutiPoiSearchCaller caller;

	private GeoDecoderCaller geoDecoderCaller;

	private GetSearchPoint getSearchPointCaller;

	@Override
	public void onGetBusDetailResult(MKBusLineResult result, int iError) {
	}

	@Override
	public void onGetPoiResult(MKPoiResult res, int type, int error) {
		// The multi-search branch comes first, so the flag overrides the point caller and the
		// overlay drawing.
		if (isMutiSerach) {
			mutiSearch(res, type, error);
			return;
		}
		if (error == 100) {// 表示未找到结果
			Logger.info(TAG, "未找到兴趣点信息");
			return;
		}
		if (error != 0 || res == null) {
			Logger.warn(TAG, "搜索出错了");
			return;
		}
		// The overlay path reads conActivity and mSearch, which only the two-argument constructor
		// sets.
		if (getSearchPointCaller == null) {
			PoiOverlay poioverlay = new PoiOverlay(conActivity, conActivity.mapView) {
				// 覆写此方法以改变默认点击行为
				@Override
				protected boolean onTap(int index) {
					Logger.debug(TAG, "兴趣点" + index + "被点击");
					MKPoiInfo info = getPoi(index);
					buildPoiInfopanel(info);
					if (info.hasCaterDetails) {
						mSearch.poiDetailSearch(info.uid);
					}
					return super.onTap(index);
				}
			};

			poioverlay.setData(res.getAllPoi());
			// Clearing first means only the current result set stays on the map.
			conActivity.mapView.getOverlays().clear();
			conActivity.mapView.getOverlays().add(poioverlay);// 添加PoiOverlay到mapView中
			conActivity.mapView.refresh();

			// 移动地图到第一个有坐标的兴趣点
			for (MKPoiInfo info : res.getAllPoi()) {
				if (info.pt != null) {
					conActivity.mapView.getController().animateTo(info.pt);
					break;
				}
			}
			return;
		}
		// Only the first POI reaches the caller. An empty result logs an error and the caller is
		// not invoked.
		if (res == null || res.getAllPoi() == null || res.getAllPoi().size() <= 0) {
			Logger.error(TAG, "获取城市的某个点作为中心点失败");
		} else {
			getSearchPointCaller.onGetPoint(res.getAllPoi().get(0));
		}
	}

	private void mutiSearch(MKPoiResult res, int type, int error) {
		Logger.debug(TAG, "已经进入到多关键字查询");
		int index;
		// The counter advances before the error checks, so a failed search still uses up an index.
		// With three searches where the second fails, the caller sees only 1 and 3.
		synchronized (sysOb) {
			keyIndex++;
			index = keyIndex;
		}
		if (error == 100) {// 表示未找到结果
			Logger.info(TAG, "未找到兴趣点信息");
			return;
		}
		if (error != 0) {
			Logger.warn(TAG, "搜索出错了");
			return;
		}
		// A null result is still reported, as a null list with its index.
		if (res == null) {
			caller.onfinish(null, index);
		} else {
			caller.onfinish(res.getAllPoi(), index);
		}

	}

	@Override
	public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		// The ambiguous case returns before any caller is notified.
		if (error == 4) {
			// 起始点或终止点有歧义，需要用户选择
			return;
		}
		if (error != 0 || res == null) {
			Logger.info(TAG, "未找到公交路线信息");
			return;
		}

		// Driving and walking failures only log. They never reach the caller.
		if (getSearchPointCaller != null) {
			if (res == null || res.getNumPlan() <= 0) {
				Logger.error(TAG, "获取城市的某个点作为中心点失败");
			} else {
				getSearchPointCaller.onGetDriving(res.getPlan(0), res.getStart());
			}
		}
	}

	@Override
	public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		if (iError == 4) {
			// 起始点或终止点有歧义，需要用户选择
			return;
		}
		if (iError != 0 || result == null) {
			// Unlike driving and walking, a failed transit search is reported to the caller as a
			// pair of nulls.
			if (getSearchPointCaller != null) {
				getSearchPointCaller.onGetTransit(null, null);
			}
			Logger.info(TAG, "未找到公交路线信息");
			return;
		}

		if (getSearchPointCaller != null) {
			if (result == null || result.getNumPlan() <= 0) {
				Logger.error(TAG, "获取城市的某个点作为中心点失败");
			} else {
				getSearchPointCaller.onGetTransit(result.getPlan(0), result.getStart());
			}
		}
	}

	@Override
	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		if (iError == 4) {
			// 起始点或终止点有歧义，需要用户选择
			return;
		}
		if (iError != 0 || result == null) {
			Logger.info(TAG, "未找到公交路线信息");
			return;
		}

		if (getSearchPointCaller != null) {
			if (result == null || result.getNumPlan() <= 0) {
				Logger.error(TAG, "获取城市的某个点作为中心点失败");
			} else {
				getSearchPointCaller.onGetWalking(result.getPlan(0), result.getStart());
			}
		}
	}

	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
		// A nonzero error returns before res is dereferenced.
		if (error != 0) {
			Logger.error(TAG, "获取地理编码信息失败，百度地图错误号:" + error);
			return;
		}
		//地理编码：通过地址检索坐标点
		if (res.type == 0) {
			// E6 coordinates are microdegrees, so 30657000 / 1e6 prints as 30.657000.
			String strInfo = String.format("纬度：%f 经度：%f", res.geoPt.getLatitudeE6() / 1e6, res.geoPt.getLongitudeE6() / 1e6);
			Logger.debug(TAG, strInfo);
			// Both geocoding and reverse geocoding call the same onFinish, so the caller must read
			// res.type to tell them apart.
			if (geoDecoderCaller != null) {
				geoDecoderCaller.onFinish(res);
			} else {
				Logger.warn(TAG, "地理编码的回调没有设置！");
			}
		}
		//反地理编码：通过坐标点检索详细地址及周边poi
		if (res.type == 1) {
			//地址描述
			String strInfo = res.strAddr;
			Logger.debug(TAG, "strInfo: " + strInfo);
			if (geoDecoderCaller != null) {
				geoDecoderCaller.onFinish(res);
			} else {
				Logger.warn(TAG, "反地理编码的回调没有设置！");
			}
		}
	}

	@Override
	public void onGetPoiDetailSearchResult(int type, int error) {
	}

	@Override
	public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
	}

	@Override
	public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
	}

	private MapActivity conActivity;
	private MKSearch mSearch;

	private void buildPoiInfopanel(MKPoiInfo info) {
		// The panel's children are replaced with the activity's single poiSimpleInfo view.
		conActivity.mapPoiSimpleInfo.removeAllViews();
		conActivity.mapPoiSimpleInfo.addView(conActivity.poiSimpleInfo);
	}

	public boolean isMutiSerach() {
		return isMutiSerach;
	}

	public void setMutiSerach(boolean isMutiSerach) {
		this.isMutiSerach = isMutiSerach;
	}

	public void setCaller(MutiPoiSearchCaller caller) {
		this.caller = caller;
	}

	public void setKeyIndex(int keyIndex) {
		this.keyIndex = keyIndex;
	}

	public MySearchListener(MapActivity conActivity, MKSearch mSearch) {
		super();
		this.conActivity = conActivity;
		this.mSearch = mSearch;
	}

	/**
	 * Leaves conActivity and mSearch null. Use this instance only with a point caller or in
	 * multi-search mode.
	 */
	public MySearchListener() {
	}

	public void setGeoDecoderCaller(GeoDecoderCaller geoDecoderCaller) {
		this.geoDecoderCaller = geoDecoderCaller;
	}

	public void setGetSearchPointCaller(GetSearchPoint getSearchPointCaller) {
		this.getSearchPointCaller = getSearchPointCaller;
	}

	/**
	 * pois may be null. keyIndex is the arrival counter described above.
	 */
	public interface MutiPoiSearchCaller {
		void onfinish(List<MKPoiInfo> pois, int keyIndex);
	}

	public interface GeoDecoderCaller {
		void onFinish(MKAddrInfo addrRes);
	}

	public interface GetSearchPoint {
		void onGetPoint(MKPoiInfo pt);

		// 换乘
		void onGetTransit(MKTransitRoutePlan res, MKPlanNode start);

		// 驾车
		void onGetDriving(MKRoutePlan res, MKPlanNode start);

		// 步行
		void onGetWalking(MKRoutePlan res, MKPlanNode start);
	}

	/**
	 * 获取一个默认的搜索城市的中心点
	 */
	public static class GetSearchPoinImpl implements GetSearchPoint {

		@Override
		public void onGetPoint(MKPoiInfo pt) {
			if (pt == null || pt.pt == null) {
				Logger.warn(TAG, "获取城市的中心点失败");
				return;
			}
			// 保存城市的latitude和longitude
			SharedPrefTool.setValue("SP_CHOOSED_CITY", "CHOOSED_CITY_LATITUDE", pt.pt.getLatitudeE6() + "");
			SharedPrefTool.setValue("SP_CHOOSED_CITY", "CHOOSED_CITY_LONGITUDE", pt.pt.getLongitudeE6() + "");
			SharedPrefTool.setValue("SP_CHOOSED_CITY", "CHOOSED_CITY_ADDR", pt.address);

		}

		// 换乘
		@Override
		public void onGetTransit(MKTransitRoutePlan res, MKPlanNode start) {

		}

		// 驾车
		@Override
		public void onGetDriving(MKRoutePlan res, MKPlanNode start) {

		}

		// 步行
		@Override
		public void onGetWalking(MKRoutePlan res, MKPlanNode start) {

		}
	}
}
