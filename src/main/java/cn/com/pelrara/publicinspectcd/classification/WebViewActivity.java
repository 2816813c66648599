package cn.com.pelrara.publicinspectcd.classification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.ProgressWebView;

/**
 * 网页浏览Activity
 * 
 */
public class WebViewActivity extends Activity {
	public static final String WEBURL = "webUrl";
	public static final String WEBTITLE = "webTitle";
	private String TAG = "[WebViewActivity]";
	private String webUrl = "";
	private String webTitle = "";
	private TextView tv_webTitle;
	private Button btnBack;
	private ProgressWebView webView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		btnBack = (Button) findViewById(R.id.webview_title_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_webTitle = (TextView) findViewById(R.id.webview_title_txt);
		webView = (ProgressWebView) findViewById(R.id.webView);

		Intent intent = getIntent();
		webUrl = intent.getStringExtra(WebViewActivity.WEBURL);
		webTitle = intent.getStringExtra(WebViewActivity.WEBTITLE);
		if (webUrl != null && webUrl.indexOf("http://") == -1 && webUrl.indexOf("https://") == -1) {
			webUrl = "http://" + webUrl;
		}
		try {
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			webView.setWebViewClient(new WebViewClient());
			if (webTitle != null && !"".equals(webTitle))
				tv_webTitle.setText(webTitle);
			else
				tv_webTitle.setText("网页浏览");
			if (webUrl != null && !webUrl.equals("")) {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(webUrl);
			}
		} catch (Exception e) {
			// Any failure while setting up or loading is logged together with the URL and then
			// swallowed, so the activity stays open with whatever was already shown.
			Logger.error(TAG, "加载页面时发生异常！" + webUrl + e.getMessage(), e);
		}
	}

}
