/*
 * Reads and writes integers in one private SharedPreferences file through a static Context.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivityHelper {
	private static Context mContext = null;
	public static final String PREFERENCE_KEY = "activityhelper_key";

	/**
	 * Must be called before the getter or setter; until then mContext is null and they throw a
	 * NullPointerException.
	 */
	public static void configHelper(Context context) {
		mContext = context;
	}

	public static int getIntShareData(String key, int defaultInt) {
        SharedPreferences sharedPreference;
        sharedPreference = mContext.getSharedPreferences(PREFERENCE_KEY,
                Context.MODE_PRIVATE);
		return sharedPreference.getInt(key, defaultInt);
	}

	public static void setIntShareData(String key, int value) {
		SharedPreferences sharedPreference;
        sharedPreference = mContext.getSharedPreferences(PREFERENCE_KEY,
                Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putInt(key, value);
		// commit writes synchronously before returning, and its success flag is ignored.
		editor.commit();
	}
}
