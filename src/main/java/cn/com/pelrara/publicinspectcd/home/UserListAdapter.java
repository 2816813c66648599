/*
 * Supplies ranking rows to a list view from a list of UserBO, showing each user's rank position, a
 * masked name, and a masked phone number with current mark. Row views are recycled through
 * ViewHolder tags, so each row view is inflated and looked up only once.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.RegularExpression;

import java.util.List;

public class UserListAdapter  extends BaseAdapter {
	/**
	 * Must be non-null whenever the adapter is attached, since getCount reads its size; the
	 * activity attaches it only after a non-empty load.
	 */
	private List<UserBO> mData;
	public UserListAdapter(Context context, List<UserBO> mData) {
		this.context = context;
		this.mData = mData;
	}

	protected Context context;

	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserBO getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;  
		// A recycled view already carries its ViewHolder as tag, so only new views are inflated
		// and have their text views looked up.
		if(convertView ==null){
			convertView = LayoutInflater.from(context)
                    .inflate(R.layout.choose_locationlistview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_name=(TextView)convertView.findViewById(R.id.choose_location_item_name);
			viewHolder.item_addr=(TextView)convertView.findViewById(R.id.choose_location_item_address);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserBO mUserBO = getItem(position);
		// 用户名只显示首字，其余以*遮挡
		String uname = "";
		if (mUserBO.userName != null && !mUserBO.userName.equals("")) {
			uname = mUserBO.userName;
			// Keeps only the first character: a name of three or more characters becomes that
			// character plus two asterisks, a shorter one that character plus one; a null or empty
			// name shows nothing.
			if (uname.length() >= 3)
				uname = uname.substring(0, 1) + "**";
			else
				uname = uname.substring(0, 1) + "*";
		}
		// Rank is the row position plus one, so the first row reads as rank 1.
		viewHolder.item_name.setText("第"+(position+1)+"名"+"        "+uname);
		
		String phone = mUserBO.cellPhone.trim();
		Log.i("phone", phone);
		// Numbers failing the check show an error text instead; the masking reads up to index 11,
		// so it relies on passing numbers having at least eleven characters, e.g. 12345678901
		// becomes 123****8901.
		if(!RegularExpression.isTeleNo(mUserBO.cellPhone.trim())){
			viewHolder.item_addr.setText("电话号码有误");
		}else{
		viewHolder.item_addr.setText("手机号："+phone.substring(0, 3)+"****"+phone.substring(7, 11)+"    积分："+mUserBO.getCurMark());
		}
		return convertView;
	} 
	 class ViewHolder {  
		  
	        ImageView item_img;  
	        TextView item_name;  
	        TextView item_addr;  
	  
	    }  

	public List<UserBO> getmData() {
		return mData;
	}

	public void setmData(List<UserBO> mData) {
		this.mData = mData;
	} 
}
