/*
 * Reports the app's own installed version name as a self-test result, and always marks the status
 * as OK.
 */
package cn.com.pelrara.publicinspectcd.selftest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import cn.com.pelrara.publicinspectcd.util.Logger;

import java.util.HashMap;

/**
 * VersionTestor:手机版本信息
 */
public class VersionTestor extends Testor
{
	/** context */
	private Context context;

	public VersionTestor(Activity activity)
	{
		super();
		// Keeps the application context rather than the activity passed in.
		this.context = activity.getApplicationContext();
	}

	@Override
	public HashMap<String, String> doTest()
	{
		HashMap<String, String> hmVersions = new HashMap<String, String>();
		hmVersions.put(Testor.OBJECT, "手机端版本号");
		hmVersions.put(Testor.STATUS, Testor.OK);
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			hmVersions.put("主程序版本号", pinfo.versionName);
		}
		catch (Exception e)
		{
			// If the package lookup fails, the error is only logged. The map still says OK but has
			// no version entry.
			Logger.error("VersionTestor", "doTest()", e);
		}

		return hmVersions;
	}
}
