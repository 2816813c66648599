/*
 * Builds the settings screen from the configpage layout, wires every visible row to one shared
 * click listener, and routes each row to a screen, a dialog or a local action. onCreate does all
 * the setup and onCreateView only returns the view built there. The cache dialog reads path and
 * table lists filled once by initFilePath, sums their sizes on disk, then deletes the ticked
 * groups. Exit confirmation records the exit time, sets MainActivity.isExit, uploads monitor data
 * in a BaseAsyn task and finishes the activity when that task completes.
 */
package cn.com.pelrara.publicinspectcd.util.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.selftest.SelfTestingActivity;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspectcd.util.monitor.MonitorStatUtil;
import cn.com.pelrara.publicinspectcd.util.monitor.TrafficStatsActivity;

import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * <b> 设置模块的入口 </b>
 */
public class ConfigFragment extends BaseFragment {
    private static final String TAG = "[ConfigFragment]";
    private ViewGroup view;
    private View.OnClickListener listener;
    private RelativeLayout rtlThemeSetting;   // 主题切换
    private RelativeLayout rtlVersion;   // 版本更新检测
    private RelativeLayout rtlSelfTesting;//自动修复
    private RelativeLayout rtlClearCache;   // 数据缓存清理
    private RelativeLayout rtlVoiceType;   // 语音输入方式
    private RelativeLayout rtlVoiceInput; // 语音输入控制开关
    private RelativeLayout rtlVoiceHelper; // 语音助手控制开关
    private RelativeLayout rtlAbout;   // 帮助
    private RelativeLayout rtlExit; // 退出应用
    private RelativeLayout rtlTraffic;  //流量统计
    private RelativeLayout rtlFeedback;  //问题反馈

    private ImageView imgVoiceHelper; //语音助手开关图标
    private ImageView imgVoiceInput; //语音输入开关图标
    private TextView txtVoiceHelerDes; //语音助手说明
    private TextView txtVoiceInputDes; //语音输入说明
    private TextView txtVoiceTypeDes; //语音输入方式说明
    private TextView txtExit;
    private TextView helpTxt;
    private TextView helpHintTxt;
    private TextView exitHintTxt;
    private TextView txtSwitchUser;  //切换用户
    /**
     * Path groups and table names are filled by initFilePath and read by clearCache both to show
     * sizes and to decide what to delete; they start empty, so any cache action before
     * initFilePath would show 0.00MB and clear nothing.
     */
    private ArrayList<String> dbPath = new ArrayList<String>();// 数据库路径
    private ArrayList<String> newsPath = new ArrayList<String>();// 新闻多媒体路径
    private ArrayList<String> anJianPath = new ArrayList<String>();// 案件多媒体路径
    private ArrayList<String> otherPath = new ArrayList<String>();// 其它路径
    private ArrayList<String> canClearTableName = new ArrayList<String>();// 可清空表名

    /**
     * Holds the exit-time upload task so stopUpdate can cancel a previous one before
     * doUpdateMonitor starts another.
     */
    private BaseAsyn updateTaskAsyn;

