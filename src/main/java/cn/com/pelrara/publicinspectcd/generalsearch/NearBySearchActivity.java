/*
 * Opens a map screen for a nearby-places search that the intent describes, finds the user's
 * position in integer micro-degrees and loads the matching points in the background. The loaded
 * items are shown as markers on a map overlay and as rows in a list, and a detail panel is shown
 * for the selected one. The load callback must set data before makeUpContentsPanel reads it, and
 * searchPublicInspectMap must create poiOverLay before the marker loop updates it. Map taps and
 * list clicks both go through updateMarker, which enlarges the chosen marker and shrinks every
 * other one.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近兴趣点检索，在地图上显示出所有的相关地点，也可以在列表上显示，可在地图或列表上选中
 */
public class NearBySearchActivity extends MapActivity {

	/**
	 * Prefix for the debug message logged when a marker is tapped.
	 */
	private String TAG = "[NearBySearchActivity]";

	/**
	 * Small red marker for unselected points of toilet type 1; loaded only when a search item is
	 * present.
	 */
	private Drawable mini;

	/**
	 * Mid-size red marker for the selected point of toilet type 1.
	 */
	private Drawable mid;

	/**
	 * Rebuilt on each searchPublicInspectMap call; the previous overlay is removed from the map
	 * first.
	 */
	private BaseItemedOverlay poiOverLay;

	/**
	 * Stays null until the load callback supplies a list; the marker loop and the list builder
	 * iterate it.
	 */
	private List<OverlayItem> data;

	/**
	 * Sent as the third task argument; it is public static, so other code can change it before a
	 * search starts.
	 */
	public static int SEARCH_LIMIT = 0;

