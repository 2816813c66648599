package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspectcd.unittellist.TelListActivity;

/**
 * The phone-list card has no rows; its header ("all", any case) opens the unit phone directory.
 */
public class EventTelSearchListener implements GeneralSearchFragment.ISeachClick
{
	private Context mContext;

	public EventTelSearchListener(Context context)
	{
		mContext = context;
	}

	@Override
	public void onSearch(GeneralSearchFragment.SearchItem item)
	{
		if (item.getSkey().equalsIgnoreCase("all"))
			mContext.startActivity(new Intent(mContext, TelListActivity.class));
	}
}
