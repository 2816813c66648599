/*
 * Acts on a search item whose key is a ContentBO, choosing an intent from its content type: view a
 * URL, dial a number, compose an SMS, or open an in-app screen. Types are compared
 * case-insensitively with the SearchType strings, the first match wins, and an unknown type does
 * nothing.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.pelrara.publicinspectcd.ContentBO;
import cn.com.pelrara.publicinspectcd.advert.AdvertListActivity;

public class OtherSearchListener implements GeneralSearchFragment.ISeachClick
{
  /**
   * Each constant's toString gives the string compared with the content type; since case is
   * ignored, "msg" also matches MSG.
   */
  public enum SearchType
  {
    URL("url"),
    MSG("MSG"),
    DIAL("dial"),
    VIEW("view");
    private String str = "";
    private SearchType(String key)
    {
      this.str = key;
    }
    public String toString()
    {
      return this.str;
    }
  }
  
  public final static String NOT_REACT = "clickNotReacted"; 
  
  private Context context;

  public OtherSearchListener(Context context)
  {
    super();
    this.context = context;
  }

  public void onSearch(GeneralSearchFragment.SearchItem item)
  {
    if (item == null || item.getKey() == null)
      return;

    ContentBO bo = (ContentBO) item.getKey();
    if (bo.getContenttype().equalsIgnoreCase(SearchType.URL.toString()))
    {
      Intent i = new Intent("android.intent.action.VIEW", Uri.parse(bo.getContentvalue()));
      context.startActivity(i);
    }
    else if (bo.getContenttype().equalsIgnoreCase(SearchType.DIAL.toString()))
    {
      Intent i = new Intent("android.intent.action.DIAL", Uri.parse("tel://" + bo.getContentvalue()));
      context.startActivity(i);
    }
    else if (bo.getContenttype().equalsIgnoreCase(SearchType.MSG.toString()))
    {
      Intent i = new Intent("android.intent.action.SENDTO", Uri.parse("smsto://" + bo.getContentvalue()));
      context.startActivity(i);
    }
    else if (bo.getContenttype().equalsIgnoreCase(SearchType.VIEW.toString()))
    {
      Intent intent = new Intent();
      try
      {
        // The lookup only checks that a class named by the content value exists under the app
        // package; if so, AdvertListActivity starts whatever the name, otherwise the trace is
        // printed and nothing opens.
        Class.forName("cn.com.pelrara.publicinspectcd." + bo.getContentvalue());   //如果存在则不会抛异常

        intent.setClass(context, AdvertListActivity.class);
        context.startActivity(intent);
      }
      catch (ClassNotFoundException e)
      {
        e.printStackTrace();
      }
    }
  }

}
