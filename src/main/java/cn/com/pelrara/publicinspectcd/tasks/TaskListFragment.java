/*
 * Shows the signed-in user's task list. onCreate builds a TaskListHolder and reads the current
 * person record. If that record exists but its certificate number is null or empty, the fragment
 * shows the "no tasks" hint instead of downloading. Each onResume cancels any running download and
 * starts a BaseAsyn that fetches tasks for the certificate number in the background and puts them
 * into the holder's adapter. After a non-null result it sends BROADCAST_TASKLIST_REFRESH, and the
 * receiver registered in onCreateView turns that into a refresh of the header count; onDestroyView
 * unregisters the receiver and cancels the download.
 */
package cn.com.pelrara.publicinspectcd.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;

import java.util.List;

public class TaskListFragment extends BaseFragment {
	protected final String TAG = "[MycaseFragment]";
	private TaskListHolder holder = null;

	private InfoPersonalBO bo;

	private BaseAsyn downloadTaskAsyn; // 下载巡检列表
	
	/**
	 * Starts true and is cleared only in onCreate; while it is false, startTask does nothing, so
	 * the hint set in onCreate stays visible.
	 */
	private boolean isLogin = true;
	
	/**
	 * This fragment both sends this action after a successful load and receives it through its own
	 * receiver, which compares the action ignoring case.
	 */
	public static String BROADCAST_TASKLIST_REFRESH = "cn.com.pelrara.publicinspectcd.tasks.refresh"; // 已报案件列表刷新广播

	/**
	 * 用于刷新头部案件数字
	 */
	private BroadcastReceiver receiver;

	public TaskListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The holder inflates its view here, before onCreateView runs, so onCreateView only has to
		// return that view.
		holder = new TaskListHolder(getMainActivity());

		// 获取登录人信息
		bo = new InfoPersonalDAO().queryCurinfoPersonal();

		// 如果登录人信息存在
		if (bo != null) {
			getMainActivity().addBackButton(new MainActivity.BackButtonBO("我的任务", null));
			setBackBtnClickListener();
			// A record with no certificate number cannot be used for the download request, so the
			// list is replaced by the hint for the fragment's lifetime.
			if (bo.getCertificateNo() == null
					|| "".equals(bo.getCertificateNo())) {
				isLogin = false;
				holder.showHint(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startTask();
	}

	private void registerReceivers() {
		// 已上报案件发生变化时刷新案件列表
		IntentFilter filterReportService = new IntentFilter();
		filterReportService.addAction(BROADCAST_TASKLIST_REFRESH);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BROADCAST_TASKLIST_REFRESH.equalsIgnoreCase(action)) {
					holder.refreshCaseNumContent();
				}
			}
		};
		// Registered each time the view is created and unregistered in onDestroyView, so
		// registration follows the view's lifetime rather than the fragment's.
		this.getActivity().registerReceiver(receiver, filterReportService);

	}

	/**
	 * 设置返回按钮监听
	 */
	private void setBackBtnClickListener() {
		holder.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMainActivity().popBackStack();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		registerReceivers();
		return holder.getView();
	}

	@Override
	public void onDestroyView() {
		// 注销广播接收器
		if (receiver != null) {
			this.getActivity().unregisterReceiver(receiver);
		}

		stopTask();
		super.onDestroyView();
	}
	
	private void stopTask() {
		// 停止获取下载任务线程
		if (downloadTaskAsyn != null && !downloadTaskAsyn.isCancelled()) {
			downloadTaskAsyn.cancel(true);
			downloadTaskAsyn = null;
		}
	}

	/**
	 * 开始线程任务
	 */
	private void startTask() {
		if(isLogin){
			// Cancelling first means a resume during an unfinished load starts over instead of
			// running two downloads.
			stopTask();
			// The hint is hidden while loading and shown again only if the loaded list turns out
			// empty.
			holder.showHint(false);
			downloadTaskAsyn = new BaseAsyn(getActivity());
			downloadTaskAsyn.setPreExecuteMsg("正在加载任务，请稍后...");
			downloadTaskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener() {
				@Override
				public Object doInBackground() {
					return TaskListDAO.getTaskListData(bo.getCertificateNo());
				}
	
				@SuppressWarnings("unchecked")
				@Override
				public void onPostExecute(Object result) {
					// A null result leaves the adapter's previous rows and the hint as they were.
					if (result != null) {
						holder.getTaskListAdapter().setmData(
								(List<PublicReportBO>) result);
						holder.getTaskListAdapter().notifyDataSetChanged();
						// Sent after the adapter has its new data, so the receiver's
						// refreshCaseNumContent counts the new list.
						Intent intent = new Intent(BROADCAST_TASKLIST_REFRESH);
						getMainActivity().sendBroadcast(intent);
						// For example, an empty list from the server hides the list view and shows
						// "暂无任务！" instead.
						if(holder.getTaskListAdapter().getmData().size()<1){
							holder.showHint(true);
						}
					}
				}
			});
			downloadTaskAsyn.execute();
		}
	}
}
