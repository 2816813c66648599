/*
 * Stand-in for com.tencent.mm.sdk.platformtools.Log of the Tencent (WeChat) SDK, which is not
 * served by a package registry. It hands every call on to android.util.Log.
 */
package com.tencent.mm.sdk.platformtools;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }
}
