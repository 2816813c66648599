/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** Markers drawn at their points; a tap on a marker calls onTap(index). */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
    private static final int HIT_PX = 24;
    private final Drawable defaultMarker;
    private final MapView mapView;
    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
        this.mapView = mapView;
    }

    public void addItem(OverlayItem item) {
        synchronized (items) {
            items.add(item);
        }
        mapView.refresh();
    }

    public void addItem(List<OverlayItem> list) {
        synchronized (items) {
            items.addAll(list);
        }
        mapView.refresh();
    }

    public boolean removeItem(OverlayItem item) {
        boolean removed;
        synchronized (items) {
            removed = items.remove(item);
        }
        mapView.refresh();
        return removed;
    }

    /**
     * This stub only redraws the map and reports whether the item is held, reading nothing new
     * from the item, while the real overlay updates how that item is shown.
     */
    public boolean updateItem(OverlayItem item) {
        mapView.refresh();
        synchronized (items) {
            return items.contains(item);
        }
    }

    public ArrayList<OverlayItem> getAllItem() {
        return items;
    }

    /** A tap on item index; true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** A tap on the map that hit no item. */
    public boolean onTap(GeoPoint pt, MapView mapView) {
        return false;
    }

    @Override
    boolean tap(GeoPoint pt, int x, int y, MapView mv) {
        int hit = -1;
        int best = Integer.MAX_VALUE;
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                GeoPoint p = items.get(i).getPoint();
                if (p == null) {
                    continue;
                }
                Point s = mv.toPixels(p);
                int d = Math.abs(s.x - x) + Math.abs(s.y - y);
                if (d <= HIT_PX * 2 && d < best) {
                    best = d;
                    hit = i;
                }
            }
        }
        if (hit >= 0) {
            return onTap(hit);
        }
        return onTap(pt, mv);
    }

    @Override
    void draw(Canvas canvas, MapView mv) {
        List<OverlayItem> copy;
        synchronized (items) {
            copy = new ArrayList<OverlayItem>(items);
        }
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        for (OverlayItem item : copy) {
            if (item.getPoint() == null) {
                continue;
            }
            Point s = mv.toPixels(item.getPoint());
            Drawable d = item.getMarker() != null ? item.getMarker() : defaultMarker;
            if (d != null) {
                int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : HIT_PX;
                int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : HIT_PX;
                d.setBounds(s.x - w / 2, s.y - h, s.x + w / 2, s.y);
                d.draw(canvas);
            } else {
                canvas.drawCircle(s.x, s.y, HIT_PX / 2, paint);
            }
        }
    }
}
