/*
 * Lets the user compose and submit an advert with a title, content, contact name and phone, and
 * photos from the camera or album. onCreate builds the page in a fixed order: it restores or
 * creates the AdvertBO that holds the draft, prefills the contact fields from stored personal
 * info, sets up the photo grid and registers a receiver for the upload result. Submitting runs
 * isInputValid, then a traffic confirmation, then onReport, which copies the fields into the
 * AdvertBO and passes it to AdvertDAO.reportALL while a progress dialog is shown. The result
 * broadcast closes that dialog and shows success or failure. showInfImages appends a TYPE_DEFAULT
 * placeholder to the photo list to act as the add button, and the grid click and context-menu
 * handlers treat the last position as that placeholder.
 */
package cn.com.pelrara.publicinspectcd.advert;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.advert.adapter.AdMediaAdapter;
import cn.com.pelrara.publicinspectcd.advert.util.AdvertUtil;
import cn.com.pelrara.publicinspectcd.generalsearch.LocateService;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.report.ReportDAO;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.MessageBox;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.constance.Format;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.SwitchButton;
import cn.com.pelrara.publicinspectcd.widget.XGridView;
import cn.com.pelrara.publicinspectcd.widget.datetimepicker.WheelMain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AdvertAddActivity extends BaseActivity implements View.OnClickListener
{
	private String TAG = "[ReportActivity]";
	/**
	 * Read from the "item" intent extra in onCreate, with 0 when the extra is absent.
	 */
	private int item = 0;
	/**
	 * The three page types pick the hints, visible sections and monitor counter in initViews;
	 * onCreate always sets TYPE_REPORT, so only that branch runs here.
	 */
	public static final int TYPE_REPORT = 1; // 发布广告
	public static final int TYPE_SUGGEST = 2;
	public static final int TYPE_ADVICE = 3;
	// 节点pageType,来区别上报页面

	private int pageType = 0;
	private String title = "";
	/**
	 * Message for the success dialog, chosen by page type in initViews and shown by the result
	 * receiver.
	 */
	private String successHint = "";
	// report Button
	Button reportBtn;
	public static final SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMD_EN.toString());
	ViewGroup meidaContentView;
	ViewGroup locationPickView;
	// editText
	private AdvertUtil reportUtil;
	EditText reportDesc;
	TextView reportDescLeftNO;
	// tool button
	ImageButton reportLocate;
	ImageButton reportTakePhoto;
	ImageButton reportPhotoAdd;

	TextView locationDesc;
	private EditText reportPerson;
	private EditText reportPhone;
	Button editLocation;
	Button delLocation;
	Button cancelEditLocation;
	private boolean isLocateCity;

	ProgressDialog reportdialog;
	public LocateService locateService;

	/**
	 * The draft being edited: its fields are filled from the form in onReport, and its photo list
	 * backs the media grid and is saved across recreation in onSaveInstanceState.
	 */
	private AdvertBO reportBO;

	InputMethodManager manager;
	private BroadcastReceiver receiver;
	ImageButton toolMedia;
	ViewGroup mediaPickView;
	ViewGroup pickView;
	Button cancelPickMeida;
	private ImageButton DatePicker;

	SwitchButton reportReply;
	TextView reportReplyTitle;
	ViewGroup reportReplyView;
	XGridView mediaGallery;

	ViewGroup mediaGalleryView;
	private AdMediaAdapter imgAdapter = null;
	/**
	 * Last clicked grid position, handed to the adapter as the selected item; showInfImages resets
	 * it to 0 whenever the grid is rebuilt.
	 */
	private int indexImgshow = 0;
	private Spinner spnMainType;
	private Spinner spnSubType;
	EditText et_ad_title;
	private LinearLayout ll_tel;

	private InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
	private InfoPersonalBO infoBO = new InfoPersonalBO();
	private LocationManager locationManager;

	public Calendar date = Calendar.getInstance(Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_add);
		// The order of these calls matters: reportUtil must exist before initDataAndConfig
		// restores its state, reportBO must exist before initGallerys binds it to the grid, and
		// infoBO must be loaded before initViews prefills the name and phone.
		item = this.getIntent().getIntExtra("item", 0);
		pageType = TYPE_REPORT;
		title = "发布广告";

		buildTitle(title, true, "");
		this.reportUtil = new AdvertUtil();
		initDataAndConfig(savedInstanceState);
		infoBO = infoPersonDao.queryCurinfoPersonal();
		initViews();
		initGallerys();
		registerReceivers();
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS是否可用
		if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && pageType != TYPE_ADVICE)
		{
			Toast.makeText(AdvertAddActivity.this, Html.fromHtml(getString(R.string.location_service_gps_disabled)), Toast.LENGTH_LONG).show();
			Intent intentGps = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			intentGps.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentGps);
		}
	}

	protected void initDataAndConfig(Bundle savedInstanceState)
	{
		Object object = null;
		if (savedInstanceState != null)
		{
			// restore reportBO
			object = savedInstanceState.getSerializable("reportBO");
			reportUtil.restoreInstanceState(savedInstanceState);
		}

		// A restored draft still holds the placeholder that showInfImages appended before the
		// state was saved, so the trailing TYPE_DEFAULT entry is dropped here; otherwise
		// initGallerys would add a second add button.
		if (object != null)
		{
			reportBO = (AdvertBO) object;
			int last = reportBO.getPhotoList().size() - 1;
			if (last >= 0 && reportBO.getPhotoList().get(last).getType() == MultimediaBO.TYPE_DEFAULT)
			{
				reportBO.getPhotoList().remove(last);
			}
		}
		else
		{
			reportBO = new AdvertBO();
		}
	}

	private void registerReceivers()
	{
		// report service
		IntentFilter filterReportService = new IntentFilter();
		filterReportService.addAction(AdvertDAO.BROADCAST_REPORT_RESULT);
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				// Results are acted on only while the progress dialog is showing, so a result that
				// arrives after the user pressed Cancel in onReport is ignored.
				if (ReportDAO.BROADCAST_REPORT_RESULT.equalsIgnoreCase(action) && reportdialog != null && reportdialog.isShowing())
				{
					reportdialog.dismiss();
					boolean success = intent.getBooleanExtra("result", false);
					if (success)
					{
						// On success the dialog's OK button also closes this activity; on failure
						// only the dialog closes, so the draft stays for another try.
						new AlertDialog.Builder(AdvertAddActivity.this).setMessage(successHint).setPositiveButton("确定", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								finish();
							}
						}).create().show();
					}
					else
					{
						new AlertDialog.Builder(AdvertAddActivity.this).setMessage("提交失败，请重新发布").setPositiveButton("确定", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).create().show();
					}
				}
			}
		};
		// Unregistered in onDestroy.
		registerReceiver(receiver, filterReportService);
	}

	public void buildTitle(String titleStr, boolean showBack, String backString)
	{
		// Expects the layout to contain both title views; the back button, when shown, simply
		// finishes the activity.
		TextView titleText = (TextView) this.findViewById(R.id.report_title_txt);
		Button backBtn = (Button) this.findViewById(R.id.report_title_back);
		titleText.setText(titleStr);
		if (showBack)
		{
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
		else
		{
			backBtn.setVisibility(View.GONE);
		}
	}

	private void initGallerys()
	{
		showInfImages(reportBO, R.drawable.add_album);

		// The context menu offers remove and delete for a long-pressed grid item;
		// onContextItemSelected handles both.
		registerForContextMenu(mediaGallery);
		mediaGallery.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
		{

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				AdvertAddActivity.this.getMenuInflater().inflate(R.menu.report_media_gallery, menu);
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Falls back to position 0 when the menu carries no adapter info.
		int position = 0;
		if (menuInfo != null)
		{
			position = menuInfo.position;
		}
		// Real photos only: the type-100 entry that showInfImages appends stays last.
		int imgMax = this.reportBO.getPhotoList().size() - 1;
		switch (item.getItemId())
		{
		case R.id.report_menuRemoveMedia:
			// remove
			if (position < imgMax)
			{
				reportUtil.removePhoto(reportBO, mediaGallery, position);
			}
			else if(position == imgMax) {
				new AlertDialog.Builder(this).setMessage("这是一张添加操作图片，您不能执行移除操作！").setPositiveButton("确定", null).show();
			}
			break;
		case R.id.report_menuDeleteMedia:
			// delete
			if (position < imgMax)
			{
				reportUtil.deletePhoto(this, reportBO, mediaGallery, position);
			}
			else if(position == imgMax) {
				new AlertDialog.Builder(this).setMessage("这是一张添加多媒体的操作图片，您不能执行删除操作！").setPositiveButton("确定", null).show();
			}
			break;
		}
		// The superclass is called whichever item was chosen, so this method never reports the
		// item as consumed on its own.
		return super.onContextItemSelected(item);
	}

	private void initViews()
	{
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		locationPickView = (ViewGroup) findViewById(R.id.location_picker_view);
		delLocation = (Button) findViewById(R.id.delete_location);
		editLocation = (Button) findViewById(R.id.edit_location);
		cancelEditLocation = (Button) findViewById(R.id.cancel_edit_location);
		pickView = (ViewGroup) findViewById(R.id.picker_view);
		et_ad_title = (EditText) findViewById(R.id.et_ad_title);
		reportPerson = (EditText) findViewById(R.id.report_name);
		reportPhone = (EditText) findViewById(R.id.report_phone);
		reportDesc = (EditText) findViewById(R.id.et_ad_content);
		reportDescLeftNO = (TextView) findViewById(R.id.report_desc_leftno);
		reportLocate = (ImageButton) findViewById(R.id.tool_location);
		reportTakePhoto = (ImageButton) findViewById(R.id.tool_camera);
		reportPhotoAdd = (ImageButton) findViewById(R.id.tool_photo);

		reportBtn = (Button) findViewById(R.id.report_btn);
		mediaGallery = (XGridView) findViewById(R.id.media_gallery);
		mediaGalleryView = (ViewGroup) findViewById(R.id.media_gallery_view);

		locationDesc = (TextView) findViewById(R.id.location_desc);
		// 设置不可点击
		locationDesc.setClickable(false);

		DatePicker = (ImageButton) findViewById(R.id.tool_date);

		// reply to user
		reportReplyView = (ViewGroup) findViewById(R.id.report_reply_view);
		reportReply = (SwitchButton) findViewById(R.id.report_reply);

		reportReply.setChecked(true);
		reportReplyTitle = (TextView) findViewById(R.id.report_reply_title);
		reportReplyTitle.setTextColor(Color.GRAY);

		// media
		mediaPickView = (ViewGroup) findViewById(R.id.media_picker_view);
		cancelPickMeida = (Button) findViewById(R.id.cancel_add_media);
		meidaContentView = (ViewGroup) findViewById(R.id.media_view);
		toolMedia = (ImageButton) findViewById(R.id.tool_meida);

		this.spnMainType = (Spinner) findViewById(R.id.event_maintype);
		this.spnSubType = (Spinner) findViewById(R.id.event_subtype);

		reportLocate.setOnClickListener(this);
		reportTakePhoto.setOnClickListener(this);
		reportBtn.setOnClickListener(this);
		reportPhotoAdd.setOnClickListener(this);
		locationDesc.setOnClickListener(this);
		DatePicker.setOnClickListener(this);

		delLocation.setOnClickListener(this);
		editLocation.setOnClickListener(this);
		cancelEditLocation.setOnClickListener(this);
		cancelPickMeida.setOnClickListener(this);
		toolMedia.setOnClickListener(this);
		// Each page type counts one use under its own monitor key and sets which of the reply
		// switch, location, media grid and media tool button are shown.
		switch (pageType)
		{
		case TYPE_REPORT:
			MonitorStatUtil.updateActiveNum("reportNum");
			reportReplyView.setVisibility(View.GONE);
			successHint = "您的广告已经发布成功，我们会尽快审核，谢谢您的参与！";
			reportDesc.setHint("请填写广告内容");
			locationDesc.setVisibility(View.VISIBLE);
			mediaGalleryView.setVisibility(View.VISIBLE);
			toolMedia.setVisibility(View.GONE);
			break;
		case TYPE_SUGGEST:
			MonitorStatUtil.updateActiveNum("complainNum");
			reportReplyView.setVisibility(View.VISIBLE);
			successHint = "您的投诉已提交成功，我们会尽快处理！";
			reportDesc.setHint("请详细描述事件发生的时间、地点、内容和投诉对象，以便于我们进行调查！");
			locationDesc.setVisibility(View.GONE);
			mediaGalleryView.setVisibility(View.GONE);
			toolMedia.setVisibility(View.VISIBLE);
			break;
		case TYPE_ADVICE:
			MonitorStatUtil.updateActiveNum("consultNum");
			reportReplyView.setVisibility(View.GONE);
			successHint = "您的咨询已提交成功，我们会尽快处理！";
			reportDesc.setHint("请描述您要咨询的问题！");
			locationDesc.setVisibility(View.GONE);
			mediaGalleryView.setVisibility(View.GONE);
			toolMedia.setVisibility(View.VISIBLE);
			break;
		}
		// Name and phone are prefilled only when the stored personal info has a non-empty value;
		// otherwise the field keeps its layout default.
		if (infoBO != null)
		{
			if (infoBO.getName() != null && !"".equalsIgnoreCase(infoBO.getName()))
			{
				reportPerson.setText(infoBO.getName());
			}
		}
		if (infoBO != null)
		{
			if (infoBO.getTelPhone() != null && !"".equalsIgnoreCase(infoBO.getTelPhone()))
			{
				reportPhone.setText(infoBO.getTelPhone());
			}
		}

		// onTextChanged keeps the latest text and afterTextChanged shows its length against 200;
		// for example typing "hello" shows "5/200". The counter only displays the count and does
		// not stop longer input.
		reportDesc.addTextChangedListener(new TextWatcher()
		{

			// clone the content every change

			CharSequence tempStr = "";

			@Override
			public void afterTextChanged(Editable arg0)
			{
				reportDescLeftNO.setText(tempStr.length() + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				tempStr = s;
			}
		});
		locationDesc.setText("插入位置");
		// Shares the locating service held by MainActivity rather than creating one.
		locateService = MainActivity.locateService;

		mediaGallery.clearFocus();
		reportPerson.setFocusableInTouchMode(true);
		reportPerson.requestFocus();
		// After a 300 ms delay the keyboard is asked to show for the focused name field, and the
		// timer is cancelled so its thread ends after this single run.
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

		// change swich state
		reportReply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				if (reportReply.isChecked())
				{
					reportReplyTitle.setTextColor(Color.BLUE);
				}
				else
				{
					reportReplyTitle.setTextColor(Color.GRAY);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.report_btn:
			report();

			break;
		case R.id.tool_date:
			selectDateTime();
			break;
		case R.id.tool_meida:
			openMediaPick();
			break;
		case R.id.location_desc:

			// The picker is also made visible at once here, and again when the slide animation
			// ends in showPickView.
			showPickView(pickView, locationPickView);
			locationPickView.setVisibility(View.VISIBLE);

			break;
		case R.id.cancel_edit_location:

			hidePickView(pickView, locationPickView);
			break;
		case R.id.tool_camera:
			// An open media picker is closed before the camera or album is launched; results come
			// back through onActivityResult.
			if (mediaPickView.getVisibility() == View.VISIBLE)
			{
				mediaPickView.setVisibility(View.GONE);
			}
			reportUtil.takePhoto(this, AdvertUtil.TAKE_PHOTO_FROM_CAMERA);
			break;
		case R.id.tool_photo:
			if (mediaPickView.getVisibility() == View.VISIBLE)
			{
				mediaPickView.setVisibility(View.GONE);
			}
			reportUtil.addMedia(this, AdvertUtil.ADD_PHOTO, MultimediaBO.TYPE_PHOTO);

			break;
		case R.id.cancel_add_media:
			hidePickView(meidaContentView, mediaPickView);
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open location picker, then an open media picker, and only leaves
		// the page when neither is showing.
		if (locationPickView.getVisibility() == View.VISIBLE)
		{
			locationPickView.setVisibility(View.GONE);
		}
		else if (mediaPickView.getVisibility() == View.VISIBLE)
		{
			mediaPickView.setVisibility(View.GONE);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void report()
	{
		if (isInputValid())
		{

			String phone = reportPhone.getText().toString();
			InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
			InfoPersonalBO infoPersonBO = infoPersonDao.queryCurinfoPersonal();

			doReport();
		}
	}

	private void doReport()
	{
		// Submission happens only if the user confirms; the dialog shows the expected upload size
		// taken from the draft's media, and cancelling does nothing.
		MessageBox.showMessage(this, "您本次提交问题大约会消耗流量" + reportBO.getMediaSize() + ",是否确认提交？", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				onReport();
			}
		}, null);
	}

	private boolean isInputValid()
	{
		// Checks run in order (phone empty, phone format, content empty) and stop at the first
		// failure, which shakes that field and shows a toast; title and name are not checked.
		boolean result = false;

		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 震动的动画效果
		// The phone row is made visible on every check so that a phone error can be seen.
		ll_tel.setVisibility(View.VISIBLE);
		if ("".equals(reportPhone.getText().toString().trim()) )
		{
			reportPhone.startAnimation(shake);
			Toast.makeText(this, R.string.report_phone_miss, Toast.LENGTH_LONG).show();
		}
		else if ( !RegularExpression.isTeleNo(reportPhone.getText().toString().trim()))
		{
			reportPhone.startAnimation(shake);
			Toast.makeText(this, R.string.report_phone_invalid, Toast.LENGTH_LONG).show();
		}
		else if ("".equals(reportDesc.getText().toString().trim()))
		{
			reportDesc.startAnimation(shake);
			Toast.makeText(this, R.string.report_desc_miss, Toast.LENGTH_LONG).show();
		}
		else
		{
			result = true;
		}

		return result;
	}

	public void onReport()
	{
		// Name and phone are stored in shared preferences under "SP_USER_INFO" before the upload
		// starts, so they are kept even if the upload fails.
		String[] keys = new String[]
		{ "USER_INFO_NAME", "USER_INFO_PHONE" };
		String[] values = new String[]
		{ reportPerson.getText().toString(), reportPhone.getText().toString() };
		SharedPrefTool.setValueArray("SP_USER_INFO", keys, values);
		reportBO.setTitle(et_ad_title.getText().toString());
		reportBO.setContent(reportDesc.getText().toString());
		reportBO.setPersonName(reportPerson.getText().toString());
		reportBO.setCellPhone(reportPhone.getText().toString());
		reportdialog = new ProgressDialog(this);
		reportdialog.setTitle("请稍候...");
		reportdialog.setMessage("正在上报,请稍候...");
		// Cancel marks the draft with STAGE_ERROR and closes the dialog; because the receiver
		// ignores results once the dialog is gone, the page then shows no result message.
		reportdialog.setButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				reportBO.setStage(AdvertBO.STAGE_ERROR);
				dialog.dismiss();
			}
		});
		reportdialog.show();

		AdvertDAO dao=new AdvertDAO();
		// The result comes back asynchronously as the broadcast handled by the receiver from
		// registerReceivers.
		dao.reportALL(reportBO, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes TAKE_PHOTO_FROM_CAMERA and ADD_PHOTO match those passed to takePhoto and addMedia in onClick. A failure
		// while adding the picked photo is only logged, and the gallery is left as it was.
		if (resultCode == RESULT_OK)
		{
			// TAKE_PHOTO_FROM_CAMERA: camera, ADD_PHOTO: photo album
			if ((requestCode == AdvertUtil.TAKE_PHOTO_FROM_CAMERA) || (requestCode == AdvertUtil.ADD_PHOTO))
			{
				try
				{
					reportUtil.addPhotoResult(this, requestCode, data, reportBO, mediaGallery, mediaGalleryView);
				}
				catch (Exception ex)
				{
					Logger.error(TAG, ex.getMessage());
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The saved draft includes the trailing placeholder, which initDataAndConfig removes on
		// restore; the photo picker state is saved by reportUtil alongside it.
		outState.putSerializable("reportBO", reportBO);
		outState.putBoolean("isDisable", true);
		reportUtil.saveInstanceState(outState);
	}

	public void popUpSoftInput(EditText et)
	{
		// Clearing and then requesting focus makes the field take focus again even if it already
		// had it; the keyboard request is posted 200 ms later so the view can settle first.
		et.clearFocus();
		et.requestFocus();
		et.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(reportDesc, 0);
			}
		}, 200);
	}

	public void showInfImages(final AdvertBO reportbo, int defaultResID)
	{

		// Each call appends one new placeholder, so callers must not pass a list that already ends
		// with one.
		indexImgshow = 0;
		// type TYPE_DEFAULT marks the "add media" placeholder item
		MultimediaBO multimediaBO = new MultimediaBO("", MultimediaBO.TYPE_DEFAULT, true);
		reportBO.getPhotoList().add(multimediaBO);
		imgAdapter = new AdMediaAdapter(this, reportbo, defaultResID);
		mediaGallery.setAdapter(imgAdapter);
		mediaGallery.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imgAdapter.notifyDataSetChanged(); // 刷新 adapter 数据集.

		mediaGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// For any valid grid position this bound holds, since the grid shows every list
				// entry including the placeholder.
				int imgMax = reportbo.getPhotoList().size() ;
				indexImgshow = position;
				imgAdapter.setSelectedPosition(indexImgshow);
				imgAdapter.notifyDataSetChanged();
				if (position < imgMax)
				{

					try
					{
						// The TYPE_DEFAULT entry opens the media picker. Any other entry opens its
						// file in a viewer.
						if (reportBO.getPhotoList().get(position).getType() == MultimediaBO.TYPE_DEFAULT)
						{
							openMediaPick();
						}
						else
							FileUtil.viewPhoto(AdvertAddActivity.this, reportBO.getPhotoList().get(position).getFile());
					}
					catch (NullPointerException ex)
					{
						Logger.error(TAG, "click photo item", ex);
					}

				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// release all the objects here
		unregisterForContextMenu(mediaGallery);
		// 广播
		if (receiver != null)
		{
			unregisterReceiver(receiver);
			// Nulling the field keeps a second pass from unregistering the same receiver twice.
			receiver = null;
		}

		super.onDestroy();
	}

	/*
	 * 弹出框动画效果
	 */
	private void showPickView(final ViewGroup pickcontentView, final ViewGroup pickView)
	{
		// The content slides with the pick_out animation and the picker becomes visible when the
		// animation ends; the listener is set right after starting, before any frame runs, so its
		// end callback still fires.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.pick_out);
		pickcontentView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{

				pickView.setVisibility(View.VISIBLE);
			}
		});
	}

	/*
	 * 弹出框动画效果
	 */
	private void hidePickView(final ViewGroup pickcontentView, final ViewGroup pickView)
	{
		// The reverse of showPickView: the pick_in animation plays and the picker is hidden only
		// when it ends, so the view stays visible during the slide.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.pick_in);
		pickcontentView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{

				pickView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 打开多媒体选择界面
	 */
	private void openMediaPick()
	{
		showPickView(meidaContentView, mediaPickView);
		mediaPickView.setVisibility(View.VISIBLE);
	}

	// 点击EditText以外区域隐藏软键盘

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Only touch-down events are checked, and the event is always passed on, so hiding the
		// keyboard never swallows a tap.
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
			{ 0, 0 };
			// Example: an EditText at window position (20, 100) that is 300 by 50 covers 20 < x <
			// 320 and 100 < y < 150; a touch at (10, 120) falls outside and hides the keyboard,
			// while one on the exact edge also counts as outside because the tests are strict.
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
			{
				// 点击EditText的事件，忽略它。
				return false;
			}
			else
			{
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
		return false;
	}

	private void hideSoftInput(IBinder token)
	{
		// With no window token there is nothing to hide, so the call is skipped.
		if (token != null)
		{
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void selectDateTime()
	{
		// hasTime is fixed at true, so the picker always offers hour and minute as well as the
		// date, starting from the current time.
		boolean hasTime = true;
		final View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);

		final WheelMain wheelMain = new WheelMain(timepickerview, hasTime);
		wheelMain.screenheight = PublicInspectApp.getScreenHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (hasTime)
		{
			wheelMain.initDateTimePicker(year, month, day, hour, min);
		}
		else
		{
			wheelMain.initDateTimePicker(year, month, day);
		}
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String dateStr=wheelMain.getTime();
				String desStr=reportDesc.getText().toString();
				// the cursor position may lie beyond the text
				int index=Math.min(reportDesc.getSelectionStart(), desStr.length());
				// The picked time is inserted at the cursor, and the cursor is then moved
				// to the end.
				String desc=new StringBuffer(desStr).insert(index, dateStr).toString();
				reportDesc.setText(desc);
				reportDesc.requestFocus();
				reportDesc.setSelection(desc.length());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

			}
		}).show();

	}
}
