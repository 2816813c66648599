/*
 * Runs one form for three page types (report, suggestion, consultation). The form collects a
 * contact name and phone, a description, event types, an optional location and attached media,
 * then validates and submits it. A single PublicReportBO holds everything the form gathers; it is
 * saved into the instance-state bundle and restored from it when the activity is recreated.
 * onCreate must build that object before initViews and initGallerys read it. Submission passes
 * through isInputValid and confirmation dialogs to onReport, which shows a progress dialog and
 * hands the object to ReportDAO. The registered receiver then closes that dialog when the result
 * broadcast arrives and shows the outcome.
 */
package cn.com.pelrara.publicinspectcd.report;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.LoginDao;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.generalsearch.LocateService;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.report.adapter.MediaAdapter;
import cn.com.pelrara.publicinspectcd.report.util.ReportUtil1;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.MessageBox;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Format;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.SwitchButton;
import cn.com.pelrara.publicinspectcd.widget.XGridView;
import cn.com.pelrara.publicinspectcd.widget.datetimepicker.WheelMain;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 事件上报Activity
 *
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener
{

    /**日志句柄*/
    private String TAG = "[ReportActivity]";

    /**联系人名称*/
	private EditText reportPerson;
    /**联系人电话*/
	private EditText reportPhone;
    /**问题描述*/
	EditText reportDesc;
    /**页面类型：上报、建议、咨询*/
	public static final int TYPE_REPORT = 1;
	/**
	 * The same pageType values are also compared in onCreate (GPS prompt), initViews (which
	 * sections show), isInputValid (missing-photo toast) and showInfImages (hiding an empty
	 * gallery).
	 */
	public static final int TYPE_SUGGEST = 2;
	public static final int TYPE_ADVICE = 3;

	/**事件主类型*/
	private Spinner spnMainType;  
	/**事件子类型*/
	private Spinner spnSubType;  

    /**问题描述文字长度*/
	TextView reportDescLeftNO;

    /**GPS定位按钮*/
	TextView reportLocate;
    /**照相按钮*/
	ImageButton reportTakePhoto;
    /**录音按钮*/
	ImageButton reportSoundrec;
    /**视频按钮*/
	ImageButton reportVideorec;
    /**相册按钮*/
	ImageButton reportPhotoAdd;
    /**音频按钮*/
	ImageButton reportSoundAdd;
    /**视频按钮*/
	ImageButton reportVideoAdd;
    /**上报按钮*/
	Button reportBtn;
    /**多媒体视图*/
	XGridView mediaGallery;
    /**位置信息*/
	TextView locationDesc;
    /**日期*/
	private TextView DatePicker;
    /**位置管理器*/
	private LocationManager locationManager;
    /**系统广播接口*/
	private BroadcastReceiver receiver;
    /**事情上报信息*/
	private PublicReportBO reportBO;
    /**选择城市定位*/
	private boolean isLocateCity;
	/**工具类*/
	private ReportUtil1 reportUtil;
    /*注册回复*/
	SwitchButton reportReply;
    /**
     * The title is drawn blue while the reply switch is on and gray while it is off, once the
     * listener set at the end of initViews is attached.
     */
    TextView reportReplyTitle;
    ViewGroup reportReplyView;

    /**定位服务*/
	public  LocateService locateService;
    /**上报中进度条*/
	ProgressDialog reportdialog;

	/**
	 * Taken from the "item" extra and written into reportBO as its type ID in onCreate.
	 */
	private int item = 0; // 版块索引
	/**
	 * Defaults to 0, which matches none of the TYPE constants, so initViews then keeps the
	 * layout's own visibility and successHint stays empty.
	 */
	private int pageType = 0; // 页面使用目的：上报、投诉、咨询、建议
	private String title = "";// 页面标题
	/**
	 * Set per page type in initViews and shown by the receiver when the result broadcast reports
	 * success.
	 */
	private String successHint = "";// 上报成功提示信息

	ViewGroup meidaContentView;
	/**多媒体选择列表*/
	ViewGroup mediaPickView;
	/**多媒体拾取按钮*/
	Button cancelPickMeida;
	/**多媒体按钮*/
	TextView toolMedia;
    /**删除当前地点按钮*/
	Button delLocation;
    /**编辑当前地点按钮*/
	Button editLocation;
    /**取消编辑按钮*/
	Button cancelEditLocation;
    /**输入窗口*/
	InputMethodManager manager;
	/**多媒体列表适配器*/
	private MediaAdapter imgAdapter = null;
    /**媒体库索引*/
	private int indexImgshow = 0;

	ViewGroup mediaGalleryView; // 多媒体容器

	ViewGroup locationPickView;// 地址选择容器
	/**
	 * Animated container for the location picker; showPickView and hidePickView slide it while
	 * locationPickView is shown or hidden.
	 */
	ViewGroup pickView;

    public static final SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMD_EN.toString());

	/**
	 * infoBO is replaced in onCreate by the stored personal record, which can be null, so every
	 * reader checks it first.
	 */
	private InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
	private InfoPersonalBO infoBO = new InfoPersonalBO();

	public  Calendar date = Calendar.getInstance(Locale.CHINA);

	/**
	 * 首次进入页面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout has to be set before buildTitle, because buildTitle looks up the title views
		// in it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		
		// 获取当前版块及类型
		Intent intent = getIntent();
		item = intent.getIntExtra("item", 0);
		pageType = intent.getIntExtra("pageType", 0);
		title = intent.getStringExtra("title");
		buildTitle(title, true, "");

		reportUtil = new ReportUtil1();
		initDataAndConfig(savedInstanceState);
        // reportUtil must exist before initDataAndConfig, which restores its state. reportBO is
        // only assigned there, so the type ID is written afterwards and overrides any restored
        // value with the intent's item.
        reportBO.setTypeID(item);

		infoBO = infoPersonDao.queryCurinfoPersonal();

		// initViews assigns mediaGallery and mediaGalleryView, which initGallerys and
		// showInfImages use, so this order is required.
		initViews();
		initGallerys();
		registerReceivers();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only a disabled GPS provider triggers the prompt, and consultation pages skip it.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                // 咨询页面不提示开启GPS
                && pageType != TYPE_ADVICE)
        {
            Toast.makeText(this, Html.fromHtml(getString(R.string.location_service_gps_disabled)), Toast.LENGTH_LONG).show();
            Intent intentGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The settings screen is started with FLAG_ACTIVITY_NEW_TASK.
            intentGps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentGps);
        }
	}

	/***
	 * 恢复页面数据状态
	 * 
	 * @param savedInstanceState
	 */
	protected void initDataAndConfig(Bundle savedInstanceState)
	{
		// Falls back to a fresh PublicReportBO when there is no bundle or the bundle has no
		// "reportBO" entry. That key is written by onSaveInstanceState.
		Serializable serializable = null;
		if (savedInstanceState != null)
		{
			serializable = savedInstanceState.getSerializable("reportBO");
			reportUtil.restoreInstanceState(savedInstanceState);
		}
		if (serializable != null)
		{
			this.reportBO = (PublicReportBO) serializable;
		} else
			this.reportBO = new PublicReportBO();
	}

	private void registerReceivers()
	{
		// 上报结果广播
		IntentFilter filterReportService = new IntentFilter();
		filterReportService.addAction(ReportDAO.BROADCAST_REPORT_RESULT);
		// Listens for ReportDAO.BROADCAST_REPORT_RESULT, which follows the submission started in
		// onReport.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				final String action = intent.getAction();
				if (ReportDAO.BROADCAST_REPORT_RESULT.equalsIgnoreCase(action))
				{

					// The outcome dialogs appear only while the progress dialog is still showing.
					// After the user cancels through it, the dialog is gone, so only the deletion
					// check below runs.
					if (reportdialog != null && reportdialog.isShowing())
					{
						reportdialog.dismiss();
						boolean success = intent.getBooleanExtra("result", false);
						if (success)
						{
							new AlertDialog.Builder(ReportActivity.this).setMessage(successHint).setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									// On success the user's confirmation closes the whole form.
									ReportActivity.this.finish();
								}
							}).create().show();
						} 
						else
						{
							new AlertDialog.Builder(ReportActivity.this).setMessage("提交失败，请重新提交！或者在我的案件中重新提交").setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									// On failure the state ID is reset to 0 and the form stays
									// open for another try.
									reportBO.setStateID(0);
								}
							}).create().show();
						}
					}
					
					// needDelete is set to 1 only by the progress dialog's cancel button and reset
					// to 0 at the start of onReport, so a cancelled submission is deleted here
					// once its result arrives.
					if(reportBO.getNeedDelete() == 1)
					{
						// The DAO deletion runs on a new thread, so it stays off the main thread
						// that delivers the broadcast.
						new Thread(){
							public void run() {
								ReportDAO dao = new ReportDAO();
								dao.delReport(reportBO);
							};
						}.start();
					
					}

				}
			}
		};
		registerReceiver(receiver, filterReportService);
	}

	public void buildTitle(String titleStr, boolean showBack, String backString)
	{
		TextView titleText = (TextView) findViewById(R.id.report_title_txt);
		Button backBtn = (Button) findViewById(R.id.report_title_back);
		titleText.setText(titleStr);
		// When shown, the back button simply finishes the activity; backString is not used.
		if (showBack)
		{
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ReportActivity.this.finish();
				}
			});
		} else
			backBtn.setVisibility(View.GONE);
	}

	private void initGallerys()
	{
		// 加载图片列表
		this.showInfImages(reportBO, R.drawable.add_album);

		
		// 注册图片列表上下文菜单
		this.registerForContextMenu(mediaGallery);
		// Every long-pressed grid entry gets the same menu from report_media_gallery;
		// onContextItemSelected decides what the chosen action means for that position.
		mediaGallery.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				getMenuInflater().inflate(R.menu.report_media_gallery, menu);
			}
		});

	}

	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo aInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Without menu info, the position stays 0 and the action applies to the first grid entry.
		int position = 0;
		if (aInfo != null)
		{
			position = aInfo.position;
		}

		// Same position layout as the gallery click handler: photos, sounds, then videos. For
		// example, with imgMax 2 and voiceMax 1, position 4 maps to video index 1. Photo and sound
		// entries are removed without the TYPE_DEFAULT check, because only the video list holds the
		// add tile.
		int imgMax = reportBO.getPhotoList().size();
		int voiceMax = reportBO.getSoundList().size();
		int videoMax = reportBO.getVideoList().size();
		switch (item.getItemId())
		{
		case R.id.report_menuRemoveMedia:
			if (position < imgMax)
			{
				reportUtil.removePhoto(reportBO, mediaGallery, position);
			} else if (position < imgMax + voiceMax)
			{
				position = position - imgMax;
				reportUtil.removeSound(reportBO, mediaGallery, position);
			} else if (position < imgMax + voiceMax + videoMax)
			{
				position = position - imgMax - voiceMax;
				if (reportBO.getVideoList().get(position).getType() == MultimediaBO.TYPE_DEFAULT)
				{
					new AlertDialog.Builder(this).setMessage("这是一张添加操作图片，您不能执行移除操作！").setPositiveButton("确定", null).show();
				} else
				{
					reportUtil.removeVideo(reportBO, mediaGallery, position);
				}
			}
			break;
		case R.id.report_menuDeleteMedia:
			if (position < imgMax)
			{
				reportUtil.deletePhoto(this, reportBO, mediaGallery, position);
			} else if (position < imgMax + voiceMax)
			{
				position = position - imgMax;
				reportUtil.deleteSound(this, reportBO, mediaGallery, position);
			} else if (position < imgMax + voiceMax + videoMax)
			{
				position = position - imgMax - voiceMax;
				if (reportBO.getVideoList().get(position).getType() == MultimediaBO.TYPE_DEFAULT)
				{
					new AlertDialog.Builder(this).setMessage("这是一张添加多媒体的操作图片，您不能执行删除操作！").setPositiveButton("确定", null).show();
				} else
				{
					reportUtil.deleteVideo(this, reportBO, mediaGallery, position);
				}
			}
			break;
		}

		// The media action is done above; the return value comes from the base class.
		return super.onContextItemSelected(item);
	}

	private void initViews()
	{
		locationPickView = (ViewGroup) findViewById(R.id.location_picker_view); // 地址选择

		delLocation = (Button) findViewById(R.id.delete_location);
		editLocation = (Button) findViewById(R.id.edit_location);
		cancelEditLocation = (Button) findViewById(R.id.cancel_edit_location);

		pickView = (ViewGroup) findViewById(R.id.picker_view);

		reportPerson = (EditText) findViewById(R.id.report_name);
		reportPhone = (EditText) findViewById(R.id.report_phone);
		reportDesc = (EditText) findViewById(R.id.report_desc);

		reportDescLeftNO = (TextView) findViewById(R.id.report_desc_leftno);

		reportLocate = (TextView) findViewById(R.id.tool_location);
		reportTakePhoto = (ImageButton) findViewById(R.id.tool_camera);
		reportPhotoAdd = (ImageButton) findViewById(R.id.tool_photo);

		reportSoundrec = (ImageButton) findViewById(R.id.tool_soundrec);
		reportSoundAdd = (ImageButton) findViewById(R.id.tool_soundadd);
		reportVideorec = (ImageButton) findViewById(R.id.tool_videorec);
		reportVideoAdd = (ImageButton) findViewById(R.id.tool_videoadd);

		reportBtn = (Button) findViewById(R.id.report_btn);

		mediaGallery = (XGridView) findViewById(R.id.media_gallery);
		mediaGalleryView = (ViewGroup) findViewById(R.id.media_gallery_view);

		locationDesc = (TextView) findViewById(R.id.location_desc);
		// setOnClickListener further down makes the view clickable again, so taps on the address
		// still reach onClick.
		locationDesc.setClickable(false);

		DatePicker = (TextView) findViewById(R.id.tool_date);

		reportReplyView = (ViewGroup) findViewById(R.id.report_reply_view);
		reportReply = (SwitchButton) findViewById(R.id.report_reply);
		// The switch starts on, so onReport sends FEEDBACK_YES unless the user turns it off.
		reportReply.setChecked(true);
		reportReplyTitle = (TextView) findViewById(R.id.report_reply_title);
		reportReplyTitle.setTextColor(Color.GRAY);
		
		mediaPickView = (ViewGroup) findViewById(R.id.media_picker_view);
		cancelPickMeida = (Button) findViewById(R.id.cancel_add_media);

		meidaContentView = (ViewGroup) findViewById(R.id.media_view);
		toolMedia = (TextView) findViewById(R.id.tool_meida);

		spnMainType = (Spinner) findViewById(R.id.event_maintype);
		spnSubType = (Spinner) findViewById(R.id.event_subtype);
		
		reportLocate.setOnClickListener(this);
		reportTakePhoto.setOnClickListener(this);
		reportSoundrec.setOnClickListener(this);
		reportBtn.setOnClickListener(this);
		reportPhotoAdd.setOnClickListener(this);
		reportVideorec.setOnClickListener(this);
		locationDesc.setOnClickListener(this);
		DatePicker.setOnClickListener(this);
		reportSoundAdd.setOnClickListener(this);
		reportVideoAdd.setOnClickListener(this);
		delLocation.setOnClickListener(this);
		editLocation.setOnClickListener(this);
		cancelEditLocation.setOnClickListener(this);
		cancelPickMeida.setOnClickListener(this);
		toolMedia.setOnClickListener(this);

		// 根据页面使用目的，显示不同子视图、上报内容说明
        switch (pageType)
		{
		case TYPE_REPORT: // 上报
            MonitorStatUtil.updateActiveNum("reportNum");
			reportReplyView.setVisibility(View.VISIBLE);
			successHint = "您的上报已提交成功，我们会尽快处理，谢谢您的参与！";
			reportDesc.setHint("请描述问题发生的地点、情况，并最好添加一张问题相关的图片！");

			locationDesc.setVisibility(View.VISIBLE);  
			mediaGalleryView.setVisibility(View.VISIBLE); // 多媒体
			toolMedia.setVisibility(View.GONE);
			break;
		case TYPE_SUGGEST: // 投诉、建议
            MonitorStatUtil.updateActiveNum("complainNum");
			reportReplyView.setVisibility(View.VISIBLE);
			successHint = "您的建议已提交成功，我们会尽快处理！";
			reportDesc.setHint("请描述您要建议的内容！");

			locationDesc.setVisibility(View.GONE);  
			mediaGalleryView.setVisibility(View.GONE); 
			toolMedia.setVisibility(View.VISIBLE);
			
			break;
		case TYPE_ADVICE: // 咨询
            MonitorStatUtil.updateActiveNum("consultNum");
			reportReplyView.setVisibility(View.VISIBLE);
			successHint = "您的咨询已提交成功，我们会尽快处理！";
			reportDesc.setHint("请描述您要咨询的问题！");

			locationDesc.setVisibility(View.GONE);  
			mediaGalleryView.setVisibility(View.GONE); 
			toolMedia.setVisibility(View.VISIBLE);
			
			break;
		}
		// Fills the main and sub event type spinners from reportBO.
		reportUtil.initSpinners(this, reportBO, null, spnMainType, spnSubType,"");

		// Name and phone are prefilled only when the stored personal record has non-empty values.
		if (infoBO != null && infoBO.getName() != null && !"".equalsIgnoreCase(infoBO.getName()))
		{
			reportPerson.setText(infoBO.getName());
		}
		if (infoBO != null && infoBO.getTelPhone() != null && !"".equalsIgnoreCase(infoBO.getTelPhone()))
		{
			reportPhone.setText(infoBO.getTelPhone());
		}

		// onTextChanged keeps the latest text in tempStr, and afterTextChanged shows its length
		// over a fixed 200; for example, 37 characters show "37/200".
		reportDesc.addTextChangedListener(new TextWatcher()
		{
			CharSequence tempStr = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				tempStr = s; 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// 显示已输入的字符个数
				reportDescLeftNO.setText(tempStr.length() + "/200");
			}
		});

		// "插入位置" is the class-wide marker for "no location". The tool_location handler compares
		// against it and resets to it, so these literals must stay identical.
		locationDesc.setText("插入位置");
		// The shared service from MainActivity may be null; setAutoLocation and the location
		// handlers check for that.
		locateService = MainActivity.locateService;

		// Called after the placeholder is set, so a resolved address replaces it.
		setAutoLocation();
		mediaGallery.clearFocus();
		reportPerson.setFocusableInTouchMode(true); 
		reportPerson.requestFocus(); 
		// Shows the keyboard for the name field after 300 ms, then cancels the timer so its thread
		// ends after the single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				manager = (InputMethodManager) reportPerson.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(reportPerson, 0);
				timer.cancel();
			}
		}, 300);
		
		reportReply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if ( reportReply.isChecked())
				{
					reportReplyTitle.setTextColor(Color.BLUE);
				}else{
					reportReplyTitle.setTextColor(Color.GRAY);
				}
			}
		});
	}

	private void setAutoLocation()
	{
		// When the configured locate city differs from the stored located city code, the address
		// and coordinates come from the stored chosen city. Otherwise they come from the last fix
		// of the location service.
		if (!SysConfig.getNowLocateCitycode().equalsIgnoreCase(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "")))
		{
            // 选择城市不是定位城市
			isLocateCity = false;
			String[] values = SharedPrefTool.getValueArray("SP_CHOOSED_CITY", new String[] { "CHOOSED_CITY_ADDR","CHOOSED_CITY_LATITUDE","CHOOSED_CITY_LONGITUDE"});
			if (values != null)
			{
				locationDesc.setText(values[0]);
				// Stored chosen-city values are used as they are, without 1E6 scaling; a value
				// that does not parse becomes -1.
				reportBO.setLatitude(TypeConvert.parseDouble(values[1], -1));
				reportBO.setLongitude(TypeConvert.parseDouble(values[2], -1));
				reportBO.setAnjianAddr(values[0]);
			}
		}
		else
		{
            // 选择城市是定位城市
            isLocateCity = true;
            if (locateService != null && locateService.getLastLocation() != null)
        	{        		
        		String location = locateService.getLastLocation().getAddrStr(); 
        		// A null or empty address leaves reportBO and the address line unchanged.
        		if (location != null && !"".equalsIgnoreCase(location)){
        			// 地址和经度坐标
        			locationDesc.setText(locateService.getLastLocation().getAddrStr());
        			// Degrees are stored times 1E6; for example, 30.657 becomes 30657000.0. The
        			// location picker result in onActivityResult uses the same scale.
        			reportBO.setLatitude(locateService.getLastLocation().getLatitude() * 1E6);
        			reportBO.setLongitude(locateService.getLastLocation().getLongitude() * 1E6);
        			reportBO.setAnjianAddr(locateService.getLastLocation().getAddrStr());
        	        // 区域、街道
        			reportBO.setDistrict(locateService.getLastLocation().getDistrict());
        			reportBO.setStreet(locateService.getLastLocation().getStreet());
        		}
        		
        	}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.report_btn: // 上报按钮
			report();
			break;
		case R.id.tool_date: // 日期按钮
			selectDateTime();
			break;
		case R.id.tool_location: // 定位按钮
			// 询问是否将位置插入问题描述
			AlertDialog ad = new AlertDialog.Builder(this).setMessage("是否插入位置信息到问题描述中？").setPositiveButton("是", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					String descStr = reportDesc.getText().toString();
                    String currentAdd = locationDesc.getText().toString();

					// The address is looked up again only when none is shown. This branch compares
					// the current and senior city codes with the located city, and uses the chosen
					// city only when both differ from it.
					if (currentAdd == null || "".equalsIgnoreCase(currentAdd) || currentAdd.equalsIgnoreCase("插入位置"))
					{
						if(!SysConfig.getNowcitycode().equalsIgnoreCase(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "")) && !SysConfig.getNowSeniorCityCode().equalsIgnoreCase(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "")))
						{
							// 取选择城市
							String[] values = SharedPrefTool.getValueArray("SP_CHOOSED_CITY", new String[] { "CHOOSED_CITY_ADDR","CHOOSED_CITY_LATITUDE","CHOOSED_CITY_LONGITUDE"});
							if (values != null && values[0] != null && !(values[0].equals("")))
							{
								locationDesc.setText(values[0]);
								reportBO.setLatitude(TypeConvert.parseDouble(values[1], -1));
								reportBO.setLongitude(TypeConvert.parseDouble(values[2], -1));
								reportBO.setAnjianAddr(values[0]);
							}
							else
							{
								locationDesc.setText("插入位置");
								reportBO.setAnjianAddr("");
							}

						}
						else
						{
								if (locateService == null || locateService.getLastLocation()==null||locateService.getLastLocation().getAddrStr()==null )
								{
									locationDesc.setText("插入位置");
									reportBO.setAnjianAddr("");
								}
								else
								{
									locationDesc.setText(locateService.getLastLocation().getAddrStr());
									reportBO.setLatitude(locateService.getLastLocation().getLatitude() * 1E6);
									reportBO.setLongitude(locateService.getLastLocation().getLongitude() * 1E6);
									reportBO.setAnjianAddr(locateService.getLastLocation().getAddrStr());
									reportBO.setDistrict(locateService.getLastLocation().getDistrict());
									reportBO.setStreet(locateService.getLastLocation().getStreet());
								}
						}
					}

					// The appended text is whatever the address line now shows, and that includes
					// the placeholder when no address could be found.
					String address = locationDesc.getText().toString();
					String s;
					if (descStr != null && !"".equalsIgnoreCase(descStr))
					{
						// The two strings are joined without a separator; for example, "Broken
						// lamp" plus "X Road" gives "Broken lampX Road".
						s = descStr + address;
					} else
						s = address;
					reportDesc.setText(s);
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).create();
			ad.show();

			break;
		case R.id.tool_meida: // 多媒体按钮
			openMediaPick();
			break;
		case R.id.location_desc: // 显示地址，点击弹出编辑框
			// 弹出 删除当前地点  编辑当前地点 的动画
			showPickView(pickView, locationPickView);
			locationPickView.setVisibility(View.VISIBLE);

			break;
		case R.id.delete_location:// 位置删除
			locationPickView.setVisibility(View.GONE);
			locationDesc.setText("插入位置");
			if(reportBO != null)
			{
				// Zero coordinates count as "no location": onReport calls setAutoLocation again
				// when either coordinate is 0.
				reportBO.setLatitude(0);
				reportBO.setLongitude(0);	
				reportBO.setAnjianAddr("");
			}
			
			break;
		case R.id.edit_location:// 位置编辑
			locationPickView.setVisibility(View.GONE);
			Intent intent = new Intent(this, ChooseLocActivity.class);
			if(reportBO != null)
			{
				String point[] = new String[3];
				// The stored 1E6-scaled values are passed truncated to whole numbers; for example,
				// 30657000.7 becomes "30657000". The picked place comes back under REQUEST_LOCATE
				// in onActivityResult.
				point[0]=""+((int)reportBO.getLatitude()); //纬度
				point[1]=""+((int)reportBO.getLongitude()); // 经度
				point[2] = reportBO.getAnjianAddr(); // 地址
				intent.putExtra("location", point);
			}
			startActivityForResult(intent, ReportUtil1.REQUEST_LOCATE);
			break;
			
		case R.id.cancel_edit_location: // 取消
			hidePickView(pickView, locationPickView);
			break;
		case R.id.tool_camera: // 照相按钮
			// Every media button hides an open media picker at once, without animation, before
			// starting its capture or pick; results arrive in onActivityResult.
			if (mediaPickView.getVisibility() == View.VISIBLE)
				mediaPickView.setVisibility(View.GONE);
			reportUtil.takePhoto(this, ReportUtil1.TAKE_PHOTO_FROM_CAMERA);
			break;
		case R.id.tool_photo: // 图片按钮
			if (mediaPickView.getVisibility() == View.VISIBLE)
				mediaPickView.setVisibility(View.GONE);
			reportUtil.addMedia(this, ReportUtil1.ADD_PHOTO, MultimediaBO.TYPE_PHOTO);
			break;
		case R.id.cancel_add_media: // 取消
			hidePickView(meidaContentView, mediaPickView);

			break;
		case R.id.tool_soundrec: // 录音按钮
			if (mediaPickView.getVisibility() == View.VISIBLE)
				mediaPickView.setVisibility(View.GONE);
			reportUtil.recordSound(this);
			break;

		case R.id.tool_videorec: // 录像按钮
			if (mediaPickView.getVisibility() == View.VISIBLE)
				mediaPickView.setVisibility(View.GONE);
			reportUtil.takeVideo(this);
			break;
		case R.id.tool_soundadd: // 音频按钮
			if (mediaPickView.getVisibility() == View.VISIBLE)
				mediaPickView.setVisibility(View.GONE);
			reportUtil.addSound(this);
			break;
		case R.id.tool_videoadd: // 视频按钮
			if (mediaPickView.getVisibility() == View.VISIBLE)
				mediaPickView.setVisibility(View.GONE);
			reportUtil.addMedia(this, ReportUtil1.ADD_VIDEO, MultimediaBO.TYPE_VIDEO);
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open location picker first, then an open media picker, and only then
		// leaves the page.
		if (locationPickView.getVisibility() == View.VISIBLE)
		{
			locationPickView.setVisibility(View.GONE);
		} else if (mediaPickView.getVisibility() == View.VISIBLE)
		{
			mediaPickView.setVisibility(View.GONE);
		} else
			super.onBackPressed();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/***
	 * 开始上报
	 */
	private void report()
	{
		if (isInputValid())
		{
			// Uses the personal record loaded in onCreate for the certificate number.
			if (infoBO != null)
				reportBO.setCertificateNO(infoBO.getCertificateNo());
			String phoneText = reportPhone.getText().toString();
			InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
			// A fresh query (this local infoBO hides the field of the same name) supplies the
			// stored phone; phone stays "" when there is no record or no number.
			InfoPersonalBO infoBO = infoPersonDao.queryCurinfoPersonal();
			String phone = "";
			if (infoBO != null && infoBO.getTelPhone() != null && !"".equalsIgnoreCase(infoBO.getTelPhone()))
				phone = infoBO.getTelPhone();
			// When media files are missing, the user confirms that first and then goes straight to
			// submission, without the traffic warning. Stage STAGE_UPLOADED with newly added media also asks
			// whether to append it.
			int noExists = reportBO.getMissMediaCount();
			if (noExists > 0)
			{
				String warning = "丢失" + String.valueOf(noExists) + "个多媒体文件,是否继续上报？";
				DialogInterface.OnClickListener btnOk = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int witch)
					{
						if(reportBO.getStage() == PublicReportBO.STAGE_UPLOADED && reportBO.getPhotoAddListCount() + reportBO.getSoundAddListCount() + reportBO.getVideoAddListCount() > 0)
						{
							//弹出是否，要上报新增的多媒体
							MessageBox.showMessage(ReportActivity.this, "是否要追加上报多媒体？",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doReport();
								}
							},null);
						}
						else
						{
							doReport();
						}
						
					}
				};
				MessageBox.showMessage(this, warning, btnOk, null);
			}
			else
			{
				// 判断是否需要上报新多媒体信息，是的话，需要弹出
				if(reportBO.getStage() == PublicReportBO.STAGE_UPLOADED && reportBO.getPhotoAddListCount() + reportBO.getSoundAddListCount() + reportBO.getVideoAddListCount() > 0)
				{
					//弹出是否，要上报新增的多媒体
					MessageBox.showMessage(this, "是否要追加上报多媒体？",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doReport();
						}
					},null);
				}
				else
				{
					doWarningReport();
				}		
			}
			
			
			// Runs as soon as the dialogs above are shown, whether or not the user confirms. With
			// no stored phone, any entered phone differs from "" and triggers a login.
			if (phoneText != null && phone != null && !phoneText.equalsIgnoreCase(phone))
				LoginDao.login(this);// 重新登陆
		}
	}

	/**
	 * 流量警告，确定是否上报
	 */
	private void doWarningReport()
	{
		// getMediaSize is placed in the text as it is, without further formatting.
		MessageBox.showMessage(this, "您本次提交问题大约会消耗流量" + reportBO.getMediaSize() + ",是否确认提交？", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int witch)
			{
				doReport();
			}
		}, null);
	}

	/**
	 * 上报
	 */
	private void doReport()
	{
		// 检查多媒体文件的大小，上报
		for (int i = 0; i < reportBO.getPhotoList().size(); i++)
		{
			// The first oversized photo shows one dialog and returns, so onReport runs at most
			// once: from "确定" here, or directly when no photo is oversized. "取消" does nothing.
			if (FileUtil.checkFileSize(reportBO.getPhotoList().get(i).getFile()) == false)
			{
				MessageBox.showMessage(this, "您选择的单张图片大小超过" + SysConfig.getPhotoLimitSize() + "KB，可能导致上传不成功，请调整相机分辨率。点击“确定”继续上传，点击“取消”放弃上传。", 
						new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onReport();
								}
							}, new  DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
				return;
			}
		}
		onReport();
	}

	/**
	 * 判断输入是否合法，同时弹出相应Toast..
	 * 
	 * @return
	 */
	private boolean isInputValid()
	{
		boolean valid = false;

		// Checks run in a fixed order and stop at the first failure, which shakes that field and
		// shows a toast.
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		if ("".equals(reportPerson.getText().toString().trim()))
		{
			reportPerson.startAnimation(shake);
			Toast.makeText(this, R.string.report_name_miss, Toast.LENGTH_LONG).show();
		} 
		else if(reportPerson.getText().toString().trim().length() < 2)
		{
			reportPerson.startAnimation(shake);
			Toast.makeText(this, R.string.report_name_invalid, Toast.LENGTH_LONG).show();
		}
		else if ("".equals(reportPhone.getText().toString().trim()))
		{
			reportPhone.startAnimation(shake);
			Toast.makeText(this, R.string.report_phone_miss, Toast.LENGTH_LONG).show();
		} 
		else if(!RegularExpression.isTeleNo(reportPhone.getText().toString().trim()))
		{
			reportPhone.startAnimation(shake);
			Toast.makeText(this, R.string.report_phone_invalid, Toast.LENGTH_LONG).show();
		}
		else if ("".equals(reportDesc.getText().toString().trim()))
		{
			reportDesc.startAnimation(shake);
			Toast.makeText(this, R.string.report_desc_miss, Toast.LENGTH_LONG).show();
		} 
		else if (((pageType == TYPE_REPORT || pageType==TYPE_ADVICE) ? reportBO.getPhotoList().size() == 0 : false))
		{
			// 缺少图片时提示
			Toast.makeText(this, R.string.report_photo_miss, Toast.LENGTH_LONG).show();
			valid = true;// 还是可以继续
		} 
		else
		{
			valid = true;
		}

		return valid;
	}

	/**
	 * 上报方法
	 */
	public void onReport()
	{
		// Clears any delete mark left by an earlier cancelled attempt, so the receiver does not
		// delete this submission.
		reportBO.setNeedDelete(0);// 否
		
		String[] keys = {"USER_INFO_NAME","USER_INFO_PHONE"};
		String[] values = {reportPerson.getText().toString(),reportPhone.getText().toString()};
		// The name and phone are kept in SP_USER_INFO for later use.
		SharedPrefTool.setValueArray("SP_USER_INFO", keys, values);

		// 内容
		reportBO.setContent(reportDesc.getText().toString());
		reportBO.setPersonName(reportPerson.getText().toString());
		reportBO.setCellPhone(reportPhone.getText().toString());
		
		// If either coordinate is 0, for example after the address was deleted, location is
		// resolved again, which may also refill the address line.
		if(reportBO.getLatitude() == 0 || reportBO.getLongitude()==0){
			setAutoLocation();
		}
		
		// 是否回复
		reportBO.setIsFeedback(reportReply.isChecked() ? PublicReportBO.FEEDBACK_YES : PublicReportBO.FEEDBACK_NO);
		// 生成唯一标示，生成方式（手机号+年月日时分秒+4位随机数）
		if (reportBO.getUniqueID() == null || "".equalsIgnoreCase(reportBO.getUniqueID())
				|| !reportBO.getUniqueID().contains(reportPhone.getText().toString()))
		{		
			// The ID is the phone, a 12-digit yyMMddHHmmss time and a zero-padded 4-digit random
			// number; a random 42 becomes "0042".
			reportBO.setUniqueID(reportPhone.getText().toString() + new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%04d", new Random().nextInt(10000)));
		}

		reportdialog = new ProgressDialog(this);
		reportdialog.setTitle("请稍候...");
		reportdialog.setMessage("正在上报,请稍候...");

		// Cancelling marks the case for deletion and sets STAGE_ERROR. Dismissing the dialog makes
		// the receiver skip the outcome dialogs and delete the case instead.
		reportdialog.setButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 取消时标记案件待删除
				reportBO.setNeedDelete(1);
				reportBO.setStage(PublicReportBO.STAGE_ERROR);
				dialog.dismiss();
			}
		});
		
		// The dialog is shown before reportALL starts, so it is still showing when the receiver
		// checks isShowing on the result.
		reportdialog.show();
		// 提交事件
		ReportDAO dao = new ReportDAO();
		dao.reportALL(reportBO, this);
	}

	/**
	 * 多媒体选择组件返回
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data)
	{
		// Cancelled or failed pickers are ignored. Any exception while taking a result is logged
		// with its message only.
		if (resultCode == RESULT_OK)
		{
			try
			{

				switch (requestCode)
				{
				// Codes TAKE_PHOTO_FROM_CAMERA and ADD_PHOTO come from takePhoto(this,
				// TAKE_PHOTO_FROM_CAMERA) and addMedia(this, ADD_PHOTO, TYPE_PHOTO), and code ADD_VIDEO
				// comes from addMedia(this, ADD_VIDEO, TYPE_VIDEO). These values must stay in step
				// with those calls.
				case ReportUtil1.TAKE_PHOTO_FROM_CAMERA:
				case ReportUtil1.ADD_PHOTO:
					// 图片
					reportUtil.addPhotoResult(this, requestCode, data, reportBO, mediaGallery, mediaGalleryView);

					break;

				case ReportUtil1.RECORD_SOUND:
				case ReportUtil1.ADD_SOUND:
					// 音频
					reportUtil.addSoundResult(this, requestCode, data, reportBO, mediaGallery, mediaGalleryView);
					break;
				case ReportUtil1.TAKE_VIDEO_FROM_CAMERA:
				case ReportUtil1.ADD_VIDEO:
					// 视频
					reportUtil.addVideoResult(this, requestCode, data, reportBO, mediaGallery, mediaGalleryView);
					break;
				default:
					// The location request code is handled in default, so it must differ from
					// TAKE_PHOTO_FROM_CAMERA, ADD_PHOTO, RECORD_SOUND, ADD_SOUND, TAKE_VIDEO_FROM_CAMERA
					// and ADD_VIDEO, or it would be taken as a media result.
					if (requestCode == ReportUtil1.REQUEST_LOCATE)
					{
						// 将地址填入输入框
						boolean delete = data.getBooleanExtra("delete", false);
						// A delete result only resets the address line to the placeholder; the
						// coordinates and address in reportBO are left as they were.
						if (delete)
						{
							locationDesc.setText("插入位置");
						} else
						{
							// The picker returns degrees, which are scaled by 1E6 like the other
							// location sources. The extra keys read here ("latitude",
							// "longtitude", "addressDesc", "district", "street") must match what
							// the picker puts.
							reportBO.setLatitude(data.getDoubleExtra("latitude", 0) * 1E6);
							reportBO.setLongitude(data.getDoubleExtra("longtitude", 0) * 1E6);
							reportBO.setAnjianAddr(data.getStringExtra("addressDesc"));

							locationDesc.setText(data.getStringExtra("addressDesc"));
							reportBO.setDistrict(data.getStringExtra("district"));
							reportBO.setStreet(data.getStringExtra("street"));
						}
					}

					break;
				}
			} catch (Exception e)
			{
				Logger.error(TAG, e.getMessage());
			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The form data is stored under "reportBO", the key initDataAndConfig reads after
		// recreation. reportUtil saves its own state into the same bundle.
		outState.putSerializable("reportBO", reportBO);
		outState.putBoolean("isDisable", true);
		reportUtil.saveInstanceState(outState);
	}

	public void popUpSoftInput(EditText et)
	{
		// Clearing focus before requesting it again forces a new focus change; the keyboard is
		// then shown after 200 ms.
		et.clearFocus();
		et.requestFocus();
		// 延时弹出软键盘
		et.postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(reportDesc, 0);
			}
		}, 200);
	}

	public void showInfImages(PublicReportBO reportbo, int defaultResID)
	{
		// Resets the selected entry, so no earlier selection survives a rebuild.
		indexImgshow = 0;
		// TYPE_DEFAULT marks the "add media" tile. It is appended to the end of the video list, so it
		// always sits last in the gallery. The click handler opens the picker for it, and the
		// context menu refuses to remove or delete it.
		if (reportBO.getVideoList().isEmpty() || reportBO.getVideoList().get(reportBO.getVideoList().size() - 1).getType() != MultimediaBO.TYPE_DEFAULT)
		{
			reportBO.getVideoList().add(new MultimediaBO("", MultimediaBO.TYPE_DEFAULT, true));
		}
		// On non-report pages a gallery holding only the add tile, a total of one entry, is
		// hidden; for example, a suggestion page with no media.
		if (pageType != TYPE_REPORT && (reportBO.getVideoList().size() + reportBO.getSoundList().size() + reportBO.getPhotoList().size() == 1)){
			mediaGalleryView.setVisibility(View.GONE);
		}
		// The adapter gets the reportbo parameter, while the add-tile check above uses the field;
		// initGallerys passes the field, so both are the same object.
		imgAdapter = new MediaAdapter(this, reportbo, defaultResID);
		mediaGallery.setAdapter(imgAdapter);
		// A transparent selector hides the grid's default press highlight.
		mediaGallery.setSelector(new ColorDrawable(0x00000000));

		imgAdapter.notifyDataSetChanged();
		mediaGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// 按位置依次为图片、音频、视频
				int imgMax = reportbo.getPhotoList().size();
				int voiceMax = reportbo.getSoundList().size();
				int videoMax = reportbo.getVideoList().size();

				indexImgshow = position;
				imgAdapter.setSelectedPosition(indexImgshow);
				imgAdapter.notifyDataSetChanged();

				if (position < imgMax)
				{
					try
					{
						FileUtil.viewPhoto(ReportActivity.this,  reportBO.getPhotoList().get(position).getFile());
					} catch (NullPointerException ex)
					{
						Logger.error(TAG,"click photo item",ex);
					}
				} else if (position < imgMax + voiceMax)
				{
					position = position - imgMax;
					try
					{
						FileUtil.playSound(ReportActivity.this, reportbo.getSoundList().get(position).getFile());
					} catch (NullPointerException ex)
					{
						Logger.error(TAG,"click sound item",ex);
					}
				} else if (position < imgMax + voiceMax + videoMax)
				{
					position = position - imgMax - voiceMax;
					try
					{
						// Tapping the trailing add tile opens the media picker instead of playing
						// anything.
						if (reportBO.getVideoList().get(position).getType() == MultimediaBO.TYPE_DEFAULT)
							openMediaPick();
						else
						FileUtil.playVideo(ReportActivity.this, reportBO.getVideoList().get(position).getFile());
					} catch (NullPointerException ex)
					{
						Logger.error(TAG,"click video item",ex);
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy()
	{
		unregisterForContextMenu(mediaGallery);
		// The receiver is set to null after unregistering, so it is never unregistered twice.
		if (receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void showPickView(final ViewGroup pickcontentView, final ViewGroup pickView)
	{
		// Plays pick_out on the content container and makes the picker visible when the animation
		// ends.
		Animation pickin = AnimationUtils.loadAnimation(this, R.anim.pick_out);
		pickcontentView.startAnimation(pickin);
		pickin.setAnimationListener(new Animation.AnimationListener()
		{// 用来监听动画播放的状态。
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			public void onAnimationEnd(Animation animation){pickView.setVisibility(View.VISIBLE);}
		});
	}

	private void hidePickView(final ViewGroup pickcontentView, final ViewGroup pickView)
	{
		// Plays pick_in on the content container and hides the picker when the animation ends.
		Animation pickin = AnimationUtils.loadAnimation(this, R.anim.pick_in);
		pickcontentView.startAnimation(pickin);
		pickin.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation){}
			public void onAnimationRepeat(Animation animation){}
			public void onAnimationEnd(Animation animation){pickView.setVisibility(View.GONE);}
		});
	}

	private void openMediaPick()
	{
		showPickView(meidaContentView, mediaPickView);
		// The picker is made visible at once as well, so it does not wait for the animation to
		// end.
		mediaPickView.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击空白时隐藏输入法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Only touch-down events are checked, and the event is always passed on to the normal
		// dispatch afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev))
			{
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event)
	{
		if (v != null && (v instanceof EditText))
		{
			int[] l =
			{0, 0};
			v.getLocationInWindow(l);
			// The bounds are exclusive. For a field at left 20 and top 100 that is 300 by 50, only
			// 20 < x < 320 and 100 < y < 150 count as inside, and a touch exactly on the edge
			// hides the keyboard.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
			{
				// 点击EditText的事件，忽略它。
				return false;
			} else
			{
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	private void hideSoftInput(IBinder token)
	{
		// Without a window token there is nothing to hide. HIDE_NOT_ALWAYS leaves a keyboard that
		// was opened explicitly.
		if (token != null)
		{
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 时间选择器
	 */
	private void selectDateTime()
	{
		// hasTime is fixed to true, so the picker always offers hours and minutes.
		boolean hasTime = true;
		
		View timepickerview = LayoutInflater.from(this)  
	            .inflate(R.layout.timepicker, null);  
	    final WheelMain wheelMain = new WheelMain(timepickerview, hasTime);  
        wheelMain.screenheight = PublicInspectApp.getScreenHeight();  

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        
         if (hasTime)
         {
      	   wheelMain.initDateTimePicker(year, month,day, hour, min);
         }
         else
         {
      	   wheelMain.initDateTimePicker(year, month, day);
         } 
	    new AlertDialog.Builder(this)
			.setTitle("选择时间") 
			.setView(timepickerview) 
			.setPositiveButton("确定", new DialogInterface.OnClickListener() 
			{ 
				public void onClick(DialogInterface dialog, int which) 
				{ 
					String dateStr = wheelMain.getTime();
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						// The picker text is expected as "yyyy-MM-dd HH:mm", and ":00" is added so
						// it parses with seconds.
						Date chooseDate = simpleDateFormat.parse(dateStr+":00");
						Date systemDate = new Date();
						//如果选择时间大于当前时间，结果为1
						if(chooseDate.compareTo(systemDate) > 0)
						{
							//默认时间为当前时间
							dateStr = simpleDateFormat.format(new Date());
							// A time in the future is replaced by the current time cut at its last
							// colon; for example, "12:30:45" becomes "12:30".
							dateStr = dateStr.substring(0, dateStr.lastIndexOf(":"));
						}						
					} catch (ParseException e) {
						// On a parse failure the picker text is inserted unchanged.
						e.printStackTrace();
					}
					String desStr = reportDesc.getText().toString();
					// 光标位置限制在文本范围内
					int index = Math.max(0, Math.min(reportDesc.getSelectionStart(), desStr.length()));
					String desc = new StringBuffer(desStr).insert(index,dateStr).toString();
					reportDesc.setText(desc);
					reportDesc.requestFocus();
					// After the insert the cursor moves to the end of the whole description, not
					// to the end of the inserted time.
					reportDesc.setSelection(desc.length());
				} 
			}) 
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{ 
				@Override 
				public void onClick(DialogInterface dialog, int which)
				{ 
				} 
			}).show();
	}
}
