/*
 * Binds a flat list of radar items into list rows that each show four fixed slots. getCount turns
 * the item count into a row count. getView fills each slot of a row from the item at row times
 * four plus slot, and clears any slot past the end of the list. Through setItemNum, a slot's count
 * decides whether the slot is enabled and shows its number. Tapping a filled slot hands the flat
 * item index back to the owning MapRadarActivity.
 */
package cn.com.pelrara.publicinspectcd.radar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.List;

public class MapRadarItemListAdapter extends BaseAdapter
{
	private Context context;
	private List<MapRadarActivity.MapRadarItem> itemList;
	private MapRadarActivity mapRadar;
	final private float ALPHA_RADAR_ITEM_ENABLE = 1.0f;
	final private float ALPHA_RADAR_ITEM_DISABLE = 0.5f;
	final private String TAG = "[MapRadarItemListAdapter]";
	/**
	 * Slots per row; the row layout must provide view ids suffixed 0 up to this value minus one.
	 */
	final private int ITEMS_PER_PAGE=4;

	public MapRadarItemListAdapter(Context context, List<MapRadarActivity.MapRadarItem> itemList,
			MapRadarActivity mapRadar)
	{
		super();
		this.context = context;
		this.itemList = itemList;
		this.mapRadar = mapRadar;
	}

	@Override
	public int getCount()
	{
		// Ceiling division, so a partial last page still gets a row: 9 items give (9 + 3) / 4 = 3
		// rows, 8 items give 2, and an empty list gives 0.
		return (itemList.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE;	
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the row index itself rather than an item from the list.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled, so every slot below is rewritten on each call, not only when the row
		// is first inflated.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.map_radar_list_item, parent, false);
		}
		// 4 items for one page

		for (int index = 0; index < ITEMS_PER_PAGE; index++)
		{
			// Slot views are looked up by resource name, for example map_radar_item_name2 for the
			// third slot.
			int temp_item = context.getResources().getIdentifier(
					"map_radar_item" + index, "id", context.getPackageName());
			int temp_name = context.getResources().getIdentifier(
					"map_radar_item_name" + index, "id",
					context.getPackageName());
			int temp_no = context.getResources().getIdentifier(
					"map_radar_item_no" + index, "id", context.getPackageName());
			int temp_icon = context.getResources().getIdentifier(
					"map_radar_item_icon" + index, "id",
					context.getPackageName());
			
			int temp_item_select = context.getResources().getIdentifier(
					"map_radar_item_cat_light" + index, "id",
					context.getPackageName());
			TextView tvName = (TextView) convertView.findViewById(temp_name);
			TextView tvNum = (TextView) convertView.findViewById(temp_no);
			ImageView imgIcon = (ImageView) convertView
					.findViewById(temp_icon);
			ImageView itemSelect = (ImageView) convertView.findViewById(temp_item_select);
			RelativeLayout rllItem = (RelativeLayout) convertView
					.findViewById(temp_item);
			// Flat index into itemList: row 2, slot 1 gives 2 * 4 + 1 = 9.
			final int positionNo = position * ITEMS_PER_PAGE + index;
			if (positionNo < itemList.size())
			{
				MapRadarActivity.MapRadarItem item = itemList.get(positionNo);
				tvName.setText(item.getItemName());
				imgIcon.setImageResource(item.getItemDrawableID());
				setItemNum(rllItem, tvName, tvNum, item.getItemNum());
				setItemSelected(itemSelect, itemList.get(positionNo).isImgSelect());
				rllItem.setBackgroundResource(R.drawable.map_radar_item_bg);
				rllItem.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

						// positionNo is a fresh final per loop pass, so each listener keeps its
						// own slot's index.
						mapRadar.gotoMapRadarItem(positionNo);

					}
				});
				rllItem.setClickable(true);
			}
			else
			{
				// empty slot: clear any recycled content; clicks do nothing
				tvName.setText("");
				imgIcon.setImageDrawable(null);
				// A zero count disables the empty slot and hides its number.
				setItemNum(rllItem, tvName, tvNum, 0);
				setItemSelected(itemSelect, false);
				rllItem.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View arg0)
					{

					}
				});
				
			}
		}

		return convertView;
	}
	private void setItemSelected(ImageView itemSelect,boolean vSelect)
	{
		if(vSelect==true)
		{
			itemSelect.setVisibility(View.VISIBLE);
		}
		else
		{
			itemSelect.setVisibility(View.GONE);
		}
	}
	/**
	 * Counts of zero or below hide the number and disable the slot; positive counts show the
	 * number as text and enable the slot.
	 */
	private void setItemNum(RelativeLayout rly, TextView tvName, TextView tvNum,
			int num)
	{
		if (num <= 0)
		{
			tvNum.setVisibility(View.GONE);
			setMapRadarItemEnable(rly, tvName, tvNum, false);
			rly.setEnabled(false);

		}
		else
		{
			tvNum.setText(num + "");
			tvNum.setVisibility(View.VISIBLE);
			setMapRadarItemEnable(rly, tvName, tvNum, true);
		}

	}

	private void setMapRadarItemEnable(RelativeLayout rllItem, TextView tvName,
			TextView tvNum, boolean isEnable)
	{
		if (isEnable)
		{
			rllItem.setEnabled(true);
		}
		else
		{
			rllItem.setEnabled(false);
			tvNum.setVisibility(View.GONE);
		}
	}

}
