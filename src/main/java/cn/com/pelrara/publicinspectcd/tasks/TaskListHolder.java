/*
 * Builds and holds the views of the task list screen. A constructor either inflates tasklist_list
 * or reuses another holder's root view, then initView looks up the list, buttons, title, count and
 * hint views and attaches a new TaskListAdapter. Tapping a row opens CheckTaskActivity with that
 * row's PublicReportBO as the "reportBO" extra. Callers fill the adapter through
 * getTaskListAdapter, show its size with refreshCaseNumContent, and switch between the list and
 * the "no tasks" hint with showHint.
 */
package cn.com.pelrara.publicinspectcd.tasks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.List;

public class TaskListHolder {
	private static final String TAG = "[TaskListHolder]"; 

	// 显示的View
	private ViewGroup mView = null;

	private Button mReportBtn = null;// 上报按钮

	private Button mBackBtn = null;// 返回按钮

	// 活动页
	private Context mContext = null;

	// 案件集合
	protected ArrayList<PublicReportBO> mReportBOList = new ArrayList<PublicReportBO>();

	// 案件列表
	private TaskListAdapter mMyCaseListAdapter = null;

	// 我的案件ListView
	protected StepLoadListView mStepLoadListView = null;

	// 标题
	private TextView mTitleTextView = null;

	// 我的案件数字展示
	private TextView mTxtCaseNum = null;
	
	// 我的任务提示
	private TextView txtNoCaseHint = null;

	// 配置文件类
	private List<FuncBo> caseFunc;


	public TaskListHolder(Context context) {
		this.mContext = context;
		mView = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.tasklist_list, null);
		initView();
	}

	public TaskListHolder(Context context, TaskListHolder holder) {
		this.mContext = context;
		// Reuses the other holder's root view instead of inflating. initView then finds the same
		// child views but sets a new, empty adapter on the list.
		this.mView = holder.getView();

		initView();
		// The report button is shown only when caseFunc has an entry whose layout name equals
		// "mycase" ignoring case; otherwise it is hidden.
		boolean hasReport = false;
		if (caseFunc != null && caseFunc.size() > 0) {
			for (int i = 0; i < caseFunc.size(); i++) {
				if (caseFunc.get(i).getLayoutName().equalsIgnoreCase("mycase")) {
					hasReport = true;
					break;
				}
			}
		}
		if (hasReport) {
			mReportBtn.setVisibility(View.VISIBLE);
		} else {
			mReportBtn.setVisibility(View.GONE);
		}
	}

	private void initView() {
		// 案件列表的Adapter设置
		mMyCaseListAdapter = new TaskListAdapter(mContext);
		// 数据加载的ListView
		mStepLoadListView = (StepLoadListView) mView
				.findViewById(R.id.case_list_listview);
		// 头部按钮
		mReportBtn = (Button) mView.findViewById(R.id.case_list_title_right_btn);

		// 尾部的确定按钮/返回按钮
		mBackBtn = (Button) mView.findViewById(R.id.case_list_back);
		// 功能名称
		mTitleTextView = (TextView) mView.findViewById(R.id.case_list_title);
		// 显示案件数目
		mTxtCaseNum = (TextView) mView.findViewById(R.id.case_num);

		txtNoCaseHint = (TextView) mView.findViewById(R.id.nocase_hint);
		
		// listview对应adapter
		mStepLoadListView.getListView().setAdapter(mMyCaseListAdapter);
		// The tapped position is looked up in this holder's adapter, so the row opened is the one
		// at that index in the adapter's data.
		mStepLoadListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PublicReportBO bo = mMyCaseListAdapter
								.getItem(position);
						openTask(bo);
					}
				});
	}

	/**
	 * Exactly one of the hint and the list is visible after each call, and showing the hint also
	 * resets its text.
	 */
	public void showHint(boolean show){
		if(show){
			txtNoCaseHint.setVisibility(View.VISIBLE);
			txtNoCaseHint.setText("暂无任务！");
			mStepLoadListView.setVisibility(View.GONE);
		}
		else{
			txtNoCaseHint.setVisibility(View.GONE);
			mStepLoadListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void openTask(PublicReportBO bo) {
		// A null item is ignored, so no activity starts.
		if (bo != null) {
			Intent intent = new Intent(mContext, CheckTaskActivity.class);
			intent.putExtra("reportBO", bo);
			mContext.startActivity(intent);
		}
	}

	public int getLayout() {
		return R.layout.case_list;
	}
	
	public TaskListAdapter getTaskListAdapter() {
		return mMyCaseListAdapter;
	}

	public ViewGroup getView() {
		return this.mView;
	}

	public ArrayList<PublicReportBO> getReportBOList() {
		return mReportBOList;
	}

	public TextView getTitleTextView() {
		return mTitleTextView;
	}

	public void setReportBOList(ArrayList<PublicReportBO> list) {
		this.mReportBOList = list;
	}

	public StepLoadListView getStepLoadListView() {
		return mStepLoadListView;
	}

	public Button getReportButton() {
		return mReportBtn;
	}

	public Button getBackButton() {
		return mBackBtn;
	}

	public TextView getmTxtCaseNum() {
		return mTxtCaseNum;
	}

	public void setmTxtCaseNumContent(String num) {
		// The value is wrapped in brackets, so "5" is shown as "(5)".
		mTxtCaseNum.setText("(" + num + ")");
	}

	public TextView getTxtNoCaseHint(){
		return txtNoCaseHint;
	}
	
	/**
	 * Counts the adapter's data, not mReportBOList; null data shows "(0)", and three rows show
	 * "(3)".
	 */
	public void refreshCaseNumContent() {
		String count = "0";
		if (mMyCaseListAdapter != null
				&& mMyCaseListAdapter.getmData() != null) {
			count = mMyCaseListAdapter.getmData().size() + "";
		}
		mTxtCaseNum.setText("(" + count + ")");
	}
}
