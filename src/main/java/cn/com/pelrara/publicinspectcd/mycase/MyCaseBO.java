/*
 * Inflates the case list layout, or reuses the view of an existing instance, and keeps references
 * to its list, buttons, title, count and empty-case hint, along with the case list and adapter
 * that callers fill. Each constructor runs initView first, which finds the widgets and loads
 * caseFunc from MainActivity's button configuration or from a single default entry. Only after
 * that does it decide whether the report button is shown. MyCaseDAO drives the instance after a
 * download by setting the list, adapter data and count text. refreshCaseNumContent reads and
 * lowers the shared MyCaseDAO.caseNum.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MyCaseBO 
{
	/** 标记 */
	private static final String TAG = "[MyCaseBO]";
	
	/** 视图 */
	private ViewGroup mView = null;
	/** 上报案件 */
	private Button    mReportBtn = null;
	/** 后退 */
	private Button    mBackBtn = null;
	/** 上下文 */
	private Context   mContext = null;
	/** 巡查案件列表 */
	protected ArrayList<PublicReportBO> mReportBOList = new ArrayList<PublicReportBO>();
	/** 适配器 */
	private MyCaseListAdapter mMyCaseListAdapter = null;
	/** 案件列表 */
	protected StepLoadListView mStepLoadListView = null;
	/** 标题 */
	private TextView    mTitleTextView = null;
    /** 案件总数 */
    private TextView  mTxtCaseNum = null;
    /** 无案件提示 */
	private TextView  txtNoCaseHint = null;
	/**
	 * Function entries for the MYCASE main button, filled in initView; both constructors read it
	 * to decide whether the report button is visible.
	 */
	private List<FuncBo> caseFunc;

	/***
	 * 初始化我的案件view
	 */
	public MyCaseBO( Context pActivity )
	{
		mContext = pActivity;
		mView = (ViewGroup)LayoutInflater.from(mContext).inflate( R.layout.case_list, null );
		// Must run before the visibility check, because it assigns both mReportBtn and caseFunc.
		initView();
		
		// Any non-empty list shows the button here, so the default single-entry list from initView
		// always shows it.
		if(caseFunc!=null&&caseFunc.size()>0)
        	mReportBtn.setVisibility(View.VISIBLE);
        else
        	mReportBtn.setVisibility(View.GONE);
	}
	
	/***
	 * 以已有视图初始化我的案件view
	 */
	public MyCaseBO( Context pActivity,MyCaseBO orign )
	{
		mContext = pActivity;
		// The new instance shares the same view object and widgets as orign, but initView gives it
		// a fresh adapter, and mReportBOList starts as a new empty list.
		mView = orign.getView();
		initView();
		
		boolean hasReport = false;
		// Unlike the first constructor, this one needs an entry whose layout name matches "mycase"
		// ignoring case; for names "x" and "MyCase", the loop stops at the second entry and shows
		// the button.
		if(caseFunc!=null&&caseFunc.size()>0)
        	for(int i=0;i<caseFunc.size();i++)
        		if(caseFunc.get(i).getLayoutName().equalsIgnoreCase("mycase"))
        		{
        			hasReport = true;
        			break;
        		}
        if(hasReport)
        	mReportBtn.setVisibility(View.VISIBLE);
        else
        	mReportBtn.setVisibility(View.GONE);
	}
	
	/**
	 *  初始化界面
	 */
	private void initView()
	{
		/** 适配器 */
	    mMyCaseListAdapter = new MyCaseListAdapter( mContext );
	    /** 案件列表 */
	    mStepLoadListView = (StepLoadListView)mView.findViewById( R.id.case_list_listview );
			
        /** 上报按钮 */
        mReportBtn = (Button)mView.findViewById( R.id.case_list_title_right_btn );
        /** 后退按钮 */
        mBackBtn = (Button)mView.findViewById( R.id.case_list_back );
        /** 标题 */
        mTitleTextView = (TextView)mView.findViewById( R.id.case_list_title );
        /** 案件总数 */
        mTxtCaseNum = (TextView)mView.findViewById( R.id.case_num );
        /** 暂无案件 */
        txtNoCaseHint = (TextView)mView.findViewById(R.id.nocase_hint);
        
        //如果不能从主页面获取配置,则使用默认配置
	    if(MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE)<0)
	    {
	    	// A negative position means the main page has no MYCASE button configured, so a single
	    	// default entry with layout name "mycase" is used, which makes both constructors show
	    	// the report button.
	    	caseFunc = new ArrayList<FuncBo>();
	    	caseFunc.add(new FuncBo(8 , "", MainFunctionBtnBO.MYCASE, 0, "mycase"));
	    }
	    else
	    	caseFunc = MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE)).getFuncs();
	}
	
	/**
	 * 获取 布局id
	 */
	public int getLayout()
	{
		// Returns the resource id only; nothing is inflated here.
		return R.layout.case_list;
	}

	/**
	 * 获取 适配器
	 * @return 返回 mMyCaseListAdapter
	 */
	public MyCaseListAdapter getMyCaseListAdapter() {
		return mMyCaseListAdapter;
	}
	
	/***
	 * 获取当前的view
	 * @return 返回 当前view
	 */
	public ViewGroup getView()
	{
		return mView;
	}

	/**
	 * 获取 案件数据集合
	 * @return 返回 mReportBOList
	 */
	public ArrayList<PublicReportBO> getReportBOList() {
		return mReportBOList;
	}
	
	/**
	 * 获取 标题
	 * @return 返回 mTitleTextView
	 */
	public TextView getTitleTextView() {
		return mTitleTextView;
	}
	
	/**
	 * 设置 案件数据集合
	 * @param pReportBOList 
	 *			  案件数据集合
	 */ 
	public void setReportBOList(ArrayList<PublicReportBO> pReportBOList) {
		// Replaces the list reference without copying it; the adapter keeps its previous data
		// until setmData is called, as MyCaseDAO does after a download.
		this.mReportBOList = pReportBOList;
	}

	
	
	/**
	 * 获取 案件滚动列表
	 * @return 返回 案件滚动列表
	 */
	public StepLoadListView getStepLoadListView() {
		return mStepLoadListView;
	}

	
	/**
	 * 获取 上报按钮
	 * @return 返回 上报按钮
	 */
	public Button getReportButton() {
		return mReportBtn;
	}

	
	/**
	 * 获取 后退按钮
	 * @return 返回 后退按钮
	 */
	public Button getBackButton() {
		return mBackBtn;
	}

	/**
	 * 获取 案件总数控件
	 * @return 返回 案件总数控件
	 */
	public TextView getmTxtCaseNum() {
		return mTxtCaseNum;
	}

	/**
	 * 设置 案件数目内容
	 * @param pContentStr 
	 *			  案件数目内容串
	 */ 
	public void setmTxtCaseNumContent(String pContentStr) {
		// Wraps the text in parentheses, so "12" is shown as "(12)".
		this.mTxtCaseNum.setText("(" + pContentStr + ")");
	}

	/**
	 * 获取 无案件提示
	 * @return 返回 无案件提示
	 */
	public TextView getTxtNoCaseHint() {
		return txtNoCaseHint;
	}
	
	/**
	 * 刷新 案件总数内容
	 */
	public void refreshCaseNumContent() {
		// Called after a case is deleted; the decrement stops at zero, so 5 becomes "(4)" and 0
		// stays "(0)".
		if (MyCaseDAO.caseNum >= 1){
			MyCaseDAO.caseNum = MyCaseDAO.caseNum - 1;
		}
		this.mTxtCaseNum.setText("(" + MyCaseDAO.caseNum + ")");
	}
}
