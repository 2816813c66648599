/*
 * Hosts the app's main screen: a top bar of navigation buttons built from a static button
 * configuration, an overflow "更多" panel for buttons that do not fit, and three fragment containers
 * (left, right, full) driven by tab switches and an app-side back stack. On creation it binds the
 * location, update and basic-data services and builds the bar. A later stage broadcast rebuilds
 * the bar after a city change has torn it down. Tab switches go through switchTab, which a busy
 * flag serializes and which loads the fragment on a Handler after an optional delay. Back presses
 * flow through popBackStack, which tries a list of back buttons, then registered back listeners,
 * then the fragment back stack, and finally returns to the home tab or asks to exit.
 */
package cn.com.pelrara.publicinspectcd;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.generalsearch.LocateService;
import cn.com.pelrara.publicinspectcd.generalsearch.MySearchListener;
import cn.com.pelrara.publicinspectcd.home.ChooseCityActivity;
import cn.com.pelrara.publicinspectcd.share.QrCodeSharedActiviy;
import cn.com.pelrara.publicinspectcd.update.UpdateService;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.ActivityHelper;
import cn.com.pelrara.publicinspectcd.util.config.AppSetting;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.config.ThemeUtils;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.RadioButtonCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity
{
    /** 更新service */
    public static UpdateService updateService;
    /** 返回值：安装 */
    public static final int RESULT_INSTALL = 1;

    /** 定位service */
    public static LocateService locateService;
    /**
     * Set when mBasicDataConn connects and cleared on disconnect; the city-change handler calls
     * into it, so the service must be connected by then.
     */
    public BasicDataService basicDataService;
    private static final String TAG = "[MainActivity]";

    /** 顶部一排显示的按钮数(至少5个) */
    private static final int MENU_ICON_COUNT = (int) Math.max(5, Math.floor(PublicInspectApp.px2dip(PublicInspectApp.getScreenWidth()) / 72));
    /** 首页Fragment在数组中的位置 */
    private static int SHOUYE_POS = 0;
    /** 模块配置 */
    public static ArrayList<MainFunctionBtnBO> btnList;
    /** 各模块代码对应的内容配置 */
    public static HashMap<String, ArrayList<ContentBO>> ContentConfig;

    /** 是否退出程序 */
    public static boolean isExit = false;

    /**
     * Indexes into containers, tags and containerViews, and also the message codes layoutHandler
     * uses to pick a frame: POS_FULL raises frameFull, the other two raise frameTwo.
     */
    public static final int POS_LEFT = 0;
    public static final int POS_RIGHT = 1;
    public static final int POS_FULL = 2;

    private long exitTime;

    /** 顶部菜单条 */
    private ViewGroup topbar;
    /** 更多列表 */
    ViewGroup morelist;
    /** 导航按钮 */
    private List<View> buttons;
    /** 是否正在切换Fragment */
    private volatile boolean isBusyFragment;

    /**
     * A non-empty hint makes switchTab reject every switch and show the hint as a toast; null or
     * an empty string lets switching proceed.
     */
    public void setSwitchTabDisableHint(String switchTabDisableHint)
    {
        this.switchTabDisableHint = switchTabDisableHint;
    }

    public ViewGroup getFrameFull()
    {
        return frameFull;
    }

    /**
     * New listeners go to the head, so popBackStack offers a back press to the most recently added
     * listener first.
     */
    public void addOnBackListener(OnBackListener onBackListener)
    {
        this.onBackListener.add(0, onBackListener);
    }

    public void removeOnBackListener(OnBackListener onBackListener)
    {
        this.onBackListener.remove(onBackListener);
    }

    /**
     * Inserts the entry at the head so it handles the next back press, except when the head is the
     * "更多" panel entry; then it goes second, so closing the overflow panel stays the first back
     * action. Returns the previous head, or null when the list was empty.
     */
    public BackButtonBO addBackButton(BackButtonBO bo)
    {
        BackButtonBO old = null;
        if (!backButtonList.isEmpty())
        {
            old = backButtonList.get(0);
        }
        if (old != null && "更多".equals(old.name))
        {
            backButtonList.add(1, bo);
        }
        else
        {
            backButtonList.add(0, bo);
        }
        return old;
    }

    /**
     * Removal is by reference; returns false when the entry is not in the list.
     */
    public boolean removeBackButton(BackButtonBO bo)
    {
        return backButtonList.remove(bo);
    }

    public BackButtonBO getCurrentBackButton()
    {
        return !backButtonList.isEmpty() ? backButtonList.get(0) : null;
    }

    /**
     * The entry that would handle the back press after the current one, or null when fewer than
     * two entries exist.
     */
    public BackButtonBO getLastBackButton()
    {
        return backButtonList.size() > 1 ? backButtonList.get(1) : null;
    }

    /**
     * Returns the btnList index of the first visible button with the given ID, or -1 when none
     * matches or btnList is null. init_views builds buttons in btnList order, so this index is
     * also that button's view ID and a valid switchTab argument.
     */
    public static int getBtnPos(int btnId)
    {
        for (int i = 0; btnList != null && i < btnList.size(); i++)
        {
            MainFunctionBtnBO btn = btnList.get(i);
            if (btn.getID() == btnId && btn.getVisibility() == View.VISIBLE)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * 按钮是否需要返回
     * 
     * @param btnId 按钮ID
     * @return 可见按钮的返回标志，未找到时为false
     */
    public static boolean getBtnBack(int btnId)
    {
        for (int i = 0; btnList != null && i < btnList.size(); i++)
        {
            MainFunctionBtnBO btn = btnList.get(i);
            // init_views sets the back flag on every visible button that ends up in the overflow
            // list, so those report true here.
            if (btn.getID() == btnId && btn.getVisibility() == View.VISIBLE)
                return btn.isBack();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.debug("[MainActivity]", "这里是主程序");
        Log.i("[MainActivity]", "主程序");
        super.onCreate(savedInstanceState);
        ActivityHelper.configHelper(this);
        // Only one instance acts as the main activity: a second launch finishes at once, before
        // binding services or registering receivers, and doDestroy then skips cleanup for it.
        if (PublicInspectApp.getInstance().getMainActivity() != null)
        {
            finish();
            return;
        }
        // isExit is static and outlives earlier instances in the process, so it is cleared before
        // this one runs.
        isExit = false;
        PublicInspectApp.getInstance().setMainActivity(this);
        setContentView(R.layout.main);
        // Base entry of onBackListenerStartPos: with no fragment pushed, popBackStack compares the
        // back-button count against this 0.
        onBackListenerStartPos.add(0);
        //open location service
        Intent in = new Intent();
        in.setClass(this, LocateService.class);
        // Binding is asynchronous; locateService and updateService stay null until their
        // connections' onServiceConnected runs.
        bindService(in, mLocateConn, Context.BIND_AUTO_CREATE);
        // open update service
        Intent in_update = new Intent();
        in_update.setClass(this, UpdateService.class);
        bindService(in_update, mUpdateConn, Context.BIND_AUTO_CREATE);
        registerReceivers();

        //start basic data service
        Intent in_basic = new Intent();
        in_basic.setClass(this, BasicDataService.class);
        // Starting the service as well as binding it keeps it running after an unbind until
        // stopService is called; doDestroy does both.
        startService(in_basic);
        bindService(in_basic, mBasicDataConn, Context.BIND_AUTO_CREATE);
        // Builds the bar at once, falling back to default buttons when btnList is empty; later
        // STAGE_CHANGE broadcasts call this again, but it only acts while topbar is null.
        resInitFinish();
    }

    /**
     * 注册广播接收
     */
    private void registerReceivers()
    {
        IntentFilter filterReportService = new IntentFilter();
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.BasicDataService.STAGE_CHANGE");
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.BasicDataService.INITIAL_END");
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.BasicDataService.LOGIN_END");
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM");
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS");
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.home.ChooseCityActivity.cityend");
        receiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if ("cn.com.pelrara.publicinspectcd.BasicDataService.STAGE_CHANGE".equals(action))
                {
                    //资源初始化阶段,初始化完成后初始化界面
                    Log.i("MainActivity", "BC_STAGE_CHANGE");
                    // the stage is read from the broadcast: it may arrive before the service is connected
                    Log.i("MainActivity", String.valueOf(intent.getIntExtra("result", 0)));
                    // Stages are compared as ordered numbers: any stage at or past STAGE_APKINFO
                    // triggers a build, and a missing extra reads as 0.
                    if (intent.getIntExtra("result", 0) >= BasicDataService.STAGE_APKINFO)
                    {
                        Log.i("MainActivity", "toresInitFinish");
                        resInitFinish();
                    }
                }
                else if ("cn.com.pelrara.publicinspectcd.BasicDataService.INITIAL_END".equals(action))
                {
                    Log.i("MainActivity", "BC_INITIAL_END");
                    boolean result = intent.getBooleanExtra("result", false);
                    // An explicit false or a missing extra counts as failure: a toast is shown and
                    // exit reports statistics, then finishes the activity.
                    if (!result)
                    {
                        Toast.makeText(getApplicationContext(), "资源初始化失败", Toast.LENGTH_LONG).show();
                        exit();
                    }
                }
                else if ("cn.com.pelrara.publicinspectcd.home.ChooseCityActivity.cityend".equals(action))
                {
                    ChooseCityActivity.CityBo city = (ChooseCityActivity.CityBo) intent.getSerializableExtra("city");

                    // 如果是选择其他的城市切换数据
                    if (city != null && !city.getCityCode().equalsIgnoreCase(SysConfig.getNowcitycode()))
                    {
                        // Emptying both bars and nulling topbar lets the next resInitFinish
                        // rebuild the buttons for the new city.
                        topbar.removeAllViews();
                        morelist.removeAllViews();
                        topbar = null;

                        // 释放切换Fragment的占用状态
                        isBusyFragment = false;

                        // 更新当前城市
                        basicDataService.setCurrentStage(BasicDataService.STAGE_APKINFO, true);
                        SysConfig.setNowcitycode(city.getCityCode());
                        SysConfig.setNowcityName(city.getCityName());
                        SysConfig.setNowLocateCitycode(city.getLocateCode());
                        SysConfig.setNowLocateCityName(city.getLocateName());
                        // Persists the choice in the "SP_CHOOSED_CITY" preferences under four
                        // keys, each paired by position with the value array below.
                        SharedPrefTool.setValueArray(
                            "SP_CHOOSED_CITY",
                            new String[] { "CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME", "CHOOSED_LOCATECITY_CODE",
                                "CHOOSED_LOCATECITY_NAME" },
                            new String[] { city.getCityCode(), city.getCityName(), city.getLocateCode(),
                                city.getLocateName() });

                        // 更新位置,比对上次定位的城市是否与选择城市一致
                        if (!city.getLocateCode().equals(
                            SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", "")))
                        {
                            // Installs a fresh search-point caller on the location service's
                            // listener before starting a POI search for "市政府" in the chosen city;
                            // locateService must already be bound.
                            locateService.getSearchListener().setGetSearchPointCaller(
                                new MySearchListener.GetSearchPoinImpl());
                            locateService.getmMKSearch().poiSearchInCity(city.getLocateName(), "市政府");
                        }
                    }
                }

            }
        };
        this.registerReceiver(receiver, filterReportService);

        // Package broadcasts carry a package: URI as their data, so the filter needs the "package"
        // data scheme to match them.
        IntentFilter filterSysBroadCast = new IntentFilter();
        filterSysBroadCast.addAction("android.intent.action.PACKAGE_ADDED");
        filterSysBroadCast.addAction("android.intent.action.PACKAGE_REMOVED");
        filterSysBroadCast.addAction("android.intent.action.PACKAGE_REPLACED");
        filterSysBroadCast.addDataScheme("package");
        sysBroadCastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {

                intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
                {
                    Logger.info(TAG, "有应用程序添加");
                    // getDataString has the form "package:<name>"; substring(8) drops the
                    // 8-character "package:" prefix.
                    String packageName = intent.getDataString().substring(8);
                    Logger.info(TAG, packageName + "已经安装");

                }
                else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
                {
                    Logger.info(TAG, "有应用程序删除");
                    String packageName = intent.getDataString().substring(8);
                    Logger.info(TAG, packageName + "已经卸载");

                }
                else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
                {
                    Logger.info(TAG, "有应用程序替换");
                    String packageName = intent.getDataString().substring(8);
                    // Only a replacement of this app's own package matters: the downloaded APK at
                    // Directory.getApkLocalPath is removed once the new version is installed.
                    if (packageName.equals(getPackageName()))
                    {
                        Logger.info(TAG, "本程序已安装更新版本");
                        String apkFilePath = Directory.getApkLocalPath();
                        File apkFile = new File(apkFilePath);
                        if (apkFile.exists())
                        {
                            apkFile.delete();
                        }
                    }
                }
            }
        };
        this.registerReceiver(sysBroadCastReceiver, filterSysBroadCast);
    }

    /**
     * 资源列表初始化完成
     */
    private synchronized void resInitFinish()
    {
        Log.i(TAG, "enterresInitFinish");
        // topbar doubles as the "already built" flag: init_views sets it, and only the city-change
        // handler nulls it.
        if (topbar == null)
        {
            Log.i(TAG, "resInitFinish");
            init_views();
            init_controls();
        }
    }

    /**
     * Builds one button per btnList entry, then splits the visible ones between the top bar and
     * the overflow list, adding a "更多" button when they do not all fit.
     */
    private void init_views()
    {
        //没有数据，则重新初始化
        if (btnList == null || btnList.size() == 0)
        {
            btnList = MainFunctionDAO.getDefaultBtns();
        }
        topbar = (ViewGroup) findViewById(R.id.topbar);
        buttons = new ArrayList<View>();
        int visibleNum = 0;
        for (int i = 0; i < btnList.size(); i++)
        {
  
            // Entries named "使用指南" are renamed "操作手册" with the operation icons before their
            // buttons are built, so the button tag carries the new title.
            if (btnList.get(i).getName().equals("使用指南"))
            {
                btnList.get(i).setName("操作手册");
                btnList.get(i).setDrawableID(R.drawable.topbar_operation);
                btnList.get(i).setDrawableIDmore(R.drawable.topbar_operation_more);
            }
            
            // buildButton appends to buttons, so buttons.get(i) belongs to btnList.get(i) and its
            // view ID is i.
            View bt = buildButton(btnList.get(i));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, PublicInspectApp.dip2px(50));
            p.weight = 1;
            bt.setLayoutParams(p);
            if (bt.getVisibility() == View.VISIBLE)
                visibleNum++;
        }
        int iconNum = 0;
        // Worked example: MENU_ICON_COUNT 5 with 8 visible buttons gives iconNum 4, so four go to
        // the bar and the fifth slot holds "更多"; with 5 or fewer visible, all fit and no "更多" is
        // added.
        if (visibleNum <= MENU_ICON_COUNT)
        {
            iconNum = visibleNum;
        }
        else
        {
            iconNum = MENU_ICON_COUNT - 1;//最后一个位置留给"更多"按钮
        }
        morelist = (ViewGroup) findViewById(R.id.navbar_more_list);
        TextView moreview;
        // iconNum counts down for each visible button; once it is no longer positive the rest go
        // to the overflow list, and hidden buttons are skipped without using a slot.
        for (int i = 0; i < buttons.size(); i++)
        {
            if (buttons.get(i).getVisibility() == View.VISIBLE)
            {
                if (iconNum > 0)
                {
                    topbar.addView(buttons.get(i));
                }
                else
                {
                    // Overflow entries reuse index i as their view ID, so their clicks take the
                    // navigation branch of topbarButtonsOnClickListenter just like the bar
                    // buttons.
                    moreview = (TextView) LayoutInflater.from(this).inflate(R.layout.page_firstlevel_line_textview,
                            null);
                    moreview.setId(i);
                    moreview.setOnClickListener(topbarButtonsOnClickListenter);
                    // Background by position: iconNum is 0 for the first overflow entry (top). For
                    // the last one, MENU_ICON_COUNT minus iconNum equals visibleNum: with 5 and 8
                    // the entries see 0, -1, -2, -3, and 5 - (-3) = 8 marks the last.
                    if (iconNum == 0)
                    {
                        moreview.setBackgroundResource(R.drawable.setting_up);
                    }
                    else if (MENU_ICON_COUNT - iconNum == visibleNum)
                    {
                        moreview.setBackgroundResource(R.drawable.setting_down);
                    }
                    else
                    {
                        moreview.setBackgroundResource(R.drawable.setting_middle);
                    }
                    moreview.setText(btnList.get(i).getName());
                    if (btnList.get(i).getDrawableIDmore() > 0)
                    {
                        Drawable[] ds = moreview.getCompoundDrawables();
                        moreview.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(btnList.get(i).getDrawableIDmore()),
                            ds[1], ds[2], ds[3]);
                    }
                    morelist.addView(moreview);
                    btnList.get(i).setBack(true);
                }
                iconNum--;
            }
        }
        // "更多" goes through buildButton after all other buttons, so its ID equals btnList.size();
        // the click listener recognizes it by an ID of at least btnList.size().
        if (visibleNum > MENU_ICON_COUNT)
        {
            navbar_more = buildButton(new MainFunctionBtnBO(MainFunctionBtnBO.GENGDUO, "更多", R.drawable.topbar_more,
                TYPE_FUN.FUNCTION, "more", null, false));
            // Reuses the first button's params: zero width with weight 1, so all bar buttons share
            // the width equally.
            navbar_more.setLayoutParams(buttons.get(0).getLayoutParams());
            topbar.addView(navbar_more);
        }

        // containerViews was initialized while these fields were still null, so its slots are
        // filled here.
        frameFull = (ViewGroup) findViewById(containers[POS_FULL]);
        frameTwo = (ViewGroup) findViewById(R.id.frametwo);
        frameLeft = (ViewGroup) findViewById(containers[POS_LEFT]);
        frameRight = (ViewGroup) findViewById(containers[POS_RIGHT]);
        containerViews[POS_LEFT] = frameLeft;
        containerViews[POS_RIGHT] = frameRight;
        containerViews[POS_FULL] = frameFull;

    }

    /**
     * True when the current tab index is at or past the last icon slot (MENU_ICON_COUNT - 1) and
     * so counts as opened from the overflow list; "更多" then acts as a back button.
     */
    private boolean isFragmentInMore = false;

    /**
     * Set by popBackStack when leaving an overflow tab for home; the switch runnable reopens the
     * panel and highlights the last button, and checkNavButton changes no highlight while it is
     * set.
     */
    private boolean backToHomeFragmentShowMore = false;

    @Override
    protected void onResume()
    {

        super.onResume();
    }

    /**
     * Calls the no-argument toggle only when the requested visibility differs from topbarIsShow.
     */
    public synchronized void switchTopbar(boolean show)
    {
        if (show && !topbarIsShow)
        {
            switchTopbar();
        }
        else if (!show && topbarIsShow)
        {
            switchTopbar();
        }
    }

    public synchronized void switchTopbar()
    {

    }

    /**
     * Fades the overflow panel in or out over 200 ms, only when the state changes. Showing it
     * pushes moreBackButtonBO so the next back press closes the panel; hiding it removes that
     * entry.
     */
    public synchronized void switchNavbar(boolean showMore)
    {
        if (showMore != navbarIsMore)
        {
            if (autoHideTopbar != null)
            {
                layoutHandler.removeCallbacks(autoHideTopbar);
            }
            if (showMore)
            {
                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(200);
                animation.setInterpolator(new DecelerateInterpolator());
                findViewById(R.id.navbar_more).startAnimation(animation);
                findViewById(R.id.navbar_more).setVisibility(View.VISIBLE);
                addBackButton(moreBackButtonBO);
            }
            else
            {
                Animation animation = new AlphaAnimation(1, 0);
                animation.setDuration(200);
                animation.setInterpolator(new AccelerateInterpolator());
                findViewById(R.id.navbar_more).startAnimation(animation);
                findViewById(R.id.navbar_more).setVisibility(View.GONE);
                removeBackButton(moreBackButtonBO);
            }
            navbarIsMore = showMore;
        }

    }

    /**
     * Shared by bar buttons, overflow entries and the "更多" button; the view ID tells them apart.
     */
    private View.OnClickListener topbarButtonsOnClickListenter = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // IDs at or past btnList.size() can only belong to the "更多" button.
            if (v.getId() >= btnList.size())
            {
                //点击的非导航按钮
                if (isFragmentInMore)
                {
                    popBackStack();
                }
                else
                {
                    // Opens the overflow panel and highlights the "更多" button itself.
                    switchNavbar(true);
                    if (navbarIsMore)
                    {
                        checkNavButton(v.getId());
                    }
                    else
                    {
                        checkNavButton(currentTab);
                    }
                }
            }
            else
            {
                //点击的是导航按钮
                if (((ButtonTag) buttons.get(v.getId()).getTag()).name.equalsIgnoreCase("share"))
                {
                    //记录到分享次数
                    MonitorStatUtil.updateActiveNum("shareNum");
                    share();
                }
                else
                {
                    //使用指南和操作手册统一是用webview
                    if (((ButtonTag) buttons.get(v.getId()).getTag()).titleName.equalsIgnoreCase("使用指南")
                        || ((ButtonTag) buttons.get(v.getId()).getTag()).titleName.equalsIgnoreCase("操作手册"))
                    {
                        ((ButtonTag) buttons.get(v.getId()).getTag()).name = "website.OperationWebFragment";
                    }
                    // switchTab returns true only when it has scheduled a switch.
                    if (switchTab(v.getId()))
                    {
                        if (v.getId() > 0)
                        {
                            switchTopbar();
                        }
                        else
                        {
                            if (autoHideTopbar != null)
                            {
                                layoutHandler.removeCallbacks(autoHideTopbar);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Per-button data read on click and on switch: id is the view ID, type decides whether a
     * fragment is loaded, name is a class name relative to the app package (or "share"), and
     * titleName is the displayed name.
     */
    class ButtonTag
    {
        public int id;
        public TYPE_FUN type;
        public String name;
        public String titleName;

        ButtonTag(int id, MainActivity.TYPE_FUN type, String name)
        {
            super();
            this.id = id;
            this.type = type;
            this.name = name;
        }

        ButtonTag(int id, MainActivity.TYPE_FUN type, String name, String titleName)
        {
            super();
            this.id = id;
            this.type = type;
            this.name = name;
            this.titleName = titleName;
        }
    }

    /**
     * Gives the new button its index in buttons as view ID, read before it is appended, and
     * records SHOUYE_POS when its class is the home fragment. Visibility comes from the
     * configuration, so hidden buttons still take an index.
     */
    private View buildButton(MainFunctionBtnBO btnBO)
    {
        RadioButtonCenter button = new RadioButtonCenter(this);
        if (MainFunctionBtnBO.SHOUYE_CLASSNAME.equals(btnBO.getClassName()))
        {
            SHOUYE_POS = buttons.size();
        }
        button.setId(buttons.size());
        button.setButtonDrawable(android.R.color.transparent);
        button.setCenterDrawable(btnBO.getDrawableID());
        button.setPadding(0, 0, 0, 0);
        button.setTag(new ButtonTag(button.getId(), btnBO.getType_fun(), btnBO.getClassName(), btnBO.getName()));
        button.setOnClickListener(topbarButtonsOnClickListenter);
        button.setVisibility(btnBO.getVisibility());
        buttons.add(button);
        return button;
    }

    /**
     * Posted 1000 ms after a switch runnable finishes; until it runs, switchTab rejects every
     * call.
     */
    protected Runnable releaseIsBusyFragment = new Runnable()
    {
        public void run()
        {
            isBusyFragment = false;
        }
    };
    private ServiceConnection mBasicDataConn = new ServiceConnection()
    {
        public void onServiceDisconnected(ComponentName name)
        {
            basicDataService = null;
        }

        // On connect, stores the service and requests STAGE_BASICDATA from it.
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            basicDataService = ((BasicDataService.ServiceBinder) service).getService();
            basicDataService.requestStage(BasicDataService.STAGE_BASICDATA);
        }
    };

    private ServiceConnection mLocateConn = new ServiceConnection()
    {

        public void onServiceDisconnected(ComponentName name)
        {
            locateService = null;
        }

        // Stores the binder's service in the static locateService that the city-change handler
        // uses.
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            locateService = ((LocateService.MyBinder) service).getService();
        }
    };

    /**
     * Runs switch runnables and delayed frame raises: a message whose what is POS_FULL raises
     * frameFull, any other raises frameTwo, the frame showFragment raises for left and right
     * fragments.
     */
    private Handler layoutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            if (message.what == POS_FULL)
            {
                frameFull.bringToFront();
            }
            else
            {
                frameTwo.bringToFront();
            }
        }
    };

    public void hideInputMethod()
    {
        // Hides the soft keyboard using the window token of the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设置导航按钮的选中状态
     * 
     * @param pos 选中的按钮位置
     */
    private void checkNavButton(int pos)
    {
        // Checks only pos and gives it an opaque dark background (0xFF181818), the rest
        // transparent; a pos outside the list, such as -1, clears every highlight.
        if (buttons != null && !backToHomeFragmentShowMore)
            for (int i = 0; i < buttons.size(); i++)
            {
                ((RadioButton) buttons.get(i)).setChecked(pos == i);
                buttons.get(i).setBackgroundColor(pos == i ? 0xFF181818 : 0x00000000);
            }
    }

    private FragmentManager fragmentManager;

    private ViewGroup frameFull;
    private ViewGroup frameLeft;
    private ViewGroup frameRight;

    private ViewGroup frameTwo;

    private ViewGroup[] containerViews = new ViewGroup[] { frameLeft, frameRight, frameFull };
    /**
     * Order matches POS_LEFT, POS_RIGHT, POS_FULL: tags name the fragment in each container and
     * containers hold the layout IDs.
     */
    private String[] tags = new String[] { "left", "right", "full" };
    private int[] containers = new int[] { R.id.frameleft, R.id.frameright, R.id.framefull };

    /**
     * Container of the most recently shown fragment, starting at 0 (POS_LEFT); showFragment sets
     * it and popBackStack restores it from the popped entry.
     */
    private int currentPos;

    /**
     * Runs after init_views, since the first switch reads buttons; fragmentManager and
     * backStackPos are created here before switchTab uses them.
     */
    private void init_controls()
    {
        fragmentManager = getSupportFragmentManager();
        backStackPos = new Stack<BackStackEntry>();
        Intent intent = getIntent();
        parseIntent(intent);
    }

    /**
     * The "function" extra carries a button ID, not a position, so getBtnPos maps it. Example: an
     * ID found at index 3 gives switchTab(3, extras, false) and hides the bar; an unknown ID gives
     * -1, which switchTab turns into the home tab.
     */
    private void parseIntent(Intent intent)
    {
        int func = -1;
        Bundle extras = null;
        if (intent != null)
        {
            func = intent.getIntExtra("function", -1);
            if (func > 0)
            {
                func = getBtnPos(func);
                extras = intent.getExtras();
                if (func > 0)
                {
                    switchTopbar(false);
                }
            }
        }
        // With no delay the first tab loads on the next Handler turn; checkNavButton(0) highlights
        // the first button until the runnable re-checks currentTab.
        switchTab(func, extras, false);
        checkNavButton(0);
    }

    /**
     * -2 matches no position and differs from the -1 parseIntent may pass, so the first switchTab
     * never takes the same-tab branch.
     */
    private int currentTab = -2;

    private boolean topbarIsShow = true;
    private boolean navbarIsMore = false;
    private View navbar_more;

    /**
     * Back entry pushed while the overflow panel is open; handling it closes the panel, restores
     * the current tab's highlight and consumes the press.
     */
    private BackButtonBO moreBackButtonBO = new BackButtonBO("更多", new OnBackListener()
    {

        @Override
        public boolean onBack()
        {
            switchNavbar(false);
            checkNavButton(currentTab);
            return true;
        }
    });

    public synchronized boolean switchTab(int navId)
    {
        return switchTab(navId, null);
    }

    public synchronized boolean switchTab(int navId, Bundle bundle)
    {
        return switchTab(navId, bundle, true);
    }

    /**
     * 切换tab
     * 
     * @param navId tab的编号
     * @param bundle bundle
     * @param delay Runnable延迟
     * @return 是否开始切换
     */
    public synchronized boolean switchTab(int navId, Bundle bundle, boolean delay)
    {
        // A switch is in progress, so the call is rejected and the highlight is put back on the
        // current tab.
        if (isBusyFragment)
        {
            checkNavButton(currentTab);
            return false;
        }
        try
        {
            isBusyFragment = true;
            // Reselecting the current tab without arguments closes the panel if it is open,
            // otherwise pops one level when there is anything to pop, and reports false.
            if (currentTab == navId && bundle == null)
            {
                checkNavButton(currentTab);
                if (navbarIsMore)
                {
                    isFragmentInMore = navId >= MENU_ICON_COUNT - 1;
                    switchNavbar(false);
                }
                if (fragmentManager.getBackStackEntryCount() > 0 || backButtonList.size() > 1)
                {
                    if (!navbarIsMore)
                        popBackStack();
                }
                isBusyFragment = false;
                return false;
            }
            if (switchTabDisableHint != null && switchTabDisableHint.length() > 0)
            {
                Toast.makeText(this, switchTabDisableHint, Toast.LENGTH_LONG).show();
                checkNavButton(currentTab);
                isBusyFragment = false;
                return false;
            }
            int size;
            int stackSize;
            // Unwinds pushed fragments one popBackStack at a time. A pop that shrinks neither the
            // back-button list (nor, when that list is empty, the stack) means a handler refused,
            // and the switch is cancelled. Example: with 2 back buttons, a pop leaving 1
            // continues, while one leaving 2 stops with the toast.
            while (backStackPos.size() > 0)
            {
                size = backButtonList.size();
                stackSize = backStackPos.size();
                popBackStack();
                if (size <= 0 ? stackSize != backStackPos.size() : size != backButtonList.size())
                    continue;
                Toast.makeText(this, "当面界面阻止切换的操作", Toast.LENGTH_SHORT).show();
                checkNavButton(currentTab);
                isBusyFragment = false;
                return false;
            }
            currentTab = navId;
            // A negative navId, such as -1 from getBtnPos, falls back to the home tab.
            if (currentTab < 0)
            {
                currentTab = SHOUYE_POS;
            }
            // Clears the whole fragment back stack at once and drops the app-side records so both
            // stay in step.
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            backStackPos.clear();
            backButtonList.clear();
            // Example: with MENU_ICON_COUNT 5, indexes 4 and above count as overflow tabs.
            isFragmentInMore = navId >= MENU_ICON_COUNT - 1;
            checkNavButton(currentTab);
            // Only the newest switch runs: a runnable still pending from an earlier call is
            // cancelled.
            if (switchTabRunnable != null)
            {
                layoutHandler.removeCallbacks(switchTabRunnable);
            }
            switchTabRunnable = new Runnable()
            {
                public void run()
                {
                    checkNavButton(currentTab);
                    switchNavbar(false);
                    // Reads currentTab when the runnable runs, not when it was posted.
                    ButtonTag bt = (ButtonTag) buttons.get(currentTab).getTag();
                    if (bt.type == TYPE_FUN.FRAGMENT)
                    {
                        try
                        {
                            // Returning home from an overflow tab reopens the panel and highlights
                            // the last button, which is "更多" when that button exists.
                            if (backToHomeFragmentShowMore)
                            {
                                switchNavbar(backToHomeFragmentShowMore);
                                backToHomeFragmentShowMore = false;
                                checkNavButton(buttons.size() - 1);
                            }
                            // The class name is relative to the app package; the class must be a
                            // BaseFragment with a public no-argument constructor. Failures are
                            // only printed, and no fragment is shown.
                            BaseFragment fragment = (BaseFragment) Class.forName("cn.com.pelrara.publicinspectcd." + bt.name)
                                .newInstance();
                            if (bundle != null)
                                fragment.setArguments(bundle);
                            // Shown full-width without a back-stack entry, because switchTab has
                            // just cleared the stack.
                            showFullFragment(fragment, false);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (bt.type == TYPE_FUN.FUNCTION)
                    {

                    }
                    switchTabRunnable = null;

                    // isBusyFragment stays set until 1 s after the fragment load.
                    layoutHandler.postDelayed(releaseIsBusyFragment, 1000);
                }
            };
            // delay false (used by parseIntent) posts at once; otherwise the switch waits 500 ms.
            if (!delay)
            {
                layoutHandler.post(switchTabRunnable);
            }
            else
            {
                layoutHandler.postDelayed(switchTabRunnable, 500);
            }
            return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }

    private void share()
    {
        Intent sendIntent = new Intent();
        sendIntent.setClass(this, QrCodeSharedActiviy.class);
        startActivity(sendIntent);
    }

    /**
     * Back is always consumed: it goes through popBackStack and returns true. Other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            popBackStack();
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * clearRight also removes any fragment in the right pane.
     */
    public synchronized void showLeftFragment(BaseFragment fragment, boolean addToBackStack, boolean clearRight)
    {
        showFragment(POS_LEFT, fragment, addToBackStack, clearRight);
    }

    public synchronized void showRightFragment(BaseFragment fragment, boolean addToBackStack, boolean clearRight)
    {
        showFragment(POS_RIGHT, fragment, addToBackStack, clearRight);
    }

    public synchronized void showFullFragment(BaseFragment fragment, boolean addToBackStack)
    {
        showFragment(POS_FULL, fragment, addToBackStack, false);
    }

    /**
     * Replaces the fragment in one container within a single transaction, clearing panes the new
     * layout does not use, and optionally records a back-stack entry.
     */
    public synchronized void showFragment(int position, BaseFragment fragment, boolean addToBackStack, boolean clearRight)
    {
        // Flushing pending transactions first lets findFragmentByTag see fragments from earlier
        // commits.
        fragmentManager.executePendingTransactions();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment old = fragmentManager.findFragmentByTag(tags[position]);
        if (null != old && old.isAdded())
        {
            try
            {
                ft.remove(old);
            }
            catch (Exception e)
            {
                Logger.error(TAG, "Error:", e);
            }
            // Replacing an existing right pane with clearRight set skips the back-stack entry, so
            // back does not return to the replaced pane.
            if (position == POS_RIGHT && addToBackStack && clearRight)
                addToBackStack = false;
        }
        if (position == POS_LEFT && clearRight)
        {
            old = fragmentManager.findFragmentByTag(tags[POS_RIGHT]);
            if (null != old && old.isAdded())
            {
                ft.remove(old);
            }
        }
        // Full-width and split layouts are exclusive: a full fragment removes both panes, and a
        // pane fragment removes the full one; the matching frame is raised.
        if (position == POS_FULL)
        {
            old = fragmentManager.findFragmentByTag(tags[POS_LEFT]);
            if (null != old && old.isAdded())
            {
                ft.remove(old);
            }
            old = fragmentManager.findFragmentByTag(tags[POS_RIGHT]);
            if (null != old && old.isAdded())
            {
                ft.remove(old);
            }
            frameFull.bringToFront();
        }
        else
        {
            old = fragmentManager.findFragmentByTag(tags[POS_FULL]);
            if (null != old && old.isAdded())
            {
                ft.remove(old);
            }
            frameTwo.bringToFront();
        }
        ft.add(containers[position], fragment, tags[position]);
        if (addToBackStack)
        {
            ft.addToBackStack(null);
            // Saves the container shown before this one so popBackStack can restore it, and pushes
            // the current onBackListener count to the head of onBackListenerStartPos; popBackStack
            // compares backButtonList.size() with that head value and removes it on pop.
            backStackPos.push(new BackStackEntry(currentPos, clearRight));
            onBackListenerStartPos.add(0, onBackListener.size());
        }
        // Updated after the push, so the entry holds the previous container.
        currentPos = position;
        ft.commit();
    }

    /** 堆栈跳转记录 */
    private Stack<BackStackEntry> backStackPos;

    /** 返回按钮监听记录 */
    private List<OnBackListener> onBackListener = new LinkedList<OnBackListener>();
    /**
     * Head-first list: one value per pushed fragment plus the base 0 from onCreate, which get(0)
     * in popBackStack relies on.
     */
    private List<Integer> onBackListenerStartPos = new LinkedList<Integer>();
    /**
     * Head entry handles the next back press; switchTab clears the list when changing tabs.
     */
    public List<BackButtonBO> backButtonList = new LinkedList<MainActivity.BackButtonBO>();

    /** 切换顶部tab的最新命令 */
    private Runnable switchTabRunnable;
    /**
     * Offers a back press first to the head back button (when the list is longer than the head
     * start value), then to each listener newest first; the first to return true ends it.
     * Otherwise it pops a fragment, or with an empty stack goes home or asks to exit.
     */
    public synchronized void popBackStack()
    {
        if (backButtonList.size() > onBackListenerStartPos.get(0))
        {
            BackButtonBO bo = backButtonList.remove(0);
            if (bo.onBack != null)
            {
                boolean ret = bo.onBack.onBack();
                if (ret)
                {
                    return;
                }
            }
        }
        if (onBackListener != null)
        {
            for (OnBackListener obl : onBackListener)
            {
                boolean ret = obl.onBack();
                if (ret)
                    return;
            }
        }
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() <= 0)
        {
            // From any tab but home it switches home, remembering whether the tab came from the
            // overflow list; on home it confirms before exiting.
            if (currentTab != MainActivity.getBtnPos(MainFunctionBtnBO.SHOUYE)){
                backToHomeFragmentShowMore = isFragmentInMore;
                switchTab(MainActivity.getBtnPos(MainFunctionBtnBO.SHOUYE));
            }    
            else
            {
                new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.alert_dialog_title).setMessage("是否退出？")
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            exit();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }).show();
            }
            return;
        }
        fragmentManager.executePendingTransactions();
        // The fragment in the current container is removed explicitly before the back stack is
        // popped.
        Fragment old = fragmentManager.findFragmentByTag(tags[currentPos]);
        if (null != old && old.isAdded())
        {
            try
            {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(old);
                ft.commit();
            }
            catch (Exception e)
            {
                Logger.error(TAG, "Error:", e);
            }
        }
        fragmentManager.popBackStack();
        // Cancels a pending raise for the container being left, then schedules a raise of the
        // restored container's frame 2 s later.
        layoutHandler.removeMessages(currentPos);
        try
        {
            // Popping an empty stack throws EmptyStackException, which the catch below logs.
            BackStackEntry bse = backStackPos.pop();
            onBackListenerStartPos.remove(0);
            layoutHandler.sendEmptyMessageDelayed(bse.position, 2000);
            // If the restored entry was a left pane shown with clearRight, a remaining right pane
            // is removed, unless the pane being left is the right one.
            if (bse.position == POS_LEFT && bse.clearRight && currentPos != POS_RIGHT)
            {
                old = fragmentManager.findFragmentByTag(tags[POS_RIGHT]);
                if (null != old && old.isAdded())
                {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(old);
                    ft.commit();
                }
            }
            currentPos = bse.position;
        }
        catch (Exception e)
        {
            Logger.error(TAG, "backStackPos error.", e);
        }
    }

    /**
     * App-side record of one pushed fragment: the container to restore and whether it was shown
     * with clearRight.
     */
    class BackStackEntry
    {
        int position;
        boolean clearRight;

        public BackStackEntry(int position, boolean clearRight)
        {
            this.position = position;
            this.clearRight = clearRight;
        }
    }

    /** 基础资料及城市切换监听 */
    private BroadcastReceiver receiver;

    /** 应用程序添加更新监听 */
    private BroadcastReceiver sysBroadCastReceiver;

    /** 定时隐藏顶部菜单条 */
    private Runnable autoHideTopbar;

    /** 退出时上报统计数据的任务 */
    private BaseAsyn updateTaskAsyn;

    private ServiceConnection mUpdateConn = new ServiceConnection()
    {

        public void onServiceDisconnected(ComponentName name)
        {
            updateService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // On connect, stores the service in the static updateService and asks it for updates.
            updateService = ((UpdateService.updateBinder) service).getService();
            updateService.getUpdate();
        }

    };

    /** 切换TABS提示 */
    private String switchTabDisableHint;
    LinearLayout conFragmentLayout;

    /**
     * Returning true consumes the back press and stops popBackStack; false passes it on.
     */
    public static interface OnBackListener
    {
        boolean onBack();
    }

    /**
     * The name "更多" matters to addBackButton; a null onBack makes popBackStack just drop the entry
     * and continue.
     */
    public static class BackButtonBO
    {
        public String name;
        public OnBackListener onBack;

        public BackButtonBO(String name, OnBackListener onBack)
        {
            this.name = name;
            this.onBack = onBack;
        }

    }

    /**
     * 按钮功能类型
     */
    public enum TYPE_FUN
    {
        FRAGMENT,/** < Fragment */
        FUNCTION/** < 功能按钮 */
    }

    /**
     * 退出应用
     */
    private void exit()
    {
        try
        {
            String apkFilePath = Directory.getApkLocalPath();
            File apkFile = new File(apkFilePath);
            if (apkFile.exists())
            {
            }
            // Exit time is saved and isExit set before reporting, so onStop does not also record
            // an end time.
            MonitorStatUtil.saveActiveExitTime(this);
            isExit = true;
            doUpdateMonitor();
        }
        catch (Exception e)
        {
            Logger.error(TAG, "删除apk出错:", e);
        }
    }

    @Override
    protected void onDestroy()
    {
        doDestroy();
        super.onDestroy();
    }

    /**
     * 系统退出时，要做的事情：关闭基础资料、资料更新和定位程序，关闭广播接收
     */
    private void doDestroy()
    {
        // Only the registered main instance cleans up; a duplicate finished in onCreate bound
        // nothing and returns here.
        if (PublicInspectApp.getInstance().getMainActivity() != this)
        {
            return;
        }
        PublicInspectApp.getInstance().setMainActivity(null);
        // 关闭基础资料查询程序
        unbindService(mBasicDataConn);
        Intent in = new Intent();
        in.setClass(this, BasicDataService.class);
        stopService(in);
        // 关闭资料更新程序
        unbindService(mUpdateConn);
        Intent in_update = new Intent();
        in_update.setClass(this, UpdateService.class);
        stopService(in_update);
        // 关闭定位程序
        unbindService(mLocateConn);
        Intent in_locate = new Intent();
        in_locate.setClass(this, LocateService.class);
        stopService(in_locate);
        // 关闭基础资料及城市切换的广播
        if (receiver != null)
        {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        // 关闭应用程序和程序安装的广播
        if (sysBroadCastReceiver != null)
        {
            this.unregisterReceiver(sysBroadCastReceiver);
            sysBroadCastReceiver = null;
        }

        Log.d("[MainActivity]", "MainActivity 执行清理完毕");
    }

    public void setTitleBackgroundColor()
    {
        // themeColorArr is indexed by the current theme, and column 0 holds the color resource ID
        // used for the title.
        int color = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
        View vTitle = findViewById(R.id.page_title);
        if (vTitle != null)
        {
            vTitle.setBackgroundColor(getResources().getColor(color));
        }

    }

    public void setMoreTitleColor()
    {
        int color = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
        // Looks up the title view inside the overflow panel, not the page's own title.
        View vMoreTitle = findViewById(R.id.navbar_more).findViewById(R.id.page_title);
        if (vMoreTitle != null)
        {
            vMoreTitle.setBackgroundColor(getResources().getColor(color));
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // 统计使用时间，开始
        MonitorStatUtil.saveActiveBeginTime();
        
        setMoreTitleColor();
    }

    @Override
    protected void onStop()
    {
        // 非退出程序时记录使用结束时间
        if (!isExit)
        {
            MonitorStatUtil.saveActiveEndTime(this);
        }
        super.onStop();
    }

    private void doUpdateMonitor()
    {
        // Cancels any earlier report task, then reports statistics in the background with a
        // progress message; the activity finishes only in onPostExecute, after the report returns.
        stopUpdate();
        updateTaskAsyn = new BaseAsyn(this);
        updateTaskAsyn.setPreExecuteMsg("正在退出系统，请稍后...");
        updateTaskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener()
        {
            public Object doInBackground()
            {
                return MonitorStatUtil.reportMonitorStatData();
            }

            public void onPostExecute(Object obj)
            {
                finish();
            }
        });

        updateTaskAsyn.execute();
    }

    private void stopUpdate()
    {
        // Cancels a task that is still active and drops the reference so a new one can replace it.
        if (updateTaskAsyn != null && !updateTaskAsyn.isCancelled())
        {
            updateTaskAsyn.cancel(true);
            updateTaskAsyn = null;
        }
    }

}
