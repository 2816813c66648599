/*
 * Shows a searchable, letter-grouped list of supported cities, loads the chosen city's function
 * configuration, and then either starts the main screen on first run or broadcasts the choice and
 * closes. onCreate copies SysConfig.supportedCityList into three lists: originalData holds every
 * entry and serves search and support checks, myData holds the rows shown, with grade-3 districts
 * folded under a parent entry, and districtData holds the districts offered in a dialog when their
 * parent is tapped. doWithCityData sorts myData and adds header rows, hot cities and a locate row
 * at index 1, which a locate-success broadcast later fills in. onCityClick runs
 * MainFunctionDAO.GetCityConfigAsyTask; outside first run, an empty result hands over to
 * ServerAsyncTask, which tests the server and may fall back to cached configuration. The two
 * services bound in onCreate are unbound in onDestroy.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.BasicDataService;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.MainFunctionDAO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.LocateService;
import cn.com.pelrara.publicinspectcd.generalsearch.MySearchListener;
import cn.com.pelrara.publicinspectcd.selftest.ServiceTestor;
import cn.com.pelrara.publicinspectcd.util.HanziToPinyin;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;

import com.baidu.location.BDLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The first-run flag from the launching intent changes behaviour throughout: it hides the back
 * button, shows the hint animation, makes the back key ask before exiting, and makes a chosen city
 * start MainActivity instead of being broadcast.
 */
public class ChooseCityActivity extends BaseActivity {

	private String TAG = "[ChooseCityActivity]";
	/**
	 * Intent extra key read in onCreate; when it is absent the screen runs in normal mode.
	 */
	public static String IS_FIRST_TIME = "isFirstTime";
	private boolean isFirstTime = false;
	
	private BasicDataService basicDataService;
	private BroadcastReceiver mReceiver;

	private TextView title;

	private ListView myListView;
	private Button backBtn;

	private EditText searchContents;
	
	private ChooseCityAdaptor myAdaptor;
	private List<CityBo> myData;
	private List<CityBo> originalData;
	/**
	 * One list instance, cleared and refilled on each non-empty text change and handed to the
	 * adapter by reference, so the adapter shows this same object.
	 */
	private List<CityBo> searchRes = new ArrayList<CityBo>();
	
	/**
	 * Static, so a city located while an earlier instance was open carries into the next one; a
	 * code of "-1" means no city is located yet.
	 */
	private static CityBo locateCity;
	private LocateService locateService; 
	//下级区县数据
	private List<CityBo> districtData;


	/**
	 * Action of the broadcast sent with the chosen CityBo under the "city" extra once a city's
	 * configuration is ready outside first run.
	 */
	public static final String GET_CITY_END = "cn.com.pelrara.publicinspectcd.home.ChooseCityActivity.cityend";

	/**
	 * Shown while the config task runs and dismissed in that task's onFinish callback.
	 */
	ProgressDialog cityInfoDialog = null;
    
