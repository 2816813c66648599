/*
 * Shows the current user's credit history as a paged list. onCreate sets the layout, init_views
 * binds the widgets, and getData reads the phone number from the stored profile, registers paging
 * callbacks on the StepLoadListView and starts an AsyncTask for the first page. When that page is
 * non-empty, onPostExecute creates the adapter and attaches it, and later pages loaded through the
 * callbacks are appended to CurCreditAddLoad and handed to that adapter. The adapter exists only
 * after the first page has arrived.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import java.util.ArrayList;

public class CreditHisListActivity extends BaseActivity {
	
	private static String TAG = "[CreditHisListActivity]";

	private Button backButton;
	private ViewGroup view;
	private ProgressBarWithText passTimeText;
	private TextView failText;
	private StepLoadListView stepLoad;

	private CreditHisAdapter creditHisListAdapter;

	private String telPhone;

	private AsyncTask<Void, Void, ArrayList<CreditAddBO>> creditAddAsyTAsk;

	private ArrayList<CreditAddBO> CurCreditAddLoad = new ArrayList<CreditAddBO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credithistory);
		init_views();
		// init_views must run first because getData uses stepLoad and the other bound views.
		getData();
	}

	@Override
	protected void onDestroy() {

		// Cancels a running first-page load when the activity is destroyed and nulls the field,
		// which onPostExecute checks before touching the views.
		if (creditAddAsyTAsk != null && !creditAddAsyTAsk.isCancelled()) {
			creditAddAsyTAsk.cancel(true);
			creditAddAsyTAsk = null;
		}
		super.onDestroy();
	}

	private void init_views() {

		view = (ViewGroup) findViewById(R.id.creditHis_top);
		backButton = (Button) findViewById(R.id.creditHis_backButton);
		passTimeText = (ProgressBarWithText) findViewById(R.id.creditHis_list_data_overtimepross);
		stepLoad = (StepLoadListView) findViewById(R.id.creditHis_list_listview);
		stepLoad.getListView().setDivider(
				getResources().getDrawable(
						R.drawable.vote_divide));
		stepLoad.getListView()
				.setDividerHeight(PublicInspectApp.dip2px(2));
		stepLoad.getListView().setHeaderDividersEnabled(true);

		failText = (TextView) findViewById(R.id.creditHis_load_data_fail);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreditHisListActivity.this.finish();

			}
		});
	}

	private void getData() {

		InfoPersonalDAO infoPersonalDAO = new InfoPersonalDAO();
		InfoPersonalBO curInfoPersonalBO = infoPersonalDAO
				.queryCurinfoPersonal();
		// telPhone may be null; the first-page task then returns null without calling the service.
		telPhone = curInfoPersonalBO.getTelPhone();
		
		stepLoad.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {

			@Override
			public Object LoadAction(int startNum, int number) {
				ArrayList<CreditAddBO> list = null;
				try {

					// With number 10, startNum 10 gives page 11 and requests page 11/10+1 = 2, and
					// startNum 20 requests page 3.
					int page = startNum + 1;
					list = CreditAddDAO.getCreditAddFromServivce(
							(page / number) + 1, number, telPhone);
					return list;

				} catch (Exception ex) {
					// On an exception the list stays null, so DealLoadResult gets null and returns
					// false.
					Logger.error(TAG, "[LoadAction]" + ex.getMessage(), ex);
				}
				return list;
			}

			@Override
			public boolean DealLoadResult(Object loadResult) {
				
				boolean rt = false;
				
				if (loadResult != null) {
					try {
						ArrayList<CreditAddBO> list = (ArrayList<CreditAddBO>) loadResult;
						// An empty page returns false without touching the accumulated list.
						if (list.size() <= 0) {
							return rt;
						}
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								CurCreditAddLoad.add(list.get(i));
							}
						}
						// The adapter receives a fresh clone of everything accumulated so far.
						creditHisListAdapter.setExchangedData(CurCreditAddLoad);
					} catch (Exception e) {
						Logger.error(TAG, "DealLoadResult", e);
					}
					// Any non-null result returns true, even when the block above caught an
					// exception.
					rt = true;
				}
				return rt;			
			}
		});

		

		creditAddAsyTAsk = new AsyncTask<Void, Void, ArrayList<CreditAddBO>>() {

			@Override
			protected ArrayList<CreditAddBO> doInBackground(Void... params) {
				if(telPhone==null){
					return null;
				}
				else{
					// The first request passes 0 and 10, unlike the paging callback, which
					// computes its page as shown above.
					return CreditAddDAO.getCreditAddFromServivce(0, 10,telPhone);		
				}
				
			}

			@Override
			protected void onPostExecute(ArrayList<CreditAddBO> result) {
				// Skips all view updates once the task field has been cancelled or cleared in
				// onDestroy.
				if (creditAddAsyTAsk != null && !creditAddAsyTAsk.isCancelled()) {

					if (result != null && result.size() > 0) {
						// A null or empty result leaves CurCreditAddLoad as it was, initially an
						// empty list.
						CurCreditAddLoad = (ArrayList<CreditAddBO>) result
								.clone();
					}
					// 取消进度条
					view.post(new Runnable() {
						@Override
						public void run() {
							passTimeText.setVisibility(View.GONE);
							if (CurCreditAddLoad == null
									|| CurCreditAddLoad.size() < 1) {
								// CreditAddDAO's static totalnum tells the "no records" message
								// apart from the load-failure message.
								if(CreditAddDAO.totalnum==0){
									failText.setText("您当前没有积分记录。");
									failText.setVisibility(View.VISIBLE);
								}else{
									failText.setText("数据加载失败...");
									failText.setVisibility(View.VISIBLE);
								}								
							}
						}
					});
					if (CurCreditAddLoad != null
							&& CurCreditAddLoad.size() > 0) {
						creditHisListAdapter = new CreditHisAdapter(CreditHisListActivity.this, CurCreditAddLoad);
						if (stepLoad != null) {
							// The total count is given to stepLoad before the adapter is attached.
							stepLoad.setTotalNum(CreditAddDAO.totalnum);
							stepLoad.getListView().setAdapter(
									creditHisListAdapter);			
							
						}
					}
				}
			}

			@Override
			protected void onPreExecute() {
				if (view != null) {
					// Shows the progress bar on the UI thread before the background fetch starts.
					view.post(new Runnable() {
						@Override
						public void run() {
							passTimeText.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		};
		creditAddAsyTAsk.execute();
	}
}
