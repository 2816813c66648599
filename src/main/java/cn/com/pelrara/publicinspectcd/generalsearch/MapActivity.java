/*
 * Shows a map screen that reuses the map manager and POI searcher held by
 * `MainActivity.locateService`. `onCreate` runs `initMap`, `initView` and `initLocate` in that
 * order, because the view setup registers a listener with the manager and the location overlay
 * needs the map view. The map is centred on `SysConfig.getMapCenter()` or on coordinates passed in
 * the intent. Position fixes arrive through the static `LocateService.locateFinish` hook, which
 * this activity sets while resumed and clears on pause. A pull button and sliding panels are
 * driven by the `mapNowStatus` state machine and by translate animations.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MapActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Overwritten in `onCreate` from `SysConfig.isDBdata()`. When true, the location callback
	 * reads coordinates from shared preferences instead of the fix, and the locate button animates
	 * to the configured centre.
	 */
	public static boolean IS_TEST = false;
	private static final String TAG = "[MapActivity]";

	public enum MapStatus {
		AUTO, SEARCH, SEARCH_RES,
	};

	/**
	 * Slide offsets in pixels for the panel animations. For example, `getPanelIn(false, …)` starts
	 * the panel 435 px to the right of its final place.
	 */
	private static final int X_LEFT_PIX = -435;
	private static final int X_RIGHT_PIX = 435;
	private static final int Y_DOWN_PIX = -435;
	private static final int Y_UP_PIX = 435;
	// 百度MapAPI的管理类
	private BMapManager mBMapMan;
	// 是否是第一次定位
	protected boolean isFirstLoc = true;
	// 是否是首次获取地图截图
	protected boolean isGetCurrentMap = false;

	public StepLoadListView searchListView;
	public LinearLayout searchListViewPanel, mapPoiSimpleInfo;

	public View poiSimpleInfo;
	protected RelativeLayout rl_tile, rl_bus_tiel;
	// 定位图层
	protected LocationOverlay myOverLay;
	// 定位相关
	public LocateService locateService;
	protected LocationData locData;
	protected MKSearch mMKSearch;
	public BDLocation myLocatoin;// 定位到的位置

	// UI相关
	private ImageView mapZoomIn, mapZoomOut, mapLocation;
	public MyMapView mapView;
	private MKMapViewListener mapViewListener;
	private View pullImg;
	// 地图当前的状态机
	private MapStatus mapNowStatus = MapStatus.AUTO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IS_TEST = SysConfig.isDBdata();
		// `initMap` must run before `initView`, since `regMapViewListener` needs `mBMapMan`;
		// `initLocate` comes last because it wraps `mapView`.
		initMap();
		initView();
		initLocate();
	}

	/**
	 * 初始化定位，个人位置显示
	 */
	private void initLocate() {
		// The overlay is only added to the map on the first location callback, so no position is
		// drawn until a fix arrives.
		myOverLay = new LocationOverlay(mapView);
		myOverLay.enableCompass();
		// A static hook, so only the last activity to assign it receives location results.
		LocateService.locateFinish = locateFinish;
	}

	/**
	 * 当前位置搜索
	 * 
	 * @param searchKey
	 * @param curLocation
	 * @param size
	 */
	public void requestSearch(String searchKey, GeoPoint curLocation, int size) {
		// Returns at once; the nearby results are handled by whatever listener the shared
		// `MKSearch` from `LocateService` carries, not by this method.
		mMKSearch.poiSearchNearBy(searchKey, curLocation, size);
	}

	private void initMap() {
		// Precondition: `MainActivity` must already have created the static `locateService`, or
		// the next line throws `NullPointerException`.
		locateService = MainActivity.locateService;
		mBMapMan = locateService.getmBMapMan();
		mMKSearch = locateService.getmMKSearch();
	}

	private void initView() {
		setContentView(R.layout.mapfragment);
		rl_tile = (RelativeLayout) findViewById(R.id.map_title);
		rl_bus_tiel = (RelativeLayout) findViewById(R.id.map_bus_title);
		// 地图初始化
		mapView = (MyMapView) findViewById(R.id.map_view);
		// 地图放大缩小
		mapZoomIn = (ImageView) findViewById(R.id.map_zoomin);
		mapZoomOut = (ImageView) findViewById(R.id.map_zoomout);
		// 地图定位
		mapLocation = (ImageView) findViewById(R.id.map_imgLocate);
		buildTitle("地图浏览", false, null);

		pullImg = findViewById(R.id.pull_img);
		// Hidden until `setPullImgState` or `switchToStatus` shows it with a label.
		pullImg.setVisibility(View.GONE);
		pullImg.setOnClickListener(this);
		// 下面为控制按钮的事件定义
		View.OnClickListener myToolListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.map_imgLocate:// 定位当前位置
					requestLocClick(false);
					break;
				case R.id.map_zoomout:// 缩小地图
					mapView.getController().zoomOut();
					break;
				case R.id.map_zoomin:// 放大地图
					mapView.getController().zoomIn();
					break;
				default:
					break;
				}
			}
		};
		mapZoomIn.setOnClickListener(myToolListener);
		mapZoomOut.setOnClickListener(myToolListener);
		mapLocation.setOnClickListener(myToolListener);
		mapViewListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}

			@Override
			public void onGetCurrentMap(Bitmap arg0) {
				Logger.info(MapActivity.TAG, "地图截图成功");
			}

			@Override
			public void onClickMapPoi(MapPoi poiInfo) {
			}

			@Override
			public void onMapLoadFinish() {
				Logger.info(MapActivity.TAG, "地图初始化加载完成");
			}

			@Override
			public void onMapAnimationFinish() {
			}

		};
		// These callbacks only log; registration uses the manager taken from `locateService` in
		// `initMap`.
		mapView.regMapViewListener(mBMapMan, mapViewListener);
		mapView.getController().enableClick(true);
		if (IS_TEST)
			mapView.getController().setCenter(SysConfig.getMapCenter());
		else
			mapView.getController().setCenter(SysConfig.getMapCenter());

		Intent intent = getIntent();
		if (null != intent) {
			// `coordinateX` is used as longitude and `coordinateY` as latitude, converted to
			// microdegrees. For example, X=104.06 and Y=30.67 give `GeoPoint(30670000,
			// 104060000)`. Only values above zero override the centre, so the -1.0 default keeps
			// the configured one.
			double coordinateX = intent.getDoubleExtra("coordinateX", -1.0);
			double coordinateY = intent.getDoubleExtra("coordinateY", -1.0);
			if (coordinateX > 0 && coordinateY > 0) {
				GeoPoint centerPoint = new GeoPoint(
						(int) (coordinateY * 1E6), (int) (coordinateX * 1E6));
				mapView.getController().setCenter(centerPoint);
			}
		}

		// Zoom is set to 16 whichever centre was chosen.
		mapView.getController().setZoom(16);
	}

	public void requestLocClick(boolean isGetCurrentMap) {
		// `getLastLocation` is read right after the request, so the position used here is whatever
		// `LocateService` already holds; new fixes reach `locateFinish` separately.
		locateService.requestLocation();
		myLocatoin = locateService.getLastLocation();
		// A missing location, or a location type code of 162 or higher, shows the failure toast
		// and leaves the map where it is.
		if(myLocatoin==null || myLocatoin.getLocType()>=162) {
			Toast.makeText(this, "定位失败，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (IS_TEST) {
			mapView.getController().animateTo(SysConfig.getMapCenter());
		} else if (myLocatoin == null) {
			Toast.makeText(this, "定位失败，请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			// Degrees are scaled by 1e6 and truncated to the integer microdegrees `GeoPoint`
			// takes.
			mapView.getController().animateTo(
					new GeoPoint((int) (myLocatoin.getLatitude() * 1e6), (int) (myLocatoin.getLongitude() * 1e6)));
		}

	}
	
	/**
	 * On the first fix this creates the `LocationData`, binds it to the overlay, and registers the
	 * overlay both with `setLocOverlay` (so `MyMapView.updateMapView` keeps it) and in the overlay
	 * list. Later fixes only update the data.
	 */
	protected LocateService.ILocateFinish locateFinish = new LocateService.ILocateFinish() {
		@Override
		public void onfinish(BDLocation location) {
			myLocatoin = location;
			if (locData == null) {
				locData = new LocationData();
				myOverLay.setData(locData);
				mapView.setLocOverlay(myOverLay);
				mapView.getOverlays().add(myOverLay);
			}
			if (IS_TEST) {
				// In test mode the stored preference strings are parsed as integers, with -1 when
				// a value is missing.
				locData.latitude = TypeConvert.parseInt(SharedPrefTool.getValue(
						"SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "-1"), -1);
				locData.longitude = TypeConvert.parseInt(SharedPrefTool.getValue(
						"SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "-1"), -1);
			} else {
				locData.latitude = myLocatoin.getLatitude();
				locData.longitude = myLocatoin.getLongitude();
			}
			// Direction and accuracy always come from the real fix, even in test mode.
			locData.direction = myLocatoin.getDerect();
			locData.accuracy = myLocatoin.getRadius();
			myOverLay.setData(locData);
			// The map must be refreshed so the overlay redraws with the new data.
			mapView.refresh();
		}
	};

	@Override
	public void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		// Detached so fixes are not applied to a paused map; `onResume` restores it.
		LocateService.locateFinish = null;
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		LocateService.locateFinish = locateFinish;
		mapView.onResume();
		super.onResume();
	}

	public void buildTitle(String title, boolean backShow, String backText) {
		buildTitle(title, backShow, backText, null);
	}

	public void buildTitle(String title, boolean backShow, String backText,
			View.OnClickListener backOcl) {
		// The title views come from the `mapfragment` layout, so this must be called after
		// `setContentView`.
		Button backButton = (Button) findViewById(R.id.map_title_back);
		TextView titleTV = (TextView) findViewById(R.id.map_title_txt);
		titleTV.setText(title);
		if (backShow) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setText(backText);
			// Without a listener, the back button simply finishes this activity.
			if (null != backOcl)
				backButton.setOnClickListener(backOcl);
			else {
				backButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MapActivity.this.finish();
					}
				});
			}
		} else {
			backButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Only the pull button uses this listener. In AUTO and SEARCH it does nothing. In SEARCH_RES
	 * it toggles the result panel. A visible panel slides out right, the POI info shows and the
	 * button reads "列表". A hidden panel slides in, the info hides and the button reads "地图".
	 * `searchListViewPanel` must be assigned before SEARCH_RES is entered.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pull_img:
			if (mapNowStatus == MapStatus.AUTO) {
				return;
			} else if (mapNowStatus == MapStatus.SEARCH) {
				return;
			} else if (mapNowStatus == MapStatus.SEARCH_RES) {
				if (searchListViewPanel.getVisibility() != View.GONE) {
					getPanelOut(false, searchListViewPanel);
					if (mapPoiSimpleInfo != null) {
						mapPoiSimpleInfo.setVisibility(View.VISIBLE);
					}
					setPullImgState(2);
					// 地图必须做一次refresh()操作来确保显示的是正确的(位与当前中心点的)
					mapView.refresh();
				} else {
					getPanelIn(false, searchListViewPanel);
					if (mapPoiSimpleInfo != null) { // 当为空时，表示所在地图界面没有这个view，不用报错
						mapPoiSimpleInfo.setVisibility(View.GONE);
					}
					setPullImgState(0);
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置下拉图标的状态
	 * 
	 * @param state
	 *            0 地图 1 搜索 2 列表 其他 隐藏
	 */
	public void setPullImgState(int state) {
		Logger.info(MapActivity.TAG, "state:" + state);
		// Any value other than 0, 1 or 2 hides the button; `switchToStatus` uses 100 for this.
		switch (state) {
		case 0:
			((Button) pullImg).setText("地图");
			pullImg.setVisibility(View.VISIBLE);
			pullImg.setEnabled(true);
			break;
		case 1:
			((Button) pullImg).setText("搜索");
			pullImg.setVisibility(View.VISIBLE);
			pullImg.setEnabled(true);
			break;
		case 2:
			((Button) pullImg).setText("列表");
			pullImg.setVisibility(View.VISIBLE);
			pullImg.setEnabled(true);
			break;
		default:
			pullImg.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * First the old status is undone, then the new one applied, and the later call wins. For
	 * example, SEARCH to AUTO calls state 0 then 100, leaving the button hidden. SEARCH_RES to
	 * SEARCH hides it and nothing shows it again.
	 */
	public void switchToStatus(MapStatus newStatus) {
		// 收起当前模式的一些属性表现
		if (mapNowStatus == MapStatus.SEARCH) {
			setPullImgState(0);
		} else if (mapNowStatus == MapStatus.SEARCH_RES) {
			setPullImgState(100);
		}
		// 准备进入新的状态
		if (newStatus == MapStatus.AUTO) {
			setPullImgState(100);
		} else if (newStatus == MapStatus.SEARCH_RES) {
			setPullImgState(0);
		}
		// 已经成功切换到该状态
		mapNowStatus = newStatus;
	}

	public List<Object> parsePOI(String poiJsonStr) {
		JSONTokener jsonParser = new JSONTokener(poiJsonStr);
		JSONObject poiJson;
		try {
			// 获取Json的最外层框架
			poiJson = new JSONObject(jsonParser);
			// 获取POI数组
			JSONArray poiArray = poiJson.getJSONArray("p");
			// 对上面的父节点中的子节点遍历
			for (int i = 0; i < poiArray.length(); i++) {
				// 获取该POI节点的全部属性
				JSONObject jsonObj = poiArray.optJSONObject(i);
				System.out.println("------------------------------------------");
				System.out.println(jsonObj.getString("addr"));
				System.out.println(jsonObj.getString("y"));
				System.out.println(jsonObj.getString("x"));
				System.out.println(jsonObj.getString("dis"));
				System.out.println(jsonObj.getString("tel"));
				System.out.println(jsonObj.getString("name"));
			}
		} catch (JSONException jsone) {
			Logger.error(MapActivity.TAG, "解析POI信息失败:  " + jsone.getMessage());
		}
		return null;
	}

	public void getPanelIn(boolean isLeftIn, View panel) {
		// Brought to front so the panel draws above the map; `fillAfter` keeps it at the
		// animation's end position.
		panel.bringToFront();
		Animation amIn;
		if (isLeftIn) {

			amIn = new TranslateAnimation(X_LEFT_PIX, 0, 0, 0);
			amIn.setDuration(300);
			amIn.setFillEnabled(true);
			amIn.setFillAfter(true);
		} else {
			amIn = new TranslateAnimation(X_RIGHT_PIX, 0, 0, 0);
			amIn.setDuration(300);
			amIn.setFillEnabled(true);
			amIn.setFillAfter(true);
		}
		panel.startAnimation(amIn);
		panel.setVisibility(View.VISIBLE);
	}

	public void getPanelOut(boolean isLeftOut, View panel) {
		Animation amOut;
		if (isLeftOut) {
			amOut = new TranslateAnimation(0, X_LEFT_PIX, 0, 0);
			amOut.setDuration(300);
		} else {
			amOut = new TranslateAnimation(0, X_RIGHT_PIX, 0, 0);
			amOut.setDuration(300);
		}
		panel.startAnimation(amOut);
		// Visibility is set to GONE as the animation starts; without fill, the view is hidden at
		// its original position.
		panel.setVisibility(View.GONE);
	}

	public void getPanelDownOut(boolean isDownOut, View panel) {
		Animation amOut;
		if (isDownOut) {
			// `isDownOut` true moves +435 px on y, which is downward in view coordinates; false
			// moves it upward.
			amOut = new TranslateAnimation(0, 0, 0, Y_UP_PIX);
			amOut.setDuration(300);
		} else {
			amOut = new TranslateAnimation(0, 0, 0, Y_DOWN_PIX);
			amOut.setDuration(300);
		}
		panel.startAnimation(amOut);
		panel.setVisibility(View.GONE);
	}

	public void getPanelDownIn(boolean isDownIn, View panel) {
		Animation amIn;
		if (isDownIn) {
			// Mirrors `getPanelDownOut`: true enters from 435 px below, false from 435 px above.
			amIn = new TranslateAnimation(0, 0, Y_UP_PIX, 0);
			amIn.setDuration(300);
		} else {
			amIn = new TranslateAnimation(0, 0, Y_DOWN_PIX, 0);
			amIn.setDuration(300);
		}
		panel.startAnimation(amIn);
		panel.setVisibility(View.VISIBLE);
	}
}
