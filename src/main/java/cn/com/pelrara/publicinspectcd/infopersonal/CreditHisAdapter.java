/*
 * Supplies rows for a list view from its own shallow copy of credit-history records, inflating a
 * new row on each getView call and writing the activity text, time and signed credit change into
 * it. The constructor and setExchangedData both replace the held list with a clone, so changes the
 * caller later makes to its own list show up only after setExchangedData is called again.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;

public class CreditHisAdapter extends BaseAdapter
{		
	private ArrayList<CreditAddBO> creditHisData = new ArrayList<CreditAddBO>();
	private Context context;
	public CreditHisAdapter(Context context,  ArrayList<CreditAddBO> creditHisData)
	{		
		this.context = context;
		// Cloning detaches the adapter from the caller's list; a null argument here throws a
		// NullPointerException.
		this.creditHisData = (ArrayList<CreditAddBO>) creditHisData.clone();
	}
	
	
	public void setExchangedData( ArrayList<CreditAddBO> creditHisData){
		// A null argument leaves the current data in place.
		if(creditHisData!=null){
			// Clearing empties only the old copy; the clone that follows becomes the new list.
			this.creditHisData.clear();
			this.creditHisData =  (ArrayList<CreditAddBO>) creditHisData.clone();
		}
		
	}
	

	@Override
	public int getCount()
	{		
		
		return creditHisData != null ? creditHisData.size() : 0;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns null only for an empty list; an out-of-range position on a non-empty list still
		// throws.
		return (creditHisData != null && creditHisData.size() > 0 ) ? creditHisData.get(position) : null;
	}
	
	@Override
	public long getItemId(int position)
	{
		// The row id is the record's getRecordId value, falling back to the position only when the
		// list is empty.
		return (creditHisData != null && creditHisData.size() > 0 ) ? creditHisData.get(position).getRecordId() : position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{		
		// A new row is inflated with no parent on every call, and convertView is not reused.
		RelativeLayout lv = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.credithis_list_item,null);
		
		TextView actInfo=(TextView)lv.findViewById(R.id.credithis_item_actinfo);
		TextView time=(TextView)lv.findViewById(R.id.credithis_item_time);
		TextView creditChanged=(TextView)lv.findViewById(R.id.credithis_item_creditchanged);
		
		CreditAddBO needCreditBO = creditHisData.get(position);
		
		if(needCreditBO!=null){
			actInfo.setText(needCreditBO.getActivInfo());
			time.setText(needCreditBO.getPartInTime());
			// Only positive values get a sign added, for example 5 shows "+5", while 0 shows "0"
			// and -3 shows "-3".
			if(needCreditBO.getCreditChanged()>0){
				creditChanged.setText("+"+needCreditBO.getCreditChanged());	
			}
			else{
				creditChanged.setText(""+needCreditBO.getCreditChanged());	
			}
			
		}
		return lv;	
	}

}
