package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspectcd.WebViewUtils;
import cn.com.pelrara.publicinspectcd.home.HomeNewsBO;
import cn.com.pelrara.publicinspectcd.home.NewsListActivity;

/**
 * Opens a law from a search pick. An empty skey does nothing, "all" (any case) opens the law list
 * (NewsListActivity with typeid 1), and any other row opens its HomeNewsBO page.
 */
public class LawSerachListener implements GeneralSearchFragment.ISeachClick
{
	private Context mContext;

	public LawSerachListener(Context context)
	{
		mContext = context;
	}

	@Override
	public void onSearch(GeneralSearchFragment.SearchItem item)
	{
		if (item.getSkey().equals(""))
			return;
		if (!item.getSkey().equalsIgnoreCase("all"))
		{
			HomeNewsBO newsbo = (HomeNewsBO) item.getKey();
			WebViewUtils.gotoWebPage(mContext, newsbo.getUrl(), newsbo.getTitle());
		}
		else
		{
			Intent intent = new Intent(mContext, NewsListActivity.class);
			intent.putExtra(NewsListActivity.ChengduNewsType, 1);
			mContext.startActivity(intent);
		}
	}
}
