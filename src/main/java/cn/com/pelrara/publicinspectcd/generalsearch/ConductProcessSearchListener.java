package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessBO;
import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessDetailActivity;
import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessListActivity;

/**
 * Opens a conduct process from a search pick. An empty skey does nothing, "all" (any case) opens
 * the full list, and any other row opens its ConductProcessBO.
 */
public class ConductProcessSearchListener implements GeneralSearchFragment.ISeachClick
{
	private Context mContext;

	public ConductProcessSearchListener(Context context)
	{
		mContext = context;
	}

	@Override
	public void onSearch(GeneralSearchFragment.SearchItem item)
	{
		if (item.getSkey().equals(""))
			return;
		Intent intent;
		if (!item.getSkey().equalsIgnoreCase("all"))
		{
			intent = new Intent(mContext, ConductProcessDetailActivity.class);
			intent.putExtra("ConductProcessBO", (ConductProcessBO) item.getKey());
		}
		else
		{
			intent = new Intent(mContext, ConductProcessListActivity.class);
		}
		mContext.startActivity(intent);
	}
}
