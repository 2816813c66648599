/*
 * Shows the Chengdu law catalogue as an expandable tree in a ListView and handles the law-rule
 * update flow around it. onCreate builds the keyword search widget, starts UpdateService,
 * registers the update receiver and reads the current and newest rule versions from shared
 * preferences before calling initialData. initialData may ask once whether to use online data,
 * then posts MSG_BEGIN_LOAD_DATA to SoftInputHander. The handler runs loadData, which fills the
 * static mLawDicTypeList from the server or the local DAO and puts the visible rows into
 * mTargetList for TreeViewAdapter. The adapter expands and collapses nodes by splicing rows from
 * mLawDicTypeList into mTargetList, and checkVersion can lead to UpdateActivity through
 * showUpdateLawDia.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.home.HomeNewsBO;
import cn.com.pelrara.publicinspectcd.update.UpdateActivity;
import cn.com.pelrara.publicinspectcd.update.UpdateItemBO;
import cn.com.pelrara.publicinspectcd.update.UpdateService;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The static tree, prompt flags and instance counter are shared by every open instance of this
 * activity, so a loaded tree is reused by later instances until onDestroy clears it.
 */
@SuppressWarnings("all")
public class ChengduLawActivity extends BaseActivity implements OnClickListener
{
    private static final String TAG = "[LawActivity]";
    /**
     * Messages with this code carry VIEW_BIGGER or VIEW_SMALLER in arg1, set by the resize
     * listener in onCreate.
     */
    public static final int MSG_RESIZE = 1; // 软键盘回去做隐藏和显示
    /**
     * Sent only by initialData, so loadData runs later on the handler's thread, not inside
     * initialData.
     */
    private static final int MSG_BEGIN_LOAD_DATA = 2; // 开始加载数据
    /**
     * Flattened tree in depth-first order: each node is followed by its descendants, which have
     * greater levels. The expand and collapse scans in TreeViewAdapter depend on this order.
     */
    public static ArrayList<LawItemBO> mLawDicTypeList;
    /**
     * Changed only through setLawUpdateState. Any value other than STATE_NORMAL brings up the
     * online-data prompt in initialData and makes checkVersion refuse to start.
     */
    private static LawUpdateState lawUpdateState = LawUpdateState.STATE_NORMAL;
    public static ArrayList<UpdateRuleItemBO> lstItems = null;
    /**
     * Starts true and is overwritten by the answer to the online-data prompt. loadData tries the
     * server only while it is true.
     */
    public static boolean isOnLineData = true;
    /**
     * Once set, no later initialData call in any instance shows the online-data prompt again.
     */
    public static boolean isAsk = false;
    public static boolean isSave = false;
    public static enum LawUpdateState {
        STATE_NORMAL, STATE_DOWNING, STATE_UPDATING
    };

    private View mView = null;
    public LawResizeLayout mRootLayout = null;

    /**
     * Created during field initialisation, so its messages are handled on the thread that
     * constructs the activity.
     */
    private SoftInputHander mSoftInputHander = new SoftInputHander();
    // 视图
    private TreeViewAdapter mTreeViewAdapter = null;
    /**
     * Rows on screen, in display order. The same list object is the adapter's backing list, so it
     * is edited in place and then notifyDataSetChanged is called.
     */
    private ArrayList<LawItemBO> mTargetList = new ArrayList<LawItemBO>();
    private ListView mLawMenuList = null;
    // 数据访问类
    private LawLocalDAO mLawLocalDAO = null;
    // 标题栏相关控制
    private Button mBackButton = null;

    private FrameLayout mMainFrame = null;
    private LawSearchKeyWordWidget mKeyWordWidget = null;

    // 更新规则
    private BroadcastReceiver receiver;
    /**
     * Progress dialog shown while a downloaded rule set is applied. The receiver and onDestroy
     * dismiss it.
     */
    private ProgressDialog dialog;
    /**
     * Used to post dialogs and toasts from the update-service callback onto this activity's
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds version, name, size, remark and URL, in the same order as keys. Index 0 is the version
     * compared with curLawVertion.
     */
    private String[] newLawValues;
    private String curLawVertion;
    private String[] keys = new String[] { "APK_VERSION_ID", "APK_VERSION_NAME", "APK_VERSION_SIZE",
            "APK_VERSION_REMARK", "APK_VERSION_URL" };// 1Id 2Name 3Size 4Remark 5Url
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy, so the shared tree is only dropped when no
        // instance remains.
        instanceCount++;

