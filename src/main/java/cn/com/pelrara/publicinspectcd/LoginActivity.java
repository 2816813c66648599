/*
 * Runs the app's launch screen: it restores the saved city into SysConfig, picks a layout, checks
 * connectivity and then starts and binds the location, update and basic-data services before
 * routing the user to MainActivity, ChooseCityActivity or an update dialog. Control flows from
 * onCreate through prepareStartApp to startApp, which registers one receiver for the services'
 * broadcasts and binds BasicDataService; its connection asks for STAGE_APKINFO, and a later
 * STAGE_CHANGE broadcast moves the user on. Update dialogs and error branches fall back to
 * requestCityInfo, which either asks the bound service for city data or broadcasts a city-choice
 * action back to the same receiver. State is shared through SysConfig statics, SharedPrefTool
 * values and the service references filled by the connection callbacks, which exit and onDestroy
 * use to decide what to unbind.
 */
package cn.com.pelrara.publicinspectcd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.generalsearch.LocateService;
import cn.com.pelrara.publicinspectcd.generalsearch.MySearchListener;
import cn.com.pelrara.publicinspectcd.home.ChooseCityActivity;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.SendPersonDataAsyncTask;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaTools;
import cn.com.pelrara.publicinspectcd.update.ApkUpdateActivity;
import cn.com.pelrara.publicinspectcd.update.UpdateBusiness;
import cn.com.pelrara.publicinspectcd.update.UpdateService;
import cn.com.pelrara.publicinspectcd.util.ConnectionDetector;
import cn.com.pelrara.publicinspectcd.util.DES3;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.logging.PelraraFormatter;
import cn.com.pelrara.publicinspectcd.util.logging.PelraraHandler;
import cn.com.pelrara.publicinspectcd.util.logging.PelraraLogger;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogManager;

/**
 * 启动类
 */
public class LoginActivity extends Activity {
    
	private static final String TAG = "LoginActivity";	
    /**
     * Fully qualified class names that isServiceRunning compares against ActivityManager's
     * running-service list; they must match the service classes' real names exactly, or every
     * running check returns false.
     */
    public static final String UPDAATE_SERVICE = "cn.com.pelrara.publicinspectcd.update.UpdateService";
    private static final String BAISIC_DATA_SERVICE = "cn.com.pelrara.publicinspectcd.BasicDataService";
    private static final String LOCATE_SERVICE = "cn.com.pelrara.publicinspectcd.generalsearch.LocateService";
    /**
     * Broadcast actions that requestCityInfo sends to this same activity; startApp registers only
     * one of them, GET_NEED_CITY_INFO when SysConfig.isForOther() is true and GET_CITY otherwise.
     */
    public static final String GET_CITY = "cn.com.pelrara.publicinspectcd.loginactivity.choosecity";
    public static final String GET_NEED_CITY_INFO = "cn.com.pelrara.publicinspectcd.loginactivity.getNeedCityInfo";

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; requestCityInfo and
     * startMain dereference it without a check, so they rely on the binding having connected.
     */
    private BasicDataService basicDataService;
    private SendPersonDataAsyncTask mSendPersonDataAsyncTask;

