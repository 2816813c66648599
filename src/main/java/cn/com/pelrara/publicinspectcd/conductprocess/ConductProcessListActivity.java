/*
 * Shows a searchable, paged list of conduct-process records and opens a detail screen for a tapped
 * row. Loading starts in initData through startLoadMore, and each later page is pulled by
 * onLoadMore through start(), which runs ConductProcessDAO.getConductProcessList off the UI thread
 * in a BaseAsyn task. The paging state lives in condition and startID and is read by every
 * request. search() resets both and empties the list. dataList is the same list instance the
 * adapter shows, and it is changed only in search and in onPostExecute, both on the UI thread.
 */
package cn.com.pelrara.publicinspectcd.conductprocess;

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

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class ConductProcessListActivity extends BaseActivity implements XListView.IXListViewListener,
        View.OnClickListener
{
    private static String                TAG        = "[ConductProcessListActivity]";
    // 组件定义
    private Button                       backButton;
    private Button                       btnSearch;
    private ImageView                    btnCancel;
    private EditText                     searchEdit;
    private XListView                    mListView;
    // 数据定义
    private ConductProcessListAdapter    adapter;
    private BaseAsyn                     taskAsyn;
    private List<ConductProcessBO>       dataList   = new ArrayList<ConductProcessBO>();
    /**
     * Trimmed text from the last search, empty until the first one, and sent with every page
     * request.
     */
    private String                       condition  = "";
    /**
     * Paging cursor: zero for the first page, otherwise the id of the last row loaded; if the last
     * row shown has id 57, the next request passes 57.
     */
    private int                          startID    = 0;

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conductprocess_list_fragment);
        initViews();
        initData();
    }
    
    private void initData()
    {
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        adapter = new ConductProcessListAdapter(this, dataList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
                // The click position runs one ahead of the adapter index, so position 1 opens item
                // 0; a position past the adapter count is ignored.
                if(position > adapter.getCount())
                {
                    return;
                }
                ConductProcessBO temp = adapter.getItem(position - 1);
                Intent intent = new Intent(ConductProcessListActivity.this, ConductProcessDetailActivity.class);
                intent.putExtra("ConductProcessBO", temp);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // The check reads the text as it was before the edit, so the cancel icon appears
                // once already non-empty text changes, for example on the second character typed;
                // only the cancel click hides it again.
                if(s != null && s.length() > 0)
                {
                    btnCancel.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void afterTextChanged(Editable arg0)
            {
            
            }
        });
        // The first page is loaded through the list's load-more route instead of by calling
        // start() directly.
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
    
    private void initViews()
    {
        backButton = (Button)findViewById(R.id.back);
        btnSearch = (Button)findViewById(R.id.btn_search);
        btnCancel = (ImageView)findViewById(R.id.btn_cancel);
        searchEdit = (EditText)findViewById(R.id.tel_edit);
        mListView = (XListView)findViewById(R.id.list);
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            switch(v.getId())
            {
                case R.id.back:
                {
                    exit();
                    break;
                }
                case R.id.btn_search:
                {
                    search();
                    break;
                }
                case R.id.btn_cancel:
                {
                    // Searching after clearing the box reloads the unfiltered list from the first
                    // page, since search() takes the now-empty text as the condition.
                    searchEdit.setText("");
                    btnCancel.setVisibility(View.GONE);
                    search();
                    break;
                }
                default:
                    break;
            }
        }
        catch(Exception e)
        {
        
        }
    }
    
    /**
     * Ends both indicators and cancels any running load before the activity finishes.
     */
    private void exit()
    {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        stop();
        finish();
    }

    private void search()
    {
        // The condition and cursor are reset and the shown list is emptied before start(), so the
        // first page of a new search is not appended to old rows.
        condition = searchEdit.getText().toString().trim();
        startID = 0;
        dataList.clear();
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        start();
    }
    
    private void stop()
    {
        // Only a task that is not already cancelled is cancelled, and only then is the reference
        // cleared; a task cancelled by onRefresh stays referenced.
        if(taskAsyn != null && !taskAsyn.isCancelled())
        {
            taskAsyn.cancel(true);
            taskAsyn = null;
        }
    }
    
    private void start()
    {
        // Any earlier task is cancelled first, so a new load does not run alongside one started
        // before it.
        stop();
        taskAsyn = new BaseAsyn(this);
        taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener()
        {
            @Override
            public Object doInBackground()
            {
                List<ConductProcessBO> list = ConductProcessDAO.getConductProcessList(condition,
                        startID, 0, 0);
                // An empty page is turned into null, so onPostExecute skips both the append and
                // the adapter refresh.
                if(list == null || list.size() == 0)
                {
                    list = null;
                }
                return list;
            }
            
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result)
            {
                // The rows join the adapter's list here, on the UI thread that the ListView reads from.
                if(result != null)
                {
                    dataList.addAll((List<ConductProcessBO>) result);
                    adapter.setData(dataList);
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // The cursor is recomputed after every load, including an empty one; with no rows
                // it falls back to zero.
                if(dataList.size() > 0)
                {
                    startID = dataList.get(dataList.size() - 1).getId();
                }
                else
                {
                    startID = 0;
                }
                if(result != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        taskAsyn.execute();
    }
    
    @Override
    public void onRefresh()
    {
        Logger.debug(TAG, "refresh");
        // Pull-to-refresh ends the indicators and cancels a running load; it does not reload the list.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if(taskAsyn != null && !taskAsyn.isCancelled())
        {
            taskAsyn.cancel(true);
        }
    }

    @Override
    public void onLoadMore()
    {
        // Each pull-up loads the next page with the current condition and startID.
        start();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // The back key takes the same exit path as the back button and is consumed, so the
            // default back handling does not also run.
            case KeyEvent.KEYCODE_BACK:
            {
                exit();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }
}
