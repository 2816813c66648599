/*
 * Adapts a list of ServerBO items to ListView rows, each showing a name line, a second line and a
 * combined contact and service text. The list given to the constructor or to setData is held by
 * reference, so changes the owning activity makes to it appear after notifyDataSetChanged.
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

public class ServerItemListAdapter extends BaseAdapter
{
    /**
    * mContext
    */
    private Context mContext;
    /**
    * mData
    */
    private List<ServerBO> mData;
    
    /**
    * ctor
    */
    public ServerItemListAdapter()
    {
        
    }
    
    /**
    * ctor
    */
    public ServerItemListAdapter(Context context)
    {
        mContext = context;
    }
    
    /**
    * ctor
    */
    public ServerItemListAdapter(Context context, List<ServerBO> data)
    {
        mContext = context;
        mData = data;
    }
    
    @Override
    public int getCount()
    {
        // mData must be set before the list asks for a count. The constructors that take no list
        // leave it null.
        return mData.size();
    }
    
    @Override
    public ServerBO getItem(int position)
    {
        return mData.get(position);
    }
    
    public void setData(List<ServerBO> ls)
    {
        mData = ls;
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Rows are recycled: a view is inflated only when none is passed in, and its TextViews are
        // cached in a ViewHolder stored as the view's tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.server_item_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        ServerBO bo = getItem(position);
        holder.name.setText("名称:" + bo.getName());
        holder.address.setText("地址:" + bo.getName());
        // Builds one line of four labelled parts, where a null or empty value shows a placeholder.
        // For example, with no contact name and a tel of 1234, the contact label is followed by
        // the placeholder and the phone label by 1234.
        String msg = "";
        //联系人
        msg+="联系人:";
        if(bo.getContactPersonName()==null||"".equalsIgnoreCase(bo.getContactPersonName()))
        {
        	msg+="暂无";
        }
        else
        {
        	msg+=bo.getContactPersonName();
        }
        //手机号
        msg+="    手机号:";
        if(bo.getContactPersonTel()==null||"".equalsIgnoreCase(bo.getContactPersonTel()))
        {
        	msg+="暂无";
        }
        else
        {
        	msg+=bo.getContactPersonTel();
        }
        //电话
        msg+="    电话:";
        if(bo.getTel()==null||"".equalsIgnoreCase(bo.getTel()))
        {
        	msg+="暂无";
        }
        else
        {
        	msg+=bo.getTel();
        }
        //服务信息
        msg+="    服务信息:";
        if(bo.getContent()==null||"".equalsIgnoreCase(bo.getContent()))
        {
        	msg+="暂无";
        }
        else
        {
        	msg+=bo.getContent();
        }
        holder.content.setText(msg);
        return convertView;
    }
    
    /**
     * Holds the three TextViews of one inflated row, so getView does not repeat findViewById for
     * recycled views.
     */
    class ViewHolder
    {
        TextView name;
        TextView address;
        TextView content;
    }
    
}
