package cn.com.pelrara.publicinspectcd.help;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.MessageBox;
import cn.com.pelrara.publicinspectcd.util.Zip;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;

import java.io.File;

public class HelpActivity extends Activity
{
	private static final String TAG = "[HelpActivity]";
	/* Web显示帮助. */
	private WebView wvContent = null;
	
	/**
	 * 应用启动入口, 初始化操作对象.
	 * @param icicle Bundle
	 */
    @Override
    public void onCreate(Bundle icicle) 
    { 
        super.onCreate(icicle); 
        try
        {
        	// 允许显示进度Bar.
	        getWindow().requestFeature(Window.FEATURE_PROGRESS); 
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    	getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
			setProgressBarVisibility(true);
			setProgressBarIndeterminateVisibility(true);
	        
            setContentView(R.layout.help);
            Logger.debug(TAG, "Create HelpActivity");

            wvContent = (WebView) findViewById(R.id.help_wvContent);
            wvContent.setWebViewClient(new WebViewClient() 
            {
                public boolean shouldOverrideUrlLoading(WebView view, String url) 
                {
                	// Loading the link in this same view and returning true keeps navigation
                	// inside the help screen instead of handing it to another app.
                	view.loadUrl(url);
                	return true;
                }

            });
            
            wvContent.setWebChromeClient(new WebChromeClient()
            {
            	public void onProgressChanged(WebView view, int progress)
            	{
            		// WebView reports progress from 0 to 100, while Activity.setProgress expects 0
            		// to 10000, so 45 becomes 4500.
            		setProgress(100 * progress);
            	}
            });
            
            wvContent.getSettings().setJavaScriptEnabled(true);
            wvContent.getSettings().setNeedInitialFocus(false);
	    	
            wvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
            String strFile = Directory.FILE_HELP.toString();
            
            //如果本地不存在帮助文件
            if(!(new File(strFile)).exists())
            {
	            try{
		            //从assets下拷贝到sdcard中
		            if(FileUtil.copyAssetToSDCard(this.getAssets(),"help.zip",Directory.ROOT_PATH+"help.zip")){
		            	//解压到当前目录下
		            	Zip.unZip(Directory.ROOT_PATH+"help.zip",Directory.ROOT_PATH.toString(),true);
		            	//删除zip包
		            	new File(Directory.ROOT_PATH+"help.zip").delete();
		            }
	            }
	            catch(Exception ex){
	            	Logger.error(TAG, "系统帮助加载失败. strFile=" + strFile, ex);
	            }
            }
            
            // The file is checked again because the extraction above may have failed or may not
            // have produced this file.
            if ((new File(strFile)).exists())
            {
            	strFile  = "file://" + strFile;
            	wvContent.loadUrl(strFile);
            }
            else
            {
            	MessageBox.showMessage(this, "加载系统帮助失败, 可退出并重新登录社管通后再次尝试.", new DialogInterface.OnClickListener() 
            	{
    				public void onClick(DialogInterface dialog, int which)
    				{
    					// Closing the dialog ends the activity, since there is no help page to
    					// display.
    					HelpActivity.this.finish();
    				}
            	});
            }
        }
        catch(Exception ex)
        {
            Logger.error(TAG, "加载系统帮助失败: " + ex.getMessage(), ex); 
        }
    }
    
	/**
	 * 当按键被按下时响应.
	 * @param keyCode int 按键码 
	 * @param msg KeyEvent 按键事件
	 * @return boolean 表示接下来的处理步骤是否需要正常处理此按键。如果为false，将不会触发系统默认动作
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        boolean blGoOn = false;
    	
    	switch(keyCode)
    	{
    		case KeyEvent.KEYCODE_BACK:
    			//回退
    			Logger.debug(TAG, "Deal with BACK message");
    			blGoOn = goBack();
    			break;
    	}

    	// Keys other than BACK, and BACK when goBack finds no page to return to, get the default
    	// Activity handling.
    	if(!blGoOn)
    		blGoOn = super.onKeyDown(keyCode, msg);
    	
    	return blGoOn;
    }
    
    /**
     * 回退操作.
     * @return boolean true:影响了回退操作; false:当前没有可以回退的页面。
     */
    private boolean goBack()
    {
    	boolean blCanGoBack = true;
    	WebBackForwardList wlBFList = wvContent.copyBackForwardList();
    	
    	// Going back is refused when the history is null or empty, or when the current index is 0
    	// or 1. For example, at index 2 the view moves back to index 1 and true is returned, while
    	// at index 1 false is returned.
    	if((wlBFList == null) || (wlBFList.getCurrentIndex() == 1) 
    	   || (wlBFList.getCurrentIndex() == 0) 
    	   || (wlBFList.getSize() == 0))
    	{
    		blCanGoBack = false;
    	}
    	else
    	{
    		wvContent.goBack();
    	}
    	
    	return blCanGoBack;
    }
}
