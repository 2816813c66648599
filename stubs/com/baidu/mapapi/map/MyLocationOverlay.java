/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Shows the device position (LocationData, degrees) as a dot. */
public class MyLocationOverlay extends Overlay {
    private LocationData data;

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public boolean enableCompass() {
        return true;
    }

    @Override
    void draw(Canvas canvas, MapView mv) {
        if (data == null) {
            return;
        }
        Point s = mv.toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(s.x, s.y, 10, paint);
    }
}
