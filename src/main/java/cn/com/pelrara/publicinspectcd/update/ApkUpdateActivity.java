/*
 * Shows the progress of an APK download that runs elsewhere, driven by broadcasts and by the
 * static download object held in UpdateService.apkDownLoad. onCreate takes the total size from the
 * intent and restores the last percentage from a size saved in shared preferences. It then sets
 * the pause/continue button to match the download's running and paused flags. A receiver
 * registered in onCreate and unregistered in onDestroy moves the bar on progress broadcasts,
 * closes on a cancelled broadcast, and on the finished action fills the bar and closes after half
 * a second. The buttons stop, pause or resume the shared download object, while Back only shows a
 * wait message.
 */
package cn.com.pelrara.publicinspectcd.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.MessageBox;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

public class ApkUpdateActivity extends Activity implements android.view.View.OnClickListener {
    private static final String TAG = "[ApkUpdateActivity]";
	ProgressBar progressBar;
    TextView tvResult;
    private BroadcastReceiver receiver = null;
    /**
     * Total size from the intent extra; it is the bar's maximum, and while it is 0 no percentage
     * is computed, which avoids dividing by zero.
     */
    private int maxSize = 0;//进度最大值:默认为0
    public static int downloadFinished =100;//已完成进度量
    private String name = "";
    private Button cancel;//取消
    private Button stopOrContinue;//暂停,继续
    private Button btnClose;//关闭
    private String msg = "正在下载,请耐心等待";
    /**
     * Size already fetched, read back from preferences so a reopened screen starts where the
     * download left off.
     */
    private int downloadSize = 0;//之前已下载进度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the views are found is harmless: the receiver runs on the main
        // thread, so it cannot fire until onCreate has returned and the fields are set.
        registerReceivers();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.apkdownprogress);
        progressBar = (ProgressBar) findViewById(R.id.apk_downloadbar);
        tvResult = (TextView) findViewById(R.id.progress_result);
        cancel=(Button)findViewById(R.id.update_cancel_button);
        stopOrContinue=(Button)findViewById(R.id.update_stoporcontinue_button);
        btnClose=(Button)findViewById(R.id.apkdown_close);
        cancel.setOnClickListener(this);
        stopOrContinue.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        parseIntent();
        // Must follow parseIntent, since maxSize is still 0 before it; bar values are raw sizes in
        // the same unit as maxSize, not percentages.
        progressBar.setMax(maxSize);
        // The preference lookup and the parse both default to 0, so a first run with nothing saved
        // starts at 0%.
        String spKey="SP_APK";
        //从sharedpreference中获取之前已下载的大小
        downloadSize = TypeConvert.parseInt(SharedPrefTool.getValue(spKey, "APK_VERSION_DOWNLOAD_SIZE", "0"),0);
        if(maxSize>0)
        {
        	// Truncated integer percent: 512 of 2048 gives 25.
        	int tmpTvResultNum = (int) (downloadSize*100L/maxSize);
					// A saved size above the total, e.g. 3000 of 2048, would give 146, so it is
					// shown as 100.
					if(tmpTvResultNum >= 100){//进度显示不超过100%
						tmpTvResultNum = 100;
					}
	        tvResult.setText(tmpTvResultNum+"%");
        }
        else
        {
        	// With no known total the label cannot be derived, so it starts at 0%.
        	tvResult.setText("0%");
        }

        progressBar.setProgress(downloadSize);
        // With no download object the button keeps the text and icon from the layout.
        if(UpdateService.apkDownLoad != null)
        {
          // Only a running, unpaused download offers Pause; otherwise the button offers Continue.
          // onClick later reads this label to decide which action to take, so the label doubles as
          // the pause state.
          if(UpdateService.apkDownLoad.isRun() && !UpdateService.apkDownLoad.ismPauseFlag()){
      	    	//下载中
      	    	Drawable draContinue =getResources().getDrawable(R.drawable.ic_pause_down);
      	    	draContinue.setBounds(0, 0, draContinue.getMinimumWidth(), draContinue.getMinimumHeight());
      	    	stopOrContinue.setText(getText(R.string.download_pause).toString());
      	    	stopOrContinue.setCompoundDrawables(draContinue, null, null, null);
      	    }else{
      	    	//下载已停止
      	    	Drawable draContinue =getResources().getDrawable(R.drawable.ic_start_down);
      	    	draContinue.setBounds(0, 0, draContinue.getMinimumWidth(), draContinue.getMinimumHeight());
      	    	stopOrContinue.setText(getText(R.string.download_continue).toString());
      	    	stopOrContinue.setCompoundDrawables(draContinue, null, null, null);
      	    }
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        maxSize = intent.getIntExtra("IntentUpdateSize",0);
        // May be null if the extra is absent; the progress branch then ignores every update.
        name= intent.getStringExtra("apkName");
    }

    //注册广播过滤器
    private void registerReceivers() {
        IntentFilter filterReportService = new IntentFilter();
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_PROGRESS");
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_DONE");
        filterReportService.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE");
        receiver = new BroadcastReceiver() {
            @Override
			public void onReceive(Context context, Intent intent) {
	           //下载项目中
                if ("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_PROGRESS".equals(intent.getAction())) {
                //当前已下载的大小
                    int size = intent.getIntExtra("size", 0);
                    // The multiply is done in long so large sizes cannot overflow int; e.g. 1536
                    // of 2048 gives 75, and the result is capped at 100.
                    if (name != null && size >= 0 && maxSize>0) {
                        progressBar.setProgress(size);
                        int tmpSize=(int) ((size*100L)/maxSize);
                        tmpSize=tmpSize<100?tmpSize:100;
                        tvResult.setText(tmpSize+"%");
                    }
                } else if("cn.com.pelrara.mobileinspector.update.UPDATE_APKITEM_UNDONE".equals(intent.getAction()))
                {
                	// The cancelled broadcast closes the screen without touching the bar.
                	Toast.makeText(context, "当前下载已经取消", Toast.LENGTH_LONG).show();
                	Logger.info(TAG, "第一次finish");
                    ApkUpdateActivity.this.finish();
                }
                else {
                    try {
                        // Created inside onReceive, which runs on the main thread, so the delayed
                        // task also runs there and may touch the views.
                        Handler handler = new Handler();
                        // The 500 ms delay keeps the full bar and 100% visible briefly before the
                        // screen closes.
                        handler.postDelayed(new Runnable() {
                            public void run() {
	    						//更新完成更新UI
	    				        progressBar.setProgress(maxSize);
	                        	tvResult.setText("100%");
                                ApkUpdateActivity.this.finish();
                            }
                        }, 500);
                    } catch (Exception e) {
                        Logger.error(TAG, "延时进度条出错");
                    }
                }
            }
        };
        registerReceiver(receiver, filterReportService);
    }
    
    @Override
	protected void onDestroy() {
        // Pairs with the registration in onCreate; each receiver must be unregistered before the
        // activity is gone.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch(keyCode){
        // Back is consumed so the screen cannot be left mid-download; other keys return false
        // without reaching the superclass.
        case KeyEvent.KEYCODE_BACK:
            MessageBox.showMessage(ApkUpdateActivity.this,msg);
             return true;
        }
        return flag;
	}

    //点击取消或关闭时
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.update_cancel_button:
		// Cancel and Close share one path: stop the download if one exists, then close.
		case R.id.apkdown_close:
				if (UpdateService.apkDownLoad != null) {
					try {
						UpdateService.apkDownLoad.setStopState();
					} catch (UnsupportedOperationException e) {
						Logger.error(TAG, "取消");
					}
				}
				Logger.info(TAG, "第二次finish");
	       		finish();
			break;
		case R.id.update_stoporcontinue_button:
			// The current label, not a separate flag, decides the action: if it reads Pause, the
			// download is paused and the button flips to Continue.
			if(stopOrContinue.getText().toString().equals(getText(R.string.download_pause).toString())){
				Drawable draContinue =getResources().getDrawable(R.drawable.ic_start_down);
				draContinue.setBounds(0, 0, draContinue.getMinimumWidth(), draContinue.getMinimumHeight());
				stopOrContinue.setText(getText(R.string.download_continue).toString());
				stopOrContinue.setCompoundDrawables(draContinue, null, null, null);
				if(UpdateService.apkDownLoad != null){
					//暂停下载
					try {
						UpdateService.apkDownLoad.onPause();
					} catch (UnsupportedOperationException e) {
						Logger.error(TAG, "暂停");
					}
				}
			}else{
				// Otherwise the button flips back to Pause and the download is resumed.
				Drawable draContinue =getResources().getDrawable(R.drawable.ic_pause_down);
				draContinue.setBounds(0, 0, draContinue.getMinimumWidth(), draContinue.getMinimumHeight());
				stopOrContinue.setText(getText(R.string.download_pause).toString());
				stopOrContinue.setCompoundDrawables(draContinue, null, null, null);
				if(UpdateService.apkDownLoad != null){
					//继续下载
					try {
						UpdateService.apkDownLoad.onResume();
					} catch (UnsupportedOperationException e) {
						Logger.error(TAG, "继续");
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
