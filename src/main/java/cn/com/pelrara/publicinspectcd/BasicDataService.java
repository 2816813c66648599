/*
 * Runs the app's startup sequence in a background service. A worker thread moves a numeric stage
 * from 0 through resource setup (1), the login and update check (2), to basic data loading (3),
 * and broadcasts BC_STAGE_CHANGE each time the stage advances. onCreate and requestStage set a
 * target stage and call proccess. proccess starts a thread that waits on lock, then steps through
 * the stages until the target is reached or a step cannot go on. checkAPKInfo may leave the stage
 * at 1 until a city is chosen, and getCityInfo raises it later from an asynchronous callback.
 * Results are passed on through static fields here and in SysConfig, HomeFragment and
 * MainActivity.
 */
package cn.com.pelrara.publicinspectcd;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.home.HomeFragment;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.mycase.CaseDAO;
import cn.com.pelrara.publicinspectcd.report.ReportDAO;
import cn.com.pelrara.publicinspectcd.update.UpdateItemBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.MyTool;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.cache.ImageLoader;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.monitor.TrafficStatsUtil;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound clients reach this instance through ServiceBinder and drive startup with requestStage;
 * startup state lives in instance fields plus several static flags that last as long as the
 * process.
 */
public class BasicDataService extends Service
{
    // 当前用户
    private String currentHumanID;
    private IBinder mBinder = new ServiceBinder();
    // 后台进程处于阶段
    private int currentStage = 0;
    /**
     * Stage values must stay in rising order, because setCurrentStage only moves forward and the
     * worker loop compares stages numerically; 0 means nothing has been set up yet.
     */
    public static final int STAGE_INITIAL = 1;
    // 已加载APK信息 2
    public static final int STAGE_APKINFO = 2;
    public static final int STAGE_BASICDATA = 3;
    private static final String TAG = "[BasicDataService]";
    //服务当前阶段的KEY
    public static final String SERVICE_STAGE = "ServiceStage";
    //阶段改变的广播
    public static final String BC_STAGE_CHANGE = "cn.com.pelrara.publicinspectcd.BasicDataService.STAGE_CHANGE";
    //刷新图片的广播
    public static final String BC_UPDATE_IMG = "cn.com.pelrara.publicinspectcd.BasicDataService.UPDATE_IMG";
    //系统初始化
    public static final String BC_INITIAL_END = "cn.com.pelrara.publicinspectcd.BasicDataService.INITIAL_END";
    //定位结束
    public static final String BC_LOCATE_END = "cn.com.pelrara.publicinspectcd.BasicDataService.BC_LOCATE_END";
  //重新登录
    public static final String BC_LOGIN_END = "cn.com.pelrara.publicinspectcd.BasicDataService.LOGIN_END";
    //登录错误广播（登录失败）
    public static final String BC_LOGIN_ERROR = "cn.com.pelrara.publicinspectcd.BasicDataService.BC_LOGIN_ERROR";
    //网络连接错误广播
    public static final String BC_CONNECT_ERROR = "cn.com.pelrara.publicinspectcd.BasicDataService.BC_CONNECT_ERROR";
    //获取城市信息错误
    public static final String BC_CITYINFO_ERROR = "cn.com.pelrara.publicinspectcd.BasicDataService.BC_CITYINFO_ERROR";
    public static boolean isForceLogin = false;
    //登录结果
    public static boolean loginResult;
    //是否检测过apk信息，每次启动过一次就执行以后就不再执行
    public static boolean isCheckApkInfo = false;
    //是否初始化成功
    public static boolean initialSysResult;

    //检测到的apk更新信息
    public static UpdateItemBO apkBO = null;
    //流量统计广播器
    private TrafficReceiver mTrafficReceiver;

