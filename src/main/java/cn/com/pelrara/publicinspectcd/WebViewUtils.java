/*
 * Opens BaseWebActivity, passing the URL and title as the "webUrl" and "webTitle" intent extras.
 */
package cn.com.pelrara.publicinspectcd;

import android.content.Context;
import android.content.Intent;

public class WebViewUtils {
	/**
	 * 打开web页面
	 * @param activity
	 * @param webUrl
	 * @param webTitle
	 */
	public static void gotoWebPage(Context activity, String webUrl,String webTitle){
		Intent intent = new Intent(activity,BaseWebActivity.class);
		intent.putExtra("webUrl", webUrl);
		intent.putExtra("webTitle", webTitle);
		activity.startActivity(intent);
	}
}
