/*
 * Shows the entries of one law as a scrollable list, with a ruler overlay for jumping through the
 * entries and a keyword search bar that appears while the soft keyboard is open. onCreate builds
 * the views and runs a LawGetTypeDicAsyTask to load the law type dictionary, either locally or
 * online. When a newer law version exists, it first asks the user whether to use online data;
 * LawActivity.isAsk and LawActivity.isOnLineData carry that answer. The task callback stores the
 * dictionary, then initData finds the law named in the "lawName" extra and updateLawViewData fills
 * mLawViewData. mLawViewData is the list the adapter and ruler display. Keyboard resizes reach the
 * UI as messages on SoftInputHander.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 法律法规内容界面
 * <p> 调用该Activity需要以下参数
 * <p> 1. {@link LawViewActivity#LAW_POSITION LAW_POSITION } ：int型 显示列表载入以后，选中该position位置的法规  默认是0位置</br>
 * <p> 2. lawName ：String型 显示的法规名词</br>
 */
public class LawViewActivity extends BaseActivity implements View.OnClickListener {
    public static final String LAW_POSITION = "lawPosition";
    /**
     * 日志输出tag
     */
    private static final String TAG = "[LawViewActivity]";


    /**
     * @desc  软键盘从显示变为隐藏
     */
    public static final int VIEW_BIGGER = 1;

