/*
 * Reports the device's network state as a map of labelled strings. The map holds the subject
 * label, the network types the ConnectivityManager lists, the active network with its connection
 * state, and an overall status. The status is abnormal when there is no ConnectivityManager or no
 * active network.
 */
package cn.com.pelrara.publicinspectcd.selftest;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

/**
 * NetworkTestor
 * 
 */
public class NetworkTestor extends Testor {
	private Context context;
	/**
	 * Only ever cleared, never set back, so a failure in one doTest call carries over into later
	 * calls on the same instance.
	 */
	private boolean isOK = true;

	public NetworkTestor(Activity activity) {
		// Keeps the application context rather than the activity, so the testor does not hold a
		// reference to the activity.
		context = activity.getApplicationContext();
	}

	@Override
	public HashMap<String, String> doTest() {
		HashMap<String, String> hmNet = new HashMap<String, String>();
		hmNet.put("检测对象", "网络状况");

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);;

		if (null == connectivity) {
			isOK = false;
			hmNet.put("网络连接状况", "无连接");
		} else {
			// 获得网络连接信息
			NetworkInfo[] allNetInfo = connectivity.getAllNetworkInfo();
			if (allNetInfo != null) {
				String strTypeNames = "";
				for (int i = 0; i < allNetInfo.length; i++) {
					strTypeNames += allNetInfo[i].getTypeName() + " ";
				}
				hmNet.put("支持的网络", strTypeNames);
			}
			NetworkInfo currentNetInfo = connectivity.getActiveNetworkInfo();
			if (currentNetInfo != null) {
				// Replaced by the final status put at the end of doTest.
				hmNet.put("状态", "正常");
				hmNet.put("当前活动网络", currentNetInfo.getTypeName());
				// Any state other than these four adds no connection-state entry.
				if (currentNetInfo.getState() == NetworkInfo.State.CONNECTED)
					hmNet.put("当前网络状态", "已连接");
				else if (currentNetInfo.getState() == NetworkInfo.State.CONNECTING)
					hmNet.put("当前网络状态", "正在连接");
				else if (currentNetInfo.getState() == NetworkInfo.State.DISCONNECTED)
					hmNet.put("当前网络状态", "已断开");
				else if (currentNetInfo.getState() == NetworkInfo.State.DISCONNECTING)
					hmNet.put("当前网络状态", "正在断开");
			} else {
				isOK = false;
				hmNet.put("当前活动网络", "无活动网络");
			}
		}
		if (isOK) {
			hmNet.put("状态", "正常");
		} else {
			hmNet.put("状态", "异常");
		}
		return hmNet;
	}

}
