/*
 * Shows a searchable, paged list of the sub types under one main type, which it receives as the
 * "ServerTypeBO" extra, and opens a detail list for the tapped entry. The parent entry is parsed
 * before the views are wired, because it sets the title and scopes every request. A search or a
 * cancel click resets condition, the startID cursor and dataList, then calls start(). start()
 * cancels any running BaseAsyn and loads the next page through ServerDAO.getServerTypeList with
 * the parent's main type ID. onPostExecute appends that page and moves the cursor to the last
 * entry's sub type ID. The back button and back key cancel the task before finishing.
 */
package cn.com.pelrara.publicinspectcd.serverprovider;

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
import cn.com.pelrara.publicinspectcd.convenienceservice.ServicePOIItemListActivity;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerSubListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener
{
    private static String TAG = "[WorkGuideListActivity]";
    private ServerTypeListAdapter adapter;
    private List<ServerTypeBO> dataList = new ArrayList<ServerTypeBO>();
    private XListView mListView;
    private BaseAsyn taskAsyn;
    private Button backButton;
    private Button btnSearch;
    private ImageView btnCancel;
    private EditText searchEdit;

    /**
     * Search text, trimmed when a search runs and reused by every page request until the next
     * search.
     */
    private String condition = "";
    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds the sub type ID of the last
     * loaded entry.
     */
    private int startID = 0;
    private int eventTypeID = 0;
    private TextView title;
    /**
     * Parent entry. It starts as a fresh instance, so when no extra arrives the title and requests
     * use whatever that default object returns.
     */
    private ServerTypeBO mainTypeBO=new ServerTypeBO();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_list_fragment);
        initViews();
        
        // Must run before initData, which reads mainTypeBO for the title.
        parseIntent();
        initData();
    }

   private void parseIntent()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            // The extra is written by ServerListActivity under this same key.
            Serializable obj = intent.getSerializableExtra("ServerTypeBO");
            if(obj != null)
            {
                mainTypeBO=(ServerTypeBO)obj;
            }
        }

    }

    private void initData()
    {
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        // The adapter shares dataList with the task callbacks, so appended pages show after
        // notifyDataSetChanged.
        adapter = new ServerTypeListAdapter(this, dataList);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // list positions are shifted by one because of the list header
                if(position <= adapter.getCount())
                {
                    // The header takes position 0, so a tap at position 2 opens adapter item 1.
                    ServerTypeBO temp=adapter.getItem(position - 1);
                    Intent intent;
                    // the target screen depends on the configured server mode
                    if(ServerConstance.server_mode==ServerConstance.SERVER_LIST){
                        // In SERVER_LIST mode the tapped sub type opens the POI item list; in any
                        // other mode it opens ServerItemListActivity. Both receive the entry under
                        // "ServerTypeBO".
                        intent = new Intent(ServerSubListActivity.this, ServicePOIItemListActivity.class);
                    }else{
                        intent = new Intent(ServerSubListActivity.this, ServerItemListActivity.class);
                    }
                    intent.putExtra("ServerTypeBO", temp);
                    startActivity(intent);
                }
            }

        });
        backButton.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The screen title is the parent's main type name.
        title.setText(mainTypeBO.getMainTypeName());
        searchEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // The check uses the text as it stood before the edit; only the cancel click hides
                // the icon again.
                if(s != null && s.length() > 0)
                {
                    btnCancel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });
        // Called last, once the adapter and the listener are set.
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
    	 title = (TextView)findViewById(R.id.news_edit_text);
        backButton = (Button)findViewById(R.id.back);
        btnSearch = (Button)findViewById(R.id.btn_search);
        btnCancel = (ImageView)findViewById(R.id.btn_cancel);
        searchEdit = (EditText)findViewById(R.id.tel_edit);
        mListView = (XListView)findViewById(R.id.list);
    }

    @Override
    public void onClick(View v)
    {
        // Any exception from these handlers is caught and dropped, so the screen stays open.
        try
        {
            switch(v.getId())
            {
                case R.id.back:
                    exit();
                    break;
                case R.id.btn_cancel:
                    // Clearing the text and searching reloads all sub types of the parent from the
                    // first page.
                    searchEdit.setText("");
                    btnCancel.setVisibility(View.GONE);
                    search();
                    break;
                case R.id.btn_search:
                    search();
                    break;
            }
        }
        catch(Exception e)
        {

        }

    }

    private void exit()
    {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // The pending request is cancelled before the activity closes.
        stop();
        finish();
    }

    private void search()
    {
        condition = searchEdit.getText().toString().trim();
        // The cursor and the list are reset before start(), so new results replace the old ones
        // instead of being appended after them.
        startID = 0;
        dataList.clear();
        adapter.setData(dataList);
        adapter.notifyDataSetChanged();
        start();
    }
    
    private void stop()
    {
        // Only a task that is not yet cancelled is cancelled and cleared; one cancelled by
        // onRefresh stays referenced until start() replaces it.
        if(taskAsyn != null && !taskAsyn.isCancelled())
        {
            taskAsyn.cancel(true);
            taskAsyn = null;
        }
    }

    private void start()
    {
        // The earlier request is cancelled first, so a newer request replaces an older one instead
        // of both appending pages.
        stop();
        taskAsyn = new BaseAsyn(this);
        taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener()
        {
            @SuppressWarnings("unchecked")
            @Override
            public Object doInBackground()
            {
                // Unlike the top-level list, which passes 0 and 0, this passes the parent's main
                // type ID and -1, which scopes results to that parent.
                return ServerDAO.getServerTypeList(condition,startID,mainTypeBO.getMainTypeID(),-1);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result)
            {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (result != null) { // the page joins the list on the UI thread
                    dataList.addAll((List<ServerTypeBO>) result);
                    adapter.setData(dataList);
                }

                if(dataList.size() > 0)
                {
                    // Paging here always follows sub type IDs. For example, if the last loaded
                    // entry has sub type ID 17, the next load-more asks with startID 17; an empty
                    // list resets the cursor to 0.
                    startID = dataList.get(dataList.size() - 1).getSubTypeID();
                }
                else
                {
                    startID = 0;
                }
                // The adapter is notified only when a page actually arrived.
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
        // Pull-to-refresh only stops both indicators and cancels a running request; the loaded
        // entries and the cursor stay as they are.
        Logger.debug(TAG, "refresh");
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
        // Each load-more appends the page after startID using the current condition and parent.
        start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Back goes through exit() and returns true to consume the event; any other key falls
            // through to the default handling.
            case KeyEvent.KEYCODE_BACK:
                exit();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
