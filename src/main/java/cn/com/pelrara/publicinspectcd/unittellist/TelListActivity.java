/*
 * Lists unit phone entries page by page and lets the user filter them with a keyword. initData
 * wires the XListView, the adapter over the shared dataList and the buttons, then calls
 * startLoadMore on the list. Each onLoadMore runs start, which fetches on a BaseAsyn the rows
 * after startID that match condition and appends them to dataList. search resets condition,
 * startID and the list before loading again, while pull-down refresh only stops the indicators and
 * cancels the running load. Back, by button or key, stops the indicators and the task before
 * finishing.
 */
package cn.com.pelrara.publicinspectcd.unittellist;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位电话列表页
 */
public class TelListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private static String TAG = "[NewsDetailActivity]";
	private BaseAsyn taskAsyn;
	private Button backButton;
	private Button btnSearch;
	private ImageView btnCancel;
	private EditText searchEdit;
	private XListView mListView;
    private List<UnitBO> dataList = new ArrayList<UnitBO>();
    private UnitListAdapter adapter;
    /**
     * Trimmed search text, captured only when search runs, so later pages keep using it even if
     * the box is edited afterwards.
     */
    private String condition = "";
    /**
     * Paging cursor sent to the server, taken from the id of the last row held; 0 asks for the
     * first page.
     */
    private int startID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telfragment);
		initViews();
		initData();
	}
	
	private void initData(){
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new UnitListAdapter(this, dataList); 
		mListView.setAdapter(adapter);
		
		//search
		backButton.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before each edit; the cancel icon is only made visible here and only hidden
				// again by the cancel click.
				if(s!=null&&!"".equals(s)){
					btnCancel.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		mListView.startLoadMore();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initViews(){
		//search
		backButton = (Button) findViewById(R.id.back);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		searchEdit = (EditText) findViewById(R.id.tel_edit);
		
		mListView = (XListView) findViewById(R.id.list);
	}

	@Override
	public void onClick(View v) {
		// Any exception thrown by a click handler is caught and dropped, so the screen stays as it
		// was with no message.
		try{			
			switch(v.getId()){
			case R.id.back:
				exit();
				break;
			case R.id.btn_cancel:
				// After the box is cleared, search sets condition to "" and reloads the unfiltered
				// list from the first page.
				searchEdit.setText("");
				btnCancel.setVisibility(View.GONE);
				search();
				break;
			case R.id.btn_search:
				search();
				break;
			}	
		}catch(Exception e){}
	}
	
	private void exit() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		stop();
		finish();
	}
	
	/**
	 * 搜索
	 */
	private void search() {
		condition = searchEdit.getText().toString().trim();
		// Reset before start so the request asks for the first page and the old rows are not kept
		// under the new results.
		startID = 0;
		dataList.clear();
		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
		start();
	}
	
	private void stop() {
		// 停止后台任务
		if (taskAsyn != null && !taskAsyn.isCancelled()) {
			taskAsyn.cancel(true);
			taskAsyn = null;
		}
	}
	
	private void start() {
		// Only one page request runs at a time, because any earlier task is cancelled before the
		// new one is created.
		stop();
		taskAsyn = new BaseAsyn(this);
		taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				return UnitDAO.getUnitList(condition,startID);
			}

			@Override
			public void onPostExecute(Object result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (result != null) { // the page joins the list on the UI thread
					dataList.addAll((List<UnitBO>) result);
					adapter.setData(dataList);
				}
				
				// 更新标记
				if (dataList.size() > 0) {
					// For example, rows with ids 3, 7 and 12 set startID to 12, so the next load
					// asks for the rows after 12.
					startID = Integer.parseInt(dataList
							.get(dataList.size() - 1).getId());
				}
				else{
					// An empty list sends the next request from the start.
					startID=0;
				}
				// A null result from UnitDAO leaves the rows and the adapter unchanged, but the
				// indicators have still been stopped above.
				if(result != null){ 
					adapter.notifyDataSetChanged();
				}
			}
		});
		taskAsyn.execute();
	}
	
	/**
	 * 
	 * 方法描述：下拉刷新
	 */
	@Override
	public void onRefresh() {
		Logger.debug(TAG, "refresh");
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Pull-down does not reload: it only ends the indicators and cancels a running page load,
		// keeping the rows already shown.
		if (taskAsyn != null && !taskAsyn.isCancelled()) {
			taskAsyn.cancel(true);
		}
	}

	/**
	 * 
	 * 方法描述：上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// The back key goes through exit so it cleans up exactly as the back button does, and
		// returning true consumes the key.
		case KeyEvent.KEYCODE_BACK:
			exit();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
