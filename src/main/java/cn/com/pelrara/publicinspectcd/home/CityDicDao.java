/*
 * Reads the cities of one area grade from the ToDicCity SQLite table into CityBo objects, ordered
 * by CITYNAME. The issupportpi and IsHotCity flags can optionally narrow the result.
 * getAllcitybyType builds the WHERE clause, queries through DBOpenHelper and closes the cursor in
 * a finally block.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CityDicDao  {
	private static final String TAG = "[CityDicDao]";
	private static final String TABLE_NAME = "ToDicCity";
	
	/**
	 * 根据级别查询一个级别的所有城区
	 * @param iType
	 * @return
	 */
	public static List<ChooseCityActivity.CityBo> getAllcitybyType(int iType, int issupportpi, int isHot){
		Cursor cursor = null;
        List<ChooseCityActivity.CityBo> list=null;
        String where =" AeraGrade =" + iType;
        // A negative value leaves this filter out. For example, the arguments (2, -1, 1) give "
        // AeraGrade =2 and IsHotCity=1".
        if(issupportpi >= 0){
        	where += " and issupportpi="+issupportpi;
        }
        if(isHot>=0){
        	where += " and IsHotCity="+isHot;
        }
		try
		{
			SQLiteDatabase db = DBOpenHelper.getWritableDatabase();
			list = new ArrayList<ChooseCityActivity.CityBo>();
			cursor = db.query(TABLE_NAME, null, where, null, null, null, "CITYNAME");
			while(cursor.moveToNext())
            {
				ChooseCityActivity.CityBo cityBo=new ChooseCityActivity.CityBo();
				// Columns are read by position: 0 is the code, 1 is the name and 4 is the hot
				// flag, where 1 means hot.
				cityBo.setCityCode(cursor.getString(0));
				cityBo.setCityName(cursor.getString(1));
				cityBo.setHot(cursor.getInt(4)==1);
				list.add(cityBo);
            }
		}
		catch(Exception ex)
		{
			// After a failure, the list built so far is returned; it is null only if the database
			// cannot be opened.
			Logger.error(TAG, "[getLearViews]", ex);
		}
		finally{
			if(cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
	 * 暂未实现, 始终返回null
	 */
	public static List<ChooseCityActivity.CityBo> getAllCityFromJson(int iType, int issupportpi,int isHot){
		return null;
	}
	
}
