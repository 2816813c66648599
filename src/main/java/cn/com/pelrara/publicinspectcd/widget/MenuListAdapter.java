/*
 * List adapter that turns a map of menu entries, keyed by position, into rows with icon, title and
 * hint, and keeps at most one row marked as selected. The row count and selection array are fixed
 * in init from the map size at construction, and row 0 starts selected. A tap moves the selection
 * and invalidates the list so every row redraws its background.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.law.LawActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuListAdapter extends BaseAdapter {
	// 填充数据的list
	private List<Map<String, Object>> listItems;
	// 布局装载器对象
	private LayoutInflater listInflater;
	// 此类定义了控件的名字和类型
	public final class ListItemsView {
		public ImageView icon;
		public TextView menuHint;
		public TextView menuText;
	}
	//isPressed是用来记录按钮是否被点中的boolean[]类型数组
	private boolean[] isPressed;
	// itemCount记录item的数目
	private int itemCount;
	private Context mContext = null;
	/**
	 * Keys must run from 0 to size-1, since rows look entries up by position; a gap makes get
	 * return null.
	 */
	private Map<Integer, MenuItemBO> contentViews = new HashMap<Integer, MenuItemBO>();
	
	public MenuListAdapter(Context context,
			Map<Integer, MenuItemBO> contentViews) {
		mContext = context;
		this.contentViews = contentViews;

			init();
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the menu entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemsView listItemsView;
		// View-holder reuse: a recycled row keeps its child lookups in its tag, so only new rows
		// are inflated and searched.
		if (convertView == null) {
			listItemsView = new ListItemsView();
			convertView = listInflater.inflate(R.layout.law_menu_list_item, null);
			listItemsView.menuText = (TextView) convertView.findViewById(R.id.menu_name);
			listItemsView.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
			listItemsView.menuHint = (TextView) convertView.findViewById(R.id.menu_hint);
			convertView.setTag(listItemsView);
		} else {
			listItemsView = (ListItemsView) convertView.getTag();
		}

		
		MenuItemBO itemBO = contentViews.get(position);
		listItemsView.menuText.setText(itemBO.getTitle());
		listItemsView.icon.setBackgroundResource(itemBO.getResID());
		listItemsView.menuHint.setText(itemBO.getHint());

		// Recycled rows always get their background reset, so a selected background does not carry
		// over to another position.
		if (isPressed[position] == true) {
			convertView.setBackgroundResource(R.drawable.menu_item_bg_select);
		} else {
			// Color 0 is fully transparent.
			convertView.setBackgroundColor(0);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				changeState(position);
				gotoActivity(position);	
				
				// 刷新列表以更新选中状态
				notifyDataSetInvalidated();

				new Handler().post(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		});

		return convertView;
	}

	private void gotoActivity(int position) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mContext instanceof LawActivity) {
				}
			}
		});
		if (mContext instanceof LawActivity) {
		}

	}

	private void changeState(int position) {
		// 哪个被点中了即为true，其他的都为false
		for (int i = 0; i < itemCount; i++) {
			isPressed[i] = false;
		}
		// Clearing all flags before setting one keeps the single-selection rule; position must be
		// below itemCount.
		isPressed[position] = true;
		
	}

	private void init() {
		// The count is read once here, so entries added to the map later do not appear.
		itemCount = contentViews.size();
		listItems = new ArrayList<Map<String, Object>>();
		isPressed = new boolean[itemCount];
		for (int i = 0; i < itemCount; i++) {
			// 遍历填充每一项的数据
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("menuText", contentViews.get(i).getTitle());
			listItems.add(map);
			//默认都是没点中的
			isPressed[i] = false;
			
		}
		// 第一个选项为被选中状态
		if (itemCount > 0) {
			isPressed[0] = true;
		}

		
			listInflater = LayoutInflater.from(mContext);
	}
}
