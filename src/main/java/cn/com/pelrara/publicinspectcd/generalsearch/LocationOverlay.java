package cn.com.pelrara.publicinspectcd.generalsearch;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;

/**
 * 定位图层: shows my location on the map.
 */
public class LocationOverlay extends MyLocationOverlay {

	public LocationOverlay(MapView mapView) {
		super(mapView);
	}
}
