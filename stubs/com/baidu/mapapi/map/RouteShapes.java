/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/** Span and drawing shared by the route overlays. */
class RouteShapes {
    static int latSpan(List<MKRoute> routes) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (MKRoute r : routes) {
            for (GeoPoint p : r.getPoints()) {
                min = Math.min(min, p.getLatitudeE6());
                max = Math.max(max, p.getLatitudeE6());
            }
        }
        return max >= min ? max - min : 0;
    }

    static int lonSpan(List<MKRoute> routes) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (MKRoute r : routes) {
            for (GeoPoint p : r.getPoints()) {
                min = Math.min(min, p.getLongitudeE6());
                max = Math.max(max, p.getLongitudeE6());
            }
        }
        return max >= min ? max - min : 0;
    }

    static void draw(Canvas canvas, MapView mv, List<MKRoute> routes, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(6);
        for (MKRoute r : routes) {
            Point last = null;
            for (GeoPoint p : r.getPoints()) {
                Point s = mv.toPixels(p);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, s.x, s.y, paint);
                }
                last = s;
            }
        }
    }
}
