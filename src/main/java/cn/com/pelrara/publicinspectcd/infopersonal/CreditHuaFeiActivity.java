/*
 * Lets the signed-in user trade loyalty points for phone credit in six fixed amounts (10, 20, 50,
 * 100, 200, 500). On creation the stored personal record supplies the point balance and phone
 * number, and a background task loads the exchange rules. The first rule's per-unit point cost
 * then sets each tile's cost label and its status label ("can exchange" or "insufficient points").
 * Tapping a tile checks the balance and the status label, asks for confirmation, and starts a
 * second background task that submits the exchange. On success that task lowers the balance, adds
 * to the exchanged total, saves both to shared preferences and refreshes the tile labels.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * The screen's state lives in the fields below and is shared by the click listener and both
 * background tasks, all of which touch it only on the UI thread.
 */
public class CreditHuaFeiActivity extends BaseActivity {
	private TextView topText;
	private Button backButton;
	private TextView markText;
	private RelativeLayout llt_recharge_10;
	private RelativeLayout llt_recharge_200;
	private RelativeLayout llt_recharge_100;
	private RelativeLayout llt_recharge_500;
	private RelativeLayout llt_recharge_50;
	private RelativeLayout llt_recharge_20;
	private TextView charge_10_TopText;
	private TextView charge_20_TopText;
	private TextView charge_50_TopText;
	private TextView charge_100_TopText;
	private TextView charge_200_TopText;
	private TextView charge_500_TopText;
	private TextView charge_10_BottomText;
	private TextView charge_20_BottomText;
	private TextView charge_50_BottomText;
	private TextView charge_100_BottomText;
	private TextView charge_200_BottomText;
	private TextView charge_500_BottomText;

	/**
	 * Points the user can still spend, loaded in setContent and lowered after each successful
	 * exchange; it stays 0 if no personal record exists.
	 */
	private int curMark = 0;
	/**
	 * Running total of points already spent, increased by the cost of each successful exchange and
	 * written back to shared preferences.
	 */
	private int curExcMark = 0;
	/**
	 * Phone number that receives the credit; an empty value makes the send task stop before it
	 * reaches the server.
	 */
	private String curHuman = "";

	/**
	 * Active exchange rule, whose per-unit cost is multiplied by the tile amount to get the points
	 * needed; setContent replaces it with the first rule loaded.
	 */
	private CreditGuiZeBO curGuiZe = new CreditGuiZeBO();

	private View.OnClickListener clickThis;
	/**
	 * Kept in a field so that onDestroy can cancel it and onPostExecute can tell whether the
	 * screen is still live.
	 */
	private AsyncTask<Void, Void, ArrayList<CreditGuiZeBO>> creditGuiZeAsyTAsk;
	private sendDataAsyncTask sendData;

