/*
 * Runs law searches and law-type dictionary lookups off the UI thread and passes the results to an
 * IGetLawTypeFinish callback on the UI thread. Each task reads a current and a new version value
 * from per-city shared preferences when it is built. If the new value is non-empty and differs
 * from the current one (ignoring case), data comes from the server and the callback gets type 1.
 * Otherwise local data is used and type stays 0.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.os.AsyncTask;

import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;

public class LawAsyTask
{
	public interface IGetLawTypeFinish
	{
		public void onFinish(List<LawItemBO> mRes, int type);
	}

	public static class LawSearchAsyTask extends AsyncTask<String, String, String>
	{
		private List<LawItemBO> mRes;
		private String keyWord;
		private String lawName;
		private IGetLawTypeFinish caller;
		private int type = 0;
		private String curLawVertion = "";
		private String newLawValues = "";

		public LawSearchAsyTask(String keyWord, String lawName)
		{
			super();
			this.keyWord = keyWord;
			this.lawName = lawName;
			// Versions are read on the thread that builds the task, so a preference change made
			// after construction is not seen by this run.
			this.curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(),
					"APK_VERSION_ID", "");
			this.newLawValues = SharedPrefTool.getValue("SP_NEW_RULE" + SysConfig.getNowcitycode(),
					"APK_VERSION_ID", "");
		}

		public void setCaller(IGetLawTypeFinish caller)
		{
			this.caller = caller;
		}

		@Override
		protected String doInBackground(String... params)
		{
			if (!newLawValues.equals("") && !newLawValues.equalsIgnoreCase(curLawVertion))
			{
				mRes = new LawLocalDAO().searchByKeyWordFromServer(keyWord, lawName);
				type = 1;
			}
			else
				mRes = new LawLocalDAO().searchByKeyWord(keyWord, lawName);

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// If no caller was set before the task finishes, the result is dropped.
			if (caller != null)
				caller.onFinish(mRes, type);
		}
	}

	public static class LawGetTypeDicAsyTask extends AsyncTask<String, String, String>
	{
		private ArrayList<LawItemBO> mRes;
		private IGetLawTypeFinish caller;
		private int type = 0;
		private boolean isUseOnLine;
		private String curLawVertion = "";
		private String newLawValues = "";
		
		public LawGetTypeDicAsyTask()
		{
			this.curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(),
					"APK_VERSION_ID", "");
			this.newLawValues = SharedPrefTool.getValue("SP_NEW_RULE" + SysConfig.getNowcitycode(),
					"APK_VERSION_ID", "");
		}

		public void setCaller(IGetLawTypeFinish caller)
		{
			this.caller = caller;
		}

		public void setUseOnLine(boolean isUseOnLine)
		{
			this.isUseOnLine = isUseOnLine;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// A list already held in LawActivity's static field wins over both other sources and
			// is reported as type 0.
			if (LawActivity.mLawDicTypeList != null)
			{
				mRes = LawActivity.mLawDicTypeList;
			}
			else if (isUseOnLine && !newLawValues.equals("") && !newLawValues.equalsIgnoreCase(curLawVertion))
			{
				// Reached only after setUseOnLine(true) and a changed version. Both this branch
				// and the local one read params[0], so execute needs an argument whenever the
				// static list is null.
				mRes = LawLocalDAO.getLawDicTypeListFromServer(params[0]);
				type = 1;
			}
			else
			{
				mRes = new LawLocalDAO().getLawDicTypeList(params[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (caller != null)
				caller.onFinish(mRes, type);
		}
	}
}
