/*
 * Builds a two-pane function browser inside a sliding container: categories on one side, and the
 * chosen category's sub-functions on the other. The whole layout is inflated and wired in
 * onCreate, so onCreateView only returns it. Tapping a category refills a shared list that backs
 * the sub adapter. Tapping a sub-function goes to doSubClick, which picks the target activity by
 * the entry's response key, or by name for two entries. The slide listener switches the category
 * rows between full and compact display as the main screen is entered or left.
 */
package cn.com.pelrara.publicinspectcd.classification;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.StringConfigDAO;
import cn.com.pelrara.publicinspectcd.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspectcd.report.ReportActivity;
import cn.com.pelrara.publicinspectcd.service.LightActivity;
import cn.com.pelrara.publicinspectcd.service.PM25Activity;
import cn.com.pelrara.publicinspectcd.service.WeatherWebActivity;
import cn.com.pelrara.publicinspectcd.widget.SlideListView;

import java.util.ArrayList;

public class ClassifyMainFragment extends BaseFragment {

	private static final String TAG ="[ClassifyMainFragment]";
	
	/**
	 * One list instance backs the sub adapter; each category tap clears and refills it rather than
	 * replacing it, so the adapter keeps seeing the same object.
	 */
	private ArrayList<FuncBo> sub_funcList;
	private ViewGroup view = null;
	private ListView lst_classify_sub;
	
