/*
 * Static check for an active, connected network; the private constructor stops instances.
 */
package cn.com.pelrara.publicinspectcd.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测.
 */
public class ConnectionDetector {

    private ConnectionDetector() {
    }

    /**
     * 当前是否有已连接的网络.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and so false; true says a network is connected, not that a
        // server can be reached.
        return info != null && info.isConnected();
    }
}
