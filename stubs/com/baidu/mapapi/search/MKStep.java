/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

public class MKStep {
    private final String content;

    MKStep(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