	/**
	 * isPelraraData stays true while this screen is fetching and is reset once a fetch finishes or
	 * the screen closes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysConfig.isPelraraData = true;
		ActivityHelper.configHelper(this);	
		//启动基础数据服务
		Intent service = new Intent();
		service.setClass(this, BasicDataService.class);
		// The data service is both bound and started, so it can outlive the unbind in onDestroy;
		// once connected it is asked for the APK-info stage.
		bindService(service, mBasicDataConn, Context.BIND_AUTO_CREATE);
		startService(service);
		//启动定位服务
		Intent service1 = new Intent();
		service1.setClass(this, LocateService.class);
		startService(service1);
		bindService(service1, mLocateConn, Context.BIND_AUTO_CREATE);
		
		setContentView(R.layout.choose_city);
		//是否初次使用
		Intent i = getIntent();
		// With no intent the first-run flag stays false.
		if(i!=null)
			isFirstTime = i.getBooleanExtra(ChooseCityActivity.IS_FIRST_TIME, false);

		myListView = (ListView) findViewById(R.id.choose_city_list);
		title = (TextView) findViewById(R.id.choose_city_title_txt);
		backBtn = (Button) findViewById(R.id.choose_city_title_back);
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ChooseCityActivity.this.finish();
			}
		});
		
		firstHintView = findViewById(R.id.first_hint_view);
		
		//如果是初次使用显示动画
		if(isFirstTime)
		{
			backBtn.setVisibility(View.GONE);
			firstHintView.setVisibility(View.VISIBLE);
			firstHintView.setClickable(true);
			// The hint images start hidden; createAnimation makes them visible again and staggers
			// their slide-ins.
			for(int j=0;j<MaxNum;j++)
			{
				HINT_ITEMS[j] = (ImageView) findViewById(HINT_ITEMS_ID[j]);
				HINT_ITEMS[j].setVisibility(View.GONE);
			}
			createAnimation();
		}
		else
		{
			backBtn.setVisibility(View.VISIBLE);
			firstHintView.setVisibility(View.GONE);
			Toast.makeText(this, "请选择您想要访问的城市！", Toast.LENGTH_SHORT).show();
		}
		
		searchContents = (EditText) findViewById(R.id.choose_city_search_content);
		title.setText(R.string.choose_city_titile);

		// Records which city codes already have a row in myData, so each parent city is added at
		// most once whether its districts or the city itself arrive first.
		HashMap<String,Integer> allCityCode = new HashMap<String, Integer>();
		//适配器数据
		myData = new ArrayList<CityBo>();
		//下级区域维护数据
		districtData = new ArrayList<CityBo>();
		originalData = new ArrayList<CityBo>();
		if (SysConfig.supportedCityList != null
				&& SysConfig.supportedCityList.size() > 0){
			for (CityBo bo : SysConfig.supportedCityList){
				originalData.add(bo);
				//如果是区县,记录到下级区划中
				if (TypeConvert.parseInt(bo.getAreaGrade(),-1) == 3){ //是区县
					//直接将区县信息保存到下级区划中
					districtData.add(bo);	
					//是否已存在其父区域
					if(!allCityCode.containsKey(bo.getSeniorCode())) //不存在
					{
						//将父城市加入到适配器数据中
						CityBo citybo = new CityBo();
						citybo.setAreaGrade("2");
						citybo.setCityCode(bo.getSeniorCode());
						// The placeholder takes its name from the district's locate name, because
						// no entry for the parent city has been seen at this point.
						citybo.setCityName(bo.getLocateName());
						myData.add(citybo);
						//记录父区域编码在适配器数据中的下标
						allCityCode.put(bo.getSeniorCode(), myData.size()-1);	
					}
				}else { //就是城市本身
					
					if(allCityCode.containsKey(bo.getCityCode())) //先移除父城市
					{
						//CityBo按城市编码比较，移除已加入的同编码城市
						myData.remove(bo);
					}
					//将城市信息加到适配器数据中
					myData.add(bo);
					//记录城市编码在适配器数据中的下标
					allCityCode.put(bo.getCityCode(), myData.size()-1);
				}
								
			}
		}
		//更新当前定位城市(url,name)
		initLocateCity();
		// Runs after initLocateCity, which leaves locateCity non-null; it sorts myData in place
		// and adds headers, hot cities and the locate row.
		doWithCityData(myData);

		myAdaptor = new ChooseCityAdaptor(this);
		// The adapter keeps myData itself, so later in-place edits such as the locate row update
		// appear after notifyDataSetChanged.
		myAdaptor.setMdata(myData);
		myListView.setAdapter(myAdaptor);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter disables header rows, so the clicked item is a city row or the
				// locate row.
				final CityBo city = (CityBo) parent.getItemAtPosition(position);
				//如果存在下级城镇
				final List<CityBo> selectDistrict = new ArrayList<CityBo>();
				// Scans every district and keeps those whose senior code equals the tapped row's
				// code, ignoring case.
				for (CityBo bo : districtData) {
					//如果下级区县的上级就是当前的城市，就加入到下级区县对话框选择对话框中
					if (bo.getSeniorCode().equalsIgnoreCase(city.getCityCode())){
						selectDistrict.add(bo);
					}
				}
				if (selectDistrict.size() > 0){
					// Dialog item 0 is the tapped city and items 1 to n are its districts,
					// indented with tabs, so dialog index i maps to district i-1; with two
					// districts, tapping index 2 picks the second district.
					String [] areas = new String[selectDistrict.size()+1];
					areas[0] = city.getCityName();
					for(int i = 1; i <= selectDistrict.size(); i++)
						areas[i] = "\t\t\t\t" + selectDistrict.get(i-1).getCityName();
					new AlertDialog.Builder(ChooseCityActivity.this)
					.setTitle("选择区域")
					.setItems(areas,new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int i) {
							
							if (i == 0)
								onCityClick(city);
							else
								onCityClick(selectDistrict.get(i-1));
							dialog.dismiss();
						}
					}).show();
					
				} else onCityClick(city);
                

			}
		});

		searchContents.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text, or no source data, restores the grouped list with its headers; a
				// search instead shows a flat list of matches from originalData, districts
				// included, with no headers.
				if (s == null || s.toString().equals("") || originalData == null || originalData.size() == 0) {
					myAdaptor.setMdata(myData);
					myAdaptor.notifyDataSetChanged();
				} else {
					searchRes.clear();
					String pattern = getPattern(s);
					for (CityBo bo : originalData) {
						// A row matches if its name contains the typed text or if its full pinyin
						// matches the subsequence pattern.
						if (bo.getCityName().contains(s)
								|| HanziToPinyin.getPinYin(bo.getCityName())
								.matches(pattern)) {
							searchRes.add(bo);
						}
					}
					myAdaptor.setMdata(searchRes);
					myAdaptor.notifyDataSetChanged();
				}
			}

			// Builds a subsequence regex over the pinyin, with each typed character quoted. For
			// example, "bj" matches "beijing". It only matches lowercase input.
			private String getPattern(CharSequence s) {
				String pattern ="";
				if (s == null || s.length() == 0)
					return pattern;
				StringBuilder sb = new StringBuilder();
				// For "sh" the pattern is [a-z]*\Qs\E[a-z]*\Qh\E[a-z]*; String.matches must match
				// the whole pinyin, so the [a-z]* runs allow letters before, between and after the
				// typed ones.
				sb.append("[a-z]*");
				for (int i = 0; i <= s.length() - 1; i++) {
					sb.append(Pattern.quote(String.valueOf(s.charAt(i))));
					sb.append("[a-z]*");
				}
				pattern = sb.toString();
				return pattern;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}
	
	private void initLocateCity() {
		// The service's last location is used only when no city is known and the service is
		// already bound; binding is asynchronous, so locateService may still be null at this
		// point.
		if((locateCity==null || locateCity.getCityCode()==null || locateCity.getCityCode().equals("-1")) && locateService!=null && locateService.getLastLocation()!=null) {
			BDLocation temp = locateService.getLastLocation();
			locateCity = new CityBo(temp.getCityCode(),temp.getCity());
		}
		// If the city is still unknown, a "-1" placeholder makes the locate row show progress
		// text, and LocateService is asked to broadcast when a location arrives.
		if(locateCity==null || locateCity.getCityCode()==null || locateCity.getCityCode().equals("-1")) {
			locateCity = new CityBo("-1","");
			LocateService.setSendBroadcast(true);
		}
        IntentFilter locate = new IntentFilter();
        locate.addAction("cn.com.pelrara.publicinspectcd.generalsearch.locateService.locate_success");
        mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("cn.com.pelrara.publicinspectcd.generalsearch.locateService.locate_success")) {
					//收到定位成功广播
					locateCity = (CityBo) intent.getSerializableExtra("city");
					if(locateCity!=null) {
						LocateService.setSendBroadcast(false);
						myData.get(1).setCityCode(locateCity.getCityCode());
						myData.get(1).setCityName(locateCity.getCityName());
						myAdaptor.notifyDataSetChanged();
					} else {
						LocateService.setSendBroadcast(true);
					}
				}
			}
        };
        registerReceiver(mReceiver, locate);
	}

	private void doWithCityData(List<CityBo> myData) {
		// Sorts only by the first pinyin letter and caches that letter in each CityBo's tag on
		// first use; rows with the same letter compare equal, and Collections.sort is stable, so
		// they keep their input order.
		Collections.sort(myData, new Comparator<CityBo>() {
			@Override
			public int compare(CityBo lhs, CityBo rhs) {
				char firChar = lhs.getTag();
				char secChar = rhs.getTag();
				if (firChar == 0) {
					firChar = HanziToPinyin.getPinYin(lhs.cityName).charAt(0);
					lhs.setTag(firChar);
				}

				if (secChar == 0) {
					secChar = HanziToPinyin.getPinYin(rhs.cityName).charAt(0);
					rhs.setTag(secChar);
				}
				return firChar < secChar ? -1 : firChar > secChar ? 1 : 0;
			}
			
		});
		
		// Sorting one element never calls the comparator, so the single row's tag is set here for
		// the header loop below.
		if(myData.size()==1){
			CityBo temp = myData.get(0);
			temp.setTag(HanziToPinyin.getPinYin(temp.cityName).charAt(0));
		}
		
		int size = myData.size();
		int i = 0;
		char nowflag = 0;
		// Inserts an uppercase letter header before each change of tag: tags b,b,c become
		// [B],b,b,[C],c. After an insert, i and size both advance, so the loop skips the row just
		// shifted to i+1, whose tag is already the current one.
		for (i = 0; i < size; i++) {
			CityBo temp = myData.get(i);
			char tempFlag = temp.getTag();
			if (nowflag != tempFlag) {
				nowflag = tempFlag;
				CityBo falg = new CityBo("", (temp.getTag() + "").toUpperCase());
				falg.setFlag(true);
				myData.add(i, falg);
				i++;
				size++;
			}
		}
		List<CityBo> hostCity = new ArrayList<CityBo>();
		// Hot cities are copied to the top and also stay in their letter groups; each is added at
		// index 0, which reverses their order, so the last hot city in the list shows first.
		for (CityBo cityBo : myData) {
			if (cityBo.isHot) {
				hostCity.add(cityBo);
			}
		}
		for (CityBo cityBo : hostCity) {
			myData.add(0, cityBo);
		}
		if (hostCity.size() > 0) {
			CityBo Hotflag= new CityBo("", "热门城市");
			Hotflag.setFlag(true);
			myData.add(0, Hotflag);
		}

		// The locate row is a new CityBo rather than locateCity itself. After the two inserts
		// below the order is: locate header at 0, locate row at 1, then the hot header and hot
		// cities, then the letter groups. The adapter and the locate receiver both depend on index
		// 1.
		CityBo locate = new CityBo();
		locate.setCityCode(locateCity.getCityCode());
		locate.setCityName(locateCity.getCityName());
		myData.add(0, locate);

		CityBo locateFlag = new CityBo("", "定位当前所在城市");
		locateFlag.setFlag(true);
		myData.add(0, locateFlag);

	}

	/** 基础数据服务 **/
	private ServiceConnection mBasicDataConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			basicDataService = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			basicDataService = ((BasicDataService.ServiceBinder) service).getService();
			basicDataService.requestStage(BasicDataService.STAGE_APKINFO);
		}
	};
	
	//定位服务
	private ServiceConnection mLocateConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			locateService = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			locateService = ((LocateService.MyBinder) service).getService();
		}
	};

	/**
	 * Serializable so it can be carried in intent extras; it also serves as header rows through
	 * isFlag. equals and hashCode use only cityCode, so list remove and contains treat rows with
	 * equal codes as the same city whatever their names, grade or flags.
	 */
	public static class CityBo implements Serializable {

		private static final long serialVersionUID = 8925593929241330698L;
		private String cityCode;
		private String cityName;
		/**
		 * These strings default to empty rather than null; cityCode and cityName have no default.
		 */
		private String seniorCode = "";
		private String areaGrade = "";
		private String locateCode = "";
		private String locateName = "";

		private boolean isHot = false;
		/**
		 * Marks a section header rather than a city; such rows are disabled and drawn with the
		 * header layout.
		 */
		private boolean isFlag = false;
		private boolean isSupportPI;
		private String serverAddr = "";

		/**
		 * Cached first pinyin letter used for sorting and grouping; 0 means it has not been
		 * computed yet.
		 */
		private char tag = 0;

		public CityBo() {

		}

		public CityBo(String cityCode, String cityName) {
			this.cityCode = cityCode;
			this.cityName = cityName;
		}

		public String getCityCode() {
			return cityCode;
		}

		public void setCityCode(String cityCode) {
			this.cityCode = cityCode;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}
		
		

		public String getSeniorCode() {
			return seniorCode;
		}

		public void setSeniorCode(String seniorCode) {
			this.seniorCode = seniorCode;
		}

		public String getAreaGrade() {
			return areaGrade;
		}

		public void setAreaGrade(String areaGrade) {
			this.areaGrade = areaGrade;
		}

		public String getLocateCode() {
			// A district with grade "3" and senior code C returns C; any other grade returns its
			// own cityCode.
			return areaGrade != null && areaGrade.equals("3") ? seniorCode : cityCode;
		}

		public String getLocateName() {
			return locateName;
		}

		public void setLocateName(String locateName) {
			this.locateName = locateName;
		}

		public char getTag() {
			return tag;
		}

		public void setTag(char tag) {
			this.tag = tag;
		}

		public boolean isHot() {
			return isHot;
		}

		public void setHot(boolean isHot) {
			this.isHot = isHot;
		}

		public boolean isFlag() {
			return isFlag;
		}

		public void setFlag(boolean isFlag) {
			this.isFlag = isFlag;
		}

		public boolean isSupportPI() {
			return isSupportPI;
		}

		public void setSupportPI(boolean isSupportPI) {
			this.isSupportPI = isSupportPI;
		}

		public String getServerAddr() {
			return serverAddr;
		}

		public void setServerAddr(String serverAddr) {
			this.serverAddr = serverAddr;
		}

		@Override
		public int hashCode() {
			// Agrees with equals because it depends on cityCode alone; a null code gives 31 * 1 +
			// 0 = 31.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((cityCode == null) ? 0 : cityCode.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CityBo other = (CityBo) obj;
			if (cityCode == null) {
				if (other.cityCode != null)
					return false;
			} else if (!cityCode.equals(other.cityCode))
				return false;
			return true;
		}

	}

	/**
	 * Draws the mixed list of header and city rows. setMdata swaps the list by reference, and
	 * callers must call notifyDataSetChanged themselves.
	 */
	static class ChooseCityAdaptor extends BaseAdapter {

		public ChooseCityAdaptor(Context context) {
			this.mContext = context;
		}

		class ViewHolder {
			TextView name;
		}

		private Context mContext;

		private List<CityBo> mdata;

		public void setMdata(List<CityBo> mdata) {
			this.mdata = mdata;
		}

		@Override
		public int getCount() {
			// setMdata must run before the adapter is attached, because the count reads mdata
			// directly.
			return mdata.size();
		}

		@Override
		public CityBo getItem(int position) {
			return mdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so clicks look up the item by position instead.
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows, and rows whose code is null or the literal text "null", cannot be
			// clicked; a locate row with code "-1" stays enabled.
			CityBo temp = getItem(position);
			if (temp.isFlag || temp.getCityCode() == null
					|| temp.getCityCode().equals("null"))
				return false;
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityBo tempItem = getItem(position);
			View myView;
			// Position 1 of the grouped list (row 0 is a header) uses the locate layout and never
			// reuses convertView. A code of null or "-1" shows the progress text instead of the name.
			if (position == 1 && getItem(0).isFlag) {
				myView = LayoutInflater.from(mContext).inflate(
						R.layout.choose_city_locate, null);

				ProgressBarWithText bar = (ProgressBarWithText) myView
						.findViewById(R.id.choose_city_locate_bar);
				View choose_city_locate_vie = myView
						.findViewById(R.id.choose_city_locate_view);

				TextView name = (TextView) myView
						.findViewById(R.id.choose_city_locate_city);

				if (tempItem.getCityCode() == null || tempItem.getCityCode().equals("-1")) {
					bar.setVisibility(View.VISIBLE);
					bar.getTextView().setText("正在定位,请稍候...");
					choose_city_locate_vie.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.GONE);
					choose_city_locate_vie.setVisibility(View.VISIBLE);
					name.setText(  tempItem.getCityName());
				}

			} else {
				ViewHolder holder;
				// Each row is inflated fresh and convertView is never reused, so header and city
				// layouts cannot be mixed up; the holder only keeps the name view for this call.
				if (tempItem.isFlag) {
					myView = LayoutInflater.from(mContext).inflate(
							R.layout.choose_city_listview_flag, null);
					holder = new ViewHolder();
					holder.name = (TextView) myView
							.findViewById(R.id.choose_city_listitem_flag);
				} else {

					myView = LayoutInflater.from(mContext).inflate(
							R.layout.choose_city_listviewitem, null);
					holder = new ViewHolder();
					holder.name = (TextView) myView
							.findViewById(R.id.choose_city_list_item);

				}
				holder.name.setText(tempItem.cityName);
			}

			return myView;
		}
	}
	
	@Override
	protected void onDestroy() {
		// All teardown steps share one try block, so an exception in any step skips the ones after
		// it, including resetting isPelraraData.
		try{
			// The data service is stopped only if it has not reached the APK-info stage; startMain
			// sets that stage, which leaves the service running after unbind.
			if(basicDataService != null && basicDataService.getCurrentStage()<BasicDataService.STAGE_APKINFO){
				Intent service = new Intent();
				service.setClass(this, BasicDataService.class);
				stopService(service);
			}
			// Both connections were bound in onCreate, so both are unbound here; the started
			// locate service is not stopped.
			unbindService(mBasicDataConn);
			unbindService(mLocateConn);
			if(mReceiver!=null) unregisterReceiver(mReceiver);
			SysConfig.isPelraraData = false;
		}catch (Exception e) {
			Log.d(TAG, "unbind:" + e.getMessage());
		}

		super.onDestroy();
	}

	/**
	 * Hides the soft keyboard for the focused view, does nothing when no view has focus, and logs
	 * any failure instead of throwing.
	 */
	public void hideIM() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			Logger.error(TAG, "隐藏输入法失败" + e.getMessage(), e);
		}
	}
	
	/**
	 * On first run the choice is written to SysConfig before any check. A code missing from
	 * originalData is rejected. Otherwise the config is fetched only on first run or when the code
	 * differs from the current city; picking the current city again just closes the screen.
	 */
	private void onCityClick(final CityBo city){
		SysConfig.isPelraraData = true;
		//说明是第一次使用,设置当前登陆所需参数
		if(isFirstTime) {
			SysConfig.setNowSeniorCityCode(city.getSeniorCode());
			SysConfig.setNowcitycode(city.getCityCode());
			SysConfig.setNowcityName(city.getCityName());
			SysConfig.setNowLocateCitycode(city.getLocateCode());
			SysConfig.setNowLocateCityName(city.getLocateName());
		}
		// contains goes through CityBo.equals, so the check is by code. A parent row built only
		// from its districts finds no match unless that city is also listed, and so it is reported
		// as unsupported.
		if(!originalData.contains(city)){
			Toast.makeText(ChooseCityActivity.this,
					"对不起，你选择的城市暂时不支持", Toast.LENGTH_SHORT)
					.show();
		}else{
			MainFunctionDAO.GetCityConfigAsyTask task = new MainFunctionDAO.GetCityConfigAsyTask();
			task.setCaller(new MainFunctionDAO.IGetPelraraBtnList() {
				@Override
				public void onFinish(List<MainFunctionBtnBO> btnList) {
					SysConfig.isPelraraData = false;
					try{
						if (cityInfoDialog != null && cityInfoDialog.isShowing()) {
							cityInfoDialog.dismiss();
						}
					}catch(Exception ex){}
					// A null or empty list ends the flow here: first run shows a toast and stays
					// on screen; otherwise ServerAsyncTask checks the server and may fall back to
					// the cached config.
					if (btnList ==null|| btnList.size() == 0) // 如果没有网络，或者没有从服务器端获取有效的配置信息
					{
						//如果是第一次使用
						if(isFirstTime) 
							Toast.makeText(ChooseCityActivity.this, "获取城市配置信息失败，请稍候重试！", Toast.LENGTH_SHORT).show();
						else{
							new ServerAsyncTask(city).execute();
						}
						return;
					} else {
						MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) btnList;
					}
					//如果是第一次使用
					if(isFirstTime) {
						startMain(city);
					} else {
						//发送广播
						Intent i = new Intent();
						i.setAction(GET_CITY_END);
						i.putExtra("city", city);
						sendBroadcast(i);
					}
					// Both success branches close this screen.
					finish();
					
				}
				/**
				 * 启动应用
				 * @param city 所选择的城市
				 */
				private void startMain(CityBo city)
				{
					// basicDataService and locateService are used here without null checks, so
					// both must already be connected. Marking the service stage as APK-info also
					// keeps onDestroy from stopping that service.
					SysConfig.setNowcitycode(city.getCityCode());
					SysConfig.setNowcityName(city.getCityName());
					SysConfig.setNowLocateCitycode(city.getLocateCode());
					SysConfig.setNowLocateCityName(city.getLocateName());
					SharedPrefTool.setValueArray("SP_CHOOSED_CITY", 
							new String[]{"CHOOSED_CITY_CODE","CHOOSED_CITY_NAME",
								"CHOOSED_LOCATECITY_CODE","CHOOSED_LOCATECITY_NAME"}, 
							new String[]{city.getCityCode(),city.getCityName(),city.getLocateCode(),city.getLocateName()});
					SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1"); //1-已启动
					basicDataService.setCurrentStage(BasicDataService.STAGE_APKINFO);
					//定位后从网络检索城市，判断城市是否改变，在处理定位
					String nowLocateCityCode = SharedPrefTool.getValue("SP_LOCATE_CITY","LOCATE_CITY_CODE","");
					// The point-of-interest search runs only when the locate code differs from the
					// one stored under SP_LOCATE_CITY; an empty stored value differs from any
					// non-empty code.
					if(!city.getLocateCode().equals(nowLocateCityCode)) {
						//更新城市信息
						//定位城市
						locateService.getSearchListener().setGetSearchPointCaller(new MySearchListener.GetSearchPoinImpl());
						locateService.getmMKSearch().poiSearchInCity(city.getLocateName(), "市政府");
					}
					ChooseCityActivity.this.startActivity(new Intent(ChooseCityActivity.this,MainActivity.class));
				}
				
			});
			if(isFirstTime|| !city.getCityCode().equals(SysConfig.getNowcitycode()))
			{
				// The task starts before the dialog is created; onFinish dismisses the dialog only
				// if it is still showing.
				task.execute(city.getCityCode());
				//如果第一次使用 或者切换的城市不是是之前登陆的城市，弹出对话框-获取城市配置信息
				cityInfoDialog = new ProgressDialog(ChooseCityActivity.this);
				cityInfoDialog.setMessage("正在获取城市配置信息，请稍候...");
				cityInfoDialog.show();
			} else {
				// The fetch is skipped, so onFinish never runs and the flag is reset here instead.
				SysConfig.isPelraraData = false;
				ChooseCityActivity.this.finish();
			}
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//拦截返回键
    	if (keyCode ==  android.view.KeyEvent.KEYCODE_BACK && isFirstTime){
    		if(firstHintView.getVisibility()==View.VISIBLE)
    		{
    			firstHintView.setVisibility(View.GONE);
    			return false;
    		}
    		new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.alert_dialog_title).setMessage("是否退出？")
			.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).show();
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }


	//初次使用提示相关
	private View firstHintView;
	private int[] HINT_ITEMS_ID = new int[] {R.id.hint0,R.id.hint1,R.id.hint2,R.id.hint3};
	/**
	 * MaxNum must equal the length of HINT_ITEMS_ID, because both arrays are indexed up to it.
	 */
	private int MaxNum = 4;
	private ImageView[] HINT_ITEMS = new ImageView[MaxNum];
	/**
	 * 创建动画效果
	 */
	private void createAnimation() {
		// Even indices slide in from the right and odd from the left, each for 500 ms, starting
		// i*1000 ms in, so the four start at 0, 1000, 2000 and 3000 ms. The overlay click listener
		// that hides everything is set on the last pass.
		Animation animation = null;
		Animation animation2 = null;
		for(int i=0;i<MaxNum;i++)
		{
			if(i<MaxNum)
				HINT_ITEMS[i].setVisibility(View.VISIBLE);
			if(i==MaxNum-1)
				firstHintView.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						firstHintView.setVisibility(View.GONE);						
					}});
			if(i%2==0){
				animation2 = AnimationUtils.loadAnimation(this,
						R.anim.i_slide_in_right);
				animation2.setDuration(500l);
				animation2.setStartOffset(i*1000);
				HINT_ITEMS[i].setAnimation(animation2);
			}else{
				animation = AnimationUtils.loadAnimation(this,
						R.anim.i_slide_in_left);
				animation.setDuration(500l);
				animation.setStartOffset(i*1000);
				HINT_ITEMS[i].setAnimation(animation);
				
			}
		}
		
	}
	
	//城市测试任务
    public class ServerAsyncTask extends AsyncTask<Object, Void, HashMap<String,String>> {
    	
    	CityBo city;
    	
    	public ServerAsyncTask(CityBo city)
    	{
    		this.city = city;
    	}
        @Override
		protected HashMap<String,String> doInBackground(Object... params) {
        	HashMap<String,String> hmItem = new HashMap<String, String>();
    		try{
    			ServiceTestor testor = new ServiceTestor(false);
    			// Any exception leaves the empty map, which onPostExecute treats as a failed test.
    			hmItem = testor.doTest();
    		}catch(Exception e){
    			Logger.error(TAG,"SelfTestingAsyncTask", e);
    		}
            return  hmItem;
        }
        // 自检完成后,
        @Override
		protected void onPostExecute(HashMap<String,String> result) {
        	//根据自检结果处理
        	if(result != null && "正常".equalsIgnoreCase(result.get("状态"))) {
        		List<MainFunctionBtnBO> btnList = MainFunctionDAO
    					.getCachedCityConfig(city.getCityCode());
    			if (btnList == null || btnList.size() == 0) // 如果没有缓存的城市配置信息
    			{
    				SysConfig.serverURL = SysConfig.serverCache;
    				Toast.makeText(ChooseCityActivity.this, "获取城市配置信息失败，请稍候重试！", Toast.LENGTH_SHORT).show();
    				Logger.error(TAG,"获取城市配置信息失败，请稍候重试！");
    				return;
    			}
    			
    			Toast.makeText(ChooseCityActivity.this, "获取城市配置信息失败，使用缓存配置！", Toast.LENGTH_SHORT).show();
    			Logger.info(TAG,"获取城市配置信息失败，使用缓存配置！");
    			
				// Mirrors the live path: store the cached list, broadcast GET_CITY_END with the
				// city, and close.
				MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) btnList;
	    		//发送广播
				Intent i = new Intent();
				i.setAction(GET_CITY_END);
				i.putExtra("city", city);
				sendBroadcast(i);
	    		finish();
        	} else {
        		SysConfig.serverURL = SysConfig.serverCache;
        		Toast.makeText(ChooseCityActivity.this, "获取城市配置信息失败，请稍候重试！", Toast.LENGTH_SHORT).show();
				Logger.error(TAG,"获取城市配置信息失败，请稍候重试！");
        	}
        }

    	
    }
    
}
