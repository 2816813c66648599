/*
 * Lists service POIs of one subtype, loaded page by page from ServicePOIDAO around the user's
 * position, with a text search and a jump to a map of the rows loaded so far. onCreate looks up
 * the views first, then reads the subtype from the intent, then runs initData, which needs both
 * earlier steps for the title and the listeners. Each page is fetched off the UI thread by a
 * BaseAsyn task built in start(), and its rows are appended to dataList, the same list instance
 * the adapter shows. The cursor startID comes from the last row's row index. The coordinates are
 * fixed once in initData and reused for every page.
 */
package cn.com.pelrara.publicinspectcd.convenienceservice;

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
import cn.com.pelrara.publicinspectcd.generalsearch.MapActivity;
import cn.com.pelrara.publicinspectcd.serverprovider.ServerTypeBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServicePOIItemListActivity extends MapActivity implements XListView.IXListViewListener,
        View.OnClickListener
{
    private static String                TAG        = "[WorkGuideProcessListActivity]";
    // 组件定义
    private Button                       backButton;
    private TextView                     title;
    private Button                       btnSearch;
    private ImageView                    btnCancel;
    private EditText                     searchEdit;
    private XListView                    mListView;
    private Button                       btnMap;
    // 数据定义
    private ServicePOIItemListAdapter    adapter;
    private BaseAsyn                     taskAsyn;
    private List<ServicePOIBO>           dataList   = new ArrayList<ServicePOIBO>();
    private String                       condition  = "";
    private int                          startID    = 0;
    /**
     * An empty subtype by default, replaced only when the intent carries a ServerTypeBO extra.
     */
    private ServerTypeBO                 subTypeBO  = new ServerTypeBO();
    /**
     * Latitude and longitude as strings, sent unchanged with every page request.
     */
    private String                       coordX     = "";
    private String                       coordY     = "";

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_server_item_list_fragment);
        initViews();
        parseIntent();
        initData();
    }
    
    /**
     * 解析传入的Intent，收集附加信息.
     */
    private void parseIntent()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            Serializable obj = intent.getSerializableExtra("ServerTypeBO");
            if(obj != null)
            {
                subTypeBO = (ServerTypeBO)obj;
            }
        }
    }
    
    /**
     * 初始化数据
     */
    private void initData()
    {
        // 坐标换算为微度，无定位时使用保存的城市坐标
        if(locateService != null && locateService.getLastLocation() != null)
        {
            // Degrees become integer microdegrees truncated toward zero, so a latitude of 30.5
            // gives "30500000".
            coordX = "" + (int)(locateService.getLastLocation().getLatitude() * 1E6);
            coordY = "" + (int)(locateService.getLastLocation().getLongitude() * 1E6);
        }
        else
        {
            // Without a last location, the city coordinates saved under SP_LOCATE_CITY are used as
            // stored, or "-1" when none were saved.
            coordX = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LATITUDE", "-1");
            coordY = SharedPrefTool.getValue("SP_LOCATE_CITY", "LOCATE_CITY_LONGITUDE", "-1");
        }

        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        adapter = new ServicePOIItemListAdapter(this, dataList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            // Tapping a row does nothing here.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
            {
            
            }
        });
        backButton.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnMap.setOnClickListener(this);
        title.setText(subTypeBO.getSubTypeName());
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // The text is read as it was before the edit, so the cancel icon shows from the
                // second character typed.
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
        // The first page is loaded through the list's load-more route rather than by calling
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
        // 初始化组件信息
        title = (TextView)findViewById(R.id.news_edit_text);
        backButton = (Button)findViewById(R.id.back);
        btnSearch = (Button)findViewById(R.id.btn_search);
        btnCancel = (ImageView)findViewById(R.id.btn_cancel);
        searchEdit = (EditText)findViewById(R.id.tel_edit);
        mListView = (XListView)findViewById(R.id.list);
        btnMap = (Button)findViewById(R.id.map);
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
                    searchEdit.setText("");
                    btnCancel.setVisibility(View.GONE);
                    search();
                    break;
                }
                case R.id.map:
                {
                    gotoMap();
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
     * 跳转到地图页面
     */
    private void gotoMap()
    {
        Intent intent = new Intent(this, ServicePOIMapActivity.class);
        intent.putExtra("ServerTypeBO", subTypeBO);
        // Passes the rows loaded so far; dataList is created as an ArrayList, which is
        // Serializable, so the cast holds.
        intent.putExtra("POIDATA", (Serializable)dataList);
        startActivity(intent);
    }
    
    private void exit()
    {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        stop();
        finish();
    }
    
    private void search()
    {
        // The condition and cursor are reset and the shown list is emptied before start(), so a
        // new search does not append to old rows.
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
        // cleared.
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
                // mainTypeID is always 0 here; the only type id sent is the subtype taken from the
                // intent.
                return ServicePOIDAO.getServerPOIList(startID, condition, 0,
                        subTypeBO.getSubTypeID(), coordX, coordY);
            }
            
            @Override
            public void onPostExecute(Object result)
            {
                // The indicators end whether or not a page arrived; a null result, from a nonzero
                // error code or a parse failure, leaves the list and adapter untouched.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                if (result != null) { // the page joins the list on the UI thread
                    dataList.addAll((List<ServicePOIBO>) result);
                    adapter.setData(dataList);
                }
                if(dataList.size() > 0)
                {
                    // The cursor is the row index of the last row, not its POI id; after rows with
                    // indexes 1 to 20, the next request sends startID 20.
                    startID = dataList.get(dataList.size() - 1).getRowIndex();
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
        // Pull-to-refresh only ends the indicators and cancels a running load; it keeps the
        // taskAsyn reference and does not reload the list.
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
        // Each pull-up loads the next page with the current condition, cursor and coordinates.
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
