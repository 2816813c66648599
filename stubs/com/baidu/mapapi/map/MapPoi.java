/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.map;

/** A labelled point of the base map; the stand-in has none. */
public class MapPoi {
}
