/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {
    void onMapMoveFinish();

    void onGetCurrentMap(Bitmap bitmap);

    void onClickMapPoi(MapPoi poi);

    void onMapLoadFinish();

    void onMapAnimationFinish();
}
