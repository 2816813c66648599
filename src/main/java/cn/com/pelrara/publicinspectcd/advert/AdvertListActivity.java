/*
 * Shows a list of adverts and opens the detail screen for the one tapped. onCreate sets the
 * layout, finds the views and builds the title bar; initData then waits one second, fetches the
 * first 30 adverts on a worker thread and hands them back to the UI thread, where they become
 * advertList and the NoticeAdapter's data. Row clicks and clicks inside a row's media grid both
 * look up advertList by row position and send that AdvertBO as the "advert" extra to
 * AdvertShowActivity. The title bar's right button opens AdvertAddActivity.
 */
package cn.com.pelrara.publicinspectcd.advert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.advert.adapter.AdMediaAdapter;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.widget.XGridView;

import java.util.List;

/**
 * 广告界面
 *
 */
public class AdvertListActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG = "[NoticeListActivity]";
	private ListView listView;
	private ProgressBarWithText newsImageProgressView;
	private int item = 0;
	/**
	 * Set only on the UI thread once loading ends; it is null until then and stays null after a
	 * failed load, and the adapter holds this same list reference.
	 */
	private List<AdvertBO> advertList; //广告信息集合
	private int pageType = 0;
	private String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert_list);
		initViews();
		Intent intent = this.getIntent();
		title = "广告";
		// buildTitle looks up its views in the layout set above, so it must come after
		// setContentView.
		buildTitle(title, true, "");
		initData();
		initListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_notice);
		newsImageProgressView = (ProgressBarWithText) findViewById(R.id.news_data_overtimepross);
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		newsImageProgressView.setVisibility(View.VISIBLE);
		// The progress view stays visible through the one-second delay and the network call, and
		// is hidden only after the adapter is set.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list is fetched off the main thread and shown back on it.
				new Thread() {
					public void run() {
						//获取列表数据
						AdvertDAO dao=new AdvertDAO();
						// Always asks for the first page of 30 records; a null result shows as an
						// empty list because the adapter counts null as zero rows.
						final List<AdvertBO> rows = AdvertDAO.getAdvertListData(1, 30);
						// Views may only be touched on the main thread, so the result is stored
						// and bound there.
						runOnUiThread(new Runnable() {
							public void run() {
								advertList = rows;
								NoticeAdapter adapter = new NoticeAdapter(advertList, AdvertListActivity.this);
								listView.setAdapter(adapter);
								newsImageProgressView.setVisibility(View.GONE);
							}
						});
					}
				}.start();
			}
		}, 1000);
	}
	
	private void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Positions come from an adapter built on this same list, so the index is in range
				// once rows are shown.
				AdvertBO newsBo = advertList.get(position);
				Intent addIntent = new Intent(AdvertListActivity.this, AdvertShowActivity.class);
				addIntent.putExtra("advert", newsBo);
				startActivity(addIntent);
			}
		});
	}
	

	public void buildTitle(String title, boolean isShowBack, String backTitle) {
		TextView txt_title = (TextView) findViewById(R.id.config_title);
		Button btn_back = (Button) findViewById(R.id.config_back);
		txt_title.setText(title);
		Button btn_rightbtn = (Button) findViewById(R.id.config_title_right_btn);
		if (isShowBack) {
			btn_back.setVisibility(View.VISIBLE);
			btn_back.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();// 返回
				}
			});
		} else {
			btn_back.setVisibility(View.GONE);
		}
		// The right-hand title button opens the screen for adding a new advert.
		btn_rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//新增广告
				Intent intent = new Intent();
				intent.setClass(AdvertListActivity.this, AdvertAddActivity.class);
				startActivity(intent);
				
			}
		});
	}
	
	
	

	
	@Override
	public void onClick(View v) {
	}

	class NoticeAdapter extends BaseAdapter {

		private List<AdvertBO> list;
		private Context context;

		public NoticeAdapter(List<AdvertBO> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows, so getItem and getView are never called for it.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder itemHolder = null;
			// A row is inflated only when no recycled view is given; recycled rows reuse the
			// ItemHolder stored in their tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_advert_listview_item, null);
				itemHolder = new ItemHolder();
				itemHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl_advert);
				itemHolder.tv_notice = (TextView)convertView.findViewById(R.id.tv_advert);
				itemHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				itemHolder.grid_media = (XGridView) convertView.findViewById(R.id.img_gallery);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			itemHolder.tv_notice.setText(list.get(position).getTitle());
			itemHolder.tv_content.setText(list.get(position).getContent());
			
			 AdvertBO adbo=list.get(position);
			// The media grid shows only when the advert has at least one media item; a new
			// AdMediaAdapter is built on every bind so a recycled row never keeps another advert's
			// images.
			if(list.get(position).getAllMediaList().size()>0){
				itemHolder.grid_media.setVisibility(View.VISIBLE);
			}else{
				itemHolder.grid_media.setVisibility(View.GONE);
			}
			// The grid is non-clickable and disabled, with a transparent selector, so it shows no
			// press highlight.
			itemHolder.grid_media.setClickable(false);
			itemHolder.grid_media.setPressed(false);
			itemHolder.grid_media.setEnabled(false);
			 AdMediaAdapter adapter=new AdMediaAdapter(context,adbo,R.drawable.pic_loading_mini);
			itemHolder.grid_media.setAdapter(adapter);
			itemHolder.grid_media.setSelector(new ColorDrawable(Color.TRANSPARENT));
			itemHolder.grid_media.setTag(adbo);
			// The listener keeps this row's position, so a tap anywhere in the grid opens the
			// row's advert, whichever image was hit.
			itemHolder.grid_media.setOnItemClickListener(new ItemOnClickListener(position));
			return convertView;
		}
		
		
		class ItemOnClickListener implements  AdapterView.OnItemClickListener {
			int parentPosition = -1;

			public ItemOnClickListener(int parentPosition){
				this.parentPosition = parentPosition;
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AdvertBO newsBo = advertList.get(parentPosition);
				Intent addIntent = new Intent(AdvertListActivity.this, AdvertShowActivity.class);
				addIntent.putExtra("advert", newsBo);
				startActivity(addIntent);
			}
			
		}

		class ItemHolder {
			public RelativeLayout rl; // 总布局
			public TextView tv_notice, tv_content;
			public XGridView grid_media;
		}
	}

}
