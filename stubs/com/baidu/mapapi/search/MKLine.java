/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

/** The ride part of a transit plan. */
public class MKLine {
    private final String tip;

    MKLine(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }
}
