/*
 * Adapter for a list of WebsiteBO rows that shows each entry's name and address in a row from the
 * website_list_item layout, reusing recycled rows.
 */
package cn.com.pelrara.publicinspectcd.website;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.List;

/**
 * 网站列表的adapter，每行显示名称和地址.
 */
public class WebsiteListAdapter extends BaseAdapter
{
	private Context context;
	private List<WebsiteBO> mData;

	public WebsiteListAdapter(Context context, List<WebsiteBO> data)
	{
		this.context = context;
		this.mData = data;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the list view to redraw.
	 */
	public void setData(List<WebsiteBO> data)
	{
		this.mData = data;
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so getItem is never asked for a row.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public WebsiteBO getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are positions, so they change when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated with a null parent, so the layout params of the row's root element are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.website_list_item, null);
		}
		WebsiteBO bo = getItem(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bo.getName());
		((TextView) convertView.findViewById(R.id.address)).setText(bo.getAddress());
		return convertView;
	}
}
