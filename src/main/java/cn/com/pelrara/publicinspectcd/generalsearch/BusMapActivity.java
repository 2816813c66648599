/*
 * Map screen that plans car, bus or walking routes with the Baidu search object, location service
 * and map view inherited from MapActivity. It runs in two modes. When positive endLat/endLon
 * extras arrive, it routes from the current location to that point, hides the address inputs,
 * defaults to walking, and starts the first search automatically on a location fix. Otherwise the
 * user types a start and an end name and presses search, and bus is the default. Results come back
 * through a GetSearchPoint callback installed on the shared search listener. That callback
 * replaces every map overlay with the route and fills a numbered step list.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRoutePlan;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交地图
 */
public class BusMapActivity extends MapActivity {


	private Button btn_back;
	private Button btn_car;
	private Button btn_bus;
	private Button btn_walking;
	private LinearLayout ll_search;
	private EditText et_startAddr;
	private TextView tv_desc;
	private EditText et_endAddr;
	private ImageView iv_search;
	private LinearLayout mapRoutePlan; //路线规划信息
	private ListView mapRoutePlanList; //路线规划信息
	private ArrayAdapter<String> arrayAdapter ; //路线规划信息
	/**
	 * Set once the automatic destination search has fired, so later location fixes do not repeat
	 * it.
	 */
	private boolean isSearch = false;
	/**
	 * Selects which of the three search calls search() makes; each title tab changes it.
	 */
	private int curRouteType = RouteSearchType.ROUTE_SEARCH_BUS;
	/**
	 * Destination coordinates are passed straight to GeoPoint, in the same integer units the start
	 * point reaches after its degrees are multiplied by 1E6. A value of 0 (the default when the
	 * extra is absent) means there is no destination.
	 */
	private int endLat = 0;
	private int endLon = 0;
	private MySearchListener.GetSearchPoint myGetSearch;
	protected MySearchListener searchListener;
	/**
	 * True in destination mode; only then does tapping a route-type tab run a new search at once.
	 */
	private boolean isOnlyRoute = false;
	TransitOverlay transitOverlay = null;
	RouteOverlay routeOverlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取参数
		Intent intent = getIntent();
		// If either extra is missing, zero or negative, the screen falls back to the typed-address
		// mode chosen in initBusView.
		endLat = intent.getIntExtra("endLat", 0);
		endLon = intent.getIntExtra("endLon", 0);

		// Installs the result callbacks on the shared search listener before any search can be
		// issued by the views set up next.
		initSearchListener();
		//初始化控件
		initBusView();
		// 定位成功之后执行
		locateFinish = new LocateService.ILocateFinish() {

			@Override
			public void onfinish(BDLocation location) {
				myLocatoin = location;
				// The first fix creates the location data and attaches the my-location overlay to
				// the map; later fixes reuse that same object.
				if (locData == null) {
					locData = new LocationData();
					myOverLay.setData(locData);
					mapView.setLocOverlay(myOverLay);
					mapView.getOverlays().add(myOverLay);
				}

				// In test mode the position comes from stored strings parsed as ints. A missing or
				// unparsable value gives -1, which fails the positive check below, so no automatic
				// search runs.
				if (IS_TEST) {
					locData.latitude = TypeConvert.parseInt(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "-1"), -1);
					locData.longitude = TypeConvert.parseInt(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "-1"), -1);
				} else {
					locData.latitude = myLocatoin.getLatitude();
					locData.longitude = myLocatoin.getLongitude();
				}
				//查询路线规划
				if(endLat >0 && endLon >0 && !isSearch
						&& locData.latitude > 0 && locData.longitude > 0){
					// Reuses the search icon's click path to run search() once, but only when a
					// destination was given and the location has positive coordinates.
					iv_search.performClick();
					isSearch = true;
				}

				// Direction and accuracy always come from the real fix, even in test mode.
				locData.direction = myLocatoin.getDerect();
				locData.accuracy = myLocatoin.getRadius();

