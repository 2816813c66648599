/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

/** A transit plan of one ride: route k leads to line k. */
public class MKTransitRoutePlan {
    private final MKRoute route;
    private final MKLine line;

    MKTransitRoutePlan(MKRoute route, MKLine line) {
        this.route = route;
        this.line = line;
    }

    public int getNumLines() {
        return 1;
    }

    public int getNumRoute() {
        return 1;
    }

    public MKRoute getRoute(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("route " + index);
        }
        return route;
    }

    public MKLine getLine(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("line " + index);
        }
        return line;
    }
}
