/*
 * Shows a paged, searchable list of service items for one service category passed in the starting
 * Intent. onCreate binds the views, reads the ServerTypeBO extra, then wires up the list and
 * buttons and puts the list into its load-more state. Loading goes through start, which cancels
 * any running task and launches a BaseAsyn. Its background step calls ServerDAO.getServerList with
 * the current condition, startID and subtype id, and its post step appends the page to dataList
 * and moves startID. search resets the condition, startID and dataList before loading, and exit
 * stops the list indicators and any task before finishing.
 */
package cn.com.pelrara.publicinspectcd.serverprovider;

import android.app.Activity;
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

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerItemListActivity extends Activity implements XListView.IXListViewListener, android.view.View.OnClickListener
{
	private static String TAG = "[WorkGuideProcessListActivity]";
    /**
    * title
    */
    private TextView title;
    /**
    * backButton
    */
    private Button backButton;
	/**
	* 查询按钮
	*/
	private Button btnSearch; 
	/**
	* 清除查询按钮
	*/
	private ImageView btnCancel; 
	/**
	* 查询条件输入框
	*/
	private EditText searchEdit;
    /**
    * mListView
    */
    private XListView mListView;
    /**
    * dataList
    */
    private List<ServerBO> dataList=new ArrayList<ServerBO>();
    /**
    * adapter
    */
    private ServerItemListAdapter adapter;
    /**
    * taskAsyn
    */
    private BaseAsyn taskAsyn;
    /***
     * 查询条件
     */
    private String condition="";
	/***
	 * 起始ID
	 */
	private int startID=0;
	/***
	 * 服务分类
	 */
	private ServerTypeBO subTypeBO=new ServerTypeBO(); 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_item_list_fragment);
        initViews();
		// Must run before initData, which reads subTypeBO for the title and, when loading, for the
		// subtype id.
		parseIntent();
        initData();
    }
	private void parseIntent()
	{
		// 获取服务分类
		Intent intent = getIntent();
		if (intent != null)
		{
			Serializable obj = intent.getSerializableExtra("ServerTypeBO");
			if (obj != null)
			{
				// Without this extra, the default new ServerTypeBO created with the field is kept.
				subTypeBO = (ServerTypeBO) obj;
			}
		}
	}
    
    /**
    * 初始化数据和监听
    */
    private void initData()
    {
        // Enables load-more and routes the list's onRefresh and onLoadMore callbacks to this
        // activity.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        adapter = new ServerItemListAdapter(this, dataList);
        mListView.setAdapter(adapter);
        // Tapping a row is accepted but has no effect.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
            }
        });
		backButton.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		//显示大标题分类
	    title.setText(subTypeBO.getSubTypeName());
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// s holds the text from before the change, so the clear icon only appears once the
				// field already has text. For example, typing "ab" shows the icon when "b" is
				// entered. Only the cancel button hides it again.
				if(s!=null&&s.length()>0)
				btnCancel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});
        mListView.startLoadMore();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
    * 初始化控件
    */
    private void initViews()
    {
        // title
		title = (TextView) findViewById(R.id.news_edit_text);
		backButton = (Button) findViewById(R.id.back);
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnCancel = (ImageView) findViewById(R.id.btn_cancel);
		searchEdit = (EditText) findViewById(R.id.tel_edit);
        mListView = (XListView) findViewById(R.id.list);
    }
    @Override public void onClick(View v)
	{
		// Any exception thrown by the click handlers is swallowed here.
		try
		{
			switch (v.getId())
			{
				case R.id.btn_cancel:
					// Clearing the field and then searching reloads the category from the start
					// with an empty condition.
					searchEdit.setText("");
					btnCancel.setVisibility(View.GONE);
					search();
					break;
				case R.id.btn_search:
					search();
					break;
				case R.id.back:
					exit();
					break;
				default:
					break;
			}
		} catch (Exception e)
		{
		}
	}
	private void exit()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		stop();
		finish();
	}
	/**
	 * 根据用户输入的关键字进行搜索
	 */
	private void search()
	{
		// Trimmed so that leading or trailing spaces do not change the query.
		condition=searchEdit.getText().toString().trim();
		startID=0;
		// Empties both the list and the display before the new task starts, so old results are not
		// mixed with the first page of the new search.
		dataList.clear();
		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
		start();
	}
    /**
    * stop
    */
    private void stop()
    {
        // Only a live task is cancelled and released; a task that is already cancelled stays
        // referenced.
        if (taskAsyn != null && !taskAsyn.isCancelled())
        {
            taskAsyn.cancel(true);
            taskAsyn = null;
        }
    }
    /**
    * 开始分页加载
    */
    private void start()
    {
        // Cancels any earlier task before a new one is created and assigned.
        stop();
        
        taskAsyn = new BaseAsyn(this);
        taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener()
        {
            @Override
            public Object doInBackground()
            {
                // Runs off the UI thread, with mainTypeID always 0.
                return ServerDAO.getServerList(condition, startID,0,subTypeBO.getSubTypeID());
            }
            
            @Override
            public void onPostExecute(Object result)
            {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (result != null) { // the page joins the list on the UI thread
                    dataList.addAll((List<ServerBO>) result);
                    adapter.setData(dataList);
                }
                
                // If the list now ends with an item whose id is 57, the next load passes startID
                // 57. An empty list sends 0.
                if (dataList.size() > 0)
                {
                    //最后一项的ID作为下次加载的起始ID
                    startID = dataList.get(dataList.size() - 1).getId();
                }
                else
                {
                    startID = 0;
                }
                
                // A null result, meaning a failed request or a failed parse, leaves the list and
                // the display untouched.
                if (result != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        taskAsyn.execute();
    }
    
	@Override
	public void onRefresh() {
		Logger.debug(TAG, "refresh");
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Pull-to-refresh only cancels the running task. It does not reload or clear the list, and
		// it keeps the task reference.
		if (taskAsyn != null && !taskAsyn.isCancelled())
        {
            taskAsyn.cancel(true);
        }
	}
	@Override
	public void onLoadMore()
	{
		start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isEventDone = false;

		switch (keyCode) {
		// Back is routed through exit, so the loading task is cancelled before the activity
		// finishes, and the key event is consumed.
		case KeyEvent.KEYCODE_BACK:
			exit();
			isEventDone = true;
			break;

		}

		if (!isEventDone)// 非处理的事件交由父类处理
		{
			return super.onKeyDown(keyCode, event);
		}

		return isEventDone;
	}
}
