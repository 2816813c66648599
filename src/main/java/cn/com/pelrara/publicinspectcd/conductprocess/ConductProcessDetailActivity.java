/*
 * Shows the full details of one conduct process. onCreate binds the views, takes a
 * ConductProcessBO from the Intent extra "ConductProcessBO" for its id, shows a loading message,
 * and starts a BaseAsyn task that fetches the detail through ConductProcessDAO. On success the
 * fetched object replaces the held one and its text fields fill the scroll view. On failure the
 * content is hidden and the message asks the user to tap it, which restarts the fetch unless one
 * is still running. The back button and the Back key both cancel a running task before finishing.
 */
package cn.com.pelrara.publicinspectcd.conductprocess;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;

import java.io.Serializable;

public class ConductProcessDetailActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "[ConductProcessDetailActivity]";
	private TextView title;
	private Button backButton;
	private ScrollView content;
	private TextView progress;
	private TextView conductObjTxt;
	private TextView conductConditionTxt;
	private TextView conductEvidenceTxt;
	private TextView conductNeedMaterialTxt;
	private TextView winConductProcessTxt;
	private TextView netConductProcessTxt;
	private TextView legalTimeLimitTxt;
	private TextView promiseTimeLimitTxt;
	private TextView feeStandardTxt;
	private TextView conductWinTxt;
	private TextView inspectTelTxt;

	/**
	 * Starts as an empty object, so when the Intent carries no extra bo.getId() yields 0 and the
	 * fetch asks the server for id 0.
	 */
	private ConductProcessBO bo = new ConductProcessBO();

	private BaseAsyn taskAsyn;
	/**
	 * Set when the background work begins and cleared in onPostExecute; a tap on the message
	 * restarts the fetch only while it is false.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conductprocess_detail);
		initViews();
		// The order matters: the views must be bound before initData touches them, and the Intent
		// must be read before start uses bo's id.
		parseIntent();
		initData();
		start();
	}

	private void parseIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Serializable obj = intent.getSerializableExtra("ConductProcessBO");
			if (obj != null)
				bo = (ConductProcessBO) obj;
		}

	}

	/**
	 * The message view doubles as the retry button, and its clicks reach onClick under
	 * R.id.process_msg.
	 */
	private void initData() {
		backButton.setOnClickListener(this);

		progress.setVisibility(View.VISIBLE);
		progress.setText("正在获取详细信息，请稍后...");
		progress.setOnClickListener(this);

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
		title = (TextView) findViewById(R.id.news_edit_text);
		progress = (TextView) findViewById(R.id.process_msg);
		backButton = (Button) this.findViewById(R.id.back);
		content = (ScrollView) findViewById(R.id.content);
		conductObjTxt = (TextView) findViewById(R.id.conductObj);
		conductConditionTxt = (TextView) findViewById(R.id.conductCondition);
		conductEvidenceTxt = (TextView) findViewById(R.id.conductEvidence);
		conductNeedMaterialTxt = (TextView) findViewById(R.id.conductNeedMaterial);
		winConductProcessTxt = (TextView) findViewById(R.id.winConductProcess);
		netConductProcessTxt = (TextView) findViewById(R.id.netConductProcess);
		legalTimeLimitTxt = (TextView) findViewById(R.id.legalTimeLimit);
		promiseTimeLimitTxt = (TextView) findViewById(R.id.promiseTimeLimit);
		feeStandardTxt = (TextView) findViewById(R.id.feeStandard);
		conductWinTxt = (TextView) findViewById(R.id.conductWin);
		inspectTelTxt = (TextView) findViewById(R.id.inspectTel);
	}

	/**
	 * Called on the UI thread from onPostExecute, after the background fetch has already replaced
	 * bo.
	 */
	private void initDisplayData() {
		if (bo != null) {
			conductObjTxt.setText(getContentStr(bo.getConductObj()));
			conductConditionTxt.setText(getContentStr(bo.getConductCondition()));
			conductEvidenceTxt.setText(getContentStr(bo.getConductEvidence()));
			conductNeedMaterialTxt.setText(getContentStr(bo.getConductNeedMaterial()));
			winConductProcessTxt.setText(getContentStr(bo.getWinConductProcess()));
			netConductProcessTxt.setText(getContentStr(bo.getNetConductProcess()));
			legalTimeLimitTxt.setText(getContentStr(bo.getLegalTimeLimit()));
			promiseTimeLimitTxt.setText(getContentStr(bo.getPromiseTimeLimit()));
			feeStandardTxt.setText(getContentStr(bo.getFeeStandard()));
			conductWinTxt.setText(getContentStr(bo.getConductWin()));
			inspectTelTxt.setText(getContentStr(bo.getInspectTel()));
		}
	}
	
	private String getContentStr(String s){
		// Null or empty text becomes the placeholder. Other text is parsed as HTML and flattened
		// to plain text, so tags are dropped and entities such as &amp; become &.
		return (Html.fromHtml(s == null || "".equals(s) ? "暂无内容" : s)).toString();
	}

	public void onClick(View v) {
		// Any exception thrown while handling a click is swallowed, so the screen stays open.
		try {
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.process_msg:
				if (!isLoading) {
					progress.setText("正在获取详细信息，请稍后...");
					start();
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	private void exit() {
		stop();
		this.finish();
	}

	/**
	 * Cancels with interruption and drops the reference. A task that is already cancelled is kept
	 * as it is and later replaced by start.
	 */
	private void stop() {
		if (taskAsyn != null && !taskAsyn.isCancelled()) {
			taskAsyn.cancel(true);
			taskAsyn = null;
		}
	}

	private void start() {
		stop();
		taskAsyn = new BaseAsyn(this);
		taskAsyn.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				isLoading = true;
				Object resultObj = null;
				// Uses the id of whatever bo holds at that moment: the object from the Intent at
				// first, or the fetched object after an earlier success.
				ConductProcessBO tempBO = ConductProcessDAO.getConductProcessDetail(bo.getId());
				if (tempBO == null)
					return null;
				else {
					bo = tempBO;
					// Any non-null result signals success to onPostExecute; the data itself
					// travels back through the bo field.
					resultObj = new Object();
				}
				return resultObj;
			}

			@Override
			public void onPostExecute(Object result) {
				if (result == null) {
					content.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
					progress.setText("获取信息失败，请点击重试!");
				} else {
					progress.setVisibility(View.GONE);
					content.setVisibility(View.VISIBLE);
					initDisplayData();
				}
				isLoading = false;
			}
		});
		taskAsyn.execute();
	}

	/**
	 * The Back key is handled like the back button, and returning true keeps the default back
	 * handling from also running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
