/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** A straight route between two points, with its steps. */
public class MKRoute {
    private final List<GeoPoint> points = new ArrayList<GeoPoint>();
    private final List<MKStep> steps = new ArrayList<MKStep>();
    private final String tip;
    private final int distance;

    MKRoute(GeoPoint start, GeoPoint end, String tip, int distance) {
        points.add(start);
        points.add(end);
        this.tip = tip;
        this.distance = distance;
        steps.add(new MKStep(tip));
    }

    public int getNumSteps() {
        return steps.size();
    }

    public MKStep getStep(int index) {
        return steps.get(index);
    }

    public String getTip() {
        return tip;
    }

    public int getDistance() {
        return distance;
    }

    /** The points the route goes through (start and end). */
    public List<GeoPoint> getPoints() {
        return points;
    }
}