    /**
     * 流量统计类
     *
     *
     */
    public class TrafficReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // On a connectivity change, traffic is recorded only after a successful init, so
            // network switches during startup are not logged.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
            {

                if (isInitFinish)
                    TrafficStatsUtil.recordTrafficStats(context, TrafficStatsUtil.STATE_NET_CHANGED);
            } 
            else if (intent
                    .getAction()
                    .equals("cn.com.pelrara.publicinspectcd.BasicDataService.INITIAL_END"))
            {
                
                // Takes the result extra sent by initRes; after a failed init (false), later
                // connectivity changes stay unrecorded until a successful INITIAL_END arrives.
                isInitFinish = intent.getBooleanExtra("result", false);
                if (isInitFinish)
                    TrafficStatsUtil.recordTrafficStats(context, TrafficStatsUtil.STATE_INIT_FINISH);
            }
        }
    }

    @Override
    public void onCreate()
    {
        Log.d(TAG, "onCreate");
        // The target is set before proccess starts its thread, so the first run goes only as far
        // as stage 1: initRes, then the loop exits; later stages wait for requestStage.
        needStage = STAGE_INITIAL;
        super.onCreate();
        proccess();
        registerReceivers();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart");
    }

    /**
     * 取得后台进程处于阶段
     */
    public synchronized int getCurrentStage()
    {
        return currentStage;
    }

    /**
     * 设置阶段,只有新阶段大于当前阶段时才会变化
     */
    public void setCurrentStage(int stage)
    {
        setCurrentStage(stage, false);
    }

    /**
     * Highest stage the worker thread is asked to reach; requestStage only ever raises it.
     */
    private int needStage;

    public synchronized void setCurrentStage(int stage, boolean isSend)
    {
        // Example: with currentStage 2, setCurrentStage(1) changes nothing and sends no broadcast,
        // while setCurrentStage(1, true) drops the stage to 1 and broadcasts it.
        if (isSend || stage > currentStage)
        {
            //强制设置或阶段前进时更新阶段并发广播
            currentStage = stage;
            Intent intent = new Intent(BC_STAGE_CHANGE);
            intent.putExtra("result", stage);
            sendBroadcast(intent);
        }
        Log.i(TAG, "currentStage:" + currentStage);
    }

    public synchronized void requestStage(int stage)
    {
        // Starts a thread if the target goes up, or if the stage is still short of a target
        // already requested but no thread is running (for example after a failed initRes).
        // Example: needStage 3, currentStage 1, isRunning false, requestStage(3) starts a new run.
        if (needStage < stage
                || (currentStage < stage && !isRunning))
        {
            // In the second branch needStage is already at least stage, so max keeps the higher
            // earlier request rather than lowering it.
            needStage = Math.max(needStage, stage);
            // 启动线程运行
            proccess();
        }
    }

    //锁的实例
    public Object lock = new Object();
    //后台线程是否正在运行
    public boolean isRunning = false;

    /**
     * Each call starts a new thread; several threads may exist at once but they queue on lock.
     */
    public void proccess()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Each worker holds lock for its whole run, so threads from onCreate and
                // requestStage run one after another and never step stages at the same time; a
                // queued thread rechecks the stage and exits at once if the target is already met.
                synchronized (lock)
                {
                    isRunning = true;
                    boolean isReady = true;
                    // At stage 1 checkAPKInfo runs once; if it leaves the stage at 1 (a city still to be
                    // picked, an update prompt, an error) the thread ends instead of spinning, and the
                    // stage is raised later by the city pick or the getCityInfo callback.
                    while (isReady && getCurrentStage() < needStage)
                    {
                        switch (getCurrentStage())
                        {
                        // 初始阶段
                            case 0:
                                // If resources fail to load, the stage stays 0 and the loop ends;
                                // a later requestStage retries initRes because currentStage is
                                // below the target and no thread is running.
                                isReady = initRes();
                                break;
                            
                            case STAGE_INITIAL:
                                if (!isCheckApkInfo)
                                {
                                    // APK和系统设置更新信息
                                    checkAPKInfo();
                                }
                                else
                                    isReady = false;
                                break;
                            
                            case STAGE_APKINFO:
                                // Always returns true after setting stage 3, so with a target of 3
                                // the loop exits right after this step.
                                isReady = startRequestBasicData();
                                break;
                        }
                    }
                    isRunning = false;
                }
            }
        }.start();
    };

    // 向服务器取得页面数据
    protected boolean startRequestBasicData()
    {
        Log.i("basicData", "获取数据");
        boolean result = true;
        stopRequestBasicData();
        {
            setCurrentStage(STAGE_BASICDATA);
            // 更新主界面和周围区的的上报量
            updateHomeReportNum();
            // Runs after the counts are refreshed; the deletions it starts run on their own
            // thread.
            checkDelete();
            result = true;
        };
        return result;
    }

    //停止取得页面数据
    protected void stopRequestBasicData()
    {
        ImageLoader.release();
        return;
    }

    protected boolean startRequestPersonalData()
    {
        stopRequestPersonalData();
        return true;
    }

    protected void stopRequestPersonalData()
    {
        return;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        stopRequestBasicData();
        stopRequestPersonalData();
        PublicInspectApp.getInstance().doTerminate();
        // 结束当前进程，确保服务退出时进程被关闭，静态数据随之释放
         android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    // 更新主界面和周围区的的上报量
    public void updateHomeReportNum()
    {
        PublicReportBO bo = new PublicReportBO();
        // In DB mode both counts come from local case records and the official-data refresh below
        // is skipped.
        if(SysConfig.isDBdata()){
        	HomeFragment.totalNum = CaseDAO.getReportCount();
        	HomeFragment.totalBackNum = CaseDAO.getReplyCount();
        }else{
        	bo = CaseDAO.getReportNumData("");
	        if (bo != null)
	        {
	        	HomeFragment.totalNum = bo.getTotalNum();
	        	HomeFragment.totalBackNum = bo.getTotalBackNum();
	        }
	        // 获取官方数据（电话、微博）
	        HashMap<String, Object> data = LoginDao.publicLogin("", "", "", "",
	                    SharedPrefTool.getValue(SPKeys.SP_CITY_ODATA,
	                            "OfficialDataVer", ""));
	        // Only a zero nCode with an oDataList counts as success. In that case the returned
	        // data value replaces the stored OfficialDataVer, which is passed back on the next
	        // call.
	        if (data.containsKey("nCode") && (Integer) data.get("nCode") == 0
	                && data.containsKey("oDataList"))
	        {
	            if(data.containsKey("data"))
	            {
	                SharedPrefTool.setValue(SPKeys.SP_CITY_ODATA,
	                        "OfficialDataVer", data.get("data").toString());
	            }
	            List<Map<String, List<NameValueBO>>> list = (List<Map<String, List<NameValueBO>>>) data
	                    .get("oDataList");
	            if (list != null && list.size() > 0)
	            {
	                // Only the first map is read, and its keys are numeric type codes: "1" saves
	                // the dial list, "2" saves the Weibo list, and a non-numeric key parses to -1
	                // and is ignored.
	                Map<String, List<NameValueBO>> map = list.get(0);
	                for (String key : map.keySet())
	                {
	                    switch (TypeConvert.parseInt(key, -1))
	                    {
	                        case 1:
	                            SharedPrefTool.setValueList(SPKeys.SP_CITY_ODATA_DAIL,
	                                    "OfficialDataDail", map.get(key));
	                            break;
	                        case 2:
	                            SharedPrefTool.setValueList(SPKeys.SP_CITY_ODATA_WEIBO,
	                                    "OfficialDataWeiBo", map.get(key));
	                            break;
	                        default:
	                            break;
	                    }
	                }
	            }
	        }
        }
    }

    /**
     * 检查数据，看是否存在删除失败数据
     * 
     */
    private void checkDelete()
    {
        InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
        InfoPersonalBO infoBO = new InfoPersonalBO();
        infoBO = infoPersonDao.queryCurinfoPersonal();
        // Retries only for a stored user with a non-empty phone number. Failed records for that
        // phone with flag 1 are fetched, and each is deleted through ReportDAO on a separate
        // thread, so the stage loop does not wait for the deletions.
        if ((infoBO != null) && infoBO.getName() != null
                && !"".equalsIgnoreCase(infoBO.getTelPhone()))
        {
            CaseDAO caseDAO = new CaseDAO();
            List<PublicReportBO> deleteList = caseDAO.getFailedListFromDB(
                    infoBO.getTelPhone(), 1);
            if (deleteList != null && deleteList.size() > 0)
            {
                new Thread()
                {

                    @Override
                    public void run()
                    {
                        for (PublicReportBO deleteBO : deleteList)
                        {
                            ReportDAO daoReport = new ReportDAO();
                            daoReport.delReport(deleteBO);
                        }

                    };
                }.start();
            }
        }
    }

    /**
     * 初始化一些资源，成功后初始化本地数据库 返回初始化状态是否成功
     */
    public boolean initRes()
    {
        Log.i("basicData", "initRes");
        // INITIAL_END is broadcast in both outcomes with the result attached, so TrafficReceiver
        // and other listeners also learn of a failure.
        initialSysResult = LoginActivity.initAssets();
        if (initialSysResult)
        {
            // The local database is set up only after the assets have loaded.
            MyTool.initLocalDB(this);
            // 初始化成功，更换阶段
            setCurrentStage(STAGE_INITIAL);
        }
        Intent intent = new Intent(
                "cn.com.pelrara.publicinspectcd.BasicDataService.INITIAL_END");
        intent.putExtra("result", initialSysResult);
        sendBroadcast(intent);
        return initialSysResult;
    }

    /**
     * 获取APK和系统设置更新信息 判断是否有apk更新，有则记录到apkBO
     */
    public void checkAPKInfo()
    {
        // Set first, so the stage-1 case runs this at most once per process even if the server
        // call below fails; the static flag resets only when a new process starts.
        isCheckApkInfo = true;
        InfoPersonalDAO infoPersonDao = new InfoPersonalDAO();
        InfoPersonalBO infoBO = infoPersonDao.queryCurinfoPersonal();
        String UserName = "";
        String phoneNumber = "";
        String iMei = "";
        if (infoBO != null && infoBO.getName() != null
                && !"".equalsIgnoreCase(infoBO.getName()))
        {
            UserName = infoBO.getName();
        }
        if (infoBO != null && infoBO.getTelPhone() != null
                && !"".equalsIgnoreCase(infoBO.getTelPhone()))
        {
            phoneNumber = infoBO.getTelPhone();
        }
        // Getting the device ID can throw, for example a SecurityException without phone
        // permission; iMei then stays empty and login goes ahead.
        try
        {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            iMei = tm.getDeviceId();
        } catch (Exception ex)
        {
        }
        String cityName = "";
        HashMap<String, Object> data = LoginDao.getLoginRes(UserName,
                phoneNumber, iMei, cityName, SysConfig.curAPKVersion,
                SysConfig.getVerByKey("curSysCfgVer"),
                SysConfig.getVerByKey("curCityListVer"));
        
        // A null reply is treated as a failed login and the stage stays 1. The cached city list
        // fills in when no list is loaded or the list is empty.
        if(data == null){            
            // 登录失败
            if(SysConfig.supportedCityList == null || SysConfig.supportedCityList.size() == 0)
            {
                SysConfig.supportedCityList = LoginDao.getCachedCityList();
                Logger.info(TAG, "登录失败，使用缓存的支持城市列表");
            }
            Intent intent = new Intent(BC_LOGIN_ERROR);
            sendBroadcast(intent);
        }else{
        
            // CONNECTION_ERROR is treated as a connection error. Here the cache replaces the list only when
            // the list is null, not when it is empty.
            if ((Integer) data.get("errorCode") == CommonResult.CONNECTION_ERROR){
    
                if(SysConfig.supportedCityList == null)
                {
                    SysConfig.supportedCityList = LoginDao.getCachedCityList();
                    Logger.info(TAG, "网络连接错误，使用缓存的支持城市列表");
                }
                
                // 连接出错
                Intent intent = new Intent(
                        BasicDataService.BC_CONNECT_ERROR);
                sendBroadcast(intent);
            }
            else
            {
                UpdateItemBO cityListBo = null;
                UpdateItemBO sysCfgBo = null;
                // Names are matched case-insensitively, and a later duplicate replaces an earlier
                // one. An empty updateList clears apkBO, while a missing key leaves the previous
                // apkBO in place.
                if (data.containsKey("updateList"))
                {
                    List<UpdateItemBO> list = (List<UpdateItemBO>) data.get("updateList");
                    if (list != null && list.size() > 0)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            UpdateItemBO temp = list
                                    .get(i);
                            if (temp.getName().equalsIgnoreCase(
                                    "apk"))
                                apkBO = temp;
                            else if (temp.getName().equalsIgnoreCase(
                                    "CityList")){
                                cityListBo = temp;
                            }
                            else if (temp.getName().equalsIgnoreCase(
                                    "SysCfg")){
                                sysCfgBo = temp;
                            }
                        }
                    }
                    else
                    {
                        // 其值为空
                        apkBO = null;
                    }
                }
                // The in-memory list takes the server's cityList whenever a versioned CityList
                // item came back. The stored version moves forward only if the cache write
                // succeeded, so after a failed save the next login still reports the old version.
                if ((cityListBo!= null) && (cityListBo.getVersion() != null)){
                    if(LoginDao.saveCityList((List) data.get("cityList")))
                        SysConfig.setVer("curCityListVer", cityListBo.getVersion());
                    else
                        Logger.warn(TAG, "保存城市列表缓存失败");
                    SysConfig.supportedCityList = (List) data.get("cityList");
                }
                if(SysConfig.supportedCityList == null || SysConfig.supportedCityList.size() == 0)
                {
                    SysConfig.supportedCityList = LoginDao.getCachedCityList();
                    Logger.info(TAG, "获取城市列表为空，使用缓存的支持城市列表");
                }
                
                // 保存服务器返回的系统配置
                if (data.containsKey(LoginDao.SYSCONFIG_MAP))
                {
                    SysConfig.iniServerSysconfig((Map) data
                            .get(LoginDao.SYSCONFIG_MAP));
                    // The config version is recorded only when the server sent both the config map
                    // and a SysCfg item that carries a version.
                    if ((sysCfgBo!= null) && (sysCfgBo.getVersion() != null))
                        SysConfig.setVer("curSysCfgVer", sysCfgBo.getVersion());
                }
                // 发现有更新
                if (apkBO != null
                        && !apkBO.getVersion().equalsIgnoreCase(
                                SysConfig.curAPKVersion))
                {
                   
                    SharedPrefTool.setValueArray("SP_APK", new String[]{
                            "APK_VERSION_ID","APK_VERSION_SIZE","APK_VERSION_REMARK"
                    }, new String[]{
                            apkBO.getVersion(),(apkBO.getSize()+""),apkBO.getRemark()
                    });
                    // 选择强制更新或者默认更新
                    Intent intent = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_HAS_APKITEM");
                    intent.putExtra("apkVersion",apkBO.getVersion());
                    intent.putExtra("forceUpdate",apkBO.getIsForce());
                    sendBroadcast(intent);
                    
                }
                else
                {
                    // APK_FIRST_TIME defaults to -1, so a missing or unparsable value is treated
                    // as a first login and leads to the city-choice broadcasts. A positive value
                    // with a non-empty current city code loads the buttons directly and moves to
                    // stage 2.
                    int firstTime=TypeConvert.parseInt(SharedPrefTool.getValue("SP_APK", "APK_FIRST_TIME", "-1"), -1);
                    if(firstTime > 0&&SysConfig.getNowcitycode()!=null&&!SysConfig.getNowcitycode().equals("")){
	                    //不是第一次登录，获取城市信息
		                    List<MainFunctionBtnBO> egovabtnList = MainFunctionDAO.getPelraraBtns(SysConfig.getNowcitycode());
		                    SysConfig.isPelraraData = false;
	                       if (egovabtnList != null)
	                        {
	                            MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) egovabtnList;
	                        }else{
	                              	Intent intent = new Intent(BasicDataService.BC_CITYINFO_ERROR);
	                            sendBroadcast(intent);
	                        }
	                       // Stage 2 is reached even when the buttons failed to load, after
	                       // BC_CITYINFO_ERROR, so startup can still go on to basic data.
	                       setCurrentStage(STAGE_APKINFO);
                    }
                    else
                    {
                    	// Neither broadcast advances the stage, so the worker loop ends at stage 1
                    	// until a city is provided.
                    	if(SysConfig.isForOther()){
                    		 Intent intentGetNeedCity = new Intent("cn.com.pelrara.publicinspectcd.loginactivity.getNeedCityInfo");
                             sendBroadcast(intentGetNeedCity);
                    	}else{
		                    // 是第一次登录
		                    Intent intentGetCity = new Intent("cn.com.pelrara.publicinspectcd.loginactivity.choosecity");
		                    sendBroadcast(intentGetCity);
                    	}
                    }
                }
            }
        }
    }
    
    //向服务器获取所在城市信息
    public boolean getCityInfo(){
    	// Always returns true, before the task finishes. The stage moves to 2 only inside
    	// onFinish, whether or not a button list came back.
    	boolean isReady = true;
    	// 获取移动端首页按钮信息
       MainFunctionDAO.GetCityConfigAsyTask task = new MainFunctionDAO.GetCityConfigAsyTask();
        task.setCaller(new MainFunctionDAO.IGetPelraraBtnList(){
			@Override
			public void onFinish(List<MainFunctionBtnBO> btnList) {
				 SysConfig.isPelraraData = false;
	        	    if (btnList != null)
	                {
	                    MainActivity.btnList = (ArrayList<MainFunctionBtnBO>) btnList;
	                }else{
	                	Intent intent = new Intent(BasicDataService.BC_CITYINFO_ERROR);
	        			sendBroadcast(intent);
	                }
				setCurrentStage(STAGE_APKINFO);		
			}
                
            });
            // The current city code is the task's only argument, so it is read at the moment this
            // call is made.
            task.execute(SysConfig.getNowcitycode());
            return isReady;
	}
    /**
     * 内部类绑定方式
     */
    public class ServiceBinder extends Binder
    {
        /**
         * Get BasicDataService.
         * 
         * @return BasicDataService instance
         */
        public BasicDataService getService()
        {
            // Lets a bound client call methods such as requestStage directly on the running
            // service.
            return BasicDataService.this;
        }
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers()
    {
        // 流量监控广播接收器
        mTrafficReceiver = new TrafficReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter
                .addAction("cn.com.pelrara.publicinspectcd.BasicDataService.INITIAL_END");
        // The receiver listens for the INITIAL_END broadcast that initRes sends from the worker
        // thread, which is what enables traffic recording.
        registerReceiver(mTrafficReceiver, intentFilter);

    }

    /**
     * Written only by TrafficReceiver and stays false until an INITIAL_END broadcast with a true
     * result arrives.
     */
    private boolean isInitFinish = false;
}
