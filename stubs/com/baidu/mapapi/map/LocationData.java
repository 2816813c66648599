/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

/** The position shown by MyLocationOverlay, in degrees. */
public class LocationData {
    public double latitude;
    public double longitude;
    public float direction;
    public float accuracy;
}
