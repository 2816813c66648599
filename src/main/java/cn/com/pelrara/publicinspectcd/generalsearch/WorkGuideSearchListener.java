/*
 * Turns a general-search selection into navigation to the work guide screens. An empty key does
 * nothing, the key "all" in any letter case opens the full guide list, and any other key opens the
 * sub-list for the WorkGuideTypeBO carried by the item.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspectcd.workguide.WorkGuideListActivity;
import cn.com.pelrara.publicinspectcd.workguide.WorkGuideSubListActivity;
import cn.com.pelrara.publicinspectcd.workguide.WorkGuideTypeBO;

public class WorkGuideSearchListener implements GeneralSearchFragment.ISeachClick
{

	public WorkGuideSearchListener(Context context)
	{
		mContext = context;
	}
	
	@Override
	public void onSearch(GeneralSearchFragment.SearchItem item)
	{
		if(!item.getSkey().equals(""))
		{
			Intent intent = null;
			if(!item.getSkey().equalsIgnoreCase("all"))
			{
				intent = new Intent(mContext, WorkGuideSubListActivity.class);
				// This cast throws ClassCastException unless the item's key is a WorkGuideTypeBO.
				intent.putExtra("WorkGuideTypeBO", (WorkGuideTypeBO)item.getKey());
			}else{
				intent = new Intent(mContext, WorkGuideListActivity.class);
			}
			mContext.startActivity(intent);

		}
	}
	
	public Context getmContext()
	{
		return mContext;
	}

	public void setmContext(Context mContext)
	{
		this.mContext = mContext;
	}

	private Context mContext;
	/**
	 * mContext stays null until setmContext is called.
	 */
	public WorkGuideSearchListener(){}

}
