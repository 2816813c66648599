/*
 * Shows a slide-out menu of search categories beside a map, and for the chosen category runs a
 * background nearby-POI load, then plots the results as map markers and as a list. onCreate wires
 * things in a fixed order: initMap supplies the map manager that initView needs, and initView
 * creates the map view and title button used by initLocate and the scroll-view setup. Picking a
 * menu row replaces mySearchItem and a fresh task, and startSearchData runs it. The task's
 * callback stores the results in data and calls makeUpContentsPanel. Tapping a list row or a
 * marker goes through updateMarker and buildPoiInfopanel, which enlarge one marker and fill the
 * bottom info panel.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.generalsearch.GeneralSearchFragment.SearchItem;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.MenuHorizontalScrollView;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;
import cn.com.pelrara.publicinspectcd.widget.callback.SizeCallBackForMenu;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class SwitchActivity extends Activity implements OnClickListener {

	/**
	 * Prefix passed to every Logger call in this class.
	 */
	private String TAG="[SwitchActivity]";

	/**
	 * Taken from the shared LocateService in initMap; only requestSearch uses it.
	 */
	protected MKSearch mMKSearch; // 搜索服务

	private ListView mMenuList;
	private MyItemListAdaptor myItemListAdaptor;
	private MenuHorizontalScrollView mScrollView;
	private Button btnBack;
	private TextView title;
	/**
	 * Starts as the intent extra "key", whose getKey() supplies the menu rows, and is then
	 * replaced by each menu click; getSkey() decides which load runs and how results are shown.
	 */
	private SearchItem mySearchItem;
	private ViewGroup view;
	private TextView titleText;

	public LinearLayout mapPoiSimpleInfo;
	public MyMapView mapView;

	private View pullImg;
	// 地图的工具按钮
	private ImageView mapZoomIn, mapZoomOut, mapLocation;

	//地图的默认大小尺寸的marker
	private Drawable mini;
	private Drawable mid;

	// 屏幕改变的动画大小
	private static final int X_LEFT_PIX = -435;
	private static final int X_RIGHT_PIX = 435;

	private static final int Y_UP_PIX = 435;
	/**
	 * The up/down slide methods use this value and its negation as their vertical travel.
	 */
	private static final int Y_DOWN_PIX = -435;

	// 搜索结果list
	public LinearLayout searchListViewPanel;
	public StepLoadListView searchListView;

	// Baidu Map Var
	private BMapManager mBMapMan;
	/**
	 * One object reused for every fix: locateFinish overwrites its fields and pushes it to
	 * myOverLay again.
	 */
	private LocationData locData;
	private LocationOverlay myOverLay;
	public LocateService locateService;

	// 地图内容视图与当前的位置
	private View contentView;
	public BDLocation myLocatoin;
	protected boolean isFirstLoc = true;
	protected boolean isGetCurrentMap = false;
	// 定义地图状态
	private MapStatus mapNowStatus = MapStatus.AUTO;

	/**
	 * 地图状态
	 * 
	 */
	public enum MapStatus {
		/**
		 * 自动
		 * 
		 */
		AUTO, /** 搜索 */
		SEARCH, /** 搜索结果 */
		SEARCH_RES
	}

	// 一些兴趣点的集合
	private List<OverlayItem> data;
	/**
	 * Rebuilt on each search; searchPublicInspectMap removes the old one from the map first.
	 */
	private BaseItemedOverlay poiOverLay;

	/**
	 * Title button inside the map content view; it is also registered as the scroll view's menu
	 * button.
	 */
	private Button backBtn;


	//数据正在加载
	private ProgressDialog myDataDialog;
	/**
	 * A new task is built per search because an AsyncTask instance can be executed only once.
	 */
	private NearBySearchAsyTask.LoadNearByPOIS loadPOIs;

	/**
	 * Installed as the static LocateService.locateFinish while this activity is resumed; copies
	 * latitude, longitude, direction and radius into locData and redraws the map.
	 */
	private LocateService.ILocateFinish locateFinish = new LocateService.ILocateFinish() {

		@Override
		public void onfinish(BDLocation response) {
			myLocatoin = response;
			locData.latitude = myLocatoin.getLatitude();
			locData.longitude = myLocatoin.getLongitude();
			locData.direction = myLocatoin.getDerect();
			locData.accuracy = myLocatoin.getRadius();
			myOverLay.setData(locData);
			mapView.refresh();
		}
	};

	/**
	 * 地图缩放监控 截图
	 */

	private MKMapViewListener mapViewListener;

	//魔术值
	public static final GeoPoint WUHAN_GEO = new GeoPoint(30457273, 114424659);
	/**
	 * Both are passed to the task as strings, e.g. "5000" and "50".
	 */
	public static int SEARCH_RADIUS = 5000;
	public static int SEARCH_LIMIT = 50;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.nearby_switch_menu, null);
		setContentView(view);

		Intent tempIntent = getIntent();
		// The extra's getKey() is cast raw to a list of SearchItem for the menu; a missing extra
		// makes the next statements throw.
		mySearchItem = (SearchItem) tempIntent.getSerializableExtra("key");

		mMenuList = (ListView) view.findViewById(R.id.nearby_menu_list);

		myItemListAdaptor = new MyItemListAdaptor(this,
				(List) mySearchItem.getKey());
		mMenuList.setAdapter(myItemListAdaptor);

		mScrollView = (MenuHorizontalScrollView) view
				.findViewById(R.id.nearvy_menu_hori_scroll_view);
		// A static field, so it affects every MenuHorizontalScrollView, not just this one.
		MenuHorizontalScrollView.ENLARGE_WIDTH = 100;

		title = (TextView) view.findViewById(R.id.switch_title_txt);

		title.setText(tempIntent.getStringExtra("titieName"));
		btnBack = (Button) view.findViewById(R.id.switch_title_back);
		btnBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SwitchActivity.this.finish();
			}
		});
		btnBack.setVisibility(View.VISIBLE);
		// initMap must run first because initView registers the map listener with mBMapMan;
		// initView must precede initLocate and the menu setup, which use mapView, contentView and
		// backBtn.
		initMap();

		initView();
		initLocate();

		// 设置菜单布局
		View leftView = new View(this);
		leftView.setBackgroundColor(0);
		View[] children = new View[] { leftView, contentView };
		mScrollView.initViews(children, new SizeCallBackForMenu(backBtn),
				mMenuList);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mScrollView.clickMenuBtn();
			}
		});

		mScrollView.setMenuBtn(backBtn);
		// clickMenuBtn toggles the menu; startSearchData toggles it once more.
		mScrollView.clickMenuBtn();

		// Created on the UI thread, so dialog dismissals posted to it run there whatever thread
		// delivers onFinish.
		final Handler myHandler=new Handler();
		loadPOIs = getNewAsyTask(myHandler);

		mMenuList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The clicked row becomes the current item so makeUpContentsPanel later
						// uses that category.
						mySearchItem = (SearchItem) arg0
								.getItemAtPosition(arg2);
						loadPOIs = getNewAsyTask(myHandler);
						startSearchData();
					}
				});

		startSearchData();
	}

	private NearBySearchAsyTask.LoadNearByPOIS getNewAsyTask(final Handler myHandler){
		// A null result shows a toast and keeps the old data; otherwise the results are stored and
		// drawn. Both paths dismiss the dialog.
		return new NearBySearchAsyTask.LoadNearByPOIS(new NearBySearchActivity.IOnGetDataFinish() {
			@Override
			public void onFinish(List<OverlayItem> mData) {
				if (mData == null) {
					Toast.makeText(SwitchActivity.this, "获取数据失败",
							Toast.LENGTH_LONG).show();
					disMissDiaLog(myHandler);
				} else {
					data = mData;
					makeUpContentsPanel(mySearchItem);
					disMissDiaLog(myHandler);
				}
			}
			private void disMissDiaLog(Handler myHandler){
				myHandler.post(new Runnable() {
					public void run() {
						if (null != myDataDialog) {
							myDataDialog.dismiss();
						}
					}
				});
			}
		});
	}

	/**
	 * Toggles the menu, then runs the task with arguments [type, radius, limit, lat, lon], e.g.
	 * {"3","5000","50","30457273","114424659"} for "CG_JIGUAN", or "1,2" as the type for
	 * "CG_ANJIAN". Any other key returns before the dialog, so nothing loads.
	 */
	private void startSearchData(){
		mScrollView.clickMenuBtn();
		// 如果是案件 则加载案件数据
		if (mySearchItem.getSkey().equals("CG_ANJIAN")) {
			loadPOIs.execute(new String[]{ "1,2", "" + SEARCH_RADIUS, "" + SEARCH_LIMIT,""+30457273 , ""+114424659  });
		} else if (mySearchItem.getSkey().equals("CG_JIGUAN")) {
			// 否则是查询机关
			loadPOIs.execute(new String[]{"3", "" + SEARCH_RADIUS, "" + SEARCH_LIMIT,""+30457273 , ""+114424659  });
		} else {
			return;
		}

		// 开启进度提示条
		if (myDataDialog == null) {
			myDataDialog = new ProgressDialog(SwitchActivity.this);
			myDataDialog.setTitle("请稍候...");
			myDataDialog.setMessage("正在查询,请稍候...");
			myDataDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (loadPOIs.getStatus() == AsyncTask.Status.RUNNING) {
						loadPOIs.cancel(true);
					}
					SwitchActivity.this.finish();
				}
			});
		}
		myDataDialog.show();
	}


	/**
	 * Registers the location callback; onResume re-registers it and onPause clears it, so the
	 * static slot points here only while the activity is visible.
	 */
	private void initLocate() {
		myOverLay = new LocationOverlay(mapView);
		locData = new LocationData();
		myOverLay.setData(locData);
		LocateService.locateFinish = locateFinish;
		myOverLay.enableCompass();
		mapView.setLocOverlay(myOverLay);
		mapView.updateMapView();
	}


	/**
	 * Delegates to MKSearch; any results arrive through the search listener, not through a return
	 * value.
	 */
	public void requestSearch(String searchKey, GeoPoint location,
			int limit) {
        mMKSearch.poiSearchNearBy(searchKey, location, limit);
    }

	/**
	 * Borrows the manager and search service from the static MainActivity.locateService, which
	 * must already be set up.
	 */
	private void initMap() {
		// 地图
		locateService = MainActivity.locateService;
		mBMapMan = locateService.getmBMapMan();
		mMKSearch = locateService.getmMKSearch();

	}

	/**
	 * poiSimpleInfo is inflated once here and reused by every later buildPoiInfopanel call.
	 */
	private void initView() {
		contentView = LayoutInflater.from(this).inflate(R.layout.mapfragment,
				null);
		mapView = (MyMapView) contentView.findViewById(R.id.map_view);

		mapZoomIn = (ImageView) contentView.findViewById(R.id.map_zoomin);
		mapZoomOut = (ImageView) contentView.findViewById(R.id.map_zoomout);
		mapLocation = (ImageView) contentView.findViewById(R.id.map_imgLocate);

		mini=getResources().getDrawable(R.drawable.mini_marker_red);
		mid=getResources().getDrawable(R.drawable.mid_marker_red);

		searchListViewPanel = (LinearLayout) contentView.findViewById(R.id.map_search_list_panel);
		searchListView = (StepLoadListView) contentView.findViewById(R.id.map_poi_detail_info_listview);
		mapPoiSimpleInfo = (LinearLayout) contentView.findViewById(R.id.map_poi_simple_info);
		poiSimpleInfo = LayoutInflater.from(this).inflate(
		R.layout.map_poi_simple_info_panel, null);

		titleText  = (TextView) contentView.findViewById(R.id.map_title_txt);
		backBtn = (Button) contentView.findViewById(R.id.map_title_back);
		// With no listener given, buildTitle makes backBtn toggle the menu; onCreate later sets an
		// equivalent listener.
		buildTitle("地图浏览", true, null);
		pullImg = contentView.findViewById(R.id.pull_img);
		// Stays hidden until setPullImgState shows it.
		pullImg.setVisibility(View.GONE);
		pullImg.setOnClickListener(this);

		OnClickListener myToolListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.map_zoomout:
					mapView.getController().zoomOut();
					break;
				case R.id.map_zoomin:
					mapView.getController().zoomIn();
					break;
				case R.id.map_imgLocate:
					requestLocClick(false);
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
			public void onClickMapPoi(MapPoi arg0) {

			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
				System.out.println("真的 可以截图么？？");

			}

			@Override
			public void onMapAnimationFinish() {

			}

			@Override
			public void onMapLoadFinish() {

			}
		};
		// Registered before center and zoom are set.
		mapView.regMapViewListener(mBMapMan, mapViewListener);
		mapView.getController().enableClick(true);
		mapView.getController().setCenter(WUHAN_GEO);
		mapView.getController().setZoom(16);
	}

	/**
	 * 获取当前位置
	 */

	public void requestLocClick(boolean isGetcurrenMap) {

		// Asks for a fresh fix but reads the last known one. It animates to WUHAN_GEO only when
		// that fix exists and its type is below 162; the parameter is not read.
		locateService.requestLocation();
		myLocatoin = locateService.getLastLocation();
		if (myLocatoin != null && myLocatoin.getLocType() < 162) {
			mapView.getController().animateTo(WUHAN_GEO);
		}
	}

	@Override
	public void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		// Clearing the static callback keeps location updates from touching this paused activity's
		// map.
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

	/**
	 * Forwards with no listener, so the back button gets the menu-toggle behavior.
	 */
	public void buildTitle(String titleStr, boolean showBack, String backString) {
		buildTitle(titleStr, showBack, backString, null);
	}

	public void buildTitle(String titleStr, boolean showBack,
			String backString, OnClickListener backocl) {
		titleText.setText(titleStr);
		// The button text is set even when it is null or empty.
		if (showBack) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setText(backString);
			if (backocl != null) {
				backBtn.setOnClickListener(backocl);
			} else {
				backBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mScrollView.clickMenuBtn();

					}
				});
			}

		} else {
			backBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Logger.info(TAG,"pull_img");
		switch (v.getId()) {
		case R.id.pull_img:
			if (mapNowStatus == MapStatus.SEARCH_RES) {
				// 默认前一个是搜索列表
				if (searchListViewPanel.getVisibility() != View.GONE) {
					this.getPanelOut(false, searchListViewPanel);
					mapPoiSimpleInfo.setVisibility(View.VISIBLE);
					setPullImgState(2);
					mapView.refresh();
				} else {
					this.getPanelIn(false, searchListViewPanel);
					if (mapPoiSimpleInfo != null)
						mapPoiSimpleInfo.setVisibility(View.GONE);
					setPullImgState(0);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 设置 拉出图标的状态
	 * 
	 * @param state
	 */
	public void setPullImgState(int state) {
		// 当前状态state
		Logger.info(TAG,"state:" + state);
		// States 0, 1 and 2 set a label and show the button enabled; any other value, such as the
		// 100 used by switchToStatus, hides it. pullImg must be a Button for the casts to work.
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
	 * First undoes the old state, then applies the new one: AUTO hides the button, SEARCH_RES
	 * shows state 0, and SEARCH keeps whatever the undo step left. For example, SEARCH_RES then
	 * SEARCH leaves the button hidden.
	 */
	public void switchToStatus(MapStatus newStatus) {
		switch (mapNowStatus) {
		case AUTO:
			// 一般情况下不做处理
			break;
		case SEARCH:
			setPullImgState(0);
			break;
		case SEARCH_RES:
			setPullImgState(100);
			break;
		}
		if (newStatus == MapStatus.AUTO) {
			setPullImgState(100);
		} else if (newStatus == MapStatus.SEARCH_RES) {
			setPullImgState(0);
		}
		mapNowStatus = newStatus;
	}

	private void makeUpContentsPanel(SearchItem sItem) {
		// 构造布局
		buildTitle(sItem.getName().substring(0, 4), true, "");
		if (sItem.getSkey().equals("CG_ANJIAN")) {
			searchPublicInspectMap(sItem);
			searchPublicInspectList(sItem);
		} else if (sItem.getSkey().equals("CG_JIGUAN")) {
			searchPublicInspectMap(sItem);
			searchPublicInspectList(sItem);
			mapView.getController().setZoom(13);
		} else {
			// Only "ALL" (case-insensitive) resets to AUTO. Every non-matching key returns before
			// the list panel appears.
			if (sItem.getSkey().equalsIgnoreCase("ALL")) {
				// 如果没有设置nearby
				switchToStatus(MapStatus.AUTO);
			}
			return;
		}
		this.getPanelIn(false, searchListViewPanel);
		//默认弹出第一个点

		for (OverlayItem info : data) {
			if(info.getPoint()==null)continue;
			info.setMarker(mid);
			poiOverLay.updateItem(info);
			buildPoiInfopanel(info, sItem);//buildPoiInfopanel 就是显示一个view跟animation。
			mapView.getController().setCenter(info.getPoint());
			break;
		}


		mapView.refresh();
	}





	/**
	 * Each element of data must be a PublicPOIBO or the cast throws. "CG_JIGUAN" gets the office
	 * adapter, and any other key reaching here gets the case adapter.
	 */
	private void searchPublicInspectList(final SearchItem item) {
		List<PublicPOIBO> dataBo = new ArrayList<PublicPOIBO>();
		//改数据为非泛型
		for (OverlayItem bo : data) {
			dataBo.add((PublicPOIBO)bo);
		}

		if (item.getSkey().equals("CG_JIGUAN")) {
			NearByCGJiguanAdapter myCGJiguanAdapter = new NearByCGJiguanAdapter(this);
			myCGJiguanAdapter.setMdata(dataBo);
			searchListView.getListView().setAdapter(myCGJiguanAdapter);
		} else {
			NearbyCaseAdaptor myCaseListAdapter = new NearbyCaseAdaptor(this,dataBo);
			searchListView.getListView().setAdapter(myCaseListAdapter);
		}

		// The row position is passed as the overlay index to updateMarker; the list and the
		// overlay are both filled from data in the same order.
		searchListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				ListView list = (ListView) arg0;
				OverlayItem info = (OverlayItem) list
						.getItemAtPosition(position);
				getPanelOut(true, searchListViewPanel);

				buildPoiInfopanel(info, item); //底部的小flash代码
				setPullImgState(2);
				mapView.getController().animateTo(info.getPoint()); //移动
				updateMarker(item,position,poiOverLay); //更新所有的overly
			}
		});
	}

	/**
	 * Removing the previous overlay keeps repeated searches from stacking markers. New items
	 * default to the mini marker, and switching to SEARCH_RES reveals the pull button.
	 */
	private void searchPublicInspectMap(final SearchItem sItem) {

		if (poiOverLay != null) {
			mapView.getOverlays().remove(poiOverLay);
		}

		poiOverLay = new BaseItemedOverlay(mini, mapView) {
			@Override
			protected boolean onTap(int i) {
				// The tapped index drives the same highlight logic as a list click before the
				// default tap handling runs.
				Logger.debug(TAG,"兴趣点" + i + "被点击");
				updateMarker(sItem,i,this);
				return super.onTap(i);
			}
		};

		poiOverLay.addItem(data);
		mapView.getOverlays().add(poiOverLay); //search 一定要刷新！
		switchToStatus(MapStatus.SEARCH_RES);
		mapView.refresh();

	}


	//mapviewOverly的方法
	private void updateMarker(SearchItem sItem,int i,BaseItemedOverlay overlay){
					ArrayList<OverlayItem> tempdata = overlay.getAllItem();
					for (int j=0;j< tempdata.size();j++){
						OverlayItem item=tempdata.get(j);
				//如果点击的地方跟进入点击同个位置的marker 就标记为大号marker
				if(j!=i) {
					item.setMarker(mini);
				}else{
					item.setMarker(mid);
					buildPoiInfopanel(item, sItem);
					mapView.getController().animateTo(item.getPoint());
				}
				overlay.updateItem(item);//添加等操作需要刷新
			}
			mapView.refresh();
	}




	/**
	 * One inflated panel view, detached and re-added on each buildPoiInfopanel call.
	 */
	public View poiSimpleInfo ;


	/**
	 * 构造兴趣点的简单的搜索结果面板
	 * 
	 * @param poiInfop
	 *            兴趣点
	 * @param item
	 *            当前的搜索项
	 */
	private void buildPoiInfopanel(OverlayItem poiInfop, SearchItem item) {
		// Detaching first is required because a view can have only one parent, and poiSimpleInfo
		// is only ever added here.
		mapPoiSimpleInfo.removeAllViews();
		//主要的信息
		TextView anjianName = (TextView) poiSimpleInfo
				.findViewById(R.id.map_poi_simple_info_name);
		PublicPOIBO inFobo = (PublicPOIBO)poiInfop;
		anjianName.setText(inFobo.getPOIName());

		//展示地址,这里可能需要打个点。
		TextView anjianAddr = (TextView) poiSimpleInfo
				.findViewById(R.id.map_poi_simple_info_addr);
		anjianAddr.setText(inFobo.getAddress());
		////// 如果是兴趣点为机关，设置兴趣点的简介为电话号码
		TextView anjianDesp = (TextView) poiSimpleInfo
				.findViewById(R.id.map_poi_simple_info_contents);
		ImageView dial = (ImageView) poiSimpleInfo
				.findViewById(R.id.map_poi_simple_info_dial);

		// For offices the phone number replaces the description and enables the dial icon; a null
		// or blank number only disables the icon.
		if (item.getSkey().equals("CG_JIGUAN")) {
			final String tempCallNum = inFobo.getPhoneNum();
			if (tempCallNum == null||tempCallNum.trim().equals("")) {
				dial.setEnabled(false);
			} else {
				anjianDesp.setText("" + tempCallNum);
				anjianDesp.setTextColor(getResources().getColor(
                        R.color.my_fenlei_addr));
				dial.setVisibility(View.VISIBLE);
				dial.setEnabled(true);
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						 // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
						 // rather than placing the call.
						 Intent intent = new Intent("android.intent.action.VIEW",Uri.parse("tel:" + tempCallNum.trim()));
						 startActivity(intent);

					}
				};
				dial.setOnClickListener(listener);
			}

		} else {
			// Cases show their short description in black, and the dial icon is hidden with its
			// listener cleared.
			anjianDesp.setText(inFobo.getSimpleDesp());
			anjianDesp.setTextColor(Color.BLACK);
			dial.setVisibility(View.GONE);
			dial.setOnClickListener(null);
		}
		mapPoiSimpleInfo.addView(poiSimpleInfo);
		mapPoiSimpleInfo.setVisibility(View.VISIBLE);
		mapPoiSimpleInfo.bringToFront();
	}


	/**
	 * Menu adapter over SearchItem rows, using a holder cached in the view tag. Only the name is
	 * filled in, and getItemId always returns 0.
	 */
	public static class MyItemListAdaptor extends BaseAdapter{
		
		private List<SearchItem> mData;
		
		protected Context context;
		
		public MyItemListAdaptor(Context context,List<SearchItem> mData){
			this.context=context;
			this.mData=mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public SearchItem getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.nearby_menu_item, null);
				holder = new ViewHolder();
				holder.serachName = (TextView) convertView.findViewById(R.id.nearby_text);
				holder.searchIcon = (ImageView) convertView.findViewById(R.id.nearby_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.serachName.setText(getItem(position).getName());
			return convertView;
		}

		
		
		class ViewHolder {
			TextView serachName;
			ImageView searchIcon;
		}
		
	}
	
	
	/**
	 * Brings the view to front, then slides it from 435 px right (or left) to its place over 300
	 * ms; fillAfter keeps the end position. It becomes visible immediately.
	 */
	public void getPanelIn(boolean isLeftIn, View view) {
		view.bringToFront();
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
		view.startAnimation(amIn);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides toward the chosen side over 300 ms, but the view is set GONE at once while the
	 * animation starts.
	 */
	public void getPanelOut(boolean isLeftOut, View view) {
		Animation amOut;
		if (isLeftOut) {
			amOut = new TranslateAnimation(0, X_LEFT_PIX, 0, 0);
			amOut.setDuration(300);
		} else {
			amOut = new TranslateAnimation(0, X_RIGHT_PIX, 0, 0);
			amOut.setDuration(300);
		}
		view.startAnimation(amOut);
		view.setVisibility(View.GONE);
	}

	/**
	 * true moves the view 435 px down (since -Y_DOWN_PIX is 435), false 435 px up; the view is
	 * hidden immediately.
	 */
	public void getPanelDownOut(boolean isDownOut, View view) {
		Animation amOut;
		if (isDownOut) {
			amOut = new TranslateAnimation(0, 0, 0, -Y_DOWN_PIX);
			amOut.setDuration(300);
		} else {
			amOut = new TranslateAnimation(0, 0, 0, Y_DOWN_PIX);
			amOut.setDuration(300);
		}
		view.startAnimation(amOut);
		view.setVisibility(View.GONE);
	}

	/**
	 * true starts 435 px below and slides up into place, false starts 435 px above; the view is
	 * shown immediately.
	 */
	public void getPanelDownIn(boolean isDownIn, View view) {
		Animation amIn;
		if (isDownIn) {
			amIn = new TranslateAnimation(0, 0, -Y_DOWN_PIX, 0);
			amIn.setDuration(300);
		} else {
			amIn = new TranslateAnimation(0, 0, Y_DOWN_PIX, 0);
			amIn.setDuration(300);
		}
		view.startAnimation(amIn);
		view.setVisibility(View.VISIBLE);
	}

	
	
}
