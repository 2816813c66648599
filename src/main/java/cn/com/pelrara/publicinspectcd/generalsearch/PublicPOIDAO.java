/*
 * Looks up public points of interest either from the local PublicPOIs table, filtered by type and
 * distance from a center, or from the server through XML requests sent with DataAccessFacade. The
 * local query builds PublicPOIBO objects from fixed column positions and returns them as map
 * overlay items; the server calls return lists parsed into CommonResult, or null on error.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PublicPOIDAO
{
  private static final String TAG = "[PublicPOIDAO]";
  private static final String TABLE_NAME = "PublicPOIs";
  public static final int PUBLIC_POI_NUMS_LENGTH = 4;

  /**
   * 获取周边点
   * @param sType 点类型
   * @param center 中心点
   * @param searchLimit 搜寻半径
   * @return 点个数
   */
  public static int getPublicPOINumbyType(String sType, GeoPoint center, double searchLimit)
  {
    // Passes -1 as the count limit so no cap applies; the count covers only rows left after the
    // distance filter.
    return getPublicPOIbyType(sType, center, searchLimit, -1).size();
  }

  /**
   * 获取周边点
   * @param sType 点类型
   * @param center 中心点
   * @param searchLimit 搜寻半径
   * @return 地图元素数据
   */
  public static List<OverlayItem> getPublicPOIbyType(String sType, GeoPoint center, double searchLimit, int numLimit)
  {

    List<OverlayItem> list = new ArrayList<OverlayItem>();
//    sql的查询
    Cursor cursor = null;
    try
    {
      SQLiteDatabase database = DBOpenHelper.getWritableDatabase();
      // sType is pasted into the IN clause as it stands, so it must already be a SQL value list
      // such as 1,2 or '1','2'.
      cursor = database.rawQuery("select * from " + TABLE_NAME + " where POITYPE in (" + sType + ")", null);
      PublicPOIBO bo;
      while (cursor.moveToNext())
      {
        bo = new PublicPOIBO();
        // Columns are read by index, so the table's column order must match these positions;
        // columns 5 and 8 are not read.
        bo.setPOIID(cursor.getString(0));
        bo.setPOIName(cursor.getString(1));
        bo.setSimpleDesp(cursor.getString(2));
        bo.setDetailDesp(cursor.getString(3));
        bo.setPOITypeName(cursor.getString(4));
        bo.setPhoneNum(cursor.getString(6));
        bo.setMediaPath(cursor.getString(7));
        bo.setCreateTime(cursor.getString(9));
        bo.setLastUpdateTime(cursor.getString(10));
        bo.setAddress(cursor.getString(11));
        bo.setLatitude(cursor.getDouble(12));
        bo.setLongitude(cursor.getDouble(13));
        bo.setGeoPoint(new GeoPoint((int) cursor.getDouble(12), (int) cursor.getDouble(13)));

        // With no center, every row of the type is returned and numLimit is ignored; with a
        // center, only rows within searchLimit are kept, and a positive numLimit stops the scan
        // once reached, e.g. numLimit 5 returns at most five.
        if (center == null)
        {
          list.add(bo);
          continue;
        }
        else
        {
          if (DistanceUtil.getDistance(center, bo.getPoint()) <= searchLimit)
          {
            list.add(bo);
            if (numLimit > 0 && list.size() >= numLimit)
              break;
          }
        }
      }
    }
    catch (Exception ex)
    {
      // A failure is only logged, so the caller gets the rows collected before it, possibly none;
      // the cursor is closed either way.
      Logger.error(TAG, "查询周边案件错误", ex);
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }

    return list;
  }

  /**
   * 从服务器根据类型完整信息
   * @param sType 点类型
   * @param radius 搜寻半径
   * @param maxCount 最大个数
   * @param latitude 中心纬度
   * @param lontitude 中心经度
   * @return 地图元素数据
   */
  public static List<OverlayItem> getPublicPOIbyTypeFromServer(String sType, int radius, int maxCount, double latitude, double lontitude)
  {

    StringBuilder requestXML = new StringBuilder();
    // Parameters are appended unescaped into a request declared as gb2312, so sType must not
    // contain XML markup characters.
    requestXML.append("<?xml version='1.0' encoding='gb2312'?><request><function name='searchPublicPOI'/><params>").append("<typeIDs>").append(sType).append("</typeIDs>").append("<latitude>").append(latitude).append("</latitude>").append("<lontitude>").append(lontitude).append("</lontitude>").append("<searchR>").append(radius).append("</searchR>").append("<maxCount>").append(maxCount).append("</maxCount>")
        .append("</params></request>");
    CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
    // No result or an error code other than 0 returns null, so callers must check for null rather
    // than an empty list.
    if (commonResult != null && commonResult.getErrorCode() == 0)
    {
      return (List<OverlayItem>) commonResult.getBoList("publicPOIData");
    }
    else
    {
      Logger.error(TAG, "searchPublicPOI 获取失败:" + commonResult);
      return null;
    }
  }

  /**
   * 从服务器获取周边POI点的个数
   * @param radius 搜寻半径
   * @param latitude 中心纬度
   * @param lontitude 中心经度
   * @return POI点个数
   */
  public static String getPublicPOINumsFromServer(int radius, double latitude, double lontitude)
  {

    List<String> res;

    StringBuilder requestXML = new StringBuilder();
    requestXML.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getPublicPOINum'/><params>").append("<latitude>").append(latitude).append("</latitude>").append("<lontitude>").append(lontitude).append("</lontitude>").append("<searchR>").append(radius).append("</searchR>").append("</params></request>");
    CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
    if (commonResult != null && commonResult.getErrorCode() == 0)
    {
      // Only the first string of publicPOIDataNums is returned; a missing or empty list also gives
      // null.
      res = (List<String>) commonResult.getBoList("publicPOIDataNums");
      if (res == null || res.size() == 0)
        return null;
      else
        return res.get(0);
    }
    else
    {
      Logger.error(TAG, "searchPublicPOI 获取失败:" + commonResult);
      return null;
    }
  }

}
