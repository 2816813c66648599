/*
 * Lets the user rate a report passed in the launching intent, add comment text, and send the
 * evaluation off the UI thread. The commit button maps the checked radio button to a degree of 3,
 * 2 or 1 and starts CommitEvaluateTask, which shows a progress dialog, calls
 * CaseDAO.publicEvaluate and closes the screen on success. A touch outside the focused EditText
 * hides the soft keyboard.
 */
package cn.com.pelrara.publicinspectcd.mycase;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;

public class CaseEvaluateActivity extends BaseActivity {
	Button btnBack,commit;
	EditText et_evalute_content;
	RadioGroup rg_satisfaction_degree;
	PublicReportBO bo;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.case_evaluate);
		// The report must arrive as a Serializable extra named reportbo; the commit handler reads
		// its report ID.
		bo = (PublicReportBO)getIntent().getSerializableExtra("reportbo");
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.case_evalute_back);
		commit = (Button) findViewById(R.id.case_evalute_commit);
		rg_satisfaction_degree = (RadioGroup) findViewById(R.id.rg_satisfaction_degree);
		et_evalute_content = (EditText) findViewById(R.id.et_evalute_content);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkedRadId = rg_satisfaction_degree.getCheckedRadioButtonId();
				// RadioGroup returns -1 when no button is checked.
				if (checkedRadId==-1) {
					Toast.makeText(CaseEvaluateActivity.this, "请选择满意度！", Toast.LENGTH_SHORT).show();
				} else {
					// Stays -1 only when the checked id is none of the three buttons listed.
					int satisfactionDegree = -1;
					switch (checkedRadId) {
					case R.id.rb_veryGood:
						satisfactionDegree = 3;
						break;
					case R.id.rb_good:
						satisfactionDegree = 2;
						break;
					case R.id.rb_notGood:
						satisfactionDegree = 1;
						break;
					default:
						break;
					}
					// Argument order must match the casts in doInBackground: report ID, comment
					// text, then degree.
					new CommitEvaluateTask().execute(bo.getReportID(),et_evalute_content.getText().toString(),satisfactionDegree);
				}
			}
		});
	}
	

	/**
	 * 点击空白区域隐藏输入法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is examined, and the event is always passed on so normal dispatch still
		// happens.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, event)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// The comparisons are strict, so a touch exactly on the edge counts as outside and
			// hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// When no view has focus, or the focused view is not an EditText, the keyboard is left as
		// it is.
		return false;
	}
	/**
	 * 隐藏软键盘
	 * */
	private void hideSoftInput(IBinder token) {
		// A null token, which means the view is not attached to a window, is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 异步线程提交评价:<br>
	 * 	1、CaseDAO.publicEvaluate(reportID,evaluteContent,satisfactionDegree);<br>
	 * 2，反馈结果：是否提交成功
	 */
	class CommitEvaluateTask extends AsyncTask<Object, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			// The dialog is kept in the activity field so onPostExecute can dismiss it.
			dialog = ProgressDialog.show(CaseEvaluateActivity.this, "提示",
					"提交中。。。");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			return CaseDAO.publicEvaluate((Integer)params[0],(String)params[1],(Integer)params[2]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// On failure the screen stays open so the user can submit again.
			if (result) {
				Toast.makeText(CaseEvaluateActivity.this, "评价成功！",Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(CaseEvaluateActivity.this, "评价失败！", Toast.LENGTH_SHORT).show();
			}
		} 
	}
	
}
