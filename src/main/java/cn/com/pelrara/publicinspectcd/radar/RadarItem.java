/*
 * Adapts one point-of-interest type to the radar item contract. It starts and cancels a background
 * count query for that type around a location, and it opens the nearby-search screen for a chosen
 * type id.
 */
package cn.com.pelrara.publicinspectcd.radar;

import android.content.Context;
import android.content.Intent;

import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.generalsearch.GeneralSearchFragment;
import cn.com.pelrara.publicinspectcd.generalsearch.NearBySearchActivity;
import cn.com.pelrara.publicinspectcd.generalsearch.NearBySearchAsyTask;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class RadarItem
{
	public static class RadarItemCase implements IMapRadarItem
	{
		private int mType;
		private Context mContext;
		private NearBySearchAsyTask.LoadNearbyPOINumsAndData myTask;

		public RadarItemCase(int type, Context vContext)
		{
			mType = type;
			mContext = vContext;
		}

		@Override
		public void getItemDataCount(int mapRadarItemID, GeoPoint location, double radarLimit,
				int maxNum,CallBackOnGetData  callback)
		{
			
			// Each call replaces myTask, so stopGetItemDataCount cancels only the most recent
			// query.
			myTask = new NearBySearchAsyTask.LoadNearbyPOINumsAndData(callback);
			String searchKey = mType + "";
			// All arguments are strings: the type, the radius truncated to whole units (1500.7
			// becomes 1500), the maximum count, then latitude and longitude in E6 integer form.
			myTask.execute(new String[] { searchKey, (int) radarLimit + "",
					maxNum + "", location.getLatitudeE6() + "", location.getLongitudeE6() + "" });
		}

		@Override
		public void gotoItemPage(int mapRadarItemID, GeoPoint location,
				double radarLimit)
		{
			Intent intent = new Intent(mContext,NearBySearchActivity.class);
			// Ids below 1 open nothing.
			if (mapRadarItemID >= 1)
			{
				GeneralSearchFragment.SearchItem sItem = new GeneralSearchFragment.SearchItem();
				sItem.setKey(mapRadarItemID);
				sItem.setSkey(mapRadarItemID + "");
				String typeName = "";
				// Stored pairs keep the numeric type id in the name and the display label in the
				// value. The last pair matching the id wins, and with no match the label stays
				// empty. Names that fail to parse become 0, so they never match an id of 1 or
				// more.
				List<NameValueBO> 	typeList = SharedPrefTool.getValueList("SP_PUBLIC_POI_TYPE", "SP_PUBLIC_POI_TYPE");
				if(null!=typeList&&typeList.size()>0)
				{
					for(int i = 0;i<typeList.size();i++)
					{
						int typeID = TypeConvert.parseInt(typeList.get(i).getName(), 0);
						if(typeID==mapRadarItemID)
						{
							typeName =typeList.get(i).getValue();
						}
						
					}
				}
				sItem.setName(typeName);
				intent.putExtra("key", sItem);
				mContext.startActivity(intent);
			}
			
		}

		@Override
		public void stopGetItemDataCount(int mapRadarItemID)
		{
			if(null != myTask)
			{
				myTask.cancel(true);
			}
			
		}
	}

}
