/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers searches on the main thread through the MKSearchListener, from what it was asked and
 * from the platform's Geocoder (places and addresses). Routes are one plan straight from the start
 * node to the end node. What it cannot answer gets the SDK's error code.
 */
public class MKSearch {
    /** No result (MKEvent.ERROR_RESULT_NOT_FOUND). */
    static final int ERROR_RESULT_NOT_FOUND = 100;
    /** Start or end of a route unknown (MKEvent.ERROR_ROUTE_ADDR). */
    static final int ERROR_ROUTE_ADDR = 4;
    private static final int MODE_DRIVING = 0, MODE_WALKING = 1, MODE_TRANSIT = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private MKSearchListener listener;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        this.context = manager.getContext();
        this.listener = listener;
        return true;
    }

    /** The first place the geocoder finds for key in city. */
    public int poiSearchInCity(final String city, final String key) {
        findByName(nz(city) + nz(key), 1, new Found() {
            public void on(List<Address> found) {
                ArrayList<MKPoiInfo> pois = toPois(found, key);
                if (pois.isEmpty()) {
                    listener.onGetPoiResult(null, 0, ERROR_RESULT_NOT_FOUND);
                } else {
                    listener.onGetPoiResult(new MKPoiResult(pois), 0, 0);
                }
            }
        });
        return 0;
    }

    /** Places named key within radius metres of center, nearest first (possibly none). */
    public int poiSearchNearBy(final String key, final GeoPoint center, final int radius) {
        findByName(nz(key), 10, new Found() {
            public void on(List<Address> found) {
                ArrayList<MKPoiInfo> pois = toPois(found, key);
                for (int i = pois.size() - 1; i >= 0; i--) {
                    if (radius > 0 && DistanceUtil.getDistance(pois.get(i).pt, center) > radius) {
                        pois.remove(i);
                    }
                }
                Collections.sort(pois, new Comparator<MKPoiInfo>() {
                    public int compare(MKPoiInfo a, MKPoiInfo b) {
                        return Double.compare(DistanceUtil.getDistance(a.pt, center),
                                DistanceUtil.getDistance(b.pt, center));
                    }
                });
                listener.onGetPoiResult(new MKPoiResult(pois), 0, 0);
            }
        });
        return 0;
    }

    /** Gives the point back with what the geocoder knows of its address. */
    public int reverseGeocode(final GeoPoint pt) {
        main.post(new Runnable() {
            public void run() {
                MKAddrInfo info = new MKAddrInfo();
                info.type = 1;
                info.geoPt = pt;
                info.strAddr = "";
                List<Address> found = new ArrayList<Address>();
                if (pt != null && context != null && Geocoder.isPresent()) {
                    try {
                        List<Address> l = new Geocoder(context).getFromLocation(
                                pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6, 5);
                        if (l != null) {
                            found = l;
                        }
                    } catch (Exception e) {
                        // no geocoder answer: the point alone
                    }
                }
                if (!found.isEmpty()) {
                    Address a = found.get(0);
                    info.strAddr = addressText(a);
                    info.addressComponents.city = a.getLocality();
                    info.addressComponents.district = a.getSubLocality();
                    info.addressComponents.street = a.getThoroughfare();
                    info.poiList.addAll(toPois(found, null));
                }
                listener.onGetAddrResult(info, 0);
            }
        });
        return 0;
    }

    public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        return route(MODE_DRIVING, startCity, start, endCity, end);
    }

    public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
        return route(MODE_WALKING, startCity, start, endCity, end);
    }

    public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
        return route(MODE_TRANSIT, city, start, city, end);
    }

    /** The stand-in holds no POI details. */
    public int poiDetailSearch(String uid) {
        // The uid argument is ignored and every call reports ERROR_RESULT_NOT_FOUND, whereas the
        // SDK's MKSearch uses the uid to fetch that place's details.
        main.post(new Runnable() {
            public void run() {
                listener.onGetPoiDetailSearchResult(0, ERROR_RESULT_NOT_FOUND);
            }
        });
        return 0;
    }

    private int route(final int mode, final String startCity, final MKPlanNode start,
            final String endCity, final MKPlanNode end) {
        locate(startCity, start, new Runnable() {
            public void run() {
                locate(endCity, end, new Runnable() {
                    public void run() {
                        answerRoute(mode, start, end);
                    }
                });
            }
        });
        return 0;
    }

    private void answerRoute(int mode, MKPlanNode start, MKPlanNode end) {
        GeoPoint st = start == null ? null : start.pt;
        GeoPoint en = end == null ? null : end.pt;
        if (st == null || en == null) {
            if (mode == MODE_DRIVING) {
                listener.onGetDrivingRouteResult(null, ERROR_ROUTE_ADDR);
            } else if (mode == MODE_WALKING) {
                listener.onGetWalkingRouteResult(null, ERROR_ROUTE_ADDR);
            } else {
                listener.onGetTransitRouteResult(null, ERROR_ROUTE_ADDR);
            }
            return;
        }
        int metres = (int) Math.round(DistanceUtil.getDistance(st, en));
        String target = end.name != null && end.name.length() > 0 ? end.name : "终点";
        if (mode == MODE_TRANSIT) {
            MKRoute r = new MKRoute(st, en, "从起点出发", metres);
            MKLine line = new MKLine("乘车约" + metres + "米到达" + target);
            listener.onGetTransitRouteResult(
                    new MKTransitRouteResult(start, new MKTransitRoutePlan(r, line)), 0);
        } else if (mode == MODE_DRIVING) {
            MKRoute r = new MKRoute(st, en, "驾车约" + metres + "米到达" + target, metres);
            listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, new MKRoutePlan(r)), 0);
        } else {
            MKRoute r = new MKRoute(st, en, "步行约" + metres + "米到达" + target, metres);
            listener.onGetWalkingRouteResult(new MKWalkingRouteResult(start, new MKRoutePlan(r)), 0);
        }
    }

    /** Gives a node without a point the geocoder's point for its name in city, then runs next. */
    private void locate(String city, final MKPlanNode node, final Runnable next) {
        if (node == null || node.pt != null || node.name == null || node.name.trim().length() == 0) {
            main.post(next);
            return;
        }
        findByName(nz(city) + node.name.trim(), 1, new Found() {
            public void on(List<Address> found) {
                ArrayList<MKPoiInfo> pois = toPois(found, node.name);
                if (!pois.isEmpty()) {
                    node.pt = pois.get(0).pt;
                }
                next.run();
            }
        });
    }

    private interface Found {
        void on(List<Address> found);
    }

    /** Asks the platform geocoder for places by name; the answer runs on the main thread. */
    private void findByName(String name, int max, final Found then) {
        final List<Address> none = new ArrayList<Address>();
        if (context == null || name.length() == 0 || !Geocoder.isPresent()) {
            answer(then, none);
            return;
        }
        try {
            new Geocoder(context).getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                public void onGeocode(List<Address> found) {
                    answer(then, found != null ? new ArrayList<Address>(found) : none);
                }

                public void onError(String message) {
                    answer(then, none);
                }
            });
        } catch (Exception e) {
            answer(then, none);
        }
    }

    private void answer(final Found then, final List<Address> found) {
        main.post(new Runnable() {
            public void run() {
                then.on(found);
            }
        });
    }

    private static ArrayList<MKPoiInfo> toPois(List<Address> found, String key) {
        ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
        for (Address a : found) {
            if (!a.hasLatitude() || !a.hasLongitude()) {
                continue;
            }
            MKPoiInfo p = new MKPoiInfo();
            p.name = a.getFeatureName() != null ? a.getFeatureName() : nz(key);
            p.address = addressText(a);
            p.pt = new GeoPoint((int) (a.getLatitude() * 1e6), (int) (a.getLongitude() * 1e6));
            p.uid = p.pt.getLatitudeE6() + "," + p.pt.getLongitudeE6();
            pois.add(p);
        }
        return pois;
    }

    private static String addressText(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            sb.append(nz(a.getAddressLine(i)));
        }
        return sb.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
