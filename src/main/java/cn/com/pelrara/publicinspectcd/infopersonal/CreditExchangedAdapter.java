/*
 * Supplies the rows of the credit-exchange list from its own copy of a CreditDelBO list. Each row
 * shows the credit used, the exchanged count and unit, the state and the time. Rows are inflated
 * once and then reused through a ViewHolder kept in the view's tag. The copy is replaced through
 * setExchangedData, and getItemId reports each record's recordId.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;

/**
 * 积分兑换记录列表适配器
 */
public class CreditExchangedAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CreditDelBO> exchangedData = new ArrayList<CreditDelBO>();
	private View.OnClickListener thisClick;

	/**
	 * @param curContext
	 */
	public CreditExchangedAdapter(Context curContext,ArrayList<CreditDelBO> needExchangedDatas) {
		super();
		this.context = curContext;
		// ArrayList.clone is shallow: the list is copied but its records are shared with the
		// caller. Appending to the caller's list therefore adds no rows until setExchangedData is
		// called again. A null list throws here.
		this.exchangedData = (ArrayList<CreditDelBO>) needExchangedDatas.clone();
	}

	public void setExchangedData(ArrayList<CreditDelBO> needeventList) {
		// A null list is ignored and the current rows stay.
		if(needeventList!=null){
			this.exchangedData.clear();
			// The clear empties only the old private copy, and the fresh clone then takes its
			// place.
			this.exchangedData = (ArrayList<CreditDelBO>) needeventList.clone();
		}
	}

	@Override
	public int getCount() {
		
		return exchangedData!=null?exchangedData.size():0;
	}
	@Override
	public Object getItem(int position) {
		return exchangedData!=null && exchangedData.size()>0?exchangedData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		
		// An empty list falls back to the position as the id.
		return (exchangedData!=null && exchangedData.size()>0)?exchangedData.get(position).getRecordId():position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row is inflated and has its five TextViews looked up. A recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.exchanged_list_item, null);
			holder = new ViewHolder();
			holder.markTxt = (TextView) convertView.findViewById(R.id.exchanged_mark);
			holder.fareTxt = (TextView) convertView.findViewById(R.id.exchanged_fare);
			holder.unitTxt = (TextView) convertView.findViewById(R.id.exchanged_unit);
			holder.stateTxt = (TextView) convertView.findViewById(R.id.exchanged_item_state);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.exchanged_update_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CreditDelBO needCreditBO =  exchangedData.get(position);
		if(null!=needCreditBO){
			// The ints become text with + "" because setText(int) would look up a string resource.
			holder.markTxt.setText(needCreditBO.getUseCredit()+"");
			holder.fareTxt.setText(needCreditBO.getExchangedCount()+"");
			holder.unitTxt.setText(needCreditBO.getExchangedUnit());
			holder.stateTxt.setText(needCreditBO.getState());
			holder.timeTxt.setText(needCreditBO.getExchangedTime());

		}

		return convertView;
	}

	/**
	 * Caches the TextViews of one inflated row so findViewById runs only when the row is first
	 * built.
	 */
	class ViewHolder {
		TextView markTxt;
		TextView fareTxt;
		TextView unitTxt;
		TextView stateTxt;
		TextView timeTxt;
	}
}
