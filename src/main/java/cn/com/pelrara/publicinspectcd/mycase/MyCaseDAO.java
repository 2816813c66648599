/*
 * Loads reported cases into a MyCaseBO on a background thread, reading them from the local
 * database or from the network depending on SysConfig.isDBdata(). startDownloadTask builds a
 * DownloadTask, whose start runs one DownloadAsyncTask for the first page and then registers
 * step-load callbacks on the StepLoadListView that fetch later pages and append any items not
 * already present. For CASE_MY the first page is prefixed with the user's unsent and failed cases,
 * and the combined total is written both to the first item's index and to the static caseNum,
 * which MyCaseBO later lowers on deletion. A ProgressDialog held in a field is shown during a
 * non-update load, and cancelling it cancels the task.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

public class MyCaseDAO 
{
	/** 标记 */
	private static final String TAG = "[MyCaseDAO]";
	/** 所有的完整的案件列表 */
	public static int CASE_ALL = 0;
	/** 我的完整的案件列表 */
	public static int CASE_MY = 1;
	/** 删除案件广播动作 */
	public final static String MY_CASE_DEL_SUCCESS = "cn.com.pelrara.mydao.delCase";
	/** 上下文 */
	private Context mContext = null;
	/*** 更新中 */
	protected boolean mIsDownLoading = false;
	/*** 是否显示更新成功提示 */
	protected boolean mIsShowSuccessTip = false;
	/** 案件视图 */
	private MyCaseBO mMyCaseBO = null;
	/** 等待对话框 */
	protected ProgressDialog mProgressDialog = null;
	/** 案件类型,0表示查看全部;1表示查看个人 */
	private int caseType = 0;
	/**案件数量*/
	public static int caseNum =  0;
	

	/**
	 *  初始化案件数据
	 * @param pContext 
	 *			  上下文
	 */
	public MyCaseDAO( Context pContext, int pCaseType, MyCaseBO pMyCaseBO )
	{
		mContext = pContext;
		caseType = pCaseType;
		
		// With no view to reuse, a fresh layout is inflated; otherwise the new MyCaseBO takes the
		// view of the given one.
		if( pMyCaseBO == null )
		{
			/** 初始化我的案件界面 */
			mMyCaseBO = new MyCaseBO( mContext );
		}
		else
		{
			mMyCaseBO = new MyCaseBO( mContext,pMyCaseBO );
		}
	}
	
	/**
	 * 获取 我的案件视图
	 * @return 返回 我的案件视图
	 */
	public MyCaseBO getMyCaseBO() 
	{
		return mMyCaseBO;
	}
	
	/***
	 * 获取上报者电话
	 * @return 返回 上报者电话
	 */
	public String getCellPhoneFromDB()
	{
		// Queries the current personal record on each call; returns null when the query gives no
		// record.
		String result = null;
		
		InfoPersonalDAO dao = new InfoPersonalDAO();
		InfoPersonalBO infopersonal = dao.queryCurinfoPersonal();
		
		if(infopersonal!=null)
		{
			result = infopersonal.getTelPhone();
		}
		
		return result;
	}
	
	/***
	 * 获取上报者身份证号
	 * @return 返回 上报者证件号
	 */
	public String getCertificateNoFromDB()
	{
		String result = null;
		
		InfoPersonalDAO dao = new InfoPersonalDAO();
		InfoPersonalBO infopersonal = dao.queryCurinfoPersonal();
		
		if(infopersonal!=null)
		{
			result = infopersonal.getCertificateNo();
		}
		
		return result;
	}
	
	/**
	 * 开始下载任务列表
	 */
	public void startDownloadTask(int pPublicReportID,String pTelPhone)
	{
		// The first argument is passed to the task as the list type ID.
		new DownloadTask( pPublicReportID, pTelPhone ).start();
	}
	
	/**
	 * 异步-下载
	 */
	protected class DownloadAsyncTask extends AsyncTask<Object,Object,Object>
	{
		/** 下载起始条数 */
		private int	startNum = CaseDAO.START_NUM;
		/** 最多条数 */
		private int	maxNum = CaseDAO.BUFFER_NUM;
		/** 巡查列表ID */
		private int typeID;
		/** 上报者电话 */
		private String cellphone;
		/** 是否是更新 */
		private boolean isUpdateCase = false;
		/** 下载标志 */
		protected boolean isDownLoading = false;
		
		/**
		 * 默认构造函数
		 * @param pStartNum 
		 *			  下载起始条数
		 * @param pMaxNum 
		 *			  最多条数
		 * @param pTypeID 
		 *			  巡查列表ID
		 * @param pCellPhone 
		 *			  上报者电话
		 * @param pIsUpdateCase 
		 *			  是否是更新
		 */
		public DownloadAsyncTask(int pStartNum,int pMaxNum,int pTypeID,String pCellPhone, boolean pIsUpdateCase )
		{
			startNum = pStartNum;
			maxNum = pMaxNum;
			typeID = pTypeID;
			cellphone = pCellPhone;
			isUpdateCase = pIsUpdateCase;
		}
		
		/**
		 * 构造函数
		 * @param pTypeID 
		 *			  巡查列表ID
		 * @param pCellPhone 
		 *			  上报者电话
		 * @param pIsUpdateCase 
		 *			  是否是更新
		 */
		public DownloadAsyncTask(int pTypeID,String pCellPhone, boolean pIsUpdateCase )
		{
			typeID = pTypeID;
			cellphone = pCellPhone;
			isUpdateCase = pIsUpdateCase;
		}
		
		/**
		 *  执行异步操作,后台操作
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground( Object... params )
		{
			List<PublicReportBO> resultList = null;
			
			if (caseType == CASE_MY)
			{
				resultList = new ArrayList<PublicReportBO>();
				// With no phone, the method returns an empty list without querying, which
				// onPostExecute turns into the prompt to link a phone number.
				if (cellphone == null || "".equalsIgnoreCase(cellphone))
					return resultList;
				/** 用户所有的未上报的和上报失败的案件 */
				List<PublicReportBO> failedList = CaseDAO.getFailedListFromDB(cellphone,0);
				int failedNum = 0;
				if (failedList != null){
					resultList.addAll(failedList);
					failedNum = resultList.size();
				}
				/** 用户所有的已经上报的案件 */
				List<PublicReportBO> netList = null;
				if (SysConfig.isDBdata())
					netList = CaseDAO.getReportListFromDB(startNum, maxNum, typeID,cellphone);
				else
					netList = CaseDAO.getReportListData(startNum, maxNum, typeID,cellphone);
				int netNum = 0;
				if (netList != null && netList.size() > 0){
					// The first returned item's index is read as the total count of reported
					// cases, not the page size.
					netNum = netList.get(0).getIndex();
					resultList.addAll(netList);
				}
				/** 设置总共的条数*/
				if (resultList != null && resultList.size() > 0)
					resultList.get(0).setIndex(netNum + failedNum);
				caseNum = netNum + failedNum;
			}
			else
			{
				// Other case types return the fetched list as is and leave caseNum unchanged.
				if (SysConfig.isDBdata())
					resultList = CaseDAO.getReportListFromDB(startNum, maxNum, typeID,cellphone);
				else
					resultList = CaseDAO.getReportListData(startNum, maxNum, typeID,cellphone );
			}
			
			return resultList;
		}
		
		/**
		 *  执行异步操作,准备
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute()
		{
			isDownLoading = true;
			// A refresh load shows no dialog, and a normal load creates one only if none is
			// already open.
			if(!isUpdateCase)
			{
				/** 打开下载案件界面提示 */
				if( mProgressDialog == null )
				{
					mProgressDialog = ProgressDialog.show( mContext,
							/** 等待 */
							mContext.getText(R.string.title_wait).toString(),
							/** 正在下载案件 */
							mContext.getText(R.string.download_caselist).toString(), true );
					
					mProgressDialog.setCancelable( true );
					mProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel( DialogInterface dialog )
						{
							// The field is cleared so the next load opens a new dialog; the task
							// is cancelled only while still running, and a cancelled AsyncTask
							// skips onPostExecute.
							mProgressDialog = null;
							if( !isCancelled() && getStatus() != Status.FINISHED )
							{
								cancel( true );
								Toast.makeText( mContext, "已取消查询案件", Toast.LENGTH_SHORT ).show();
							}
						}
					} );
				}
			}
		}
		
		
		@Override
		protected void onPostExecute( Object result )
		{
			/** 刷新案件 */
			if(isUpdateCase)
			{
				// A refresh only resets the flag and shows the toast once; the displayed list is
				// not touched.
				isDownLoading = false;
				if(mIsShowSuccessTip)
				{
					Toast.makeText( mContext, "数据已刷新！", Toast.LENGTH_SHORT ).show();
					mIsShowSuccessTip = false;
				}
			}
			else
			{
				mMyCaseBO.setReportBOList( (ArrayList<PublicReportBO>)result );
				if (mMyCaseBO.getReportBOList() != null && mMyCaseBO.getReportBOList().size() > 0){
					mMyCaseBO.getStepLoadListView().setTotalNum(mMyCaseBO.getReportBOList().get(0).getIndex());
					// In database mode the count shows how many items are loaded, while in network
					// mode it shows the total from the first index; with 20 items loaded and index
					// 43, the display is "(20)" in database mode and "(43)" in network mode.
					if (SysConfig.isDBdata() )
						mMyCaseBO.setmTxtCaseNumContent(mMyCaseBO.getReportBOList().size() + "");
					else
						mMyCaseBO.setmTxtCaseNumContent(mMyCaseBO.getReportBOList().get(0).getIndex() + "");
				}
				mMyCaseBO.getMyCaseListAdapter().setmData( mMyCaseBO.getReportBOList() );
				// The adapter is set on the list again after every first-page load, rebuilding the
				// displayed rows.
				mMyCaseBO.getStepLoadListView().getListView().setAdapter( mMyCaseBO.getMyCaseListAdapter() );
				if ((result == null || ((ArrayList<PublicReportBO>)result).size() == 0)){
					/** 提示用户关联手机号 */
					if (caseType == CASE_MY){
						// Missing phone: the hint becomes clickable and opens MainActivity with
						// the "function" extra set to MainFunctionBtnBO.GERENXINXI.
						if (cellphone == null || "".equalsIgnoreCase(cellphone))
						{
							if( mMyCaseBO.getTxtNoCaseHint().getVisibility() == View.GONE )
								mMyCaseBO.getTxtNoCaseHint().setVisibility( View.VISIBLE);
							mMyCaseBO.getTxtNoCaseHint().setText("您还没有关联手机号，请点击此处关联！");
							mMyCaseBO.getTxtNoCaseHint().setClickable(true);
							mMyCaseBO.getTxtNoCaseHint().setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(mContext, MainActivity.class);
									intent.putExtra("function", MainFunctionBtnBO.GERENXINXI);
									mContext.startActivity(intent);
								}
							});
						}
						else {
							if( mMyCaseBO.getTxtNoCaseHint().getVisibility() == View.GONE )
								mMyCaseBO.getTxtNoCaseHint().setVisibility( View.VISIBLE);
							mMyCaseBO.getTxtNoCaseHint().setText("您还没有上报记录！");
							mMyCaseBO.getTxtNoCaseHint().setClickable(false);
						}
					}else {
						/** 暂无案件记录 */
						if( mMyCaseBO.getTxtNoCaseHint().getVisibility() == View.GONE )
							mMyCaseBO.getTxtNoCaseHint().setVisibility( View.VISIBLE);
						mMyCaseBO.getTxtNoCaseHint().setText("目前还没有案件！");
						mMyCaseBO.getTxtNoCaseHint().setClickable(false);
					}
				}
				
				// If dismiss throws, the message is logged and mProgressDialog keeps its old
				// reference.
				try
				{
					/** 关闭下载界面 */
					if( mProgressDialog != null)
						mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				catch(Exception ex)
				{
					Log.w( TAG, ex.getMessage() );
				}				
			}
		}
	}
	
	/**
	 * 下载任务
	 */
	public class DownloadTask
	{
		/** 下载起始条数 */
		private int	startNum = CaseDAO.START_NUM;
		/** 最多条数 */
		private int	maxNum = CaseDAO.BUFFER_NUM;
		/**
		 * List type ID sent with every page request.
		 */
		int typeID = 0;
		String cellphone;
				
		/**
		 * 默认构造函数
		 * @param pTypeID
		 *          巡查列表ID
		 * @param pCellPhone
		 *          上报者电话
		 */
		public DownloadTask(int pTypeID,String pCellPhone)
		{
			typeID = pTypeID;
			cellphone = pCellPhone;
		}
		
		/**
		 *  执行任务，并监听分步加载事件
		 */
		public void start()
		{
			// The first page runs with isUpdateCase false, so it shows the dialog and replaces the
			// list; the step-load callbacks below handle every later page.
			new DownloadAsyncTask( startNum, maxNum, typeID, cellphone, false).execute();
			
			/**
			 * 处理监听事件
			 */
			mMyCaseBO.getStepLoadListView().setStepLoadEvents( new StepLoadListView.StepLoadEvents()
			{
				/**
				 * 处理监听返回结果
				 */
				@Override
				public boolean DealLoadResult( Object pResultObject )
				{
					boolean result = false;
					
					if( pResultObject != null )
					{
						try
						{
							ArrayList<PublicReportBO> tempList = (ArrayList<PublicReportBO>)pResultObject;
							
							// An empty page returns false; items that contains() finds by
							// PublicReportBO equality are skipped, so a repeated page adds
							// nothing.
							if( tempList.size() <= 0 )
								return result;
							if (tempList != null) {
  
								for( int i = 0; i < tempList.size(); i++ )
								{
									if( !mMyCaseBO.getReportBOList().contains( tempList.get( i ) ) )
									{
										mMyCaseBO.getReportBOList().add( tempList.get( i ) );
									}
								}
							}
							mIsDownLoading = false;
							// True only when the page was appended without an exception.
							result = true;
						}
						catch(Exception ex)
						{
							Logger.error( TAG ,"[DealLoadResult]" + ex.getMessage(), ex );
						}
						
					}
					
					return result;
				}

				/**
				 * 处理监听响应事件
				 */
				@Override
				public Object LoadAction( int mStepLoadIndex, int mStepLoadNum )
				{
					// Later pages come straight from CaseDAO, without the failed-case prefix that
					// the first CASE_MY page gets.
					List<PublicReportBO> list = null; 
					
					// The flag is reset only when DealLoadResult appends a page.
					mIsDownLoading = true;
					try
					{		
						// The database path uses maxNum as the page size, while the network path
						// uses the size the list view asks for; any exception leaves list null,
						// which DealLoadResult answers with false.
						if (SysConfig.isDBdata())
							list = CaseDAO.getReportListFromDB(mStepLoadIndex, maxNum, typeID,cellphone);
						else 
							list = CaseDAO.getReportListData( mStepLoadIndex, mStepLoadNum, typeID,cellphone );
					}
					catch(Exception ex)
					{
						Logger.error( TAG ,"[LoadAction]" + ex.getMessage(), ex );
					}
					
					/** 返回数据 */
					return list;
				}
			} );
		}
	}
}
