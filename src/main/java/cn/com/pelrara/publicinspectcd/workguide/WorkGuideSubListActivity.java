/*
 * Shows a searchable list of work-guide sub-types, loaded page by page, for the main type passed
 * in the launching intent, and opens the process list for a tapped sub-type. onCreate binds the
 * views, reads the intent, then wires listeners and triggers the first load through the list
 * view's load-more path. Each load (start) cancels any earlier fetch and asks WorkGuideDAO for the
 * next page in the background. When it completes, the page is appended to dataList and startID
 * moves to the last row's sub-type ID. Searching resets condition, startID and dataList so paging
 * starts over, and both the back button and the Back key cancel the fetch and finish.
 */
package cn.com.pelrara.publicinspectcd.workguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkGuideSubListActivity extends BaseActivity 
	implements XListView.IXListViewListener, View.OnClickListener{

	private static String TAG = "[WorkGuideListActivity]";
	private TextView title;       //标题栏
	private Button backButton;    //返回按钮
	private XListView mListView;    //数据列表
	private WorkGuideTypeListAdapter adapter;
	private List<WorkGuideTypeBO> dataList =new ArrayList<WorkGuideTypeBO>();
	
	private EditText searchEdit;   //查询条件
	private Button btnSearch;      //查询按钮
	private ImageView btnCancel;    //清除查询条件按钮
	
	private BaseAsyn taskAsyn;
	private String condition = "";    //查询条件
	/**
	 * Paging cursor: 0 asks for the first page, and after each completed load it holds the
	 * sub-type ID of the last row shown.
	 */
	private int startID = 0;       //起始的编号
	private int eventTypeID = 0;   //分类编号
	/**
	 * Replaced by the intent extra when one is present; otherwise this default instance supplies
	 * the title and the main-type ID for every query.
	 */
	private WorkGuideTypeBO mainTypeBO = new WorkGuideTypeBO();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.workguide_list_fragment);

        // Order matters: initData uses every view field set by initViews, and it reads mainTypeBO
        // for the title, so parseIntent must run before it.
        initViews();
        parseIntent();
        initData();
        
	}

	private void parseIntent(){
		Intent intent = getIntent();
        if (intent != null) {
        	Serializable obj = intent.getSerializableExtra("WorkGuideTypeBO");
        	if (obj != null) {
        		mainTypeBO = (WorkGuideTypeBO) obj;
			}
        }
	}
	
	private void initData() {
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new WorkGuideTypeListAdapter(this,dataList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (position <= adapter.getCount()) {
					WorkGuideTypeBO temp =adapter.getItem(position-1);
					Intent intent = new Intent(WorkGuideSubListActivity.this, WorkProcessListActivity.class);
					// The tapped sub-type is sent under the same "WorkGuideTypeBO" key that
					// WorkProcessListActivity's parseIntent reads.
					intent.putExtra("WorkGuideTypeBO",temp );
					startActivity(intent);
				}
			}
		});
		
		backButton.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		title.setText(mainTypeBO.getMainTypeName());
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {		
				if (s!=null && !"".equals(s)) {
					btnCancel.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {		
			}
		});
		// No direct start() call here; the first page is requested through the list view's
		// load-more path.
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
	
	private void initViews() {
		title = (TextView)findViewById(R.id.news_edit_text);
		backButton = (Button)findViewById(R.id.back);
        btnSearch = (Button)findViewById(R.id.btn_search); 
        btnCancel = (ImageView)findViewById(R.id.btn_cancel);
        searchEdit = (EditText)findViewById(R.id.tel_edit);
        mListView = (XListView)findViewById(R.id.list);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.back:
					exit();
					break;
				case R.id.btn_search:
					search();
					break;
				// Clearing the text also hides the clear icon and reruns search with an empty
				// condition, reloading from the first page.
				case R.id.btn_cancel:{
					searchEdit.setText("");
					btnCancel.setVisibility(View.GONE);
					search();
				}
					
					break;
				default:
					break;
					
			}
		}catch(Exception ex) {
		}
	}
	
	/**
	 * Reached from both the back button and the Back key; it ends both list indicators and cancels
	 * the fetch before finishing.
	 */
	private void exit() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		stop();
		finish();
	}
	
	// 查询信息
	private void search() {
		// The condition is trimmed, so "  fire  " is sent as "fire". Resetting startID to 0 and
		// emptying the list makes the following start() fetch the first page for the new
		// condition.
		condition = searchEdit.getText().toString().trim();
		startID = 0;
		
		dataList.clear();
		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
		start();
	}
	
	/**
	 * Only a task that is not already cancelled is cancelled and dropped; an already cancelled
	 * task stays referenced until start() replaces it.
	 */
	private void stop() {
		if (taskAsyn !=null && taskAsyn.isCancelled() == false) {
			taskAsyn.cancel(true);
			taskAsyn = null;
		}
	}

	private void start() {
		stop();
		taskAsyn = new BaseAsyn(this);
		taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				// condition, startID and mainTypeBO are read when the background work runs, so
				// their values at that moment decide which page is fetched.
				List<WorkGuideTypeBO> list = WorkGuideDAO.getWorkGuideTypeList(condition,startID,mainTypeBO.getMainTypeID(),-1);
				
				if (list != null) {
					return list;
				}
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (result != null) { // the page joins the list on the UI thread
					dataList.addAll((List<WorkGuideTypeBO>) result);
					adapter.setData(dataList);
				}
				
				// Cursor example: if the list ends with a row whose getSubTypeID() is 57, the next
				// onLoadMore fetches with startID 57. This also runs when result is null, which
				// leaves a non-empty list's cursor unchanged and sets an empty one to 0.
				if (dataList.size()>0) {
					startID = dataList.get(dataList.size()-1).getSubTypeID();
				}else {
					startID = 0;
				}
				
				// The adapter is refreshed only when a page actually arrived.
				if (result!=null) {
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		taskAsyn.execute();
	}


	@Override
	public void onRefresh() {
		// Pull-to-refresh does not reload: it ends both indicators and cancels a running fetch,
		// leaving dataList and startID as they are. Unlike stop(), it keeps the taskAsyn
		// reference.
		Logger.debug(TAG, "refresh");
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (taskAsyn !=null && taskAsyn.isCancelled() == false) {
			taskAsyn.cancel(true);
		}
	}
	

	@Override
	public void onLoadMore() {	
		// Each load-more, including the first one triggered from initData, runs start() with the
		// current cursor.
		start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The Back key is consumed (returns true) so that exit's cleanup runs instead of the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			exit();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
