/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

/** One plan from start to end. */
public class MKWalkingRouteResult extends RouteResult<MKRoutePlan> {
    MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
        super(start, plan);
    }
}
