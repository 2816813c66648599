/*
 * Builds and runs the home screen. onCreate inflates one layout, wires the configured function
 * blocks, the report tiles, an advert carousel, a chart pager and a latest-case list, then starts
 * background loads whose results fill those views. DownNewsAsyTask fetches surveys and news into
 * the shared advertViews, advertViewText and advertViewTop lists for AdvertControl, and
 * DownloadLatestAsyncTask fills the case list. Five ChartsDataAsyncTask instances, started on
 * every resume, each fill one FusionCharts slot chosen by type index. Clicks go through onClick
 * and OnUserClick to other activities by view id, and a broadcast receiver keeps the city label in
 * step with city selection.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.ContentBO;
import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.StringConfigDAO;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.mycase.CaseDAO;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseActivity;
import cn.com.pelrara.publicinspectcd.report.ReportActivity;
import cn.com.pelrara.publicinspectcd.survey.SurveyBO;
import cn.com.pelrara.publicinspectcd.survey.SurveyDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.ToastUtils;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.cache.ImageLoader;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.constance.Format;
import cn.com.pelrara.publicinspectcd.vote.VoteActivity;
import cn.com.pelrara.publicinspectcd.widget.AdvertControl;
import cn.com.pelrara.publicinspectcd.widget.FusionCharts.FusionCharts;
import cn.com.pelrara.publicinspectcd.widget.FusionCharts.FusionChartsDataHelper;
import cn.com.pelrara.publicinspectcd.widget.FusionCharts.MSColumn3DDataHelper;
import cn.com.pelrara.publicinspectcd.widget.HintImage;
import cn.com.pelrara.publicinspectcd.widget.HorizontalPager;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles both click interfaces itself: AdvertControl slides report their view id through
 * OnUserClick, and every tile registered in setListener lands in onClick.
 */
