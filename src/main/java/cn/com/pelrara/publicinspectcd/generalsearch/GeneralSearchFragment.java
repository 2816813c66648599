/*
 * Builds a category screen as a vertical stack of modules, one for each function configured for
 * the category button, each showing a few rows and a left navigation area. onCreate first turns
 * the function list into SearchType entries and records the index of each known module in the
 * static ORDER fields. It then inflates one view per entry, building a parallel adapter list.
 * Finally it starts loaders whose callbacks rewrite a module's row list in place and post an
 * adapter refresh through a Handler. Clicks on rows or on the navigation area go to the module's
 * ISeachClick; SearchItem, SearchType and SearchItemsAdapter are the data and list binding shared
 * by these steps.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.ContentBO;
import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.StringConfigDAO;
import cn.com.pelrara.publicinspectcd.conductprocess.ConductProcessBO;
import cn.com.pelrara.publicinspectcd.home.HomeNewsBO;
import cn.com.pelrara.publicinspectcd.home.HomeNewsDAO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspectcd.website.WebsiteBO;
import cn.com.pelrara.publicinspectcd.workguide.WorkGuideTypeBO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GeneralSearchFragment extends BaseFragment
{
	// 默认四个视图类型模块的位置
	private static int NEAR_ORDER = 2;
	private static int PUBLIC_ORDER = 1;
	private static int NEWS_ORDER = 0;
	private static int LAWS_ORDER = 3;
	/**
	 * A value of -1 marks a module that is not configured. initSearchTypes overwrites every ORDER
	 * field with the module's index in searchsTypeList, so these initial values matter only before
	 * that call. Being static, the indices are shared by all instances of the fragment and hold
	 * whatever the last built instance computed.
	 */
	private static int WORKGUIDE_ORDER = -1;
	private static int CONDUCTPROCESS_ORDER = -1;
	private static int SERVER_ORDER = -1;
	private static int COMMON_SEARCH_ORDER = -1;

	private String TAG = "[GeneralSearchFragment]";
	// 视图标题区左边框、图标颜色
	private static int[] myColorId = { R.color.fenlei_no1_blue, R.color.fenlei_no3_green, R.color.fenlei_no2_orange };
	private static int[] myIconId = { R.drawable.icon_blue, R.drawable.icon_green, R.drawable.icon_orange };
	private static int COLOR_SIZE = 3;

	/**
	 * Inflated once in onCreate and returned unchanged by onCreateView, so all module views exist
	 * before the loaders started in onCreate try to refresh them.
	 */
	private ViewGroup viewParent;
	/**
	 * Content entries configured under key "1"; modules pick their entries from here by matching
	 * each entry's funcid to the function ID.
	 */
	private ArrayList<ContentBO> contents;
	/**
	 * Module descriptors in display order. searchsAdatperList is kept parallel to it, so the same
	 * ORDER index selects both a module and its adapter.
	 */
	private List<SearchType> searchsTypeList;
	/**
	 * Holds null for modules shown with the info layout, which have no list; the null entry keeps
	 * indices aligned with searchsTypeList.
	 */
	private List<SearchItemsAdapter> searchsAdatperList;
	private ScrollView generalSearchParent;
	public LinearLayout generalSearchContents;
	/**
	 * Functions configured for the category button; each init loader checks this list before
	 * starting work for its module.
	 */
	private List<FuncBo> funcs;
	public static final int SEARCH_LIMIT = 0;

	/**
	 * Steps run in a fixed order. initSearchTypes must build searchsTypeList and set the ORDER
	 * indices before initSearchContents creates views and adapters, and both must finish before
	 * any loader starts, because every loader callback looks up its module and adapter by those
	 * indices. All loaders share one Handler created here, bound to the thread running onCreate,
	 * and use it to post their refreshes.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contents = MainActivity.ContentConfig.get("1");

		viewParent = (ViewGroup) LayoutInflater.from(getMainActivity()).inflate(R.layout.general_search_fragment, null);// 视图
		initSearchTypes();

		initSearchContents();

		final Handler myHander = new Handler();
		initNearby(myHander);
		initPublic(myHander);
		initNews(myHander);

		initCommonSearch(myHander);
		initWorkGuide(myHander);
		initConductProcess(myHander);
		initServerInfo(myHander);

		// 返回按钮的处理
		getMainActivity().addBackButton(new MainActivity.BackButtonBO("分类", null));
		MonitorStatUtil.updateActiveNum("sortNum");//日活
	}

	/**
	 * 初始化和获取真实小视图数据 [1]
	 * 
	 * @param myHander
	 */
	private void initCommonSearch(final Handler myHander)
	{
		// A probe FuncBo carrying only the layout name is passed to contains, so whether this
		// module loads depends on FuncBo equality. Nothing is loaded when funcs is null.
		FuncBo temp = new FuncBo();
		temp.setLayoutName("show_list");
		if (funcs != null && funcs.contains(temp))
		{
			// The loader returns a list of websites. The callback keeps at most the first three
			// and fills the rest with blank rows, so the module always shows three rows, then
			// posts the refresh.
			NearBySearchAsyTask.LoadCommonSearch loadCommonSearch = new NearBySearchAsyTask.LoadCommonSearch(new IOnGetNumsFinish()
			{
				@Override
				public void onFinish(final Object result)
				{
					if (result != null)
					{
						List<WebsiteBO> results = (List<WebsiteBO>) result;
						// The list cleared here is the same object the module's adapter was built
						// on in initSearchContents, so rewriting it in place and then notifying is
						// what updates the rows.
						List<SearchItem> tempNewsList = searchsTypeList.get(COMMON_SEARCH_ORDER).items;
						tempNewsList.clear();
						// Example: two results give two real rows followed by one blank row from
						// the padding loop; five results give only the first three.
						for (int i = 0; i < 3 && i < results.size(); i++)
						{
							SearchItem newItem = new SearchItem();
							WebsiteBO bo = results.get(i);
							newItem.key = bo;
							newItem.name = bo.getName();
							newItem.skey = bo.getId() + "";
							tempNewsList.add(newItem);
						}
						int size = tempNewsList.size();
						for (int j = size; j < 3; j++)
						{
							SearchItem newItem = new SearchItem();
							newItem.key = "";
							newItem.name = "";
							newItem.skey = "";
							tempNewsList.add(newItem);
						}
						// The refresh is posted rather than called directly so that it runs on the
						// Handler's thread, whatever thread the loader delivers its result on.
						myHander.post(new Runnable()
						{
							@Override
							public void run()
							{
								searchsAdatperList.get(COMMON_SEARCH_ORDER).notifyDataSetChanged();
							}
						});
					}
				}
			});
			loadCommonSearch.execute();
		}
	}

	/**
	 * 初始化和获取真实小视图数据[2]
	 * 
	 * @param myHander
	 */
	private void initConductProcess(final Handler myHander)
	{
		FuncBo temp = new FuncBo();
		temp.setLayoutName("show_conductprocess_list");
		if (funcs != null && funcs.contains(temp))
		{
			// Same flow as initCommonSearch, for conduct process entries shown by name and keyed
			// by their ID.
			NearBySearchAsyTask.LoadConductProcess loadConductProcess = new NearBySearchAsyTask.LoadConductProcess(new IOnGetNumsFinish()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onFinish(final Object result)
				{
					if (result != null)
					{
						List<ConductProcessBO> results = (List<ConductProcessBO>) result;
						List<SearchItem> tempNewsList = searchsTypeList.get(CONDUCTPROCESS_ORDER).items;
						tempNewsList.clear();
						for (int i = 0; i < 3 && i < results.size(); i++)
						{
							SearchItem newItem = new SearchItem();
							ConductProcessBO bo = results.get(i);
							newItem.key = bo;
							newItem.name = bo.getName();
							newItem.skey = bo.getId() + "";
							tempNewsList.add(newItem);
						}
						int size = tempNewsList.size();
						for (int j = size; j < 3; j++)
						{
							SearchItem newItem = new SearchItem();
							newItem.key = "";
							newItem.name = "";
							newItem.skey = "";
							tempNewsList.add(newItem);
						}
						myHander.post(new Runnable()
						{
							@Override
							public void run()
							{
								searchsAdatperList.get(CONDUCTPROCESS_ORDER).notifyDataSetChanged();
							}
						});
					}
				}
			});
			loadConductProcess.execute();
		}
	}

	/**
	 * 初始化和获取真实小视图数据[3]
	 * 
	 * @param myHander
	 */
	private void initWorkGuide(final Handler myHander)
	{
		FuncBo temp = new FuncBo();
		temp.setLayoutName("show_workguide_list");
		if (funcs != null && funcs.contains(temp))
		{
			// Work guide entries are shown by main type name and keyed by main type ID; at most
			// three are kept, padded with blanks.
			NearBySearchAsyTask.LoadWorkGuide loadWorkGuide = new NearBySearchAsyTask.LoadWorkGuide(new IOnGetNumsFinish()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onFinish(final Object result)
				{
					if (result != null)
					{
						List<WorkGuideTypeBO> results = (List<WorkGuideTypeBO>) result;
						List<SearchItem> tempNewsList = searchsTypeList.get(WORKGUIDE_ORDER).items;
						tempNewsList.clear();
						for (int i = 0; i < 3 && i < results.size(); i++)
						{
							SearchItem newItem = new SearchItem();
							WorkGuideTypeBO bo = results.get(i);
							newItem.key = bo;
							newItem.name = bo.getMainTypeName();
							newItem.skey = bo.getMainTypeID() + "";
							tempNewsList.add(newItem);
						}
						int size = tempNewsList.size();
						for (int j = size; j < 3; j++)
						{
							SearchItem newItem = new SearchItem();
							newItem.key = "";
							newItem.name = "";
							newItem.skey = "";
							tempNewsList.add(newItem);
						}
						myHander.post(new Runnable()
						{
							@Override
							public void run()
							{
								searchsAdatperList.get(WORKGUIDE_ORDER).notifyDataSetChanged();
							}
						});
					}
				}
			});
			loadWorkGuide.execute();
		}
	}

	/**
	 * 初始化和获取真实小视图数据
	 * 
	 * @param myHander
	 */
	private void initServerInfo(final Handler myHander)
	{
		FuncBo temp = new FuncBo();
		temp.setLayoutName("show_server_list");
		if (funcs != null && funcs.contains(temp))
		{
			// Server type entries follow the work guide pattern, using main type name and ID, and
			// refresh the module at SERVER_ORDER.
			NearBySearchAsyTask.LoadServerInfo loadServer = new NearBySearchAsyTask.LoadServerInfo(new IOnGetNumsFinish()
			{
				@SuppressWarnings("unchecked")
				@Override
				public void onFinish(final Object result)
				{
					if (result != null)
					{
						List<ServerTypeBO> results = (List<ServerTypeBO>) result;
						List<SearchItem> tempNewsList = searchsTypeList.get(SERVER_ORDER).items;
						tempNewsList.clear();
						for (int i = 0; i < 3 && i < results.size(); i++)
						{
							SearchItem newItem = new SearchItem();
							ServerTypeBO bo = results.get(i);
							newItem.key = bo;
							newItem.name = bo.getMainTypeName();
							newItem.skey = bo.getMainTypeID() + "";
							tempNewsList.add(newItem);
						}
						int size = tempNewsList.size();
						for (int j = size; j < 3; j++)
						{
							SearchItem newItem = new SearchItem();
							newItem.key = "";
							newItem.name = "";
							newItem.skey = "";
							tempNewsList.add(newItem);
						}
						myHander.post(new Runnable()
						{
							@Override
							public void run()
							{
								searchsAdatperList.get(SERVER_ORDER).notifyDataSetChanged();// 刷新小视图数据
							}
						});
					}
				}
			});
			loadServer.execute();
		}
	}

	/**
	 * 初始化和获取真实小视图数据[4]
	 * 
	 * @param myHander
	 */
	private void initNews(final Handler myHander)
	{
		FuncBo temp = new FuncBo();
		temp.setLayoutName("show_news");
		if (funcs != null && funcs.contains(temp))
		{
			// News results arrive as a table whose "result" entry holds the list. Unlike the other
			// loaders, every returned item is added, with padding only when fewer than three come
			// back.
			NearBySearchAsyTask.LoadLatestOnlineNews myNewsTask = new NearBySearchAsyTask.LoadLatestOnlineNews(new IOnGetNumsFinish()
			{
				@Override
				public void onFinish(final Object result)
				{
					if (result == null)
					{
						return;
					}
					List<HomeNewsBO> res = (List<HomeNewsBO>) ((Hashtable<String, Object>) result).get("result");
					HomeNewsDAO.writeTimesCache(res);
					if (result != null && res != null)
					{
						List<SearchItem> tempNewsList = searchsTypeList.get(NEWS_ORDER).items;
						tempNewsList.clear();
						for (HomeNewsBO homeNewsBO : res)
						{
							SearchItem newItem = new SearchItem();
							newItem.key = homeNewsBO;
							newItem.name = homeNewsBO.getTitle();
							newItem.skey = homeNewsBO.getViewsId() + "";
							tempNewsList.add(newItem);
						}
						int size = tempNewsList.size();
						for (int i = size; i < 3; i++)
						{
							SearchItem newItem = new SearchItem();
							newItem.key = "";
							newItem.name = "";
							newItem.skey = "";
							tempNewsList.add(newItem);
						}
						myHander.post(new Runnable()
						{
							@Override
							public void run()
							{
								searchsAdatperList.get(NEWS_ORDER).notifyDataSetChanged();
							}
						});
					}
				}
			});
			// Laws use the same loader shape and the same news times cache as the news task, but
			// fill the module at LAWS_ORDER.
			NearBySearchAsyTask.LoadLatestOnlineLaws myLawsTask = new NearBySearchAsyTask.LoadLatestOnlineLaws(new IOnGetNumsFinish()
			{
				@Override
				public void onFinish(final Object result)
				{
					if (result == null)
					{
						return;
					}
					List<HomeNewsBO> res = (List<HomeNewsBO>) ((Hashtable<String, Object>) result).get("result");
					HomeNewsDAO.writeTimesCache(res);
					if (result != null && res != null)
					{
						List<SearchItem> tempNewsList = searchsTypeList.get(LAWS_ORDER).items;
						tempNewsList.clear();
						for (HomeNewsBO homeNewsBO : res)
						{
							SearchItem newItem = new SearchItem();
							newItem.key = homeNewsBO;
							newItem.name = homeNewsBO.getTitle();
							newItem.skey = homeNewsBO.getViewsId() + "";
							tempNewsList.add(newItem);
						}
						int size = tempNewsList.size();
						for (int i = size; i < 3; i++)
						{
							SearchItem newItem = new SearchItem();
							newItem.key = "";
							newItem.name = "";
							newItem.skey = "";
							tempNewsList.add(newItem);
						}
						myHander.post(new Runnable()
						{
							@Override
							public void run()
							{
								searchsAdatperList.get(LAWS_ORDER).notifyDataSetChanged();
							}
						});

					}
				}
			});
			// Neither task runs when SysConfig reports DB data; the modules then keep the rows
			// built in initSearchTypes. The laws task is started only from here, so it runs only
			// when the news module is configured and LAWS_ORDER is a valid index.
			if (!SysConfig.isDBdata())
			{
				// 异步加载
				myNewsTask.execute("");
				if (LAWS_ORDER >= 0)
				{
					myLawsTask.execute("");
				}
			}
		}
	}

	/**
	 * 初始化和获取真实小视图数据[5]
	 * 
	 * @param myHander
	 */
	private void initPublic(final Handler myHander)
	{
		FuncBo temp = new FuncBo();
		temp.setLayoutName("show_report");
		if (funcs != null && funcs.contains(temp))
		{
			// The phone number of the current personal record, if there is one, goes to the report
			// count loader; with no record it is null.
			InfoPersonalBO bo = new InfoPersonalDAO().queryCurinfoPersonal();
			String phone = null;
			if (bo != null)
			{
				phone = bo.getTelPhone();
			}
			NearBySearchAsyTask.LoadPublicReportNum myReportNumsTask = new NearBySearchAsyTask.LoadPublicReportNum(new IOnGetNumsFinish()
			{
				@Override
				public void onFinish(final Object numsStr)
				{
					if (numsStr != null)
					{
						// The result is read as comma-separated counts in the order of the three
						// report types; for "5,2,1" the rows become reportType1（5）, reportType2（2）
						// and reportType3（1）. The three rows were created by
						// getReportSerachContents, so only their names change here.
						String[] res = ((String) numsStr).split(",");
						searchsTypeList.get(PUBLIC_ORDER).items.get(0).name = StringConfigDAO.ShouYeCanstant.reportType1 + "（" + res[0] + "）";
						searchsTypeList.get(PUBLIC_ORDER).items.get(1).name = StringConfigDAO.ShouYeCanstant.reportType2 + "（" + res[1] + "）";
						searchsTypeList.get(PUBLIC_ORDER).items.get(2).name = StringConfigDAO.ShouYeCanstant.reportType3 + "（" + res[2] + "）";
						myHander.post(new Runnable()
						{
							@Override
							public void run()
							{
								searchsAdatperList.get(PUBLIC_ORDER).notifyDataSetChanged();
							}
						});
					}
				}
			}, phone);
			myReportNumsTask.execute("");
		}
	}

	/**
	 * 初始化和获取真实小视图数据[6]
	 * 
	 * @param myHander
	 */
	private void initNearby(final Handler myHander)
	{
		FuncBo temp = new FuncBo();
		temp.setLayoutName("show_nearby");
		if (funcs != null && funcs.contains(temp))
		{
			NearBySearchAsyTask.LoadNearByPOInum myDataNumsTask = new NearBySearchAsyTask.LoadNearByPOInum(new IOnGetNumsFinish()
			{
				@Override
				public void onFinish(final Object numsStr)
				{
					if (numsStr != null)
					{
						String[] res = ((String) numsStr).split(",");
						// The count string must split into exactly
						// PublicPOIDAO.PUBLIC_POI_NUMS_LENGTH parts; otherwise the error is logged
						// and the rows keep their current names.
						if (res.length != PublicPOIDAO.PUBLIC_POI_NUMS_LENGTH)
						{
							Logger.error(TAG, "获取在线poi数量失败，数据的长度不为PUBLIC_POI_NUMS_LENGTH4");
						}
						else
						{
							List<SearchItem> items = searchsTypeList.get(NEAR_ORDER).items;
							// Example for a four-field result "7,3,4,9": a CG_ANJIAN row shows its
							// content name with（7）, the sum of the second and third fields with 0
							// as parseInt's fallback; a CG_JIGUAN row shows（9）; any other content
							// row is reset to（0）. Padding rows carry skey PUBLIC_REPORT and a null
							// key, so they are skipped and their null key is never used.
							for (SearchItem searchItem : items)
							{
								ContentBO original = (ContentBO) searchItem.key;
								if (searchItem.getSkey().equalsIgnoreCase("CG_ANJIAN"))
								{
									searchItem.name = original.getContentname() + "（" + (TypeConvert.parseInt(res[1], 0) + TypeConvert.parseInt(res[2], 0)) + "）";
								}
								else if (searchItem.getSkey().equalsIgnoreCase("CG_JIGUAN"))
								{
									searchItem.name = original.getContentname() + "（" + res[3] + "）";
								}
								else if (!searchItem.getSkey().equals("PUBLIC_REPORT"))
								{
									searchItem.name = original.getContentname() + "（0）";
								}
							}
							myHander.post(new Runnable()
							{
								@Override
								public void run()
								{
									searchsAdatperList.get(NEAR_ORDER).notifyDataSetChanged();
								}
							});
						}
					}
				}
			});
			// Online counts are requested only when DB data is off and a last location is known.
			// Coordinates go as integer microdegrees, so a latitude of 30.5 is sent as "30500000".
			if (!SysConfig.isDBdata() && MainActivity.locateService != null && MainActivity.locateService.getLastLocation() != null)
			{
				myDataNumsTask.execute("0", (int) (MainActivity.locateService.getLastLocation().getLatitude() * 1E6) + "",
						(int) (MainActivity.locateService.getLastLocation().getLongitude() * 1E6) + "");
			}
			else
			{
				// Otherwise the first two rows get local counts from PublicPOIDAO around the map
				// center, and the refresh is called directly because this branch runs inside
				// onCreate. Rows 0 and 1 always exist because getNearBySerachContents pads to
				// three, but which entries they are depends on the order of the configured
				// contents.
				searchsTypeList.get(NEAR_ORDER).items.get(0).name = "城管机关（" + PublicPOIDAO.getPublicPOINumbyType("'机构'", SysConfig.getMapCenter(), 0.0) + "）";
				searchsTypeList.get(NEAR_ORDER).items.get(1).name = "城管案件（" + PublicPOIDAO.getPublicPOINumbyType("'案件'", SysConfig.getMapCenter(), 0.0) + "）";
				searchsAdatperList.get(NEAR_ORDER).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the view built in onCreate instead of inflating into container, so every call hands
	 * back the same view instance.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return viewParent;
	}

	/**
	 * 初始化分类信息
	 */
	private void initSearchTypes()
	{
		Logger.info(TAG, "-------------------分类搜索类型信息加载开始----------------");
		searchsTypeList = new ArrayList<SearchType>();
		// The function list comes from the button registered for the category entry in
		// MainActivity. When it is null or empty, no modules are built and every ORDER index
		// becomes -1.
		funcs = MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.FENLEI)).getFuncs();// 分类的功能列表
		SearchType newsT = null, nearT = null, publicT = null, lawT = null, guideT = null, conductT = null, serverT = null, commonT = null;

		if (funcs != null && funcs.size() > 0)
		{
			for (int i = 0; i < funcs.size(); i++)
			{
				FuncBo func = funcs.get(i);
				// The configured position affects only the modules inserted by position: news,
				// nearby, report, law and telephone. The others are always appended in the order
				// of funcs.
				int position = func.getPosition();
				if (func.getLayoutName().equalsIgnoreCase("show_news"))// 最新动态
				{
					SearchType newsType = new SearchType();
					newsType.items = getNewsSearchList();
					newsType.typeName = func.getFuncName();
					// The title set from funcName is overwritten by a fixed label; the navigation
					// item below still uses funcName.
					newsType.typeName = "城管动态";
					newsType.typeImg = R.drawable.icon_news;
					newsType.searchClick = new NewsSearchListener(getMainActivity());
					SearchItem newsMainType = new SearchItem();
					newsMainType.name = func.getFuncName();
					newsMainType.skey = "all";
					newsType.leftNavi = newsMainType;

					// Inserts at the configured position when the list is already long enough, and
					// otherwise appends; the ORDER field is set from the final index once the
					// whole list is built.
					if (searchsTypeList.size() > position)
					{
						searchsTypeList.add(position, newsType);
					}
					else
					{
						searchsTypeList.add(newsType);
					}
					newsT = newsType;
				}
				else if (func.getLayoutName().equalsIgnoreCase("show_workguide_list"))// 办事指南
				{
					SearchType newsType = new SearchType();
					newsType.items = getWorkGuideSearchList();
					newsType.typeName = func.getFuncName();
					newsType.typeImg = R.drawable.icon_news;
					newsType.searchClick = new WorkGuideSearchListener(getMainActivity());
					SearchItem newsMainType = new SearchItem();
					newsMainType.name = func.getFuncName();
					newsMainType.skey = "all";
					newsType.leftNavi = newsMainType;
					searchsTypeList.add(newsType);
					// Like the others, these modules get their ORDER index once the whole list is
					// built.
					guideT = newsType;
				}
				else if (func.getLayoutName().equalsIgnoreCase("show_conductprocess_list"))
				{
					SearchType newsType = new SearchType();
					newsType.items = getConductProcessSearchList();
					newsType.typeName = func.getFuncName();
					newsType.typeImg = R.drawable.icon_news;
					newsType.searchClick = new ConductProcessSearchListener(getMainActivity());
					SearchItem newsMainType = new SearchItem();
					newsMainType.name = func.getFuncName();
					newsMainType.skey = "all";
					newsType.leftNavi = newsMainType;
					searchsTypeList.add(newsType);
					conductT = newsType;
				}
				else if (func.getLayoutName().equalsIgnoreCase("show_server_list"))
				{
					SearchType newsType = new SearchType();
					// The server module starts with the same three blank rows as the work guide
					// module.
					newsType.items = getWorkGuideSearchList();
					newsType.typeName = func.getFuncName();
					newsType.typeImg = R.drawable.icon_news;
					newsType.searchClick = new ServerSearchListener(getMainActivity());
					SearchItem newsMainType = new SearchItem();
					newsMainType.name = func.getFuncName();
					newsMainType.skey = "all";
					newsType.leftNavi = newsMainType;
					searchsTypeList.add(newsType);
					serverT = newsType;
				}
				else if (func.getLayoutName().equalsIgnoreCase("show_nearby")) // 附近活动
				{
					SearchType myNearbyType = new SearchType();
					myNearbyType.items = getNearBySerachContents(func.getID() + "");
					myNearbyType.typeName = func.getFuncName();
					myNearbyType.typeImg = R.drawable.icon_nearby;
					myNearbyType.searchClick = new NearBySearchListener(getMainActivity());
					SearchItem myNearbyMainType = new SearchItem();
					myNearbyMainType.name = func.getFuncName();
					myNearbyMainType.skey = "all";
					// The navigation item carries the module's own row list as its key, so
					// clicking it passes that list inside the SearchItem to NearBySearchListener.
					myNearbyMainType.key = myNearbyType.items;
					myNearbyType.leftNavi = myNearbyMainType;

					if (searchsTypeList.size() > position)
					{
						searchsTypeList.add(position, myNearbyType);
					}
					else
					{
						searchsTypeList.add(myNearbyType);
					}
					nearT = myNearbyType;
				}
				else if (func.getLayoutName().equalsIgnoreCase("show_report")) // ---公众上报
				{
					SearchType CitizenReportType = new SearchType();
					CitizenReportType.items = getReportSerachContents();
					CitizenReportType.typeName = func.getFuncName();
					CitizenReportType.typeImg = R.drawable.icon_appreport;
					CitizenReportType.searchClick = new SearchPublicReportListener(getMainActivity());
					SearchItem reportMainType = new SearchItem();
					reportMainType.name = func.getFuncName();
					// Report navigation uses skey "0", while the three rows use "1" to "3" from
					// getReportSerachContents.
					reportMainType.skey = "0";
					CitizenReportType.leftNavi = reportMainType;
					if (searchsTypeList.size() > position)
					{
						searchsTypeList.add(position, CitizenReportType);
					}
					else
					{
						searchsTypeList.add(CitizenReportType);
					}
					publicT = CitizenReportType;
				}
				else if (func.getLayoutName().equalsIgnoreCase("show_law"))
				{
					SearchType lawType = new SearchType();
					// Law rows are fetched here from HomeNewsDAO and padded to three; initNews
					// replaces them later if its laws task runs.
					lawType.items = getLawsSerachContents();
					int size = lawType.items.size();
					for (int i1 = size; i1 < 3; i1++)
					{
						SearchItem newItem = new SearchItem();
						newItem.key = "";
						newItem.name = "";
						newItem.skey = "";
						lawType.items.add(newItem);
					}
					lawType.typeName = func.getFuncName();
					lawType.typeImg = R.drawable.icon_fagui;
					lawType.searchClick = new LawSerachListener(getMainActivity());
					SearchItem lawMainType = new SearchItem();
					lawMainType.name = func.getFuncName();
					lawMainType.skey = "ALL";
					lawType.leftNavi = lawMainType;

					if (searchsTypeList.size() > position)
					{
						searchsTypeList.add(position, lawType);
					}
					else
					{
						searchsTypeList.add(lawType);
					}
					lawT = lawType;
				}
				else if (func.getLayoutName().equalsIgnoreCase("show_list"))
				{

					SearchType mType = new SearchType();
					mType.items = getOtherSerachContents(func.getID() + "");
					mType.typeName = func.getFuncName();
					// The icon looked up by layout name is replaced on the next line, so this
					// module shows icon_fagui.
					mType.typeImg = getResources().getIdentifier(func.getLayoutName(), "drawable", "cn.com.pelrara.publicinspectcd");
					mType.typeImg = R.drawable.icon_fagui;
					mType.searchClick = new ListSearchListener(getActivity());
					SearchItem newsMainType = new SearchItem();
					newsMainType.name = func.getFuncName();
					newsMainType.skey = "all";
					mType.leftNavi = newsMainType;
					searchsTypeList.add(mType);
					commonT = mType;
				}
				else if (func.getLayoutName().equalsIgnoreCase("show_tel_list"))
				{
					SearchType mType = new SearchType();
					// The tag makes getNewGegeralSearchLayout choose the info layout, and mark
					// becomes the text shown there. This module therefore has no list rows and a
					// null adapter slot.
					mType.tag = "show_tel_list";
					mType.mark = func.getFuncRemark();
					mType.items = getOtherSerachContents(func.getID() + "");
					mType.typeName = func.getFuncName();
					mType.typeImg = getResources().getIdentifier(func.getLayoutName(), "drawable", "cn.com.pelrara.publicinspectcd");
					mType.typeImg = R.drawable.icon_fagui;
					mType.searchClick = new EventTelSearchListener(getActivity());
					SearchItem lawMainType = new SearchItem();
					lawMainType.name = func.getFuncName();
					lawMainType.skey = "ALL";
					lawMainType.key = mType.items;
					mType.leftNavi = lawMainType;

					if (searchsTypeList.size() > position)
					{
						searchsTypeList.add(position, mType);
					}
					else
					{
						searchsTypeList.add(mType);
					}
				}
				else
				{
					SearchType mType = new SearchType();
					mType.items = getOtherSerachContents(func.getID() + "");
					mType.typeName = func.getFuncName();
					mType.typeImg = getResources().getIdentifier(func.getLayoutName(), "drawable", "cn.com.pelrara.publicinspectcd");
					mType.typeImg = R.drawable.icon_fagui;
					mType.searchClick = new OtherSearchListener(getActivity());
					SearchItem lawMainType = new SearchItem();
					lawMainType.name = func.getFuncName();
					// Unrecognised layout names become generic modules that are appended and
					// handled by OtherSearchListener; their navigation skey is "clickNotReacted".
					lawMainType.skey = "clickNotReacted";
					mType.leftNavi = lawMainType;
					searchsTypeList.add(mType);
				}
			}
		}
		// Indices are taken only after every insertion, because inserting by position shifts
		// modules added earlier. indexOf returns -1 for a module that was not built, including
		// when its local variable is still null.
		NEWS_ORDER = searchsTypeList.indexOf(newsT);
		NEAR_ORDER = searchsTypeList.indexOf(nearT);
		PUBLIC_ORDER = searchsTypeList.indexOf(publicT);
		LAWS_ORDER = searchsTypeList.indexOf(lawT);
		WORKGUIDE_ORDER = searchsTypeList.indexOf(guideT);
		CONDUCTPROCESS_ORDER = searchsTypeList.indexOf(conductT);
		SERVER_ORDER = searchsTypeList.indexOf(serverT);
		COMMON_SEARCH_ORDER = searchsTypeList.indexOf(commonT);
		Logger.info(TAG, "-----------------分类搜索类型信息加载完毕----------------");
	}

	/**
	 * 初始化小视图
	 */
	private void initSearchContents()
	{
		generalSearchParent = (ScrollView) viewParent.findViewById(R.id.general_search_parent_new);
		generalSearchContents = (LinearLayout) viewParent.findViewById(R.id.general_search_contents_new);
		searchsAdatperList = new ArrayList<SearchItemsAdapter>();
		// Each pass adds exactly one entry to searchsAdatperList, either an adapter or null, which
		// keeps that list index-aligned with searchsTypeList.
		for (int i = 0; i < searchsTypeList.size(); i++)
		{
			final SearchType temp = searchsTypeList.get(i);
			View tempView = getNewGegeralSearchLayout(temp);
			// view基本信息设置
			// 显示列表的设置
			ListView tempList = (ListView) tempView.findViewById(R.id.search_items_listview);
			// A missing list view means the info layout was inflated for this module.
			if (tempList != null)
			{
				// The adapter wraps temp.items directly, so later in-place edits of that list
				// appear after notifyDataSetChanged.
				SearchItemsAdapter tempAdapter = new SearchItemsAdapter(getMainActivity(), R.layout.search_list_item, temp.items);
				searchsAdatperList.add(tempAdapter);
				tempAdapter.setiSeachClick(temp.searchClick);
				tempList.setAdapter(tempAdapter);
			}
			else
			{
				TextView info = (TextView) tempView.findViewById(R.id.search_items_info);
				if (temp.mark != null)
				{
					info.setText(temp.mark);
				}
				searchsAdatperList.add(null);
			}
			// 标题的设置
			ImageView tempSearchImg = (ImageView) tempView.findViewById(R.id.search_type_img);
			tempSearchImg.setImageResource(temp.typeImg);
			TextView tempSearchName = (TextView) tempView.findViewById(R.id.search_type_name);
			tempSearchName.setText(temp.typeName);
			// Example: the module at index 4 uses entry 4 % 3 = 1 of both arrays, the green color
			// and the green icon.
			tempSearchName.setTextColor(getMainActivity().getResources().getColor(myColorId[i % COLOR_SIZE]));
			ImageView tempImagTypeNameIcon = (ImageView) tempView.findViewById(R.id.search_type_nameIcon);
			tempImagTypeNameIcon.setImageResource(myIconId[i % COLOR_SIZE]);

			// 左侧导航的设置
			View tempLeftNavi = tempView.findViewById(R.id.search_items_left_navi);

			// The navigation area passes the module's leftNavi item to the same click callback the
			// rows use.
			tempLeftNavi.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					temp.searchClick.onSearch(temp.leftNavi);
				}
			});
			generalSearchContents.addView(tempView);
		}
		generalSearchParent.setVisibility(View.VISIBLE);
	}

	// 最新动态
	private List<SearchItem> getNewsSearchList()
	{
		// The list starts empty, so the loop always yields three blank placeholder rows for the
		// news loader to replace.
		List<SearchItem> res = new ArrayList<SearchItem>();
		int size = res.size();
		for (int i = size; i < 3; i++)
		{
			SearchItem newItem = new SearchItem();
			newItem.key = "";
			newItem.name = "";
			newItem.skey = "";
			res.add(newItem);
		}
		return res;
	}

	// 办事指南
	private List<SearchItem> getWorkGuideSearchList()
	{
		List<SearchItem> res = new ArrayList<SearchItem>();
		int size = res.size();
		for (int i = size; i < 3; i++)
		{
			SearchItem newItem = new SearchItem();
			newItem.key = "";
			newItem.name = "";
			newItem.skey = "";
			res.add(newItem);
		}
		return res;
	}

	// 执法流程
	private List<SearchItem> getConductProcessSearchList()
	{
		List<SearchItem> res = new ArrayList<SearchItem>();
		int size = res.size();
		for (int i = size; i < 3; i++)
		{
			SearchItem newItem = new SearchItem();
			newItem.key = "";
			newItem.name = "";
			newItem.skey = "";
			res.add(newItem);
		}
		return res;
	}

	// 电话、服务类型使用信息布局，其余使用列表布局
	protected View getNewGegeralSearchLayout(SearchType search)
	{
		// In this file only the telephone branch of initSearchTypes sets tag, so it is the one
		// module given the info layout here; all others get the list layout.
		if (search.tag != null && (search.tag.equalsIgnoreCase("show_tel_list") || search.tag.equalsIgnoreCase("show_server_list")))
		{
			return LayoutInflater.from(getMainActivity()).inflate(R.layout.general_search_info, null);
		}
		else
		{
			return LayoutInflater.from(getMainActivity()).inflate(R.layout.general_search_content, null);
		}
	}

	private List<SearchItem> getNearBySerachContents(String funcID)
	{
		List<SearchItem> res = new ArrayList<SearchItem>();
		// Every matching content entry is added, not just three. The count suffix starts
		// at（0）until initNearby fills it, and skey holds the entry's layout name, which initNearby
		// matches against CG_ANJIAN and CG_JIGUAN.
		for (ContentBO bo : contents)
		{
			if (bo.getFuncid() != null && bo.getFuncid().equals(funcID))
			{
				SearchItem temp = new SearchItem();
				temp.key = bo;
				temp.name = bo.getContentname() + "（0）";
				temp.skey = bo.getLayoutname();
				res.add(temp);
			}
		}
		// Padding rows get skey PUBLIC_REPORT and no key, which is what lets initNearby skip them.
		for (int i = res.size(); i < 3; i++)
		{
			SearchItem temp = new SearchItem();
			temp.skey = "PUBLIC_REPORT";
			temp.name = "";
			res.add(temp);
		}
		return res;
	}

	private List<SearchItem> getLawsSerachContents()
	{
		List<SearchItem> res = new ArrayList<SearchItem>();
		// The fetch runs synchronously inside onCreate, and every returned item becomes a row with
		// skey "test".
		List<HomeNewsBO> bos = (List<HomeNewsBO>) new HomeNewsDAO().getNewsFromServivce(1, 0, 3).get("result");
		HomeNewsBO bo;
		for (int i = 0; i < bos.size(); i++)
		{
			bo = bos.get(i);
			SearchItem testItem1 = new SearchItem();
			testItem1.key = bo;
			testItem1.name = bo.getTitle();
			testItem1.skey = "test";
			res.add(testItem1);
		}
		return res;
	}

	private List<SearchItem> getReportSerachContents()
	{
		List<SearchItem> res = new ArrayList<SearchItem>();
		SearchItem testItem1 = new SearchItem();
		// Counts start at zero; initPublic later rewrites the names with loaded counts while the
		// skeys "1" to "3" stay.
		int reportCount = 0;
		int suggestCount = 0;
		int adviceCount = 0;
		testItem1.skey = "1";
		testItem1.name = StringConfigDAO.ShouYeCanstant.reportType1 + "（" + reportCount + "）";
		SearchItem testItem2 = new SearchItem();
		testItem2.skey = "2";
		testItem2.name = StringConfigDAO.ShouYeCanstant.reportType2 + "（" + suggestCount + "）";
		SearchItem testItem3 = new SearchItem();
		testItem3.skey = "3";
		testItem3.name = StringConfigDAO.ShouYeCanstant.reportType3 + "（" + adviceCount + "）";
		res.add(testItem1);
		res.add(testItem2);
		res.add(testItem3);
		return res;
	}

	private List<SearchItem> getOtherSerachContents(String funId)
	{
		List<SearchItem> res = new ArrayList<SearchItem>();
		// the module's content entries (url/dial/msg/view), as getNearBySerachContents picks them
		for (ContentBO bo : contents)
		{
			// Matches beyond the third are ignored by the size check, unlike in
			// getNearBySerachContents.
			if (res.size() < 3 && bo.getFuncid() != null && bo.getFuncid().equals(funId))
				res.add(new SearchItem(bo, bo.getContentname(), bo.getLayoutname()));
		}
		int size = res.size();
		for (int i = size; i < 3; i++)
		{
			SearchItem newItem = new SearchItem();
			// Padding rows here have a null key, while most other placeholders in this file use an
			// empty string.
			newItem.key = null;
			newItem.name = "";
			newItem.skey = "";
			res.add(newItem);
		}
		return res;
	}

	/**
	 * One row or navigation target. name is the text shown, skey is a string that click handlers
	 * and initNearby branch on, and key is the related object: a business object, a list of rows,
	 * an empty string or null.
	 */
	public static class SearchItem implements Serializable
	{
		private static final long serialVersionUID = 1943478708388048009L;

		private String name; // 显示名称

		private String skey; // 查询键值

		private Object key; // 关联对象

		public SearchItem(Object key, String name, String skey)
		{
			super();
			this.key = key;
			this.name = name;
			this.skey = skey;
		}

		public SearchItem()
		{
			super();
		}

		public Object getKey()
		{
			return key;
		}

		public void setKey(Object key)
		{
			this.key = key;
		}

		public String getSkey()
		{
			return skey;
		}

		public void setSkey(String skey)
		{
			this.skey = skey;
		}

		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

	}

	/**
	 * Callback invoked with the clicked row or navigation item.
	 */
	public interface ISeachClick
	{
		public void onSearch(SearchItem tempItem);
	}

	/**
	 * Describes one module: title, icon, click callback, its rows and its navigation item, plus a
	 * tag and message used for the info layout.
	 */
	public static class SearchType
	{
		public String typeName; // 视图类型名称

		public int typeImg; // 视图类型图像id

		public ISeachClick searchClick; // 小视图点击回调

		public List<SearchItem> items; // 子模块列表，可以为空

		public SearchItem leftNavi; // 侧视图字段

		public String tag; // 用于区分是否是电话界面

		public String mark; // 用于显示界面消息加载

	}

	/**
	 * Loader callback. The argument's shape depends on the loader: a list, a table with a "result"
	 * entry, or a comma-separated string of counts.
	 */
	public static interface IOnGetNumsFinish
	{
		public void onFinish(Object what);
	}

	/**
	 * Binds a module's rows to single-text list items; each row click goes to the ISeachClick set
	 * after construction.
	 */
	public static class SearchItemsAdapter extends ArrayAdapter<SearchItem>
	{

		private List<SearchItem> searchItem; // 真实数据放在这里

		private ISeachClick iSeachClick;

		/**
		 * Keeps its own reference to the given list and reads it in getCount and getItem, so
		 * in-place changes to the caller's list are what the adapter shows.
		 */
		public SearchItemsAdapter(Context context, int resource, List<SearchItem> objects)
		{
			super(context, resource, objects);
			this.searchItem = objects;
		}

		public void setiSeachClick(ISeachClick iSeachClick)
		{
			this.iSeachClick = iSeachClick;
		}

		@Override
		public int getCount()
		{
			return searchItem.size();
		}

		@Override
		public SearchItem getItem(int position)
		{
			return searchItem.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_list_item, null);
				holder.item1 = (TextView) convertView.findViewById(R.id.search_lits_item1);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// A new click listener is attached on every bind because a recycled view would
			// otherwise keep the listener of the row it showed before; null items clear both text
			// and listener for the same reason.
			final SearchItem tempItem = searchItem.get(position);
			if (tempItem != null)
			{
				// 设置item1
				holder.item1.setText(tempItem.name);
				View.OnClickListener serach = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// With no callback set, a click does nothing.
						if (iSeachClick != null)
						{
							iSeachClick.onSearch(tempItem);
						}
					}
				};
				holder.item1.setOnClickListener(serach);
			}
			else
			{
				holder.item1.setText("");
				holder.item1.setOnClickListener(null);
			}
			return convertView;
		}

		/**
		 * Caches the row's text view in the view tag so that recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			TextView item1;
		}

	}
}
