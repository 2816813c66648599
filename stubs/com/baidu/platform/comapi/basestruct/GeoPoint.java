/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.platform.comapi.basestruct;

/** A point in integer microdegrees (E6). */
public class GeoPoint {
    private int latE6;
    private int lonE6;

    public GeoPoint(int latE6, int lonE6) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
    }

    public int getLatitudeE6() {
        return latE6;
    }

    public int getLongitudeE6() {
        return lonE6;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && ((GeoPoint) o).latE6 == latE6 && ((GeoPoint) o).lonE6 == lonE6;
    }

    @Override
    public int hashCode() {
        return latE6 * 31 + lonE6;
    }

    @Override
    public String toString() {
        return "GeoPoint[" + latE6 + "," + lonE6 + "]";
    }
}
