/*
 * Shows one advert's details from the AdvertBO passed in the "advert" intent extra: its title in a
 * TextView, its content rendered as HTML in a WebView, and a vertical column of images below.
 * addView builds that column with one ImageView per media item, loading each through ImageLoader
 * or showing a fixed picture when the item's HTTP path is empty. When the extra is missing nothing
 * is filled in, though the title bar is still built.
 */
package cn.com.pelrara.publicinspectcd.advert;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.cache.ImageLoader;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;

public class AdvertShowActivity extends BaseActivity implements View.OnClickListener {
	
	private static String TAG = "[AdvertShowActivity]";
	private ScrollView sl_view;//滚动视图
	private WebView wv;//web视图
	private TextView tvtitle;
	private ListView lv_imgs;
	
	private LinearLayout ll_imgs;
	private ProgressBarWithText newsImageProgressView;
	private String title = "";
	private AdvertBO advert;//广告信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advert_show);
		initViews();
		initData();
		title = "广告详情";
		buildTitle(title, true, "");

		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 初始化界面控件 */
	private void initViews() {
		sl_view = (ScrollView) findViewById(R.id.sl_view);
		wv = (WebView) findViewById(R.id.web_content);
		tvtitle=(TextView) findViewById(R.id.tv_title);
		lv_imgs=(ListView) findViewById(R.id.lv_imgs);
		ll_imgs=(LinearLayout) findViewById(R.id.ll_imgs);
		newsImageProgressView = (ProgressBarWithText) findViewById(R.id.pross);
	}

	/** 初始化界面数据 */
	private void initData() {
		// getSerializableExtra pairs with the putExtra in the list screen; a missing extra leaves
		// every content view empty.
		advert = (AdvertBO)getIntent().getSerializableExtra("advert");
		if (advert != null) {
			tvtitle.setText(advert.getTitle());
			wv.getSettings().setDefaultTextEncodingName("UTF -8");
			// The content is loaded as HTML text with a null base URL rather than fetched from an
			// address.
			wv.loadDataWithBaseURL(null, advert.getContent(), "text/html", "UTF-8", null);
			// 动态创建View加入LinearLayout
			ll_imgs.addView(
					addView()
					);
		}
	}
	
	/**
	 * 添加控件
	 * @return
	 */
	private View addView()
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Each image is the screen width minus 20 dip wide and two thirds of that tall; if the
		// width comes to 1020 px, the height is (int)(1020*2/3) = 680 px. All the images share
		// this one params object.
		ViewGroup.LayoutParams imageParams = new LinearLayout.LayoutParams(PublicInspectApp.getScreenWidth() - PublicInspectApp.dip2px(20),((int) ((PublicInspectApp.getScreenWidth() - PublicInspectApp.dip2px(20))*(2d/3))));
		int count = 0;
		for (MultimediaBO b : advert.getAllMediaList()) {
			ImageView imgView = new ImageView(this);
			// Ids run 0, 1, 2 and so on in media-list order.
			imgView.setId(count);
			imgView.setLayoutParams(imageParams);
			// Only an empty string counts as no path; any other value, null included, goes to
			// ImageLoader, with img_loading shown while loading and img_load_fail on failure.
			if("".equals(b.getHttpPath())){
				imgView.setBackgroundResource(R.drawable.pic_no_news);
			}
			else{
			ImageLoader.getInstance().load(imgView, R.drawable.img_loading, b.getHttpPath(), b.getFile(), R.drawable.img_load_fail);
			}
			count++;
			ll.addView(imgView);
		}
		return ll;
	}
	

	public void buildTitle(String title, boolean isShowBack, String backTitle) {
		TextView txt_title = (TextView) findViewById(R.id.config_title);
		Button btn_back = (Button) findViewById(R.id.config_back);
		txt_title.setText(title);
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	
	
	@Override
	public void onClick(View v) {
	}

}
