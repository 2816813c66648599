/*
 * Backs a list view with one row per ConductProcessBO, showing only its name. The adapter reads
 * whichever list it currently holds on every call, so changes to that list appear once the view is
 * told the data changed. getView reuses a recycled row when one is offered and inflates a new one
 * otherwise.
 */
package cn.com.pelrara.publicinspectcd.conductprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.List;

/**
 * Shows the name of each ConductProcessBO of the list it is given (the reference, not a copy).
 */
public class ConductProcessListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<ConductProcessBO> mData;
    
    public ConductProcessListAdapter(Context context, List<ConductProcessBO> data)
    {
        mContext = context;
        mData = data;
    }
    
    @Override
    public int getCount()
    {
        return mData.size();
    }
    
    @Override
    public ConductProcessBO getItem(int position)
    {
        return mData.get(position);
    }
    
    public void setData(List<ConductProcessBO> ls)
    {
        // Only the reference is swapped, and nothing here tells the list view, so
        // notifyDataSetChanged has to follow for the rows to redraw.
        mData = ls;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Passing parent with false takes the layout params from the parent without attaching
            // the row, since the list view attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.conductprocess_list_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(getItem(position).getName());
        return convertView;
    }
}
