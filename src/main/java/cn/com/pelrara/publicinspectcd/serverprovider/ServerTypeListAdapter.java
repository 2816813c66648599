/*
 * Adapts a list of ServerTypeBO, or a subclass, into one-line rows. getView inflates the layout
 * once per recycled view, keeps its name TextView in a ViewHolder tag, and picks the label for
 * each row. Subclasses pass their own layout through the protected constructor, and that layout
 * must contain a TextView with id name.
 */
package cn.com.pelrara.publicinspectcd.serverprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.List;

/**
 * Rows of service types (or of work-guide types): the main types, or the sub types of one main type.
 */
public class ServerTypeListAdapter<T extends ServerTypeBO> extends BaseAdapter
{
    private Context mContext;
    private List<T> mData;
    private int layout;

    public ServerTypeListAdapter(Context context, List<T> data)
    {
        this(context, data, R.layout.server_type_list_item);
    }

    protected ServerTypeListAdapter(Context context, List<T> data, int layout)
    {
        mContext = context;
        mData = data;
        this.layout = layout;
    }

    /**
     * Swaps the list only; the caller must call notifyDataSetChanged for the ListView to redraw.
     */
    public void setData(List<T> ls)
    {
        mData = ls;
    }

    @Override
    public int getCount()
    {
        // A null list means zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(layout, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: subTypeID 3 with a sub name set shows the sub name, while subTypeID 0 or an
        // empty sub name shows the main type name.
        final ServerTypeBO bo = getItem(position);
        // a sub type row shows its own name, a main type row the main type name
        if (bo.getSubTypeID() > 0 && bo.getSubTypeName() != null && !"".equals(bo.getSubTypeName()))
            holder.name.setText(bo.getSubTypeName());
        else
            holder.name.setText(bo.getMainTypeName());
        return convertView;
    }

    class ViewHolder
    {
        TextView name;
    }
}
