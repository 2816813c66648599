/*
 * An Android Service that checks for updates and applies them on background threads, reporting
 * through broadcasts. Each start runs getUpdate, which sends the preference-based local versions
 * to UpdateDAO and stores the reply in the static lstItems. It then saves a Law item's details to
 * preferences, applies eventtype and ExtendSQL items at once through UpdateBusiness, and passes
 * the Law item to a one-shot IGetLawUpdate callback. A receiver registered in onCreate applies
 * BasicDataService.apkBO on the APK broadcast and every non-APK item of lstItems on the list
 * broadcast. The static fields checking and lstItems let other code follow the check.
 */
package cn.com.pelrara.publicinspectcd.update;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import cn.com.pelrara.publicinspectcd.BasicDataService;
import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.netaccess.HttpTransByBreakPoint;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class UpdateService extends Service {
    private static final String TAG = "[UpdateService]";

    // 更新列表服务返回
    public static final String BROADCAST_UPDATE_LISTITEMS_OK = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_UPDATE_LISTITEMS_OK";
    // 更新列表服务未返回
    public static final String BROADCAST_UPDATE_LISTITEMS_UNDONE = "cn.com"
            + ".pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_UNDONE";
    // 获取列表服务完成
    public static final String BROADCAST_UPDATE_LISTITEMS_DONE = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_UPDATE_LISTITEMS_DONE";
    // 广播获取服务
    public static final String BROADCAST_UPDATE_LISTITEMS = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_UPDATE_LISTITEMS";

    /**
     * Only APKITEM_OK, LISTITEMS and LISTITEMS_OK are registered by this service's receiver, and
     * SERVER_CONNECT_REERROR is the only action it sends itself.
     */
    public static final String BROADCAST_UPDATE_HAS_APKITEM = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_HAS_APKITEM";
    // 更新APK内容
    public static final String BROADCAST_UPDATE_APKITEM_OK = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_APKITEM";
    // 更新APK内容完成
    public static final String BROADCAST_UPDATE_APKITEM_DONE = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_APKITEM_DONE";
    // 更新APK内容未完成
    public static final String BROADCAST_UPDATE_APKITEM_UNDONE = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_APKITEM_UNDONE";
    // 更新APK下载进度
    public static final String BROADCAST_UPDATE_APKITEM_PROGRESS = "cn" +
            ".com.pelrara.mobileinspector.update.UPDATE_APKITEM_PROGRESS";

    // 更新规则内容
    public static final String BROADCAST_UPDATE_RULEITEM = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_RULEITEM";
    // 更新规则内容完成
    public static final String BROADCAST_UPDATE_RULEITEM_DONE = "cn.com.pelrara"
            + ".mobileinspector.update.UPDATE_RULEITEM_DONE";
    // 更新规则内容未完成
    public static final String BROADCAST_UPDATE_RULEITEM_UNDONE = "cn.com" +
            ".pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE";
    // 更新规则下载进度
    public static final String BROADCAST_UPDATE_RULEITEM_PROGRESS = "cn" +
            ".com.pelrara.mobileinspector.update.UPDATE_RULEITEM_PROGRESS";


    //升级进度广播
    public static final String BROADCAST_UPDATE_ITEM_PROGRESS =
            "cn.com.pelrara.publicinspectcd" +
                    ".update.UPDATE_ITEM_PROGRESS";

    //添加更新服务事件
    public static final String SERVER_CONNECT_RESUCCESS = "cn.com.pelrara.publicinspector.SERVER_CONNECT_RESUCCESS";
    public static final String SERVER_CONNECT_REERROR = "cn.com.pelrara.publicinspector.SERVER_CONNECT_REERROR";


    // 更新列表信息,由UpdateService初始化
    public static ArrayList<UpdateItemBO> lstItems = null;

    /**
     * Starts true, so readers see a check as pending until getUpdate's thread finishes the server
     * query. It turns false both on the isPelraraData early return and after getUpdateItems
     * returns, whatever the result.
     */
    public static boolean checking = true;
    public static Hashtable<String, Integer> htProgress = new Hashtable<String,
            Integer>();

    /**
     * Created in onCreate and unregistered in onDestroy, so the receiver lives exactly as long as
     * the service.
     */
    private BroadcastReceiver receiver = null;
    private boolean hasAPKUpdate = false;
    /**
     * onBind hands this out, and its getService gives bound clients the running instance.
     */
    private IBinder mBinder = new updateBinder();
    private int isForceUpdate = 0;

    public static HttpTransByBreakPoint apkDownLoad;
    public static HttpTransByBreakPoint ruleDownLoad;

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart");
    }

    public class updateBinder extends Binder {
        public UpdateService getService() {
            // Return this service instance so clients can call public
            // methods
            return UpdateService.this;
        }
    }

    public void onCreate() {
        Logger.debug(TAG, "onCreate");
        super.onCreate();
        // Registering in onCreate means broadcasts are handled only while the service exists.
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter filterReportService = new IntentFilter();
        filterReportService.addAction(BROADCAST_UPDATE_APKITEM_OK);
        filterReportService.addAction(BROADCAST_UPDATE_LISTITEMS);
        filterReportService.addAction(BROADCAST_UPDATE_LISTITEMS_OK);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BROADCAST_UPDATE_APKITEM_OK.equals(intent.getAction())) {
                    // Each broadcast starts its own thread, so two broadcasts in quick succession
                    // apply updates concurrently.
                    new Thread() {
                        public void run() {
                            Log.i(TAG, "cn.com.pelrara.mobileinspector.update" +
                                    ".UPDATE_APKITEM");
                            boolean updateSuccess = false;
                            // Nothing to apply unless BasicDataService has set an APK item.
                            if (BasicDataService.apkBO == null) {
                                return;
                            }
                            if (new UpdateBusiness(UpdateService.this,
                                    BasicDataService.apkBO).update()
                                    || updateSuccess) {
                                updateSuccess = true;
                            }
                            File apkdown = new File(Directory
                                    .getApkLocalPath());
                            // The local APK file decides the outcome: when it exists, lstItems is
                            // cleared and the service stops; when it is missing, the service keeps
                            // running.
                            boolean hasApkItem = apkdown.exists();
                            if (hasApkItem) {
                                // After this, a later LISTITEMS_OK broadcast finds null and
                                // applies nothing until getUpdate fills the list again.
                                UpdateService.lstItems = null;
                                if (updateSuccess) {
                                    Looper.prepare();
                                    restartApp();
                                }
                                Logger.info(TAG, "[BROADCAST_UPDATE_LISTITEMS_OK" +
                                        "]之后退出");
                                stopSelf();
                            }
                        }
                    }.start();
                } else if (BROADCAST_UPDATE_LISTITEMS_OK
                        .equals(intent.getAction())) {
                    new Thread() {
                        public void run() {
                            Log.i(TAG, "cn.com.pelrara.mobileinspector.update" +
                                    ".UPDATE_UPDATE_LISTITEMS_OK");
                            boolean update = false;
                            // A local copy of the reference keeps the loop on the same list even
                            // if lstItems is reassigned meanwhile, for example set to null by the
                            // APK branch.
                            ArrayList<UpdateItemBO> items = lstItems;
                            if (items != null) {
                                for (UpdateItemBO updateItemBO : items) {
                                    // APK items are left to the APKITEM_OK branch, which uses
                                    // BasicDataService.apkBO.
                                    if (!UpdateLocalDAO.KEY_APK.equals(updateItemBO
                                            .getType())) {
                                        if (new UpdateBusiness
                                                (UpdateService.this,
                                                        updateItemBO).update() || update) {
                                            update = true;
                                        }
                                    }
                                }
                            }
                        }
                    }.start();
                }
            }
        };
        // On Android 13 and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it; from Android 14 a context-registered receiver must declare this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filterReportService, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filterReportService);
        }
    }

    private void restartApp() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStart:" + flags + "," + startId);
        // Each start, including the restart the system makes for a START_STICKY service, launches
        // a new check thread; overlapping starts run checks in parallel. The intent is not read,
        // so the null intent of a restart does no harm.
        getUpdate();
        return START_STICKY;
    }

    public void getUpdate() {
        new Thread() {
            public void run() {
                // isPelraraData 时不检查更新
                if (SysConfig.isPelraraData) {
                    checking = false;
                    return;
                }
                UpdateDAO updateDAO = new UpdateDAO();

                UpdateItemBO lawBoLast = null;
                checking = true;
                //从SP中获取本地版本信息
                ArrayList<NameValueBO> localVersionsList = UpdateLocalDAO.getLocalVersionsFromSP(SysConfig
                        .getNowcitycode(), 1);
                //获取更新列表条目
                lstItems = updateDAO.getUpdateItems(localVersionsList, SysConfig.isPelraraData);

                checking = false;

                //发广播显示网络未连接通知
                if (!updateDAO.isOnline) {
                    Intent intent = new Intent(SERVER_CONNECT_REERROR);
                    sendBroadcast(intent);
                }

                ArrayList<UpdateItemBO> items = lstItems;
                if (items != null && items.size() > 0) {
                    for (UpdateItemBO updateItemBO : items) {
                        // Law is not applied here: its version, name, size, remark and URL go to
                        // "SP_NEW_RULE"+city, and the callback receives the item. SP_CUR_RULE,
                        // which getLocalVersionsFromSP reads, is not written here.
                        if ("Law".equals(updateItemBO.getName())) {
                            //记录新法规版本信息，法规由回调处理
                            lawBoLast = updateItemBO;
                            // The values array below lists its fields in the same order as these
                            // keys.
                            String[] keys = {"APK_VERSION_ID", "APK_VERSION_NAME", "APK_VERSION_SIZE",
                                    "APK_VERSION_REMARK", "APK_VERSION_URL"};
                            SharedPrefTool.setValueArray("SP_NEW_RULE"+SysConfig.getNowcitycode(), keys,
                                    new String[]{updateItemBO.getVersion(), updateItemBO.getName(),
                                            updateItemBO.getSize() + "", updateItemBO.getRemark(),
                                            updateItemBO.getUrl()});
                        }

                        //立即更新大小类
                        if (UpdateLocalDAO.KEY_EVENTTYPE.equals(updateItemBO.getName()))
                        {
                            UpdateBusiness updateBusiness = new UpdateBusiness(UpdateService
                                    .this, updateItemBO);
                            // Only on success is the new version written to
                            // SP_CUR_EVENTTYPE_RULE+city, so the next check reports it instead of
                            // the old value, which defaults to "0".
                            if (updateBusiness.update()) {
                                SharedPrefTool.setValue("SP_CUR_EVENTTYPE_RULE"+SysConfig.getNowcitycode(),"APK_VERSION_ID",
                                        updateItemBO.getVersion());
                                Logger.info(TAG, "更新大小类成功");
                            } else {
                                Logger.info(TAG, "更新大小类失败");
                            }
                        }
                        //更新扩展字段
                        if ("ExtendSQL".equals(updateItemBO.getName()))
                        {
                            UpdateBusiness updateBusiness = new UpdateBusiness(UpdateService
                                    .this, updateItemBO);
                            // No version is stored for ExtendSQL, so getLocalVersionsFromSP keeps
                            // reporting "0" for it.
                            if (updateBusiness.update()) {
                                Logger.info(TAG, "更新扩展字段成功");
                            } else {
                                Logger.info(TAG, "更新扩展字段失败");
                            }
                        }
                    }
                } else {
                    // A null or empty list, as after a failed query, stops the service, but this
                    // thread still goes on to the callback below.
                    Logger.info(TAG, "stopSelf2");
                    // 没有更新项，停止服务
                    stopSelf();
                }

                IGetLawUpdate callback;
                // The callback is taken and cleared under the class lock that setGetLawUpdate also
                // uses, so each registered callback fires at most once. lawBoLast is null when no
                // Law item came back, and with several Law items the last one wins.
                synchronized (UpdateService.class) {
                    callback = getLawUpdate;
                    getLawUpdate = null;
                }
                if (callback != null) {
                    callback.onFinish(lawBoLast);
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(receiver);
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * onFinish is called on the background check thread, not the main thread.
     */
    public interface IGetLawUpdate {
        public void onFinish(UpdateItemBO updateItemBO);
    }

    /**
     * Holds at most one pending callback, consumed by the next getUpdate run that reaches its end.
     */
    private static IGetLawUpdate getLawUpdate = null;

    /**
     * Replaces any pending callback; passing null cancels it.
     */
    public static void setGetLawUpdate(IGetLawUpdate getLawUpdate) {
        synchronized (UpdateService.class) {
            UpdateService.getLawUpdate = getLawUpdate;
        }
    }
}