    /**
     * On connect it keeps the service instance and asks it for the STAGE_APKINFO stage; the
     * receiver's STAGE_CHANGE branch later compares getCurrentStage against that same constant.
     */
    private ServiceConnection mBasicDataConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
	          basicDataService = null; 
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			basicDataService = ((BasicDataService.ServiceBinder)service).getService();
			basicDataService.requestStage(BasicDataService.STAGE_APKINFO);
		}
    };    
    
    /**
     * Static, so the reference is shared by every instance of this activity; the receiver and
     * startMain call into it without a null check, so the location binding must have connected
     * before a stage change or city selection arrives.
     */
    private static LocateService locateService;
    private ServiceConnection mLocateConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			locateService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			locateService= ((LocateService.MyBinder)service).getService();
		}
    };
    
    /**
     * Set only through mUpdateConn; exit checks it for null so it only unbinds a connection that
     * actually connected.
     */
    private static UpdateService updateService;
    private ServiceConnection mUpdateConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	updateService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	updateService = ((UpdateService.updateBinder)service).getService();
        }
    };   
    
    /**
     * Created in startApp; exit and handleNetworkErrors set it back to null after unregistering so
     * a second unregister is not attempted.
     */
    private BroadcastReceiver receiver;    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Starting the service as well as binding it keeps the location service running after this
        // activity unbinds; exit stops it explicitly.
        Intent service=new Intent();
        service.setClass(this,LocateService.class);
        startService(service);
        bindService(service, mLocateConn, BIND_AUTO_CREATE);
         // Null when the launching intent carries no such extra; the value is only decoded when
         // SysConfig.isForOther() is true or after a city configuration loads.
         personInfo3DES = (String)this.getIntent().getSerializableExtra("PassportSSORequestValue");//获取DES3加密过的字符串       
        //获取当前程序版本信息
        SysConfig.curAPKVersion = UpdateBusiness.getVersionName(this);        
        Logger.info(TAG, "CURAPKVERSION" + SysConfig.curAPKVersion);
        
        // Each value falls back to an empty string when no city has been saved yet, so later
        // equals calls on these values get a non-null string.
        SysConfig.setNowcitycode(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_CITY_CODE", ""));
        SysConfig.setNowcityName(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_CITY_NAME", ""));
        SysConfig.setNowLocateCitycode(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_LOCATECITY_CODE", ""));
        SysConfig.setNowLocateCityName(SharedPrefTool.getValue("SP_CHOOSED_CITY", "CHOOSED_LOCATECITY_NAME", ""));
        // Failure here is caught so launch continues; android.util.Log is used because the app
        // logger may not be configured yet.
        try
        {
            initLogging();
        }
        catch(Exception ex)
        {
            Log.e(TAG, "初始化Logger失败: " + ex.getMessage(),ex);
        }   
        
        Logger.info(TAG, "获取到的字符串为：" + personInfo3DES);
        // Stored "-1" by default, giving -1, so the app counts as first-run until onResume or
        // startMain writes "1"; for example a stored "1" gives 1, which is above zero and clears
        // isFirst.
        int firstTime =TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_FIRST_TIME", "-1"), -1) ;
        if (firstTime > 0)
            isFirst = false;
        // On a first run outside the isForOther mode the login_75 layout is used whatever city
        // code is saved.
        if (isFirst && !SysConfig.isForOther())
        {
            //首次启动程序
            setContentView(R.layout.login_75);
            //检查网络后启动程序
            prepareStartApp();
        }else{      
            // The saved city code picks the layout: "188" gives login_188, and "75" or any other
            // value, including the empty default, gives login_75.
            if(SysConfig.getNowcitycode()!= null && SysConfig.getNowcitycode().equals("188"))
            {
                setContentView(R.layout.login_188);
            }else if (SysConfig.getNowcitycode()!= null && SysConfig.getNowcitycode().equals("75"))
            {
                setContentView(R.layout.login_75);
            }else{
                setContentView(R.layout.login_75);
                if (SysConfig.isForOther())
                {
                    if("75".equals("163"))
                    {
                        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_login);
                        ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.welcome_163));
                    }
                    
                }
            }
            //检查网络后启动程序
            prepareStartApp();
        }
        // The application context is handed over so MultimediaTools does not keep a reference to
        // this activity after it finishes.
        MultimediaTools.mediaContext = getApplicationContext();
    }
    
    /**
     * Records the connectivity result in isNetFailed; onResume uses it together with setNetNum to
     * retry once the user returns from the settings screen.
     */
    private void prepareStartApp(){
        if (!ConnectionDetector.isConnectingToInternet(LoginActivity.this))
        {
            isNetFailed = true;
            setNetworkMethod(LoginActivity.this);
        }
        else
        {
            isNetFailed = false;
            startApp();
        }
    }
    
    /**
     * Setting isStart tells exit that the update and basic-data connections may have been bound
     * and need unbinding.
     */
    private void startApp()
    {
        isStart = true;
        //检查更新的服务
        if (!SysConfig.isDBdata() && !isServiceRunning(this, UPDAATE_SERVICE))
        {
        	Intent service=new Intent();
            service.setClass(this,UpdateService.class);
            startService(service);
            bindService(service, mUpdateConn, BIND_AUTO_CREATE);
        }
        
        // Runs before the receiver is registered so a downloaded APK matching the running version
        // is deleted before any UPDATE_HAS_APKITEM broadcast compares files.
        checkVersion();

        IntentFilter filterReportService = new IntentFilter();
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.BasicDataService.STAGE_CHANGE");
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.BasicDataService.BC_LOCATE_END");
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM");
        // The city-choice action registered here matches the one requestCityInfo sends in the same
        // mode, so the broadcast reaches this receiver.
        if (SysConfig.isForOther())
            filterReportService.addAction(GET_NEED_CITY_INFO);
        else{
            filterReportService.addAction(GET_CITY);
            filterReportService.addAction("cn.com.pelrara.publicinspectcd.home.ChooseCityActivity.cityend");
        }
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.BasicDataService.BC_CONNECT_ERROR");
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.BasicDataService.BC_LOGIN_ERROR");
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.BasicDataService.BC_CITYINFO_ERROR");
        // One receiver handles every registered action by comparing intent.getAction() branch by
        // branch; it runs on the main thread, so it can show dialogs and start activities
        // directly.
        receiver = new BroadcastReceiver(){

			@Override
			public void onReceive(final Context context, final Intent intent) {
                String action=intent.getAction();
                if("cn.com.pelrara.publicinspectcd.BasicDataService.STAGE_CHANGE".equals(action)){
                	Log.i("MainActivity", "BC_STAGE_CHANGE");
                    // skipped once this screen is finishing: startMain has then started MainActivity already
                    if(basicDataService!=null && basicDataService.getCurrentStage()>=BasicDataService.STAGE_APKINFO && !isFinishing()){
                    	// Closes the progress dialog that onCityClick may have opened before
                    	// leaving this screen.
                    	if(getInfDialog!=null)
                    		getInfDialog.dismiss();
                        // A location search for the city is started only when the current locate
                        // code differs from the one saved under SP_LOCATE_CITY; with nothing saved
                        // the default is an empty string, so any non-empty code triggers the
                        // search.
                        if(!SysConfig.getNowLocateCitycode().equals(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", ""))){
                            locateService.getSearchListener().setGetSearchPointCaller(new MySearchListener.GetSearchPoinImpl());
                            locateService.getmMKSearch().poiSearchInCity(SysConfig.getNowLocateCityName(), "市政府");
                        }

                        //如果是人社机器则直接调用 解析信息界面
                        if (SysConfig.isForOther()&&personInfo3DES!=null&&!"".equals(personInfo3DES))
                        {
                            // Decodes the passed-in string and sends the personal data before
                            // leaving for the main screen.
                            initPersonInfo(personInfo3DES);
                        }
                        
                        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity forward
                        // instead of stacking a new one, and finish removes the launch screen from
                        // the back stack.
                        Intent intent_main = new Intent( LoginActivity.this, MainActivity.class);
                        intent_main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent_main);//跳转到主页
                        Logger.info(TAG, "finish LoginActivity");
                		finish();
                    }
                }else if(GET_CITY.equals(action)){
                    // Hands the first-run city choice to ChooseCityActivity and closes this
                    // screen; the IS_FIRST_TIME extra marks the launch as first-time.
                    Logger.info(TAG, "首次登录");
                  //第一次登录调用到选择城市界面
                    Intent chooseCity = new Intent(LoginActivity.this,ChooseCityActivity.class);
                    chooseCity.putExtra(ChooseCityActivity.IS_FIRST_TIME, true);
                    startActivity(chooseCity);
                    finish();
                }else if(GET_NEED_CITY_INFO.equals(action))
                {
                    // The loop stops at the first city whose code is "75"; if none matches, city
                    // is left holding the last element, for example [A "188", B "75", C "10"]
                    // gives B and [A "188", C "10"] gives C.
                    if (SysConfig.supportedCityList!=null&&SysConfig.supportedCityList.size()>0)
                    {
                        Logger.info(TAG, "获取到城市支持列表");
                        ChooseCityActivity.CityBo city = null;
                        for (int i = 0;i<SysConfig.supportedCityList.size();i++)
                        {
                            city = SysConfig.supportedCityList.get(i);
                            if (city.getCityCode().equals("75"))
                            {                                
                                break;
                            }
                            
                        }
                        // city is non-null here because the list has at least one element, so
                        // onCityClick goes on to its contains check.
                        onCityClick(city);
                    }else
                    {
                        Logger.info(TAG, "未获取到城市支持列表");
                    }
                }
                else if("cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM".equals(intent.getAction())){
                    //检验APK版本是否为最新版
                    final String apkFilePath = Directory.getApkLocalPath();
                    // The current version name is passed to handleApkExist so it can compare it
                    // with the version inside the downloaded file.
                    String curVersionName = UpdateBusiness.getVersionName(LoginActivity.this);
                    File apkFile = new File(apkFilePath);
                    String newVersion = intent.getStringExtra("apkVersion");
                    // A downloaded file is reused only when the broadcast's apkVersion equals the
                    // file's own version name, ignoring case; otherwise the file is stale, so it
                    // is deleted and a download is offered.
                    if(apkFile.exists() && newVersion != null && newVersion.equalsIgnoreCase(UpdateBusiness.getApkVersionName(LoginActivity.this, apkFilePath))){
                        handleApkExist(curVersionName,apkFilePath,apkFile);
                    }
                    else{
                        if(apkFile.exists())
                            apkFile.delete();
                        //版本已过期
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("");

                        // Download broadcasts UPDATE_APKITEM so the update service starts
                        // fetching, then opens ApkUpdateActivity with the stored package name and
                        // size.
                        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                            // 通知更新服务开始下载更新包
                                            Intent intentUpdateOK = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM");
                                            LoginActivity.this.sendBroadcast(intentUpdateOK);

                                            // Reuses the received broadcast intent, so its extras
                                            // such as apkVersion and forceUpdate travel on to
                                            // ApkUpdateActivity with the added name and size.
                                            intent.setClass(context, ApkUpdateActivity.class);

                                            intent.putExtra("apkName", SharedPrefTool.getValue("SP_APK", "APK_VERSION_NAME", ""));

                                            // 从sp文件中获取安装包大小
                                            int size = TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_VERSION_SIZE", "0"),0);

                                            // The stored size is multiplied by 1024 before it is
                                            // passed on; for example a stored "2048" becomes
                                            // 2097152, and a missing value gives the default "0"
                                            // and so 0.
                                            intent.putExtra("IntentUpdateSize", size * 1024);
                                            startActivity(intent);

                                            dialog.dismiss();
                                    }
                            }
                        );

                        // A forceUpdate of 0 makes the update optional, with Cancel continuing
                        // through requestCityInfo; any other value turns the second button into
                        // Exit, which stops the update service and quits; without the key the
                        // update is optional.
                        if(intent.getExtras().containsKey("forceUpdate")){
                            if(intent.getExtras().getInt("forceUpdate") == 0){
                                builder.setMessage("检测到客户端有更新，是否下载?");
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            requestCityInfo();
                                        }
                                });
                            }
                            else{
                                builder.setMessage("您的客户端需升级才能继续使用，是否下载?");
                                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        stopService(new Intent(LoginActivity.this, UpdateService.class));
                                        exit();
                                    }
                                });
                            }
                        }
                        else{
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    requestCityInfo();
                                }
                            });
                        }

                        // Not cancelable, so the user must press a button; dismissing it any other
                        // way would skip both the download and the requestCityInfo continuation.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }else if("cn.com.pelrara.publicinspectcd.BasicDataService.BC_CONNECT_ERROR".equals(action)){
                	// The application context is used so the toast still shows if this activity
                	// finishes soon afterwards.
                	Toast.makeText(PublicInspectApp.getInstance(), "连接服务器失败，请检查您的网络是否开启！", Toast.LENGTH_LONG).show();
                	handleNetworkErrors();
                }else if("cn.com.pelrara.publicinspectcd.BasicDataService.BC_LOGIN_ERROR".equals(action)){
                	Toast.makeText(PublicInspectApp.getInstance(), "登录失败，请稍候重试！", Toast.LENGTH_LONG).show();
                	handleNetworkErrors();
                }else if("cn.com.pelrara.publicinspectcd.BasicDataService.BC_CITYINFO_ERROR".equals(action)){
                	// A city-info failure only closes the progress dialog and reports that
                	// defaults are used; flow is not redirected here.
                	if(getInfDialog != null && getInfDialog.isShowing())
                		getInfDialog.dismiss();
                	Toast.makeText(PublicInspectApp.getInstance(), "获取城市配置信息失败，使用默认配置", Toast.LENGTH_SHORT).show();
                }
                	
			}
        	
        };
        // Unregistered later by exit, handleNetworkErrors or onDestroy, whichever runs first while
        // receiver is still set.
        registerReceiver(receiver,filterReportService);
        
        //启动核心数据服务初始化数据
        Intent basicService = new Intent();
        basicService.setClass(this, BasicDataService.class);
        // Checked before binding because BIND_AUTO_CREATE creates the service, which would make a
        // check done afterwards return true every time.
        boolean basicRunning = isServiceRunning(this, BAISIC_DATA_SERVICE);
        bindService(basicService, mBasicDataConn, BIND_AUTO_CREATE);
        // The service is started only when it was not already running, so the started state keeps
        // it alive after this activity unbinds.
        if (!basicRunning)
        {
            startService(basicService);
        }
        
        BasicDataService.isCheckApkInfo = false;
    }

    /**
     * Unbinds only connections whose service reference is set, stops any of the three services
     * still running and unregisters the receiver; any exception is logged so finish still runs.
     */
    private void exit()
    {
        try{
            if(locateService != null){
                unbindService(mLocateConn);
                Intent service=new Intent();
                service.setClass(this,LocateService.class);
                stopService(service);
            }
            // The update and basic-data bindings only exist after startApp, which sets isStart.
            if(isStart){
                if(updateService != null)
                    unbindService(mUpdateConn);
                if(basicDataService != null)
                    unbindService(mBasicDataConn);
            }
            if (isServiceRunning(this, UPDAATE_SERVICE))
            {
            	Intent service = new Intent();
                service.setClass(this, UpdateService.class);
                stopService(service);
            }
            if (isServiceRunning(this, BAISIC_DATA_SERVICE))
            {
            	Intent service = new Intent();
                service.setClass(this, BasicDataService.class);
                stopService(service);
            }
            if(receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        }catch(Exception e)
        {
            Logger.error(TAG, "exit注销服务出错:", e);
        }
        finish();
    }
    
    /**
     * Back goes through exit, so leaving the launch screen this way also stops the services it
     * started.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
            return true;
        }
        else return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Deletes a downloaded APK only when both version names are non-empty and equal ignoring case,
     * for example "1.2" against "1.2"; "1.2" against "1.3" keeps the file for a later install
     * prompt.
     */
    private void checkVersion()
    {
    	try
    	{
    		//检验APK版本是否为最新版
            String apkFilePath = Directory.getApkLocalPath();
            String curVersionName = UpdateBusiness.getVersionName(this);
            File apkFile = new File(apkFilePath);
            
            if (apkFile.exists())
            {
            	String apkVersionName = UpdateBusiness.getApkVersionName(this, apkFilePath);
       		 	Logger.debug(TAG, "当前版本号为：" + curVersionName);
    		 	Logger.debug(TAG, "APK版本号为：" + apkVersionName);
            	if(!"".equals(curVersionName) && !"".equals(apkVersionName) && curVersionName.equalsIgnoreCase(apkVersionName))
            	{
    				 apkFile.delete();
    				 Logger.info(TAG, "apk文件和当前运行的版本相同，直接删除掉");
            	}
            }
    	}
        
        catch(Exception ex)
        {
        	Log.e(TAG, "检查APK版本时出错：", ex);
        }
    }
    
    /**
     * A saved first-run flag above zero and a non-empty city code mean a normal launch, so city
     * data is requested from the bound service; otherwise one of the city-choice actions is
     * broadcast back to this activity's receiver.
     */
    public void requestCityInfo(){
    	int firstTime =TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_FIRST_TIME", "-1"), -1) ;
        if(firstTime > 0 && SysConfig.getNowcitycode()!=null && !SysConfig.getNowcitycode().equals("")){
        	//非第一次启动
            basicDataService.getCityInfo();
        }else{
        	//第一次登录: 选择城市(isForOther时由本界面自动选城市), 本界面在接收广播后结束
            Intent intentGetCity=new Intent(SysConfig.isForOther() ? GET_NEED_CITY_INFO : GET_CITY);
            // Marks the broadcast as a first-time city request.
            intentGetCity.putExtra(ChooseCityActivity.IS_FIRST_TIME, true);
            sendBroadcast(intentGetCity);
        }
    }
    
    /**
     * When the running and downloaded versions differ it offers to install the file; when they
     * match the file is deleted and launch continues through requestCityInfo.
     */
    private void handleApkExist(String curVersionName,final String apkFilePath,final File apkFile){
        String apkVersionName = UpdateBusiness.getApkVersionName(this, apkFilePath);
        Logger.debug(TAG, "当前版本号为：" + curVersionName);
        Logger.debug(TAG, "APK版本号为：" + apkVersionName);
        // An empty version name on either side counts as different, so the install dialog is shown
        // rather than the file being deleted.
        if("".equals(curVersionName) || "".equals(apkVersionName) || !curVersionName.equalsIgnoreCase(apkVersionName)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("您已下载新版本软件，是否安装?");
            builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    Logger.info(TAG, "install new version apk.");
                    UpdateBusiness.installApk(LoginActivity.this,apkFile);
                    dialog.dismiss();
                }
            });
            
            // This button only closes the dialog and continues the launch; it does not stop any
            // service.
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestCityInfo();
                }
            });
            
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }else{
            //如果APK文件的版本号和当前版本号相同,删除APK文件
            apkFile.delete();
            requestCityInfo();
            
            Logger.info(TAG, "apk文件和当前运行的版本相同，直接删除掉");
        }
    }
    
    @Override
    protected void onResume() {
        // isNetFailed with setNetNum above zero means the user went to the network settings from
        // setNetworkMethod, so returning here retries the connectivity check.
        if(isNetFailed && setNetNum>0){
            //如果没有网络，设置网络后点击返回的后
           prepareStartApp();
        }else{
            // basicDataService is set only after the connection callback has run, so this branch
            // acts only once the basic-data binding exists.
            if(basicDataService !=null){
                // Writing "1" ends first-run mode, so later launches and requestCityInfo treat the
                // app as already set up.
                SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
                // At the initial stage city data still has to be fetched; at STAGE_APKINFO or
                // later the user is moved straight on to MainActivity.
                if(basicDataService.getCurrentStage()==BasicDataService.STAGE_INITIAL)
                {
                    requestCityInfo();
                }    
                else if(basicDataService.getCurrentStage()>=BasicDataService.STAGE_APKINFO){
                    if(getInfDialog != null)
                        getInfDialog.dismiss();
                    Intent intent_main = new Intent( LoginActivity.this, MainActivity.class);
                    intent_main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent_main);
                    Logger.info(TAG, "finish LoginActivity");
                    finish();
                }
            }
        }
        
        super.onResume();
    }
    
    /**
     * Scans every service the ActivityManager reports as running and returns true at the first
     * exact class-name match; an empty list returns false at once.
     */
    public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList 
             = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                    isRunning = true;
                    break;
                }
         }
         return isRunning;
    }
    
    /**
     * On a first run it stops listening, so no further stage or update broadcasts move this
     * screen; otherwise it still requests city info so a saved setup can continue.
     */
    private void handleNetworkErrors(){
    	 if(isFirst){
    		 if(getInfDialog != null && getInfDialog.isShowing())
    			 getInfDialog.dismiss();
    		 if(receiver != null){
    			 unregisterReceiver(receiver);
    			 receiver = null;
    		 }
    	 }else{
    		 requestCityInfo();
    	 }
    }
    
    /**
     * Offers to open the wireless settings or quit; each trip to settings increments setNetNum,
     * which lets onResume retry the launch.
     */
    public void setNetworkMethod(final Context context){
		//提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置提示").setMessage("您的网络连接不可用,无法使用" + SysConfig.getTitle()+ "。是否进行设置?")
		.setPositiveButton("设置", 
				new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent;
					// API levels above 10 use the public wireless-settings action; older levels
					// address the settings component by explicit class name.
					if(Build.VERSION.SDK_INT>10)
					{ //3.0以上直接打开无线设置界面
						intent= new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					}
					else
					{
						intent = new Intent();  
						ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(component);
						intent.setAction("android.intent.action.VIEW");
					}
					setNetNum++;
					context.startActivity(intent);
				}
				}
		)
		.setNegativeButton("退出", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}		
				}
		)
		.show();
    }
    
    /**
     * Slides the indicator dot horizontally from offset*curPos to offset*position over 300 ms, and
     * fillAfter keeps it at the end; for example offset 20, curPos 0 and position 2 move it from 0
     * to 40 pixels.
     */
    private void moveCursorTo(int position) {
        TranslateAnimation anim = new TranslateAnimation(offset * curPos, offset * position, 0, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        curDot.startAnimation(anim);
    }
    
    private ImageView curDot;
    private int offset;
    private int curPos = 0;
    private String personInfo3DES;
    
    private ViewPager pager;
    /**
     * Drawable resources for the guide pages, in display order.
     */
    private int[] ids = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4 };
    private List<View> guides = new ArrayList<View>();     
    private ImageView open;

    /**
     * Message codes for handler: TO_THE_END shows the open view and LEAVE_FROM_END hides it.
     */
    private final static int TO_THE_END = 0;
    private final static int LEAVE_FROM_END = 1;
    
    /**
     * Cleared in onCreate when the stored first-run flag is above zero; handleNetworkErrors reads
     * it to decide how to react to errors.
     */
    boolean isFirst = true;
    
    boolean isStart = false;
    
    /**
     * Toggles the visibility of the open view on the main thread according to msg.what.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == TO_THE_END){
                open.setVisibility(View.VISIBLE);
            }else if(msg.what == LEAVE_FROM_END){
                open.setVisibility(View.GONE);
            }
        };
    };
    
    /**
     * Progress dialog shown while city configuration loads; several paths dismiss it, so each
     * checks it for null first.
     */
    private ProgressDialog getInfDialog;
    /**
     * Validates the chosen city against the supported list, saves its code and starts an
     * asynchronous configuration load; on success the callback stores the button list, sends any
     * passed-in personal data, saves the city and opens MainActivity.
     */
    private void onCityClick(final ChooseCityActivity.CityBo city){
    	SysConfig.isPelraraData = true;
    	if (SysConfig.supportedCityList!=null&&SysConfig.supportedCityList.size()>0&& city!=null)
    	{	
    		Logger.info(TAG, "获取到支持的城市信息列表");
        	// contains relies on CityBo's equality, so the chosen object must equal an entry in
        	// the supported list.
        	if(!SysConfig.supportedCityList.contains(city)){
        	    Toast.makeText(LoginActivity.this, "对不起，你选择的城市暂时不支持", Toast.LENGTH_SHORT).show();
        	    return;
        	}else{
        		//选择的是可支持的城市列表
        		SysConfig.setNowcitycode(city.getCityCode());//内容、字符串配置缓存按当前城市编码保存
        		MainFunctionDAO.GetCityConfigAsyTask task = new MainFunctionDAO.GetCityConfigAsyTask();
        		task.setCaller(
        				new MainFunctionDAO.IGetPelraraBtnList() {
        					@Override
        					public void onFinish(List<MainFunctionBtnBO> btnList) {
        						// The flag set at the start of onCityClick is cleared once the
        						// load returns, whatever its result.
        						SysConfig.isPelraraData =false;
        						try
                                {
                                    if(getInfDialog != null && getInfDialog.isShowing())
                                        getInfDialog.dismiss();                                
                                }
                                catch(Exception e)
                                {
                                }
        						// A null or empty result only shows a toast and leaves this screen
        						// open, so the user can try again.
        						if (btnList==null || btnList.size()==0)
        	            		{
        							Toast.makeText(LoginActivity.this, "获取城市配置信息失败，请稍候重试！", Toast.LENGTH_SHORT).show();
        						}else
        						{	
        							// The cast assumes the task returns an ArrayList.
        							MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) btnList;
        							initPersonInfo(personInfo3DES);
        							startMain(city);
        							LoginActivity.this.finish();
        						}
        					}
        					// Stores the chosen city in SysConfig and in shared preferences, marks
        					// first run done and moves the bound service to STAGE_APKINFO before
        					// opening the main screen.
        					private void startMain(ChooseCityActivity.CityBo city) {
	        					
	        					SysConfig.setNowcitycode(city.getCityCode());
	        				    SysConfig.setNowcityName(city.getCityName());
		        				SysConfig.setNowLocateCitycode(city.getLocateCode());
		        				SysConfig.setNowLocateCityName(city.getLocateName());
		        				//保存城市相关选择数据
		        				SharedPrefTool.setValueArray("SP_CHOOSED_CITY", new String[]{"CHOOSED_CITY_CODE", "CHOOSED_CITY_NAME", "CHOOSED_LOCATECITY_CODE", "CHOOSED_LOCATECITY_NAME"}, 
																					  new String[]{city.getCityCode(), city.getCityName(), city.getLocateCode(), city.getLocateName()});
						    	SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");

						    	// Setting the stage here means a later onResume or STAGE_CHANGE
						    	// check sees STAGE_APKINFO or later; basicDataService must already
						    	// be bound.
						    	basicDataService.setCurrentStage(BasicDataService.STAGE_APKINFO);
						    	//获取定位点
	        					if(!city.getLocateCode().equals(SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_CODE", ""))){
		        	                locateService.getSearchListener().setGetSearchPointCaller(new MySearchListener.GetSearchPoinImpl());
		        	                locateService.getmMKSearch().poiSearchInCity(city.getLocateName(), "市政府");
		        	            }
	        					Intent intent_main = new Intent( LoginActivity.this, MainActivity.class);
					            intent_main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					            startActivity(intent_main);//跳转到主页
	        				}
        		});
        		// The progress dialog is created after the task starts, and a new one is only made
        		// when none is showing, so repeated calls reuse the visible dialog.
        		task.execute(city.getCityCode());
        		if (getInfDialog==null || !getInfDialog.isShowing())
                {
                    getInfDialog = new ProgressDialog(this);
                    getInfDialog.setMessage("正在获取城市配置信息，请稍候...");
                    getInfDialog.show();
                }
        	}
        }else
        {
        	Logger.info(TAG, "未获取到支持的城市信息列表");
        }
    }
    
    /**
     * Counts visits to the network settings; only a count above zero lets onResume retry after a
     * failed connectivity check.
     */
    private int setNetNum = 0;
    boolean isNetFailed = false;
    
    /**
     * Stops the basic-data service only when it is below STAGE_APKINFO, meaning setup did not
     * finish; otherwise it is left running for the main screen. Unbinds are guarded by running
     * checks and wrapped in try blocks because unbinding a connection that is not bound throws an
     * IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
    	if(getInfDialog != null)
			getInfDialog.dismiss();
    	try{
    		if (isServiceRunning(LoginActivity.this, BAISIC_DATA_SERVICE))
            {
	        	if(basicDataService.getCurrentStage()<BasicDataService.STAGE_APKINFO){
	            	Intent intentCancle=new Intent();
	            	intentCancle.setClass(this, BasicDataService.class);
					stopService(intentCancle);
	            }
				unbindService(mBasicDataConn);
            }
    		if (isServiceRunning(LoginActivity.this, UPDAATE_SERVICE))
            {
				unbindService(mUpdateConn);
            }
		}catch(Exception e){
			Log.d(TAG, "unbind:" + e.getMessage());
		}

    	try{
    		if (isServiceRunning(LoginActivity.this, LOCATE_SERVICE))
            {
	    		unbindService(mLocateConn);
            }
		}catch(Exception e){
			Log.d(TAG, "unbind:" + e.getMessage());
		}
        // receiver is non-null here only if no earlier path has unregistered it.
        if(receiver != null)
			unregisterReceiver(receiver);
        super.onDestroy();
    }
    /**
     * 初始化Logging
     */
    private void initLogging()
    {
        // Creates the log directory, copies the bundled logging.properties out of the assets when
        // the file is missing, loads it into the LogManager, then registers the app's logger with
        // a formatted handler.
        File logFile = new File(Directory.DIR_LOG.toString());
        if (!logFile.exists() || !logFile.isDirectory())
        {
        	logFile.mkdirs();
        }
        
        //复制日志配置文件
        LogManager lm = LogManager.getLogManager();        
        File file = new File(Directory.FILE_LOG_PROPERTY.toString());
        
        if(!file.exists()){
        	FileUtil.copyAssetToSDCard(getAssets(), "logging.properties", Directory.FILE_LOG_PROPERTY.toString());
        }
    	
        FileInputStream fis = null;
        try
        {
            //加载日志配置文件
        	fis = new FileInputStream(file);
            // A failed read is logged and initialization continues with whatever configuration the
            // LogManager already had.
            lm.readConfiguration(fis);
            
        }
        catch (IOException e)
        {
            Logger.error(TAG, "LogManager.readConfiguration()", e);
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        
        //log到SD卡
        PelraraLogger logger = PelraraLogger.getInstance();
        // The logger is registered after the configuration is read, so readConfiguration cannot
        // reset it.
        lm.addLogger(logger);
        
        PelraraHandler eHandler = new PelraraHandler();
		eHandler.setFormatter(new PelraraFormatter());
        logger.addHandler(eHandler);
    }    

    /**
     * 初始化.
     *
     * @return true, if successful
     */

    public static boolean initAssets() {

    	// Copies the bundled database out of the assets if it is missing, creates the config,
    	// cache and image-cache entries and initializes SysConfig; it returns true whenever it
    	// completes, even if a step failed.
    	AssetManager asset = PublicInspectApp.getInstance().getAssets();

        if (!(new File(Directory.FILE_DB.toString())).exists()) {

            FileUtil.copyAssetToSDCard(asset, "database.db", Directory.FILE_DB.toString());

        }

        if (!(new File(Directory.FILE_CONFIG.toString())).exists()) {
        	new File(Directory.FILE_CONFIG.toString()).mkdir();
        }

        if (!(new File(Directory.ROOT_PATH.toString() + ".nomedia")).exists()) {
        	new File(Directory.ROOT_PATH.toString() + ".nomedia").mkdir();
        }

        if (!(new File(Directory.CACHE_PATH.toString())).exists()) {
            if(!new File(Directory.CACHE_PATH.toString()).mkdir()){
                Logger.info(TAG, "创建缓存目录失败！");
            }
        }

        if (!(new File(Directory.CACHE_VIEWSIMAGE.toString())).exists()) {
            if(!new File(Directory.CACHE_VIEWSIMAGE.toString()).mkdir()){
                Logger.info(TAG, "创建新闻缓存文件目录失败");
            }
        }
        if (!(new File(Directory.CACHE_HEADIMAGE.toString())).exists()) {
            if(!new File(Directory.CACHE_HEADIMAGE.toString()).mkdir()){
                Logger.info(TAG, "创建头像缓存目录失败！");
            }
        }
        
        // A failed SysConfig initialization is only logged; the method still returns true.
        if(!SysConfig.initinalize()){
        	Logger.error(TAG, "系统配置初始化失败，退出程序");
        }

        return true;
    }
    
    //解析传入的参数
    public void initPersonInfo(String DES3Str)
    {
        // Decodes the DES3 string, takes the first decoded element and splits it on "&"; only
        // exactly four fields are accepted, and each value is the text after the first "=".
        if(DES3Str!=null&&!"".equals(DES3Str))
        {
            try {
                String personInfoArr[] = DES3.decode(DES3Str);
                if (personInfoArr!=null&&personInfoArr.length!=0)
                {
                    String personInfoStr = personInfoArr[0];
                    String name;
                    String id;
                    String telPhone;
                    int index;
                    Logger.info(TAG, "解析后获取的串长度为：" + personInfoStr.length());
                    // For example "n=A&i=B&t=C&x=D" splits into four fields, giving name "A" and
                    // phone "C"; a field without "=" gives index -1, so substring(0) keeps the
                    // whole field.
                    String[] personInfo = personInfoStr.split("&");
                    Logger.info(TAG, "解析后获取的串为：" + personInfo.length);
                    if (personInfo.length == 4)
                    {
                        index = personInfo[0].indexOf("=");
                        name = personInfo[0].substring(index+1);
                        index = personInfo[1].indexOf("=");
                        id = personInfo[1].substring(index+1);
                        index = personInfo[2].indexOf("=");
                        telPhone = personInfo[2].substring(index+1);
                        InfoPersonalBO newInfoPerson = new InfoPersonalBO();
                        Logger.info(TAG, "已获取电话号码");
                        newInfoPerson.setName(name);
                        newInfoPerson.setTelPhone(telPhone);
                        // The task sends the name and phone with toasts switched off, so nothing
                        // is shown to the user on this screen.
                        mSendPersonDataAsyncTask = new SendPersonDataAsyncTask(this,newInfoPerson);
                        mSendPersonDataAsyncTask.setShowToast(false);
                        mSendPersonDataAsyncTask.execute();
                    }
                }else
                {
                    Logger.info(TAG, "未获取到解析的用户信息");
                }
            } catch (Exception e) {
                Logger.error(TAG, "解析传入参数时发生异常，" + e.getMessage(), e);
            }
        }
    }
}
