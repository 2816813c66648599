/*
 * Shows a user's reports or replies for one report type, using a view built by MyCaseDAO. The
 * intent supplies the type, 0 to 3, and an optional phone number; the type sets the title, and
 * both are passed to MyCaseDAO.startDownloadTask when the screen is created. The report button
 * closes this screen and opens ReportHomeActivity.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.StringConfigDAO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.report.ReportHomeActivity;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

public class MyCaseActivity extends BaseActivity{
	public static final String	MAIN_CONTEXT = "main_activity_context";
	private MyCaseDAO			mMyCaseDAO = null;
	private MyCaseBO			mMyCaseBO = null;
	public static final String REPORT_TYPE = "report_type";
	public static final String CELLPHONE = "cellphone";
	private int					mReportType = 0;
	public String				mCellPhone = null;
	private InfoPersonalBO infoPerson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The layout comes from the DAO's BO, so the DAO must exist before setContentView; it is
		// always created with CASE_ALL and null, whatever the intent holds.
		mMyCaseDAO = new MyCaseDAO(this, MyCaseDAO.CASE_ALL, null);
		mMyCaseBO = mMyCaseDAO.getMyCaseBO();
		setContentView(mMyCaseBO.getView());
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing, which selects the reply title.
		mReportType = intent.getIntExtra(REPORT_TYPE, 0);
		mCellPhone = intent.getStringExtra(CELLPHONE);
		
		initRes();
		downloadPublicReportList();
	}
	
	private void test()
	{
		// The download runs on its own thread, off the main thread.
		Thread thread = new Thread(downloadRunnable);
		thread.start();
	}
	
	private Runnable downloadRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			String httpParam = "http://203.0.113.10:8080/eUrbanMobileServer/home/MIServlet/process.htm?product=11&reqType=downloadMedia&mediaName=PublicCG/PublicReport/3/3_1_test.jpg";
			String savePath = "sdcard/123.jpg";		
			MediaDownloadTask.download(SysConfig.getURL(httpParam), savePath);
		}
	};
	
	
	private void initRes()
	{
		// Values outside 0 to 3 leave the title text the layout already has.
		switch (mReportType)
		{
		case 0:
			mMyCaseBO.getTitleTextView().setText("回复");
			break;
		case 1:
			mMyCaseBO.getTitleTextView().setText(StringConfigDAO.ShouYeCanstant.reportType1);
			break;
		case 2:
			mMyCaseBO.getTitleTextView().setText(StringConfigDAO.ShouYeCanstant.reportType2);
			break;
		case 3:
			mMyCaseBO.getTitleTextView().setText(StringConfigDAO.ShouYeCanstant.reportType3);
			break;
		}
		mMyCaseBO.getBackButton().setVisibility(View.VISIBLE);
		mMyCaseBO.getBackButton().setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mMyCaseBO.getReportButton().setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// finish is called before the new screen starts, so going back from the report
				// home does not return here.
				finish();
				Intent intent = new Intent();
				intent.setClass(MyCaseActivity.this, ReportHomeActivity.class);

				startActivity(intent);
			}
		});
	}
	
	public void downloadPublicReportList()
	{
		// Must run after the intent extras are read, because it uses both fields.
		mMyCaseDAO.startDownloadTask(mReportType, mCellPhone);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
}
