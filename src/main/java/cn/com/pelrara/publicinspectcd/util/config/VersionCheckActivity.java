/*
 * Shows the app's current version and offers two kinds of update for the current city: the app
 * package (APK) and law-rule data. On creation it loads the last known update details from shared
 * preferences into apkValues and newLawValues, fills both update panels, and registers a receiver
 * that relabels the buttons as download and update broadcasts arrive. Tapping the check row
 * reveals any panel whose cached version is new. If a panel is still hidden, it runs
 * GetUpdateItemsAsyTask, which queries UpdateDAO off the UI thread, writes results back to
 * preferences and the two arrays, and refreshes the texts. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BasicDataService;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.law.LawActivity;
import cn.com.pelrara.publicinspectcd.update.ApkUpdateActivity;
import cn.com.pelrara.publicinspectcd.update.UpdateActivity;
import cn.com.pelrara.publicinspectcd.update.UpdateBusiness;
import cn.com.pelrara.publicinspectcd.update.UpdateDAO;
import cn.com.pelrara.publicinspectcd.update.UpdateItemBO;
import cn.com.pelrara.publicinspectcd.update.UpdateLocalDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.io.File;
import java.util.ArrayList;

public class VersionCheckActivity extends Activity
{
    private static final String TAG = "[VertionCheckActivity]";

    private BroadcastReceiver receiver;
    private LinearLayout llytUpdateinfo;
    private LinearLayout law_llytUpdateinfo;
    private Button updateButton;
    private RelativeLayout rltCheckVersion;
    private TextView curVertion;
    private Handler mHandler;
    /**
     * True when the APK file already exists at Directory.getApkLocalPath() or after the APK-done
     * broadcast; the update button installs when true and downloads when false. The background
     * task resets it to false when it finds a version.
     */
    private boolean apkIsDown = false;
    /**
     * Holds the layout's original button label, captured before it may be replaced, so the
     * background task can put it back when a newer APK appears.
     */
    private CharSequence updateButtonDefaultText;
    /**
     * Index order shared by both value arrays: 0 version, 1 name, 2 size, 3 remark, 4 url.
     */
    private String[] keys = {
        "APK_VERSION_ID",
        "APK_VERSION_NAME",
        "APK_VERSION_SIZE",
        "APK_VERSION_REMARK",
        "APK_VERSION_URL" };
    /**
     * Replaced in onCreate by the preference read; the background task later overwrites indexes 0,
     * 2, 3 and 4 only, so index 1 keeps the name read from preferences.
     */
    private String apkValues[] = new String[5];
    private String newLawValues[] = new String[5];
    // product objects
    private TextView productUpdateVertion;
    private TextView productFileSize;
    private TextView updateDetailInfoText;
    // 法规
    private Button updateLawBtn;
    private TextView lawSizeTxt;
    private TextView lawDetailTxt;
    private TextView versionHint;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order matters: the cached arrays must be loaded before init_Views reads them, and
        // the receiver is registered only after init_Views has assigned the buttons its onReceive
        // uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vertion_check);
        setTitleBackgroundColor();
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("关于" + SysConfig.getTitle());
        Button backButton = (Button)findViewById(R.id.backButton);
        // Created on the main thread, so Runnables the background task posts to it run on the UI
        // thread and may touch views.
        mHandler = new Handler();
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // 读取APK最新更新信息
        apkValues = SharedPrefTool.getValueArray("SP_APK", keys);
        apkIsDown = new File(Directory.getApkLocalPath()).exists();
        // The preference name includes the city code, so each city keeps its own pending law
        // update.
        newLawValues = SharedPrefTool.getValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(), keys);
        init_Views();
        registerReceivers();
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void registerReceivers()
    {
        // Six actions are registered; the two UNDONE actions match no branch in onReceive, so they
        // leave the UI unchanged.
        IntentFilter filterReportService;
        filterReportService = new IntentFilter();
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE");
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE");
        // 法规
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE");
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE");

        // 速查
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_SUCCEED");
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_FAILED");

        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                // Marking the APK as downloaded switches the next tap of the update button from
                // download to install.
                if ("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE".equals(action))
                {
                    // 产品已下载
                    updateButton.setText("已下载,点击安装");
                    apkIsDown = true;
                }
                else if ("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE".equals(action))
                {
                    // 法规已下载
                    updateLawBtn.setText("正在更新中...");
                    updateLawBtn.setEnabled(false);
                }
                else if ("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_SUCCEED".equals(action))
                {
                    // 法规更新成功
                    updateLawBtn.setText("恭喜，更新完成!");
                    updateLawBtn.setEnabled(false);
                }
                else if ("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_FAILED".equals(action))
                {
                    // 法规更新失败
                    updateLawBtn.setText("对不起，更新失败!");
                    updateLawBtn.setEnabled(false);
                }
            }
        };
        registerReceiver(receiver, filterReportService);
    }

    @Override
    protected void onResume()
    {
        // 标记APK详细信息界面首次进入状态
        SharedPrefTool.setValue("SP_APK", "APK_FIRST_TIME", "1");
        super.onResume();
    }

    private void init_Views()
    {
        try
        {
            curVertion = (TextView)findViewById(R.id.curvertion_info_rightpart);
            curVertion.setText(SysConfig.curAPKVersion);
            versionHint = (TextView)findViewById(R.id.version_check_hint);
            versionHint.setText("检查" + SysConfig.getTitle() + "是否有版本更新");
            rltCheckVersion = (RelativeLayout)findViewById(R.id.vertion_rltCheckVersion);
            rltCheckVersion.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The APK panel appears only for a non-empty cached version that differs from
                    // the installed one, e.g. cached "2.1" against installed "2.0"; an empty cache
                    // keeps it hidden.
                    if (!apkValues[0].equals(SysConfig.curAPKVersion) && !"".equals(apkValues[0].trim()))
                    {
                        llytUpdateinfo.setVisibility(View.VISIBLE);
                    }

                    // Re-reads the law cache so values the background task stored in preferences
                    // are used; the current version defaults to "", so any cached new version
                    // differs from it.
                    newLawValues = SharedPrefTool.getValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(), keys);
                    String curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
                    if (!curLawVertion.equals(newLawValues[0]))
                    {
                        law_llytUpdateinfo.setVisibility(View.VISIBLE);
                    }

                    // The task runs while at least one panel is still hidden, and queries the
                    // server only for the hidden one or ones.
                    if (llytUpdateinfo.getVisibility() == View.GONE || law_llytUpdateinfo.getVisibility() == View.GONE)
                    {
                        new GetUpdateItemsAsyTask().execute();
                    }
                }
            });
            // 数据产品更新
            llytUpdateinfo = (LinearLayout)findViewById(R.id.vertion_llytUpdateinfo);
            updateDetailInfoText = (TextView)findViewById(R.id.vertion_update_detail_infotext);

            productUpdateVertion = (TextView)findViewById(R.id.vertion_update_vertion);
            productFileSize = (TextView)findViewById(R.id.vertion_update_filesize);
            updateButton = (Button)findViewById(R.id.vertion_update_button);

            productUpdateVertion.setText("更新版本:" + apkValues[0]);
            // The cached size is divided by 1024 and shown with "M", e.g. "2048" gives "2.00M"; an
            // unparsable value falls back to 0 and shows "0.00M".
            productFileSize.setText("更新大小: " + String.format("%.2fM", TypeConvert.parseDouble(apkValues[2], 0) / 1024));
            updateDetailInfoText.setText("更新详情:" + ("".equals(apkValues[3])?"无":apkValues[3]));

            // Read before the label may be replaced below, so it always holds the layout text.
            updateButtonDefaultText = updateButton.getText();
            if (apkIsDown)
                updateButton.setText("已下载,点击安装");

            updateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Installs the file already on disk; otherwise it starts a download.
                    if (apkIsDown)
                    {
                        Logger.info(TAG, "安装apk.");
                        // 安装
                        String apkFilePath = Directory.getApkLocalPath();
                        File apkFile = new File(apkFilePath);
                        UpdateBusiness.installApk(VersionCheckActivity.this, apkFile);
                    }
                    else
                    {
                        Logger.info(TAG, "下载apk.");
                        // 下载
                        Intent intentUpdateOK = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM");
                        sendBroadcast(intentUpdateOK);

                        String values[] = SharedPrefTool.getValueArray("SP_APK",
                            new String[] { "APK_VERSION_NAME", "APK_VERSION_SIZE" });

                        Intent intent = new Intent(VersionCheckActivity.this, ApkUpdateActivity.class);
                        intent.putExtra("apkName", values[0]);
                        intent.putExtra("IntentUpdateSize", TypeConvert.parseInt(values[1], 0) * 1024);
                        startActivity(intent);
                    }
                }
            });
            // 法规更新
            law_llytUpdateinfo = (LinearLayout)findViewById(R.id.law_llytUpdateinfo);
            updateLawBtn = (Button)findViewById(R.id.law_update_button);
            lawSizeTxt = (TextView)findViewById(R.id.law_update_filesize);
            lawDetailTxt = (TextView)findViewById(R.id.law_update_detail_infotext);
            // 大小
            lawSizeTxt.setText("更新大小: " + String.format("%.2fKB", TypeConvert.parseDouble(newLawValues[2], 0)));
            lawDetailTxt.setText("更新详情:" + ("".equals(newLawValues[3])?"无":newLawValues[3]));

            // The download handler is attached only when no file exists yet for this url and
            // version and LawActivity reports the normal state; otherwise the button shows the
            // in-progress label and tapping it does nothing.
            boolean isLawdown = false;
            if (newLawValues != null && newLawValues.length >= 5)
            {
                isLawdown = UpdateBusiness.isLawUpdateFileExist(newLawValues[4], newLawValues[0]);
            }
            if (!isLawdown && LawActivity.getLawUpdateState() == LawActivity.LawUpdateState.STATE_NORMAL)
            {
                updateLawBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The state is set to downloading first, so reopening this screen during
                        // the download shows the in-progress label instead of a working button.
                        LawActivity.setLawUpdateState(LawActivity.LawUpdateState.STATE_DOWNING);

                        // 下载
                        Intent intentUpdateOK = new Intent("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_OK");
                        sendBroadcast(intentUpdateOK);

                        Intent intent = new Intent(VersionCheckActivity.this, UpdateActivity.class);
                        intent.putExtra("IntentUpdateVersion", newLawValues[0]);
                        intent.putExtra("IntentUpdateName", newLawValues[1]);
                        // Multiplied by 1024 in the same way as the APK size.
                        intent.putExtra("IntentUpdateSize", TypeConvert.parseInt(newLawValues[2], 0) * 1024);
                        intent.putExtra("IntentUpdateRemark", newLawValues[3]);
                        intent.putExtra("IntentUpdateUrl", newLawValues[4]);
                        startActivity(intent);
                    }
                });
            }
            else
            {
                updateLawBtn.setText("正在更新中...");
            }
        }
        catch (Exception e)
        {
            // Any exception is only logged, so views after the failing step stay unset and without
            // listeners.
            Logger.error(TAG, "[init_Views]失败：" + e.getMessage(), e);
        }
    }

    /**
     * Runs the update query behind a cancelable progress dialog. The APK query runs with
     * SysConfig.isPelraraData forced true; the saved value is restored after that query, on cancel
     * and in onPostExecute.
     */
    public class GetUpdateItemsAsyTask extends AsyncTask<String, Object, Object>
    {
        private ProgressDialog dialog;
        private UpdateDAO dao;
        /**
         * Value of SysConfig.isPelraraData before this task changed it.
         */
        private boolean isPelraraDataState;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            dialog = ProgressDialog.show(VersionCheckActivity.this, "请稍候...", "正在检测更新,请稍候...", true);
            dialog.setCancelable(true);
            dao = new UpdateDAO();
            // 标记为外网加载
            isPelraraDataState = SysConfig.isPelraraData;
            SysConfig.isPelraraData = true;
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancels only a task that is neither cancelled nor finished. It then restores
                    // the flag itself, since onPostExecute is not called for a cancelled task.
                    if (GetUpdateItemsAsyTask.this != null && !GetUpdateItemsAsyTask.this.isCancelled()
                        && GetUpdateItemsAsyTask.this.getStatus() != Status.FINISHED)
                    {
                        GetUpdateItemsAsyTask.this.cancel(true);
                        SysConfig.isPelraraData = isPelraraDataState;
                        Toast.makeText(VersionCheckActivity.this, "已取消更新检测", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        protected Object doInBackground(String... params)
        {
            // Queries APK updates only while the APK panel is hidden, passing the city's local
            // versions read with type 0 and the flag true.
            if (llytUpdateinfo.getVisibility() == View.GONE)
            {
                ArrayList<NameValueBO> localVersionsList = UpdateLocalDAO.getLocalVersionsFromSP(SysConfig.getNowcitycode(), 0);
                ArrayList<UpdateItemBO> lstItemsPelrara = dao.getUpdateItems(localVersionsList, true);

                if (lstItemsPelrara != null && lstItemsPelrara.size() > 0)
                {
                    for (UpdateItemBO bo : lstItemsPelrara)
                    {
                        // Matches the entry named "apk" in any letter case. It is stored in
                        // BasicDataService.apkBO and SP_APK before the version check, so an entry
                        // with an empty version still overwrites the cache and is then skipped.
                        if (bo.getName().equalsIgnoreCase("apk"))
                        {
                            BasicDataService.apkBO=bo;
                            SharedPrefTool.setValueArray("SP_APK",
                                keys,
                                new String[] { bo.getVersion(), bo.getName(), bo.getSize() + "",
                                    bo.getRemark(), bo.getUrl() });
                            // 产品更新
                            String updateApkStr = bo.getVersion();
                            if (updateApkStr == null || "".equals(updateApkStr.trim()))
                                continue;

                            apkValues[0] = bo.getVersion();
                            apkValues[2] = bo.getSize() + "";
                            apkValues[3] = bo.getRemark();
                            apkValues[4] = bo.getUrl();
                            // A newly found version means the file on disk no longer counts as the
                            // download. The panel and button label are changed through mHandler
                            // because this code runs off the UI thread.
                            apkIsDown = false;
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    llytUpdateinfo.setVisibility(View.VISIBLE);
                                    updateButton.setText(updateButtonDefaultText);
                                }
                            });
                        }
                    }
                }
            }
            // 恢复加载状态
            SysConfig.isPelraraData = isPelraraDataState;
            // The flag is restored just above, so the law query runs with the caller's original
            // setting, using local versions of type 1 and the flag false.
            if (law_llytUpdateinfo.getVisibility() == View.GONE)
            {
                // 重新加载速查更新信息
                ArrayList<NameValueBO> localVersionsList = UpdateLocalDAO.getLocalVersionsFromSP(SysConfig.getNowcitycode(), 1);

                ArrayList<UpdateItemBO> lstItems = dao.getUpdateItems(localVersionsList, false);
                if (lstItems != null && lstItems.size() > 0)
                {
                    for (UpdateItemBO bo : lstItems)
                    {
                        // 法规更新
                        if ("Law".equals(bo.getName()))
                        {
                            // This local array shadows the field and has the same content.
                            String[] keys = new String[] {
                                "APK_VERSION_ID",
                                "APK_VERSION_NAME",
                                "APK_VERSION_SIZE",
                                "APK_VERSION_REMARK",
                                "APK_VERSION_URL" };
                            // As with the APK, the cache is written before the empty-version
                            // check.
                            SharedPrefTool.setValueArray("SP_NEW_RULE" + SysConfig.getNowcitycode(),
                                keys,
                                new String[] { bo.getVersion(), bo.getName(), bo.getSize() + "",
                                    bo.getRemark(), bo.getUrl() });

                            String lawVer = bo.getVersion();
                            // Entries without a version update only the cache, not the arrays or
                            // the panel.
                            if (lawVer == null || "".equals(lawVer.trim())) continue;

                            newLawValues[0] = bo.getVersion();
                            newLawValues[2] = bo.getSize() + "";
                            newLawValues[3] = bo.getRemark();
                            newLawValues[4] = bo.getUrl();
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    law_llytUpdateinfo.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Restores the flag again for the normal completion path.
            SysConfig.isPelraraData = isPelraraDataState;
            dialog.dismiss();

            // Redraws both panels from the arrays, which the background task may have updated;
            // null or empty remarks show "无".
            productUpdateVertion.setText("更新版本:" + apkValues[0]);
            productFileSize.setText("更新大小: " + String.format("%.2fM", TypeConvert.parseDouble(apkValues[2], 0) / 1024));
            updateDetailInfoText.setText("更新详情:"
                + ((apkValues[3] == null || "".equals(apkValues[3]))?"无":apkValues[3]));
            lawSizeTxt.setText("更新大小: " + String.format("%.2fKB", TypeConvert.parseDouble(newLawValues[2], 0)));
            lawDetailTxt.setText("更新详情:"
                + ((newLawValues[3] == null || "".equals(newLawValues[3]))?"无":newLawValues[3]));

            // The same visibility rule as the check-row click. The "latest version" toast appears
            // only when both panels stay hidden.
            if (!apkValues[0].equals(SysConfig.curAPKVersion) && !"".equals(apkValues[0].trim())) llytUpdateinfo.setVisibility(View.VISIBLE);
            if (llytUpdateinfo.getVisibility() == View.GONE && law_llytUpdateinfo.getVisibility() == View.GONE)
            {
                Toast.makeText(VersionCheckActivity.this, "当前版本已是最新版本！", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setTitleBackgroundColor()
    {
        // The theme colour comes from the first column of the row chosen by the saved theme index;
        // the title view is coloured only when this layout has one.
        int color = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
        View vTitle = findViewById(R.id.page_title);
        if (vTitle != null)
        {
            vTitle.setBackgroundColor(getResources().getColor(color));
        }
    }

}
