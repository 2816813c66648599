/*
 * Shows the operation manual as a web page: onCreate inflates the layout, sets the title and
 * back-button entry, and starts loading help/help.html from the configured server into a
 * ProgressWebView. onCreateView then returns that same prebuilt view.
 */
package cn.com.pelrara.publicinspectcd.website;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.widget.ProgressWebView;

/**
 * 操作帮助手册
 * @ClassName: OperationWebFragment
 */
public class OperationWebFragment extends BaseFragment {

	private String TAG = "[OperationWebFragment]";
	private ProgressWebView webView;//内嵌的web控件
	
	ViewGroup mViewGroup = null;// 主view
	private String webUrl = "";//连接地址
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The view is built here rather than in onCreateView, so the page starts loading as soon
		// as the fragment is created. onCreateView only hands back this one instance.
		mViewGroup = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.operation_web_fragment, null); 
		buildTitle("操作手册", MainActivity.getBtnBack(MainFunctionBtnBO.OPERATION), mViewGroup,
				R.id.news_edit_text, R.id.back);

		getMainActivity().addBackButton(
				new MainActivity.BackButtonBO("操作手册", null));
		
        webView = (ProgressWebView) mViewGroup.findViewById(R.id.webView);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Caching is turned off, so each visit fetches the help page from the server again.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webUrl = SysConfig.getServerURL() + "/help/help.html";
		try {
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			webView.setWebViewClient(new WebViewClient());
			if (webUrl != null && !webUrl.equals("")) {
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl(webUrl);
			}
		} catch (Exception e) {
			Logger.error(TAG, "加载页面时发生异常！" + webUrl + e.getMessage(), e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		return mViewGroup;
	}
}
