/*
 * Lists either city-management news or laws and regulations, depending on the "typeid" extra.
 * setContents sets the title and runs an AsyncTask that loads the first 10 items, either from the
 * local database or from the server. onPostExecute writes the result to the cache, picks one of
 * three states (failed, empty, or loaded) and, only when items exist, sets the total count and
 * binds a NewsListAdapter. Tapping a row opens that item's URL through WebViewUtils. The task is
 * cancelled in onDestroy.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.WebViewUtils;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 新闻动态/法律法规列表
 * 
 **/
public class NewsListActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Intent extra key for the news type: 0 means news updates, and any other value shows the laws
	 * and regulations title.
	 */
	public static String ChengduNewsType = "typeid";

	private Button backButton;

	private TextView newsDataFailText; // 加载新闻失败文本

	private ListView newsList; // 新闻列表

	/**
	 * Starts as an empty list. It becomes null on a failed load and a copy of the result on a
	 * non-empty load; the status text and the adapter both depend on this state.
	 */
	private ArrayList<HomeNewsBO> curNeedLoadNews = new ArrayList<HomeNewsBO>();

	private ProgressBarWithText overTimeText; // 加载超时提示

	private ViewGroup view; // 根布局

	private NewsListAdapter newsListAdapter;

	private StepLoadListView newsStepListView; // 新闻分页listView

	private int chengduNewsTypeID = 0;// 新闻类型 默认为新闻动态

	private AsyncTask<Void, Void, Hashtable<String, Object>> newsAsyTAsk; // 异步加载

	private TextView title;

	private String TAG = "[NewsListActivity]";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslistfragment);
		initViews();
		setContents();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Cancels the in-flight load so its callbacks do not touch views of a destroyed activity.
		if (newsAsyTAsk != null)
		{
			newsAsyTAsk.cancel(true);
			newsAsyTAsk = null;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void initViews()
	{
		backButton = (Button) findViewById(R.id.info_news_backButton);
		newsList = (ListView) findViewById(R.id.info_news_list);
		overTimeText = (ProgressBarWithText) findViewById(R.id.news_list_data_overtimepross);
		view = (ViewGroup) findViewById(R.id.news_list_top);
		newsDataFailText = (TextView) findViewById(R.id.news_load_data_fail);
		newsStepListView = (StepLoadListView) findViewById(R.id.news_list_listview);
		newsStepListView.getListView().setDivider(getResources().getDrawable(R.drawable.news_list_divide));
		newsStepListView.getListView().setDividerHeight(PublicInspectApp.dip2px(2));
		title = (TextView) findViewById(R.id.news_edit_text);
	}

	private void setContents()
	{

		/* 获取传递的新闻类型 */
		chengduNewsTypeID = getIntent().getIntExtra(ChengduNewsType, 0);
		if (chengduNewsTypeID == 0)
		{
			title.setText("城管动态");
		}
		else
		{
			title.setText("法律法规");
		}

		newsAsyTAsk = new AsyncTask<Void, Void, Hashtable<String, Object>>()
		{

			@Override
			protected void onPreExecute()
			{
				// Posted to the root view's message queue, so the loading indicator is shown after
				// the task starts.
				view.post(new Runnable()
				{

					@Override
					public void run()
					{
						overTimeText.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			protected void onPostExecute(Hashtable<String, Object> results)
			{
				// The DAO result map carries a Boolean "bPass" flag and, on success, an ArrayList
				// under "result".
				boolean bPass = (Boolean) results.get("bPass");
				if (bPass)
				{
					ArrayList<HomeNewsBO> result = (ArrayList<HomeNewsBO>) results.get("result");
					// 写缓存
					HomeNewsDAO.writeTimesCache(result);
					if (null != result && result.size() > 0)
					{
						// Shallow copy: the list is new, but it holds the same HomeNewsBO objects.
						curNeedLoadNews = (ArrayList<HomeNewsBO>) result.clone();
					}
				}
				else
				{
					// A null list marks a failed load. A successful but empty result keeps the
					// initial empty list, which shows "数据为空" instead.
					curNeedLoadNews = null;
				}

				view.post(new Runnable()
				{

					@Override
					public void run()
					{
						overTimeText.setVisibility(View.GONE);
						if (curNeedLoadNews == null) // 数据加载失败
						{
							newsDataFailText.setText("数据加载失败");
							newsDataFailText.setVisibility(View.VISIBLE);
						}
						else if (curNeedLoadNews.size() < 1)
						{
							newsDataFailText.setText("数据为空");
							newsDataFailText.setVisibility(View.VISIBLE);
						}
						else
						{
							newsDataFailText.setVisibility(View.GONE);
						}

					}
				});

				if (null != curNeedLoadNews && curNeedLoadNews.size() > 0)
				{
					// The total comes from HomeNewsDAO and lets the step-load list know how many
					// items exist beyond the first page.
					newsStepListView.setTotalNum(HomeNewsDAO.getTotalNews());
					newsListAdapter = new NewsListAdapter(NewsListActivity.this, curNeedLoadNews);
					newsListAdapter.setOnClickListener(NewsListActivity.this);
					newsStepListView.getListView().setAdapter(newsListAdapter);
				}
			}

			@Override
			protected Hashtable<String, Object> doInBackground(Void... params)
			{
				Hashtable<String, Object> results;
				// Local mode loads 10 items from the database and ignores the type. Otherwise the
				// server is asked for this type, page 1, 10 items.
				if (SysConfig.isDBdata())
				{
					results = new HomeNewsDAO().getLearNews(10);
				}
				else
				{
					results = new HomeNewsDAO().getNewsFromServivce(chengduNewsTypeID, 1, 10);
				}
				return results;
			}
		};

		newsAsyTAsk.execute();

	}

	@Override
	public void onClick(View v)
	{
		// The row's tag is the HomeNewsBO set by NewsListAdapter.getView.
		HomeNewsBO newsbo = (HomeNewsBO) v.getTag();
		WebViewUtils.gotoWebPage(this, newsbo.getUrl(), newsbo.getTitle());
	}
}
