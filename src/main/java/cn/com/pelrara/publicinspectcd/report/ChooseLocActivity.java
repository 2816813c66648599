/*
 * Lets the user pick a map location for a report and returns it to the caller as an activity
 * result. onCreate takes a start point from the incoming location extra. Failing that, it uses the
 * device's last fix when the chosen city is the current city, and otherwise the chosen city's
 * stored address and the map centre; it then places a marker there. A long press moves the marker
 * and starts a reverse geocode, whose callback fills in the address text and clears the loading
 * flag that holds off the confirm button. Confirming returns coordinates in degrees, the address
 * text, and district and street when known.
 */
package cn.com.pelrara.publicinspectcd.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.BaseItemedOverlay;
import cn.com.pelrara.publicinspectcd.generalsearch.MapActivity;
import cn.com.pelrara.publicinspectcd.generalsearch.MySearchListener;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Collections;
import java.util.Comparator;

public class ChooseLocActivity extends MapActivity
{
	private static final String TAG = "[ChooseLocActivity]";

	private TextView addrDesp;
	private TextView helpTip;
	private Button confirmBtn;
	private String lastAddrDesp = "";
	private OverlayItem myChoose;
	private BaseItemedOverlay myChoosedLocOverlay;
	private GeoPoint lastClickPoint;
	protected MySearchListener searchListener;
	private boolean isLoadingAddr;
	private MySearchListener.GeoDecoderCaller myCaller;
	private boolean isFirstIn = true;
	private String district;
	private String street;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		// Expected as three strings: latitude E6, longitude E6 and address text. Coordinates that
		// fail to parse or are not positive are ignored.
		String[] location = getIntent().getStringArrayExtra("location");
		if (location != null && location.length == 3)
		{
			lastAddrDesp = location[2];
			int lati = TypeConvert.parseInt(location[0], -1);
			int longi = TypeConvert.parseInt(location[1], -1);
			if (lati > 0 && longi > 0)
			{
				lastClickPoint = new GeoPoint(lati, longi);
			}
		}

		if (lastAddrDesp == null || lastClickPoint == null)
		{
			// The device fix is used only when the stored chosen city matches either the current
			// city code or the senior city code.
			if (SysConfig.getNowcitycode().equalsIgnoreCase(
					SharedPrefTool.getValue("SP_CHOOSED_CITY",
							"CHOOSED_CITY_CODE", ""))
					|| SysConfig.getNowSeniorCityCode().equalsIgnoreCase(
							SharedPrefTool.getValue(
									"SP_CHOOSED_CITY",
									"CHOOSED_CITY_CODE", "")))
			{
				BDLocation tempLoc = locateService.getLastLocation();
				// A missing fix, a criteria or network error, or any type code above 162 counts as
				// failure.
				if (tempLoc == null
						|| tempLoc.getLocType() == BDLocation.TypeCriteriaException
						|| tempLoc.getLocType() == BDLocation.TypeNetWorkException
						|| tempLoc.getLocType() > 162)
				{
					Toast.makeText(this, "位置初始化失败，请检查网络",
							Toast.LENGTH_LONG).show();
					Logger.warn(TAG, "上报问题选择位置我的位置获取失败");
					// Returning here skips the centring, marker and listener setup below, and the
					// screen stays open with the toast shown.
					return;
				}
				lastAddrDesp = tempLoc.getAddrStr();
				district = tempLoc.getDistrict();
				street = tempLoc.getStreet();
				// Degrees scale to E6 integers, so 30.657 becomes 30657000.
				lastClickPoint = new GeoPoint(
						(int) (tempLoc.getLatitude() * 1e6),
						(int) (tempLoc.getLongitude() * 1e6));
			} 
			else
			{
				// 当前选择的城市
				lastAddrDesp = SharedPrefTool.getValue(
						"SP_CHOOSED_CITY",
						"CHOOSED_CITY_ADDR", "");
				lastClickPoint = SysConfig.getMapCenter();
			}
		}
		mapView.getController().setCenter(lastClickPoint);

		addrDesp.setText(lastAddrDesp);
		myChoose = new OverlayItem(lastClickPoint, "", "");
		mapPoiSimpleInfo.setVisibility(View.VISIBLE);
		// The Handler is created on the UI thread in onCreate, so posts through it update views on
		// that thread from the geocode callback.
		final Handler myHander = new Handler();
		mapView.regMapTouchListner(new MKMapTouchListener()
		{
			@Override
			public void onMapClick(GeoPoint arg0)
			{
			}

			@Override
			public void onMapDoubleClick(GeoPoint arg0)
			{

			}

			@Override
			public void onMapLongClick(GeoPoint arg0)
			{
				helpTip.setVisibility(View.INVISIBLE);
				isFirstIn = false;
				isLoadingAddr = true;
				myHander.post(new Runnable()
				{
					@Override
					public void run()
					{
						addrDesp.setText("正在加载数据");
					}
				});

				// lastClickPoint moves at once, while the address fields change only when the
				// geocode finishes; isLoadingAddr holds off confirming in between.
				lastClickPoint = arg0;
				mMKSearch.reverseGeocode(arg0);
				// myChoosedLocOverlay is assigned further down in onCreate, before any touch can
				// be delivered.
				myChoosedLocOverlay.removeItem(myChoose);
				myChoose = new OverlayItem(arg0, "", "");
				myChoosedLocOverlay.addItem(myChoose);
				mapView.refresh();
				mapView.getController().animateTo(arg0);
			}

		});
		