public class HomeFragment extends BaseFragment implements
		AdvertControl.OnUserClickListener, View.OnClickListener
{
	private static String TAG = "[HomeFragment]";
	private AdvertControl advertControl;
	private BroadcastReceiver changeCityReceiver;
	private DownloadLatestAsyncTask downLoadLatest;
	private DownNewsAsyTask downLoadNews;
	private ProgressBarWithText lstProgressView;
	private ImageView radarImg;
	private TextView latestCasePrompt;
	private ImageView topImg;
	private HomePRListAdapter lastestCaseListAdapter;
	/**
	 * initViews fills only slots 0 to chartNum-1. onPause and onResume skip the null slots, while
	 * the chart tasks index directly by type 0 to 4.
	 */
	private FusionCharts[] charts = new FusionCharts[33];
	private ProgressBarWithText newsImageProgressView;
	private LinearLayout lstvPR;
	private LinearLayout staticsLayout;
	private LinearLayout paihangPart;
	private TextView newsDataFailText;
	private HorizontalPager chartPager;
	private LinearLayout shangbaoPart;
	private LinearLayout toushuPart;
	private LinearLayout zixunPart;
	public static final int CASE_REPLY_TEXTVIEW_LENTH = 10;
	private ViewGroup view = null;
	private LinearLayout bottomContent;
	private LinearLayout leftContent;
	private LinearLayout rightContent;
	/**
	 * CASE_NUM caps how many latest cases DownloadLatestAsyncTask draws, even when the query
	 * returns more.
	 */
	public static final int CASE_NUM = 4, TOP_NUM = 5, CASE_TEXTVIEW_LENTH = 18;
	private HomeTopListAdapter topAdapter;
	public ArrayList<UserBO> lstTop;
	private LinearLayout lstvTop;
	private TextView topLstPrompt;
	private ProgressBarWithText topLstProgressView;
	/**
	 * Static, so every instance shares it and each onCreate replaces it. onClick reads entries 0,
	 * 1 and 2 as the page types of the three report tiles, so it needs at least three entries.
	 */
	private static ArrayList<ContentBO> SHOUYE_CONTENT;

	/**
	 * These three lists run in parallel, one entry per carousel slide, and are handed whole to
	 * AdvertControl. DownNewsAsyTask appends to them, and nothing in this class clears them.
	 */
	private ArrayList<Boolean> advertViewTop = new ArrayList<Boolean>();
	private ArrayList<String> advertViewText = new ArrayList<String>();
	private ArrayList<View> advertViews = new ArrayList<View>();
	/**
	 * Filled in DownNewsAsyTask.onPostExecute with at most five news items that have an image
	 * path; OnUserClick searches it by view id.
	 */
	private ArrayList<HomeNewsBO> nearNews = new ArrayList<HomeNewsBO>();
	/**
	 * Indexed by chart page, which equals the chart type index only while every entry of isShow in
	 * initViews is true.
	 */
	private String[] titles = new String[] { "年度总数", "年度"+StringConfigDAO.ShouYeCanstant.reportType1+"数",
			"年度问题"+StringConfigDAO.ShouYeCanstant.reportType2+"数",
			"年度问题"+StringConfigDAO.ShouYeCanstant.reportType3+"数", "年度用户评价" };
	
	/**
	 * name1 to name4 label the four data series in buildChartRec and are indexed by type 0 to 3.
	 * Type 4 goes through buildEvaluateChartRec, which has its own labels.
	 */
	private String[] name1 = new String[] { "上报总数", StringConfigDAO.ShouYeCanstant.reportType1+"总数",
			StringConfigDAO.ShouYeCanstant.reportType2+"总数", StringConfigDAO.ShouYeCanstant.reportType3+"总数" };
	private String[] name2 = new String[] { "回复总数", "回复总数", "回复总数", "回复总数" };
	private String[] name3 = new String[] { "个人上报总数", "个人反映总数", "个人"+StringConfigDAO.ShouYeCanstant.reportType2+"总数",
			"个人"+StringConfigDAO.ShouYeCanstant.reportType3+"总数" };
	private String[] name4 = new String[] { "个人回复总数", "个人回复总数", "个人回复总数", "个人回复总数" };

	private AsyncTask charDataTask;
	/**
	 * Number of chart pages built in initViews; isShow there must have at least this many entries.
	 */
	private int chartNum = 5;
	public static int totalNum = 0;
	public static int totalBackNum = 0;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the chart tasks post their
	 * show calls through it.
	 */
	private Handler handler = new Handler();
	private List<FuncBo> homeFuncs;
	private ViewGroup contentView;
	private View[] contents=new View[4];
	/**
	 * Written by DownNewsAsyTask on its background thread, then read on the UI thread by its
	 * onPostExecute and by OnUserClick. It stays null until that task has run.
	 */
	private List<SurveyBO> mSurveyList=null;

	/**
	 * The whole layout is inflated here, and onCreateView only returns it. The call order matters:
	 * homeFuncs must be read before initViews uses it, and initViews and initReportViews assign
	 * every view field that setListener, setContents and the later tasks dereference.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.home, null);
		getMainActivity().addBackButton(new MainActivity.BackButtonBO("首页", null));
		// Picks this screen's function list by looking up the SHOUYE button's position in
		// MainActivity's button list.
		homeFuncs=MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.SHOUYE)).getFuncs();
		SHOUYE_CONTENT = MainActivity.ContentConfig.get("0");
		initViews();
		initReportViews();
		getViewsData();
		setListener();
		setContents();
		setListContent();
		title_lefttextview=(TextView)view.findViewById(R.id.home_title_lefttextview);
		title_lefttextview.setText(R.string.title);
	}

	/**
	 * Returns the layout already inflated in onCreate; the inflater and container arguments are
	 * not used.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return view;
	}
	/**
	 * Dispatches on the slide's view id as set in DownNewsAsyTask. A positive id is a news id, -1
	 * is the survey slide, and 0, used by the failure and no-data placeholders, does nothing. The
	 * search loop does not stop at a match, so if two items share an id the later one is sent.
	 * With no match, the detail activity starts without a newsid extra.
	 */
	@Override
	public void OnUserClick(View clickedView)
	{
		int newsId = clickedView.getId();
		if (newsId > 0)
		{
			Intent intent = new Intent(getMainActivity(),
					NewsDetailActivity.class);
			for (int i = 0; i < nearNews.size(); i++)
			{
				if (newsId == nearNews.get(i).getViewsId())
				{
					intent.putExtra("newsid", nearNews.get(i));
				}
			}
			getMainActivity().startActivity(intent);
		}
		else if(newsId==-1)
		{
			Intent intent = new Intent(getMainActivity(),
					VoteActivity.class);
			// 没有调查时不传调查ID
			if(mSurveyList!=null &&mSurveyList.size()>0)
			{
				// Only the first survey is passed, which is the newest under the createTime desc
				// order the query asked for.
				intent.putExtra("surveyID", mSurveyList.get(0).getSurveyID());
			}
			getMainActivity().startActivity(intent);
		}
	}

	/**
	 * The whole body runs in one try. An exception is logged and leaves every field after the
	 * failing step unassigned, including the city receiver registration.
	 */
	private void initViews()
	{
		try
		{
			contentView=(ViewGroup) view.findViewById(R.id.home_content);
			if(homeFuncs!=null&&homeFuncs.size()>0)
			{
				for (int i=0;i<homeFuncs.size();i++)
				{		
					FuncBo bo=homeFuncs.get(i);
					// Each function's layout is inflated into the contents slot picked by its
					// position. Two functions with the same position overwrite the slot, but both
					// inflated views are still added to contentView.
					contents[bo.getPosition()]=LayoutInflater.from(getActivity()).inflate(bo.getLayoutID(), null)  ;
					contents[bo.getPosition()].setVisibility(View.VISIBLE);
					// contents has four slots, so a position above three throws here; the
					// outer catch then logs it and skips the rest of initViews. The child added is
					// the slot picked by the function's position, not by loop order.
					contentView.addView(contents[bo.getPosition()]);					
				}	
			}
			
			advertControl = (AdvertControl) view.findViewById(R.id.home_advert);
			newsImageProgressView = (ProgressBarWithText) view.findViewById(R.id.news_data_overtimepross);
			newsDataFailText = (TextView) view.findViewById(R.id.news_load_data_fail);
			leftContent = (LinearLayout) view.findViewById(R.id.home_contents_left);
			rightContent = (LinearLayout) view.findViewById(R.id.home_contents_right);
			bottomContent = (LinearLayout) view.findViewById(R.id.home_content_bottom);
			staticsLayout = (LinearLayout) view.findViewById(R.id.home_contents_statistics);
			paihangPart = (LinearLayout) view.findViewById(R.id.home_contents_paihang);

			lstvPR = (LinearLayout) view.findViewById(R.id.home_listview);
			lstvTop = (LinearLayout) view.findViewById(R.id.home_top_listview);

			radarImg = (ImageView) view.findViewById(R.id.home_contens_radar_img);
			topImg = (ImageView) view.findViewById(R.id.home_content_top_img);

			lstProgressView = (ProgressBarWithText) view.findViewById(R.id.home_casepross);
			latestCasePrompt = (TextView) view.findViewById(R.id.home_case_prompt);

			topLstProgressView = (ProgressBarWithText) view.findViewById(R.id.home_toppross);
			topLstPrompt = (TextView) view.findViewById(R.id.home_top_prompt);

			FrameLayout.LayoutParams face_initparams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			// Right and top margins are 10dp converted to pixels minus 4 px, which places topImg
			// against the right edge.
			face_initparams.rightMargin = PublicInspectApp.dip2px(10.0f) -4;
			face_initparams.topMargin = PublicInspectApp.dip2px(10.0f) -4;
			face_initparams.gravity = Gravity.RIGHT;
			topImg.setLayoutParams(face_initparams);

			newsFramelayout = (FrameLayout) view.findViewById(R.id.home_head_newsandweather);
			// The height keeps the news image aspect: screen width divided by getNewsImageScale.
			// For example, 720 px over a scale of 2 gives 360 px.
			newsFramelayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) ((PublicInspectApp.getScreenWidth())/ PublicInspectApp.getNewsImageScale())));
			
			leftUpView=view.findViewById(R.id.btn_back_home);
			cityText=(TextView)view.findViewById(R.id.home_city_text);
			cityText.setText(SysConfig.getNowcityName());
			 // 注册广播
            IntentFilter filterReportService = new IntentFilter();
            filterReportService.addAction("cn.com.pelrara.publicinspectcd.home.ChooseCityActivity.cityend");
            
            // Updates the city label when the chooser broadcasts its end action. The "city" extra
            // must hold a ChooseCityActivity.CityBo, or the cast fails.
            changeCityReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if (intent.getAction().equals("cn.com.pelrara.publicinspectcd.home.ChooseCityActivity.cityend"))
                    {
                    	ChooseCityActivity.CityBo temp=(ChooseCityActivity.CityBo)intent.getSerializableExtra("city");
                    	cityText.setText(temp.getCityName());
						
                    }
                }
            };
            
            // Registered against the activity here and unregistered in onDestroy, so it lives as
            // long as the fragment.
            getActivity().registerReceiver(changeCityReceiver,filterReportService);

			// 广告视图初始化

			advertControl.setFootViewHeight(35);
			// Uses the same width-to-scale ratio as newsFramelayout, but the width first goes
			// through px2dip, so the value passed is in px2dip's unit rather than raw pixels.
			advertControl.setViewHeight((int) (PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth()) / PublicInspectApp.getNewsImageScale()));
			advertControl.setPointSize(5);
			advertControl.setTopSource(PublicInspectApp.getInstance().getResources().getDrawable(R.drawable.headtopic));
			advertControl.setInterTime(4000);
			chartPager = (HorizontalPager) view.findViewById(R.id.home_chartpager);
			chartTitle = (TextView) view.findViewById(R.id.chart_title);
			chartTitle.setText(titles[0]);

			final HintImage hintImage = (HintImage) view.findViewById(R.id.home_hintimage);
			boolean[] isShow = new boolean[] { true,true, true, true, true};
			
			// Keeps the title and the hint dots in step with the visible chart page. newPage
			// indexes titles, whose five entries match the five pages.
			chartPager.setOnPageChangeListener(new HorizontalPager.OnPageChangeListener()
			{
				@Override
				public void onPageChange(int oldPage, int newPage)
				{
					chartTitle.setText(titles[newPage]);
					hintImage.setSelection(newPage);
				}
			});

			int hintsize = 0;
			// Builds one page per shown chart type and takes the FusionCharts as the first child
			// of each inflated pager item. Each page is screen width by a third of screen height.
			// The chart inside is 30 px narrower before the px2dip conversion and 15 less in
			// height. For example, a 1280 px tall screen gives a 426 px page and a chart height of
			// 411.
			for (int j = 0; j < chartNum; j++)
			{
				if (isShow[j])
				{
					ViewGroup pager = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.home_pager_item,null);
					charts[j] = (FusionCharts) pager.getChildAt(0);
					chartPager.addPageView(pager, new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(),
							PublicInspectApp.getScreenHeight() / 3));
					charts[j].setSize(PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth() - 30),
							PublicInspectApp.getScreenHeight() / 3 - 15);
					hintsize++;
				}
			}

			// hintsize counts the pages actually added, five here, so the dot count matches the
			// pager.
			hintImage.setSize(hintsize);
			hintImage.setSelection(0);

		} catch (Exception e)
		{
			Logger.error("[initViews]", e.getMessage(), e);
		}
	}
	/**
	 * Sets the title and hint text of the three report tiles from StringConfigDAO. The containers
	 * are kept as fields for setListener, and their ids are the cases onClick switches on.
	 */
	private void initReportViews()
	{
		shangbaoPart = (LinearLayout) view.findViewById(R.id.home_contents_shangbao);
		TextView titile = (TextView) shangbaoPart.findViewById(R.id.home_contents_shangbao_title);
		TextView hint = (TextView) shangbaoPart.findViewById(R.id.home_contents_shangbao_count);
		titile.setText(StringConfigDAO.ShouYeCanstant.reportHomeType1);
		hint.setText(StringConfigDAO.ShouYeCanstant.reportHomeHint1);

		toushuPart = (LinearLayout) view.findViewById(R.id.home_contents_toushu);
		TextView titile1 = (TextView) toushuPart.findViewById(R.id.home_contents_toushu_title);
		TextView hint1 = (TextView) toushuPart.findViewById(R.id.home_contents_toushu_count);
		titile1.setText(StringConfigDAO.ShouYeCanstant.reportHomeType2);
		hint1.setText(StringConfigDAO.ShouYeCanstant.reportHomeHint2);

		zixunPart = (LinearLayout) view.findViewById(R.id.home_contents_zixun);
		TextView titile2 = (TextView) zixunPart.findViewById(R.id.home_contents_zixun_title);
		TextView hint2 = (TextView) zixunPart.findViewById(R.id.home_contents_zixun_count);
		titile2.setText(StringConfigDAO.ShouYeCanstant.reportHomeType3);
		hint2.setText(StringConfigDAO.ShouYeCanstant.reportHomeHint3);
	}
	private FrameLayout newsFramelayout;
	private TextView title_lefttextview;
	private TextView cityText;
	private TextView chartTitle;
	private View leftUpView;

	/**
	 * Every view registered here must already have been found in initViews or initReportViews; a
	 * null field throws.
	 */
	private void setListener()
	{
		advertControl.setOnUserClickListener(this);
		shangbaoPart.setOnClickListener(this);
		toushuPart.setOnClickListener(this);
		zixunPart.setOnClickListener(this);
		staticsLayout.setOnClickListener(this);
		paihangPart.setOnClickListener(this);
		bottomContent.setOnClickListener(this);
		leftUpView.setOnClickListener(this);
	}

	/**
	 * Gives AdvertControl the still-empty text and view lists at startup. DownNewsAsyTask later
	 * fills the same lists and passes them again.
	 */
	private void setContents()
	{
		advertControl.setViewTexts(advertViewText);
		advertControl.setHeadViews(advertViews);
	}

	/**
	 * Starts the news and survey load. onResume calls this again only when the previous task was
	 * cancelled.
	 */
	private void getViewsData()
	{
		downLoadNews = new DownNewsAsyTask();
		downLoadNews.execute();
	}

	@Override
	public void onClick(View v)
	{
		// One intent aimed at ReportActivity is prepared up front and used only by the three
		// report tiles; the other cases build their own intent or show a toast.
		Intent intent = new Intent();
		intent.setClass(getMainActivity(), ReportActivity.class);
		switch (v.getId())
		{
		case R.id.home_contents_shangbao:
			// pageType comes from the first configured content value, parsed with 0 as the
			// fallback when it is not a number. Item 1 to 3 tells ReportActivity which tile was
			// tapped.
			String id=SHOUYE_CONTENT.get(0).getContentvalue();
			intent.putExtra("item", 1);			
			intent.putExtra("pageType", TypeConvert.parseInt(id, 0));
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
			startActivity(intent);
			break;

		case R.id.home_contents_toushu:
			intent.putExtra("pageType", TypeConvert.parseInt(SHOUYE_CONTENT.get(1).getContentvalue(), 0));
			intent.putExtra("item", 2);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType2);
			startActivity(intent);
			break;

		case R.id.home_contents_zixun:
			intent.putExtra("pageType", TypeConvert.parseInt(SHOUYE_CONTENT.get(2).getContentvalue(), 0));
			intent.putExtra("item", 3);
			intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType3);
			startActivity(intent);
			break;

		case R.id.home_contents_paihang:
			Intent uIntent = new Intent();
			uIntent.setClass(getMainActivity(),NewsListActivity.class);
			startActivity(uIntent);		
			break;
		case R.id.home_contents_statistics:
			ToastUtils.showLong(getActivity(), "数据维护中");
			break;
		case R.id.btn_back_home:
			startActivity(new Intent(getMainActivity(), ChooseCityActivity.class));
			break;
		case R.id.home_content_bottom:
			// Opens the case list with report type 0 and an empty cellphone value.
			Intent i = new Intent(getMainActivity(), MyCaseActivity.class);
			i.putExtra("report_type", 0);
			i.putExtra("cellphone","");
			getMainActivity().startActivity(i);
			break;
		default:
			break;
		}
	}
	/**
	 * Loads the latest cases with type 0 and no cellphone filter.
	 */
	public void setListContent()
	{
		downLoadLatest = new DownloadLatestAsyncTask(0, null);
		downLoadLatest.execute();
	}
	/**
	 * Starts one task per chart type, 0 to 4. Each task's parameter is its data type and also the
	 * charts slot and name-array index it fills. Only the last task stays in charDataTask, and
	 * clearAsytask does not cancel these.
	 */
	private void setChartContent()
	{
		charDataTask = new ChartsDataAsyncTask().execute(0);
		charDataTask = new ChartsDataAsyncTask().execute(1);
		charDataTask = new ChartsDataAsyncTask().execute(2);
		charDataTask = new ChartsDataAsyncTask().execute(3);
		charDataTask = new ChartsDataAsyncTask().execute(4);

	}
	/**
	 * Fetches one chart's monthly data and renders it. typeID is set in doInBackground and read in
	 * onPostExecute, and AsyncTask orders those calls so the UI thread sees the value.
	 */
	class ChartsDataAsyncTask extends AsyncTask<Integer, Void, List<PublicChartBO>>
	{
		private int typeID;
		@Override
		protected List<PublicChartBO> doInBackground(Integer... params)
		{
			typeID = params[0];
			List<PublicChartBO> result = null;
			// In DB mode nothing is fetched, so result stays null and onPostExecute shows the
			// chart's text tip.
			if (!SysConfig.isDBdata())
			{
				// 类型4为用户评价
				if(typeID==4)
					result =new CaseDAO().getEvaluateDataFromNet(typeID);
				else
					result =new CaseDAO().getChartsDataFromNet(typeID);

			}
			return result;
		}

		@Override
		protected void onPostExecute(List<PublicChartBO> result)
		{
			try
			{
				// Null or empty data shows the tip instead of a chart. Exceptions while building
				// are logged, and the chart is left as it was.
				if (result == null || result.size() == 0)
				{
					charts[typeID].showTextTip();
				}
				else
				{
					if(typeID==4)
						buildEvaluateChartRec(result);
					else
						buildChartRec(result);
				}
			} catch (Exception e)
			{
				Logger.error("ChartsDataAsyncTask", e.getMessage());
			}
		}
		/**
		 * Pads the data to one entry per month from January to the current month, then draws three
		 * series from getNotGoodNum, getGoodNum and getVeryGoodNum.
		 */
		private void buildEvaluateChartRec(
				List<PublicChartBO> result)
		{	
			//当前月份
			Date date=new Date();
			// Date.getMonth is zero-based, so in June this is 6 and months 1 to 6 are charted;
			// entries for later months are dropped.
			int currentMonth=date.getMonth()+1;
			//没有数据的月份补0
			ArrayList<PublicChartBO> blankList=new ArrayList<PublicChartBO>();

			// For each month the first matching entry is kept, later duplicates are ignored, and a
			// missing month gets a zero entry. add(i, ...) appends, since blankList already holds
			// exactly i items. For example, data for months 2 and 4 seen in May gives months 1 to
			// 5 with zeros at 1, 3 and 5.
			for(int i=0;i<currentMonth;i++){
				PublicChartBO blank=new PublicChartBO(i+1,0,0,0,typeID);
				boolean contains =false;				
				for(PublicChartBO charts:result){
					if(charts.getMonth()==i+1){
						contains=true;
						blankList.add(i,charts);
						break;
					}
				}
				if(!contains){
					blankList.add(i,blank);
				}
			}
			// Replaces the caller's list in place, so from here on result is the padded list in
			// month order.
			result.clear();
			result.addAll(blankList);
			MSColumn3DDataHelper data = new MSColumn3DDataHelper();
			// One value list per series. Each month adds one value to every list, so all series
			// match the category count.
			List<String>[] values = new List[3];
			for (int i = 0; i < values.length; i++)
				values[i] = new ArrayList<String>(result.size());
			for (PublicChartBO chartBO : result)
			{
				data.addCategory(chartBO.getMonth() + "月");
				values[0].add(String.valueOf(chartBO.getNotGoodNum()));
				values[1].add(String.valueOf(chartBO.getGoodNum()));
				values[2].add(String.valueOf(chartBO.getVeryGoodNum()));
			}
			data.addDataSet("不满意总数", values[0]);
			data.addDataSet("基本满意总数", values[1]);
			data.addDataSet("满意总数", values[2]);
			
			setStyle(data);
			
			charts[typeID].setData(data);
			charts[typeID].setType("MSColumn2D");
			// getRunTime returns 0, an uptime already past, so the show call runs on the handler's
			// next turn rather than inside onPostExecute.
			handler.postAtTime(new ShowChartRunnable(charts[typeID]),getRunTime() );
			
			
		}
		/**
		 * Uses the same month padding as buildEvaluateChartRec, with a zero entry of its own
		 * constructor form. It then draws four series: getNum, getReplyNum, getPersonalNum and
		 * getPersonalReplyNum. These are labelled from name1 to name4 at typeID, so typeID must be
		 * 0 to 3 here.
		 */
		private void buildChartRec(List<PublicChartBO> result)
		{
			//当前月份
			Date date=new Date();
			int currentMonth=date.getMonth()+1;
			//没有数据的月份补0
			ArrayList<PublicChartBO> blankList=new ArrayList<PublicChartBO>();

			for(int i=0;i<currentMonth;i++){
				PublicChartBO blank=new PublicChartBO(i+1,0,0,0,0,typeID);
				boolean contains =false;				
				for(PublicChartBO charts:result){
					if(charts.getMonth()==i+1){
						contains=true;
						blankList.add(i,charts);
						break;
					}
				}
				if(!contains){
					blankList.add(i,blank);
				}
			}
			result.clear();
			result.addAll(blankList);

			MSColumn3DDataHelper data = new MSColumn3DDataHelper();

			List<String>[] values = new List[4];
			for (int i = 0; i < values.length; i++)
				values[i] = new ArrayList<String>(result.size());
			for (PublicChartBO chartBO : result)
			{
				data.addCategory(chartBO.getMonth() + "月");
				values[0].add(String.valueOf(chartBO.getNum()));
				values[1].add(String.valueOf(chartBO.getReplyNum()));
				values[2].add(String.valueOf(chartBO.getPersonalNum()));
				values[3].add(String.valueOf(chartBO.getPersonalReplyNum()));

			}
			data.addDataSet(name1[typeID], values[0]);
			data.addDataSet(name2[typeID], values[1]);
			data.addDataSet(name3[typeID], values[2]);
			data.addDataSet(name4[typeID], values[3]);
			setStyle(data);
			charts[typeID].setData(data);
			charts[typeID].setType("MSColumn2D");
			handler.postAtTime(new ShowChartRunnable(charts[typeID]),getRunTime() );
		}
		/**
		 * Shifts today by the given number of days, going back when negative, and formats the
		 * result with the Format.DATA_FORMAT_YMD_CH pattern. For example, -1 yields yesterday.
		 */
		public String dateAdd(int days)
		{
			Calendar cal=Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, days);
			SimpleDateFormat formatter=new SimpleDateFormat(Format.DATA_FORMAT_YMD_CH.toString());
			return formatter.format(cal.getTime());
		}
		/**
		 * Synchronized on the task instance; the value returned is always 0.
		 */
		private synchronized  long getRunTime(){
			return 0L;	
		}
		/**
		 * Defers chart.show() to the handler so it runs after the chart's data and type were set.
		 */
		class ShowChartRunnable implements Runnable{
			private FusionCharts chart;
			public ShowChartRunnable(FusionCharts chart){
				this.chart = chart;
			}
			
			@Override
			public void run()
			{
				chart.show();
			}	
		}
	}

	 /**
	  * Applies the base font size from a string resource and returns the same helper, so calls can
	  * be chained.
	  */
	 public FusionChartsDataHelper setStyle(
			FusionChartsDataHelper data)
	{	
		data.setChartAttribute("baseFontSize",getResources().getString(R.string.home_chart_textview));
		return data;
	}
	 /**
	  * Cancels the running news and case loads before stopping; onResume restarts whichever was
	  * cancelled.
	  */
	 @Override
	public void onStop()
	{
		clearAsytask();
		super.onStop();
	}

	/**
	 * Cancels, with interruption, only tasks in RUNNING state. Pending or finished tasks are left
	 * alone, and the chart tasks are not tracked here.
	 */
	private void clearAsytask()
	{
		if (downLoadNews != null)
		{
			if (downLoadNews.getStatus() == AsyncTask.Status.RUNNING)
			{
				downLoadNews.cancel(true);
				Logger.info(TAG, "downLoadNews取消");
			}
		}
		if (downLoadLatest != null)
		{
			if (downLoadLatest.getStatus() == AsyncTask.Status.RUNNING)
			{
				Logger.info(TAG, "downLoadLatest取消");
				downLoadLatest.cancel(true);
			}
		}
	}

	/**
	 * Cancels the loads, then unregisters the city receiver from initViews. Unregistering a
	 * receiver that was never registered throws, so initViews must have reached the registration.
	 */
	@Override
	public void onDestroy()
	{
		clearAsytask();
		getActivity().unregisterReceiver(changeCityReceiver);
		super.onDestroy();
	}
	/**
	 * Forwards pause to every built chart; the unfilled slots of the 33-entry array are skipped.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		for (int i = 0; i < charts.length; i++)
			if (charts[i] != null)
			{
				charts[i].onPause();
			}

	}
	/**
	 * Resumes the charts, then restarts all five chart tasks, so chart data is fetched again on
	 * every resume.
	 */
	@Override
	public void onResume()
	{
		for (int i = 0; i < charts.length; i++)
			if (charts[i] != null)
			{
				charts[i].onResume();
			}
		setChartContent();
		// Restarts the tasks onStop cancelled.
		if (downLoadNews != null && downLoadNews.isCancelled()) getViewsData();
		if (downLoadLatest != null && downLoadLatest.isCancelled()) setListContent();

		super.onResume();
	}
	/**
	 * Loads surveys and news off the UI thread, then fills the carousel with a failure slide, a
	 * no-data slide, or one slide per survey and news item.
	 */
	class DownNewsAsyTask extends AsyncTask<Void, Void, Hashtable<String, Object>>
	{
		@Override
		protected void onPreExecute()
		{
			newsImageProgressView.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(Hashtable<String, Object> result)
		{
			// The result table must hold a Boolean under bPass. When it is true, "result" holds
			// the news list; up to five items with a non-empty image path are kept in list order
			// and written to the cache.
			if ((Boolean) result.get("bPass"))
			{
				@SuppressWarnings("unchecked")
				ArrayList<HomeNewsBO> resultList = (ArrayList<HomeNewsBO>) result.get("result");
				int count = 0;
				nearNews.clear();
				for (int i = 0; i < resultList.size() && count < 5; i++)
				{
					String imagePath = resultList.get(i).getImagePath();
					if (imagePath != null && !"".equals(imagePath))
					{
						count++;
						nearNews.add(resultList.get(i));
					}
				}
				HomeNewsDAO.writeTimesCache(nearNews);

			}
			newsImageProgressView.setVisibility(View.GONE);

			// On a failed load, a single placeholder with id 0, which OnUserClick ignores, is
			// added with a failure caption.
			if (!(Boolean) result.get("bPass"))
			{
				newsDataFailText.setVisibility(View.GONE);
				ImageView tempImageView = new ImageView(getActivity());
				tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(),
						(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
				tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				tempImageView.setId(0);
				tempImageView.setBackgroundResource(R.drawable.img_load_fail);
				advertViews.add(tempImageView);
				advertViewText.add("图片加载失败，请稍后重试");
				advertControl.setViewTexts(advertViewText);
				advertControl.setHeadViews(advertViews);
			} else if ((nearNews != null && nearNews.size() >= 1) || (mSurveyList!=null &&mSurveyList.size()>=1))
			{
				/**任务已取消时不更新数据*/
				if(downLoadNews == null || downLoadNews.isCancelled())
					return;
				
				// Reached when at least one news item or survey exists. The survey slide, if any,
				// comes first with id -1 and a blank caption, followed by one slide per news item.
				newsDataFailText.setVisibility(View.GONE);
				String tempString;
				File tempFile;
				
				// DB mode builds news slides from local cache files only; server mode, below,
				// loads images through ImageLoader.
				if (SysConfig.isDBdata())
				{
					//如果有调查信息插入该信息
					if(mSurveyList!=null &&mSurveyList.size()>0)
					{
						ImageView tempImageView = new ImageView(getActivity());
						tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(),
								(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
						tempImageView.setId(-1);
						tempImageView.setBackgroundResource(R.drawable.publicresearch);
						advertViews.add(tempImageView);
						advertViewText.add(" ");
						advertViewTop.add(false);
					}
					
					for (int i = 0, total = nearNews.size(); i < total; i++)
					{
						// The cached file name is the image path with a fixed server prefix
						// removed, placed under the cache directory. When that file is missing,
						// the slide shows the no-news picture.
						tempString = Directory.CACHE_VIEWSIMAGE.toString() + nearNews.get(i).getImagePath().replace("http://news.example/uploadfiles/", "");
						tempFile = new File(tempString);
						ImageView tempImageView = new ImageView(getActivity());
						tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(),
								(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
						tempImageView.setId(nearNews.get(i).getViewsId());
						if (tempFile.exists())
						{
							Bitmap tempBitmap = ImageLoader.getInstance().getLoacalBitmap(tempString,
									PublicInspectApp.getScreenWidth(),
									(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale()));
							tempImageView.setImageBitmap(tempBitmap);
						} else
						{
							tempImageView.setBackgroundResource(R.drawable.pic_no_news);
						}
						advertViews.add(tempImageView);
						advertViewText.add(nearNews.get(i).getTitle());
						boolean tempBoolean;
						// A non-zero getNewsDing marks the slide as topped.
						if (nearNews.get(i).getNewsDing() == 0)
						{
							tempBoolean = false;
						} else
						{
							tempBoolean = true;
						}
						advertViewTop.add(tempBoolean);
					}
				} else
				{
					//如果有调查信息插入该信息
					if(mSurveyList!=null &&mSurveyList.size()>0)
					{
						ImageView tempImageView = new ImageView(getActivity());
						tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(),
								(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
						tempImageView.setId(-1);
						tempImageView.setBackgroundResource(R.drawable.publicresearch);
						advertViews.add(tempImageView);
						advertViewText.add(" ");
						advertViewTop.add(false);
					}
					// pos is the slide index for news i: i+1 when the survey slide occupies index
					// 0, otherwise i. The loop update resets pos to i and the body raises it
					// again, so each add(pos, ...) lands at the end of the lists. finalPos carries
					// the same index into the listener.
					for (int i = 0,pos = 0, total = nearNews.size(); i <total; i++,pos=i)
					{
						final int finalPos;
						final int newsIndex;
						if(mSurveyList!=null &&mSurveyList.size()>0){
							pos=i+1;
							newsIndex = i;
							finalPos=i+1;
						}else{
							finalPos=i;
							newsIndex = i;
						}
						if (nearNews.get(i).getImagePath() != null && !"".equals(nearNews.get(i).getImagePath()))
						{
							final String tempLocalString = Directory.CACHE_VIEWSIMAGE.toString()
									+ nearNews.get(i).getImagePath().replace("http://news.example/uploadfiles/", "");
							final String tempServerString = nearNews.get(i).getImagePath();
							final int newsId = nearNews.get(i).getViewsId();
							final ImageView tempImageView = new ImageView(getActivity());
							tempImageView.setId(newsId);
							tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(),
									(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
							tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
							// Stored as the view's tag for ImageLoader. When invoked, it rewrites
							// slot finalPos's caption, top flag and view, reading nearNews at
							// newsIndex at that moment.
							tempImageView.setTag(new ImageLoader.OnFinishListener() {	
								@Override
								public void onFinish() {
									advertControl.setViewText(finalPos, nearNews.get(newsIndex).getTitle() );
									boolean tempBoolean;
									if (nearNews.get(newsIndex).getNewsDing() == 0)
									{
										tempBoolean = false;
									} else
									{
										tempBoolean = true;
									}
									advertControl.setViewTop(finalPos,tempBoolean);
									advertControl.setHeadView(finalPos, tempImageView);
								}
							});
							// Passes a loading drawable, the server and local paths built above,
							// and a failure drawable.
							ImageLoader.getInstance().load(tempImageView, R.drawable.img_loading, tempServerString,
									tempLocalString, R.drawable.img_load_fail);
							advertViews.add(pos,tempImageView );
							advertViewText.add(pos,nearNews.get(i).getTitle() );
							boolean tempBoolean;
							if (nearNews.get(i).getNewsDing() == 0)
							{
								tempBoolean = false;
							} else
							{
								tempBoolean = true;
							}
							advertViewTop.add(pos,tempBoolean );
						}
						else
						{
							// Items without an image path get the no-news picture and are saved
							// through HomeNewsDAO.saveNews.
							final int newsId = nearNews.get(i).getViewsId();
							final ImageView tempImageView = new ImageView(getActivity());
							tempImageView.setId(newsId);
							tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(),
									(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
							tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
							tempImageView.setBackgroundResource(R.drawable.pic_no_news);
							advertViews.add(pos,tempImageView);
							advertViewText.add(pos,nearNews.get(i).getTitle() );
							boolean tempBoolean;
							if (nearNews.get(i).getNewsDing() == 0)
							{
								tempBoolean = false;
							} else
							{
								tempBoolean = true;
							}
							advertViewTop.add(pos,tempBoolean);
							HomeNewsDAO.saveNews(nearNews.get(i));
						}
					}
				}
				// The three parallel lists are passed together after the loop, so AdvertControl
				// receives them at equal length.
				advertControl.setViewTexts(advertViewText);
				advertControl.setViewTops(advertViewTop);
				advertControl.setHeadViews(advertViews);
			} else
			{
				// With neither news nor a survey, a single id 0 placeholder is added with a
				// no-data caption.
				newsDataFailText.setVisibility(View.GONE);
				ImageView tempImageView = new ImageView(getActivity());
				tempImageView.setLayoutParams(new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth(),
						(int) (PublicInspectApp.getScreenWidth() / PublicInspectApp.getNewsImageScale())));
				tempImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				tempImageView.setId(0);
				tempImageView.setBackgroundResource(R.drawable.pic_no_news);
				advertViews.add(tempImageView);
				advertViewText.add("当前还没有数据");
				advertControl.setViewTexts(advertViewText);
				advertControl.setHeadViews(advertViews);
			}
		}
		/**
		 * Runs both queries on the background thread. The first fetches the current user's surveys
		 * for the current city code, page 1 of up to 100 in createTime desc order, into
		 * mSurveyList; the city code falls back to -1 when it does not parse. The second fetches
		 * five news items from the local DB, or page 1 of 50 from the server.
		 */
		@Override
		protected Hashtable<String, Object> doInBackground(Void... params)
		{
			/**查询当前用户的调查列表*/
			String human=new InfoPersonalDAO().queryCurinfoPersonal().getTelPhone();
			mSurveyList=SurveyDAO.getPublicSurveyList(human, "", TypeConvert.parseInt(SysConfig.getNowcitycode(), -1),"", "", 0, " createTime desc", 1, 100,"");
			if (SysConfig.isDBdata())
				return HomeNewsDAO.getLearNews(5);
			else
				return new HomeNewsDAO().getNewsFromServivce(0, 1, 50);
		}
	}
	/**
	 * Loads the latest reports for a type and an optional cellphone and draws up to CASE_NUM rows
	 * into lstvPR.
	 */
	public class DownloadLatestAsyncTask extends AsyncTask<Object, Object, Object>
	{
		private String cellphone;
		private int typeID;

		public DownloadLatestAsyncTask(int typeID, String cellphone)
		{
			this.typeID = typeID;
			this.cellphone = cellphone;
		}
		@Override
		protected Object doInBackground(Object... params)
		{
			List<PublicReportBO> list = null;
			// The DB query asks for page 1 of 5 and the network query for page 1 of 10; both are
			// cut to CASE_NUM when drawn.
			if (SysConfig.isDBdata())
				list = CaseDAO.getReportListFromDB(1, 5, typeID, cellphone);
			else
				list = CaseDAO.getReportListData(1, 10, typeID, cellphone);
			return list;

		}
		@Override
		protected void onPostExecute(Object result)
		{
			lstProgressView.setVisibility(View.GONE);
			// A fresh adapter is built for every result, so the prompt checks below see only this
			// adapter's state.
			lastestCaseListAdapter = new HomePRListAdapter(getActivity());
			List<PublicReportBO> res = ((List<PublicReportBO>) result);
			if (null == res)
			{
				if (null == lastestCaseListAdapter.getmData())
				{
					latestCasePrompt.setVisibility(View.VISIBLE);
					latestCasePrompt.setText("目前还没有回复案件");
				}
			} else if (res.size() == 0)
			{
				if (null != lastestCaseListAdapter.getmData())
				{
					lastestCaseListAdapter.setmData(res);
					lastestCaseListAdapter.notifyDataSetChanged();
				}
				latestCasePrompt.setVisibility(View.VISIBLE);
				latestCasePrompt.setText("目前还没有回复案件");
			} else
			{
				lastestCaseListAdapter.setmData(res);
				View listItem = null;
				// Draws the smaller of CASE_NUM and the result count, with a divider only between
				// rows. For example, 10 results give 4 rows and 3 dividers. Rows are appended to
				// lstvPR without removing earlier ones.
				int count=CASE_NUM;
				if(lastestCaseListAdapter.getCount()<count){
					count=lastestCaseListAdapter.getCount();
				}
				
				for (int i = 0; i < count; i++)
				{
					listItem = lastestCaseListAdapter.getView(i, null, lstvPR);
					lstvPR.addView(listItem,new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					if (i < count-1)
					{
						LinearLayout divideLayout=new LinearLayout(getActivity());
						LinearLayout.LayoutParams divideParam = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, PublicInspectApp.dip2px(2.0f));
						divideParam.leftMargin=30;
						divideParam.rightMargin=30;
						divideLayout.setBackgroundResource(R.drawable.home_case_divide);
						divideLayout.setLayoutParams(divideParam);
						lstvPR.addView(divideLayout);
					}
				}
				lastestCaseListAdapter.notifyDataSetChanged();
			}
		}
	}
}
