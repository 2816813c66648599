/*
 * Runs as a bound service that creates the map manager, one POI search object and a location
 * client when created. It stops the client and destroys the manager when destroyed. Each fix is
 * kept as the last location and written to shared preferences. It is then broadcast as
 * locate_success when that is switched on, and passed to the static locateFinish callback.
 * requestSearch starts one nearby POI search per key through the shared search listener. The
 * results are collected in pois, which backs the picker list that getListLayout builds, and
 * searchfinish is broadcast once the listener reports the last key. Clients reach the service
 * through MyBinder.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.home.ChooseCityActivity;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.util.sharedpref.ValueKeys;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位服务: keeps the device location, the shared map manager and search object, and the POI
 * picker list of report.LocationActivity.
 */
public class LocateService extends Service {
	public static final String ACTION_LOCATE_SUCCESS = "cn.com.pelrara.publicinspectcd.generalsearch.locateService.locate_success";
	public static final String ACTION_SEARCH_FINISH = "cn.com.pelrara.publicinspectcd.generalsearch.searchfinish";

	/** Called on every fix; the screen in front sets it. */
	public static ILocateFinish locateFinish;
	/**
	 * This flag is static, so a screen can switch the locate_success broadcast on or off before or
	 * after binding, and it applies to every later fix.
	 */
	private static boolean sendBroadcast = false;

	private final IBinder binder = new MyBinder();
	private BMapManager mBMapMan;
	private MKSearch mMKSearch;
	private MySearchListener searchListener;
	private LocationClient mLocClient;
	/**
	 * Stays null until the first fix arrives, and getLastGeoPoint returns null until then.
	 */
	private BDLocation lastLocation;

	// POI picker list
	public View listLayout;
	private AdapterView.OnItemClickListener onListViewClick;
	/**
	 * poiAdapter reads this same list, so each change to it here is followed by
	 * notifyDataSetChanged.
	 */
	private final List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
	private POILocationAdapter poiAdapter;

	public interface ILocateFinish {
		void onfinish(BDLocation location);
	}

	public class MyBinder extends Binder {
		public LocateService getService() {
			return LocateService.this;
		}
	}

	public static void setSendBroadcast(boolean send) {
		sendBroadcast = send;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapMan = new BMapManager(this);
		mMKSearch = new MKSearch();
		searchListener = new MySearchListener();
		// The search listener is handed to MKSearch here, so requestSearch later steers multi-key
		// searches by setting state on this listener.
		mMKSearch.init(mBMapMan, searchListener);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				onLocated(location);
			}
		});
		// start begins the client, and requestLocation asks for a first fix at once; fixes arrive
		// through onLocated.
		mLocClient.start();
		mLocClient.requestLocation();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		mLocClient.stop();
		mBMapMan.destroy();
		super.onDestroy();
	}

	private void onLocated(BDLocation location) {
		lastLocation = location;
		// A null city code or name is stored as "". The coordinates are stored as E6 integer
		// strings, truncated toward zero, e.g. a latitude of 30.6612345 gives "30661234".
		SharedPrefTool.setValueArray(SPKeys.SP_LOCATE_CITY,
				new String[] { ValueKeys.LOCATE_CITY_CODE, ValueKeys.LOCATE_CITY_NAME,
						ValueKeys.LOCATE_CITY_LATITUDE, ValueKeys.LOCATE_CITY_LONGITUDE },
				new String[] { nz(location.getCityCode()), nz(location.getCity()),
						(int) (location.getLatitude() * 1E6) + "", (int) (location.getLongitude() * 1E6) + "" });
		if (sendBroadcast) {
			Intent intent = new Intent(ACTION_LOCATE_SUCCESS);
			// The broadcast carries the city values as the fix gives them, so they can be null
			// here, unlike the preference copy.
			intent.putExtra("city", new ChooseCityActivity.CityBo(location.getCityCode(), location.getCity()));
			sendBroadcast(intent);
		}
		if (locateFinish != null)
			locateFinish.onfinish(location);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** Asks for a fix now; it arrives through locateFinish. */
	public void requestLocation() {
		mLocClient.requestLocation();
	}

	public BDLocation getLastLocation() {
		return lastLocation;
	}

	public GeoPoint getLastGeoPoint() {
		if (lastLocation == null)
			return null;
		// Converts to E6 integers by truncation, e.g. a longitude of 104.0656789 becomes
		// 104065678.
		return new GeoPoint((int) (lastLocation.getLatitude() * 1E6), (int) (lastLocation.getLongitude() * 1E6));
	}

	public BMapManager getmBMapMan() {
		return mBMapMan;
	}

	public MKSearch getmMKSearch() {
		return mMKSearch;
	}

	public MySearchListener getSearchListener() {
		return searchListener;
	}

	/**
	 * Searches each key around center; the results fill the picker list, and the searchfinish
	 * broadcast goes out when the last key has answered.
	 */
	public void requestSearch(final String[] keys, GeoPoint center, int radius) {
		// Old results are dropped and the list redrawn before any new search starts.
		pois.clear();
		if (poiAdapter != null)
			poiAdapter.notifyDataSetChanged();
		searchListener.setMutiSerach(true);
		// The key index starts at 0, and the finish broadcast goes out when the index passed to
		// onfinish reaches keys.length, e.g. with 3 keys when it is 3.
		searchListener.setKeyIndex(0);
		searchListener.setCaller(new MySearchListener.MutiPoiSearchCaller() {
			@Override
			public void onfinish(List<MKPoiInfo> found, int keyIndex) {
				if (found != null)
					pois.addAll(found);
				if (poiAdapter != null)
					poiAdapter.notifyDataSetChanged();
				if (keyIndex >= keys.length) {
					searchListener.setMutiSerach(false);
					sendBroadcast(new Intent(ACTION_SEARCH_FINISH));
				}
			}
		});
		// Every search is started right away, without waiting for earlier keys to answer.
		for (String key : keys)
			mMKSearch.poiSearchNearBy(key, center, radius);
	}

	public void setOnListViewClick(AdapterView.OnItemClickListener listener) {
		onListViewClick = listener;
	}

	/** The picker list (R.layout.choose_locationlist), built once per listLayout reset. */
	public View getListLayout(Context ctx) {
		// The layout is built once and reused until listLayout is set back to null. Before it
		// exists poiAdapter is null, so results collect in pois with no view to notify.
		if (listLayout == null) {
			listLayout = LayoutInflater.from(ctx).inflate(R.layout.choose_locationlist, null);
			ListView listView = (ListView) listLayout.findViewById(R.id.choose_location_listview);
			poiAdapter = new POILocationAdapter(ctx, pois);
			listView.setAdapter(poiAdapter);
			// The click is forwarded to onListViewClick as it stands at click time, so
			// setOnListViewClick can be called before or after the list is built.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (onListViewClick != null)
						onListViewClick.onItemClick(parent, view, position, id);
				}
			});
		}
		return listLayout;
	}
}
