/*
 * Stand-in for the Tencent Weibo Android SDK's com.tencent.weibo.sdk.android.api.util.Util (not served by any
 * registry). Only the member the app calls: the SDK keeps its sign-in values (such as ACCESS_TOKEN) in the app's
 * private preferences; this reads them from there. Nothing here signs in, so nothing writes a token.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {

    private static final String PREF_NAME = "tencent_weibo_sdk";

    /** The stored value for key, or "" when none is stored. */
    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
