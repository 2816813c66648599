/*
 * Turns a list of FuncBo items into list rows that show each item's name and image, drawing the
 * row at the selected index in a different text colour. The selected index is held in the adapter,
 * and both setSelectedFunc and setShowLast change it and then call notifyDataSetChanged so the
 * visible rows rebind through getView. A null list is treated as empty by getCount and getItem.
 */
package cn.com.pelrara.publicinspectcd.classification;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;

public class ClassifySubAdapter extends BaseAdapter {
	private ArrayList<FuncBo> classifySubList;
	private Context context;
	private boolean isShowLast = false;
	/**
	 * -1 matches no row position, so until a selection is set every row's name is drawn grey.
	 */
	private int selectedFunc = -1;

	public ClassifySubAdapter(Context context,
			ArrayList<FuncBo> classifySubList) {
		this.context = context;
		this.classifySubList = classifySubList;
	}

	public int getCount() {
		return classifySubList == null ? 0 : classifySubList.size();
	}

	public Object getItem(int position) {
		return classifySubList == null ? null : classifySubList.get(position);
	}

	public long getItemId(int position) {
		// Ids are just row positions, not values taken from FuncBo.
		return position;
	}

	public void setShowLast(boolean isShowLast, int selectedFunc) {
		this.isShowLast = isShowLast;
		this.selectedFunc = selectedFunc;
		// Both stored values take effect only on the next bind, which notifyDataSetChanged
		// triggers.
		notifyDataSetChanged();
	}

	public void setSelectedFunc(int selectedFunc) {
		this.selectedFunc = selectedFunc;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView img_view;
		public TextView tv_FuncName;
		public ViewGroup vgTop;
	}

	/**
	 * A row is inflated only when no recycled view is passed in, and its child views are cached in
	 * a ViewHolder tag so later binds skip findViewById.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.classify_sub_item, parent, false);
			holder.tv_FuncName = (TextView) convertView
					.findViewById(R.id.classify_sub_funcName);
			holder.img_view = (ImageView) convertView
					.findViewById(R.id.classify_sub_img);
			holder.vgTop = (ViewGroup) convertView
					.findViewById(R.id.classify_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getCount returns 0 for a null list, so the list never asks for a row in that case.
		FuncBo funcBo = classifySubList.get(position);

		holder.tv_FuncName.setText(funcBo.getFuncName());
		holder.img_view.setBackgroundResource(funcBo.getDrawableID());
		// Recycled rows keep earlier state, so the text colour is set on every bind: black for the
		// selected row, grey for the others, as ClassifyMainAdapter draws its tags.
		holder.tv_FuncName.setTextColor(selectedFunc == position ? Color.BLACK : Color.GRAY);

		return convertView;
	}
}
