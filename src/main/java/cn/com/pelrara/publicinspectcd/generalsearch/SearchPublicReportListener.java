/*
 * Opens MyCaseActivity for a report search item, passing the item's skey converted by
 * TypeConvert.parseInt as the report type and the current user's phone from InfoPersonalDAO.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;

public class  SearchPublicReportListener implements GeneralSearchFragment.ISeachClick 
{
  private Context mContext;
  public SearchPublicReportListener(Context context)
  {
    super();
    mContext = context;
  }
  
  public void onSearch(GeneralSearchFragment.SearchItem item)
  {
    String skey = item.getSkey();
    InfoPersonalDAO pdao = new InfoPersonalDAO();
    InfoPersonalBO personbo = pdao.queryCurinfoPersonal();
    String phone = null;
    // With no stored personal record the cellphone extra is sent as null.
    if(personbo != null)
      phone = personbo.getTelPhone();
    int reportType = TypeConvert.parseInt(skey, 0);
    Intent intent = new Intent(mContext,MyCaseActivity.class);
    intent.putExtra("report_type", reportType);
    intent.putExtra("cellphone",  phone);
    mContext.startActivity(intent);
  }

}
