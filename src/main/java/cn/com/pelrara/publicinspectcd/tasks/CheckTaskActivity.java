/*
 * Lets a user fill in and submit a task check report built on a PublicReportBO, which comes from
 * the launching intent or from saved state. onCreate loads that BO and prefills name and phone
 * from the stored personal info. It then wires the form, the two media galleries and a result
 * receiver, and opens the location settings when GPS is off. Tapping submit runs validation, then
 * a chain of confirmation dialogs, then onReport, which shows a progress dialog and hands the BO
 * to CheckDAO. The receiver for ReportDAO.BROADCAST_CHECK_RESULT closes that dialog and reports
 * success or failure, while ReportUtil1 handles media capture, picking, removal and saved state
 * for the shared BO and gallery.
 */
package cn.com.pelrara.publicinspectcd.tasks;

import android.app.Activity;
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
import android.widget.ToggleButton;

import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.generalsearch.LocateService;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.report.ChooseLocActivity;
import cn.com.pelrara.publicinspectcd.report.ReportDAO;
import cn.com.pelrara.publicinspectcd.report.adapter.ImageAdapter;
import cn.com.pelrara.publicinspectcd.report.adapter.MediaAdapter;
import cn.com.pelrara.publicinspectcd.report.util.ReportUtil1;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.MessageBox;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Format;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.SwitchButton;
import cn.com.pelrara.publicinspectcd.widget.XGridView;
import cn.com.pelrara.publicinspectcd.widget.datetimepicker.WheelMain;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上报UI
 */
public class CheckTaskActivity extends Activity implements View.OnClickListener
{
    /**
     * Static, so this one formatter, with its pattern taken from Format.DATA_FORMAT_YMD_EN, serves
     * every user of the class.
     */
    public static final SimpleDateFormat format           = new SimpleDateFormat(Format.DATA_FORMAT_YMD_EN.toString());
    /**
     * Tag passed to Logger.error in the catch blocks below.
     */
    private String                       TAG                   = "[CheckTaskActivity]";
    private int                          item                  = 0;
    private int                          pageType              = 0;
    private String                       title                 = "";
    /**
     * Message for the dialog shown after a successful check result; confirming that dialog closes
     * the activity.
     */
    private String                       successHint           = "\u6838\u67e5\u4efb\u52a1\u4e0a\u62a5\u6210\u529f\uff0c\u8c22\u8c22\u60a8\u7684\u53c2\u4e0e\uff01";
    /* 综合控件 */
    private EditText                     reportPerson, reportPhone;
    /**
     * Check description field; onReport copies its text into the BO, and the location and date
     * tools edit it in place.
     */
    EditText                             reportDesc;
    /**
     * Counter label, refreshed after each edit with the current length over 200.
     */
    TextView                             reportDescLeftNO;
    private Spinner                      spnMainType, spnSubType;
    TextView                             reportDesc_preview;
    TextView                             reportReplyTitle, locationDesc;
    ImageButton                          reportLocate, reportTakePhoto, reportPhotoAdd, toolMedia,
            reportSoundrec, reportSoundAdd, reportVideorec, reportVideoAdd;
    private ImageButton                  DatePicker;
    /**
     * Progress dialog created by onReport; the receiver acts on a result only while this dialog is
     * still showing.
     */
    ProgressDialog                       reportdialog;
    XGridView                            mediaGallery, mediaGallery_preview;
    ViewGroup                            mediaGalleryView, mediaPickView, meidaContentView;
    Button                               reportBtn, cancelPickMeida;
    SwitchButton                         reportReply;
    InputMethodManager                   manager;
    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver            receiver;

    /**
     * The report being edited, shared by ReportUtil1 calls, the galleries and CheckDAO; it must be
     * non-null before initViews and initGallerys run, since both read it directly.
     */
    private PublicReportBO               reportBO;
    private ReportUtil1                   reportUtil;
    /**
     * Adapter for the editable gallery, which lists photos, then sounds, then videos including the
     * add placeholder.
     */
    private MediaAdapter               imgAdapter            = null;
    /**
     * Adapter for the read-only preview gallery; it is built only when the BO has a non-empty
     * media path string.
     */
    private ImageAdapter               imgAdapter_preview    = null;
    /**
     * Position of the last tapped item in the editable gallery, handed to the adapter as the
     * selected position; showInfImages resets it to 0 whenever it rebuilds the adapter.
     */
    private int                          indexImgshow          = 0;


    // 信息公开部分
    ViewGroup                            reportReplyView;
    
    private InfoPersonalDAO infoPersonDao =new InfoPersonalDAO();
    /**
     * Personal info used to prefill name and phone and to supply the certificate number on submit;
     * onCreate replaces this default with the DAO's current record.
     */
    private InfoPersonalBO infoBO = new InfoPersonalBO();
    private LocationManager locationManager;
    private ToggleButton toggleButton;
    public Calendar date = Calendar.getInstance(Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        /* 加载指定的Layout */
        setContentView(R.layout.check);
        // Sets the title text and shows a back button that finishes the activity.
        buildTitle("\u4efb\u52a1\u6838\u67e5", true, "");
        // Must exist before initDataAndConfig, which may call its restoreInstanceState.
        reportUtil = new ReportUtil1();
        /* 加载上报的任务号，和上报对象 */
        initDataAndConfig(savedInstanceState);
        // Loaded before initViews, which copies its name and phone into the form.
        infoBO = infoPersonDao.queryCurinfoPersonal();
        /* 加载全部控件 */
        this.initViews();
        /* 加载图片栏等 */
        initGallerys();
        /* 注册接收器 */
        registerReceivers();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        /* 判断GPS是否开启，没有开启，则展示用户开启 */
        if ( !locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
        {
            Toast gpsIsClosedToast = Toast.makeText(this, Html.fromHtml(getString(R.string.location_service_gps_disabled)), Toast.LENGTH_LONG);
            gpsIsClosedToast.show();
            // 转到手机设置界面，用户设置GPS
            Intent intentGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intentGps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentGps); // 设置完成后返回到源程序
        }
    }