	/**
	 * Created on first use and reused afterwards; cancelling it also ends the load and the screen.
	 */
	private ProgressDialog myDataDialog;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// Without a SearchItem under "key", nothing is built: no title, markers or search.
		final GeneralSearchFragment.SearchItem sItem = (GeneralSearchFragment.SearchItem) getIntent().getSerializableExtra("key");
		if (sItem != null) {
			if (sItem.getName() != null && !sItem.getName().trim().equals("")) {
				// The title keeps at most four characters, so a six-character name shows only its
				// first four; Math.min stops substring from running past shorter names.
				super.buildTitle(sItem.getName().substring(0, Math.min(4, sItem.getName().length())), true, "");
			}
			
			mini = getResources().getDrawable(R.drawable.mini_marker_red);

			mid = getResources().getDrawable(R.drawable.mid_marker_red);

			searchListViewPanel = (LinearLayout) findViewById(R.id.map_search_list_panel);
			searchListView = (StepLoadListView) findViewById(R.id.map_poi_detail_info_listview);

			mapPoiSimpleInfo = (LinearLayout) findViewById(R.id.map_poi_simple_info);
			poiSimpleInfo = LayoutInflater.from(this).inflate(R.layout.map_poi_simple_info_panel, null);

			// The callback queues the dialog dismissal and map refresh through this handler, so
			// they run on the thread that created it.
			final Handler myHandler = new Handler();
			final NearBySearchAsyTask.LoadNearByPOIS loadPOIs = new NearBySearchAsyTask.LoadNearByPOIS(new IOnGetDataFinish() {

				@Override
				public void onFinish(List<OverlayItem> mData) {
					// A null list counts as failure: a toast is shown, the dialog closes, no panel
					// is built and data keeps its old value.
					if (mData == null) {
						Toast.makeText(NearBySearchActivity.this, "获取数据失败", Toast.LENGTH_LONG).show();
						disMissDiaLog(myHandler);
					} else {
						// data has to be assigned before makeUpContentsPanel, because that method
						// iterates it.
						data = mData;
						makeUpContentsPanel(sItem);
						disMissDiaLog(myHandler);
					}
				}

				private void disMissDiaLog(Handler myHandler) {
					myHandler.post(new Runnable() {
						public void run() {
							if (myDataDialog != null)
								myDataDialog.dismiss();
							mapView.refresh();
						}
					});
				}
			});

			// Coordinates are sent as strings of integer micro-degrees; a latitude of 30.657
			// becomes 30657000, and the cast drops any further fraction.
			String latitude6 = "";
			String longitude6 = "";
			// Position sources are tried in order: the last fix, then myLocatoin after a location
			// request, then the cached city coordinates (default "-1"); with a service but no
			// myLocatoin, both strings stay empty.
			if (locateService != null && locateService.getLastLocation() != null) {
				latitude6 = "" + (int) (locateService.getLastLocation().getLatitude() * 1E6);
				longitude6 = "" + (int) (locateService.getLastLocation().getLongitude() * 1E6);
			} else {
				if (locateService != null) {
					requestLocClick(false);
					if (myLocatoin != null) {
						latitude6 = "" + (int) (myLocatoin.getLatitude() * 1E6);
						longitude6 = "" + (int) (myLocatoin.getLongitude() * 1E6);
					}
				} else {
					latitude6 = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "-1");
					longitude6 = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "-1");
				}
			}

			// Only positive POI types start a search; otherwise the map just asks for the location
			// again after 300 ms and refreshes.
			final String types = typeIDs(sItem);
			// Only the first id in the list decides, so "1,2" gives 1; text that does not parse
			// becomes 0.
			int key = TypeConvert.parseInt(types.split(",")[0], 0);
			if (key > 0) {
				// Arguments go in this order: types, "0", SEARCH_LIMIT, latitude, longitude.
				// SEARCH_LIMIT is a public static that starts at 0.
				loadPOIs.execute(types, "0", "" + SEARCH_LIMIT, latitude6, longitude6);
				// The dialog is shown after execute has started the load.
				if (myDataDialog == null) {
					myDataDialog = new ProgressDialog(this);
					myDataDialog.setTitle("请稍候...");
					myDataDialog.setMessage("正在查询,请稍候...");
					myDataDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Only a running task is cancelled, but the activity finishes in every
							// case, so backing out of the wait leaves the screen.
							if (loadPOIs.getStatus() == AsyncTask.Status.RUNNING) {
								loadPOIs.cancel(true);
							}
							finish();
						}
					});
				}

				myDataDialog.show();
			} else {
				myHandler.postDelayed(new Runnable() {
					public void run() {
						if (locateService != null) {
							requestLocClick(false);
						}
						mapView.refresh();

					}
				}, 300);
			}
		}
	}

	/**
	 * The POI types of a search item: a category-card row names them by layout (cases 1,2,
	 * agencies 3, as SwitchActivity searches them); a radar item carries its type id as key.
	 */
	private static String typeIDs(GeneralSearchFragment.SearchItem sItem) {
		// Calling equalsIgnoreCase on the constants means a null skey falls through to getKey; a
		// key of 4 returns "4".
		if (NearBySearchListener.NEAR_ANJIAN.equalsIgnoreCase(sItem.getSkey()))
			return "1,2";
		if (NearBySearchListener.NEAR_JIGUAN.equalsIgnoreCase(sItem.getSkey()))
			return "3";
		return "" + sItem.getKey();
	}

	private void makeUpContentsPanel(GeneralSearchFragment.SearchItem sItem) {
		// Only positive POI types build markers and list; "ALL" just switches the map to
		// AUTO, and any other value does nothing.
		int typeID = TypeConvert.parseInt(typeIDs(sItem).split(",")[0], 0);
		if (typeID > 0) {
			searchPublicInspectMap(sItem);
			searchPublicInspectList(sItem);
			setPullImgState(2);
			// The first item with a point gets the mid-size marker, fills the detail panel and
			// centres the map; every other item gets a mini marker.
			int count = 0;
			for (OverlayItem info : data) {
				if (info.getPoint() != null && count == 0) {
					count++;
					// Each item is cast to PublicPOIBO; toilet type 1 gets a red marker and any
					// other type a blue one.
					int type=((PublicPOIBO)info).getToiletType();
					switch (type) {
					case 1:
						info.setMarker(mid);
						break;
					case 2:
						info.setMarker(getResources().getDrawable(R.drawable.mid_marker_blue));
						break;
					default:
						info.setMarker(getResources().getDrawable(R.drawable.mid_marker_blue));
						break;
					}
					poiOverLay.updateItem(info);

					buildPoiInfopanel(info, sItem);

					mapView.getController().setCenter(info.getPoint());
					// continue skips the mini-marker code, so the first item keeps its mid-size
					// marker.
					continue;
				}
				int type=((PublicPOIBO)info).getToiletType();
				switch (type) {
				case 1:
					info.setMarker(mini);
					break;
				case 2:
					info.setMarker(getResources().getDrawable(R.drawable.mini_marker_blue));
					break;
				default:
					info.setMarker(getResources().getDrawable(R.drawable.mini_marker_blue));
					break;
				}
				poiOverLay.updateItem(info);
			}
			mapView.refresh();
		} else {
			if (sItem.getSkey().equalsIgnoreCase("ALL")) {
				super.switchToStatus(MapStatus.AUTO);
			}
		}
	}

	/**
	* 搜索列表
	* @param sItem 检索项
	 */
	private void searchPublicInspectList(final GeneralSearchFragment.SearchItem sItem) {
		// The list keeps the order of data, and the click handler passes the list position to
		// updateMarker as an overlay index.
		List<PublicPOIBO> dataBo = new ArrayList<>();
		for(OverlayItem bo:data) {
			dataBo.add((PublicPOIBO) bo);
		}
		// CG_JIGUAN and any positive numeric skey get the agency adapter, and CG_ANJIAN gets the
		// case adapter; any other skey leaves the list's current adapter in place.
		if (sItem.getSkey().equalsIgnoreCase("CG_JIGUAN")) {
			NearByCGJiguanAdapter myCGJiguanAdapter = new NearByCGJiguanAdapter(this);
			myCGJiguanAdapter.setMdata(dataBo);
			searchListView.getListView().setAdapter(myCGJiguanAdapter);
		} else if (sItem.getSkey().equalsIgnoreCase("CG_ANJIAN")) {
			NearbyCaseAdaptor myCaseListAdapter = new NearbyCaseAdaptor(this, dataBo);

			searchListView.getListView().setAdapter(myCaseListAdapter);
		} else if (TypeConvert.parseInt("" + sItem.getSkey(), 0) > 0) {
			NearByCGJiguanAdapter myCGJiguanAdapter = new NearByCGJiguanAdapter(this);
			myCGJiguanAdapter.setMdata(dataBo);
			
			searchListView.getListView().setAdapter(myCGJiguanAdapter);
		}
		
		searchListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ListView list = (ListView) parent;
				final OverlayItem info = (OverlayItem) list.getItemAtPosition(position);

				// The list panel is hidden before the detail panel is rebuilt; updateMarker then
				// builds the panel and animates again for the same position.
				getPanelOut(true, searchListViewPanel);
				setPullImgState(2);
				buildPoiInfopanel(info, sItem);

				mapView.getController().animateTo(info.getPoint());

				updateMarker(sItem, position, poiOverLay);
			}
		});
	}

	private void searchPublicInspectMap(final GeneralSearchFragment.SearchItem sItem) {
		// Removing the old overlay keeps repeated loads from stacking overlays on the map.
		if (poiOverLay != null)
			mapView.getOverlays().remove(poiOverLay);
		poiOverLay = new BaseItemedOverlay(mini, mapView) {
			// 处理点击事件
			@Override
			protected boolean onTap(final int i) {
				Logger.debug(TAG, "兴趣点" + i + "被点击");

				// The tapped index is highlighted through the same path as a list click, and then
				// the base class handles the tap.
				updateMarker(sItem, i, this);
				return super.onTap(i);

			}
		};

		poiOverLay.addItem(data);
		mapView.getOverlays().add(poiOverLay);
		// Puts the map into its search-results state once the overlay is on it.
		super.switchToStatus(MapStatus.SEARCH_RES);
		mapView.refresh();
	}

	private void updateMarker(GeneralSearchFragment.SearchItem sItem, final int i, BaseItemedOverlay overlay) {
		// With i = 2 among five items, items 0, 1, 3 and 4 get mini markers and item 2 gets the
		// mid-size marker, the panel and the map animation.
		ArrayList<OverlayItem> tempdata = overlay.getAllItem();
		for (int j = 0; j < tempdata.size(); j++) {
			OverlayItem item = tempdata.get(j);
			if (j != i) {
				int type=((PublicPOIBO)item).getToiletType();
				switch (type) {
				case 1:
					item.setMarker(mini);
					break;
				case 2:
					item.setMarker(getResources().getDrawable(R.drawable.mini_marker_blue));
					break;
				default:
					item.setMarker(getResources().getDrawable(R.drawable.mini_marker_blue));
					break;
				}
			} else {
				int type=((PublicPOIBO)item).getToiletType();
				switch (type) {
				case 1:
					item.setMarker(mid);
					break;
				case 2:
					item.setMarker(getResources().getDrawable(R.drawable.mid_marker_blue));
					break;
				default:
					item.setMarker(getResources().getDrawable(R.drawable.mid_marker_blue));
					break;
				}
				buildPoiInfopanel(item, sItem);

				mapView.getController().animateTo(item.getPoint());
			}

			// Each item is pushed back to the overlay so its new marker shows; the map refreshes
			// once, after the loop.
			overlay.updateItem(item);
		}
		mapView.refresh();
	}

	private void buildPoiInfopanel(final OverlayItem info, GeneralSearchFragment.SearchItem sItem) {
		// A single inflated view is reused for every point, so it is detached here before it is
		// added back; Android does not allow a view to be added while it still has a parent.
		mapPoiSimpleInfo.removeAllViews();

		TextView anjianName = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_name);
		final PublicPOIBO inFobo=(PublicPOIBO)info;
		anjianName.setText(inFobo.getPOIName());

		TextView anjianAddr = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_addr);
		anjianAddr.setText(inFobo.getAddress());

		TextView anjianDesp = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_contents);

		ImageView dial = (ImageView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_dial);
		LinearLayout navigation=(LinearLayout) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_navigation);
		final String tempCallNum = inFobo.getPhoneNum();

		// With a phone number, the dial icon opens a tel: URI through ACTION_VIEW. Without one,
		// the icon is hidden and its listener cleared, so a number left from an earlier point
		// cannot be dialled.
		if (tempCallNum != null && !tempCallNum.trim().equals("")) {
			anjianDesp.setText("" + tempCallNum);
			anjianDesp.setTextColor(getResources().getColor(R.color.my_fenlei_addr));
			dial.setEnabled(true);
			dial.setVisibility(View.VISIBLE);

			dial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 用intent启动拨打电话
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + tempCallNum.trim()));
					startActivity(intent);
				}
			});
		} else {
			dial.setEnabled(false);
			anjianDesp.setText(inFobo.getSimpleDesp());
			anjianDesp.setTextColor(Color.BLACK);
			dial.setVisibility(View.GONE);
			dial.setOnClickListener(null);
		}
		// For POI type 4, the description becomes the toilet-type label and the dial icon is
		// hidden even if there is a number; the navigation link is made visible only in this
		// branch.
		if(inFobo.getPOIType()==4){
		switch (inFobo.getToiletType()) {
		case 1:
			anjianDesp.setText(R.string.toilettype1_name);
			break;
		case 2:
			anjianDesp.setText(R.string.toilettype2_name);
			break;
		default:
			anjianDesp.setText(R.string.toilettype2_name);
			break;
		}
				dial.setEnabled(false);
				anjianDesp.setTextColor(getResources().getColor(R.color.my_fenlei_addr));
				dial.setVisibility(View.GONE);
				dial.setOnClickListener(null);
			
			navigation.setVisibility(View.VISIBLE);
			navigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goNavMap(inFobo);
				}
			});
			
		}
		

		mapPoiSimpleInfo.addView(poiSimpleInfo);
		mapPoiSimpleInfo.setVisibility(View.VISIBLE);
		// The tips view is shown together with the detail panel.
		super.findViewById(R.id.ll_mark_tips).setVisibility(View.VISIBLE);
		mapPoiSimpleInfo.bringToFront();
	}

	private void goNavMap(PublicPOIBO inFobo) {
		// The destination is sent to BusMapActivity as integer micro-degrees under "endLat" and
		// "endLon".
		final GeoPoint p = inFobo.getPoint();
		Intent intent = new Intent();
		intent.setClass(this, BusMapActivity.class);
		intent.putExtra("endLat", p.getLatitudeE6());
		intent.putExtra("endLon", p.getLongitudeE6());
		startActivity(intent);
	}
	/**
	 * Called by the load task with the loaded markers, or with null when the load fails.
	 */
	public interface IOnGetDataFinish {
		public void onFinish(List<OverlayItem> mData);
	}

	/**
	 * The lifecycle overrides only call MapActivity; this class saves and releases no state in
	 * them.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
