/*
 * Shows one news or law article's HTML body in a WebView. onCreate sets up the views, then
 * setContents reads a serialized HomeNewsBO from the "newsid" intent extra, fills the title, time
 * and like label, and calls initWebView. initWebView configures the WebView and starts
 * GetNewsContentTask, which fetches the article's JSON off the UI thread, parses it with Gson and
 * loads its content. initViews hides the title, time and read-count views, so the text set on them
 * is not displayed.
 */
package cn.com.pelrara.publicinspectcd.law;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.home.HomeNewsBO;
import cn.com.pelrara.publicinspectcd.home.HomeNewsDAO;
import cn.com.pelrara.publicinspectcd.home.NewsDetailsJsonBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.netaccess.HttpClient;

import com.google.gson.Gson;

/**
 * 新闻详情
 */
public class LawDetailActivity extends BaseActivity {

	/** web页面中，资源加载的基地址 */
	public static final String BASE_PATH = "http://www.city-portal.example/";
	
	/**
	 * The article id is appended to this prefix, and the result is passed through SysConfig.getURL
	 * before the request.
	 */
	private static final String URL = "http://www.city-portal.example/data/json/news-detail.jsp?id=";

	private static String TAG = "[NewsDetailActivity]";

	private HomeNewsBO curNews;
	private TextView newsTitle, newsTime,newsReadCount;
	private Button backButton,goodInfoButton;
	private int newsId;
	private WebView mWebView;
	private WebSettings webSettings;
	/**
	 * Set from HomeNewsDAO only when SysConfig.isDBdata() is true, and otherwise stays false.
	 */
	private boolean giveGood=false;
	private String human;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawdetailfragment);
		initViews();
		setContents();
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		newsTitle = (TextView) findViewById(R.id.info_views_head_title);
		newsTime = (TextView) findViewById(R.id.info_views_head_time);
		mWebView = (WebView) findViewById(R.id.webView);
		backButton = (Button) findViewById(R.id.info_news_backButton);
		goodInfoButton = (Button)findViewById(R.id.news_good_info_button);
		newsReadCount = (TextView) findViewById(R.id.news_read_count);
		newsTitle.setVisibility(View.GONE);
		newsReadCount.setVisibility(View.GONE);
		newsTime.setVisibility(View.GONE);
	}

	private void setContents() {
		// Stays -1 whenever the intent, its extra or its id is rejected below.
		newsId = -1;
		// Any exception from the lookups or the views is caught at the end and only logged,
		// leaving the screen partly filled.
		try {
			Intent intent = getIntent();
			if (intent != null) {
				curNews = (HomeNewsBO) intent.getSerializableExtra("newsid");
				// An id of 0 passes this check but fails the > 0 check below, so the current user
				// is still looked up but no text or page is loaded.
				if (curNews == null || curNews.getViewsId() < 0) {
					return;
				}
				InfoPersonalDAO dao = new InfoPersonalDAO();
				this.human=dao.queryCurinfoPersonal().getTelPhone();
				newsId = curNews.getViewsId();
				if (SysConfig.isDBdata()){
					giveGood=HomeNewsDAO.isSetNewsGood(newsId);
				}
				if (curNews != null && curNews.getViewsId() > 0) {
					newsTitle.setText(curNews.getTitle());
					newsTime.setText("发布时间：" + HomeNewsDAO.getNeedTime(curNews.getCreateTime()));
					initWebView(newsId);
					// For example, a count of 3 shows "赞(3)", and a count of zero or less shows
					// plain "赞".
					if (curNews.getGoodCount()>0){
						goodInfoButton.setText(String.format("赞(%d)", curNews.getGoodCount()));
					}else{
						goodInfoButton.setText("赞");
					}
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView(int newsId) {
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setSupportZoom(true);
		mWebView.setBackgroundColor(0);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// newsId becomes params[0] in doInBackground.
		new GetNewsContentTask().execute(newsId);
		
	}

	/**
	 * 解析json数据
	 * */
	class GetNewsContentTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			HttpClient httpClient = new HttpClient();
			// For id 42, the request goes to SysConfig.getURL(URL + "42").
			return httpClient.get(SysConfig.getURL(URL + params[0]));
		}

		@Override
		protected void onPostExecute(Object result) {
			String jsonString = result.toString();
			// An empty response body is reported to the user as a network failure.
			if(jsonString==null||"".equals(jsonString)){
				Toast.makeText(LawDetailActivity.this, "网络连接失败!", Toast.LENGTH_SHORT).show();
			}else{
			
				Gson gson = new Gson();
				NewsDetailsJsonBO bean = null;
				try {
					// A parse failure is logged and leaves bean null, which the next check handles
					// with the same failure toast.
					bean = gson.fromJson(jsonString, NewsDetailsJsonBO.class);
				} catch (Exception e) {
					Logger.error(TAG, e.getMessage());
				}
				if (bean == null || bean.getDataDetail() == null) {
					Toast.makeText(LawDetailActivity.this, "网络连接失败!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The viewport meta and styles cap image and body width at the screen width, so
				// wide article content scales down instead of overflowing.
				String sHead = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>";
				// BASE_PATH is used to resolve relative resource links inside the article HTML.
				mWebView.loadDataWithBaseURL(BASE_PATH, sHead + bean.getDataDetail().getContent(), "text/html", "utf-8", null);
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Clicked links open inside this same WebView instead of leaving the app, and
			// returning true marks the navigation as handled here.
			view.loadUrl(url);

			return true;
		}
	}

}