				myOverLay.setData(locData);
				mapView.refresh();
			}
		};
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Swaps the generic title bar for the route-type bar and binds the search widgets. It also
	 * picks the mode from the destination extras.
	 */
	private void initBusView() {
		rl_tile.setVisibility(View.GONE);
		rl_bus_tiel.setVisibility(View.VISIBLE);
		btn_back = (Button) this.findViewById(R.id.map_bus_title_back);
		btn_car = (Button) this.findViewById(R.id.map_bus_title_car);
		btn_bus = (Button) this.findViewById(R.id.map_bus_title_bus);
		btn_walking = (Button) this.findViewById(R.id.map_bus_title_walking);
		ll_search = (LinearLayout) this.findViewById(R.id.map_search_ll);
		et_startAddr = (EditText) this.findViewById(R.id.map_et_search);
		tv_desc = (TextView) this.findViewById(R.id.map_et_search_desc);
		et_endAddr = (EditText) this.findViewById(R.id.map_et_search_end);
		iv_search = (ImageView) this.findViewById(R.id.map_btn_search);
		mapRoutePlan = (LinearLayout) this.findViewById(R.id.map_route_plan);
		mapRoutePlanList = (ListView) this.findViewById(R.id.map_route_plan_list);
		if(endLat >0 && endLon >0){
			ll_search.setVisibility(View.GONE);
			isOnlyRoute = true;
			curRouteType = RouteSearchType.ROUTE_SEARCH_WALKING;
		}else{
			ll_search.setVisibility(View.VISIBLE);
			tv_desc.setVisibility(View.VISIBLE);
			et_endAddr.setVisibility(View.VISIBLE);
			et_startAddr.setHint("起始位置"); 
			et_endAddr.setHint("目标位置");
		}
		// One listener handles every button by view id. A route-type tab sets curRouteType and
		// highlights only itself. In typed-address mode the new type takes effect only on the next
		// press of the search icon.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.map_bus_title_back:
						finish();
						break;
					case R.id.map_bus_title_car:
						curRouteType = RouteSearchType.ROUTE_SEARCH_CAR;
						btn_car.setSelected(true);
						btn_bus.setSelected(false);
						btn_walking.setSelected(false);
						if(isOnlyRoute){
							search();
						}
						break;
					case R.id.map_bus_title_bus:
						curRouteType = RouteSearchType.ROUTE_SEARCH_BUS;
						btn_car.setSelected(false);
						btn_bus.setSelected(true);
						btn_walking.setSelected(false);
						if(isOnlyRoute){
							search();
						}
						break;
					case R.id.map_bus_title_walking:
						curRouteType = RouteSearchType.ROUTE_SEARCH_WALKING;
						btn_car.setSelected(false);
						btn_bus.setSelected(false);
						btn_walking.setSelected(true);
						if(isOnlyRoute){
							search();
						}
						break;
					case R.id.map_btn_search:
						search();
						break;
					default:
						break;
				}
			}
		};
		// The initially highlighted tab matches the default curRouteType chosen above: walking in
		// destination mode, bus otherwise.
		if(isOnlyRoute){
			btn_walking.setSelected(true);
		}else{
			btn_bus.setSelected(true);
		}
		btn_back.setOnClickListener(listener);
		btn_car.setOnClickListener(listener);
		btn_bus.setOnClickListener(listener);
		btn_walking.setOnClickListener(listener);
		iv_search.setOnClickListener(listener);
	}

	/**
	 * 查询路线
	 */
    private void search(){
		// Start and end nodes are filled either with coordinates (destination mode) or with the
		// typed place names.
		MKPlanNode stNode = new MKPlanNode();  
	    MKPlanNode enNode = new MKPlanNode();  
	    if(endLat >0 && endLon >0){
	    	// If no positive location is known yet, both nodes stay without a point and the search
	    	// still goes out with them as they are.
	    	if(locData != null && locData.longitude >0 && locData.latitude > 0){
	    		// Converts degrees to integer micro-degrees, e.g. a latitude of 30.66 becomes
	    		// 30660000.
	    		stNode.pt = new GeoPoint((int)(locData.latitude*1E6),(int)(locData.longitude*1E6));
	    		enNode.pt = new GeoPoint(endLat, endLon);  
	    	}
	    }else{
	    	stNode.name = et_startAddr.getText().toString();
			enNode.name = et_endAddr.getText().toString();  
	    }
	    
	   // Car and walking searches take a city for each end, and both ends are given the current
	   // city; a transit search takes only one city.
	   if(curRouteType == RouteSearchType.ROUTE_SEARCH_CAR){
		   mMKSearch.drivingSearch(SysConfig.getNowcityName(), stNode, SysConfig.getNowcityName(), enNode); 
	   }else if(curRouteType == RouteSearchType.ROUTE_SEARCH_BUS){
    		mMKSearch.transitSearch(SysConfig.getNowcityName(), stNode, enNode);
		}else if(curRouteType == RouteSearchType.ROUTE_SEARCH_WALKING){
			mMKSearch.walkingSearch(SysConfig.getNowcityName(), stNode, SysConfig.getNowcityName(), enNode); 
		}
    }
    /**
     * Gets the search listener shared through locateService and installs this screen's callbacks.
     * Walking and driving results are drawn the same way, and POI results are ignored.
     */
    private void initSearchListener() {
		searchListener = locateService.getSearchListener();
		myGetSearch = new MySearchListener.GetSearchPoint() {

			@Override
			public void onGetDriving(MKRoutePlan res, MKPlanNode start) {
				// Only the first route of the plan is drawn and listed. Its steps are shown as
				// "第n步" lines numbered from 1.
				routeOverlay = new RouteOverlay(BusMapActivity.this, mapView);  
				routeOverlay.setData(res.getRoute(0));  
				MKRoute mkRoute = routeOverlay.mRoute.get(0);
				if(mkRoute.getNumSteps() > 0){
					mapRoutePlan.setVisibility(View.VISIBLE);
					MKStep mkStep;
					List<String> list = new ArrayList<String>();
					for(int i = 0 ; i < mkRoute.getNumSteps(); i++){
						mkStep = mkRoute.getStep(i);
						list.add("第"+(i+1)+"步  "+mkStep.getContent());
					}
					arrayAdapter = new ArrayAdapter<String>(BusMapActivity.this,
							R.layout.map_route_plan_text,
							list);
					mapRoutePlanList.setAdapter(arrayAdapter); 
				}
				//清除其他图层  
				mapView.getOverlays().clear();
				//添加路线图层  
				mapView.getOverlays().add(routeOverlay);    
				//执行刷新使生效  
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				// The overlays were cleared just before this, which also removes the my-location
				// overlay. The map then zooms to the route's span, centres on the start point and
				// redraws.
				mapView.getController().animateTo(start.pt);
				mapView.refresh(); 
			}

			@Override
			public void onGetPoint(MKPoiInfo poiinfo) {}

			@Override
			public void onGetTransit(MKTransitRoutePlan res, MKPlanNode start) {
				// A null transit result shows one "not found" row and leaves the map as it was.
				if(res == null){
					mapRoutePlan.setVisibility(View.VISIBLE);
					List<String> list = new ArrayList<String>();
					list.add("未找到公交路线信息");
					arrayAdapter = new ArrayAdapter<String>(BusMapActivity.this,
							R.layout.map_route_plan_text,
							list);
					mapRoutePlanList.setAdapter(arrayAdapter); 
				}else{
					// If either count is zero, the step list is left as it was, but the overlay
					// below is still drawn.
					if(res.getNumRoute() > 0 && res.getNumLines()>0){
						mapRoutePlan.setVisibility(View.VISIBLE);
						List<String> list = new ArrayList<String>();
						int stepNums = res.getNumRoute()+res.getNumLines();
						for(int i = 0 ; i < stepNums; i++){
							if(i%2 == 0){
								list.add("第"+(i+1)+"步  "+res.getRoute(i/2).getTip());
							}else{
								list.add("第"+(i+1)+"步  "+res.getLine(i/2).getTip());
							}
						}
						arrayAdapter = new ArrayAdapter<String>(BusMapActivity.this,
								R.layout.map_route_plan_text,
								list);
						mapRoutePlanList.setAdapter(arrayAdapter); 
					}
					transitOverlay = new TransitOverlay(BusMapActivity.this, mapView);
					transitOverlay.setData(res);
					mapView.getOverlays().clear();
					mapView.getOverlays().add(transitOverlay);
					mapView.getController().zoomToSpan(transitOverlay.getLatSpanE6(), transitOverlay.getLonSpanE6());
					mapView.getController().animateTo(start.pt);
					mapView.refresh();
				}
			}

			@Override
			public void onGetWalking(MKRoutePlan res, MKPlanNode start) {
				// Same drawing and listing as the driving result: only the first route is used,
				// the step list is refilled, and all other overlays are replaced.
				routeOverlay = new RouteOverlay(BusMapActivity.this, mapView);  
				routeOverlay.setData(res.getRoute(0));  
				MKRoute mkRoute = routeOverlay.mRoute.get(0);
				if(mkRoute.getNumSteps() > 0){
					mapRoutePlan.setVisibility(View.VISIBLE);
					MKStep mkStep;
					List<String> list = new ArrayList<String>();
					for(int i = 0 ; i < mkRoute.getNumSteps(); i++){
						mkStep = mkRoute.getStep(i);
						list.add("第"+(i+1)+"步  "+mkStep.getContent());
					}
					arrayAdapter = new ArrayAdapter<String>(BusMapActivity.this,
							R.layout.map_route_plan_text,
							list);
					mapRoutePlanList.setAdapter(arrayAdapter); 
				}
				//清除其他图层  
				mapView.getOverlays().clear();
				//添加路线图层  
				mapView.getOverlays().add(routeOverlay);    
				//执行刷新使生效  
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				mapView.getController().animateTo(start.pt);
				mapView.refresh(); 
			}
			
		};

			// Stores the callback on the shared listener so that the search results it receives
			// are forwarded to this screen.
			searchListener.setGetSearchPointCaller(myGetSearch);
		}
    
	 /**
	  * Integer codes for the three route types, compared against curRouteType in search().
	  */
	 public static class RouteSearchType {
	        public static int ROUTE_SEARCH_CAR = 0;
	        public static int ROUTE_SEARCH_BUS = 1;
	        public static int ROUTE_SEARCH_WALKING = 2;
	    }

}
