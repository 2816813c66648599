/*
 * Searches the law data for a keyword and shows the hits as a two-level list: level-4 rows are law
 * headings, and they expand to show the matching items beneath them. The keyword and an optional
 * law name come from the launching Intent. Results come either synchronously from LawLocalDAO or
 * from LawSearchAsyTask when LawActivity.isOnLineData is set. Either path fills mLawSearchData,
 * the ruler's label list and the red-count banner. LawSearchAdapter draws headings and visible
 * items from that shared list, and sends row clicks back to onClick. A resize listener posts to
 * SoftInputHander, which shows the recent-keyword widget while the layout is shrunk.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Title: 法律法规搜索视图
 * </p>
 * <p>
 * Description: 用以根据关键字查找相关法律法规，并以树型列表的形式展开，与法律法规查看界面相互调用
 * </p>
 */
public class LawSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Progress dialog for the online search. It is created on the first call to parseIntentServer
     * and then reused, and it is dismissed when the task reports back or when the keyword is
     * empty.
     */
    private ProgressDialog dialog;
    /**
     * 视图可调节的监视器
     */
    public LawResizeLayout mRootLayout = null;
    /**
     * 软键盘SoftInput事件处理句柄
     */
    private SoftInputHander mSoftInputHander = new SoftInputHander();

    /**
     * 根视图容器
     */
    private ViewGroup mLawSearchView = null;
    /**
     * 用以展示固定关键字的ListView
     */
    private ListView mLawSearchListView = null;
    /**
     * 用以封装固定关键字的相关法律
     */
    private LawSearchAdapter mLawSearchAdapter = null;
    /**
     * 用以封装固定关键字的法律法规数据
     */
    private ArrayList<LawItemBO> mLawSearchData = new ArrayList<LawItemBO>();
    /**
     * 于本地获取法律法规数据
     */
    private LawLocalDAO mLawLocalDAO = null;
    /**
     * 窗口ACTIVITY标题
     */
    private TextView mTitle = null;
    /**
     * 后退按钮
     */
    private Button mBackButton = null;
    /**
     * 需要搜索的KEY关键字
     */
    private String mKeyWord = null;
    /**
     * 搜索内容
     */
    private EditText mSearchContent = null;
    /**
     * 搜索按钮
     */
    private Button mSearchButton = null;
    /**
     * 刷新按钮
     */
    private Button mRefreshButton = null;

    /**
     * 数据没找到提示
     */
    private TextView mDataNoneView = null;

    /**
     * 状态信息栏
     */
    private TextView mStatInfoView = null;

    // 最近搜索关键字列表
    private LawSearchKeyWordWidget mKeyWordWidget = null;

    /**
     * Frame that stacks the ruler and the recent-keyword widget. Both are added in initData after
     * the inflated children, so they draw above them, and both start hidden.
     */
    FrameLayout mMainFrame = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into a field first because initData looks every view up on
        // mLawSearchView rather than on the activity. That is why initData can run before
        // setContentView.
        mLawSearchView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.law_search, null);
        initData();
        setContentView(mLawSearchView);
    }

    /**
     * 数据初始化
     */
    private void initData() {
        // Order matters here. mRulerRelativeLayout and mKeyWordWidget are created before
        // parseIntent or parseIntentServer runs, because those methods fill the ruler's label list
        // and the adapter's getView calls into the ruler.
        mLawLocalDAO = new LawLocalDAO();
        mLawSearchListView = (ListView) mLawSearchView
                .findViewById(R.id.law_search_list);
        mBackButton = (Button) mLawSearchView.findViewById(R.id.law_menu_back);
        mBackButton.setOnClickListener(this);
        mRootLayout = (LawResizeLayout) mLawSearchView
                .findViewById(R.id.law_search_root_layout);

        mRootLayout.setOnResizeListener(new LawResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A shrinking height, as when the soft keyboard opens, sends VIEW_SMALLER, and an
                // equal or greater height sends VIEW_BIGGER. Posting a message moves the widget's
                // visibility change out of the resize callback to a later turn of the main message
                // loop.
                int change = LawSearchActivity.VIEW_BIGGER;
                if (h < oldh) {
                    change = LawSearchActivity.VIEW_SMALLER;
                }
                Message msg = new Message();
                msg.what = LawSearchActivity.MSG_RESIZE;
                msg.arg1 = change;
                mSoftInputHander.sendMessage(msg);
            }
        });

        mSearchButton = (Button) mLawSearchView
                .findViewById(R.id.law_menu_search_btn);
        mSearchContent = (EditText) mLawSearchView
                .findViewById(R.id.law_menu_search_text);
        mSearchButton.setOnClickListener(this);

        mRefreshButton = (Button) mLawSearchView
                .findViewById(R.id.law_menu_refresh_btn);
        // The refresh button belongs to the shared layout, but this class hides it and never gives
        // it a listener.
        mRefreshButton.setVisibility(View.GONE);

        // Replaces the search button's layout params to pin it to the right, vertically centred,
        // with a 3 dp right margin. These rules take effect only when the button's parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        param.rightMargin = PublicInspectApp.dip2px(3.0F);
        mSearchButton.setLayoutParams(param);

        mDataNoneView = (TextView) mLawSearchView
                .findViewById(R.id.law_search_none);
        mStatInfoView = (TextView) mLawSearchView
                .findViewById(R.id.law_search_statinfo);

        mMainFrame = (FrameLayout) mLawSearchView
                .findViewById(R.id.law_search_main_frame);
        // The ruler is tied to the result list view and starts hidden. Its labels are set by
        // setDisplayList in the search methods and read back by the adapter when rows are
        // inflated.
        mRulerRelativeLayout = new RulerRelativeLayout(this);
        mRulerRelativeLayout.setContentListView(mLawSearchListView);
        mRulerRelativeLayout.setVisibility(View.GONE);
        mRulerRelativeLayout.setTopStretchHeight(80);
        mMainFrame.addView(mRulerRelativeLayout);

        // 最近搜索关键字widget
        ArrayList<String> keyWordList = LawKeyWord.getInstance().getKeyWordList();
        // Picking a recent keyword starts a fresh LawSearchActivity with that keyword and finishes
        // this one, so the back stack does not grow. The toolbar search button in onClick starts a
        // new activity without finishing this one.
        mKeyWordWidget = new LawSearchKeyWordWidget(this, keyWordList) {
            @Override
            public void doSearch(String keyword) {
                Intent intent = new Intent(LawSearchActivity.this,
                        LawSearchActivity.class);
                intent.putExtra("searchContent", keyword);
                startActivity(intent);
                LawSearchActivity.this.finish();
            }
        };
        mKeyWordWidget.setVisibility(View.GONE);
        mMainFrame.addView(mKeyWordWidget);
        // The static isOnLineData flag picks the data source. Online results arrive
        // asynchronously, so the adapter is created in the task callback. Local results are ready
        // immediately, so the adapter is attached right after parsing.
        if (LawActivity.isOnLineData) {
            mStatInfoView.setVisibility(View.GONE);
            parseIntentServer();
        } else {
            parseIntent();
            mLawSearchAdapter = new LawSearchAdapter(this,
                    R.layout.law_search_list_item, mLawSearchData);
            mLawSearchListView.setAdapter(mLawSearchAdapter);
        }

    }

    /**
     * 从意图中获取搜索法律法规所需的关键字，并通过关键字查找对应的法律条款。
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // In this local path the keyword is used as given, even when it is null or empty. Only
            // the online path rejects an empty keyword.
            mKeyWord = intent.getStringExtra("searchContent");
            mSearchContent.setText(mKeyWord);
            String lawNameInIntent = intent.getStringExtra("lawName");
            ArrayList<LawItemBO> list = mLawLocalDAO.searchByKeyWord(mKeyWord,
                    lawNameInIntent);
            ArrayList<String> rulerDisplayList = new ArrayList<String>();
            // 统计 款项
            int lawCount = 0;
            int itemCount = 0;
            String lawName = "";
            // Rows below level 4 are dropped. A level-4 row is a law heading, and the higher-level
            // rows that follow it are its items, so the DAO's ordering defines the grouping. Every
            // kept row starts hidden and collapsed, but the adapter always shows headings; items
            // appear only once their heading is expanded. Items that come before any heading get
            // an empty prefix.
            for (LawItemBO bo : list) {
                if (bo.getLevel() >= 4) {
                    bo.setVisible(false);
                    bo.setExpanded(false);
                    mLawSearchData.add(bo);

                    // 设置标尺显示列表名称
                    if (bo.getLevel() == 4) {
                        lawName = "【" + bo.getName() + "】 ";
                        lawCount++;
                    } else {
                        itemCount++;
                    }
                    int lawLen = lawName.length();
                    // Item text is cut so that prefix plus text stays within DISPLAY_MAX_LEN characters; a
                    // prefix already that long gets no item text. For example, a name of 3 characters gives the prefix "【xxx】 " of length 6, so a
                    // 50-character item is cut to 34 and the label comes out at 40.
                    int len = Math.max(0, RulerRelativeLayout.DISPLAY_MAX_LEN - lawLen);
                    if (len > bo.getName().length()) {
                        len = bo.getName().length();
                    }
                    // Headings get the bare prefix as their label. Every kept row adds exactly one
                    // label, so the ruler's list stays index-aligned with mLawSearchData rather
                    // than with the visible rows.
                    if (bo.getLevel() == 4) {
                        rulerDisplayList.add(lawName);
                    } else {
                        rulerDisplayList.add(lawName + bo.getName().substring(0, len));
                    }

                }
            }
            mRulerRelativeLayout.setDisplayList(rulerDisplayList);
            // Example: 2 laws and 15 items give 满足搜索条件的结果：条例2个，款项15项. The 12-character prefix puts
            // the first red span at [12,13). The second span comes after the 4 characters 个，款项 and
            // lands at [17,19). The offsets are built from the same pieces as the text, so
            // multi-digit counts stay covered.
            if (mLawSearchData != null && mLawSearchData.size() != 0) {
                mStatInfoView.setVisibility(View.VISIBLE);
                String preString = "满足搜索条件的结果：条例";
                String statInfo = preString + lawCount + "个，款项" + itemCount + "项";
                SpannableString spanString = new SpannableString(statInfo);
                int start = preString.length();
                int end = (preString + lawCount).length();
                spanString.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = (preString + lawCount + "个，款项")
                        .length();
                end = (preString + lawCount + "个，款项" + itemCount)
                        .length();
                spanString.setSpan(new ForegroundColorSpan(Color.RED), start,
                        end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStatInfoView.setText(spanString);
            } else {
                // With no rows, the banner is hidden and the empty-result message is shown
                // instead. The ruler still receives an empty label list.
                mDataNoneView.setVisibility(View.VISIBLE);
                mStatInfoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Online counterpart of parseIntent. It shows the progress dialog, then runs LawSearchAsyTask
     * with the keyword and lawName extras, and the callback builds rows, labels and banner before
     * creating the adapter. If the keyword is null or empty, no task starts, no adapter is set and
     * a toast is shown.
     */
    private void parseIntentServer() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("正在加载中，请稍候...");
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling only dismisses the dialog. The task is not stopped here, so its
                    // callback still fills the list later.
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
        Intent intent = getIntent();
        mKeyWord = intent.getStringExtra("searchContent");
        mSearchContent.setText(mKeyWord);
        if (mKeyWord != null && !mKeyWord.equals("")) {
            String lawNameInIntent = intent.getStringExtra("lawName");
            LawAsyTask.LawSearchAsyTask task = new LawAsyTask.LawSearchAsyTask(mKeyWord,
                    lawNameInIntent);
            task.setCaller(new LawAsyTask.IGetLawTypeFinish() {
                @Override
                public void onFinish(List<LawItemBO> list, int type) {
                    // Same grouping, DISPLAY_MAX_LEN-character ruler labels and red-count statistics as in
                    // parseIntent. Any change to one copy has to be made in the other as well.
                    ArrayList<String> rulerDisplayList = new ArrayList<String>();

                    // 统计 款项
                    int lawCount = 0;
                    int itemCount = 0;
                    String lawName = "";
                    for (LawItemBO bo : list) {
                        if (bo.getLevel() >= 4) {
                            bo.setVisible(false);
                            bo.setExpanded(false);
                            mLawSearchData.add(bo);

                            // 设置标尺显示列表名称

                            if (bo.getLevel() == 4) {
                                lawName = "【" + bo.getName() + "】 ";
                                lawCount++;
                            } else {
                                itemCount++;
                            }
                            int lawLen = lawName.length();
                            int len = Math.max(0, RulerRelativeLayout.DISPLAY_MAX_LEN - lawLen);
                            if (len > bo.getName().length()) {
                                len = bo.getName().length();
                            }
                            if (bo.getLevel() == 4) {
                                rulerDisplayList.add(lawName);
                            } else {
                                rulerDisplayList.add(lawName + bo.getName().substring(0, len));
                            }
                        }
                    }
                    mRulerRelativeLayout.setDisplayList(rulerDisplayList);
                    if (mLawSearchData != null && mLawSearchData.size() != 0) {
                        mStatInfoView.setVisibility(View.VISIBLE);
                        String preString = "满足搜索条件的结果：条例";
                        String statInfo = preString + lawCount + "个，款项" + itemCount + "项";
                        SpannableString spanString = new SpannableString(statInfo);
                        int start = preString.length();
                        int end = (preString + lawCount).length();
                        spanString.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = (preString + lawCount + "个，款项")
                                .length();
                        end = (preString + lawCount + "个，款项" + itemCount)
                                .length();
                        spanString.setSpan(new ForegroundColorSpan(Color.RED), start,
                                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mStatInfoView.setText(spanString);
                    } else {
                        mDataNoneView.setVisibility(View.VISIBLE);
                        mStatInfoView.setVisibility(View.GONE);
                    }
                    // The adapter is created only after mLawSearchData has been filled, so until
                    // the task finishes the list view has no adapter.
                    mLawSearchAdapter = new LawSearchAdapter(
                            LawSearchActivity.this, R.layout.law_search_list_item,
                            mLawSearchData);
                    mLawSearchListView.setAdapter(mLawSearchAdapter);
                    // The user may already have cancelled the dialog, hence the isShowing check
                    // before dismissing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            task.execute("");
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(this, "对不起，搜索关键词不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 事件监听器
     */
    @Override
    public void onClick(View v) {
        // Shared handler for the toolbar buttons and for the three row views that updateRes tags
        // with their LawItemBO. The tag is how a row click finds its item, and the view id tells
        // the three row views apart.
        switch (v.getId()) {
            case R.id.law_menu_back:
                this.finish();
                break;
            // Starts another search activity on top of this one with the typed text, without
            // finishing the current one.
            case R.id.law_menu_search_btn:
                String searchContent = mSearchContent.getText().toString();
                Intent intent = new Intent(this, LawSearchActivity.class);
                intent.putExtra("searchContent", searchContent);
                startActivity(intent);
                break;
            // Only heading rows toggle. Their flag and arrow flip, setChildExpanded shows or hides
            // their items, and notifyDataSetChanged makes the adapter rebuild its visible list
            // from the new flags.
            case R.id.law_search_list_item_stretchima_rlt:
                LawItemBO bo = (LawItemBO) v.getTag();
                ImageView imageView = (ImageView) v
                        .findViewById(R.id.law_search_list_item_stretchima);
                if (bo.getLevel() == 4) {
                    if (bo.isExpanded()) {
                        bo.setExpanded(false);
                        imageView.setBackgroundResource(R.drawable.law_view_stretch_up);
                        setChildExpanded(false, bo);
                    } else {
                        bo.setExpanded(true);
                        imageView.setBackgroundResource(R.drawable.law_view_stretch_down);
                        setChildExpanded(true, bo);
                    }
                }
                mLawSearchAdapter.notifyDataSetChanged();
                break;
            case R.id.law_search_list_item_lawname:
                LawItemBO lawBo = (LawItemBO) v.getTag();
                Intent bintent = new Intent(LawSearchActivity.this,
                        LawViewActivity.class);
                // A heading's name opens the law view for the whole law, with no position extra.
                bintent.putExtra("lawName", lawBo.getName());
                startActivity(bintent);
                break;
            case R.id.law_search_list_item_content:
                LawItemBO item = (LawItemBO) v.getTag();
                // Only item rows (level above 4) open the law view. The DAO supplies the owning
                // law and that law's full item list. The item's index in that list is passed as
                // lawPosition, falling back to 0 when its id is not found.
                if (item.getLevel() > 4) {
                    LawItemBO parentBo = mLawLocalDAO.getParent(item);
                    ArrayList<LawItemBO> parentList = mLawLocalDAO
                            .getLawDicItemList(item);
                    int pos = this.getListPositon(parentList, item);
                    Intent tintent = new Intent(LawSearchActivity.this,
                            LawViewActivity.class);
                    tintent.putExtra("lawName", parentBo.getName());
                    tintent.putExtra("lawPosition", pos);
                    startActivity(tintent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置ITEM的展开与收缩状态
     *
     * @param isExpanded 展开或收缩
     * @param bo         法律法规对象
     */
    public void setChildExpanded(boolean isExpanded, LawItemBO bo) {
        // This depends on the order of mLawSearchData. The matched heading switches the flag on,
        // and the next level-4 row switches it off, so only the items between them change. The off
        // check must come before the match check, or the next heading could never end the run. The heading
        // is matched by identity: an item id can equal a law id.
        boolean isChild = false;
        for (int i = 0; i < mLawSearchData.size(); i++) {
            LawItemBO itemBO = mLawSearchData.get(i);
            if (isChild && itemBO.getLevel() == 4) {
                isChild = false;
            }
            if (itemBO == bo) {
                isChild = true;
            }
            if (isChild) {
                if (itemBO.getLevel() > 4) {
                    itemBO.setVisible(isExpanded);
                }
            }
        }
    }

    /**
     * 获取ITEM位置
     *
     * @param list 列表
     * @param bo   法律法规对象
     * @return 找到的位置，未找到时为0
     */
    public int getListPositon(ArrayList<LawItemBO> list, LawItemBO bo) {
        // Linear scan comparing ids with equals that returns the first match. For example, with
        // ids [10, 11, 12] and an item whose id is 12, the result is 2. A miss returns 0, the same
        // value as a match at the first position.
        for (int i = 0; i < list.size(); i++) {
            LawItemBO itemBO = list.get(i);
            if (itemBO.getId().equals(bo.getId())) {
                return i;
            }
        }
        return 0;
    }

    /* send message */
    public static final int MSG_RESIZE = 1;
    /**
     * MSG_RESIZE travels in Message.what and VIEW_BIGGER or VIEW_SMALLER in arg1, so MSG_RESIZE
     * sharing the value 1 with VIEW_BIGGER causes no clash.
     */
    public static final int VIEW_BIGGER = 1;
    public static final int VIEW_SMALLER = 2;

    /**
     * Built as a field while the activity is constructed, so it is bound to the looper of that
     * thread. It handles only the resize messages from the OnResize listener: the keyword widget
     * shows while the layout is shrunk and hides once it grows again.
     */
    public class SoftInputHander extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LawSearchActivity.MSG_RESIZE:
                    if (msg.arg1 == LawSearchActivity.VIEW_BIGGER) {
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

    /**
     * Shared by the search methods, which set its label list, and by the adapter, which calls
     * initGraduation and setRulerStretchPos from getView.
     */
    RulerRelativeLayout mRulerRelativeLayout = null;


    /**
     * <p>
     * Title:法律法规搜索ADAPTER
     * <p>
     * Description:用以封装固定关键字的相关法律
     * </p>
     */
    protected class LawSearchAdapter extends ArrayAdapter<LawItemBO> {

        /**
         * itemList is the activity's mLawSearchData itself, not a copy. Flag changes made by
         * onClick and setChildExpanded therefore show up after notifyDataSetChanged.
         */
        private LayoutInflater inflater;
        /**
         * 用以封装固定关键字的法律法规数据
         */
        private List<LawItemBO> itemList = null;
        /**
         * 资源ID
         */
        private int resId = 0;

        /**
         * 初始化ADAPTER
         *
         * @param context
         * @param resourceId
         * @param objects    用以封装固定关键字的法律法规数据
         */
        public LawSearchAdapter(Context context, int resourceId,
                                List<LawItemBO> objects) {
            super(context, resourceId, objects);
            inflater = LayoutInflater.from(context);
            this.itemList = objects;
            this.resId = resourceId;
        }

        /**
         * 获取当前可见的法律法规列表
         *
         * @return 可见的列表
         */
        public ArrayList<LawItemBO> getVisibleList() {
            // Rebuilt from the flags on every call: headings (level 4 and below) are always
            // included, and items only when visible. getCount, getItem, getItemId and getView each
            // call it, so each call walks the whole list. Example: heading A with hidden items a1
            // and a2, then expanded heading B with b1, gives [A, B, b1].
            ArrayList<LawItemBO> result = new ArrayList<LawItemBO>();
            for (LawItemBO bo : itemList) {
                if (bo.getLevel() > 4) {
                    if (bo.isVisible()) {
                        result.add(bo);
                    }
                } else {
                    result.add(bo);
                }
            }
            return result;
        }

        /**
         * 获取列表大小
         **/
        @Override
        public int getCount() {
            return getVisibleList().size();
        }

        /**
         * 获取指定position的元素
         */
        @Override
        public LawItemBO getItem(int position) {
            return getVisibleList().get(position);
        }

        /**
         * 获取指定position的元素ID
         */
        @Override
        public long getItemId(int position) {
            // Ids are parsed as decimal longs, and Long.parseLong throws NumberFormatException for
            // a non-numeric id.
            return Long.parseLong(getVisibleList().get(position).getId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated and its child views are cached in a ViewHolder set as its
            // tag. A recycled view reuses its holder.
            if (convertView == null) {
                convertView = inflater.inflate(this.resId, null);
                holder = new ViewHolder();
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.law_search_list_item_content);
                holder.stretchIma = (ImageView) convertView
                        .findViewById(R.id.law_search_list_item_stretchima);
                holder.lawName = (TextView) convertView
                        .findViewById(R.id.law_search_list_item_lawname);
                holder.lawBar = (LinearLayout) convertView
                        .findViewById(R.id.law_search_list_item_lawbar);
                holder.stretchImaLayout = (RelativeLayout) convertView
                        .findViewById(R.id.law_search_list_item_stretchima_rlt);
                convertView.setTag(holder);
                // Each newly inflated row also re-initialises the ruler's graduations from its
                // current label list.
                mRulerRelativeLayout.initGraduation(mRulerRelativeLayout.getDisplayList());

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LawItemBO bo = getVisibleList().get(position);

            // The position passed to the ruler counts visible rows, not rows of mLawSearchData.
            mRulerRelativeLayout.setRulerStretchPos(position);

            updateRes(holder, bo);

            return convertView;
        }

        /**
         * 更新列表项的显示内容及点击事件
         *
         * @param holder
         * @param bo
         */
        private void updateRes(ViewHolder holder, LawItemBO bo) {
            // Every property must be set for every row because views are recycled. Item rows hide
            // the heading bar, heading rows hide the content text, and tags and listeners are
            // rebound each time.
            if (bo.getLevel() > 4) {
                if (bo.isVisible()) {
                    holder.contentText.setVisibility(View.VISIBLE);

                    holder.lawBar.setVisibility(View.GONE);
                    String content = bo.getName();
                    SpannableString spannableString = new SpannableString(content);
                    if (mKeyWord != null) {
                        // 高亮显示关键字（按字面匹配）
                        Pattern pattern = Pattern.compile(Pattern.quote(mKeyWord));
                        // Pattern.quote makes regex characters in the keyword literal. Example:
                        // keyword 罚款 in 处以罚款或罚款 gives red spans at [2,4) and [5,7).
                        Matcher matcher = pattern.matcher(spannableString);
                        while (matcher.find()) {
                            int start = matcher.start();
                            int end = matcher.end();
                            spannableString
                                    .setSpan(new ForegroundColorSpan(Color.RED),
                                            start, end,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        holder.contentText
                                .setBackgroundResource(R.drawable.case_list_item_bg);
                        holder.contentText.setTextSize(18);
                        holder.contentText.setGravity(Gravity.LEFT);
                        holder.contentText.setText(spannableString);
                    }
                } else {
                    holder.lawBar.setVisibility(View.GONE);
                    holder.contentText.setVisibility(View.GONE);
                }
            } else {
                holder.lawBar.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);
                // The down arrow marks an expanded heading and the up arrow a collapsed one, the
                // same pairing onClick uses when it toggles.
                if (bo.isExpanded()) {
                    holder.stretchIma
                            .setBackgroundResource(R.drawable.law_view_stretch_down);
                } else {
                    holder.stretchIma
                            .setBackgroundResource(R.drawable.law_view_stretch_up);
                }
                holder.lawName.setText(bo.getName() + " ("
                        + bo.getSearchChildCount() + ")");
            }
            // All three clickable views carry the row's LawItemBO and report to the activity's
            // onClick.
            holder.stretchImaLayout.setTag(bo);
            holder.stretchImaLayout.setOnClickListener(LawSearchActivity.this);
            holder.lawName.setTag(bo);
            holder.lawName.setOnClickListener(LawSearchActivity.this);
            holder.contentText.setTag(bo);
            holder.contentText.setOnClickListener(LawSearchActivity.this);
        }

        /**
         * Cached child views of one row, stored as that row view's tag.
         */
        class ViewHolder {
            TextView contentText;
            ImageView stretchIma;
            TextView lawName;
            LinearLayout lawBar;
            RelativeLayout stretchImaLayout;
        }
    }

}
