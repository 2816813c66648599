/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

/** One plan from start to end: what the driving, walking and transit results share. */
public class RouteResult<P> {
    private final MKPlanNode start;
    private final P plan;

    RouteResult(MKPlanNode start, P plan) {
        this.start = start;
        this.plan = plan;
    }

    public int getNumPlan() {
        return 1;
    }

    public P getPlan(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("plan " + index);
        }
        return plan;
    }

    public MKPlanNode getStart() {
        return start;
    }
}
