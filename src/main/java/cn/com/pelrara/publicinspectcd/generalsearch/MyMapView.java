/*
 * A `MapView` that consumes every touch and keeps references to the location, POI and route
 * overlays. This lets `updateMapView` rebuild the overlay list from them, and `removeOverlay`
 * drops a single overlay.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;

public class MyMapView extends MapView {

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 始终消费触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base class still handles the event for panning and zooming. Returning true even when
		// it declines keeps later events of the gesture coming to this view.
		if (!super.onTouchEvent(event)) {
		}
		return true;
	}

	/**
	 * Held apart from `getOverlays()`, so an overlay registered through a setter survives the list
	 * rebuild in `updateMapView`.
	 */
	private LocationOverlay locOverlay;// 定位层
	private PoiOverlay poiOverlay;// POI层
	private RouteOverlay routeOverlay;// 路线层

	public LocationOverlay getLocOverlay() {
		return locOverlay;
	}

	public void setLocOverlay(LocationOverlay locOverlay) {
		this.locOverlay = locOverlay;
	}

	public PoiOverlay getPoiOverlay() {
		return poiOverlay;
	}

	public void setPoiOverlay(PoiOverlay poiOverlay) {
		this.poiOverlay = poiOverlay;
	}

	/**
	 * 更新mapView界面
	 */
	public void updateMapView() {
		// Clearing also drops overlays that were added only through `getOverlays().add`. The held
		// ones are then re-added in the fixed order location, POI, route.
		getOverlays().clear();
		if (locOverlay != null)
			getOverlays().add(locOverlay);
		if (poiOverlay != null)
			getOverlays().add(poiOverlay);
		if (routeOverlay != null)
			getOverlays().add(routeOverlay);
		refresh();
	}

	/**
	 * 移除相应的图层Overlay
	 */
	public void removeOverlay(Overlay overlay) {
		// The map is refreshed only when the overlay was actually present.
		if (getOverlays().contains(overlay)) {
			getOverlays().remove(overlay);
			refresh();
		}
	}
}
