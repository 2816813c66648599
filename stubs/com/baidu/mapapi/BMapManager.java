/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi;

import android.content.Context;

/** Holds the application context for the map and search stand-ins. */
public class BMapManager {
    private Context context;

    public BMapManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public void destroy() {
    }
}
