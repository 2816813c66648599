/*
 * Shows a list of service points of interest, passed in through the launching Intent, as markers
 * on a Baidu map. onCreate reads the extras, loads a small and a large red marker, builds an
 * overlay with a tap handler, then start() runs a BaseAsyn task that turns each ServicePOIBO into
 * an OverlayItem and afterwards adds the overlay to the map. The first item gets the large marker
 * and the map centres on it. Tapping item n swaps the markers and fills an info panel from
 * dataList entry n, so overlay items and dataList must stay in the same order.
 */
package cn.com.pelrara.publicinspectcd.convenienceservice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.generalsearch.BaseItemedOverlay;
import cn.com.pelrara.publicinspectcd.generalsearch.MapActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspectcd.util.Logger;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServicePOIMapActivity extends MapActivity {
	private String TAG = "[ServerPOIMapActivity]";
	private BaseItemedOverlay poiOverLay;
	private ServerTypeBO subTypeBO = new ServerTypeBO();
	/**
	 * Stays an empty list when the Intent has no POIDATA extra; its order must match the overlay
	 * item order because taps are resolved by index.
	 */
	private List<ServicePOIBO> dataList = new ArrayList<ServicePOIBO>();
	private List<OverlayItem> dataOverLayItemList = new ArrayList<OverlayItem>();
	/**
	 * The small marker is used for points that are not focused; mid marks the single focused
	 * point.
	 */
	private Drawable mini;
	private Drawable mid;
	private BaseAsyn taskAsyn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 执行intent传递进来的数据
		parseIntent();
		// mini_marker_red
		mini = getResources().getDrawable(R.drawable.mini_marker_red);
		mid = getResources().getDrawable(R.drawable.mid_marker_red);
		// Both are assigned to fields inherited from MapActivity; the one inflated panel view is
		// reused for every tap by buildPoiInfopanel.
		mapPoiSimpleInfo = (LinearLayout)this.findViewById(R.id.map_poi_simple_info);
		poiSimpleInfo = LayoutInflater.from(this).inflate(R.layout.map_poi_simple_info_panel, null);

		// initData must run before start, because the background task adds items to poiOverLay.
		initData();
		start();
	}

	/**
	 * 解析出intent传递的数据
	 */
	private void parseIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// 获取单位列表item项
			Serializable subTypeObj = intent.getSerializableExtra("ServerTypeBO");
			if (subTypeObj != null) {
				subTypeBO = (ServerTypeBO) subTypeObj;
			}

			// 获取单位兴趣点列表
			Serializable poiDataObj = intent.getSerializableExtra("POIDATA");
			if (poiDataObj != null) {
				dataList = (List<ServicePOIBO>) poiDataObj;
			}
		}
	}

	/**
	 * 初始化界面数据、View对象
	 */
	private void initData() {
		super.buildTitle(subTypeBO.getSubTypeName(), true, "");
		// Detaches any earlier overlay so a rebuilt one is not drawn twice.
		if (poiOverLay != null) {
			mapView.getOverlays().remove(poiOverLay);
		}
		poiOverLay = new BaseItemedOverlay(mini, mapView) {
			@Override
			protected boolean onTap(int index) {
				Logger.debug(TAG, "兴趣点" + index + "被点击");
				// Restyles the markers and shows the panel before the default tap handling runs.
				updateMarker(index, this);
				return super.onTap(index);
			}
		};
	}

	private void stop() {
		// Cancelling with interrupt and dropping the reference lets start() run again without two
		// tasks filling the same overlay.
		if (taskAsyn != null && !taskAsyn.isCancelled()) {
			taskAsyn.cancel(true);
			taskAsyn = null;
		}
	}

	private void start() {
		stop();

		// 在地图上显示数据
		taskAsyn = new BaseAsyn(this);
		taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				// 生成兴趣点
				if (dataList != null || dataList.size() > 0) {
					for (int i = 0; i < dataList.size(); i++) {
						try {
							// Coordinates are cast to int, which drops any fraction, so they must
							// already be in the integer units GeoPoint expects.
							OverlayItem item = new OverlayItem(new GeoPoint((int) dataList.get(i).getCoordX(), (int) dataList.get(i).getCoordY()), "", "");
							poiOverLay.addItem(item);
						} catch (Exception e) {
							Log.d("[POIMap]", e.getMessage());
							// Drops the entry that failed and steps i back so the next entry, now
							// shifted into slot i, is not skipped; this keeps dataList indexes
							// equal to overlay item indexes.
							dataList.remove(i);
							i--;
						}
					}

					// A non-null result tells onPostExecute that items were built.
					return new Object();
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				if (result != null || dataList.size() > 0) {
					searchPublicInspectMap();
				}
			}
		});
		taskAsyn.execute();
	}

	/**
	 * 将查出的兴趣点在地图上显示
	 */
	private void searchPublicInspectMap() {
		if (poiOverLay != null) {
			mapView.getOverlays().add(poiOverLay);
			if (poiOverLay.getAllItem() != null && poiOverLay.getAllItem().size() > 0) {
				// The first item is highlighted and centred so the map opens on a point.
				poiOverLay.getAllItem().get(0).setMarker(mid);
				poiOverLay.updateItem(poiOverLay.getAllItem().get(0));
				mapView.getController().setCenter(poiOverLay.getAllItem().get(0).getPoint());
			}
			// The zoom is set to 13 even when the overlay has no items.
			mapView.getController().setZoom(13.0F);
			mapView.refresh();
		}
	}

	private void updateMarker(int index, BaseItemedOverlay overlay) {
		ArrayList<OverlayItem> tempdata = overlay.getAllItem();
		for (int i = 0; i < tempdata.size(); i++) {
			OverlayItem item = tempdata.get(i);
			// 恢复原来聚焦状态的兴趣点
			if (i != index) {
				item.setMarker(mini);
			}
			// 设置最新的被点击的兴趣点状态
			else {
				// Reads the business object at the same index as the tapped overlay item.
				ServicePOIBO bo = dataList.get(i);
				item.setMarker(mid);
				// 兴趣点信息面板显示
				buildPoiInfopanel(item, bo);
				mapView.getController().animateTo(item.getPoint());
			}
			overlay.updateItem(item);
		}
		mapView.refresh();
	}

	private void buildPoiInfopanel(OverlayItem info, ServicePOIBO bo) {
		// The panel view is detached before being added again at the end, since an Android view
		// can have only one parent.
		mapPoiSimpleInfo.removeAllViews();

		TextView anjianName = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_name);
		ServicePOIBO inFobo = bo;
		anjianName.setText(inFobo.getName());

		TextView anjianAddr = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_addr);
		anjianAddr.setText(inFobo.getAddress());

		TextView anjianDesp = (TextView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_contents);
		ImageView dial = (ImageView) poiSimpleInfo.findViewById(R.id.map_poi_simple_info_dial);
		final String tempCallNum = inFobo.getTel();

		// A null, empty or whitespace-only number hides the dial button rather than building an
		// empty tel: URI.
		if (tempCallNum != null && !tempCallNum.trim().equals("")) {
			anjianDesp.setText("电话：" + tempCallNum);
			anjianDesp.setTextColor(getResources().getColor(R.color.my_fenlei_addr));
			dial.setVisibility(View.VISIBLE);
			dial.setEnabled(true);
			dial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// ACTION_VIEW with a tel: URI opens the dialer with the trimmed number; the
					// user still has to place the call.
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + tempCallNum.trim()));
					startActivity(intent);
				}
			});
		} else {
			dial.setEnabled(false);
			dial.setVisibility(View.GONE);
		}
		mapPoiSimpleInfo.addView(poiSimpleInfo);
		mapPoiSimpleInfo.setVisibility(View.VISIBLE);
		mapPoiSimpleInfo.bringToFront();
	}

	@Override
	public void onDestroy() {
		// Cancels the background task so it stops working on the overlay once the activity is
		// gone.
		stop();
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

	/**
	 * 读取数据完毕回调
	 */
	public interface IOnGetDataFinish {
		/**
		 * 获取完数据后，可以在此重新加载数据
		 * 
		 * @param onMapDataList
		 */
		public void onFinish(List<OverlayItem> onMapDataList);
	}
}
