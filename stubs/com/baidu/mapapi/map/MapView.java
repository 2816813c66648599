/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View that holds its overlays, controller, centre and zoom. It draws no map tiles, only
 * the overlays' markers; taps reach the overlays, a long press reaches the touch listener.
 */
public class MapView extends View {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private GeoPoint center = new GeoPoint(0, 0);
    private float zoom = 12;
    private MKMapTouchListener touchListener;
    private GestureDetector gestures;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                GeoPoint pt = fromPixels((int) e.getX(), (int) e.getY());
                if (touchListener != null) {
                    touchListener.onMapClick(pt);
                }
                List<Overlay> copy = new ArrayList<Overlay>(overlays);
                for (int i = copy.size() - 1; i >= 0; i--) {
                    if (copy.get(i).tap(pt, (int) e.getX(), (int) e.getY(), MapView.this)) {
                        return true;
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onMapDoubleClick(fromPixels((int) e.getX(), (int) e.getY()));
                }
                controller.zoomIn();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onMapLongClick(fromPixels((int) e.getX(), (int) e.getY()));
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                double deg = degreesPerPixel();
                center = new GeoPoint((int) (center.getLatitudeE6() - dy * deg * 1e6),
                        (int) (center.getLongitudeE6() + dx * deg * 1e6));
                refresh();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public void refresh() {
        postInvalidate();
    }

    /**
     * The listener is dropped here, so no MKMapViewListener callback ever runs, while the real
     * MapView registers it for map events.
     */
    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
    }

    public void regMapTouchListner(MKMapTouchListener listener) {
        touchListener = listener;
    }

    /**
     * This body is empty, and so is onResume(), while the real MapView pauses and resumes its map
     * rendering with these calls.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        overlays.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this);
        }
    }

    // ---- projection: plain equirectangular, 256 px for 360 degrees at zoom 0 ----

    GeoPoint getCenter() {
        return center;
    }

    void setCenterPoint(GeoPoint pt) {
        if (pt != null) {
            center = pt;
        }
    }

    float getZoom() {
        return zoom;
    }

    void setZoomLevel(float z) {
        zoom = Math.max(3, Math.min(19, z));
    }

    double degreesPerPixel() {
        return 360.0 / (256 * Math.pow(2, zoom));
    }

    int viewWidth() {
        return getWidth() > 0 ? getWidth() : 480;
    }

    int viewHeight() {
        return getHeight() > 0 ? getHeight() : 800;
    }

    Point toPixels(GeoPoint pt) {
        double deg = degreesPerPixel();
        int x = (int) (viewWidth() / 2 + (pt.getLongitudeE6() - center.getLongitudeE6()) / 1e6 / deg);
        int y = (int) (viewHeight() / 2 - (pt.getLatitudeE6() - center.getLatitudeE6()) / 1e6 / deg);
        return new Point(x, y);
    }

    GeoPoint fromPixels(int x, int y) {
        double deg = degreesPerPixel();
        return new GeoPoint((int) (center.getLatitudeE6() - (y - viewHeight() / 2) * deg * 1e6),
                (int) (center.getLongitudeE6() + (x - viewWidth() / 2) * deg * 1e6));
    }
}
