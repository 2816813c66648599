/*
 * Starts a phone call to a fixed number through an ACTION_CALL intent whenever any broadcast
 * arrives, and ignores the contents of the incoming intent.
 */
package cn.com.pelrara.publicinspectcd.dial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 收到广播后发起拨号
 */
public class DialBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"));
		context.startActivity(i);
	}
}
