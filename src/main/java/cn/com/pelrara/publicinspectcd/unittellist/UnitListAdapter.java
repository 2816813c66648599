/*
 * Adapts a list of UnitBO into rows of name, tel and address. getView inflates tel_list_item once
 * per recycled view and keeps its four views in a ViewHolder tag. It then fills them and attaches
 * a fresh dial listener for the row's unit.
 */
package cn.com.pelrara.publicinspectcd.unittellist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.List;

/**
 * Rows of the unit phone directory; the phone icon dials the unit.
 */
public class UnitListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<UnitBO> mData;

    public UnitListAdapter(Context context, List<UnitBO> data)
    {
        mContext = context;
        mData = data;
    }

    /**
     * Swaps the list only; the caller must call notifyDataSetChanged.
     */
    public void setData(List<UnitBO> ls)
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
    public UnitBO getItem(int position)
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.tel_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tel = (TextView) convertView.findViewById(R.id.tel);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.telphone = (ImageView) convertView.findViewById(R.id.telphone);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final UnitBO bo = getItem(position);
        holder.name.setText(bo.getName());
        // A null or empty tel shows 电话:暂无, while tel 12345 shows 电话:12345.
        holder.tel.setText("电话:" + (bo.getTel() == null || "".equals(bo.getTel()) ? "暂无" : bo.getTel()));
        holder.address.setText("地址:" + (bo.getAddress() == null || "".equals(bo.getAddress()) ? "暂无" : bo.getAddress()));
        // Set on every bind, because a recycled row would otherwise dial the unit it showed
        // before.
        holder.telphone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no number, the tap does nothing.
                if (bo.getTel() == null || "".equals(bo.getTel()))
                    return;
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bo.getTel())));
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        TextView name;
        TextView tel;
        TextView address;
        ImageView telphone;
    }
}
