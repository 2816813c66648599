/*
 * Shows a list of WorkProcessBO as rows that display each process's name.
 * workguide_process_list_item is inflated once per recycled row. The list is held by reference, so
 * changes to it, or a setData call, reach the screen only after notifyDataSetChanged.
 */
package cn.com.pelrara.publicinspectcd.workguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.List;

/**
 * Rows of the processes of one work-guide sub type.
 */
public class WorkProcessListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<WorkProcessBO> mData;

    public WorkProcessListAdapter(Context context, List<WorkProcessBO> data)
    {
        mContext = context;
        mData = data;
    }

    public void setData(List<WorkProcessBO> ls)
    {
        // Replaces the list without notifying the view; a null list gives zero rows.
        mData = ls;
    }

    @Override
    public int getCount()
    {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public WorkProcessBO getItem(int position)
    {
        // Has no bounds check; ListView asks only for positions below getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // The ViewHolder tag saves a findViewById on each recycled row.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.workguide_process_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final WorkProcessBO bo = getItem(position);
        holder.name.setText(bo.getName());
        return convertView;
    }

    class ViewHolder
    {
        TextView name;
    }
}
