/*
 * Runs a fixed sequence of self-tests off the main thread and lists their results. onCreate starts
 * SelfTestingAsyncTask, whose doInBackground runs a network testor and two service testors through
 * the iterator and adds each non-empty result map to lstResult. onPostExecute then hides the
 * progress bar and attaches SelfTestingAdapter, which shows each map as an item with a title, a
 * status and one table row per entry. onDestroy cancels the task if it is still running.
 */
package cn.com.pelrara.publicinspectcd.selftest;

import android.app.ListActivity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.AppSetting;
import cn.com.pelrara.publicinspectcd.util.config.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelfTestingActivity extends ListActivity {

	/**
	 * Filled on the background thread and read only by the adapter, which is attached after the
	 * task has finished.
	 */
	private ArrayList<HashMap> lstResult = new ArrayList<HashMap>();
	private SelfTestingAdapter adapter;
	private ProgressBar pbarChecking;
	private SelfTestingAsyncTask stAsyncTask;
	private static final String TAG = "[SelfTestingActivity]";
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selftesting_list);
		setTitleBackgroundColor();
		getListView().setDivider(null);
		
		// 点击返回按钮
		Button backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pbarChecking = (ProgressBar) findViewById(R.id.update_progress_bar);
		stAsyncTask = new SelfTestingAsyncTask();
		stAsyncTask.execute();

	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(stAsyncTask!=null){
			// The single & evaluates both checks; the task is cancelled only while it is running
			// and not already cancelled.
			if(stAsyncTask.isCancelled() == false & stAsyncTask.getStatus().equals(AsyncTask.Status.RUNNING)){				
				stAsyncTask.cancel(true);
			}
		}
	}



	// 设置主题背景色
	public void setTitleBackgroundColor() {
		// First column of the theme table row chosen by the saved theme index; the value is a
		// colour resource ID.
		int color = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];

		View vTitle = findViewById(R.id.page_title);

		if (vTitle != null) {
			vTitle.setBackgroundColor(getResources().getColor(color));
		}
	}

	public class SelfTestingAdapter extends BaseAdapter {
		private Context context;

		public SelfTestingAdapter(Context parent) {
			context = parent;
		}

		public int getCount() {
			return lstResult.size();
		}

		public Object getItem(int position) {
			return lstResult.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when it is given, so the previous rows must be cleared before
		 * filling.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vItem = null;

			if (convertView == null) {

				vItem = LayoutInflater.from(context).inflate(
						R.layout.selftesting_result_item, parent, false);
			} else {
				vItem = convertView;
			}

			HashMap<String, String> hmResult = lstResult
					.get(position);

			TextView tvTitle1 = (TextView) vItem
					.findViewById(R.id.selftesting_result_item_tvTitle_1);

			TextView tvTitle2 = (TextView) vItem
					.findViewById(R.id.selftesting_result_item_tvTitle_2);

			TableLayout llytContent = (TableLayout) vItem
					.findViewById(R.id.selftesting_result_item_llytContent);

			tvTitle1.setText(hmResult.get("检测对象"));
			tvTitle2.setText(hmResult.get("状态"));

			// Without this, a recycled item would keep the rows of the map it showed last.
			llytContent.removeAllViews();
			
			inflateContentView(llytContent, hmResult);
			
			return vItem;
		}
		
		// 动态加载检测结果内容
		private View inflateContentView(TableLayout tlt, HashMap<String, String> hm) {

			String strKey;
			String strValue;
			Iterator<Map.Entry<String, String>> iterator;
			iterator = hm.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				strKey = entry.getKey();
				// 忽略服务器地址
				if (strKey.equalsIgnoreCase("服务器地址")) { 
					continue;
				}
				TableRow tr = (TableRow) LayoutInflater.from(context).inflate(
						R.layout.selftesting_result_table_row, null, false);

				TextView tv1 = (TextView) tr
						.findViewById(R.id.selftesting_result_row_tv1);
				TextView tv2 = (TextView) tr
						.findViewById(R.id.selftesting_result_row_tv2);
				strValue = entry.getValue();
				//为了在特定位置自动换行
				tv1.setText(strKey + ":");
				strValue = strValue.replace(":", ": ").replace(".", ". ");
				if(strKey.equalsIgnoreCase("服务器地址")){
					Logger.info(TAG, strKey + ":" + strValue);
					int pos = strValue.lastIndexOf("/");
					if(pos>=0 && pos<strValue.length()-1){
						String tempStr = strValue.substring(pos + 1, strValue.length());
						if(!tempStr.contains(".")){
							strValue = tempStr;
						}
					}
				}
				tv2.setText(strValue);

				// While the table is still empty, the subject row is simply appended, which
				// already places it first.
				if (strKey.equalsIgnoreCase("检测对象") && tlt.getChildCount() > 0) { 
					// 重新排版，将主题添加到第一行
					tlt.addView(tr, 0);
				} else if(strKey.equalsIgnoreCase("状态") && tlt.getChildCount() > 1) {
					// 将状态置于最后一行
					tlt.addView(tr);
				} else {
					tlt.addView(tr);
				}

			}
			
			return tlt;
		}
	}

	/**
	 * SelfTestingAsyncTask
	 * 
	 */
	private class SelfTestingAsyncTask extends AsyncTask {

		/**
		 * Always returns 1. An exception from any testor is logged and ends the loop, but the
		 * results collected so far are kept.
		 */
		protected Integer doInBackground(Object... params) {
			try {
				// 定义检测对象及顺序
				ConcreteAggregate aggregate = new ConcreteAggregate();
				aggregate.set(new NetworkTestor(SelfTestingActivity.this));
				aggregate.set(new ServiceTestor(true));
				aggregate.set(new ServiceTestor(false));
				TestorIterator iterator = new ConcreteIterator(aggregate);
				// 遍历，获得测试结果
				iterator.first();
				Testor testor;
				while (!iterator.isDone()) {
					testor = iterator.currentItem();
					HashMap<String, String> hmItem = testor.doTest();
					// Null or empty maps add no list item.
					if (hmItem != null && hmItem.size() != 0) {
						lstResult.add(hmItem);
						Logger.debug(TAG, "add");
						Logger.info(TAG, "add");
					}
					iterator.next();
				}
			} catch (Exception e) {
				Logger.error(TAG, "SelfTestingAsyncTask", e);
			}

			return 1;
		}

		/**
		 * Runs on the UI thread after doInBackground, so lstResult is complete when the adapter
		 * first reads it.
		 */
		protected void onPostExecute(Object result) {
			pbarChecking.setVisibility(View.GONE);
			adapter = new SelfTestingAdapter(SelfTestingActivity.this);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

}
