/*
 * Stand-in for the WeChat open SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (not served by any registry).
 * The API it makes asks the device's package manager whether the WeChat client (com.tencent.mm) is installed;
 * it talks to no WeChat server.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {

    private static final String WX_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            private String registeredId = appId;

            public boolean registerApp(String id) {
                if (id == null || id.length() == 0) {
                    return false;
                }
                registeredId = id;
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean isWXAppSupportAPI() {
                return registeredId != null && isWXAppInstalled();
            }
        };
    }
}