    /**
     * Sent as arg1 when the root layout's height shrank, which shows the keyword widget.
     */
    public static final int VIEW_SMALLER = 2;
    /**
     * @desc Handler message
     */
    public static final int MSG_RESIZE = 1;
    /**
     * Static, so it outlives this instance. It records that this activity's load finished while
     * LawActivity.mLawDicTypeList was null, and onDestroy then clears that shared list.
     */
    private static boolean ishere = false;
    /**
     * 监听键盘弹出或隐藏的根layout
     */
    public LawResizeLayout mRootLayout = null;
    private SoftInputHander mSoftInputHander = new SoftInputHander();
    /**
     * 法律法规关键字搜索控件
     */
    LawSearchKeyWordWidget mKeyWordWidget = null;
    private ViewGroup mLawView = null;
    private ListView mLawListView = null;
    private LawViewAdapter mLawViewAdapter = null;
    /**
     * The adapter's backing list; updateLawViewData clears and refills it in place rather than
     * replacing it.
     */
    private ArrayList<LawItemBO> mLawViewData = new ArrayList<LawItemBO>();
    private LawLocalDAO mLawLocalDAO = null;
    /**
     * 数据字典入口列表
     */
    private ArrayList<LawItemBO> mLawDicTypeList = null;
    private TextView mTitle = null;
    private Button mBackButton = null;
    private EditText mSearchContent = null;
    private Button mSearchButton = null;
    private Button mRefreshButton = null;
    private String mLawName = null;
    FrameLayout mMainFrame = null;
    RulerRelativeLayout mRulerRelativeLayout = null;
    private ProgressDialog dialog=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLawView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.law_view, null);
        setContentView(mLawView);

        mLawLocalDAO = new LawLocalDAO();
        mLawListView = (ListView) mLawView.findViewById(R.id.law_view_list);
        mTitle = (TextView) mLawView.findViewById(R.id.law_view_title);
        mBackButton = (Button) mLawView.findViewById(R.id.law_menu_back);
        mBackButton.setOnClickListener(this);
        mSearchButton = (Button) mLawView.findViewById(R.id.law_menu_search_btn);
        mSearchContent = (EditText) mLawView.findViewById(R.id.law_menu_search_text);
        mSearchButton.setOnClickListener(this);
        mRefreshButton = (Button) mLawView.findViewById(R.id.law_menu_refresh_btn);
        mRefreshButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.rightMargin = PublicInspectApp.dip2px(3);
        mSearchButton.setLayoutParams(param);

        ArrayList<String> keyWordList = LawKeyWord.getInstance().getKeyWordList();
        // Keyword taps open LawSearchActivity with the same "searchContent" and "lawName" extras
        // as the search button in onClick.
        mKeyWordWidget = new LawSearchKeyWordWidget(this, keyWordList) {

            @Override
            public void doSearch(String keyWord) {
                Intent intent = new Intent(LawViewActivity.this,
                        LawSearchActivity.class);
                intent.putExtra("searchContent", keyWord);
                intent.putExtra("lawName", mLawName);
                LawViewActivity.this.startActivity(intent);
            }
        };
        mKeyWordWidget.setVisibility(View.GONE);

        mRootLayout = (LawResizeLayout) mLawView.findViewById(R.id.law_view_root_layout);
        mRootLayout.setOnResizeListener(new LawResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Any resize that does not reduce the height, including one with equal heights,
                // counts as bigger and hides the keyword widget.
                int change = VIEW_BIGGER;
                if (h < oldh) {
                    change = VIEW_SMALLER;
                }
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mSoftInputHander.sendMessage(msg);
            }
        });
        mMainFrame = (FrameLayout) mLawView.findViewById(R.id.law_view_mainframe);
        mRulerRelativeLayout = new RulerRelativeLayout(this);
        mMainFrame.addView(mKeyWordWidget);

        // Cancelling only dismisses the dialog; the background load keeps running and still calls
        // onFinish.
        if(dialog==null){
            dialog=new ProgressDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("正在加载中，请稍候...");
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();

        // Final so the dialog listeners below can reach it. Exactly one branch executes it once:
        // directly, or from whichever of confirm, cancel or back-out the user chooses.
        final LawAsyTask.LawGetTypeDicAsyTask task = new LawAsyTask.LawGetTypeDicAsyTask();
        task.setCaller(new LawAsyTask.IGetLawTypeFinish() {
            @Override
            public void onFinish(List<LawItemBO> result, int customFlag) {
                // Decided when loading finishes. ishere marks that LawActivity had no list at that
                // point, so this activity's onDestroy clears LawActivity.mLawDicTypeList.
                if(LawActivity.mLawDicTypeList == null){
                    ishere = true;
                }

                mLawDicTypeList = (ArrayList<LawItemBO>) result;
                // On a null result the dialog is dismissed here. On success initData dismisses it
                // instead, and the ruler is attached only in that case.
                if(result == null){
                    Toast.makeText(LawViewActivity.this, "对不起，获取法律法规数据失败", Toast.LENGTH_SHORT).show();
                    if(dialog!=null && dialog.isShowing())
                        dialog.dismiss();
                }else {
                    initData();
                    //关联显示内容的listview
                    mRulerRelativeLayout.setContentListView(mLawListView);
                    //设置显示尺子的起始高度
                    mRulerRelativeLayout.setTopStretchHeight(130);
                    mMainFrame.addView(mRulerRelativeLayout);
                }

            }
        });
        // The prompt is skipped when no newer version exists or the user was already asked.
        // Setting isAsk before showing the prompt means it is shown at most once while that flag
        // stays true.
        if(!isLawNew() || LawActivity.isAsk){
            //如果没有新版法规，则直接加载本地
            task.setUseOnLine(false);
            task.execute("");
        }else{
            LawActivity.isAsk = true;
            //有新的法律法规数据版本，提示流量
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("将使用在线法律数据，可能需要较多流量，您确定要使用么？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LawActivity.isOnLineData = true;
                    task.setUseOnLine(true);
                    task.execute("");
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LawActivity.isOnLineData = false;
                    task.setUseOnLine(false);
                    task.execute("");
                    dialog.dismiss();
                }
            });
            // Backing out of the prompt is handled like pressing cancel, so the task still runs
            // with local data.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LawActivity.isOnLineData = false;
                    task.setUseOnLine(false);
                    task.execute("");
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    /**
     * A missing or empty "lawName" leaves the list empty, though the adapter is still set. When
     * several types match the name, the last match is shown. The LAW_POSITION extra defaults to 0.
     */
    private void initData() {
        Intent intent = this.getIntent();
        int lawPos = 0;
        if (intent != null) {
            String lawName = intent.getStringExtra("lawName");
            mLawName = lawName;
            if ((lawName != null) && lawName.length() > 0) {
                mTitle.setText(lawName);
                ArrayList<LawItemBO> list = search(lawName,
                        true);
                if ((list != null) && (list.size() > 0)) {
                    LawItemBO bo = list.get(list.size() - 1);
                    updateLawViewData(bo);
                }
            }
            lawPos = intent.getIntExtra(LawViewActivity.LAW_POSITION, 0);
        }

        // Posted to the handler instead of dismissing directly, so the dialog closes on a later
        // pass of the message loop.
        mSoftInputHander.post(new Runnable() {

            @Override
            public void run() {
                if(dialog!=null && dialog.isShowing())
                    dialog.dismiss();
            }
        });

        mLawViewAdapter = new LawViewAdapter(this, R.layout.law_view_list_item,
                mLawViewData);
        mLawListView.setAdapter(mLawViewAdapter);
        mLawListView.setSelection(lawPos);
    }

    /**
     * Only items with a level below 5 load child entries; deeper items leave the current list
     * untouched. The list is cleared before loading, so entries never accumulate across calls.
     */
    private void updateLawViewData(LawItemBO lawItemBO) {
        if (lawItemBO.getLevel() < 5) {
            ArrayList<LawItemBO> list = null;
            mLawViewData.clear();

            //获取当前版本号、新版本号
            String curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
            String newLawValues = SharedPrefTool.getValue("SP_NEW_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
            //未选择使用在线数据，或新版本号不为空且与当前版本一致时，从本地加载
            if(!LawActivity.isOnLineData || (!newLawValues.equals("") && newLawValues.equalsIgnoreCase(curLawVertion))) {
                list = new LawLocalDAO().getLawDicItemList(lawItemBO);
            }else{
                //选择了使用在线数据，从服务器加载
                Future<ArrayList<LawItemBO>> future = PublicInspectApp.getInstance().getExcutorService().submit(new Callable<ArrayList<LawItemBO>>() {
                    @Override
                    public ArrayList<LawItemBO> call() throws Exception {
                        return mLawLocalDAO.getLawDicItemListFromServer(lawItemBO);
                    }
                });

                try {
                    // Blocks the calling thread for up to 5 seconds. A timeout or an exception
                    // from the server call leaves list null, which triggers the local fallback
                    // below.
                    list = future.get(5L, TimeUnit.SECONDS);
                }catch (Exception e){
                    e.printStackTrace();
                }

                //考虑如果在线加载失败或超时，则进行离线数据模式
                if(list == null){        //超时或加载失败
                    Logger.warn(TAG, "在线法律法规加载失败，使用离线数据");
                    list = new LawLocalDAO().getLawDicItemList(lawItemBO);
                }
            }

            ArrayList<String> rulerDisplayList = new ArrayList<String>();
            if (list != null) {
                for (LawItemBO bo : list) {
                    mLawViewData.add(bo);
                    // A name shorter than RulerRelativeLayout.DISPLAY_MAX_LEN is kept whole; a
                    // longer one is cut to its first DISPLAY_MAX_LEN characters for the ruler
                    // label.
                    int len = RulerRelativeLayout.DISPLAY_MAX_LEN;
                    if (len > bo.getName().length())
                        len = bo.getName().length();
                    rulerDisplayList.add(bo.getName().substring(0, len));
                }
            }

            // An empty result replaces the title with a notice and hides the ruler, so no ruler
            // labels are set.
            if(mLawViewData.size()==0){
                mTitle.setText("该法律法规的内容为空");
                mRulerRelativeLayout.setVisibility(View.GONE);
            }else{
                //设置尺子显示的数据
                mRulerRelativeLayout.setDisplayList(rulerDisplayList);
            }

        }
    }

    /**
     * true searches law types by keyword and false searches their items. Both search within
     * mLawDicTypeList, so results depend on the task having finished.
     */
    public ArrayList<LawItemBO> search(String conditionStr,
                                       boolean isSearchParentType) {

        if (isSearchParentType) {
            return mLawLocalDAO.loadLawDicTypeByKeyword(mLawDicTypeList,
                    conditionStr);
        }

        return mLawLocalDAO.loadLawDicItemByKeyword(mLawDicTypeList,
                conditionStr);
    }

    @Override
    public void onClick(View v) {
        // List rows also set this activity as their click listener; clicks with ids other than
        // back and search fall through to default.
        switch (v.getId()) {
            case R.id.law_menu_back:
                finish();
                break;
            case R.id.law_menu_search_btn: {
                String searchContent = mSearchContent.getText().toString();
                Intent intent = new Intent(LawViewActivity.this,
                        LawSearchActivity.class);
                intent.putExtra("searchContent",
                        searchContent);
                intent.putExtra("lawName", mLawName);
                LawViewActivity.this.startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Reports a new version unless the stored new version is non-empty and equals the current one
     * ignoring case. For example, both empty gives true, and "5" against "5" gives false.
     */
    private boolean isLawNew(){
        //获取当前版本号、新版本号
        String curLawVertion = SharedPrefTool.getValue("SP_CUR_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");
        String newLawValues = SharedPrefTool.getValue("SP_NEW_RULE" + SysConfig.getNowcitycode(), "APK_VERSION_ID", "");

        if(!newLawValues.equals("") && newLawValues.equalsIgnoreCase(curLawVertion))
            return false;
        else
            return true;
    }
    /**
     * Reads directly from the list passed in, so changes the activity makes to mLawViewData show
     * up once the list view refreshes.
     */
    protected class LawViewAdapter extends ArrayAdapter<LawItemBO> {

        private List<LawItemBO> itemList = null;
        private int resId = 0;
        private LayoutInflater inflater;

        public LawViewAdapter(Context context, int resId, List<LawItemBO> objects) {
            super(context, resId, objects);
            this.inflater = LayoutInflater.from(context);
            this.itemList = objects;
            this.resId = resId;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public LawItemBO getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are stored as strings and parsed here, so a non-numeric id throws
            // NumberFormatException.
            return Long.parseLong(itemList.get(position).getId());
        }

        class ViewHolder {
            TextView contentView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(resId, null);
                holder = new ViewHolder();
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.law_view_list_item_content);
                convertView.setTag(holder);
                // The ruler's graduations are rebuilt from its display list only when a new row
                // view is inflated, not when a recycled one is reused.
                mRulerRelativeLayout.initGraduation(mRulerRelativeLayout.getDisplayList());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LawItemBO bo = itemList.get(position);
            // Each bind tells the ruler which position is being shown.
            mRulerRelativeLayout.setRulerStretchPos(position);
            holder.contentView.setText(bo.getName());
            holder.contentView.setOnClickListener(LawViewActivity.this);

            return convertView;
        }

    }

    /**
     * @desc 软键盘处理handler
     */
    public class SoftInputHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE:
                    if (msg.arg1 == VIEW_BIGGER) {
                        mKeyWordWidget.setVisibility(View.GONE);
                    } else {
                        mKeyWordWidget.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the instance whose load finished while LawActivity's list was null clears that
        // shared list, and the flag is reset so the next instance decides afresh.
        if(ishere){
            LawActivity.mLawDicTypeList = null;
            ishere = false;
        }

        mLawDicTypeList = null;

        super.onDestroy();
    }
}
