/*
 * Binds the top-level function categories to list rows. Each row shows either a full card (icon,
 * name and description) or a compact label with only the name. The owner switches modes with
 * setShowLast and marks a row with setSelectedFunc. Both calls redraw the list through
 * notifyDataSetChanged.
 */
package cn.com.pelrara.publicinspectcd.classification;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.FuncBo;
import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;

public class ClassifyMainAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FuncBo> classifyMainList;
	private AnimationSet animationSet;
	private boolean isShowLast = false;
	/**
	 * -1 means no row is selected; getView darkens a row's compact label only when this is
	 * non-negative and equal to that row's position.
	 */
	private int selectedFunc = -1;

	public ClassifyMainAdapter(Context context, ArrayList<FuncBo> list) {
		this.context = context;
		this.classifyMainList = list;
	}

	@Override
	public int getCount() {
		return classifyMainList == null ? 0 : classifyMainList.size();
	}

	@Override
	public Object getItem(int position) {
		return classifyMainList == null ? null : classifyMainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setShowLast(boolean isShow, int selectedPos) {
		isShowLast = isShow;
		this.selectedFunc = selectedPos;
		notifyDataSetChanged();
	}

	public void setSelectedFunc(int selectedPos) {
		this.selectedFunc = selectedPos;
		notifyDataSetChanged();
	}

	public void setAnimationSet(AnimationSet animationSet) {
		this.animationSet = animationSet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated against the parent but not attached to it; the holder caches the four view
			// lookups so recycled rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.classify_main_item, parent, false);

			holder.imgView = (ImageView) convertView.findViewById(R.id.classify_main_img);
			holder.tv_FuncName = (TextView) convertView.findViewById(R.id.classify_main_funcName);
			holder.tv_Desc = (TextView) convertView.findViewById(R.id.classify_main_desc);
			holder.tv_FuncName_Tag = (TextView) convertView.findViewById(R.id.classify_main_funcName_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FuncBo funcBo = classifyMainList.get(position);
		holder.imgView.setImageResource(funcBo.getDrawableID());
		holder.tv_FuncName.setText(funcBo.getFuncName());
		holder.tv_Desc.setText(funcBo.getDesc());

		// The compact label shows the same name as the full card; only visibility and colour
		// differ between the two modes.
		holder.tv_FuncName_Tag.setText(funcBo.getFuncName());

		// For example, with selectedFunc 2, row 2 gets a black label and every other row a grey
		// one; with -1 every label is grey.
		if (selectedFunc >= 0 && selectedFunc == position) {
			holder.tv_FuncName_Tag.setTextColor(Color.BLACK);
		} else {
			holder.tv_FuncName_Tag.setTextColor(Color.GRAY);
		}

		// Both branches set all four views, because a recycled row may still carry the visibility
		// of the other mode.
		if (isShowLast) {
			holder.imgView.setVisibility(View.GONE);
			holder.tv_FuncName.setVisibility(View.GONE);
			holder.tv_Desc.setVisibility(View.GONE);
			holder.tv_FuncName_Tag.setVisibility(View.VISIBLE);
		} else {
			holder.imgView.setVisibility(View.VISIBLE);
			holder.tv_FuncName.setVisibility(View.VISIBLE);
			holder.tv_Desc.setVisibility(View.VISIBLE);
			holder.tv_FuncName_Tag.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {

		public ImageView imgView;
		public TextView tv_FuncName;
		public TextView tv_Desc;
		public TextView tv_FuncName_Tag;

	}

}
