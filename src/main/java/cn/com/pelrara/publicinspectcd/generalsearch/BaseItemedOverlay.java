/*
 * Abstract base for Baidu map item overlays. A tap on an item reports the event as handled and
 * does nothing else. A tap on the map runs the superclass handling but returns false, so the event
 * is not consumed.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class BaseItemedOverlay extends ItemizedOverlay<OverlayItem> {
	//用MapView构造ItemizedOverlay
	public BaseItemedOverlay(Drawable mark,MapView mapView){
		super(mark, mapView);
	}
	
	protected boolean onTap(int index){

		return true;
	}
	public boolean onTap(GeoPoint pt,MapView mMapView){
		super.onTap(pt, mMapView);
		return false;
	}

}
