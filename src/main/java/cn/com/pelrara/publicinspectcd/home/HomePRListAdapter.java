/*
 * Shows at most HomeFragment.CASE_NUM public reports as numbered list rows. Each row holds the
 * report time, the truncated content, and either a truncated reply or the case state name. Data
 * enters only through setmData, which copies it into a new list, and getView reads it back through
 * getItem.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.mycase.CaseDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页案例list对应的adapter;
 */
public class HomePRListAdapter extends BaseAdapter
{

    protected Context context;
    private List<PublicReportBO> mData;
    
    public List<PublicReportBO> getmData() {
		return mData;
	}

    /**
     * Copies the first CASE_NUM items, or all of them when there are fewer; null gives an empty
     * list. The caller's list is not kept, so later changes to it do not show.
     */
    public void setmData(List<PublicReportBO> res){
        mData = new ArrayList<PublicReportBO>();
        if(res != null){
            //我的举报最多显示前4个
            if(res.size() >= HomeFragment.CASE_NUM){
                for(int i=0; i<HomeFragment.CASE_NUM; i++){
                    mData.add(res.get(i));
                }
            }else{
                for(int i=0; i<res.size(); i++){
                    mData.add(res.get(i));
                }
            }
        }
    }

	public HomePRListAdapter(Context c)
    {
        context = c;
        mData = null;
    }

    public int getCount()
    {
        // Returns 0 until setmData is first called.
        return mData == null ? 0 : mData.size();
    }

    public PublicReportBO getItem(int position)
    {
        return position < getCount() ? mData.get(position) : null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewgroup)
    {
    	ViewHolder holder = null;
        // Rows are recycled: the holder stored in the tag avoids repeating findViewById on reuse.
        if(convertView == null){
        	holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_caselist_item, null);
            holder.txt_des = (TextView) convertView.findViewById(R.id.home_caselist_des);
            holder.txt_order = (TextView) convertView.findViewById(R.id.home_caselist_order);
            holder.txt_reply = (TextView) convertView.findViewById(R.id.home_caselist_reply_des);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        PublicReportBO reportBO = getItem(position);
        // Numbering is one-based, so position 0 shows [1].
        holder.txt_order.setText("[" + (position+1) + "]  ");
        // Content must be non-null; text longer than CASE_TEXTVIEW_LENTH is cut to that length and
        // ends with an ellipsis.
        if(reportBO.getContent().length() > HomeFragment.CASE_TEXTVIEW_LENTH){
        	holder.txt_des.setText(reportBO.getReportTime() +"  " +
                    reportBO.getContent().substring(0, HomeFragment.CASE_TEXTVIEW_LENTH) + "...");
        }else{
        	holder.txt_des.setText(reportBO.getReportTime() +"  " +
        			reportBO.getContent().substring(0, reportBO.getContent().length()));
        }
        
        // An empty or null check opinion falls back to the state name that CaseDAO gives for the
        // report's state id.
        if(reportBO != null && !("").equals(reportBO.getCheckOpinion()) && null != reportBO.getCheckOpinion()){
         if(reportBO.getCheckOpinion().length() > HomeFragment.CASE_REPLY_TEXTVIEW_LENTH){
             holder.txt_reply.setText("回复: "+reportBO.getCheckOpinion().substring(0, HomeFragment.CASE_REPLY_TEXTVIEW_LENTH)+"...");
         }else{
             holder.txt_reply.setText("回复: "+reportBO.getCheckOpinion());
         }
        }else{
         holder.txt_reply.setText("回复: "+ CaseDAO.getStateName(reportBO.getStateID()));
        }
        
        return convertView;
    }
    
    class ViewHolder{
    	TextView txt_order;
    	TextView txt_des;
    	TextView txt_reply;
    }

}
