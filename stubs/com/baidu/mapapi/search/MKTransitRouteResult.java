/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

/** One transit plan from start to end. */
public class MKTransitRouteResult {
    private final MKPlanNode start;
    private final MKPlanNode end;
    private final MKTransitRoutePlan plan;

    MKTransitRouteResult(MKPlanNode start, MKPlanNode end, MKTransitRoutePlan plan) {
        this.start = start;
        this.end = end;
        this.plan = plan;
    }

    public int getNumPlan() {
        return 1;
    }

    public MKTransitRoutePlan getPlan(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("plan " + index);
        }
        return plan;
    }

    public MKPlanNode getStart() {
        return start;
    }

    public MKPlanNode getEnd() {
        return end;
    }
}
