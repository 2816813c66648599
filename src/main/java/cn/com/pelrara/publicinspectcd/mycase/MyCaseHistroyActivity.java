/*
 * Shows the current user's cases (CASE_MY) through a MyCaseDAO and its MyCaseBO. onCreate builds
 * them, wires the back and report buttons, sets the shared view as content, registers a receiver
 * for report results and case deletions, and starts the first download. Each later onResume builds
 * a new DAO around the existing view and downloads again, so the first onResume is skipped.
 * Report-result broadcasts go through a Handler on the main thread, which marks the matching case
 * as no longer sending and, on success, as not failed and in the suspending state.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.report.ReportDAO;
import cn.com.pelrara.publicinspectcd.report.ReportHomeActivity;

import java.util.List;

public class MyCaseHistroyActivity extends Activity{
	protected final String TAG = "[MycaseFragment]";
	/**
	 * Read from the local personal record; a null or empty value makes the download return an
	 * empty list and show the prompt to link a phone number.
	 */
	public String mCellPhone = "";
	private MyCaseDAO mMyCaseDAO = null;
	private MyCaseBO mMyCaseBO = null;
	private BroadcastReceiver receiver;
	
	/**
	 * Message codes that the Handler compares against msg.what.
	 */
	private int SEND_SUCCESS = 1;
	private int SEND_FAILED = 2;
	
	private String uniqueid = "";
	
	/**
	 * Skips the first onResume, because onCreate has already started a download.
	 */
	private boolean isFirstin = true;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		mMyCaseDAO = new MyCaseDAO( this, MyCaseDAO.CASE_MY, null);
		
		mMyCaseBO = mMyCaseDAO.getMyCaseBO();
		mCellPhone = mMyCaseDAO.getCellPhoneFromDB();
		/** 设置后退按钮操作 */
        setBackBtnClickListener();
        /** 设置上报按钮操作 */
        mMyCaseBO.getReportButton().setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MyCaseHistroyActivity.this, ReportHomeActivity.class);
				MyCaseHistroyActivity.this.startActivity(intent);
				
			}
		});
        
        // The view must be the content view before findViewById can find the back button; this
        // listener replaces the one from setBackBtnClickListener, and both finish the activity.
        this.setContentView( mMyCaseBO.getView());
        Button btn_back = (Button)findViewById(R.id.case_list_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyCaseHistroyActivity.this.finish();
			}
		});
        // Registered before the download so no result broadcast is missed; onDestroy unregisters
        // it.
        registerReceivers();

		downloadPublicReportList();
	}
	
	/** 根据上报结果更新对应案件的状态 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			// Matches the broadcast ID ignoring case and updates only the first match; a failed
			// send only clears the sending flag.
			List<PublicReportBO> reportbos = mMyCaseBO.getMyCaseListAdapter().getmData();
			if (reportbos !=null && reportbos.size()>0)
			{
				for (PublicReportBO reportbo:reportbos)
				{
					if (((String) msg.obj).equalsIgnoreCase(reportbo.getUniqueID()))
					{
						reportbo.setSending(false);
						
						if (msg.what == SEND_SUCCESS)
						{
							reportbo.setFailed(false);
							reportbo.setStateID(PublicReportBO.SUSPENDING_STATEID);
						}
						break;
					}
				}
				
				mMyCaseBO.getMyCaseListAdapter().setmData(reportbos);
				mMyCaseBO.getMyCaseListAdapter().notifyDataSetChanged();
				
			}
		}
	};
	
	public void onResume(){
		super.onResume();
		
		if (isFirstin)
		{
			isFirstin = false;
		}
		else {
			// Passing the existing MyCaseBO reuses the view already on screen, so the buttons get
			// new listeners, and the phone is read again to pick up a number linked meanwhile.
			mMyCaseDAO = new MyCaseDAO( this, MyCaseDAO.CASE_MY, mMyCaseBO);
			
			mMyCaseBO = mMyCaseDAO.getMyCaseBO();
			mCellPhone = mMyCaseDAO.getCellPhoneFromDB();
			/** 设置后退按钮操作 */
	        setBackBtnClickListener();
	        /** 设置上报按钮操作 */
	        mMyCaseBO.getReportButton().setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(MyCaseHistroyActivity.this, ReportHomeActivity.class);
					MyCaseHistroyActivity.this.startActivity(intent);
					
				}
			});
	        
			downloadPublicReportList();
			
		}
	}
	
	private void registerReceivers() {
		IntentFilter filterReportService = new IntentFilter();
		filterReportService.addAction(ReportDAO.BROADCAST_REPORT_RESULT);
		filterReportService.addAction( MyCaseDAO.MY_CASE_DEL_SUCCESS );
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The report action is compared ignoring case, and the delete action exactly.
				if (ReportDAO.BROADCAST_REPORT_RESULT.equalsIgnoreCase(action)) {
					boolean success = intent.getBooleanExtra("result", false);
					// The ID travels with the message, so each result updates its own case.
					uniqueid = "";
					uniqueid = intent.getStringExtra("uniqueID");
					// Broadcasts with a null or empty ID are ignored.
					if( uniqueid!=null &&  !"".equalsIgnoreCase(uniqueid))
					{
						if (success)
							handler.sendMessage(handler.obtainMessage(SEND_SUCCESS, uniqueid));
						else
							handler.sendMessage(handler.obtainMessage(SEND_FAILED, uniqueid));
					}
					
				}
				else if( MyCaseDAO.MY_CASE_DEL_SUCCESS.equals(action))
				{
					// Lowers the shown case count by one, stopping at zero.
					mMyCaseBO.refreshCaseNumContent();
				}
			}
		};
		registerReceiver(receiver,filterReportService);
	}
	
	/**
	 * 事件：后退按钮点击
	 */
	private void setBackBtnClickListener()
	{
		mMyCaseBO.getBackButton().setOnClickListener( new View.OnClickListener()
		{
			public void onClick( View v )
			{
				/** 退出当前界面 */
				MyCaseHistroyActivity.this.finish();
			}
		} );
	}
	
	public void onDestroy() 
	{
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	
	/**
	 *  下载案件列表
	 * 
	 */
	public void downloadPublicReportList()
	{	
		// Requests the list with type ID 0 for the current phone.
		mMyCaseDAO.startDownloadTask( 0, mCellPhone );
	}
}
