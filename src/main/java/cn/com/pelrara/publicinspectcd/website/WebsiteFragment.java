/*
 * Shows the website entries of group 3 inside the main activity, loading them page by page from
 * the server through WebsiteDAO and opening a tapped entry's address with an ACTION_VIEW intent.
 * The view is inflated and wired in onCreate, and onCreateView returns that same instance. Each
 * onLoadMore runs start(), which cancels a running task and requests the rows after startID. When
 * the task finishes, its rows are appended to dataList and startID moves to the last row's id.
 */
package cn.com.pelrara.publicinspectcd.website;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 快速拨号用的界面
 */
@SuppressLint("UseSparseArrays")
public class WebsiteFragment extends	BaseFragment implements XListView.IXListViewListener, View.OnClickListener
{
	private static final String TAG = "[DialFragment]";
	ViewGroup mViewGroup = null;
	private List<WebsiteBO> dataList = new ArrayList<WebsiteBO>();
	private int startID = 0;
	private XListView mListView;
	private WebsiteListAdapter adapter;

	private BaseAsyn taskAsyn;
	private Button backButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Inflating here lets initViews and initData find their widgets before onCreateView runs,
		// so loading can start at creation.
		mViewGroup = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.website_list_fragment, null); 
		
		initViews();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		return mViewGroup;
	}

	private void initViews() // 初始化各个控件
	{
		getMainActivity().addBackButton(
				new MainActivity.BackButtonBO("快速拨号", null));
		backButton=(Button)mViewGroup.findViewById(R.id.back);
		mListView = (XListView) mViewGroup.findViewById(R.id.list);
	}

	private void initData()
	{
		backButton.setVisibility(View.GONE);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		adapter = new WebsiteListAdapter(getActivity(), dataList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Position 0 is not a data row: position 1 maps to adapter item 0, and positions
				// beyond the item count are ignored.
				if (position > 0 && position <= adapter.getCount())
				{
					WebsiteBO temp = adapter.getItem(position - 1);
					if (temp.getAddress() != null && !"".equalsIgnoreCase(temp.getAddress()))
					{
						try
						{
							// Every non-empty address is opened as a URI by whichever app handles
							// it; a failure, such as no matching app, is only logged.
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(temp.getAddress()));
							WebsiteFragment.this.startActivity(i);
						} catch (Exception e)
						{
							Logger.debug(TAG, e.getMessage());
						}
					}
				}
			}
		});

		backButton.setOnClickListener(this);

        mListView.startLoadMore();
	}

	private void stop()
	{
		// This cancels and clears a task that is not yet cancelled, and start()
		// replaces the reference either way.
		if (taskAsyn != null && !taskAsyn.isCancelled())
		{
			taskAsyn.cancel(true);
			taskAsyn = null;
		}
	}

	private void start()
	{
		stop();
		taskAsyn = new BaseAsyn(getActivity());
		taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener()
		{

			@Override
			public Object doInBackground()
			{
				// The group is fixed at 3 here; a null return from the DAO leaves the list
				// unchanged in onPostExecute.
				return WebsiteDAO.getServerPOIList(startID, 3);
			}

			@Override
			public void onPostExecute(Object result)
			{
				try
				{
					mListView.stopRefresh();
					mListView.stopLoadMore();
					
					// A null result appends nothing, but both indicators are already stopped, so
					// the list can request again.
					if (result != null)
					{
						dataList.addAll((List<WebsiteBO>) result);
						adapter.setData(dataList);
						adapter.notifyDataSetChanged();
					}
					
					// Rows with ids 4, 7 and 9 make the next request start after 9; with no rows
					// at all the cursor goes back to 0.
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
