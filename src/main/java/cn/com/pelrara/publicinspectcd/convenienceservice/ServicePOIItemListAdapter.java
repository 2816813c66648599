/*
 * Backs a list view with the service points of one sub type, one row each showing name, address
 * and phone. Rows are recycled through a ViewHolder kept in the row's tag, so the three TextViews
 * are looked up only when a row is first inflated. A null list counts as empty, and setData swaps
 * the list without notifying the view.
 */
package cn.com.pelrara.publicinspectcd.convenienceservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.List;

/**
 * Rows of the service points of one sub type: name, address and phone.
 */
public class ServicePOIItemListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<ServicePOIBO> mData;

    public ServicePOIItemListAdapter(Context context, List<ServicePOIBO> data)
    {
        mContext = context;
        mData = data;
    }

    public void setData(List<ServicePOIBO> ls)
    {
        mData = ls;
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows instead of failing, so the view never asks getItem for a
        // position.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ServicePOIBO getItem(int position)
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_server_item_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.tel = (TextView) convertView.findViewById(R.id.tel);
            // The holder is stored in the tag so the else branch can take it back for a recycled
            // row.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final ServicePOIBO bo = getItem(position);
        holder.name.setText(bo.getName());
        // A null or empty address shows the placeholder, e.g. an address of "" gives 地址:暂无; the
        // phone line below follows the same rule.
        holder.address.setText("地址:" + (bo.getAddress() == null || "".equals(bo.getAddress()) ? "暂无" : bo.getAddress()));
        holder.tel.setText("电话:" + (bo.getTel() == null || "".equals(bo.getTel()) ? "暂无" : bo.getTel()));
        return convertView;
    }

    class ViewHolder
    {
        TextView name;
        TextView address;
        TextView tel;
    }
}
