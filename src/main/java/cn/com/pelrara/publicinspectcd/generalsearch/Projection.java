/*
 * Declares static conversions between pelrara coordinates and Baidu GeoPoint and BDLocation
 * values; as written, both methods return null.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.util.Pair;

import com.baidu.location.BDLocation;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	/**
	 * 坐标转换 egova坐标转为百度坐标
	 */
	public static GeoPoint pelraraToBaidu(double x, double y) {

		return null;
	}

	/**
	 * 坐标转换 百度坐标转为egova坐标
	 * 
	 * @return (x,y)
	 */
	public static Pair<Double, Double> baiduToPelrara(BDLocation bd) {

		return null;
	}
}