        mView = LayoutInflater.from(this).inflate(R.layout.law_chengdu_menu, null);
        setContentView(mView);

        mBackButton = (Button) mView.findViewById(R.id.backButton);
        mBackButton.setOnClickListener(this);

        mMainFrame = (FrameLayout) mView.findViewById(R.id.law_mainframe);

        ArrayList<String> keyWordList = LawKeyWord.getInstance().getKeyWordList();
        // The anonymous subclass sends the chosen keyword to LawSearchActivity under the
        // SEARCH_CONTENT extra.
        mKeyWordWidget = new LawSearchKeyWordWidget(ChengduLawActivity.this, keyWordList)
        {
            public void doSearch(String keyword)
            {
                Intent intent = new Intent(ChengduLawActivity.this, LawSearchActivity.class);
                intent.putExtra(SEARCH_CONTENT, keyword);
                startActivity(intent);
            };
        };
        // Hidden at first. It appears only when the resize handler reports a smaller view, which
        // is when the soft keyboard opens.
        mKeyWordWidget.setVisibility(View.GONE);
        mMainFrame.addView(mKeyWordWidget);

        mRootLayout = (LawResizeLayout) mView.findViewById(R.id.law_root_layout);
        mRootLayout.setOnResizeListener(new LawResizeLayout.OnResizeListener()
        {
            public void OnResize(int w, int h, int oldw, int oldh)
            {
                // Any height that is not smaller counts as bigger. For example, 800 to 450 sends
                // VIEW_SMALLER and shows the widget, while 450 to 800 or an unchanged height hides
                // it.
                int change = VIEW_BIGGER;
                if (h < oldh)
                {
                    change = VIEW_SMALLER;
                }
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mSoftInputHander.sendMessage(msg);
            }
        });
        //规则更新
        Intent checkIntent = new Intent(this, UpdateService.class);
        startService(checkIntent);
        registerReceivers();
        //更新规则
        curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE"+SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
        newLawValues = SharedPrefTool.getValueArray("SP_NEW_RULE"+SysConfig.getNowcitycode(), keys);
        initialData(getIntent());
    }

    @Override
    protected void onDestroy()
    {
        // Balances the registration done in registerReceivers during onCreate.
        unregisterReceiver(receiver);
        if (dialog != null)
            dialog.dismiss();
        instanceCount--;
        // Clears the shared tree only if an instance filled it and no other instance is still
        // open, so the next activity reloads it.
        if (here && instanceCount == 0)
        {
            here = false;
            mLawDicTypeList = null;
        }
        super.onDestroy();
    }

    // 注册法律法规更新相关的广播
    private void registerReceivers()
    {
        // The publicinspectcd.law actions report whether applying the rules succeeded. The
        // mobileinspector.update actions report whether the download finished. The strings must
        // match the senders exactly, including their letter case.
        IntentFilter filterReportService = new IntentFilter();
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_SUCCEED");
        filterReportService.addAction("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_FAILED"); 
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE");
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE");
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if ("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_SUCCEED".equals(action))
                {
                    if (dialog != null)
                        dialog.dismiss();
                    // Reloads through initialData. The online prompt shows again only if isAsk is
                    // still false, and loadData then builds a new adapter.
                    initialData(null);
                    if (mTreeViewAdapter != null)
                        mTreeViewAdapter.notifyDataSetChanged();
                    Toast.makeText(ChengduLawActivity.this, "更新成功", Toast.LENGTH_LONG).show();
                }
                else if ("cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_FAILED".equals(action))
                {
                    if (dialog != null)
                        dialog.dismiss();
                    Toast.makeText(ChengduLawActivity.this, "更新失败", Toast.LENGTH_LONG).show();
                }
                else if ("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE".equals(action))
                {
                    // Replaces any earlier progress dialog. The new one stays up until an
                    // UPDATE_RUlE_SUCCEED or UPDATE_RUlE_FAILED broadcast, or onDestroy, dismisses it.
                    if (dialog != null)
                        dialog.dismiss();
                    dialog = ProgressDialog.show(ChengduLawActivity.this, "正在刷新法律法规", "请稍候...");
                }
                else if ("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE".equals(action))
                {
                    Toast.makeText(ChengduLawActivity.this, "法律法规下载失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        registerReceiver(receiver, filterReportService);
    }

    /**
     * Searches the loaded tree by type titles or by item content, depending on the flag.
     * mLawLocalDAO must already exist, which initialData ensures.
     */
    public ArrayList<LawItemBO> search(String keyword, boolean isSearchTitle)
    {
        ArrayList<LawItemBO> result = null;
        if (isSearchTitle)
        {
            result = mLawLocalDAO.loadLawDicTypeByKeyword(mLawDicTypeList, keyword);
        }
        else
        {
            result = mLawLocalDAO.loadLawDicItemByKeyword(mLawDicTypeList, keyword);
        }
        return result;
    }

    /**
     * The DAO is created before the load message is sent, so loadData and the adapter can use it.
     */
    protected void initialData(Intent data)
    {

        // There is one Message for all three dialog paths. Button presses dismiss the dialog
        // without cancelling it, so onCancel runs only for a back-key or outside-touch cancel, and
        // the message is sent once.
        final Message msg = mSoftInputHander.obtainMessage(MSG_BEGIN_LOAD_DATA);
        mLawLocalDAO = new LawLocalDAO();
        // Prompts only when a newer rule version is known or an update is running, and only if
        // nobody has answered yet. With matching versions and STATE_NORMAL, loading starts at
        // once.
        if ((isLawNew() || lawUpdateState != LawUpdateState.STATE_NORMAL) && !isAsk)
        {
            isAsk = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("将使用在线法律数据，可能需要较多流量，您确定要使用么？");
            builder.setTitle("提示");

            builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Confirming keeps online mode, so loadData will try the server if the
                    // versions differ.
                    ChengduLawActivity.isOnLineData = true;
                    mSoftInputHander.sendMessage(msg);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Declining forces the local database for this and later loads, since the flag
                    // is static.
                    ChengduLawActivity.isOnLineData = false;
                    mSoftInputHander.sendMessage(msg);
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Dismissing by back key counts as declining.
                    ChengduLawActivity.isOnLineData = false;
                    mSoftInputHander.sendMessage(msg);
                    dialog.dismiss();
                }
            });

            builder.create().show();

        }
        else
        {
            // The load still goes through the handler, so it runs after onCreate has returned.
            mSoftInputHander.sendMessage(msg);
        }

    }

    /**
     * Gets the intent from getIntent() through the handler, so LAW_NAME filtering always uses the
     * launching intent.
     */
    private void loadData(Intent data)
    {

        if (ChengduLawActivity.isOnLineData)
        {
            // The server is contacted only when the user allowed online data and the stored
            // versions differ.
            if (isLawNew())
            {
                getOnlineLawData();
            }
        }

        // Reached with a null list when the tree was never loaded, when the user chose offline or
        // when the online fetch failed. Local data is then loaded. A tree from the server is kept
        // as it is.
        if (mLawDicTypeList == null)
        {
            mLawDicTypeList = mLawLocalDAO.getLawDicTypeList(null);
            // Marks the shared tree as loaded here, so the last open instance's onDestroy drops it.
            here = true;
        }
        if (mLawDicTypeList == null || mLawDicTypeList.size() == 0)
        {
            // TODO 数据库没有数据了就报错吧
            Toast.makeText(this, "获取法律法规数据失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        mTargetList.clear();
        // With a LAW_NAME extra, only the type nodes matching that name are shown, not the default
        // top levels.
        if (data != null && data.hasExtra(LAW_NAME))
        {
            String lawName = data.getStringExtra(LAW_NAME);
            mTargetList.addAll(search(lawName, true));
        }
        else
        {
            // Shows levels 1 to 3, with levels 1 and 2 marked expanded and level 3 collapsed. For
            // levels 1,2,3,4,3, the rows are the first, second, third and fifth entries, and the
            // level-4 entry appears only after its parent is expanded.
            for (int i = 0; i < mLawDicTypeList.size(); i++)
            {
                if (mLawDicTypeList.get(i).getLevel() < 4)
                {
                    if (mLawDicTypeList.get(i).getLevel() == 3)
                    {
                        mLawDicTypeList.get(i).setExpanded(false);
                    }
                    else
                    {
                        mLawDicTypeList.get(i).setExpanded(true);
                    }
                    mTargetList.add(mLawDicTypeList.get(i));
                }
            }
        }

        // A new adapter is made on every load and replaces the old one on the list view.
        mLawMenuList = (ListView) mView.findViewById(R.id.law_menu_list);
        mTreeViewAdapter = new TreeViewAdapter(this, R.layout.law_treeview_node, mTargetList);
        mLawMenuList.setAdapter(mTreeViewAdapter);
    }

    /**
     * True when no new version is stored or the stored current version differs, ignoring case. For
     * example, current "12" with new "12" gives false, and current "12" with new "13" gives true.
     */
    private boolean isLawNew()
    {

        return "".equals(newLawValues[0]) || !curLawVertion.equalsIgnoreCase(newLawValues[0]); 

    }

    /**
     * Runs the server fetch on the application's executor and waits at most five seconds on the
     * calling thread. A timeout or any thrown exception leaves the list null, so loadData falls
     * back to local data.
     */
    private void getOnlineLawData()
    {

        Future<ArrayList<LawItemBO>> future =
        PublicInspectApp.getInstance().getExcutorService().submit(new Callable<ArrayList<LawItemBO>>()
        {
            @Override
            public ArrayList<LawItemBO> call() throws Exception
            {
                return LawLocalDAO.getChengduLawDicTypeListFromServer();
            }

        });
        try
        {
            mLawDicTypeList = future.get(5, TimeUnit.SECONDS);
            // The tree came from here, so the last instance's onDestroy will clear it.
            here = true;
        }
        catch (Exception e)
        {
            mLawDicTypeList = null;
            Toast.makeText(ChengduLawActivity.this, "在线数据获取失败，将使用离线数据", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Set by whichever instance filled mLawDicTypeList, and cleared with it when instanceCount
     * reaches zero.
     */
    private static boolean here = false;
    private static int instanceCount = 0;
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.backButton:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Refuses while an update is in progress. Otherwise it rereads both versions for the current
     * city from preferences and offers the stored update if it differs. If no update is stored, it
     * asks the running update service, or shows a failure toast when there is none.
     */
    public void checkVersion(String citycode)
    {
        if (lawUpdateState != LawUpdateState.STATE_NORMAL)
        {
            Toast.makeText(this, "已经在后台更新中", Toast.LENGTH_SHORT).show();
        }
        else
        {
            newLawValues = SharedPrefTool.getValueArray("SP_NEW_RULE"+SysConfig.getNowcitycode(), keys);
            curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE"+SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
            if (!"".equals(newLawValues[0]) && !curLawVertion.equalsIgnoreCase(newLawValues[0]))
                showUpdateLawDia(newLawValues);
            else if(MainActivity.updateService==null){
                Toast.makeText(this, "对不起，获取法律法规更新失败", Toast.LENGTH_SHORT).show(); 
            }
            else {
                // The callback is registered before getUpdate so the result can reach it. An
                // update is offered only when the result has a non-empty version different from
                // the current one, and any other outcome shows a toast through handler.
                UpdateService.setGetLawUpdate(new UpdateService.IGetLawUpdate()
                {
                    public void onFinish(UpdateItemBO result)
                    {
                        if (result != null && !"".equals(result.getVersion())
                                && (!curLawVertion.equalsIgnoreCase(result.getVersion())))
                        {
                            // Overwrites the shared newLawValues array in place, so the five slots
                            // keep the same order that showUpdateLawDia reads.
                            newLawValues[0] = result.getVersion();
                            newLawValues[1] = result.getName();
                            newLawValues[2] = result.getSize() + "";
                            newLawValues[3] = result.getRemark();
                            newLawValues[4] = result.getInstallPath();
                            showUpdateLawDia(newLawValues);
                        }
                        else
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(ChengduLawActivity.this, "暂无可更新的法律法规",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                MainActivity.updateService.getUpdate();
            }
        }
    }
    
    /**
     * Posts the dialog through handler so it can be called from the service callback. The array is
     * read only when OK is pressed.
     */
    private void showUpdateLawDia(final String[] newLawValues){
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(ChengduLawActivity.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.alert_dialog_title)
                        .setMessage(R.string.law_view_refresh_dialog)

                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Broadcasts the OK action first, then opens UpdateActivity with
                                // the five values as extras.
                                Intent intentUpdateOK = new Intent(
                                        "cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_OK");
                                sendBroadcast(intentUpdateOK);
                                Intent intent = new Intent(ChengduLawActivity.this, UpdateActivity.class);
                                intent.putExtra("IntentUpdateVersion", newLawValues[0]);
                                intent.putExtra("IntentUpdateName", newLawValues[1]);
                                // The size is parsed with a default of 0 and multiplied by 1024,
                                // so "300" is sent as 307200 and text that cannot be parsed is
                                // sent as 0.
                                intent.putExtra("IntentUpdateSize",
                                        TypeConvert.parseInt(newLawValues[2], 0) * 1024);
                                intent.putExtra("IntentUpdateRemark", newLawValues[3]);
                                intent.putExtra("IntentUpdateUrl", newLawValues[4]);

                                startActivity(intent);

                                dialog.dismiss();
                            }
                        })

                        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                /* User clicked Cancel */
                            }
                        })

                        .show();
            }
        
        });
    }

    /**
     * Shared by all instances. It is read here and in initialData and checkVersion.
     */
    public static LawUpdateState getLawUpdateState()
    {
        return lawUpdateState;
    }

    public static void setLawUpdateState(LawUpdateState lawUpdateState)
    {
        ChengduLawActivity.lawUpdateState = lawUpdateState;
    }

    /**
     * Renders mTargetList rows with indentation and icons by level, and handles expand, collapse
     * and opening leaf items.
     */
    protected class TreeViewAdapter extends ArrayAdapter<LawItemBO>
    {

        private LayoutInflater mInflater;
        private Bitmap mIconCollapse;
        private Bitmap mIconExpand;

        /**
         * In loadData this is the mTargetList object itself, so the expand and collapse edits are
         * seen by getCount and getItem.
         */
        private List<LawItemBO> mfilelist;

        public TreeViewAdapter(Context context, int textViewResourceId, List<LawItemBO> objects)
        {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mfilelist = objects;
            mIconCollapse = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_list_collapse);
            mIconExpand = BitmapFactory.decodeResource(context.getResources(), R.drawable.outline_list_expand);
        }

        @Override
        public int getCount()
        {

            return mfilelist.size();
        }

        @Override
        public LawItemBO getItem(int position)
        {

            return mfilelist.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Item ids must be numeric strings, otherwise parsing throws.
            return Long.parseLong(mfilelist.get(position).getId());
        }

        public void setDisplayStyle(ViewHolder viewHolder, LawItemBO bo)
        {
            int level = bo.getLevel();
            // Text shrinks by 2 per level: level 1 is 20 and level 4 is 14.
            viewHolder.text.setTextSize(22 - 2 * level);
            viewHolder.text.setTextColor(getResources().getColor(R.color.law_left_list_item_textview_normal));
            if (level == 1)
            {
                viewHolder.text.setBackgroundResource(R.drawable.law_left_list_item_first);
            }
            else
            {
                viewHolder.text.setBackgroundResource(R.drawable.law_left_list_item_not_first);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated on every call instead of reusing convertView, so the
            // listeners always hold the current row's item.
            View view = mInflater.inflate(R.layout.law_treeview_node, null);
            final ViewHolder holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.llt = (LinearLayout) view.findViewById(R.id.law_menu_list_item_llt);

            view.setTag(holder);
            final LawItemBO obj = mfilelist.get(position);

            setDisplayStyle(holder, obj);
            final int tempPosition = position;
            holder.text.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A leaf opens LawDetailActivity with a HomeNewsBO whose news id is the item
                    // id parsed as an integer and whose title is the item name.
                    if (obj.isLeaf())
                    {
                        Intent intent = new Intent(ChengduLawActivity.this, LawDetailActivity.class);
                        HomeNewsBO newsid = new HomeNewsBO();
                        newsid.setNewsId(Integer.valueOf(obj.getId()));
                        newsid.setTitle(obj.getName());
                        intent.putExtra("newsid", newsid);
                        startActivity(intent);
                    }
                    else
                    {
                        try
                        {
                            // Tapping the text of a non-leaf row acts like tapping its expand
                            // icon.
                            holder.icon.performClick();
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
            });
            holder.icon.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!obj.isLeaf())
                    {
                        // Collapsing marks every descendant in the full tree as collapsed, so
                        // re-expanding shows only direct children. It then removes the following
                        // visible rows that are deeper than this node.
                        if (obj.isExpanded())
                        {
                            int lawDicTypePosition = mLawDicTypeList.indexOf(obj);
                            obj.setExpanded(false);
                            for (int i = lawDicTypePosition + 1; i < mLawDicTypeList.size(); i++)
                            {
                                if (obj.getLevel() < mLawDicTypeList.get(i).getLevel())
                                {
                                    mLawDicTypeList.get(i).setExpanded(false);
                                }
                                else
                                {
                                    break;
                                }
                            }
                            ArrayList<LawItemBO> temp = new ArrayList<LawItemBO>();
                            // position is this row's index in mTargetList, so the scan starts just
                            // after it and stops at the first row that is not deeper.
                            for (int i = tempPosition + 1; i < mTargetList.size(); i++)
                            {
                                if (obj.getLevel() < mTargetList.get(i).getLevel())
                                {
                                    temp.add(mTargetList.get(i));
                                }
                                else
                                {
                                    break;
                                }
                            }
                            mTargetList.removeAll(temp);
                            mTreeViewAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            obj.setExpanded(true);
                            // For nodes above level 4, only direct children are inserted, in tree
                            // order. For example, for a level-2 node followed by levels 3,4,3,2,
                            // the two level-3 nodes are inserted and the scan stops at the next
                            // level 2.
                            int level = obj.getLevel();
                            int lawDicTypePosition = mLawDicTypeList.indexOf(obj);
                            int addPosition = tempPosition + 1;
                            if (level < 4)
                            {
                                for (int i = lawDicTypePosition + 1; i < mLawDicTypeList.size(); i++)
                                {
                                    if (mLawDicTypeList.get(i).getLevel() == level + 1)
                                    {
                                        mTargetList.add(addPosition++, mLawDicTypeList.get(i));
                                    }
                                    else if (mLawDicTypeList.get(i).getLevel() <= level)
                                    {
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // Level-4 and deeper nodes have no children in the tree. Their
                                // items come from the DAO and go right after the row.
                                ArrayList<LawItemBO> tempLawDicItemList = mLawLocalDAO.getLawDicItemList(obj);
                                mTargetList.addAll(tempPosition + 1, tempLawDicItemList);
                            }
                            mTreeViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            int level = obj.getLevel();
            // Indents 60 pixels per level below 1, so a level-3 row is indented 120, and it copies
            // the icon's vertical padding.
            holder.text.setPadding((level - 1) * 60, holder.icon.getPaddingTop(), 0, holder.icon.getPaddingBottom());
            holder.text.setText(obj.getName());

            // Non-leaf rows show the collapse or expand bitmap by state. Leaf rows get no bitmap.
            if (!obj.isLeaf() && !obj.isExpanded())
            {
                holder.icon.setImageBitmap(mIconCollapse);
            }
            else if (!obj.isLeaf() && obj.isExpanded())
            {
                holder.icon.setImageBitmap(mIconExpand);
            }
            else if (obj.isLeaf())
            {

            }
            return view;
        }

        class ViewHolder
        {
            ImageView icon;
            TextView text;
            LinearLayout llt;
        }
    }

    /**
     * Handles both the keyboard-driven widget visibility and the deferred data load on one
     * handler.
     */
    public class SoftInputHander extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MSG_RESIZE:
                if (msg.arg1 == VIEW_BIGGER)
                {
                    mKeyWordWidget.setVisibility(View.GONE);
                }
                else
                {
                    mKeyWordWidget.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_BEGIN_LOAD_DATA:

                // Uses the launching intent, so searches by LAW_NAME still apply after reloads
                // triggered by broadcasts.
                loadData(getIntent());
                break;
            default:
                break;
            }
        }
    }

    /**
     * Intent extra holding a law name. When present, loadData shows the title search results.
     */
    public static final String LAW_NAME = "lawName";
    public static final String SEARCH_CONTENT = "searchContent";

    /**
     * Values carried in arg1 of MSG_RESIZE messages.
     */
    public static final int VIEW_BIGGER = 1;
    public static final int VIEW_SMALLER = 2;

}
