/*
 * A drag ruler that sits beside a ListView and lets the user jump through its rows. The
 * constructor inflates the ruler and makes this class the click and touch listener of its inner
 * ruler view. While a finger is down, onTouch uses the touch Y as the stretch line's height and,
 * through setStretchText, as an index into mDisplayList whose entry is shown in a preview. On
 * release it hides the preview and scrolls the list to that index, which is carried in mIndex.
 * initGraduation adds tick marks and number labels whose heights come from getPos and
 * getUnitHeight, which split the ruler's measured height evenly over mDisplayList, so
 * setDisplayList must be called before any of these.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;
import java.util.List;

public class RulerRelativeLayout extends RelativeLayout implements
        View.OnTouchListener, View.OnClickListener {
    // 界面布局部分
    private RelativeLayout mMainLayout = null; // 主布局
    private RelativeLayout mRulerLayout = null; // 尺子布局
    private RelativeLayout mStretchLayout = null; // 拉伸布局
    private RelativeLayout mDisplayLayout = null; // 预览布局
    private TextView mDisplayTextView = null; // 预览文本
    private ListView mContentListView = null; // 数据内容列表
    private FrameLayout mIndexTextLayout = null; // 文本指引布局
    private FrameLayout mGraduationLayout = null; // 标尺布局
    private RelativeLayout mRulerStretchLayout = null; // 尺子拉伸布局
    private LinearLayout mTopLinearLayout = null; // 头部布局

    // 数据处理部分
    private ArrayList<String> mDisplayList = null;
    public final static int DISPLAY_MAX_LEN = 40;

    public final static int RULER_MAX_INDEX = 10; // 尺子的刻度最大为10格，超过10格以后，每格代表多个
    public final static int RULER_INDEX_HEIGHT = 12; // 刻度图片高度
    public final static int RULER_INDEX_TEXT_HEIGHT = 12; // 刻度文本高度

    // 其他
    private Boolean mIsloadIndexText = false; // 文本指引是否加载过，每个尺子只加载一次
    private Context mContext = null;
    /**
     * Row picked by the last setStretchText call; onTouch hands it to setSelection when the finger
     * lifts, so it stays 0 until the first drag.
     */
    private int mIndex = 0; // 数据的位置

    public RulerRelativeLayout(Context context) {
        super(context);
        mContext = context;
        // 加载布局文件
        mMainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.law_view_ruler, null);
        this.addView(mMainLayout);
        // 获取控制点与设置点击或触摸事件（必须要在这设置，不然外部获取不到此事件）
        mRulerLayout = (RelativeLayout) mMainLayout
                .findViewById(R.id.law_view_ruler);
        mRulerLayout.setOnClickListener(this);
        mRulerLayout.setOnTouchListener(this);
        mStretchLayout = (RelativeLayout) mMainLayout
                .findViewById(R.id.law_view_stretch);
        mDisplayLayout = (RelativeLayout) mMainLayout
                .findViewById(R.id.law_view_display);
        mDisplayLayout.setVisibility(View.GONE);// 第一次设置为gone
        mRulerStretchLayout = (RelativeLayout) mMainLayout
                .findViewById(R.id.law_view_ruler_stretch);
        mDisplayTextView = (TextView) mMainLayout
                .findViewById(R.id.law_view_display_txt);
        mIndexTextLayout = (FrameLayout) mMainLayout
                .findViewById(R.id.law_view_index_text);
        mGraduationLayout = (FrameLayout) mMainLayout
                .findViewById(R.id.law_view_ruler_graduation);
        mTopLinearLayout = (LinearLayout) mMainLayout
                .findViewById(R.id.law_view_top_llt);

        // 设置起始位置
        setStretchPos(0);
    }

    /**
     * 设置数据刻度,包括标尺与指引数字
     *
     * @param count
     * @param index
     */
    void setGraduation(int count, int index) {
        // Adds one tick view and one label view, each as tall as the distance from the top of its
        // FrameLayout to the mark. Marks are count/len rows apart: with 25 rows len is 10, so
        // index 0 sits at row 2.5 and index 3 at row 10. Index -1 is the final mark and takes the
        // ruler's full measured height.
        int len = count;

        // 如果数据在标尺的数值后，每数值显示代表多个数据
        if (len > RULER_MAX_INDEX)
            len = RULER_MAX_INDEX;

        // 设置起始的要新增的高度
        double h = (index + 1)
                * ((double) count / (double) (len) * 1.0);

        // 设置格线
        RelativeLayout rltLayout = (RelativeLayout) LayoutInflater.from(
                mContext).inflate(R.layout.law_view_ruler_graduation, null);

        RelativeLayout.LayoutParams lps = null;
        // 最后显示最大数
        if (index == -1)
            lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    mRulerLayout.getMeasuredHeight());
        else
            lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, getPos(h));

        rltLayout.setLayoutParams(lps);
        mGraduationLayout.addView(rltLayout);

        // 设置指引文本
        rltLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.law_view_ruler_indextext, null);

        // 设置高度，最后显示最大数
        if (index == -1)
            lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    mRulerLayout.getMeasuredHeight());
        else
            lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, getPos(h));

        rltLayout.setLayoutParams(lps);

        // 设置文本
        TextView txt = (TextView) rltLayout
                .findViewById(R.id.law_view_ruler_text);
        // The label truncates the row value, so row 2.5 reads " 2", row 22.5 reads " 22", and the
        // final mark reads the full count.
        h = (index + 1) * ((double) count / (double) (len) * 1.0);
        String text = "";

        // 最后一个刻度，显示总数
        if (index == -1)
            text = " " + (count);
        else
            text = " " + (int) h;

        txt.setText(text);
        mIndexTextLayout.addView(rltLayout);
    }

    /**
     * 初始化数据尺子，包括刻度与指引
     *
     * @param list
     */
    void initGraduation(ArrayList<String> list) {
        // 防止重新加载
        if (!mIsloadIndexText) {
            // list is used only for its size, while getPos divides by mDisplayList's size, so
            // labels and positions agree only when both lists have the same length.
            mIsloadIndexText = true;
            int len = list.size();
            int innerCount = len;

            // The loop adds len - 1 inner marks and the final mark follows: 25 rows give 9 + 1 =
            // 10 marks labelled 2 to 25, 3 rows give labels 1, 2, 3, and a single row gets only
            // the final mark labelled 1.
            if (len > RULER_MAX_INDEX)
                len = RULER_MAX_INDEX;

            // 增加中间刻度
            for (int i = 0; i < len - 1; i++) {
                setGraduation(innerCount, i);
            }

            // 增加最后一个刻度
            setGraduation(innerCount, -1);
        }
    }

    public void setDisplayList(ArrayList<String> list) {
        mDisplayList = list;
    }

    public ArrayList<String> getDisplayList() {
        return mDisplayList;
    }

    public void setContentListView(ListView listView) {
        mContentListView = listView;
        // The ruler is hidden when there is no list, no adapter or no rows, and nothing here shows
        // it again, so the adapter needs its rows before this call.
        if (mContentListView == null
                || mContentListView.getAdapter() == null
                || mContentListView.getAdapter().getCount() == 0) {
            mRulerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gives both stretch views the height h in pixels; onTouch passes the raw touch Y, so the line
     * follows the finger.
     */
    public void setStretchPos(int h) {
        // 设置拉伸线高度
        LayoutParams lps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, h);
        mStretchLayout.setLayoutParams(lps);
        mRulerStretchLayout.setLayoutParams(lps);
    }

    /**
     * 获取单元刻度高度
     */
    public double getUnitHeight() {
        // Measured height divided by the row count, e.g. 500 px over 20 rows gives 25.0;
        // mDisplayList must already be set.
        List<String> displayList = null;
        double rulerHeight = 0, unitHeight = 0;
        int len = 0;

        // getHeight在此处取不到值，使用测量高度
        rulerHeight = mRulerLayout.getMeasuredHeight();
        displayList = mDisplayList;
        len = displayList.size();
        unitHeight = rulerHeight / (double) len;

        return unitHeight;
    }

    /**
     * 获取所占的位置
     *
     * @return
     */
    public int getPos(double index) {
        // Takes fractional rows such as setGraduation's 2.5 and truncates the product, so 2.5 rows
        // at 25.0 px gives 62. Rows below 0, or at or past the row count, give 0 instead of being
        // clamped.
        int len = 0;

        List<String> displayList = mDisplayList;
        len = displayList.size();

        if (index >= 0 && index < len) {
            return (int) (getUnitHeight() * index);
        } else
            return 0;
    }

    /**
     * 设置拉伸数据线
     *
     * @param index
     */
    public void setRulerStretchPos(int index) {
        int pos = getPos(index);

        setStretchPos(pos - 6);
    }

    public void setStretchText(int y) {
        List<String> displayList = null;
        int rulerHeight = 0, unitHeight = 0;
        int len = 0;

        rulerHeight = mRulerLayout.getMeasuredHeight();
        displayList = mDisplayList;
        // A null or empty list leaves the preview text and mIndex as they were.
        if (displayList != null && !displayList.isEmpty()) {
            len = displayList.size();
            // Integer division: 500 px over 20 items gives 25, and y 130 picks item 5. Java
            // truncates toward zero, so y from -24 to 24 maps to item 0. Only y at or below -25
            // reaches the first-item branch. When the measured height is below the list size,
            // unitHeight is 0 and the item is taken from y * len / rulerHeight instead.
            unitHeight = rulerHeight / len;
            int startIndex = unitHeight > 0 ? y / unitHeight
                    : (rulerHeight > 0 ? y * len / rulerHeight : 0);
            // A touch at or past the last row, such as y 505 with 20 rows of 25 px, shows the last
            // row, and a negative index shows the first. Each branch records its row in mIndex.
            if (startIndex < len && startIndex >= 0) {
                // 设置预览内容
                String displayContent = displayList.get(startIndex);
                mDisplayTextView.setText(displayContent + "...");
                mIndex = startIndex;
            } else if (startIndex >= len) // 显示最后一条
            {
                String displayContent = displayList.get(len - 1);
                mDisplayTextView.setText(displayContent + "...");
                mIndex = len - 1;
            } else if (startIndex < 0)// 显示第一条
            {
                String displayContent = displayList.get(0);
                mDisplayTextView.setText(displayContent + "...");
                mIndex = 0;
            }
        }
    }

    /**
     * 设置顶部的拉伸高度
     */
    public void setTopStretchHeight(int h) {
        // Any negative height falls back to 70 pixels. Each call inflates and appends a new bar to
        // the header, so repeated calls stack bars instead of resizing one.
        if (h < 0)
            h = 70;
        LinearLayout rltLayout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.law_view_ruler_stretchbar, null);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, h);
        rltLayout.setLayoutParams(lps);

        // 添加到头部布局中
        mTopLinearLayout.addView(rltLayout);
    }

    public void makeToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Ruler clicks arrive here but do nothing; all ruler behaviour is in onTouch.
        switch (v.getId()) {
            case R.id.law_view_ruler:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            // Every action other than ACTION_UP and ACTION_CANCEL moves the line and shows the
            // preview. Only ACTION_UP and ACTION_CANCEL hide the preview and scroll the list.
            case R.id.law_view_ruler:
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    mDisplayLayout.setVisibility(View.GONE);

                    // Scrolls to the row picked during the drag; with no list set, release only
                    // hides the preview and resets the background.
                    if (mContentListView != null)
                        mContentListView.setSelection(mIndex);

                    // 更改背景颜色
                    mMainLayout.setBackgroundResource(R.color.law_slip_no_action_bg);
                } else {
                    mDisplayLayout.setVisibility(View.VISIBLE);

                    // Y is relative to the ruler view, and the same value sets the line height and
                    // picks the row, so the preview matches where the line is drawn.
                    int y = (int) event.getY();
                    setStretchPos(y);

                    // 更改背景颜色
                    mMainLayout.setBackgroundResource(R.color.law_slip_action_bg);

                    // 设置拉伸文本
                    setStretchText(y);
                }
                break;
        }
        // Returning false leaves the event to the ruler's own touch handling, so its click
        // listener still fires after a tap.
        return false;
    }
}
