/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

public class MKRoutePlan {
    private final MKRoute route;

    MKRoutePlan(MKRoute route) {
        this.route = route;
    }

    public MKRoute getRoute(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("route " + index);
        }
        return route;
    }
}
