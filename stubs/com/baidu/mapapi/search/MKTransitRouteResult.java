/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

/** One transit plan from start to end. */
public class MKTransitRouteResult extends RouteResult<MKTransitRoutePlan> {
    MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
        super(start, plan);
    }
}
