/*
 * Stand-in for the Baidu map/location SDK v2 (not available here). It is not the real renderer or
 * service: it only lets the project's code run.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the device position from the platform's LocationManager: every update of its providers
 * while started, and the last known fix on requestLocation(). Listeners run on the main thread.
 */
public class LocationClient {
    /** Every platform update is passed on. */
    private static final long SCAN_SPAN_MS = 0;
    private final Context context;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            report(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started || manager == null) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, SCAN_SPAN_MS, 0, platformListener, Looper.getMainLooper());
            } catch (Exception e) {
                // provider missing or not permitted: it gives no fixes
            }
        }
    }

    public void stop() {
        if (started && manager != null) {
            manager.removeUpdates(platformListener);
        }
        started = false;
    }

    /** Reports the newest last-known fix, if the device has one. */
    public int requestLocation() {
        Location best = null;
        if (manager != null) {
            for (String provider : providers()) {
                try {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (Exception e) {
                    // not permitted
                }
            }
        }
        // A result of 1 here only means that no provider has a last-known fix, and this stub never
        // checks whether start() was called; in the real SDK, 1 means the location service was not
        // started.
        if (best == null) {
            return 1;
        }
        final Location fix = best;
        main.post(new Runnable() {
            public void run() {
                report(fix);
            }
        });
        return 0;
    }

    private List<String> providers() {
        List<String> list = new ArrayList<String>();
        for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (manager.getAllProviders().contains(p)) {
                list.add(p);
            }
        }
        return list;
    }

    private void report(Location location) {
        BDLocation bd = new BDLocation(location);
        if (bd.addrStr == null && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(bd.getLatitude(), bd.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        sb.append(a.getAddressLine(i));
                    }
                    bd.addrStr = sb.toString();
                    if (bd.city == null) {
                        bd.city = a.getLocality();
                    }
                    if (bd.district == null) {
                        bd.district = a.getSubLocality();
                    }
                    if (bd.street == null) {
                        bd.street = a.getThoroughfare();
                    }
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(bd);
        }
    }
}
