/*
 * Shows the progress of a named update ("apk" or "Law"), finding its download object through
 * UpdateDAO.getUpdateObject(name) each time it is needed. onCreate reads size, name and remark
 * from the intent. It fills the title and a tip with the size in KB and the remark, and restores
 * the saved progress from a preference key chosen by name. It then sets the pause/continue button,
 * registers the receiver and starts UpdateService. The receiver moves the bar on progress
 * broadcasts and toasts and closes on failure. On success it sends a name-specific done broadcast,
 * then fills the bar and closes after half a second. Buttons stop, pause or resume the download
 * object, and Back only shows a wait message.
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
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

public class UpdateActivity extends Activity implements
		android.view.View.OnClickListener {
	private static final String TAG = "[UpdateActivity]";
	ProgressBar progressBar;
	TextView tvResult;
	private BroadcastReceiver receiver = null;
	/**
	 * Total size from the intent; used as the bar maximum, in the KB text and as the percentage
	 * divisor, and 0 disables the percentage.
	 */
	private int maxSize = 0;// 进度最大值:默认为0
	public static int downloadFinished = 100;// 已完成进度量
	private String name = "";
	private String remark = "";
	private String version = "";
	TextView tvTitle;
	TextView tvTipContent;
	private String url = "";
	private Button cancel;// 取消
	private Button stopOrContinue;// 暂停,继续
	private Button btnClose;// 关闭
	private String msg = "正在下载,请耐心等待";
	/**
	 * Size already fetched, restored from preferences so the bar resumes where it stopped.
	 */
	private int downloadSize = 0;// 之前已下载进度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update);
		tvTitle = (TextView) findViewById(R.id.update_title);
		progressBar = (ProgressBar) findViewById(R.id.update_downloadbar);
		tvTipContent = (TextView) findViewById(R.id.update_tip_content);
		tvResult = (TextView) findViewById(R.id.update_progress_result);
		cancel = (Button) findViewById(R.id.update_cancel_btn);
		stopOrContinue = (Button) findViewById(R.id.update_stoporcontinue_btn);
		btnClose = (Button) findViewById(R.id.updatedown_close_btn);
		cancel.setOnClickListener(this);
		stopOrContinue.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		parseIntent();
		// Must follow parseIntent so the real total is set before any progress is applied.
		progressBar.setMax(maxSize);
		tvTitle.setText(UpdateDAO.getUpdateTitle(name) + "更新");
		// The size is shown in KB with two decimals, e.g. 2048 becomes "2.00KB"; an empty remark
		// is shown as "无".
		tvTipContent.setText("更新大小: "
				+ String.format("%.2fKB", (Double.valueOf(maxSize) / 1024))
				+ "\n更新详情:" + ("".equals(remark) ? "无" : remark));
		String spKey = "";
		// The preference key depends on the update's name, so apk and law data keep separate saved
		// sizes.
		if ("apk".equals(name)) {//APK版本
			spKey = "SP_APK";
		} else if ("Law".equals(name)) {//法律法规的版本信息
			// Suffixed with the current city code so each city's rule data has its own saved size.
			spKey = "SP_NEW_RULE" + SysConfig.getNowcitycode();
		}
		downloadSize = TypeConvert.parseInt(SharedPrefTool.getValue(spKey,
				"APK_VERSION_DOWNLOAD_SIZE", "0"), 0);
		if (maxSize > 0) {
			// Long arithmetic avoids int overflow; e.g. 512 of 2048 gives 25.
			int tmpTvResultNum = (int) (downloadSize * 100L / maxSize);
			// A saved size above the total would give more than 100, so the label is capped.
			if (tmpTvResultNum >= 100) {// 进度显示不超过100%
				tmpTvResultNum = 100;
			}
			tvResult.setText(tmpTvResultNum + "%");
		} else {
			tvResult.setText("0%");
		}
		// Set after setMax so the bar scales against the real total.
		progressBar.setProgress(downloadSize);
		if (UpdateDAO.getUpdateObject(name) != null) {
			// Only a running, unpaused download offers Pause; any other state offers Continue.
			// onClick reads this label later to choose the action.
			if (UpdateDAO.getUpdateObject(name).isRun()
					&& !UpdateDAO.getUpdateObject(name).ismPauseFlag()) {
				// 下载中
				Drawable draContinue = getResources().getDrawable(
						R.drawable.ic_pause_down);
				draContinue.setBounds(0, 0, draContinue.getMinimumWidth(),
						draContinue.getMinimumHeight());
				stopOrContinue.setText(getText(R.string.download_pause)
						.toString());
				stopOrContinue.setCompoundDrawables(draContinue, null, null,
						null);
			} else {
				// 下载已停止
				Drawable draContinue = getResources().getDrawable(
						R.drawable.ic_start_down);
				draContinue.setBounds(0, 0, draContinue.getMinimumWidth(),
						draContinue.getMinimumHeight());
				stopOrContinue.setText(getText(R.string.download_continue)
						.toString());
				stopOrContinue.setCompoundDrawables(draContinue, null, null,
						null);
			}
		}
		// 注册广播
		registerReceivers();
		// Started after the receiver is registered, so broadcasts the service sends are caught by
		// this screen.
		Intent intent = new Intent(this, UpdateService.class);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// 屏蔽back按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back is consumed so the screen stays open during the download; other keys return false
		// without reaching the superclass.
		case KeyEvent.KEYCODE_BACK:
			MessageBox.showMessage(UpdateActivity.this, msg);
			return true;
		}
		return flag;
	}

	private void registerReceivers() {
		IntentFilter filterReportService = new IntentFilter();
		// 版本更新进度广播
		filterReportService
				.addAction("cn.com.pelrara.publicinspectcd.update.UPDATE_ITEM_PROGRESS");
		filterReportService
				.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_DONE");// 版本更新成功广播
		filterReportService
				.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_UNDONE");
		// 法律法规更新广播
		filterReportService
				.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE");
		// The rule-item done and undone actions are registered but match no branch below, so they
		// are received and ignored.
		filterReportService
				.addAction("cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 版本更新或法律法规更新的下载项目中
				if ("cn.com.pelrara.publicinspectcd.update.UPDATE_ITEM_PROGRESS".equals(intent
						.getAction())) {
					// 当前已下载的大小
					int size = intent.getIntExtra("size", 0);
					// Percentage uses long arithmetic and is capped at 100; e.g. 1536 of 2048
					// gives 75.
					if (name != null && size >= 0 && maxSize > 0) {
						progressBar.setProgress(size);
						int tmpSize = (int) ((size * 100L) / maxSize);
						tmpSize = tmpSize < 100 ? tmpSize : 100;
						tvResult.setText(tmpSize + "%");
					}
					// 下载异常时
				} else if ("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_UNDONE"
						.equals(intent.getAction())) {
					// On the failure broadcast the screen shows a toast and closes without a
					// delay.
					Toast.makeText(context,
							"下载异常,请联系管理员删除sdcard中未下载完成的程序", Toast.LENGTH_LONG)
							.show();
					UpdateActivity.this.finish();
					// 下载完成时
				} else if ("cn.com.pelrara.mobileinspector.update.UPDATE_UPDATE_LISTITEMS_DONE"
						.equals(intent.getAction())) {
					// Builds a follow-up action from the update's name and passes it on as a new
					// broadcast before this screen closes.
					String broadCastDoneName = UpdateDAO.getBroadCastName(
							name, true);
					Intent intentDone = new Intent(broadCastDoneName);
					UpdateActivity.this.sendBroadcast(intentDone);
					try {
						// Created inside onReceive on the main thread, so the delayed task may
						// update the views; the 500 ms delay keeps 100% visible briefly before
						// finishing.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								// 更新完成更新UI
								progressBar.setProgress(maxSize);
								tvResult.setText("100%");
								UpdateActivity.this.finish();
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

	private void parseIntent() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing, which leaves the percentage fixed at 0%.
		maxSize = intent.getIntExtra("IntentUpdateSize", 0);
		version = intent.getStringExtra("IntentUpdateVersion");
		name = intent.getStringExtra("IntentUpdateName");
		remark = intent.getStringExtra("IntentUpdateRemark");
		url = intent.getStringExtra("IntentUpdateUrl");
	}

	// 点击取消或关闭时
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_cancel_btn:
		case R.id.updatedown_close_btn:
			// Cancel and Close both stop the named download if it exists, then close the screen.
			if (UpdateDAO.getUpdateObject(name) != null) {
				try {
					// 停止当前下载
					UpdateDAO.getUpdateObject(name).setStopState();
				} catch (UnsupportedOperationException e) {
					Logger.error(TAG, "取消");
				}
			}
			Logger.info(TAG, "第二次finish");
			finish();
			break;
		case R.id.update_stoporcontinue_btn:
			// The button's current label decides the action: a Pause label pauses the download and
			// switches to Continue, and any other label resumes it and switches back to Pause.
			if (stopOrContinue.getText().toString()
					.equals(getText(R.string.download_pause).toString())) {
				Drawable draContinue = getResources().getDrawable(
						R.drawable.ic_start_down);
				draContinue.setBounds(0, 0, draContinue.getMinimumWidth(),
						draContinue.getMinimumHeight());
				stopOrContinue.setText(getText(R.string.download_continue)
						.toString());
				stopOrContinue.setCompoundDrawables(draContinue, null, null,
						null);
				if (UpdateDAO.getUpdateObject(name) != null) {
					// 暂停下载
					try {
						UpdateDAO.getUpdateObject(name).onPause();
						Logger.error(TAG, "暂停更新");
					} catch (UnsupportedOperationException e) {
						Logger.error(TAG, "暂停更新异常");
					}
				}
			} else {
				Drawable draContinue = getResources().getDrawable(
						R.drawable.ic_pause_down);
				draContinue.setBounds(0, 0, draContinue.getMinimumWidth(),
						draContinue.getMinimumHeight());
				stopOrContinue
						.setText(getText(R.string.download_pause).toString());
				stopOrContinue.setCompoundDrawables(draContinue, null, null,
						null);
				// If no download object exists for the name, only the label and icon change.
				if (UpdateDAO.getUpdateObject(name) != null) {
					// 继续下载
					try {
						UpdateDAO.getUpdateObject(name).onResume();
						Logger.error(TAG, "继续更新");
					} catch (UnsupportedOperationException e) {
						Logger.error(TAG, "继续更新异常");
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
