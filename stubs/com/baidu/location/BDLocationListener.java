/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
