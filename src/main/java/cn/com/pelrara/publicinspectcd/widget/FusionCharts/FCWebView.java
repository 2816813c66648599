/*
 * Keeps a shared pool of configured WebViews so chart views can borrow one instead of building a
 * new one each time. getWebView takes a pooled view, rebinds its MutableContextWrapper to the
 * caller's context and installs the given clients. When the pool is empty, it creates a new view
 * with JavaScript and plugins on and zoom and scrollbars off. release detaches the view, clears
 * its clients, points its wrapper back at the application context, and either pools it or destroys
 * it. Both methods hold the webviewPool lock while they work.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

class FCWebView extends WebView
{
	/**
	 * getWebView and release touch this list only while holding its lock.
	 */
	public static List<WebView> webviewPool = new ArrayList<WebView>();
	/**
	 * Pool cap checked in release: a view is kept while the pool holds SIZE or fewer, so with 4
	 * pooled a fifth is still added, and only a release at 5 destroys the view.
	 */
	public static final int SIZE = 4;

	/**
	 * Hands out the view at index 0 first; a new FCWebView is created only when the pool is empty.
	 */
	public static WebView getWebView(Context context, WebViewClient wvc, WebChromeClient wcc)
	{
		synchronized(webviewPool)
		{
			WebView ret = null;
			if(webviewPool.size()>0)
			{
				Log.d("FCWebView","Require webview: cache");
				ret = webviewPool.remove(0);
				// When the view carries a MutableContextWrapper, its base is swapped to the
				// caller's context so the view runs under its new owner.
				if(ret.getContext() instanceof MutableContextWrapper)
					((MutableContextWrapper)ret.getContext()).setBaseContext(context);
				ret.setWebViewClient(wvc);
				ret.setWebChromeClient(wcc);
			}
			else
			{
				Log.d("FCWebView","Require webview: new");
				// Wrapping the context lets a later borrower or release swap the base context
				// without recreating the view.
				ret = new FCWebView(new MutableContextWrapper(context));
				ret.setSoundEffectsEnabled(false);
				WebSettings sets = ret.getSettings();
	            sets.setJavaScriptEnabled(true);
	            sets.setPluginState(WebSettings.PluginState.ON);
	            sets.setSupportZoom(false);
	            sets.setBuiltInZoomControls(false);
	            ret.setVerticalScrollBarEnabled(false);
	            ret.setHorizontalScrollBarEnabled(false);
	            ret.setWebViewClient(wvc);
	            ret.setWebChromeClient(wcc);
	            
			}
			return ret;
		}
	}
	
	/**
	 * Null is ignored. The view is removed from its parent before pooling, because a view that
	 * still has a parent can't be added to another layout.
	 */
	public static void release(WebView webview)
	{
		if(webview != null)
		{
			synchronized (webviewPool) {
				webview.setWebChromeClient(null);
				webview.setWebViewClient(null);
				// Rebasing onto the application context drops the wrapper's reference to the last
				// borrower's context while the view sits in the pool.
				if(webview.getContext() instanceof MutableContextWrapper)
					((MutableContextWrapper)webview.getContext()).setBaseContext(webview.getContext().getApplicationContext());
				if(webview.getParent() != null)
				{
					((ViewGroup)webview.getParent()).removeView(webview);
					webview.removeAllViews();
				}
				if(webviewPool.size()>SIZE)
				{
					webview.destroy();
				}
				else
				{
					webviewPool.add(webview);
				}
				Log.d("FCWebView","Size of pool: "+webviewPool.size());
			}
		}
	}
	
	/**
	 * When true, onTouchEvent returns false without running WebView handling, so taps go back to
	 * the parent; when false, the WebView handles touches normally.
	 */
	private boolean clickable = false;
	
	private FCWebView(Context context) {
		super(context);
	}
	private FCWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private FCWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(clickable)
			return false;
		return super.onTouchEvent(ev);
	}
	/**
	 * Only this field changes; the base View's clickable state is left as it was.
	 */
	public void setClickable(boolean clickable)
	{
		this.clickable = clickable;
	}
	public boolean isClickable()
	{
		return this.clickable;
	}
}
