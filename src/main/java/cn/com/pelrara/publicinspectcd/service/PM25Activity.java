/*
 * Shows an air quality web page inside the app after hiding its header and footer. initData starts
 * an AsyncTask whose background step, fetchWeb, downloads the page and rewrites two div tags so
 * they are hidden. onPostExecute then either shows the failure text, for a null result, or loads
 * the edited HTML into the WebView. The progress widget is visible while the task runs, and
 * onDestroy cancels the task.
 */
package cn.com.pelrara.publicinspectcd.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.ParserTool;
import cn.com.pelrara.publicinspectcd.util.ReadPageByURL;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

public class PM25Activity extends Activity {
	/**
	 * Page address; it is passed through SysConfig.getURL before the download.
	 */
	private String url = "http://m.cnpm25.cn/pm/nanchang.html";  //空气质量页面地址
	private static final String TAG = "[IntroArticleActivity]";
	private ViewGroup view;
	private Button backButton;
	private ProgressBarWithText overTimeText;
	private TextView dataFailText;
	private WebView webView;
	private AsyncTask<Void, Void, String> asyTAsk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm25_activity);
		initViews();
		initData();
	}

	private void initViews() {
		view = (ViewGroup) findViewById(R.id.pm25_top);
		backButton = (Button) findViewById(R.id.pm25_backButton);
		overTimeText = (ProgressBarWithText) findViewById(R.id.pm25_overtimepross);
		dataFailText = (TextView) findViewById(R.id.pm25_data_fail);
		webView = (WebView) findViewById(R.id.pm25_webview);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initData() {
		asyTAsk = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				// Both callbacks already run on the UI thread; posting to view only queues the
				// visibility change behind pending view work.
				view.post(new Runnable() {
					@Override
					public void run() {
						overTimeText.setVisibility(View.VISIBLE);  //代表视图可见
					}
				});
			}

			@Override
			protected void onPostExecute(final String result) {
				view.post(new Runnable() {

					@Override
					public void run() {
						overTimeText.setVisibility(View.GONE);
						if (result == null) {
							dataFailText.setVisibility(View.VISIBLE);
						} else {
							overTimeText.setVisibility(View.GONE);
							dataFailText.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);					
							// The base URL lets relative links, styles and images in the
							// downloaded HTML resolve against the site the page came from.
							webView.loadDataWithBaseURL("http://m.cnpm25.cn/", result, "text/html", "utf-8", null);
						}
					}
				});
			}

			@Override
			protected String doInBackground(Void... params) {
				return fetchWeb();
			}
		};
		asyTAsk.execute();	 			
	}
	private String fetchWeb() {
		String result = null;
		try {
			// Any exception becomes null, so the UI shows the failure text instead of crashing.
			result = ReadPageByURL.getPage(SysConfig.getURL(url));
			if(result != null){
				// Adds an inline display:none to the page's top and footer divs. The match is
				// literal, so a different class attribute on the page leaves them visible.
				result = ParserTool.replace("<div class=\"top \">", "<div class=\"top \" style=\"display:none;\">", result);
				result = ParserTool.replace("<div class=\"footer\">", "<div class=\"footer\" style=\"display:none;\">", result);
			}
		} catch (Exception e) {
			Logger.warn(TAG, e.toString());
			result = null;
		}
		return result;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts a download that is still running, and AsyncTask then skips
		// onPostExecute, so the destroyed views are not touched.
		if (asyTAsk != null) {
			asyTAsk.cancel(true);
			asyTAsk = null;
		}

	}	
}
