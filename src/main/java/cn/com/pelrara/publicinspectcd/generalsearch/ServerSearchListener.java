/*
 * Turns a general-search selection into navigation to the service provider screens. onSearch
 * ignores an empty key, sets the shared ServerConstance.server_mode to the provider-list mode, and
 * then starts either the full list or the sub-list for one service type.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspectcd.serverprovider.ServerConstance;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerListActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerSubListActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeBO;

public class ServerSearchListener implements GeneralSearchFragment.ISeachClick
{

	public ServerSearchListener(Context context)
	{
		mContext = context;
	}
	
	@Override
	public void onSearch(GeneralSearchFragment.SearchItem item)
	{
		if(!item.getSkey().equals(""))
		{
			Intent intent = null;
			// This is static state, set on every non-empty search before any activity is started,
			// whichever branch follows.
			ServerConstance.server_mode = ServerConstance.SERVER_PERVIDER_LIST;
			if(!item.getSkey().equalsIgnoreCase("all"))
			{
				intent = new Intent(mContext, ServerSubListActivity.class);
				// The item's key must be a ServerTypeBO, or this cast throws ClassCastException.
				intent.putExtra("ServerTypeBO", (ServerTypeBO)item.getKey());
			}else{
				intent = new Intent(mContext, ServerListActivity.class);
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
	 * Leaves mContext null, so setmContext must be called before onSearch starts an activity.
	 */
	public ServerSearchListener(){}

}