    /**
     * 加载上报的任务号，和上报对象
     * 
     * @param savedInstanceState
     */
    protected void initDataAndConfig(Bundle savedInstanceState)
    {
        // The BO comes from the saved state when the page is recreated, else from the launching
        // intent extra; when neither holds one, reportBO keeps its current value.
        Serializable obj = getIntent().getSerializableExtra("reportBO");
        // When a saved state exists, its value replaces the intent extra outright, so the extra is
        // ignored even if the saved state lacks the key.
        if (savedInstanceState != null)
        {
            obj = savedInstanceState.getSerializable("reportBO");
            // Restores the state that ReportUtil1 wrote through saveInstanceState in
            // onSaveInstanceState.
            reportUtil.restoreInstanceState(savedInstanceState);
        }
        if (obj != null)
            reportBO = (PublicReportBO) obj;
    }

    /**
     * 注册接收器
     */
    private void registerReceivers()
    {
        // 服务
        IntentFilter filterReportService = new IntentFilter();
        // Only the check-result action is listened for.
        filterReportService.addAction(ReportDAO.BROADCAST_CHECK_RESULT);
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // A result that arrives after the progress dialog was dismissed, for example
                // through its cancel button, is dropped and no dialog appears.
                if (ReportDAO.BROADCAST_CHECK_RESULT.equalsIgnoreCase(action) && reportdialog != null && reportdialog.isShowing())
                {
                    reportdialog.dismiss();
                    // A missing extra reads as false, so it is treated as a failure.
                    boolean result = intent.getBooleanExtra("result", false);
                    if (result)
                    {
                        new AlertDialog.Builder(CheckTaskActivity.this).setMessage(successHint).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // On success the page closes once the user confirms.
                                CheckTaskActivity.this.finish();
                            }
                        }).create().show();
                    } else
                    {
                        new AlertDialog.Builder(CheckTaskActivity.this).setMessage("\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u63d0\u4ea4\uff01\u6216\u8005\u5728" + getString(R.string.func_anjian) + "\u4e2d\u91cd\u65b0\u63d0\u4ea4").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // On failure the BO state id is reset to 0 and the page stays
                                // open, so the user can submit again.
                                reportBO.setStateID(0);
                            }
                        }).create().show();
                    }
                }
            }
        };
        // Registered in onCreate and unregistered in onDestroy, which also clears the field so the
        // receiver is not unregistered twice.
        this.registerReceiver(receiver, filterReportService);
    }

    /**
     * 绘制标题
     * 
     * @param titleStr
     * @param showBack
     */
    public void buildTitle(String titleStr, boolean showBack, String backString)
    {
        // Both views come from the check layout, so setContentView must run before this method.
        TextView titleText = (TextView) findViewById(R.id.report_title_txt);
        Button backBtn = (Button) findViewById(R.id.report_title_back);
        titleText.setText(titleStr);
        if (showBack)
        {
            backBtn.setVisibility(View.VISIBLE);
            backBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    CheckTaskActivity.this.finish();
                }
            });
        } else
        {
            backBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 1.展示多媒体内容 2.注册上下文菜单（长按删除内容）
     */
    private void initGallerys()
    {
        // The preview gallery is filled first; showInfImages then appends the add placeholder to
        // the video list and builds the editable gallery.
        showInfImagesPreview(reportBO, R.drawable.pic_loading_mini);
        showInfImages(reportBO, R.drawable.add_album);
        // 注册上下文菜单，事件添加照片等的功能
        registerForContextMenu(mediaGallery);
        mediaGallery.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
            // 注册上下文菜单
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                getMenuInflater().inflate(R.menu.report_media_gallery, menu);
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The position stays 0 when the menu carries no adapter info, so the first item is
        // targeted.
        int position = 0;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null)
        {
            position = info.position;
        }
        // These counts split gallery positions into photos, then sounds, then videos. Example: 2
        // photos, 1 sound and 2 videos put photos at 0–1, the sound at 2 and videos at 3–4, so
        // position 4 maps to video index 4 − 2 − 1 = 1.
        int imgMax = reportBO.getPhotoList().size();
        int voiceMax = reportBO.getSoundList().size();
        int videoMax = reportBO.getVideoList().size();
        switch (item.getItemId())
        {
        case R.id.report_menuRemoveMedia:
            int vPosition;
            if (position < imgMax)
            {
                // The removal helpers take the gallery so they can refresh it after changing the
                // BO lists.
                reportUtil.removePhoto(reportBO, mediaGallery, position);
            } else if (position < imgMax + voiceMax)
            {
                vPosition = position - imgMax;
                reportUtil.removeSound(reportBO, mediaGallery, vPosition);
            } else if (position < (imgMax + voiceMax + videoMax))
            {
                vPosition = position - imgMax - voiceMax;
                // TYPE_DEFAULT marks the add placeholder created in showInfImages; it is refused here
                // so the add tile is never removed.
                if (reportBO.getVideoList().get(vPosition).getType() == MultimediaBO.TYPE_DEFAULT)
                {
                    new AlertDialog.Builder(this).setMessage("\u8fd9\u662f\u4e00\u5f20\u6dfb\u52a0\u64cd\u4f5c\u56fe\u7247\uff0c\u60a8\u4e0d\u80fd\u6267\u884c\u79fb\u9664\u64cd\u4f5c\uff01").setPositiveButton("\u786e\u5b9a", null).show();
                } else
                {
                    reportUtil.removeVideo(reportBO, mediaGallery, vPosition);
                }
            }
            break;
        case R.id.report_menuDeleteMedia:

            // Uses the same partition as the remove branch, but the delete helpers also receive
            // the activity as a context.
            if (position < imgMax)
            {
                reportUtil.deletePhoto(CheckTaskActivity.this, reportBO, mediaGallery, position);
            } else if (position < imgMax + voiceMax)
            {
                vPosition = position - imgMax;
                reportUtil.deleteSound(CheckTaskActivity.this, reportBO, mediaGallery, vPosition);
            } else if (position < imgMax + voiceMax + videoMax)
            {
                vPosition = position - imgMax - voiceMax;
                if (reportBO.getVideoList().get(vPosition).getType() == MultimediaBO.TYPE_DEFAULT)
                {
                    new AlertDialog.Builder(this).setMessage("\u8fd9\u662f\u4e00\u5f20\u6dfb\u52a0\u591a\u5a92\u4f53\u7684\u64cd\u4f5c\u56fe\u7247\uff0c\u60a8\u4e0d\u80fd\u6267\u884c\u5220\u9664\u64cd\u4f5c\uff01").setPositiveButton("\u786e\u5b9a", null).show();
                } else
                {
                    reportUtil.deleteVideo(CheckTaskActivity.this, reportBO, mediaGallery, vPosition);
                }
            }
            break;
        }
        // The superclass result is returned for every item, whether or not it was handled here.
        return super.onContextItemSelected(item);
    }

    private void initViews()
    {
        // 输入区
        reportPerson = (EditText) this.findViewById(R.id.report_name);// 姓名
        reportPhone = (EditText) this.findViewById(R.id.report_phone);// 联系电话
        reportDesc = (EditText) this.findViewById(R.id.report_desc);// 核查内容
        reportDescLeftNO = (TextView) this.findViewById(R.id.report_desc_leftno);// 已输入的字数（一共是200）
        // 改变类别
        spnMainType = (Spinner) findViewById(R.id.event_maintype);// 初始化主类
        spnSubType = (Spinner) findViewById(R.id.event_subtype);// 初始化子类
        // 快捷区
        reportLocate = (ImageButton) this.findViewById(R.id.tool_location);// 位置
        reportTakePhoto = (ImageButton) this.findViewById(R.id.tool_camera);// 拍照
        reportPhotoAdd = (ImageButton) this.findViewById(R.id.tool_photo);// 照片
        reportSoundrec = (ImageButton) this.findViewById(R.id.tool_soundrec);// 录音
        reportSoundAdd = (ImageButton) this.findViewById(R.id.tool_soundadd);// 声音
        reportVideorec = (ImageButton) this.findViewById(R.id.tool_videorec);// 拍摄
        reportVideoAdd = (ImageButton) this.findViewById(R.id.tool_videoadd);// 视频
        // 几个视图
        reportBtn = (Button) this.findViewById(R.id.report_btn);
        mediaGallery = (XGridView) this.findViewById(R.id.media_gallery);
        mediaGalleryView = (ViewGroup) this.findViewById(R.id.media_gallery_view);
        // 爆料增加工具
        locationDesc = (TextView) this.findViewById(R.id.location_desc);
        locationDesc.setClickable(false);
        DatePicker = (ImageButton) findViewById(R.id.tool_date);
        reportReplyView = (ViewGroup) this.findViewById(R.id.report_reply_view);
        reportReply = (SwitchButton) this.findViewById(R.id.report_reply);
        reportReply.setChecked(true);

        reportReplyTitle = (TextView) this.findViewById(R.id.report_reply_title);
        reportReplyTitle.setTextColor(Color.GRAY);
        // 媒体类型选择
        mediaPickView = (ViewGroup) this.findViewById(R.id.media_picker_view);
        cancelPickMeida = (Button) this.findViewById(R.id.cancel_add_media);
        meidaContentView = (ViewGroup) this.findViewById(R.id.media_view);
        toolMedia = (ImageButton) this.findViewById(R.id.tool_meida);
        // 预览区
        reportDesc_preview = (TextView) this.findViewById(R.id.report_content_preview);
        // 多媒体预览
        mediaGallery_preview = (XGridView) this.findViewById(R.id.media_gallery_preview);
        toggleButton =(ToggleButton) findViewById(R.id.check_tglbtnHandlged);
        // 注册单击事件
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
        // 增加多媒体类型选项
        cancelPickMeida.setOnClickListener(this);
        toolMedia.setOnClickListener(this);
        //执行初始化
        reportUtil.initSpinners(this, reportBO,null, spnMainType, spnSubType,"");   
        spnMainType.setEnabled(false);
        spnSubType.setEnabled(false);
        
        // Name and phone are prefilled only from non-empty stored values; otherwise the fields
        // keep their layout defaults.
        if(infoBO!=null)
        {
            if(infoBO.getName()!=null&&!"".equalsIgnoreCase(infoBO.getName()))
            {
                reportPerson.setText(infoBO.getName());
            }
        }
        if(infoBO!=null)
        {
            if(infoBO.getTelPhone()!=null&&!"".equalsIgnoreCase(infoBO.getTelPhone()))
            {
                reportPhone.setText(infoBO.getTelPhone());
            }
        }
        // 核查内容监听输入长度
        reportDesc.addTextChangedListener(new TextWatcher()
        {
            // Holds the latest text seen by onTextChanged, so afterTextChanged can show its
            // length.
            private CharSequence tempStr = "";

            @Override
            public void afterTextChanged(Editable s)
            {
                // Example: after 15 characters have been typed the label reads 15/200; the label
                // only reports the length.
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
        // 插入位置的内容
        locationDesc.setText(reportBO.getAnjianAddr() == null ? "\u672a\u77e5\u5730\u5740" : reportBO.getAnjianAddr());
        // 插入位置
        locateService = MainActivity.locateService;
        // 删除焦点
        mediaGallery.clearFocus();
        // 允许触摸获取焦点
        reportPerson.setFocusableInTouchMode(true);
        // 给焦点
        reportPerson.requestFocus();
        // 弹出键盘
        final Timer timer = new Timer();
        // The keyboard request is delayed 300 ms so the field holds focus first. java.util.Timer
        // runs the task on its own thread, and the timer cancels itself after this single run.
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                manager = (InputMethodManager) reportPerson.getContext().getSystemService(INPUT_METHOD_SERVICE);
                manager.showSoftInput(reportPerson, 0);
                timer.cancel();
            }
        }, 300);
        // 回复有变
        reportReply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The title turns blue while reply is on and gray while it is off; the switch
                // state is read directly rather than the isChecked argument, and here the two
                // agree.
                if (reportReply.isChecked())
                {
                    reportReplyTitle.setTextColor(Color.BLUE);
                } else
                {
                    reportReplyTitle.setTextColor(Color.GRAY);
                }
            }
        });
        // 内容预览默认
        reportDesc_preview.setText(reportBO.getContent() == null ? "" : reportBO.getContent());
        //已办理（-1未知，0false  1true）
        toggleButton.setChecked(reportBO.getVerifyID()<0||reportBO.getVerifyID()==1?true:false);
        //注册点击事件
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The toggle starts checked when verifyID is negative (unknown) or 1. Each flip
                // writes 1 or 0 at once, so the unknown value −1 is gone as soon as the user
                // touches the toggle.
                reportBO.setVerifyID(isChecked ? 1: 0);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id; ids not listed here have no effect.
        switch (v.getId())
        {
        case R.id.report_btn:// 上报
            this.report();
            break;
        // 插入时间
        case R.id.tool_date:
            this.selectDateTime();
            break;
        // 插入位置
        case R.id.tool_location:
            new AlertDialog.Builder(this).setMessage("\u662f\u5426\u63d2\u5165\u4f4d\u7f6e\u4fe1\u606f\u5230\u95ee\u9898\u63cf\u8ff0\u4e2d\uff1f").setPositiveButton("\u662f",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            String descStr = reportDesc.getText().toString();
                            // 获取当前位置的地址
                            String currentAdd = "";
                            // currentAdd starts empty, so this lookup always runs. If the current
                            // city equals the located city, the last located address is used;
                            // otherwise the stored chosen-city address is used. When neither is
                            // available, an empty string is appended.
                            if (currentAdd == null || "".equalsIgnoreCase(currentAdd) || currentAdd.equalsIgnoreCase("\u63d2\u5165\u4f4d\u7f6e"))
                            {
                                // 当前城市即定位城市时取定位地址，否则取所选城市的地址
                                if (SysConfig.getNowcitycode().equalsIgnoreCase(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "")))
                                {
                                    if (locateService != null && locateService.getLastLocation() != null && locateService.getLastLocation().getAddrStr() != null)
                                    {
                                        currentAdd = locateService.getLastLocation().getAddrStr();
                                    }
                                } else
                                {
                                    String[] values = SharedPrefTool.getValueArray("SP_CHOOSED_CITY",
                                            new String[] { "CHOOSED_CITY_ADDR", "CHOOSED_CITY_LATITUDE", "CHOOSED_CITY_LONGITUDE" });
                                    if (values != null && values[0] != null && !values[0].equals(""))
                                    {
                                        currentAdd = values[0];
                                    }
                                }
                            }
                            // A non-empty description gets the address added at its end; an empty
                            // one is replaced by it.
                            if (descStr != null && !"".equalsIgnoreCase(descStr))
                            {
                                descStr += currentAdd;
                            } else
                            {
                                descStr = currentAdd;
                            }
                            reportDesc.setText(descStr);
                        }
                    }).setNegativeButton("\u5426", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).create().show();
            break;
        // 插入多媒体
        case R.id.tool_meida:
            openMediaPick();
            break;

        case R.id.location_desc:
            Intent i = new Intent(CheckTaskActivity.this, ChooseLocActivity.class);
            if (reportBO != null)
            {
                // Coordinates are passed on as truncated int text. They are stored scaled by 1E6
                // (see onActivityResult), so 30.67° is held as 30670000.0 and sent as "30670000".
                String[] location = new String[3];
                location[0] = (int) reportBO.getLatitude() + "";
                location[1] = (int) reportBO.getLongitude() + "";
                location[2] = reportBO.getAnjianAddr();
                i.putExtra("location", location);
                startActivityForResult(i, ReportUtil1.REQUEST_LOCATE);// 重新选择位置之后返回到当前对话框
            } else
            {
                startActivityForResult(i, ReportUtil1.REQUEST_LOCATE);// 重新选择位置之后返回到当前对话框
            }
            break;
        // 拍照
        case R.id.tool_camera:
            // Each media tool first hides the picker panel if it is open, then starts the capture
            // or pick through ReportUtil1; the result comes back in onActivityResult.
            if (mediaPickView.getVisibility() == View.VISIBLE)
            {
                mediaPickView.setVisibility(View.GONE);
            }
            reportUtil.takePhoto(CheckTaskActivity.this, ReportUtil1.TAKE_PHOTO_FROM_CAMERA);
            break;
        // 添加照片
        case R.id.tool_photo:
            if (mediaPickView.getVisibility() == View.VISIBLE)
            {
                mediaPickView.setVisibility(View.GONE);
            }
            reportUtil.addMedia(CheckTaskActivity.this, ReportUtil1.ADD_PHOTO, MultimediaBO.TYPE_PHOTO);
            break;
        // 隐藏多媒体添加框
        case R.id.cancel_add_media:
            // Animated hide; the panel becomes GONE only when the animation ends.
            hidePickView(meidaContentView, mediaPickView);
            break;
        // 录音
        case R.id.tool_soundrec:
            if (mediaPickView.getVisibility() == View.VISIBLE)
            {
                mediaPickView.setVisibility(View.GONE);
            }
            reportUtil.recordSound(CheckTaskActivity.this);
            break;
        // 拍摄视频
        case R.id.tool_videorec:
            if (mediaPickView.getVisibility() == View.VISIBLE)
            {
                mediaPickView.setVisibility(View.GONE);
            }
            reportUtil.takeVideo(CheckTaskActivity.this);
            break;
        // 添加声音
        case R.id.tool_soundadd:
            if (mediaPickView.getVisibility() == View.VISIBLE)
            {
                mediaPickView.setVisibility(View.GONE);
            }
            reportUtil.addSound(CheckTaskActivity.this);
            break;
        // 添加视频
        case R.id.tool_videoadd:
            if (mediaPickView.getVisibility() == View.VISIBLE)
            {
                mediaPickView.setVisibility(View.GONE);
            }
            reportUtil.addMedia(CheckTaskActivity.this, ReportUtil1.ADD_VIDEO, MultimediaBO.TYPE_VIDEO);
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open media picker; only a second press leaves the page.
        if (mediaPickView.getVisibility() == View.VISIBLE)
        {
            mediaPickView.setVisibility(View.GONE);
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * 上报
     */
    private void report()
    {
        // The certificate number is copied from the stored personal info on every submit attempt,
        // before validation runs.
        reportBO.setCertificateNO(infoBO.getCertificateNo());
        // Confirmation chain: with missing files, the user confirms continuing; then, at stage STAGE_UPLOADED
        // with appended media, confirms appending; then doReport runs. Without missing files,
        // stage STAGE_UPLOADED with appended media asks about appending, and every other case asks about data
        // usage first. The data-usage prompt appears only in that last case.
        if (this.isInputValid())// 检查通过
        {
            // 丢失多媒体个数
            int noExists = reportBO.getMissMediaCount();
            // 存在文件丢失
            if (noExists > 0)
            {
                // 多媒体文件丢失警告
                String warning = "\u4e22\u5931" + String.valueOf(noExists) + "\u4e2a\u591a\u5a92\u4f53\u6587\u4ef6,\u662f\u5426\u7ee7\u7eed\u4e0a\u62a5\uff1f";
                DialogInterface.OnClickListener btnOk = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 阶段为STAGE_UPLOADED且追加的多媒体数量大于0
                        if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED && reportBO.getPhotoAddListCount() + reportBO.getSoundAddListCount() + reportBO.getVideoAddListCount() > 0)
                        {
                            MessageBox.showMessage(CheckTaskActivity.this, "\u662f\u5426\u8981\u8ffd\u52a0\u4e0a\u62a5\u591a\u5a92\u4f53\uff1f", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    doReport();
                                }
                            }, null);

                        } else
                        {
                            doReport();
                        }
                    }
                };
                MessageBox.showMessage(CheckTaskActivity.this, warning, btnOk, null);
            } else
            {
                // 阶段为STAGE_UPLOADED且追加的多媒体数量大于0
                if (reportBO.getStage() == PublicReportBO.STAGE_UPLOADED && reportBO.getPhotoAddListCount() + reportBO.getSoundAddListCount() + reportBO.getVideoAddListCount() > 0)
                {
                    MessageBox.showMessage(CheckTaskActivity.this, "\u662f\u5426\u8981\u8ffd\u52a0\u4e0a\u62a5\u591a\u5a92\u4f53\uff1f", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            doReport();
                        }
                    }, null);
                } else
                {
                    doWarningReport();
                }
            }
        }
    }

    private void doWarningReport()
    {
        // Asks the user to confirm submission and shows the BO's media size in the message;
        // confirming continues to doReport, and the other button does nothing.
        MessageBox.showMessage(CheckTaskActivity.this, "\u60a8\u672c\u6b21\u63d0\u4ea4\u95ee\u9898\u5927\u7ea6\u4f1a\u6d88\u8017\u6d41\u91cf" + reportBO.getMediaSize() + ",\u662f\u5426\u786e\u8ba4\u63d0\u4ea4\uff1f", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                CheckTaskActivity.this.doReport();
            }
        }, null);
    }

    private void doReport()
    {
        // Only photos are size-checked. The first photo that fails FileUtil.checkFileSize shows
        // one warning and returns, so later photos are not checked; confirming still submits
        // through onReport, and cancel stops. With no oversized photo, the report is submitted
        // directly.
        for (int i = 0; i < reportBO.getPhotoList().size(); i++)
        {
            if ( !FileUtil.checkFileSize(reportBO.getPhotoList().get(i).getFile()))
            {
                MessageBox.showMessage(CheckTaskActivity.this, "\u60a8\u9009\u62e9\u7684\u5355\u5f20\u56fe\u7247\u5927\u5c0f\u8d85\u8fc7" + SysConfig.getPhotoLimitSize() + "KB\uff0c\u53ef\u80fd\u5bfc\u81f4\u4e0a\u4f20\u4e0d\u6210\u529f\uff0c\u8bf7\u8c03\u6574\u76f8\u673a\u5206\u8fa8\u7387\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u7ee7\u7eed\u4e0a\u4f20\uff0c\u70b9\u51fb\u201c\u53d6\u6d88\u201d\u653e\u5f03\u4e0a\u4f20\u3002", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onReport();
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
                return;
            }
        }
        onReport();
    }

    /**
     * 控制输入
     * 
     * @return boolean
     */
    private boolean isInputValid()
    {
        // 动画
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Checks run in order and stop at the first failure, which shakes the offending view and
        // shows a toast; true is returned only when every check passes.
        boolean isInputValid = false;
        // 姓名
        if ("".equals(reportPerson.getText().toString().trim()))
        {
            reportPerson.startAnimation(shake);
            Toast.makeText(this, R.string.report_name_miss, Toast.LENGTH_LONG).show();
        } else if (reportPerson.getText().toString().trim().length() < 2)
        {
            reportPerson.startAnimation(shake);
            Toast.makeText(this, R.string.report_name_invalid, Toast.LENGTH_LONG).show();
        } else if ("".equals(reportPhone.getText().toString().trim()))
        {
            reportPhone.startAnimation(shake);
            Toast.makeText(this, R.string.report_phone_miss, Toast.LENGTH_LONG).show();
        } else if ( !RegularExpression.isTeleNo(reportPhone.getText().toString().trim()))
        {
            reportPhone.startAnimation(shake);
            Toast.makeText(this, R.string.report_phone_invalid, Toast.LENGTH_LONG).show();
        } else if ("".equals(reportDesc.getText().toString().trim()))
        {
            reportDesc.startAnimation(shake);
            Toast.makeText(this, "\u8bf7\u586b\u5199\u6838\u67e5\u63cf\u8ff0", Toast.LENGTH_LONG).show();
        }  else if (reportBO.getPhotoList().size() == 0)
        {
            mediaGalleryView.startAnimation(shake);
            Toast.makeText(this, R.string.report_photo_miss, Toast.LENGTH_LONG).show();
        } else
        {
            isInputValid = true;
        }
        return isInputValid;
    }

    /**
     * 最终的上报
     */
    public void onReport()
    {
        // 设置状态
        reportBO.setNeedDelete(0);
        // needDelete is cleared to 0 here; the cancel button below sets it to 1 and marks the
        // stage as STAGE_ERROR.
        reportBO.setDesc(reportDesc.getText().toString());
        // An unknown verify state of −1 becomes 0, then a checked toggle forces 1. So −1 with the
        // toggle on ends as 1, and −1 with it off ends as 0.
        if(reportBO.getVerifyID()<0){
            reportBO.setVerifyID(0);
        }
        if(toggleButton.isChecked()){
            reportBO.setVerifyID(1);
        }
        // 等待对话框
        reportdialog = new ProgressDialog(this);
        reportdialog.setTitle("\u8bf7\u7a0d\u5019...");
        reportdialog.setMessage("\u6b63\u5728\u4e0a\u62a5,\u8bf7\u7a0d\u5019...");
        // Cancel only updates the BO and dismisses the dialog; the receiver then ignores any later
        // result because the dialog is no longer showing.
        reportdialog.setButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                reportBO.setNeedDelete(1);
                reportBO.setStage(PublicReportBO.STAGE_ERROR);
                dialog.dismiss();
            }
        });
        reportdialog.show();
        // Submission is handed to CheckDAO with this activity as the context; only the
        // check-result receiver closes the progress dialog.
        CheckDAO dao = new CheckDAO();
        dao.checkALL(reportBO, this);
    }

    /**
     * 接收拍照返回和播放返回
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 确保返回有数据
        if (resultCode == Activity.RESULT_OK)
        {
            // Request codes TAKE_PHOTO_FROM_CAMERA and ADD_PHOTO go to photo handling,
            // TAKE_VIDEO_FROM_CAMERA and ADD_VIDEO to video, RECORD_SOUND and ADD_SOUND to sound, and
            // REQUEST_LOCATE to the location branch. Results other than RESULT_OK are ignored
            // entirely.
            try
            {
                if (requestCode == ReportUtil1.TAKE_PHOTO_FROM_CAMERA || requestCode == ReportUtil1.ADD_PHOTO)
                {
                    reportUtil.addPhotoResult(this, requestCode, data, reportBO, mediaGallery, mediaGalleryView);
                } else if (requestCode == ReportUtil1.TAKE_VIDEO_FROM_CAMERA || requestCode == ReportUtil1.ADD_VIDEO)
                {
                    reportUtil.addVideoResult(this, requestCode, data, reportBO, mediaGallery, mediaGalleryView);
                } else if (requestCode == ReportUtil1.RECORD_SOUND || requestCode == ReportUtil1.ADD_SOUND)
                {
                    reportUtil.addSoundResult(this, requestCode, data, reportBO, mediaGallery, mediaGalleryView);
                } else if (requestCode == ReportUtil1.REQUEST_LOCATE)
                {
                    // A location result flagged delete only resets the label text; the BO
                    // coordinates and address are kept.
                    boolean delete = data.getBooleanExtra("delete", false);
                    if (delete)
                    {
                        locationDesc.setText("\u63d2\u5165\u4f4d\u7f6e");
                    } else
                    {
                        // Degrees are stored scaled by 1E6, so 104.06 becomes 104060000.0, and a
                        // missing extra gives 0. The longitude extra is read under the key
                        // "longtitude" as written.
                        reportBO.setLatitude(data.getDoubleExtra("latitude", 0) * 1E6);
                        reportBO.setLongitude(data.getDoubleExtra("longtitude", 0) * 1E6);
                        reportBO.setAnjianAddr(data.getStringExtra("addressDesc"));
                        locationDesc.setText(data.getStringExtra("addressDesc"));
                        reportBO.setDistrict(data.getStringExtra("district"));
                        reportBO.setStreet(data.getStringExtra("street"));
                    }
                }
            } catch (Exception e)
            {
                // Any exception while handling a result is logged by its message and otherwise
                // swallowed, so the page stays open.
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the same key that initDataAndConfig reads on recreation, so the edited BO
        // survives.
        outState.putSerializable("reportBO", reportBO);
        // 存储当前状态，不可操作
        outState.putBoolean("isDisable", true);
        reportUtil.saveInstanceState(outState);
    }

    /**
     * 延时弹出输入法
     * 
     * @param et
     */
    public void popUpSoftInput(final EditText et)
    {
        // Clearing and then requesting focus forces a fresh focus change; the keyboard request
        // then waits 200 ms on the view's message queue.
        et.clearFocus();
        et.requestFocus();
        et.postDelayed(new Runnable()
        {
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, 0);
            }
        }, 200);
    }

    /**
     * 显示(加载)多媒体图片
     * 
     * @param reportbo
     * @param defaultResID
     */
    public void showInfImagesPreview(PublicReportBO reportbo, int defaultResID)
    {
        // The preview gallery appears only when the BO has a non-empty media path string;
        // otherwise its box is hidden and the content box gets the full background.
        if (reportbo.getMediaPathStr() != null && !"".equalsIgnoreCase(reportbo.getMediaPathStr()))
        {
            imgAdapter_preview = new ImageAdapter(this, reportbo.getMediaPathStr(), defaultResID);
            mediaGallery_preview.setAdapter(imgAdapter_preview);
            mediaGallery_preview.setSelector(new ColorDrawable(0));
            // The adapter's BO is stored as the grid tag because setGalleryClickListener reads the
            // BO from the tag, not from the field.
            mediaGallery_preview.setTag(imgAdapter_preview.getPublicReportBO());
            setGalleryClickListener(mediaGallery_preview);
        } else
        {
            this.findViewById(R.id.media_gallery_preview_box).setVisibility(View.GONE);
            this.findViewById(R.id.report_content_preview_box).setBackgroundResource(R.drawable.setting_full);
        }
    }

    /**
     * 没有预览要求
     * 
     * @param reportbo
     * @param defaultResID
     */
    public void showInfImages(final PublicReportBO reportbo, int defaultResID)
    {
        // 选择的索引
        indexImgshow = 0;
        // 在视频列表末尾加入一个“添加”占位项
        // Each call appends another TYPE_DEFAULT placeholder to the BO's video list. It stays in the
        // list, so the gallery, the video count and the context menu all include it.
        reportBO.getVideoList().add(new MultimediaBO("", MultimediaBO.TYPE_DEFAULT, true));
        // The adapter is built over the BO passed in, after the placeholder was added to the
        // field's BO; in initGallerys these are the same object.
        imgAdapter = new MediaAdapter(this, reportbo, defaultResID);
        mediaGallery.setAdapter(imgAdapter);
        mediaGallery.setSelector(new ColorDrawable(0));
        imgAdapter.notifyDataSetChanged();
        // 需要重新获取数据,因为内容的在变化
        mediaGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // 处理图片浏览事件
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Counts are read at click time because the lists change as media are added or
                // removed.
                int imgMax = reportbo.getPhotoList().size();
                int voiceMax = reportbo.getSoundList().size();
                int videoMax = reportbo.getVideoList().size();
                indexImgshow = position;
                imgAdapter.setSelectedPosition(indexImgshow);
                imgAdapter.notifyDataSetChanged();
                int vPosition;
                if (position < imgMax)
                {
                    try
                    {
                        // A photo tap opens its file; a NullPointerException from a missing entry
                        // or file is logged rather than crashing the page.
                        FileUtil.viewPhoto(CheckTaskActivity.this, reportBO.getPhotoList().get(position).getFile());
                    } catch (NullPointerException ex)
                    {
                        Logger.error(TAG, "click photo item", ex);
                    }
                } else if (position < imgMax + voiceMax)
                {
                    vPosition = position - imgMax;
                    try
                    {
                        FileUtil.playSound(CheckTaskActivity.this, reportbo.getSoundList().get(vPosition).getFile());

                    } catch (NullPointerException ex)
                    {
                        Logger.error(TAG, "click sound item", ex);
                    }
                } else if (position < (imgMax + voiceMax + videoMax))
                {
                    vPosition = position - imgMax - voiceMax;
                    try
                    {
                        // Tapping the add placeholder opens the media picker instead of playing a
                        // file.
                        if (reportBO.getVideoList().get(vPosition).getType() == MultimediaBO.TYPE_DEFAULT)
                        {// 点击添加多媒体
                            openMediaPick();
                        } else
                        {
                            FileUtil.playVideo(CheckTaskActivity.this, reportBO.getVideoList().get(vPosition).getFile());
                        }
                    } catch (NullPointerException ex)
                    {
                        Logger.error(TAG, "click video item", ex);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Undoes the context menu registration and the receiver registration made in onCreate
        // before the activity goes away.
        unregisterForContextMenu(mediaGallery);
        if (receiver != null)
        {
            this.unregisterReceiver(receiver);
            this.receiver = null;
        }
        super.onDestroy();
    }

    /**
     * 弹出型控件从底部弹出
     * 
     * @param pickcontentView
     * @param pickView
     */
    private void showPickView(ViewGroup pickcontentView, final ViewGroup pickView)
    {
        // The pick_out animation runs on the content view, and the panel is made visible when it
        // ends.
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.pick_out);
        pickcontentView.startAnimation(inAnimation);
        inAnimation.setAnimationListener(new Animation.AnimationListener()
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

    /**
     * 弹出型控件收回并隐藏
     * 
     * @param pickcontentView
     * @param pickView
     */
    private void hidePickView(ViewGroup pickcontentView, final ViewGroup pickView)
    {
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.pick_in);
        pickcontentView.startAnimation(outAnimation);
        outAnimation.setAnimationListener(new Animation.AnimationListener()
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

    private void openMediaPick()
    {
        // The panel is also made visible right away, so it shows while the animation is still
        // running.
        this.showPickView(meidaContentView, mediaPickView);
        mediaPickView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN is inspected, and every event still goes on to super, so the tapped
        // view receives it.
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

    /**
     * 判断是否是EditText以外的区域,并隐藏输入法<br>
     * 如果是EditText的子类 Views则不会隐藏输入法
     * 
     * @param v
     * @param event
     * @return boolean
     */
    private boolean isShouldHideInput(View v, MotionEvent event)
    {
        boolean isHideInput = false;

        // Only a focused EditText can lead to hiding; any other focused view, or none, returns
        // false.
        if (v != null && (v instanceof EditText))
        {
            int[] leftTop =
            { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, so a touch exactly on an edge counts as outside. Example: an
            // EditText at left 20, top 100, 300 wide and 50 high spans x 20–320 and y 100–150; a
            // tap at (200, 120) keeps the keyboard, and a tap at (200, 200) hides it.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
                isHideInput = false;
            else
                isHideInput = true;
        }
        return isHideInput;
    }

    /**
     * 判断是否有输入法，有则隐藏
     * 
     * @param token
     */
    private void hideSoftInput(IBinder token)
    {
        // With a null token there is no window to hide the keyboard from, so nothing is done.
        if (token != null)
        {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 弹出时间选择对话框
     */
    private void selectDateTime()
    {
        // hasTime is fixed at true, so the picker always includes hour and minute.
        final boolean hasTime = true;
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);

        final WheelMain wheelMain = new WheelMain(timepickerview, hasTime);
        wheelMain.screenheight = PublicInspectApp.getScreenHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // The picker starts at the current date and time; WheelMain receives Calendar.MONTH as it
        // is, zero-based.
        if (hasTime)
            wheelMain.initDateTimePicker(year, month, day, hour, min);
        else
            wheelMain.initDateTimePicker(year, month, day);
        new AlertDialog.Builder(this).setTitle("\u9009\u62e9\u65f6\u95f4").setView(timepickerview).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Inserts the picked time at the cursor. The cursor is clamped to 0..text length.
                String dateStr = wheelMain.getTime();
                // desc插入时间
                String desStr = reportDesc.getText().toString();
                // getSelectionStart may return −1 when there is no cursor, and the clamp below
                // turns that into 0. Example: text "abc" with the cursor at 1 becomes "a", then
                // the date, then "bc", and the cursor then moves to the end.
                int index = reportDesc.getSelectionStart();
                // 光标位置限制在文本范围内
                index = Math.min(Math.max(index, 0), desStr.length());
                desStr = new StringBuffer(desStr).insert(index, dateStr).toString();

                reportDesc.setText(desStr);
                reportDesc.requestFocus();
                reportDesc.setSelection(desStr.length());
            }
        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).show();
    }

    /**
     * 定位服务
     */
    public LocateService locateService;

    // 多媒体下载，本地存在则直接打开
    private void mediaDownload(final String path, String httpParam, final Context context)
    {
        // A local copy is opened directly. Otherwise MediaDownloadTask fetches the file using
        // httpParam and path; the file is opened only after a successful download, and a failed
        // download shows a short toast.
        File file = new File(path);
        // 存在
        if (file.exists())
        {
            FileUtil.openMedia(context, file);
        } else
        {
            final File filename = file;
            MediaDownloadTask mediadownload = new MediaDownloadTask(context);
            mediadownload.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener()
            {

                @Override
                public void doWhenDownloadSuccess()
                {
                    FileUtil.openMedia(context, filename);
                }
            });
            mediadownload.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener()
            {

                @Override
                public void doWhenDownloadFail()
                {
                    Toast.makeText(context, "\u4e0b\u8f7d\u591a\u5a92\u4f53\u5931\u8d25", Toast.LENGTH_SHORT).show();
                }
            });
            mediadownload.execute(httpParam, path);
        }

    }

    private void setGalleryClickListener(XGridView view)
    {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The BO comes from the grid tag set in showInfImagesPreview and shadows the
                // activity field, so clicks here use the preview's own BO.
                PublicReportBO reportBO = (PublicReportBO) parent.getTag();
                int imgMax = reportBO.getPhotoList().size();
                int voiceMax = reportBO.getSoundList().size();
                int videoMax = reportBO.getVideoList().size();
                ((ImageAdapter) ((XGridView) parent).getAdapter()).setSelectPos(position);
                ((ImageAdapter) ((XGridView) parent).getAdapter()).notifyDataSetChanged();
                String path;
                String httpParam;
                // Uses the same photo, sound and video partition as the editable gallery; each
                // item is opened from its local file or downloaded first through mediaDownload.
                if (position < imgMax)
                {
                    try
                    {
                        path = reportBO.getPhotoList().get(position).getFile();
                        httpParam = reportBO.getPhotoList().get(position).getHttpPath();
                        mediaDownload(path, httpParam, CheckTaskActivity.this);
                    } catch (NullPointerException ex)
                    {
                        Logger.error(TAG, "click photo item", ex);
                    }
                } else if (position < imgMax + voiceMax)
                {
                    int vPosition = position - imgMax;
                    try
                    {
                        path = reportBO.getSoundList().get(vPosition).getFile();
                        httpParam = reportBO.getSoundList().get(vPosition).getHttpPath();
                        mediaDownload(path, httpParam, CheckTaskActivity.this);
                    } catch (NullPointerException ex)
                    {
                        Logger.error(TAG, "click sound item", ex);
                    }
                } else if (position < (imgMax + voiceMax + videoMax))
                {

                    int vPosition = position - imgMax - voiceMax;
                    try
                    {
                        path = reportBO.getVideoList().get(vPosition).getFile();
                        httpParam = reportBO.getVideoList().get(vPosition).getHttpPath();
                        mediaDownload(path, httpParam, CheckTaskActivity.this);
                    } catch (NullPointerException ex)
                    {
                        Logger.error(TAG, "click video item", ex);
                    }

                }
            }
        });
    }

}
