/*
 * Shows one credit-exchange record passed in from the list screen. onCreate binds the views first
 * and then fills them, so setContent can rely on every TextView field being set. The record
 * arrives as a serialized CreditDelBO under the key "ExchangedId". When the extras lack that key,
 * the empty default record is displayed instead.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;

/**
 * <p/>
 * Title:CreditExcDetailActivity
 * </p>
 * <p/>
 * Description:积分兑换详情
 * </p>
 */
public class CreditExcDetailActivity extends BaseActivity {
	private Button backButton;
	
	private TextView result;
	private TextView telPhone;
	private TextView changedCount;
	private TextView changedTime;
	private TextView changedState;
	private TextView lastChange;
	
	private TextView failText;
	private ProgressBarWithText passTimeText;

	
	
	/**
	 * Starts as an empty record so setContent has something to show when no record is passed. Its
	 * ints are 0 and its Strings are null.
	 */
	private CreditDelBO curCreditBO = new CreditDelBO();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_detail_activity);
		init_views();
		setContent();
	}

	private void init_views() {
		backButton = (Button) findViewById(R.id.credit_exchangeeddetail_backButton);
		
		

		passTimeText = (ProgressBarWithText) findViewById(R.id.credit_exchangeeddetail_list_data_overtimepross);
		failText = (TextView) findViewById(R.id.credit_exchangeeddetail_load_data_fail);
		result = (TextView) findViewById(R.id.credit_exchangeeddetai_result);
		telPhone = (TextView) findViewById(R.id.credit_exchangeeddetai_telphone);
		changedCount = (TextView) findViewById(R.id.credit_exchangeeddetai_credit_count_right);
		changedTime = (TextView) findViewById(R.id.credit_exchangeeddetai_credit_time_right);
		changedState = (TextView) findViewById(R.id.credit_exchangeeddetai_credit_state_right);
		lastChange = (TextView) findViewById(R.id.credit_exchangeeddetai_credit_change_right);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
	}

	private void setContent() {
	
		
		// The key holds the whole serialized CreditDelBO, as CreditExchangedListActivity.onClick
		// puts it there, not a bare id.
		if (getIntent().getExtras().containsKey("ExchangedId")) {
			curCreditBO = (CreditDelBO) getIntent().getExtras().getSerializable(
					"ExchangedId");
		}

		// Count, unit and type name are joined with no separator. For example, count 5, unit "kg"
		// and type "rice" give "5kgrice", and a null unit or name appears as "null".
		result.setText(curCreditBO.getExchangedCount()+curCreditBO.getExchangedUnit()+curCreditBO.getExchangedTypeName());
		telPhone.setText(curCreditBO.getTelPhone());
		// The empty-string prefix turns the int into text, because TextView.setText(int) would
		// treat the number as a string resource id.
		changedCount.setText(""+curCreditBO.getUseCredit());
		changedTime.setText(curCreditBO.getExchangedTime());
		changedState.setText(curCreditBO.getState());
		lastChange.setText(curCreditBO.getExchangedTime());
		
		
		
	}

    
}
