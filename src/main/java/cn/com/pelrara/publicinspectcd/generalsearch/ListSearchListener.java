package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.website.SimpleServiceWebsiteActivity;
import cn.com.pelrara.publicinspectcd.website.WebsiteBO;

/**
 * Opens the common list from a search pick. An empty skey does nothing, "all" (any case) opens
 * the whole list, and a row opens its address: an http: or https: address as a web page, any other as the
 * name of a screen of this app.
 */
public class ListSearchListener implements GeneralSearchFragment.ISeachClick
{
	private static final String TAG = "ListSearchListener";
	private Context mContext;

	public ListSearchListener(Context context)
	{
		mContext = context;
	}

	@Override
	public void onSearch(GeneralSearchFragment.SearchItem item)
	{
		if (item.getSkey().equals(""))
			return;
		if (item.getSkey().equalsIgnoreCase("all"))
		{
			mContext.startActivity(new Intent(mContext, SimpleServiceWebsiteActivity.class));
			return;
		}
		// rows are WebsiteBOs once the common list has loaded
		if (!(item.getKey() instanceof WebsiteBO))
			return;
		WebsiteBO bo = (WebsiteBO) item.getKey();
		String address = bo.getAddress();
		if (address == null || "".equals(address))
			return;
		try
		{
			if (address.startsWith("http:") || address.startsWith("https:"))
			{
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(mContext, Class.forName("cn.com.pelrara.publicinspectcd." + address));
				mContext.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			Logger.warn(TAG, "无法打开: " + address);
		}
	}
}
