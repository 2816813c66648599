/*
 * Handles a news search selection: an empty skey does nothing, "all" in any letter case opens the
 * news list activity, and any other skey treats the item's key as a HomeNewsBO and opens its URL
 * in a web page titled with its title.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspectcd.WebViewUtils;
import cn.com.pelrara.publicinspectcd.home.HomeNewsBO;
import cn.com.pelrara.publicinspectcd.home.NewsListActivity;

public class NewsSearchListener implements GeneralSearchFragment.ISeachClick
{
  private Context mContext;

  public void onSearch(GeneralSearchFragment.SearchItem item)
  {
	String skey = item.getSkey();
    if(skey.equals(""))	  
      return;
    if (!item.getSkey().equalsIgnoreCase("all"))
    {
      HomeNewsBO newsbo = (HomeNewsBO) item.getKey();
      WebViewUtils.gotoWebPage(mContext, newsbo.getUrl(), newsbo.getTitle());
    }
    else
    {
      Intent intent = new Intent(mContext, NewsListActivity.class);
      mContext.startActivity(intent);
    }
  }
  
  public NewsSearchListener(Context con)
  {
    super();
    mContext = con;
  }

  public Context getmContext()
  {
    return mContext;
  }

  public void setmContext(Context mContext)
  {
    this.mContext = mContext;
  }

  /**
   * Leaves the context null, so setmContext must be called before onSearch.
   */
  public NewsSearchListener()
  {
    super();
  }

}
