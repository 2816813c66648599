/*
 * Lists service entries of group GROUPID, fetched page by page from the server through WebsiteDAO,
 * and opens a tapped entry either as a web page or as an app screen. Each onLoadMore call runs
 * start(), which cancels any running task, requests the rows after startID and may append an ad
 * entry. When the task finishes, its rows are appended to dataList and startID moves to the last
 * row's id. dataList is shared by the adapter and the load task, and startID changes only after a
 * page arrives.
 */
package cn.com.pelrara.publicinspectcd.website;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 便民服务用的界面
 */
@SuppressLint("UseSparseArrays")
public class SimpleServiceWebsiteActivity extends	BaseActivity implements XListView.IXListViewListener, View.OnClickListener
{
	private static final String TAG = "[DialFragment]";
	public static final int GROUPID = 5;
	private List<WebsiteBO> dataList = new ArrayList<WebsiteBO>();
	/**
	 * Id of the last loaded row, sent as the paging cursor; 0 asks for the first page.
	 */
	private int startID = 0;
	private XListView mListView;
	private WebsiteListAdapter adapter;

	private BaseAsyn taskAsyn;
	private Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website_list_fragment);
		initViews();
		initData();
	}


	private void initViews() // 初始化各个控件
	{
		backButton=(Button)findViewById(R.id.back);
		mListView = (XListView) findViewById(R.id.list);
		TextView txtTitle=(TextView)findViewById(R.id.news_edit_text);
		txtTitle.setText("便民服务");
	}

	private void initData()
	{
		backButton.setVisibility(View.GONE);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new WebsiteListAdapter(this, dataList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position 0 is not a data row, so positions are shifted by one: position 3 maps
				// to adapter item 2, and positions past the item count are ignored.
				if (position > 0 && position <= adapter.getCount())
				{
					WebsiteBO temp = adapter.getItem(position - 1);
					if (temp.getAddress() != null && !"".equalsIgnoreCase(temp.getAddress()))
					{
						//如果地址以http开头，则打开网页
						if(temp.getAddress().startsWith("http:") || temp.getAddress().startsWith("https:"))
						{
							try
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(temp.getAddress()));
								SimpleServiceWebsiteActivity.this.startActivity(intent);
							} catch (Exception e)
							{
								Logger.debug(TAG, e.getMessage());
								
							}
						}
						else
						{
							//进入新的activity
							Intent intent = new Intent();
				            try {
				            	// Any other address is a class name under the app package, so
				            	// "advert.AdvertListActivity" resolves to
				            	// cn.com.pelrara.publicinspectcd.advert.AdvertListActivity; an
				            	// unknown name only prints the stack trace.
				            	Class newActivity = Class.forName("cn.com.pelrara.publicinspectcd." + temp.getAddress());
				                intent.setClass(SimpleServiceWebsiteActivity.this, newActivity);
				            	SimpleServiceWebsiteActivity.this.startActivity(intent);
			        		} catch (ClassNotFoundException e) {
			        			e.printStackTrace();
			        		}
						}
					}
				}
			}
		});

		backButton.setOnClickListener(this);

		// Begins the list's load-more state, and this activity is registered as the listener for
		// it.
		mListView.startLoadMore();
	}

	private void stop()
	{
		// This cancels and clears a task that is not yet cancelled, and start() replaces the
		// reference either way.
		if (taskAsyn != null && !taskAsyn.isCancelled())
		{
			taskAsyn.cancel(true);
			taskAsyn = null;
		}
	}
	
	/**
	 * Returns true as soon as one entry is flagged as a view or has a name containing "广告"; an
	 * empty list gives false.
	 */
	private boolean hasAd(List<WebsiteBO> list)
	{
		boolean result = false;
		
		for (WebsiteBO websiteBO : list)
		{
			if(websiteBO.isView() || websiteBO.getName().contains("广告"))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}

	private void start()
	{
		stop();
		taskAsyn = new BaseAsyn(this);
		taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener()
		{

			@Override
			public Object doInBackground()
			{
				List<WebsiteBO> list = WebsiteDAO.getServerPOIList(startID, GROUPID);
				if (list != null)
				{
					// The ad row is added only while dataList holds no ad yet and the current city
					// code is "173", and it goes after this page's rows.
					if(!hasAd(dataList) && "173".equals(SysConfig.getNowcitycode()))
					{
						WebsiteBO adbo = new WebsiteBO();
						adbo.setName("广告");
						adbo.setAddress("advert.AdvertListActivity");
						adbo.setView(true);
						// The ad keeps the page's last id, so the next page still starts after it.
						adbo.setId(list.isEmpty() ? startID : list.get(list.size() - 1).getId());
						list.add(adbo);
					}
				}
				return list;
			}

			@Override
			public void onPostExecute(Object result)
			{
				try
				{
					mListView.stopRefresh();
					mListView.stopLoadMore();
					
					// A null result means the server reported an error or the reply did not parse,
					// so nothing is appended; both indicators above are still stopped.
					if (result != null)
					{
						dataList.addAll((List<WebsiteBO>) result);
						
						adapter.setData(dataList);
						adapter.notifyDataSetChanged();
					}
					
					// The cursor follows the last displayed row: after rows with ids 10, 11 and
					// 12, the next request sends startID 12, and an empty list resets it to 0.
					if (dataList.size() > 0)
					{
						startID = dataList.get(dataList.size() - 1).getId();
					}
					else
					{
						startID = 0;
					}
				}
				catch(Exception ex)
				{
					Logger.debug(TAG, ex.getMessage());
				}
			}

		});
		taskAsyn.execute();
	}

	private void exit()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		stop();
	}

	@Override
	public void onRefresh()
	{
		Logger.debug(TAG, "refresh");
		// Pull-to-refresh reloads nothing; it stops both indicators and cancels a running load.
		mListView.stopRefresh();
		mListView.stopLoadMore();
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
	public void onClick(View v)
	{
		
	}
}
