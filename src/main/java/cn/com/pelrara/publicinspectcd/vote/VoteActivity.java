/*
 * Shows one public survey a page at a time, lets the user answer and submit it, or shows it
 * read-only as results. onCreate reads the stored phone number; if there is none, a dialog
 * collects a name and phone first. A worker thread then fetches and sorts the questions and sends
 * a VoteStatus code in Message.arg1 to mHandler, which either enables editing or switches to the
 * result view. Pages are built lazily by loadQuestions and cached by question index. Submitting
 * joins the answers into comma-separated strings, reports them on another thread, and returns the
 * outcome through mHandler. questionNum, curNum and mQuestionList are written on worker threads
 * and read on the UI thread.
 */
package cn.com.pelrara.publicinspectcd.vote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.LoginDao;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspectcd.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspectcd.survey.SurveyDAO;
import cn.com.pelrara.publicinspectcd.survey.SurveyItemBO;
import cn.com.pelrara.publicinspectcd.survey.SurveyQuestionBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class VoteActivity extends Activity {

	private static final String TAG = "[VoteActivity]";

	/**
	 * voteContents shows exactly one question page at a time; voteQuestions caches each built page
	 * by its question index, so paging back re-adds the same view instead of rebuilding it.
	 */
	FrameLayout voteContents = null;
	SparseArray<View> voteQuestions = new SparseArray<View>(10);

	private List<SurveyQuestionBO> mQuestionList = null;
	/**
	 * Stays -1 until initData reads "isTakePartIn"; 1 leads to the editable survey, 0 to the
	 * results, and any other value to the unknown-error path.
	 */
	private int surVeyStatus = -1;
	/**
	 * Overwritten in initData from the "surveyID" intent extra, which gives 0 when the extra is
	 * absent.
	 */
	public int SURVEY_ID = 1;
	private Button backBtn, btnSubmit, btnBefore, btnNext;
	private TextView pageTitle;

	private View pagesSwitchParent;
	private View.OnClickListener voteListener;

	/**
	 * curNum stays -1 until questions are loaded, and loadQuestions treats that, or questionNum 0,
	 * as nothing to show.
	 */
	private int questionNum = 0;
	private int curNum = -1;// 当前页面
	private boolean isEdit = false;
	private String humanId;// 参与人的电话;
	private int times = 0;

	private ProgressDialog reportDialog;

	/**
	 * Static, so the colour for unfilled progress slips is resolved once and shared by every
	 * instance.
	 */
	private static int voteProgressBg = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote);
		backBtn = (Button) findViewById(R.id.vote_back);
		voteContents = (FrameLayout) findViewById(R.id.vote_content_frame);
		pagesSwitchParent = findViewById(R.id.vote_page_switch_parent);
		pageTitle = (TextView) findViewById(R.id.vote_title);
		pageTitle.setVisibility(View.VISIBLE);
		btnSubmit = (Button) findViewById(R.id.vote_title_right_btn);
		btnBefore = (Button) findViewById(R.id.vote_before_page);
		btnNext = (Button) findViewById(R.id.vote_next_page);
		if (voteProgressBg == 0) {
			voteProgressBg = getResources().getColor(
					R.color.vote_progress_slip_not);
		}
		regeisterListener();
		initHander();
		// With no stored phone number the user must register through the dialog, which starts
		// loading itself; otherwise loading starts at once.
		humanId = new InfoPersonalDAO().queryCurinfoPersonal().getTelPhone();
		if (humanId == null || humanId.equals("")) {
			initUser();
		} else {

			startInitDataThread();

		}

	}

	private void regeisterListener() {
		voteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.vote_back:
					finish();
					break;

				case R.id.vote_title_right_btn:
					onPreReport();
					break;

				case R.id.vote_before_page:
					// updateBtnStatus disables this button on the first page, so curNum normally
					// stays within range here.
					curNum--;
					loadQuestions();
					updateBtnStatus();
					break;

				case R.id.vote_next_page:
					curNum++;
					loadQuestions();
					updateBtnStatus();
					break;

				}

			}

		};

		backBtn.setOnClickListener(voteListener);
		btnSubmit.setOnClickListener(voteListener);
		btnBefore.setOnClickListener(voteListener);
		btnNext.setOnClickListener(voteListener);
	}

	/**
	 * 切换时，处理按钮状态,和判断越界
	 */
	private void updateBtnStatus() {
		// Clamps curNum to 0..questionNum-1 and sets both buttons. With 3 questions and curNum 2,
		// Next is disabled. With questionNum 0, curNum ends at -1 with both buttons disabled.
		if (curNum <= 0) {
			curNum = 0;
			btnBefore.setEnabled(false);
		} else {
			btnBefore.setEnabled(true);
		}

		if (curNum >= questionNum - 1) {
			curNum = questionNum - 1;
			btnNext.setEnabled(false);
		} else {
			btnNext.setEnabled(true);
		}

	}

	private Handler mHandler = null;

	private void initHander() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 holds a VoteStatus code; for report failures, arg2 holds the code returned
				// by reportSurveyData.
				switch (msg.arg1) {
				case VoteStatus.MSG_VALIDATE:
					// isEdit is set before the first page is built, so its adapter accepts input.
					isEdit = true;
					btnSubmit.setVisibility(View.VISIBLE);
					loadQuestions();
					break;

				case VoteStatus.MSG_LOAD:
					startInitDataThread();
					break;

				case VoteStatus.MSG_REPORT_SUCCESS:
					makeToast("投票成功,感谢您的参与和支持");
					if (reportDialog != null && reportDialog.isShowing()) {
						reportDialog.dismiss();
					}

					enterIntoResPage();

					break;

				case VoteStatus.MSG_REPORT_FALI:
					if (reportDialog != null && reportDialog.isShowing()) {
						reportDialog.dismiss();
					}
					// Codes not listed here only dismiss the progress dialog, with no toast.
					switch (msg.arg2) {// 错误类型

					case -5:
					case -4:
					case -400:
						makeToast("对不起，数据非法，请退出后再试");
						break;
					case CommonResult.CONNECTION_ERROR:
						makeToast("网络连接错误，请检查您的网络连接是否正常");
						break;
					case -2:
					case -1:
						makeToast("对不起，没有对应调查或者调查已结束");
						break;
					case -10:
						makeToast("对不起，手机号码不能为空");
						break;
					case -3:
						makeToast("对不起，您已经参与过此项调查");
						break;

					}

					break;
				case VoteStatus.MSG_ALREADY_IN:
					makeToast("您已经参与过此项调查，可以查看结果");
					enterIntoResPage();
					break;
				case VoteStatus.MSG_UNKNOWN_EX:
					makeToast("对不起，未知异常，只可以查看结果");
					enterIntoResPage();
					break;
				}

				super.handleMessage(msg);
			}

		};

	}

	/**
	 * 
	 * 已经参与过调查，进入查看结果页面
	 */
	protected void enterIntoResPage() {
		// Cached pages were built with editable adapters, so the cache is cleared and pages are
		// rebuilt with isEdit false. curNum is reset and clamped first so the first page loads.
		curNum = 0;
		updateBtnStatus();
		isEdit = false;
		voteQuestions.clear();
		btnSubmit.setVisibility(View.GONE);
		loadQuestions();
	}

	private void loadQuestions() {
		if (questionNum == 0 || curNum == -1) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.TOP;
		// A cached page gets fresh layout params and replaces whatever the frame shows.
		View view = voteQuestions.get(curNum);
		if (view != null) {
			voteContents.removeAllViews();
			view.setLayoutParams(params);
			voteContents.addView(view);
		} else {

			SurveyQuestionBO quesBo = mQuestionList.get(curNum);
			List<SurveyItemBO> itemList = quesBo.getItemList();
			VoteAdaptor.BaseVoteAdaptor adapter = null;

			// Types 0 and 1 are single choice, 2 is multiple choice and 3 is fill-in. Any other
			// type gets no adapter, and the range check below then leaves the current page in the
			// frame.
			switch (quesBo.getQuestionType()) {
			case 0:// 未知类型按0、1 所选处理
			case 1:// 单选
				adapter = new VoteAdaptor.SingleChoiceAdapter(this, itemList);
				break;
			case 2:// 多选
				adapter = new VoteAdaptor.MutiVoteAdaptor(this, itemList);
				break;
			case 3:// 填空
				adapter = new VoteAdaptor.FillInBlankAdapter(this, itemList);
				break;
			}

			// 不支持的问题类型没有适配器
			if (adapter != null) {
				adapter.setEdit(isEdit);
			}

			if (quesBo.getQuestionType() >= 0 && quesBo.getQuestionType() <= 3) {
				voteContents.removeAllViews();
				VoteWidget widget = new VoteWidget(this);
				widget.getTitle().setText(quesBo.getQuestionName());
				widget.getContentList().setAdapter(adapter);
				// The progress bar has one equal-weight slip per question, with a 2-pixel right
				// gap on all but the last. Slips up to and including the current one are filled.
				// For example, 4 questions with curNum 1 fill two slips and show "2/4".
				if (questionNum > 1) {
					LinearLayout bg = widget.getVoteProcessBg();
					for (int i = 0; i < questionNum; i++) {
						View tempSlip = new View(this);
						LinearLayout.LayoutParams paramsSlip = new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.MATCH_PARENT);
						paramsSlip.weight = 1;
						if (i != questionNum - 1) {
							paramsSlip.setMargins(0, 0, 2, 0);
						}

						if (i <= curNum) {
							tempSlip.setBackgroundResource(R.drawable.vote_progress_slip);
						} else {
							tempSlip.setBackgroundColor(voteProgressBg);
						}
						tempSlip.setLayoutParams(paramsSlip);
						bg.addView(tempSlip);
					}
					widget.setProgressText((curNum + 1) + "/" + questionNum);
				} else {
					widget.setVoteProgressVisibility(View.GONE);
				}

				widget.getLayout().setLayoutParams(params);
				voteQuestions.put(curNum, widget.getLayout());
				voteContents.addView(widget.getLayout());
			}

		}

	}

	private void initUser() {

		if (humanId == null || humanId.equals("")) {
			final View layout = getLayoutInflater().inflate(
					R.layout.vote_human_dialog, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请输入")
					.setIcon(android.R.drawable.ic_dialog_info).setView(layout)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the dialog's mShowing flag makes the automatic dismiss
							// after the button click do nothing, so the dialog stays open while
							// the input is invalid. The flag is restored once both checks pass.
							setCancelable(dialog, false);

							final String name = ((TextView) layout
									.findViewById(R.id.vote_person_name))
									.getText().toString().trim();
							final String tel = ((TextView) layout
									.findViewById(R.id.vote_person_tel))
									.getText().toString().trim();

							if (name == null || name.equals("")) {
								makeToast("对不起，姓名不能为空");
								return;

							}

							if (tel == null || tel.equals("")
									|| !RegularExpression.isTeleNo(tel)) {
								makeToast("对不起，电话号码不合法");
								return;
							}

							setCancelable(dialog, true);
							// humanId is set before MSG_LOAD, so the survey query uses the entered
							// number. Loading runs at the same time as registration and does not
							// wait for it.
							humanId = tel;

							Message msg = new Message();
							msg.arg1 = VoteStatus.MSG_LOAD;
							mHandler.sendMessage(msg);

							new Thread(" regester new user") {

								@Override
								public void run() {
									InfoPersonalBO needUser = new InfoPersonalBO();

									needUser.setName(name);
									needUser.setTelPhone(tel);
									String res = InfoPersonalDAO
											.setNewUserToServer(needUser);

									// Both a non-null "already" reply and any other non-null reply
									// save the name and phone to SP_USER_INFO, but only the second
									// case also logs in. A null reply saves nothing.
									if (res != null) {

										if (res.equals("already")) {

											String[] keys = { // 保存名字和电话到本地
											"USER_INFO_NAME",
													"USER_INFO_PHONE" };
											String[] values = { name, tel };

											SharedPrefTool.setValueArray(
													"SP_USER_INFO", keys,
													values);
										} else {
											String[] keys = { // 保存名字和电话到本地
											"USER_INFO_NAME",
													"USER_INFO_PHONE" };
											String[] values = { name, tel };

											SharedPrefTool.setValueArray(
													"SP_USER_INFO", keys,
													values);

											/**
											 * 只有注册成功，在登陆
											 */
											LoginDao.login(VoteActivity.this); // 登陆
										}
									}

								}

							}.start();

						}

					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						private int times = 0;

						@Override
						public void onClick(DialogInterface dialog, int which) {
							times++;
							setCancelable(dialog, true);
							dialog.dismiss();
							finish();
						}
					});
			builder.setCancelable(true);
			// Cancelling the dialog, like the Cancel button, closes the activity, since voting
			// needs a phone number.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				private int times = 0;

				@Override
				public void onCancel(DialogInterface dialog) {
					setCancelable(dialog, true);
					dialog.dismiss();
					finish();
				}
			});

			builder.create().show();

		}

	}

	/**
	 * Sets the private mShowing field, looked up on the superclass of the dialog's runtime class,
	 * through reflection. If that fails, the exception is printed and the flag is left as it was.
	 */
	private void setCancelable(DialogInterface dialog, boolean canCancle) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);

			field.set(dialog, canCancle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Codes carried in Message.arg1 between the worker threads and mHandler.
	 */
	public static class VoteStatus {
		/**
		 * 提示
		 */
		public static final int MSG_TOAST = 0;
		/**
		 * 开始加载
		 */
		public static final int MSG_LOAD = 2;

		/**
		 * 验证完成
		 */
		public static final int MSG_VALIDATE = 1;
		/**
		 * 上报成功
		 */
		public static final int MSG_REPORT_SUCCESS = 3;
		/**
		 * 上报失败
		 */
		public static final int MSG_REPORT_FALI = 4;

		/**
		 * 已经参与过项目投票
		 */
		public static final int MSG_ALREADY_IN = 5;

		/**
		 * 未知异常
		 */
		public static final int MSG_UNKNOWN_EX = 6;

	}

	/**
	 * The survey query runs off the UI thread. If initData returns before setting surVeyStatus,
	 * for example on an empty reply, the status is still -1 and MSG_UNKNOWN_EX is sent.
	 */
	private void startInitDataThread() {
		Thread thread = new Thread(new Runnable() {
			@SuppressLint("HandlerLeak")
			@Override
			public void run() {

				initData();

				Message msg = new Message();
				if (surVeyStatus == 1) {
					msg.arg1 = VoteStatus.MSG_VALIDATE;

				} else if (surVeyStatus == 0) {// 已经参与过
					msg.arg1 = VoteStatus.MSG_ALREADY_IN;
				} else {
					msg.arg1 = VoteStatus.MSG_UNKNOWN_EX;
				}

				mHandler.sendMessage(msg);

			}
		}, "query Survey Details");
		thread.start();

	}

	private void initData() {
		SURVEY_ID = getIntent().getIntExtra("surveyID", 0);

		Map<String, Object> tempRes = SurveyDAO.getPublicSurveyInfo(humanId,
				SURVEY_ID, null);
		// A null or empty reply leaves every field as it was.
		if (tempRes != null && tempRes.size() > 0) {
			this.mQuestionList = (List<SurveyQuestionBO>) tempRes
					.get("quesList");
			surVeyStatus = (Integer) tempRes.get("isTakePartIn");

			// An empty question list returns before questionNum and curNum are set, so the message
			// that follows shows no page.
			if (mQuestionList == null || mQuestionList.size() <= 0) {
				return;
			}
			questionNum = mQuestionList.size();
			curNum = 0;

			// Sorts by questionOrder in ascending order. Collections.sort is stable, so questions
			// with equal order keep the order the server returned.
			Collections.sort(mQuestionList, new Comparator<SurveyQuestionBO>() {

				@Override
				public int compare(SurveyQuestionBO lhs, SurveyQuestionBO rhs) {

					return lhs.getQuestionOrder() < rhs.getQuestionOrder() ? -1
							: lhs.getQuestionOrder() > rhs.getQuestionOrder() ? 1
									: 0;

				}
			});
			// Button and view changes are posted to the main thread. They are queued before the
			// status message sent afterwards, so they run first.
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// 第一页禁止 向前翻页
					btnBefore.setEnabled(false);
					if (questionNum == 1 || questionNum == 0) {// 总页数是1，禁止向后翻页
						btnNext.setEnabled(false);
					}

					if (mQuestionList != null && mQuestionList.size() > 1) {
						pagesSwitchParent.setVisibility(View.VISIBLE);
					}

				}
			});
		}

	}

	private void onPreReport() {
		if (humanId == null || humanId.equals("")) {
			makeToast("对不起，您的电话号码为空，不能参与调查");
			return;
		}
		if (mQuestionList == null || mQuestionList.size() == 0) {
			makeToast("对不起，问题列表为空");
			return;
		}
		// itemIds and itemReses are parallel comma-joined lists. Each chosen item adds "1" and
		// each filled blank adds its text, so entry n of one list matches entry n of the other.
		StringBuilder itemIds = new StringBuilder();
		StringBuilder itemReses = new StringBuilder();
		// quesNums counts answers and resquestNums counts required answers: one per choice
		// question and one per fill-in item. A single-choice question answered plus a two-item
		// fill-in with one item filled gives 2 against 3, so submission is refused.
		int quesNums = 0;// 填空成功的问题数
		int resquestNums = 0;
		for (int i = 0; i < mQuestionList.size(); i++) {
			SurveyQuestionBO questionBO = mQuestionList.get(i);
			// Questions without items are skipped and count toward neither total.
			if (questionBO == null || questionBO.getItemList() == null
					|| questionBO.getItemList().size() == 0) {
				Logger.warn(
						TAG,
						questionBO.getQuestionName() + "问题选项个数为0 ，id 为 ："
								+ questionBO.getQuestionID());
				continue;
			}

			List<SurveyItemBO> itemList = questionBO.getItemList();
			switch (questionBO.getQuestionType()) {
			case 0:// 未知类型按0、1 所选处理
			case 1:// 单选

				resquestNums++;
				for (int j = 0; j < itemList.size(); j++) {
					SurveyItemBO bo = itemList.get(j);
					if (bo != null && bo.getIsChoosed() == 1) {
						itemIds.append(bo.getItemID() + ",");
						itemReses.append("1,");
						quesNums++;
						break;
					}
				}

				break;
			case 2:// 多选
				resquestNums++;
				boolean isFirst = true;
				for (int j = 0; j < itemList.size(); j++) {
					SurveyItemBO bo = itemList.get(j);
					if (bo != null && bo.getIsChoosed() == 1) {
						itemIds.append(bo.getItemID() + ",");
						itemReses.append("1,");
						// A multiple-choice question counts as answered once, however many items
						// are chosen.
						if (isFirst) {
							quesNums++;
							isFirst = false;
						}
					}
				}
				break;
			case 3:// 填空
				for (int j = 0; j < itemList.size(); j++) {
					SurveyItemBO bo = itemList.get(j);
					resquestNums++;
					if (bo != null && bo.getContent() != null
							&& !"".equalsIgnoreCase(bo.getContent())) {
						itemIds.append(bo.getItemID() + ",");
						// A comma in the answer becomes a full-width one, so it does not split the
						// comma-joined answer list.
						itemReses.append(bo.getContent().replace(",", "，") + ",");
						quesNums++;
					}
				}
				break;

			}
		}

		if (quesNums == 0) { // 全部未填选项
			makeToast("对不起，您没有填写任何选项");
			return;
		} else {
			// Removes the trailing separator from both lists, for example "12,15," becomes
			// "12,15".
			if (itemIds.length() > 0) {// 去掉 最后一个，

				itemIds.deleteCharAt(itemIds.length() - 1);
				itemReses.deleteCharAt(itemReses.length() - 1);
			}
		}

		if (quesNums < resquestNums) { // 部分问题未填写
			Toast.makeText(this, "您尚未完成全部调查，不能提交...", Toast.LENGTH_SHORT).show();
			return;
		} else {
			reportVote(itemIds.toString(), itemReses.toString());
		}
	}

	private void reportVote(final String itemIds, final String itemReses) {
		if (reportDialog == null) {
			reportDialog = new ProgressDialog(this);
			reportDialog.setTitle("请稍候");
			reportDialog.setMessage("正在上报中，请稍候...");
		}

		if (!reportDialog.isShowing()) {
			reportDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String human = humanId;
				// The report id is the phone number, then a 12-digit yyMMddHHmmss timestamp, then
				// a zero-padded 4-digit random number, for example "0042" from nextInt returning
				// 42.
				String uniqueID = human
						+ new SimpleDateFormat("yyMMddHHmmss")
								.format(new Date())
						+ String.format("%04d",
								new Random().nextInt(10000));

				int code = SurveyDAO.reportSurveyData(human, SURVEY_ID,
						itemIds, itemReses, null, uniqueID, null);

				Message msg = new Message();
				// 0 means success; any other code is passed on in arg2 for the failure toast.
				if (code == 0) {
					msg.arg1 = VoteStatus.MSG_REPORT_SUCCESS;
				} else {
					msg.arg1 = VoteStatus.MSG_REPORT_FALI;
					msg.arg2 = code;
				}
				mHandler.sendMessage(msg);

			}
		}, " report public survey" + SURVEY_ID).start();
	}

	private void makeToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only delegates; back-key handling is the default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
}