    @Override
    public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the view inflated in onCreate instead of inflating here, which relies on the
        // fragment lifecycle calling onCreate before onCreateView.
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.configpage, null);

        buildTitle("系统设置", MainActivity.getBtnBack(MainFunctionBtnBO.XITONGSHEZHI), view, R.id.config_title, R.id.config_back);
        getMainActivity().addBackButton(new MainActivity.BackButtonBO("系统设置", null));

        // findViews must run before the setOnClickListener calls below, since it assigns the row
        // fields they dereference.
        findViews();

        // Runs once per fragment instance; a second call would append duplicate paths, double the
        // shown sizes and repeat deletions.
        initFilePath();

        listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到对应的功能模块
                switch (v.getId()) {
                    case R.id.config_item_theme: // 主题设置
                        ColorDialogFragment.launch(getMainActivity());
                        break;
                    case R.id.config_item_selftesting_rlt://自动修复
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SelfTestingActivity.class);
                        startActivity(intent);

                        break;
                    case R.id.config_item_version_rlt: // 版本更新检测
                        startActivity(new Intent(getActivity(), VersionCheckActivity.class));
                        break;
                    case R.id.traffic_stats_rlt: // 流量统计
                        startActivity(new Intent(getActivity(), TrafficStatsActivity.class));
                        break;
                    case R.id.config_item_feedback_rlt: //反馈
                        startActivity(new Intent(getActivity(), FeedbackActivity.class));
                        break;
                    case R.id.config_item_clearcache_rlt: // 数据清理
                        clearCache();
                        break;
                    case R.id.config_item_voicetype_rlt: // 语音输入方式
                        CharSequence google = getString(R.string.voicetype_google_title);
                        CharSequence xunfei = getString(R.string.voicetype_xunfei_title);
                        new AlertDialog.Builder(view.getContext()).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.voicetype_select_title).setMessage("请选择语音输入方式").setPositiveButton(google, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The choice is persisted under MOBILE_PAD_VOICE_INPUTTYPE and the
                                // description text is updated in the same click so the screen
                                // matches the stored value.
                                SysConfig.save("MOBILE_PAD_VOICE_INPUTTYPE", "GOOGLE");
                                txtVoiceTypeDes.setText(R.string.config_voicetype_google_des);
                            }
                        }).setNegativeButton(xunfei, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SysConfig.save("MOBILE_PAD_VOICE_INPUTTYPE", "XUNFEI");
                                txtVoiceTypeDes.setText(R.string.config_voicetype_xunfei_des);
                            }
                        }).show();
                        break;
                    case R.id.config_item_about_rlt: // 帮助
                        BaseFragment aboutFragment = new AboutFragment();
                        showConfigFragment(aboutFragment);
                        break;
                    case R.id.config_item_exit_rlt: // 退出应用
                        new AlertDialog.Builder(view.getContext()).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.alert_dialog_title).setMessage("是否退出？").setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The dialog can outlive the fragment's attachment, so the exit
                                // steps run only while an activity is still attached.
                                if (getActivity() != null) {
                                    MonitorStatUtil.saveActiveExitTime(getActivity());
                                    MainActivity.isExit = true;
                                    doUpdateMonitor();
                                }
                            }
                        }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                        break;
                }
            }
        };
        rtlThemeSetting.setOnClickListener(listener);
        rtlSelfTesting.setOnClickListener(listener);
        rtlVersion.setOnClickListener(listener);
        rtlClearCache.setOnClickListener(listener);
        rtlVoiceType.setOnClickListener(listener);
        rtlTraffic.setOnClickListener(listener);
        rtlFeedback.setOnClickListener(listener);
        rtlAbout.setOnClickListener(listener);
        // The version row still gets the listener but is removed from the layout, so it takes no
        // space and cannot be tapped.
        rtlVersion.setVisibility(View.GONE);
        rtlExit.setOnClickListener(listener);
        //语音图标监听
        imgVoiceHelper.setOnClickListener(listener);
        imgVoiceInput.setOnClickListener(listener);
        // Called once for every onCreate of this fragment.
        MonitorStatUtil.updateActiveNum("configNum");
    }

    /**
     * Builds three parallel lists so each dialog row index maps to a group id: -1 tables, 0 case
     * media, 1 news media, 2 other data. Case and news rows appear only when their main buttons
     * exist. For example, with no case button but a news button, rows are [local cache, news,
     * legal data] with ids [-1, 1, 2], so ticked row 1 deletes newsPath.
     */
    protected void clearCache() {
        List<CharSequence> itemslist = new ArrayList<CharSequence>();
        List<Boolean> stateslist = new ArrayList<Boolean>();

        List<Integer> idlist = new ArrayList<Integer>();
        // 数据库
        String tempSize = String.format("本地缓存(%.2fMB)", getFileSize(dbPath));
        itemslist.add(tempSize);
        stateslist.add(true);
        idlist.add(-1);
        // Size is computed even when the row is then left out because its button is absent.
        tempSize = String.format("案件多媒体(%.2fMB)", getFileSize(anJianPath));
        if (MainActivity.getBtnPos(MainFunctionBtnBO.MYCASE) >= 0) {
            itemslist.add(tempSize);
            stateslist.add(true);
            idlist.add(0);
        }
        tempSize = String.format("新闻多媒体(%.2fMB)", getFileSize(newsPath));
        if (MainActivity.getBtnPos(MainFunctionBtnBO.SHOUYE) >= 0) {
            itemslist.add(tempSize);
            stateslist.add(true);
            idlist.add(1);
        }
        tempSize = String.format("法律法规数据(%.2fMB)", getFileSize(otherPath));
        itemslist.add(tempSize);
        stateslist.add(true);
        idlist.add(2);

        // The list always has at least two rows (cache and legal data), so toArray returns a new
        // array of the list's size rather than the one-element seed.
        CharSequence[] items = itemslist.toArray(new CharSequence[1]);

        // Every row starts ticked; the dialog writes the user's toggles back into this same array,
        // which is why the empty multi-choice listener is enough and the positive handler reads
        // states directly.
        final boolean[] states = new boolean[stateslist.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = stateslist.get(i);
        }

        AlertDialog ad = new AlertDialog.Builder(view.getContext()).setTitle("请选择需要清除的缓存项目").setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item, boolean state) {

            }
        }).setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // With offline data in use nothing is cleared and only a warning toast is shown.
                if (SysConfig.isDBdata()) {
                    Toast.makeText(view.getContext(), "您处于离线状态，不建议清除缓存", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    // Stays false when all rows were unticked, which selects the "nothing
                    // selected" toast instead of the completion one.
                    boolean doClear = false;
                    ProgressDialog di = ProgressDialog.show(view.getContext(), "正在清除缓存", "请稍候...");
                    for (int i = 0; i < states.length; i++) {
                        if (states[i]) {
                            doClear = true;
                            // idlist.get(i) turns the row index back into the group id, so rows
                            // hidden by button checks never shift which group is cleared.
                            switch (idlist.get(i)) {
                                case -1:
                                    clearTables(canClearTableName);
                                    break;
                                case 0:
                                    deleteFiles(anJianPath);
                                    break;
                                case 1:
                                    deleteFiles(newsPath);
                                    break;
                                case 2:
                                    deleteFiles(otherPath);
                                    break;
                            }
                        }
                    }
                    di.dismiss();
                    Toast.makeText(view.getContext(), doClear ? "缓存清除完毕" : "没有选择清除的缓存项目", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).create();
        ad.show();
    }

    /**
     * 获取多个文件的大小
     *
     * @param filePaths
     * @return double MB
     */
    private double getFileSize(ArrayList<String> filePaths) {
        // Null or empty lists give 0; each path adds its own MB value, so nested or repeated paths
        // are counted more than once.
        double sumCount = 0;
        if (filePaths != null && filePaths.size() >= 1) {
            for (int i = 0; i < filePaths.size(); i++) {
                sumCount += getFileSize(filePaths.get(i));
            }
        }
        return sumCount;
    }

    /**
     * 取得文件的大小
     *
     * @param filePath
     * @return double MB
     */
    private double getFileSize(String filePath) {
        // A missing path contributes 0. Bytes are divided by 1024 twice, so 5,242,880 bytes gives
        // 5.00 in the %.2fMB label.
        double size = 0;
        File need = new File(filePath);
        if (need.exists()) {
            if (need.isFile()) {
                size = need.length() / 1024.00 / 1024;
            } else if (need.isDirectory()) {
                size = getFilesize(need) / 1024.00 / 1024;
            }
        }
        return size;
    }

    /**
     * 统计文件夹下的文件大小
     *
     * @param file
     * @return long 字节数
     */
    private long getFilesize(File file) {
        // Recursively sums raw byte lengths of every file under the directory; the MB conversion
        // happens only in the caller.
        File[] files;
        long sumSize = 0;
        if (file != null) {
            if (file.isFile()) {
                sumSize = file.length();
            } else if (file.isDirectory()) {
                files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    sumSize += getFilesize(files[i]);
                }
            }
        }
        return sumSize;
    }

    /**
     * 删除多个文件
     *
     * @param filePath 文件路径列表
     */
    private void deleteFiles(ArrayList<String> filePath) {
        // 若有多个文件地址
        if (filePath != null && filePath.size() >= 1) {
            for (int i = 0; i < filePath.size(); i++) {
                File tempFile = new File(filePath.get(i));
                deleteFile(tempFile);
            }

        }
    }

    /**
     * 删除单个文件或文件夹
     *
     * @param file 文件或文件夹
     */
    private void deleteFile(File file) {
        // Depth-first: children are removed before the directory itself, since File.delete cannot
        // remove a directory that still has entries. Any exception is logged and swallowed, so
        // clearing continues with the caller's next path.
        boolean exists = file.exists();
        try {
            if (exists) {

                if (file.isFile()) {
                    // 删除文件
                    file.delete();
                } else if (file.isDirectory()) {

                    // 遍历目录
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }

                    // 删除目录本身
                    file.delete();
                }
                Logger.info(TAG, file.getName() + "文件已清除！");
            }
        } catch (Exception e) {
            Logger.error(TAG, "deleteFile", e);
        }
    }

    /**
     * 清空数据表
     *
     * @param tableName 表名列表
     */
    private void clearTables(ArrayList<String> tableName) {
        // Runs "delete from" for each name in order, emptying rows while keeping the table
        // definitions; the try wraps the whole loop, so one failing table ends the loop and later
        // tables stay untouched.
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DBOpenHelper.getWritableDatabase();
            for (int i = 0; i < tableName.size(); i++) {
                database.execSQL(String.format("delete from %s", tableName.get(i)));
                Logger.info(TAG, tableName.get(i) + "已清空");
            }
        } catch (Exception e) {
            Logger.error(TAG, "clearTables", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Besides looking up views, this sets the voice checkbox icons and descriptions from
     * SysConfig, hides the three voice rows, and builds the help and exit texts from
     * SysConfig.getTitle().
     */
    private void findViews() {
        rtlThemeSetting = (RelativeLayout) view.findViewById(R.id.config_item_theme);
        rtlSelfTesting = (RelativeLayout) view.findViewById(R.id.config_item_selftesting_rlt);

        rtlVersion = (RelativeLayout) view.findViewById(R.id.config_item_version_rlt);
        rtlClearCache = (RelativeLayout) view.findViewById(R.id.config_item_clearcache_rlt);
        rtlVoiceType = (RelativeLayout) view.findViewById(R.id.config_item_voicetype_rlt);
        rtlVoiceHelper = (RelativeLayout) view.findViewById(R.id.config_item_voicehelper_rlt);
        rtlVoiceInput = (RelativeLayout) view.findViewById(R.id.config_item_voiceinput_rlt);
        rtlAbout = (RelativeLayout) view.findViewById(R.id.config_item_about_rlt);
        rtlExit = (RelativeLayout) view.findViewById(R.id.config_item_exit_rlt);
        rtlTraffic = (RelativeLayout) view.findViewById(R.id.traffic_stats_rlt);
        rtlFeedback = (RelativeLayout) view.findViewById(R.id.config_item_feedback_rlt);
        txtExit = (TextView) view.findViewById(R.id.exit);
        imgVoiceHelper = (ImageView) view.findViewById(R.id.voicehelper_img);
        imgVoiceHelper.setBackgroundResource(SysConfig.isUseVoiceControl() ? R.drawable.checkbox_yes : R.drawable.checkbox_no);
        imgVoiceInput = (ImageView) view.findViewById(R.id.voiceinput_img);
        imgVoiceInput = (ImageView) view.findViewById(R.id.voiceinput_img);
        imgVoiceInput.setBackgroundResource(SysConfig.isUseVoiceInput() ? R.drawable.checkbox_yes : R.drawable.checkbox_no);
        txtVoiceInputDes = (TextView) view.findViewById(R.id.voiceinput_des);
        txtVoiceInputDes.setText(SysConfig.isUseVoiceInput() ? R.string.config_voiceInput_yes_des : R.string.config_voiceInput_no_des);
        txtVoiceHelerDes = (TextView) view.findViewById(R.id.voicehelper_des);
        txtVoiceTypeDes = (TextView) view.findViewById(R.id.voicetype_des);
        txtVoiceHelerDes.setText(SysConfig.isUseVoiceControl() ? R.string.config_voicehelper_yes_des : R.string.config_voicehelper_no_des);
        rtlVoiceType.setVisibility(View.GONE);
        rtlVoiceHelper.setVisibility(View.GONE);
        rtlVoiceInput.setVisibility(View.GONE);
        helpTxt = (TextView) view.findViewById(R.id.help);
        helpHintTxt = (TextView) view.findViewById(R.id.help_hint);
        exitHintTxt = (TextView) view.findViewById(R.id.exit_hint);
        helpTxt.setText("关于" + SysConfig.getTitle());
        helpHintTxt.setText("查看" + SysConfig.getTitle() + "相关信息");
        exitHintTxt.setText("退出" + SysConfig.getTitle());
    }

    public void showConfigFragment(BaseFragment fragment) {
        // Shows the fragment full screen through MainActivity; the help row uses this to open
        // AboutFragment.
        getMainActivity().showFullFragment(fragment, true);
    }

    /**
     * 方法描述：初始化文件路径的集合
     */
    private void initFilePath() {
        // The database location is only measured for display; clearing the local cache empties
        // canClearTableName tables rather than deleting these files.
        dbPath.add(Directory.FILE_DB.toString());
        // 新闻多媒体路径
        newsPath.add(Directory.CACHE_VIEWSIMAGE.toString());
        // 其它路径
        otherPath.add(Directory.ROOT_PATH + "temp");
        otherPath.add(Directory.ROOT_PATH + "multimedia");
        otherPath.add(Directory.ROOT_PATH + "log");
        otherPath.add(Directory.DIR_UPDATE.toString());

        // 案件多媒体路径
        anJianPath.add(Directory.CACHE_PATH.toString() + "PublicCG/");
        anJianPath.add(Directory.CACHE_PATH.toString() + "multimedia");


        // 初始化可清空的表名
        canClearTableName.add("PublicPOIs");
        canClearTableName.add("PublicUser");
        canClearTableName.add("toPublicNews");
        canClearTableName.add("toPublicReport");
        canClearTableName.add("toPublicReportMedia");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This and the following lifecycle overrides only log the callback name with tag "config"
        // and defer to the superclass.
        Log.d("config", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d("config", "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d("config", "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("config", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("config", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("config", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.d("config", "onDestory");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("config", "onDetach");
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d("config", "onAttach");
        super.onAttach(activity);
    }

    /**
     * 上传监控统计数据，完成后退出应用
     */
    private void doUpdateMonitor() {
        // Exit path: stopUpdate cancels any earlier upload, then a fresh task reports the monitor
        // data in the background and finishes the activity afterwards whatever the result, so exit
        // waits for the upload attempt.
        if (getActivity() == null) {
            return;
        }
        stopUpdate();
        updateTaskAsyn = new BaseAsyn(getActivity());
        updateTaskAsyn.setPreExecuteMsg("正在退出系统，请稍后...");
        updateTaskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener() {
            @Override
            public Object doInBackground() {
                return MonitorStatUtil.reportMonitorStatData();
            }

            @Override
            public void onPostExecute(Object result) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        updateTaskAsyn.execute();
    }

    /**
     * 方法描述：停止正在执行的上传任务
     */
    private void stopUpdate() {
        if (getActivity() == null) {
            return;
        }
        // After cancelling, the field is cleared so a later call starts from no task.
        if (updateTaskAsyn != null && !updateTaskAsyn.isCancelled()) {
            updateTaskAsyn.cancel(true);
            updateTaskAsyn = null;
        }
    }
}
