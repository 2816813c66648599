/*
 * Hosts a pooled webview that loads a local FusionCharts.html page and draws a chart by running
 * its showChart script with the data helper's text. onResume borrows the webview and starts
 * loading; onPause and onDetachedFromWindow blank it and return it to FCWebView's pool, and
 * findAndSet applies either call to a view tree. Drawing needs the page loaded (isLoaded), a show
 * request (isShow) and data; onPageFinished schedules tryShow one second after load. A progress
 * bar or empty-data text sits centred meanwhile, and taps on MSColumn3D charts map to a group and
 * bar.
 */
package cn.com.pelrara.publicinspectcd.widget.FusionCharts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FusionCharts extends RelativeLayout{
	private static final String TAG = "[FusionCharts]";
	public static final String LINK_PERFIX = "chartclick/";
	public static final String LINK_SPLIT = "/";
	/**
	 * Chart type names passed to showChart; below SDK 11 each becomes Charts/<type>.swf instead.
	 */
	public static final String TYPE_Line   		     = "Line";
	public static final String TYPE_MSLine   		 = "MSLine";
	public static final String TYPE_Bar2D   		 = "Bar2D";
	public static final String TYPE_Pie2D   		 = "Pie2D";
	public static final String TYPE_Pie3D   		 = "Pie3D";
	public static final String TYPE_MSColumn2D 		 = "MSColumn2D";
	public static final String TYPE_MSColumn3D       = "MSColumn3D";
	public static final String TYPE_Column3D         = "Column3D";
	public static final String TYPE_AngularGauge     = "AngularGauge";
	public static final String TYPE_StackedColumn3D  = "StackedColumn3D";
	public static final String TYPE_ScrollColumn2D   = "ScrollColumn2D";
	public static final String TYPE_ScrollLine2D     = "ScrollLine2D";
	
	private static final int SCREENWIDTH = PublicInspectApp.getScreenWidth();
	/**
	 * Devices with an SDK below this use the Flash asset folder and .swf charts.
	 */
	private static final int JSMINSDK = 11;
	private static String[] dataFilename = new String[] {"qeypdata.xml","qeypdata.json"};
	private static String[] mimeType = new String[] {"application/xml","application/json"};
	/**
	 * Asset folder for the chart page and data templates: SDK 10 gives FusionCharts-flash/, SDK 11
	 * or later gives FusionCharts/.
	 */
	public static String getPath()
	{
		return "FusionCharts" + (PublicInspectApp.getAndroidSDKVersion() < JSMINSDK ? "-flash" : "") + "/";
	}
	public FusionChartsDataHelper data;
	private FCWebView webview;
	/**
	 * Chart size in dp; 0 means fill the parent, and when drawing, the view's current pixel size
	 * is used instead.
	 */
	private int width,height;
	/**
	 * Group count and bars per group, copied from the data in setData; the tap mapping runs only
	 * when both are above zero.
	 */
	private int nRow,nCol;
	/**
	 * True once FusionCharts.html has finished loading; showBlank clears it before each reload.
	 */
	private boolean isLoaded;
	/**
	 * 1 for JSON data, 0 for XML, passed to showChart as its last argument.
	 */
	private int isJson;
	/**
	 * Set by show and cleared by showTextTip; reShow and onResume draw only while it is true.
	 */
	private boolean isShow = false;
	private String type;
	private static final String js_path = "javascript:";
	private OnChartClick onChartClick;
	private TextView textTip;
	private ProgressBarWithText pb;
	/**
	 * Pending delayed tryShow posted by onPageFinished, kept so a later page load can cancel it.
	 */
	public Runnable showcharRunnable;
	/**
	 * True until the first onResume, which stops that first resume from showing the empty-data
	 * text.
	 */
	private boolean isNew;
	/**
	 * Move events are always consumed, so the page never sees drags; for an MSColumn3D chart with
	 * groups and bars, a short tap inside the plot becomes onLocalChartClick.
	 */
	private OnTouchListener webviewTouchListener = new OnTouchListener(){
		float sx,sy;
		final float margin_left = 20;
		final float margin_right = 30;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Positions are divided by density so they compare with the dp sizes and margins
			// below.
			float density = v.getResources().getDisplayMetrics().density;
			float width = FusionCharts.this.width > 0 ? FusionCharts.this.width : v.getWidth() / density;
			float height = FusionCharts.this.height > 0 ? FusionCharts.this.height : v.getHeight() / density;
			if(type!=null&&type.equals(FusionCharts.TYPE_MSColumn3D)&&nRow>0&&nCol>0)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					sx = event.getX() / density;sy = event.getY() / density;
					// Taps within 20 dp of the left, 30 dp of the right, 16 dp of the top or 80 dp
					// of the bottom are outside the plot; sx=-1 makes the UP handler ignore them.
					if(sx<=margin_left||sx>=width-margin_right||sy<=16||sy>=height-80)
					{
						sx=sy=-1;
						return false;
					}
					return true;
				}
				else if (event.getAction()==MotionEvent.ACTION_UP)
				{
					// A tap counts only if the finger moved under 3 dp in both directions since
					// DOWN.
					if(sx>0 && Math.abs(sx - event.getX() / density)<3  && Math.abs(sy - event.getY() / density)<3 )
					{
						// Bars plus one gap slot between groups share the plot width (width minus
						// 50 dp). Example: width 350 with 2 groups of 3 bars gives 7 slots of
						// about 42.9 dp; a tap at x 200 is 180 dp into the plot, slot 4, so group
						// 1 bar 0, while slot 3 is the gap.
						float margin_total = 50, cwidth = (width - margin_total) / (nRow*nCol+nRow-1);
						int id = -1;
						sx -= margin_left;
						// Above 90 dp per slot, bars are capped at 90 dp and the spare width
						// becomes blank space, placed according to the group count.
						if(cwidth > 90)
						{
							cwidth = 90;
							float barwidth = cwidth*nCol;
							if(nRow ==1)
							{
								//中间位置
								sx -= (width - margin_total - barwidth)/2;
								// A tap left of the centred bars leaves sx negative, so floor
								// gives a negative id that the id>=0 check drops.
								if(sx<barwidth)
									id =(int) Math.floor(sx/cwidth);
							}
							else if(nRow ==2)
							{
								// Two groups get three equal blanks, before, between and after;
								// the second group's ids start at nCol+1 to match the gap-slot
								// numbering.
								float blankwidth = (width - margin_total - 2*barwidth)/3;
								if(sx>blankwidth && sx < blankwidth+barwidth)
								{
									id =(int) Math.floor((sx-blankwidth)/cwidth);
								}
								else if(sx>2*blankwidth+barwidth && sx < (blankwidth+barwidth)*2)
								{
									id =(nCol+1) + (int) Math.floor((sx-2*blankwidth-barwidth)/cwidth);
								}
							}
							else
							{
								// Three or more groups get blanks only between groups, so the
								// first group starts at the plot's left edge.
								float blankwidth = (width - margin_total - nRow*barwidth)/(nRow-1);
								int row = (int) Math.floor(sx/(barwidth+blankwidth));
								sx -= (barwidth+blankwidth)*row;
								if(sx<barwidth)
								{
									id = (nCol+1)*row + (int) Math.floor(sx/cwidth);
								}
							}
						}
						else
						{
							id =(int) Math.floor(sx/cwidth);
						}
						
						if(id>=0)
						{
							// With several groups, remainder nCol is the gap slot and is dropped;
							// otherwise the quotient is the group and the remainder the bar.
							if(id%(nCol + (nRow>1?1:0))<nCol)
							{
								onLocalChartClick(id/(nCol + (nRow>1?1:0)),id%(nCol + (nRow>1?1:0)));
								return true;
							}
						}
					}
				}
			}
			// Unhandled events pass on to the webview, except moves, which are swallowed.
			return  event.getAction()==MotionEvent.ACTION_MOVE;
		}
	};
	public FusionCharts(Context context) {
		super(context);
		init();
	}
	public FusionCharts(Context context,AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	public FusionCharts(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		init();
	}
	
	private FCWebViewClient webviewclient = new FCWebViewClient();
	private FCWebChromeClient webchromeclient = new FCWebChromeClient();
	/**
	 * Sizes are in dp, converted with dip2px; 0 fills the parent. getLayoutParams must already
	 * return params here. A visible tip or progress bar is re-added to recentre it, and re-showing
	 * the progress bar reloads the page through showBlank.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = (height == 0? LayoutParams.FILL_PARENT:PublicInspectApp.dip2px(height));
		params.width = (width == 0? LayoutParams.FILL_PARENT:PublicInspectApp.dip2px(width));
		setLayoutParams(params);
		
		if(this.textTip!=null&&this.textTip.getParent()!=null&&this.textTip.getVisibility()==View.VISIBLE)
			showTextTip();
		if(this.pb!=null&&this.pb.getParent()!=null&&this.pb.getVisibility()==View.VISIBLE)
			showProgressBar(true);
		if(this.webview!=null)
		{
			if(getChartHeight() == 0)
			{
				webview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			}
			else
			{
				webview.setLayoutParams(new RelativeLayout.LayoutParams(PublicInspectApp.dip2px(getChartWidth()),PublicInspectApp.dip2px(getChartHeight())));
			}
		}
		requestLayout();
	}
	public int getChartWidth() {
		return this.width;
	}
	public int getChartHeight() {
		return this.height;
	}
	/**
	 * data must be non-null; its row and column counts feed the tap mapping.
	 */
	public void setData(FusionChartsDataHelper data)
	{
		this.data = data;
		this.nRow = data.getnRows();
		this.nCol = data.getnCols();
	}
	public void setIsJson(boolean isJson) {
		if(isJson)
			this.isJson = 1;
		else
			this.isJson = 0;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType()
	{
		return this.type;
	}
	public void setOnChartClick(OnChartClick onChartClick) {
		this.onChartClick = onChartClick;
	}
	private void init()
	{
		isNew= true;
	}
	/**
	 * Does nothing while a webview is held. Otherwise it borrows one, and either way the page
	 * reloads: a reused view already on FusionCharts.html is reloaded by showBlank, any other view
	 * gets loadUrl, and onPageFinished then schedules drawing.
	 */
	private void initWebview()
	{
		if(webview ==null)
		{
			// The cast relies on the pool handing back FCWebView instances.
			webview =(FCWebView) FCWebView.getWebView(getContext(), webviewclient, webchromeclient);
			webview.setOnTouchListener(webviewTouchListener);
			// Transparent, so whatever lies behind the layout shows while the page is blank.
			webview.setBackgroundColor(0);
			if(getChartHeight() == 0)
			{
				webview.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			}
			else
			{
				webview.setLayoutParams(new RelativeLayout.LayoutParams(PublicInspectApp.dip2px(getChartWidth()),PublicInspectApp.dip2px(getChartHeight())));
			}
			addView(webview);
			showProgressBar(true);
			callWebViewMethod("onResume");
			if(webview.getUrl()!=null && webview.getUrl().contains("FusionCharts.html"))
			{
				isLoaded = true;
				showBlank();
				loadBackground();
			}
			else
			{
				isLoaded = false;
				loadUrl();
			}
		}
	}
	/**
	 * Skipped once the page is loaded, so repeated calls don't restart it.
	 */
	public void loadUrl() {
		if(!isLoaded)
			loadUrl("file:///android_asset/" + getPath() + "FusionCharts.html");
	}
	/**
	 * Draws only when the page is loaded, show was requested and data is set; otherwise a later
	 * onPageFinished or onResume calls again.
	 */
	private synchronized void tryShow()
	{
		if(this.webview!=null)
		{
			if (isLoaded) 
				loadBackground();
			if (isLoaded&& isShow&&this.data!=null) {
				showProgressBar(false);
				hideTextTip();
				// Newlines are removed, then backslashes doubled before quotes are escaped, so a
				// quote's added backslash isn't doubled: a'b\c becomes a\'b\\c inside the
				// single-quoted string.
				String url = js_path + "showChart('"
						+ (PublicInspectApp.getAndroidSDKVersion() < JSMINSDK?"Charts/"+type+".swf":type) + "','" + this.data.toString().replaceAll("\n", "").replace("\\", "\\\\").replace("'", "\\'") + "',"
						+ (width > 0 ? width : getWidth()) + ","
						+ (height > 0 ? height : getHeight()) + ",false,"
						+(isJson ==0?"false":"true")
						+ ");";
				webview.loadUrl(url);
			}
		}
	}
	public void loadBackground()
	{
	}
	public void show()
	{
		// Without data the empty-data text is shown instead, which also clears isShow.
		if(data==null)
			showTextTip();
		else
		{
			isShow = true;
			tryShow();
		}
	}
	public void reShow()
	{
		// Redraws only while a show is still in effect.
		if(this.isShow)
			show();
	}
	public void show(String type,FusionChartsDataHelper data,boolean isJson) {
		this.setType(type);
		this.setData(data);
		this.setIsJson(isJson);
		show();
	}
	public void setBackgroundImageSrc(String src){
		
	}
	public void setBackgroundImageSrc(String src,int width,int height){
	}
	public void setBackgroundColor(String color){
		
	}
	/**
	 * Loads in the current webview; with none held (before onResume or after onPause) the URL is
	 * only logged.
	 */
	public void loadUrl(String string) {
		if(webview!=null)
			webview.loadUrl(string);
		else
			Logger.debug(TAG, "webview is null when loadurl:"+string);
	}
	/**
	 * Removes any existing bar first so addView never gets a child that already has a parent.
	 * Showing it also reloads the page through showBlank, so the chart is drawn again only after
	 * onPageFinished.
	 */
	public void showProgressBar(boolean show)
	{
		if(show)
		{
			showProgressBar(false);
			if(pb ==null)
			{
				pb = new ProgressBarWithText(getContext());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				pb.setLayoutParams(params);
			}
			hideTextTip();
			addView(pb);
			showBlank();
		}
		else if(pb!=null&&pb.getParent()!=null)
		{
			removeView(this.pb);
		}
	}
	/**
	 * Clears isLoaded and reloads the current page, which blanks the chart until onPageFinished
	 * marks it loaded and schedules tryShow.
	 */
	public void showBlank()
	{
		if(this.webview!=null)
		{
			this.isLoaded = false;
			this.webview.reload();
		}
	}
	/**
	 * Clears isShow, so pending or later tryShow calls draw nothing until show is called with
	 * data.
	 */
	public void showTextTip()
	{
		hideTextTip();
		if(textTip ==null)
		{
			textTip = new TextView(getContext());
			textTip.setText(getContext().getResources().getString(R.string.data_empty));
			textTip.setTextSize(22);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			textTip.setLayoutParams(params);
		}
		showProgressBar(false);
		addView(textTip);
		loadBackground();
		isShow = false;
	}
	public void hideTextTip()
	{
		if(textTip!=null&&textTip.getParent()!=null)
			removeView(textTip);
	}
	/**
	 * The flag is copied to the webview, where true makes FCWebView pass touches back instead of
	 * handling them.
	 */
	public void setClickable(boolean clickable)
	{
		super.setClickable(clickable);
		if(webview!=null)
			webview.setClickable(clickable);
	}
	/**
	 * row is the group index and col the bar within it, as computed by the tap mapping.
	 */
	public void onLocalChartClick(int row,int col)
	{
		if(onChartClick != null)
			onChartClick.onChartClick(row, col);
		Logger.debug(TAG, "Click:"+row+","+col);
	}
	
	class FCWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug(TAG, "loadurlFinish:"+url);
			// Only the first finish of FusionCharts.html after a blank counts; any pending draw is
			// cancelled so that a single tryShow runs one second later.
			if(isLoaded == false && url.contains("FusionCharts.html"))
			{
				isLoaded = true;
				loadBackground();
				if(showcharRunnable!=null)
				{
					webview.removeCallbacks(showcharRunnable);
				}
				showcharRunnable = new Runnable(){

					@Override
					public void run() {
						showcharRunnable=null;
						tryShow();
					}
					
				};
				webview.postDelayed(showcharRunnable, 1000);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the webview load every URL itself.
			return false;
		}
	}

	class FCWebChromeClient extends WebChromeClient
	{
	}
	public interface OnChartClick{
		public void onChartClick(int row,int col);
	}
	/**
	 * Blanks the page, detaches the touch listener and returns the webview to the pool; isShow,
	 * data and type are kept so onResume can redraw.
	 */
	public void onPause()
	{
		this.showBlank();
		if(this.webview!=null)
		{
			webview.setOnTouchListener(null);
			webview.setClickable(false);
			callWebViewMethod("onPause");
			FCWebView.release(webview);
			webview = null;
		}
	}
	/**
	 * Borrows a webview and reapplies this layout's clickable flag to it. A loaded page with a
	 * show in effect is drawn now; with no show in effect, the empty-data text appears, except on
	 * the first resume.
	 */
	public void onResume()
	{
		initWebview();
		this.setClickable(isClickable());
		if(this.isLoaded&&this.isShow)
		{
			tryShow();
		}
		else if(this.isShow==false&&!isNew)
		{
			this.showTextTip();
		}
		this.isNew = false;
	}
	/**
	 * Looks up a no-argument method by name on the webview's runtime class with getDeclaredMethod
	 * and invokes it; lookup and invocation failures are logged and ignored.
	 */
	private void callWebViewMethod(String name)
	{
		if (this.webview != null) {
			try {
				Method method = this.webview.getClass().getDeclaredMethod(name);
				method.invoke(webview);
			} catch (NoSuchMethodException e) {
				Log.i("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}
	/**
	 * Returns the webview to the pool when the layout leaves the window, unless onPause already
	 * did.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if(this.webview!=null)
		{
			this.onPause();
		}
		super.onDetachedFromWindow();
	}
	/**
	 * Calls onPause or onResume on each FusionCharts found by walking the tree; it does not look
	 * inside a FusionCharts' own children.
	 */
	public static void findAndSet(View view,boolean isPause)
	{
		if(view instanceof FusionCharts)
		{
			if(isPause)
				((FusionCharts)view).onPause();
			else
				((FusionCharts)view).onResume();
		}
		else if(view instanceof ViewGroup)
		{
			for(int i = 0;i<((ViewGroup)view).getChildCount();i++)
				findAndSet(((ViewGroup)view).getChildAt(i),isPause);
		}
	}
}