		myCaller = new MySearchListener.GeoDecoderCaller() {

			@Override
			public void onFinish(MKAddrInfo res) {
				lastAddrDesp = res.strAddr;
				district = res.addressComponents.district;
				street = res.addressComponents.street;
				if (lastAddrDesp != null && !lastAddrDesp.equals(""))
				{
					String lastChar = lastAddrDesp.charAt(lastAddrDesp.length() - 1)+"";
					// An address that does not end in 号 or a single digit, such as a bare street
					// name, gets the nearest POI name plus 附近 appended.
					if (!lastChar.equalsIgnoreCase("号") && !lastChar.matches("^\\d{1}$"))
					{
						Logger.info(TAG, "需要补充兴趣点信息");
						lastAddrDesp += getDetailDesp(res);
						
					}
				}
								
				myHander.post(new Runnable()
				{
					@Override
					public void run()
					{
						addrDesp.setText(lastAddrDesp);
					}
				});
				// Cleared after the new text is posted, which lets the confirm button return the
				// result again.
				isLoadingAddr = false;
				
			}
			
			private String getDetailDesp(MKAddrInfo res)
			{
				String desp ="";
				if(res.poiList == null || res.poiList.isEmpty())
				{
					return "";
				}
				// nearest POI to the decoded point comes first
				Collections.sort(res.poiList, new Comparator<MKPoiInfo>()
				{
		
					@Override
					public int compare(MKPoiInfo lhs, MKPoiInfo rhs)
					{
						GeoPoint fir = lhs.pt;
						GeoPoint sec = rhs.pt;
						// Orders POIs by distance from the decoded point, nearest first.
						return DistanceUtil.getDistance(fir, res.geoPt) > DistanceUtil.getDistance(
								sec, res.geoPt) ? 1 : -1;
					}
		
				});
				desp = res.poiList.get(0).name+"附近";
				return desp;
			}

		};
		// This caller is detached in onPause and onStop and attached again in onResume, so it is
		// registered only while the screen is resumed.
		searchListener.setGeoDecoderCaller(myCaller);
		myChoosedLocOverlay = new BaseItemedOverlay(getResources().getDrawable(
				R.drawable.mid_marker_red), mapView)
		{
		};
		myChoosedLocOverlay.addItem(myChoose);
		mapView.getOverlays().add(myChoosedLocOverlay);
		mapView.refresh();
		Toast.makeText(this, "长按地图可以修改位置", Toast.LENGTH_LONG).show();
	}

	private void initViews()
	{
		buildTitle("选择位置", true, "");
		mapPoiSimpleInfo = (LinearLayout) findViewById(R.id.map_poi_simple_info);
		poiSimpleInfo = LayoutInflater.from(this).inflate(
				R.layout.choose_location_map, mapPoiSimpleInfo);
		addrDesp = (TextView) poiSimpleInfo
				.findViewById(R.id.choose_location_map_addr);
		helpTip = (TextView) poiSimpleInfo
				.findViewById(R.id.choose_location_map_tip);
		confirmBtn = (Button) poiSimpleInfo
				.findViewById(R.id.choose_location_map_confirm_btn);
		if (isFirstIn)
		{
			helpTip.setText("长按地图可以修改位置");
			helpTip.setVisibility(View.VISIBLE);
		}
		else
		{
			helpTip.setVisibility(View.GONE);
		}
		searchListener = locateService.getSearchListener();
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isLoadingAddr)
				{
					Toast.makeText(ChooseLocActivity.this, "正在查询地址信息，请稍后", Toast.LENGTH_SHORT)
							.show();

				} else
				{
					Intent intent = new Intent();
					// district and street are set only by the device fix or by a finished geocode;
					// empty values are left out of the result.
					if(district!=null&&!"".equals(district))
					{
						intent.putExtra("district", district);
					}
					if(street!=null&&!"".equals(street))
					{
						intent.putExtra("street", street);
					}
					// E6 integers are divided back to degrees; callers must read the longitude
					// under the key longtitude exactly as written.
					intent.putExtra("latitude",lastClickPoint.getLatitudeE6() / 1e6);
					intent.putExtra("longtitude",lastClickPoint.getLongitudeE6() / 1e6);
					intent.putExtra("addressDesc", lastAddrDesp);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			}
		});
	}

	@Override
	public void onPause()
	{
		searchListener.setGeoDecoderCaller(null);
		IS_TEST = SysConfig.isDBdata();
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		searchListener.setGeoDecoderCaller(null);
		super.onStop();
	}

	@Override
	public void onResume()
	{

		super.onResume();
		searchListener.setGeoDecoderCaller(myCaller);
		IS_TEST = false;
	}
}
