/*
 * Background loaders for the general-search and nearby screens. Each nested AsyncTask calls a DAO
 * in doInBackground and stores the result in a field. onPostExecute then passes that field to a
 * caller-supplied callback on the UI thread. doInBackground returns null in every task, so the
 * result reaches the caller only through the field, never through the result argument. Several
 * tasks check SysConfig.isDBdata() to read local data instead of calling a server. On an empty or
 * failed fetch a task only logs a warning and still calls back, passing whatever it got, which may
 * be null or empty.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.os.AsyncTask;

import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessBO;
import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessDAO;
import cn.com.pelrara.publicinspectcd.home.HomeNewsDAO;
import cn.com.pelrara.publicinspectcd.mycase.CaseDAO;
import cn.com.pelrara.publicinspectcd.mycase.CaseStatInfoBO;
import cn.com.pelrara.publicinspectcd.radar.IMapRadarItem;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerDAO;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.website.WebsiteBO;
import cn.com.pelrara.publicinspectcd.website.WebsiteDAO;
import cn.com.pelrara.publicinspectcd.workguide.WorkGuideDAO;
import cn.com.pelrara.publicinspectcd.workguide.WorkGuideTypeBO;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NearBySearchAsyTask {
	
	/**
	 * 异步加载案件数量
	 */
	public static class LoadPublicReportNum extends AsyncTask<String, String, String> {
		private String TAG = "[LoadPublicReportNum]";
		private String telphone;
		private GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish;
		/**
		 * Comma-joined triple of counts such as "4,0,2", built in doInBackground; it stays null
		 * when the server list is null or empty, and the callback then receives null.
		 */
		private String res;

		public LoadPublicReportNum(GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish, String telphone) {
			this.telphone = telphone;
			this.onGetNumsFinish = onGetNumsFinish;
		}

		@Override
		protected String doInBackground(String... params) {
			// Local mode counts report types 1, 2 and 3 in three separate queries, while server
			// mode takes all three counts from the first CaseStatInfoBO only and ignores any later
			// entries.
			if (SysConfig.isDBdata()) {
				// 获取上报数量
				res = CaseDAO.getReportListCountFromDB(1) + "," + CaseDAO.getReportListCountFromDB(2) + "," + CaseDAO.getReportListCountFromDB(3);
			} else {
				List<CaseStatInfoBO> tempRes = CaseDAO.getReportListStatInfo(telphone);
				if (tempRes == null || tempRes.size() == 0) {
					Logger.warn(TAG, "获取公众上报数量失败");
				} else
					res = tempRes.get(0).getReportCount() + "," + tempRes.get(0).getSuggestCount() + "," + tempRes.get(0).getAdviceCount();

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The callback is optional; a null callback means the fetched value is simply dropped.
			if (onGetNumsFinish != null) {
				onGetNumsFinish.onFinish(res);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 异步加载周边POI数量
	 */
	public static class LoadNearByPOInum extends AsyncTask<String, String, String> {
		private String TAG = "[LoadNearByPOInum]";
		private GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish;
		private String res;

		public LoadNearByPOInum(GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish) {
			this.onGetNumsFinish = onGetNumsFinish;
		}

		@Override
		protected String doInBackground(String... params) {

			// params are read as radius, X and Y, with 5000 and -1 as the defaults handed to
			// TypeConvert.parseInt; the server's answer is kept as the raw string.
			res = PublicPOIDAO.getPublicPOINumsFromServer(TypeConvert.parseInt((params[0]), 5000), TypeConvert.parseInt((params[1]), -1), TypeConvert.parseInt((params[2]), -1));
			// A null or empty answer is only logged, and the callback below still receives it
			// unchanged.
			if (res == null || res.equals(""))
				Logger.warn(TAG, "获取周边POI数量失败");
					
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (onGetNumsFinish != null) {
				onGetNumsFinish.onFinish(res);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 异步加载周边POI数据
	 */
	public static class LoadNearByPOIS extends AsyncTask<String, String, String> {
		private String TAG = "[LoadNearByPOIS]";
		private NearBySearchActivity.IOnGetDataFinish onGetDataFinish;
		/**
		 * OverlayItem markers returned by the DAO; handed to the callback as is, and null if the
		 * DAO returned null.
		 */
		private List<OverlayItem> data;

		public LoadNearByPOIS(NearBySearchActivity.IOnGetDataFinish onGetDataFinish) {
			this.onGetDataFinish = onGetDataFinish;
		}

		@Override
		protected String doInBackground(String... params) {
			
			// A type code starting with "1" selects the '案件' records and any other code selects
			// '机构', passing the quoted literal to the DAO. Local mode searches around
			// SysConfig.getMapCenter() and ignores params[3] and params[4].
			if (SysConfig.isDBdata()) {
				if(params[0].startsWith("1"))
					data = PublicPOIDAO.getPublicPOIbyType("'案件'", SysConfig.getMapCenter(), TypeConvert.parseInt((params[1]), 5000), TypeConvert.parseInt(( params[2]), 50));
				else 
					data = PublicPOIDAO.getPublicPOIbyType("'机构'", SysConfig.getMapCenter(), TypeConvert.parseInt((params[1]), 5000), TypeConvert.parseInt(( params[2]), 50));
				
			} else {
				// Server mode passes the raw type code, radius (default 5000), limit (default 50),
				// X and Y (default -1), and only this branch logs an empty result.
				data = PublicPOIDAO.getPublicPOIbyTypeFromServer(params[0], TypeConvert.parseInt((params[1]), 5000), TypeConvert.parseInt(( params[2]), 50), TypeConvert.parseInt((params[3]), -1), TypeConvert.parseInt((params[4]), -1));
				if (data == null || data.size() == 0)
					Logger.warn(TAG, "获取周边POI数据为空");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (onGetDataFinish != null) {
				onGetDataFinish.onFinish(data);
			}
			super.onPostExecute(result);
		}
	}

	
	/**
	 * 异步加载周边POI数量和数据
	 */
	public static class LoadNearbyPOINumsAndData extends AsyncTask<String, String, String> {
		private static final String TAG = "[LoadNearbyPOINumsAndData]";
		private IMapRadarItem.CallBackOnGetData callback;
		/**
		 * Allocated in the constructor so the callback always gets a non-null list, empty when no
		 * markers were loaded.
		 */
		private List<GeoPoint> res;
		private List<OverlayItem> data;
		/**
		 * Stays 0 whenever the count cannot be read for typeID.
		 */
		private int poiCount=0; 

		public LoadNearbyPOINumsAndData(IMapRadarItem.CallBackOnGetData callback) {
			res=new ArrayList<GeoPoint>();
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... params) {

			// 周边类型（数据字典）, 半径, 展示数量限制, X值, Y值
			int typeID = TypeConvert.parseInt((params[0]), 0);

			// Same prefix rule as LoadNearByPOIS: "1…" means '案件', anything else '机构'.
			if (params[0].startsWith("1")) {

				if (SysConfig.isDBdata()) {
					// The count is taken over the whole radius and ignores the display limit, so
					// poiCount can exceed the number of points returned.
					data = PublicPOIDAO.getPublicPOIbyType("'案件'", SysConfig.getMapCenter(), TypeConvert.parseInt((params[1]), 5000), TypeConvert.parseInt((params[2]), 10));
					poiCount = PublicPOIDAO.getPublicPOINumbyType("'案件'", SysConfig.getMapCenter(), TypeConvert.parseInt((params[1]), 5000));
				} else {
					// 加载点的数据(服务商提供的接口)
					data = PublicPOIDAO.getPublicPOIbyTypeFromServer(params[0], TypeConvert.parseInt((params[1]), 5000), TypeConvert.parseInt((params[2]), 10), TypeConvert.parseInt((params[3]), -1), TypeConvert.parseInt((params[4]), -1));
					// 加载服务商提供周边类型POI数量接口
					String temp = PublicPOIDAO.getPublicPOINumsFromServer(TypeConvert.parseInt(params[1], 5000), TypeConvert.parseInt(params[3], -1), TypeConvert.parseInt(params[4], -1));
					// Example: temp "12,3,7" with typeID 2 gives res[2] = "7" and poiCount 7; with
					// typeID 3 the bound check 2 >= 3 fails and poiCount stays 0.
					poiCount = 0;
					if (temp != null) {
						// This local array shadows the GeoPoint field res, which is not touched
						// here.
						String[] res = temp.split(",");
						if (res != null && res.length - 1 >= typeID && res[typeID] != null)
							poiCount = TypeConvert.parseInt((res[typeID]), 0);
					}

				}
				try {
					// Delays the callback by 2 seconds in this branch and by 3 seconds in the
					// other; an interrupt only prints the trace and the task continues.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				if (SysConfig.isDBdata()) {
					// The local branch defaults the limit to 50, while the server call below
					// defaults it to 10.
					data = PublicPOIDAO.getPublicPOIbyType("'机构'", SysConfig.getMapCenter(), TypeConvert.parseInt((params[1]), 5000), TypeConvert.parseInt((params[2]), 50));
					poiCount = PublicPOIDAO.getPublicPOINumbyType("'机构'", SysConfig.getMapCenter(), TypeConvert.parseInt((params[1]), 5000));
				} else {
					data = PublicPOIDAO.getPublicPOIbyTypeFromServer(params[0], TypeConvert.parseInt((params[1]), 5000), TypeConvert.parseInt((params[2]), 10), TypeConvert.parseInt((params[3]), -1), TypeConvert.parseInt((params[4]), -1));
					// 加载服务商提供周边类型POI数量接口
					String temp = PublicPOIDAO.getPublicPOINumsFromServer(TypeConvert.parseInt(params[1], 5000), TypeConvert.parseInt(params[3], -1), TypeConvert.parseInt(params[4], -1));
					poiCount = 0;
					if (temp != null) {
						String[] res = temp.split(",");
						if (res != null && res.length - 1 >= typeID && res[typeID] != null)
							poiCount = TypeConvert.parseInt((res[typeID]), 0);
					}
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Logger.debug(TAG, "poiCount: "+ poiCount);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Runs on the UI thread and reduces each marker to its GeoPoint; the callback receives
			// the count together with these points.
			if (data != null)
				for (OverlayItem item : data) {
					res.add(item.getPoint());
				}
			if (callback != null) {
				callback.onFinish(poiCount, res);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 异步加载工作指南
	 */
	public static class LoadWorkGuide extends AsyncTask<String, String, String> {
		private String TAG = "[LoadWorkGuide]";
		private GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish;
		private List<WorkGuideTypeBO> res;

		public LoadWorkGuide(GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish) {
			this.onGetNumsFinish = onGetNumsFinish;
		}

		@Override
		protected String doInBackground(String... params) {

			// The list is passed on even when null or empty; the warning is the only sign of
			// failure.
			res = WorkGuideDAO.getWorkGuideTypeList("", 0, 0, 0);
			if (res == null || res.size() == 0) {
				Logger.warn(TAG, "获取办事指南失败");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (onGetNumsFinish != null) {
				onGetNumsFinish.onFinish(res);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 异步加载办事指南
	 */
	public static class LoadConductProcess extends AsyncTask<String, String, String> {
		private String TAG = "[LoadWorkGuide]";
		private GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish;
		private List<ConductProcessBO> res;

		public LoadConductProcess(GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish) {
			this.onGetNumsFinish = onGetNumsFinish;
		}

		@Override
		protected String doInBackground(String... params) {

			// Same shape as LoadWorkGuide, but it reads ConductProcessDAO and delivers
			// ConductProcessBO items.
			res = ConductProcessDAO.getConductProcessList("", 0, 0, 0);
			if (res == null || res.size() == 0) {
				Logger.warn(TAG, "获取办事指南失败");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (onGetNumsFinish != null) {
				onGetNumsFinish.onFinish(res);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 异步加载服务商信息
	 */
	public static class LoadServerInfo extends AsyncTask<String, String, String> {
		private String TAG = "[LoadWorkGuide]";
		private GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish;
		private List<ServerTypeBO> res;

		public LoadServerInfo(GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish) {
			this.onGetNumsFinish = onGetNumsFinish;
		}

		@Override
		protected String doInBackground(String... params) {

			// Same shape again, delivering ServerTypeBO items from ServerDAO.
			res = ServerDAO.getServerTypeList("", 0, 0, 0);
			if (res == null || res.size() == 0) {
				Logger.warn(TAG, "获取服务商信息失败");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (onGetNumsFinish != null) {
				onGetNumsFinish.onFinish(res);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 异步加载常用搜索信息
	 */
	public static class LoadCommonSearch extends AsyncTask<String, String, String> {
		private String TAG = "[LoadWorkGuide]";
		private GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish;
		private List<WebsiteBO> res;

		public LoadCommonSearch(GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish) {
			this.onGetNumsFinish = onGetNumsFinish;
		}

		@Override
		protected String doInBackground(String... params) {

			// Requests with arguments 0 and 5 and delivers the WebsiteBO list through the shared
			// IOnGetNumsFinish callback.
			res = WebsiteDAO.getServerPOIList(0, 5);
			if (res == null || res.size() == 0) {
				Logger.warn(TAG, "获取办事指南失败");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (onGetNumsFinish != null) {
				onGetNumsFinish.onFinish(res);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 异步加载最新在线法律
	 */
	public static class LoadLatestOnlineLaws extends AsyncTask<String, String, String> {
		private String TAG = "[LoadPublicReportNum]";
		private GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish;
		private Hashtable<String, Object> res;

		public LoadLatestOnlineLaws(GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish) {
			this.onGetNumsFinish = onGetNumsFinish;
		}
	
		@Override
		protected String doInBackground(String... params) {
			
			// Differs from LoadLatestOnlineNews only in the first argument, 1 instead of 0; both
			// pass 0 and 3 for the rest.
			res = (new HomeNewsDAO()).getNewsFromServivce(1, 0, 3);
			if (res == null || res.size() == 0) {
				Logger.warn(TAG, "获取法律失败");
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (onGetNumsFinish != null) {
				onGetNumsFinish.onFinish(res);
			}
			super.onPostExecute(result);
		}
	}
	
	
	
	/**
	 * 异步加载最新在线新闻
	 */
	public static class LoadLatestOnlineNews extends AsyncTask<String, String, String> {
		private String TAG = "[LoadPublicReportNum]";
		private GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish;
		private Hashtable<String, Object> res;

		public LoadLatestOnlineNews(GeneralSearchFragment.IOnGetNumsFinish onGetNumsFinish) {
			this.onGetNumsFinish = onGetNumsFinish;
		}
	
		@Override
		protected String doInBackground(String... params) {
			
			// The result Hashtable is forwarded as is; an empty or null table is only logged.
			res = (new HomeNewsDAO()).getNewsFromServivce(0, 0, 3);
			if (res == null || res.size() == 0) {
				Logger.warn(TAG, "获取新闻失败");
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (onGetNumsFinish != null) {
				onGetNumsFinish.onFinish(res);
			}
			super.onPostExecute(result);
		}
	}


}