	private SlideListView slideMenu;
	private ListView lst_classify_main;
	private SlideListView.SlideListViewListener listener;
	/**
	 * Index of the last tapped category, -1 until the first tap; it is passed to the adapter for
	 * highlighting on every mode change.
	 */
	private int selectMainNum = -1;
	private ArrayList<FuncBo>  main_funcList;
	private ClassifyMainAdapter mainAdapter;
	private ClassifySubAdapter subAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated here instead of in onCreateView so that views, data and listeners all exist
		// before the framework asks for the view.
		view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.classify_fragment, null);

		sub_funcList = new ArrayList<FuncBo>();

		// The listener must exist before initViews hands it to the slide menu.
		listener = new SlideListenerImp();
		initViews();
		// Must run before the adapter is built: main_funcList is assigned inside initDefaultData,
		// and an adapter given null reports zero rows.
		initDefaultData();
		
		mainAdapter = new ClassifyMainAdapter(getActivity(),  main_funcList);
		lst_classify_main.setAdapter(mainAdapter);
		// Category tap: records the index, highlights it, then swaps the sub list's contents for
		// that category's entries.
		lst_classify_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				selectMainNum  = arg2;
				if (!slideMenu.isMainScreenShowing()) {
					slideMenu.closeMenu();
				}
				if(mainAdapter != null){
					mainAdapter.setSelectedFunc(selectMainNum);
				}
				
				// Created lazily on the first category tap, so until then the sub list has no
				// adapter and no rows to click.
				if(subAdapter == null){
					subAdapter = new ClassifySubAdapter(getActivity(), sub_funcList);
				}
				// Moves the highlight to the first entry of the newly chosen category.
				subAdapter.setSelectedFunc(0);
				// For example, tapping the second category replaces the contents with its six
				// service entries.
				sub_funcList.clear();
				sub_funcList.addAll(main_funcList.get(arg2).getSubFuncList());
				
				// Assigned on every tap; on the first tap this is what gives the sub list its
				// rows.
				lst_classify_sub.setAdapter(subAdapter);
				subAdapter.notifyDataSetChanged();
			}
		});
		
		lst_classify_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(sub_funcList != null){
					// arg2 is the tapped row's position, which indexes the current category's
					// entries in the shared list.
					FuncBo funcbo = sub_funcList.get(arg2);
					subAdapter.setSelectedFunc(arg2);
					doSubClick(funcbo);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	private void initViews() {
		slideMenu = (SlideListView) view.findViewById(R.id.slide_menu);
		slideMenu.setSlideListener(listener);
		
		lst_classify_main = (ListView) view.findViewById(R.id.classify_main_list);
		
		lst_classify_sub = (ListView) view.findViewById(R.id.classify_sub_list);
		lst_classify_sub.setMinimumWidth(1000);
	}

	private void initDefaultData() {

		// Each category is a FuncBo that carries its entries as a sub-function list. doSubClick
		// matches each entry's response key. Entries with the CONTINUE key, other than the weather
		// and flashlight entries, end at the toast.
		main_funcList= new ArrayList<FuncBo>();
		ArrayList<FuncBo> funcList = new ArrayList<FuncBo>();
		// These four entries take their labels from string resources and use the keys that
		// doSubClick sends to the report and case-history screens.
		FuncBo  func1 = new FuncBo(1, this.getString(R.string.func_shangbao), "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_SHAGNBAO);
		FuncBo  func2 = new FuncBo(2, this.getString(R.string.func_zixun), "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_ZIXUN);
		FuncBo  func3 = new FuncBo(3, this.getString(R.string.func_tousu), "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_TOUSU);
		FuncBo  func35 = new FuncBo(4, this.getString(R.string.func_anjian), "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_ANJIAN);
		funcList.add(func1);
		funcList.add(func2);
		funcList.add(func3);
		funcList.add(func35);
		
		//市民参与，功能类别
		main_funcList.add( new FuncBo(0, "市民参与", "上报/投诉/咨询/调查", R.drawable.classify_attence, "", funcList));
		
		 // A new list is made for each category, so each category keeps its own entries; clearing
		 // and reusing one list would empty the categories built earlier.
		 funcList = new ArrayList<FuncBo>();
		FuncBo  func4 = new FuncBo(4, "水电缴费", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		func4.setEnabled(false);
		FuncBo  func5 = new FuncBo(5, "快递查询", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		func5.setEnabled(false);
		FuncBo  func6 = new FuncBo(6, "社保查询", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		func6.setEnabled(false);
		FuncBo  func7 = new FuncBo(7, "话费查询", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		func7.setEnabled(false);
	    FuncBo  func8 = new FuncBo(8, "公积金查询", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		func8.setEnabled(false);
	    FuncBo  func9= new FuncBo(9, "常用电话", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		func9.setEnabled(false);
		funcList.add(func4);
		funcList.add(func5);
		funcList.add(func6);
		funcList.add(func7);
		funcList.add(func8);
		funcList.add(func9);
		
		//便民服务，功能类别
		main_funcList.add( new FuncBo(1, "便民服务", "缴费/查询", R.drawable.classify_service,"", funcList));
		
		 funcList = new ArrayList<FuncBo>();
		 FuncBo  func10 = new FuncBo(10, "打车", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func10.setEnabled(false);
		 // Web entries carry a URL; doSubClick passes it as webUrl to WebViewActivity, with the
		 // entry name as the title.
		 FuncBo  func11 = new FuncBo(11, "拼车", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func11.setFuncUrl("m.58.com/nc/pinche/");
		 FuncBo  func12 = new FuncBo(12, "违章查询", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func12.setEnabled(false);
		 FuncBo  func13 = new FuncBo(13, "停车场查询", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func13.setEnabled(false);
		 FuncBo  func14 = new FuncBo(14, "公交路线查询", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func14.setEnabled(false);
		 funcList.add(func10);
		 funcList.add(func11);
		 funcList.add(func12);
		 funcList.add(func13);
		 funcList.add(func14);
		
		//轻松出行，功能类别
		main_funcList.add( new FuncBo(2, "轻松出行", "打车/违规查询/停车场查询", R.drawable.classify_out, "", funcList));
		
		 funcList = new ArrayList<FuncBo>();
		 FuncBo  func15 = new FuncBo(15, "天圆网", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func15.setFuncUrl("gate.baidu.com/?src=http://www.ncnews.com.cn/");
		 FuncBo  func16 = new FuncBo(16, "南昌地宝网", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func16.setFuncUrl("m.tiboo.cn");
		 FuncBo  func17 = new FuncBo(17, "大江网", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func17.setFuncUrl("3g.jxnews.com.cn/m/");
		 FuncBo  funcBBS = new FuncBo(18, "南昌青山湖畔论坛", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 funcBBS.setFuncUrl("www.nc530.com/forum-2-1.html");
	
		 
		 funcList.add(func15);
		 funcList.add(func16);
		 funcList.add(func17);
		 funcList.add(funcBBS);
		
		//新闻资讯，功能类别
		main_funcList.add( new FuncBo(3, "新闻资讯", "红谷滩资讯/南昌新闻", R.drawable.classify_news, "", funcList));
		
		funcList = new ArrayList<FuncBo>();
		 FuncBo  func19 = new FuncBo(19, "教育新闻", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func19.setEnabled(false);
		 FuncBo  func20 = new FuncBo(20, "教育机构", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func20.setEnabled(false);
		 FuncBo  func21 = new FuncBo(21, "公务员考试", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func21.setEnabled(false);
		 FuncBo  func22 = new FuncBo(22, "教师资格网", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func22.setEnabled(false);
		 FuncBo  func23 = new FuncBo(23, "成语查询", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func23.setEnabled(false);
		 FuncBo  func24 = new FuncBo(24, "英文字典", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func24.setEnabled(false);
		 
		 funcList.add(func19);
		 funcList.add(func20);
		 funcList.add(func21);
		 funcList.add(func22);
		 funcList.add(func23);
		 funcList.add(func24);
		
		
		//教育学习，功能类别
		main_funcList.add( new FuncBo(4, "教育学习", "教育网/成语学习/英文学习", R.drawable.classify_edu, "", funcList));
		
		funcList = new ArrayList<FuncBo>();
		 FuncBo  func25 = new FuncBo(25, "时光网", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func25.setFuncUrl("m.mtime.cn/");
		 FuncBo  func26 = new FuncBo(26, "万达影城", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func26.setFuncUrl("http://m.wandafilm.com/filmschedule/scheduleFilm.do");
		 FuncBo  func27 = new FuncBo(27, "糗事百科", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func27.setFuncUrl("m.qiushibaike.com");
		 FuncBo  func28 = new FuncBo(28, "冷笑话", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func28.setFuncUrl("m.lengxiaohua.com");
		 FuncBo  func29 = new FuncBo(29, "书旗小说", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func29.setFuncUrl("t.shuqi.com/?v=3&fr=bch_sqxssp#!/ac/in/ct/def/usn/guest1407516775780/");
		 FuncBo  func30 = new FuncBo(30, "19楼", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_WEBVIEW);
		 func30.setFuncUrl("www.19lou.com/wap");
		 
		 funcList.add(func25);
		 funcList.add(func26);
		 funcList.add(func27);
		 funcList.add(func28);
		 funcList.add(func29);
		 funcList.add(func30);
		
		//休闲娱乐，功能类别
		main_funcList.add( new FuncBo(4, "休闲娱乐", "电影/小说/笑话", R.drawable.classify_leisure, "", funcList));
		
		funcList = new ArrayList<FuncBo>();
		 FuncBo  func31 = new FuncBo(31, "万年历", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func31.setEnabled(false);
		 FuncBo  func32 = new FuncBo(32, "房贷计算器", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func32.setEnabled(false);
		 FuncBo  func33 = new FuncBo(33, "手电筒", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 // The flashlight entry keeps the CONTINUE key and is not disabled; doSubClick reaches it
		 // by its name.
		 FuncBo  func34 = new FuncBo(34, "二维码扫描", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);
		 func34.setEnabled(false);
		 // The PM key sends this entry to PM25Activity.
		 FuncBo  func36 = new FuncBo(36, "PM2.5", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_PM);
		 // The weather entry also keeps the CONTINUE key and is matched by name in doSubClick.
		 FuncBo  func37 = new FuncBo(37, "天气预报", "", R.drawable.icon_anjian, ClassifyDAO.CLASSIFY_CONTINUE);

		 funcList.add(func31);
		 funcList.add(func32);
		 funcList.add(func33);
		 funcList.add(func34);
		 funcList.add(func36);
		 funcList.add(func37);
		
		//实用小工具，功能类别
		main_funcList.add( new FuncBo(5, "实用小工具", "日历/手电筒/二维码", R.drawable.classify_tool, "", funcList));
	}

	
	  /**
     * 子菜单的点击响应
     * @param funcbo
     */
    public void doSubClick(FuncBo funcbo)
    {
    	// A null entry does nothing.
    	if(funcbo != null){
    		String response = funcbo.getResponseName();
    		String funcName = funcbo.getFuncName();
    		// An entry without a response key does nothing; a null name becomes empty so that the
    		// name comparisons below cannot throw.
    		if( response== null ||  response.equals("")){
    			return;
    		}
            if(funcName == null ){
            	funcName ="";
            }
    		
            Intent intent = new Intent();
            // ReportActivity is the default target; the branches for other screens overwrite the
            // class before starting.
            intent.setClass(getMainActivity(), ReportActivity.class);
            
            // Keys are checked before names. For example, 手电筒 carries the CONTINUE key, so it
            // matches none of the key branches and then matches by name to open LightActivity.
            if (response.equals(ClassifyDAO.CLASSIFY_ANJIAN))
            {
            	intent.setClass(getMainActivity(), MyCaseHistroyActivity.class);
            	startActivity(intent);
            }
            else if (response.equals(ClassifyDAO.CLASSIFY_SHAGNBAO))//点击跳转上报界面
            {
            	// item (the report type), pageType and title as on the home tiles: 1 上报, 2 投诉, 3 咨询.
            	intent.putExtra("item", 1);
            	intent.putExtra("pageType", ReportActivity.TYPE_REPORT);
                intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType1);
                startActivity(intent);
            }
            else if (response.equals(ClassifyDAO.CLASSIFY_ZIXUN))
            {
            	// The advice entry sends item 3 with the advice page type and the third home
            	// title.
            	intent.putExtra("item", 3);
            	intent.putExtra("pageType", ReportActivity.TYPE_ADVICE);
                intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType3);
                startActivity(intent);
            }
            else if (response.equals(ClassifyDAO.CLASSIFY_TOUSU))//点击跳转投诉界面
            {
            	intent.putExtra("item", 2);
            	intent.putExtra("pageType", ReportActivity.TYPE_SUGGEST);
                intent.putExtra("title", StringConfigDAO.ShouYeCanstant.reportHomeType2);
                startActivity(intent);
            }
            else if (response.equals(ClassifyDAO.CLASSIFY_PM))
            {
            	intent.setClass(getMainActivity(), PM25Activity.class);
                startActivity(intent);
            }
            else if (response.equals(ClassifyDAO.CLASSIFY_WEBVIEW))
            {
            	intent.setClass(getMainActivity(), WebViewActivity.class);
            	// The web screen gets the entry's own name and URL, so adding a web entry only
            	// needs a name, the WEBVIEW key and a URL.
            	intent.putExtra("webTitle", funcbo.getFuncName());
            	intent.putExtra("webUrl", funcbo.getFuncUrl());
                startActivity(intent);
            }
            else if (funcName.equals("天气预报"))
            {
            	intent.setClass(getMainActivity(), WeatherWebActivity.class);
                startActivity(intent);
            }
            else if (funcName.equals("手电筒"))
            {
            	intent.setClass(getMainActivity(), LightActivity.class);
                startActivity(intent);
            }
            else
            {
            	// Fallback for every other entry, including all CONTINUE entries except the two
            	// matched by name.
            	Toast.makeText(getActivity(), "努力研发中，敬请期待", Toast.LENGTH_SHORT).show();
            }
    	}
       
    }
    
	/**
	 * 显示指定的Fragment 分类子界面
	 *
	 */
	public void showConfigFragment(BaseFragment ftg) {
		// Hands the given fragment to the host activity's full-screen display.
		getMainActivity().showFullFragment(ftg, true);
	}

	
	/**
	 * Follows the sliding container: entering the main screen switches category rows to compact
	 * name labels, and leaving it restores the full cards. selectMainNum is passed both times so
	 * the highlight survives the switch; the horizontal move callbacks do nothing.
	 */
	class SlideListenerImp implements SlideListView.SlideListViewListener {

		
		// 进入主界面时，一级菜单只显示功能名称
		@Override
		public void doEnterMain() {

			if (mainAdapter != null) {
				mainAdapter.setShowLast(true, selectMainNum);
			}
		}

		@Override
		public void doLeaveMain() {
			if (mainAdapter != null) {
				mainAdapter.setShowLast(false, selectMainNum);
			}
		}

		@Override
		public void doMoveLeft() {
		}

		@Override
		public void doMoveRight() {
		}
	}
}
