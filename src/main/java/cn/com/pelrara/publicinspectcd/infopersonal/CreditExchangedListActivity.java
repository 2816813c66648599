/*
 * Shows the current user's credit-exchange history as a list that loads more pages on demand and
 * opens a detail screen for a tapped row. onCreate binds the views, then getData reads the bound
 * phone number, registers the paging callbacks on StepLoadListView and starts an AsyncTask for the
 * first page. That first page becomes curNeedLoadCredit, and the adapter is built from it. Later
 * pages are appended to the same list and copied into the adapter. A tapped row is matched back to
 * its record by recordId.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.widget.StepLoadListView;

import java.util.ArrayList;

/**
 * <p/>
 * Title:CreditExchangedListActivity
 * </p>
 * <p/>
 * Description:积分兑换记录列表
 * </p>
 */
public class CreditExchangedListActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "[CreditExchangedListActivity]";
	private Button backButton;

	private CreditExchangedAdapter creditListAdapter;

	private StepLoadListView stepLoad;
	private TextView failText;
	private ProgressBarWithText passTimeText;
	/**
	 * Holds every record loaded so far, in load order, and onClick searches it for the tapped
	 * row's record. It is replaced by a clone of the first page, then grown by DealLoadResult.
	 */
	private ArrayList<CreditDelBO> curNeedLoadCredit = new ArrayList<CreditDelBO>();
	/**
	 * Kept so onDestroy can cancel it and onPostExecute can tell whether it is still live.
	 */
	private AsyncTask<Void, Void, ArrayList<CreditDelBO>> creditDelAsyTAsk;

	private ViewGroup view;
	
	private TextView phoneTxt;
	private String telPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditexchanged);
		init_views();
		getData();
	}
    
	@Override
	protected void onDestroy() {
	      // cancel(true) may also interrupt doInBackground. Clearing the field makes
	      // onPostExecute's guard fail if it still runs.
	      if (creditDelAsyTAsk != null && !creditDelAsyTAsk.isCancelled()) {
	    	  creditDelAsyTAsk.cancel(true);
	    	  creditDelAsyTAsk = null;
	        }
		super.onDestroy();
	}

	private void init_views() {
		view = (ViewGroup) findViewById(R.id.credit_exchangeedHis_top);
		backButton = (Button) findViewById(R.id.credit_exchangeedHis_backButton);
		
	
		passTimeText = (ProgressBarWithText) findViewById(R.id.credit_exchangedHis_list_data_overtimepross);
		stepLoad = (StepLoadListView) findViewById(R.id.credit_exchangedHis_list_listview);
		stepLoad.getListView().setDivider(
				getResources().getDrawable(R.drawable.vote_divide));
		stepLoad.getListView().setDividerHeight(PublicInspectApp.dip2px(2));
		stepLoad.getListView().setHeaderDividersEnabled(true);
		failText = (TextView) findViewById(R.id.credit_exchangedHis_load_data_fail);
		phoneTxt = (TextView) findViewById(R.id.cellphone);

		

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void getData() {
		InfoPersonalDAO personInfo = new InfoPersonalDAO();
		telPhone = personInfo.queryCurinfoPersonal().getTelPhone();
		// An empty phone number shows a prompt to bind personal info. A null one is not equal to
		// "" and is passed to setText as is.
		if(!"".equals(telPhone)){
			phoneTxt.setText(telPhone);
		}
		else{
			phoneTxt.setText("您还未绑定个人信息");
		}
		stepLoad.setStepLoadEvents(new StepLoadListView.StepLoadEvents() {
			@Override
			public Object LoadAction(int minCount, int needLoadCount) {
				ArrayList<CreditDelBO> loadResult = null;
				try {
					// Page number comes from the count already loaded, using integer division. For
					// example, minCount 10 and needLoadCount 10 give 11/10+1 = 2, and minCount 19
					// gives 20/10+1 = 3. Type 0 selects exchange records, and an exception is
					// logged and yields null.
					loadResult = CreditDelDAO.getCreditDelFromServivce((minCount+1) / needLoadCount + 1,
							needLoadCount,0, telPhone);
				} catch (Exception ex) {
					Logger.error(TAG, "[LoadAction]" + ex.getMessage(), ex);
				}
				return loadResult;
			}

			@Override
			public boolean DealLoadResult(Object loadResult) {
				if (loadResult != null) {
					try {
						ArrayList<CreditDelBO> retList = (ArrayList<CreditDelBO>) loadResult;
						// A null or empty page returns false. A non-empty page is appended and
						// returns true, even when copying into the adapter throws.
						if (retList == null || retList.size() <= 0) {
							return false;
						}
						if (retList != null) {
							for (int i = 0; i < retList.size(); i++) {
								curNeedLoadCredit.add(retList.get(i));
							}
						}
						// The adapter receives a fresh clone of the whole grown list. It exists
						// only if the first page had records.
						creditListAdapter.setExchangedData(curNeedLoadCredit);
					} catch (Exception ex) {
						Logger.error(TAG, "DealLoadResult", ex);
					}
					return true;
				}
				return false;
			}
		});

		creditDelAsyTAsk = new AsyncTask<Void, Void, ArrayList<CreditDelBO>>() {
			@Override
			protected ArrayList<CreditDelBO> doInBackground(Void... arg0) {
				// The first load asks for page 0 with 10 records. With no phone number nothing is
				// sent, and the null result leads to the empty-list message.
				return telPhone == null?null:CreditDelDAO.getCreditDelFromServivce(0, 10,0,telPhone);
			}

			@Override
			protected void onPostExecute(ArrayList<CreditDelBO> result) {
				// Skips all UI work once onDestroy has cancelled or cleared the task.
				if (creditDelAsyTAsk != null && !creditDelAsyTAsk.isCancelled()) {
					if (result != null && result.size() > 0) {
						// Only a non-empty result replaces the list, so an empty first page leaves
						// it empty.
						curNeedLoadCredit = (ArrayList<CreditDelBO>) result.clone();
					}

					// Posted to the view's queue, so it runs after the rest of onPostExecute has
					// finished.
					view.post(new Runnable() {
						@Override
						public void run() {
							passTimeText.setVisibility(View.GONE);
							if ((curNeedLoadCredit == null || curNeedLoadCredit.size() < 1)) {
								// With no rows, a totalnum of 0 shows the no-records message, and
								// any other value shows the load-failure message.
								if(CreditDelDAO.totalnum == 0){
									failText.setText("您当前没有兑换记录。");
									failText.setVisibility(View.VISIBLE);
								}
								else{
									failText.setText("数据加载失败...");
									failText.setVisibility(View.VISIBLE);
								}
							}
						}
					});

					if (curNeedLoadCredit != null && curNeedLoadCredit.size() > 0) {

						creditListAdapter = new CreditExchangedAdapter(
								CreditExchangedListActivity.this, curNeedLoadCredit);
						if (stepLoad != null) {
							// Gives the list the server's total record count from the same
							// request.
							stepLoad.setTotalNum(CreditDelDAO.totalnum);
							stepLoad.getListView().setAdapter(creditListAdapter);
							// A row opens its detail: onClick finds the record by the row's id.
							stepLoad.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
									// The row's view id is overwritten with the record's recordId
									// so the shared onClick can find the record. A recordId below
									// 0 opens nothing.
									row.setId(((CreditDelBO) parent.getItemAtPosition(position)).getRecordId());
									onClick(row);
								}
							});

						}
					
	
					}
				}
			}

			@Override
			protected void onPreExecute() {
				// Shows the progress bar before the request starts. Posting through view defers
				// this to the UI queue.
				if (view != null) {
					view.post(new Runnable() {
						@Override
						public void run() {
							passTimeText.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		};
		creditDelAsyTAsk.execute();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int idex = v.getId();
			if (idex >= 0) {
				Intent needIntent = new Intent(CreditExchangedListActivity.this,
						CreditExcDetailActivity.class);
				// Linear search by recordId. With duplicate ids the last match is the one sent,
				// and with no match the intent carries no record.
				for(int i=0;i<curNeedLoadCredit.size();i++){
					if(idex==curNeedLoadCredit.get(i).getRecordId()){
						needIntent.putExtra("ExchangedId",curNeedLoadCredit.get(i));
					}
				}
				startActivity(needIntent);
			}
		}

	}
	
}