	/**
	 * Modal progress dialog shown while an exchange is being sent; it is built once in init_views
	 * and reused for every exchange.
	 */
	private ProgressDialog exchangeDialog;
	/**
	 * Status text put on every tile when no rule is loaded; the click handler compares tile text
	 * against it to decide whether the exchange is open.
	 */
	private static String HUODONGTAG = "无此活动";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credithuafei);

		// Views must be bound before listeners are attached and before setContent fills them, so
		// this order matters.
		init_views();
		setListener();
		setContent();
	}

	@Override
	protected void onDestroy() {

		// Cancelling and nulling both tasks makes their onPostExecute checks fail, so results that
		// arrive late never touch the views of a destroyed screen.
		if (creditGuiZeAsyTAsk != null && creditGuiZeAsyTAsk.isCancelled() == false) {
			creditGuiZeAsyTAsk.cancel(true);
			creditGuiZeAsyTAsk = null;
		}

		if (sendData != null && sendData.isCancelled() == false) {
			sendData.cancel(true);
			sendData = null;
		}

		// A dialog still attached when the activity is destroyed is reported as a leaked window,
		// so it is dismissed here.
		if (exchangeDialog != null) {
			exchangeDialog.dismiss();
			exchangeDialog = null;
		}

		super.onDestroy();
	}

	private void init_views() {
		backButton = (Button) findViewById(R.id.credit_backButton);

		topText = (TextView) findViewById(R.id.credit_huafei_content_title);

		markText = (TextView) findViewById(R.id.credit_huafei_content_title_mark);

		llt_recharge_10 = (RelativeLayout) findViewById(R.id.llt_recharge_10);
		llt_recharge_200 = (RelativeLayout) findViewById(R.id.llt_recharge_200);
		llt_recharge_100 = (RelativeLayout) findViewById(R.id.llt_recharge_100);
		llt_recharge_500 = (RelativeLayout) findViewById(R.id.llt_recharge_500);
		llt_recharge_50 = (RelativeLayout) findViewById(R.id.llt_recharge_50);
		llt_recharge_20 = (RelativeLayout) findViewById(R.id.llt_recharge_20);

		charge_10_TopText = (TextView) findViewById(R.id.llt_recharge_100_toptext);
		charge_10_BottomText = (TextView) findViewById(R.id.llt_recharge_10_bottomtext);

		charge_10_TopText = (TextView) findViewById(R.id.llt_recharge_10_toptext);
		charge_10_BottomText = (TextView) findViewById(R.id.llt_recharge_10_bottomtext);
		charge_20_TopText = (TextView) findViewById(R.id.llt_recharge_20_toptext);
		charge_20_BottomText = (TextView) findViewById(R.id.llt_recharge_20_bottomtext);
		charge_50_TopText = (TextView) findViewById(R.id.llt_recharge_50_toptext);
		charge_50_BottomText = (TextView) findViewById(R.id.llt_recharge_50_bottomtext);

		charge_100_TopText = (TextView) findViewById(R.id.llt_recharge_100_toptext);
		charge_100_BottomText = (TextView) findViewById(R.id.llt_recharge_100_bottomtext);
		charge_200_TopText = (TextView) findViewById(R.id.llt_recharge_200_toptext);
		charge_200_BottomText = (TextView) findViewById(R.id.llt_recharge_200_bottomtext);
		charge_500_TopText = (TextView) findViewById(R.id.llt_recharge_500_toptext);
		charge_500_BottomText = (TextView) findViewById(R.id.llt_recharge_500_bottomtext);

		// Because it is not cancelable, the user cannot dismiss it with Back while an exchange is
		// still pending.
		exchangeDialog = new ProgressDialog(CreditHuaFeiActivity.this);
		exchangeDialog.setTitle("请稍后...");
		exchangeDialog.setMessage("正在处理中,请稍后...");
		exchangeDialog.setCancelable(false);
	}

	private void setContent() {
		topText.setText("支持全国移动、联通、电信话费充值");

		InfoPersonalDAO dao = new InfoPersonalDAO();
		InfoPersonalBO temp = dao.queryCurinfoPersonal();
		// With no stored record, the balance stays 0 and the phone stays empty, so every tile then
		// reads as insufficient.
		if (temp != null) {
			curMark = temp.getCurMark();
			curHuman = temp.getTelPhone();
			curExcMark = temp.getExcMark();
			markText.setText("当前可用积分:" + curMark);
		}

		creditGuiZeAsyTAsk = new AsyncTask<Void, Void, ArrayList<CreditGuiZeBO>>() {

			@Override
			protected ArrayList<CreditGuiZeBO> doInBackground(Void... params) {
				// The rule query runs off the UI thread; the result goes to onPostExecute, which
				// runs on the UI thread.
				return CreditGuiZeDAO.getCreditGuiZe();
			}

			@Override
			protected void onPostExecute(ArrayList<CreditGuiZeBO> result) {

				// The field is nulled in onDestroy, so this check drops a result that arrives
				// after the screen has closed.
				if (creditGuiZeAsyTAsk != null && creditGuiZeAsyTAsk.isCancelled() == false) {
					if (result != null && result.size() > 0) {
						// Only the first rule is used; each tile's cost is that rule's per-unit
						// cost times the tile amount.
						curGuiZe = result.get(0);
						charge_10_BottomText.setText("所需积分:" + curGuiZe.getNeedMark() * 10);
						charge_20_BottomText.setText("所需积分:" + curGuiZe.getNeedMark() * 20);
						charge_50_BottomText.setText("所需积分:" + curGuiZe.getNeedMark() * 50);

						charge_100_BottomText.setText("所需积分:" + curGuiZe.getNeedMark() * 100);
						charge_200_BottomText.setText("所需积分:" + curGuiZe.getNeedMark() * 200);
						charge_500_BottomText.setText("所需积分:" + curGuiZe.getNeedMark() * 500);

						// A tile reads "can exchange" when its cost is within the balance. For
						// example, with a per-unit cost of 3 and a balance of 100, the 10 and 20
						// tiles (30 and 60 points) are open and the 50 tile (150 points) is not.
						if (curGuiZe.getNeedMark() * 10 <= curMark) {
							charge_10_TopText.setText("可以兑换");
						} else {
							charge_10_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 20 <= curMark) {
							charge_20_TopText.setText("可以兑换");
						} else {
							charge_20_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 50 <= curMark) {
							charge_50_TopText.setText("可以兑换");
						} else {
							charge_50_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 100 <= curMark) {
							charge_100_TopText.setText("可以兑换");
						} else {
							charge_100_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 200 <= curMark) {
							charge_200_TopText.setText("可以兑换");
						} else {
							charge_200_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 500 <= curMark) {
							charge_500_TopText.setText("可以兑换");
						} else {
							charge_500_TopText.setText("积分不足");
						}
					}

					else {
						// With no rules loaded, every tile shows the no-activity tag and the cost
						// labels keep their layout text.
						charge_10_TopText.setText(HUODONGTAG);
						charge_20_TopText.setText(HUODONGTAG);
						charge_50_TopText.setText(HUODONGTAG);
						charge_100_TopText.setText(HUODONGTAG);
						charge_200_TopText.setText(HUODONGTAG);
						charge_500_TopText.setText(HUODONGTAG);
					}
				}

			}
		};
		creditGuiZeAsyTAsk.execute();
	}

	private void setListener() {
		clickThis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// One listener serves the back button and all six tiles, and each branch is picked
				// by view id.
				switch (v.getId()) {

				case R.id.credit_backButton:
					finish();
					break;

				case R.id.llt_recharge_10:

					// The check rechecks the balance against the current rule instead of trusting
					// the label. If the tile shows the no-activity tag, the "not started" toast
					// wins even when points are also short.
					if (curMark >= curGuiZe.getNeedMark() * 10 && !charge_10_TopText.getText().toString().equals(HUODONGTAG)) {
						new AlertDialog.Builder(CreditHuaFeiActivity.this).setMessage("确定要兑换？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// An earlier exchange task that has not been cancelled is
										// cancelled and replaced. Each branch still builds a fresh
										// task, because an AsyncTask instance can only be executed
										// once.
										if (sendData != null && sendData.isCancelled() == false) {
											sendData.cancel(true);
											sendData = null;

											// Passes the rule id, the credit amount, the point
											// cost (per-unit cost times 10) and the phone number.
											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 10,
													curGuiZe.getNeedMark() * 10, curHuman);
											sendData.execute();
										} else {
											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 10,
													curGuiZe.getNeedMark() * 10, curHuman);
											sendData.execute();
										}

									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else if (charge_10_TopText.getText().toString().equals(HUODONGTAG)) {
						// Shown when the rule list was empty or missing.
						Toast.makeText(CreditHuaFeiActivity.this, "该活动还没有开始，敬请关注！", Toast.LENGTH_SHORT).show();
					} else {
						// Shown when the balance is below the tile's cost.
						Toast.makeText(CreditHuaFeiActivity.this, "您的积分不足，不能兑换", Toast.LENGTH_SHORT).show();
					}

					break;

				case R.id.llt_recharge_500:
					// Same flow as the 10 tile, with an amount and multiplier of 500.
					if (curMark >= curGuiZe.getNeedMark() * 500 && !charge_500_TopText.getText().toString().equals(HUODONGTAG)) {
						new AlertDialog.Builder(CreditHuaFeiActivity.this).setMessage("确定要兑换？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										if (sendData != null && sendData.isCancelled() == false) {
											sendData.cancel(true);
											sendData = null;

											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 500,
													curGuiZe.getNeedMark() * 500, curHuman);
											sendData.execute();
										} else {
											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 500,
													curGuiZe.getNeedMark() * 500, curHuman);
											sendData.execute();
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else if (charge_500_TopText.getText().toString().equals(HUODONGTAG)) {
						Toast.makeText(CreditHuaFeiActivity.this, "该活动还没有开始，敬请关注！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CreditHuaFeiActivity.this, "您的积分不足，不能兑换", Toast.LENGTH_SHORT).show();
					}

					break;

				case R.id.llt_recharge_200:
					// Same flow as the 10 tile, with an amount and multiplier of 200.
					if (curMark >= curGuiZe.getNeedMark() * 200 && !charge_200_TopText.getText().toString().equals(HUODONGTAG)) {
						new AlertDialog.Builder(CreditHuaFeiActivity.this).setMessage("确定要兑换？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										if (sendData != null && sendData.isCancelled() == false) {
											sendData.cancel(true);
											sendData = null;

											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 200,
													curGuiZe.getNeedMark() * 200, curHuman);
											sendData.execute();
										} else {
											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 200,
													curGuiZe.getNeedMark() * 200, curHuman);
											sendData.execute();
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else if (charge_200_TopText.getText().toString().equals(HUODONGTAG)) {
						Toast.makeText(CreditHuaFeiActivity.this, "该活动还没有开始，敬请关注！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CreditHuaFeiActivity.this, "您的积分不足，不能兑换", Toast.LENGTH_SHORT).show();
					}

					break;
				case R.id.llt_recharge_20:
					// Same flow as the 10 tile, with an amount and multiplier of 20.
					if (curMark >= curGuiZe.getNeedMark() * 20 && !charge_20_TopText.getText().toString().equals(HUODONGTAG)) {
						new AlertDialog.Builder(CreditHuaFeiActivity.this).setMessage("确定要兑换？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										if (sendData != null && sendData.isCancelled() == false) {
											sendData.cancel(true);
											sendData = null;

											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 20,
													curGuiZe.getNeedMark() * 20, curHuman);
											sendData.execute();
										} else {
											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 20,
													curGuiZe.getNeedMark() * 20, curHuman);
											sendData.execute();
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else if (charge_20_TopText.getText().toString().equals(HUODONGTAG)) {
						Toast.makeText(CreditHuaFeiActivity.this, "该活动还没有开始，敬请关注！", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(CreditHuaFeiActivity.this, "您的积分不足，不能兑换", Toast.LENGTH_SHORT).show();
					}

					break;
				case R.id.llt_recharge_100:
					// Same flow as the 10 tile, with an amount and multiplier of 100.
					if (curMark >= curGuiZe.getNeedMark() * 100 && !charge_100_TopText.getText().toString().equals(HUODONGTAG)) {
						new AlertDialog.Builder(CreditHuaFeiActivity.this).setMessage("确定要兑换？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										if (sendData != null && sendData.isCancelled() == false) {
											sendData.cancel(true);
											sendData = null;

											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 100,
													curGuiZe.getNeedMark() * 100, curHuman);
											sendData.execute();
										} else {
											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 100,
													curGuiZe.getNeedMark() * 100, curHuman);
											sendData.execute();
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else if (charge_100_TopText.getText().toString().equals(HUODONGTAG)) {
						Toast.makeText(CreditHuaFeiActivity.this, "该活动还没有开始，敬请关注！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CreditHuaFeiActivity.this, "您的积分不足，不能兑换", Toast.LENGTH_SHORT).show();
					}

					break;
				case R.id.llt_recharge_50:
					// Same flow as the 10 tile, with an amount and multiplier of 50.
					if (curMark >= curGuiZe.getNeedMark() * 50 && !charge_50_TopText.getText().toString().equals(HUODONGTAG)) {
						new AlertDialog.Builder(CreditHuaFeiActivity.this).setMessage("确定要兑换？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										if (sendData != null && sendData.isCancelled() == false) {
											sendData.cancel(true);
											sendData = null;

											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 50,
													curGuiZe.getNeedMark() * 50, curHuman);
											sendData.execute();
										} else {
											sendData = new sendDataAsyncTask(curGuiZe.getGuiZeId(), 50,
													curGuiZe.getNeedMark() * 50, curHuman);
											sendData.execute();
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else if (charge_50_TopText.getText().toString().equals(HUODONGTAG)) {
						Toast.makeText(CreditHuaFeiActivity.this, "该活动还没有开始，敬请关注！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CreditHuaFeiActivity.this, "您的积分不足，不能兑换", Toast.LENGTH_SHORT).show();
					}

					break;
				default:
					break;
				}
			}
		};

		backButton.setOnClickListener(clickThis);

		llt_recharge_10.setOnClickListener(clickThis);
		llt_recharge_200.setOnClickListener(clickThis);
		llt_recharge_100.setOnClickListener(clickThis);
		llt_recharge_500.setOnClickListener(clickThis);
		llt_recharge_50.setOnClickListener(clickThis);
		llt_recharge_20.setOnClickListener(clickThis);
	}

	/**
	 * Sends one exchange to the server: it shows the progress dialog, submits in the background,
	 * then updates the balance and labels on the UI thread. A null result is treated as failure.
	 */
	public class sendDataAsyncTask extends AsyncTask<Object, Object, Object> {

		/**
		 * These are the rule id, the credit amount and the point cost of this one exchange, all
		 * fixed at construction.
		 */
		private int tyid = 0, covertCount = 0, needMark = 0;
		private String human = "";

		/**
		 * Built this way, the task keeps tyid at 0, so doInBackground fails its guard and returns
		 * null, and the user sees the failure toast.
		 */
		public sendDataAsyncTask() {
			super();
		}

		public sendDataAsyncTask(int tyid, int covertCount, int needMark, String human) {
			super();
			this.tyid = tyid;
			this.covertCount = covertCount;
			this.needMark = needMark;
			this.human = human;
		}

		@Override
		protected Object doInBackground(Object... params) {

			String finalUicode;

			// Missing input skips the server call, and the null result shows up as "exchange
			// failed".
			if (human == null || human.equals("") || tyid < 1 || covertCount == 0) {
				return null;
			}

			// unique code: phone number + timestamp + 4 random digits
			finalUicode = human + new SimpleDateFormat("yyMMddHHmmss").format(new Date())
					+ String.format("%04d", new Random().nextInt(10000));

			// The generated code is sent with each exchange. Its 12-digit timestamp plus the
			// zero-padded random part (for example 42 becomes 0042) keeps codes from the same
			// phone distinct in practice.
			return CreditGuiZeDAO.sendExchangedToServer(tyid, covertCount, needMark, human, finalUicode);

		}

		@Override
		protected void onPostExecute(Object result) {

			// Results are ignored once the screen has nulled or cancelled the current send task.
			if (sendData != null && sendData.isCancelled() == false) {
				if (exchangeDialog != null) {
					exchangeDialog.dismiss();
				}

				// Only null counts as failure; any non-null object from the DAO is taken as
				// success.
				if (result == null) {
					Toast.makeText(CreditHuaFeiActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
				} else {
					// Updates the balance locally rather than reloading it. For example, a balance
					// of 100 and a cost of 30 leave 70 available, and 30 is added to the exchanged
					// total.
					curMark = curMark - needMark;
					curExcMark = curExcMark + needMark;
					markText.setText("当前可用积分:" + curMark);

					// Both totals are saved as strings under the user-info preference keys, so
					// other screens reading those keys see the new balance.
					SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_CURMARK", curMark + "");
					SharedPrefTool.setValue("SP_USER_INFO", "USER_INFO_EXCMARK", curExcMark + "");

					// The tile statuses are recomputed against the lowered balance, using the same
					// rule as setContent.
					if (curGuiZe != null) {
						if (curGuiZe.getNeedMark() * 10 <= curMark) {
							charge_10_TopText.setText("可以兑换");
						} else {
							charge_10_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 20 <= curMark) {
							charge_20_TopText.setText("可以兑换");
						} else {
							charge_20_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 50 <= curMark) {
							charge_50_TopText.setText("可以兑换");
						} else {
							charge_50_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 100 <= curMark) {
							charge_100_TopText.setText("可以兑换");
						} else {
							charge_100_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 200 <= curMark) {
							charge_200_TopText.setText("可以兑换");
						} else {
							charge_200_TopText.setText("积分不足");
						}
						if (curGuiZe.getNeedMark() * 500 <= curMark) {
							charge_500_TopText.setText("可以兑换");
						} else {
							charge_500_TopText.setText("积分不足");
						}
					}

					Toast.makeText(CreditHuaFeiActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
				}

			}

		}

		@Override
		protected void onPreExecute() {

			// The dialog is shown on the UI thread before the background send begins and is
			// dismissed in onPostExecute.
			if (exchangeDialog != null) {
				exchangeDialog.show();
			}
		}
	}
}
