/*
 * Feeds a ranking list in which each row shows the 1-based position, the user name cut to its
 * first character plus asterisks, and the user's current mark, all in one text view. The list is
 * set through setmData and used as given, without copying. Until a list is set, or when it is
 * null, the adapter reports zero rows.
 */
package cn.com.pelrara.publicinspectcd.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;

/**
 * 顶部列表
 * 
 **/
class HomeTopListAdapter extends BaseAdapter{
    protected Context context;
    /**
     * Null until setmData is called; getCount treats null as an empty list.
     */
    private ArrayList<UserBO> mData; // 数据集合
    
    public ArrayList<UserBO> getmData()
    {
        return mData;
    }

    public void setmData(ArrayList<UserBO> res)
    {
        this.mData = res;
    }
    
    public HomeTopListAdapter(Context context)
    {
        this.context = context;
        mData = null;
    }

    @Override
    public int getCount()
    {
        if (mData == null)
        {
            return 0;
        }
        else
        {
            return mData.size();
        }
    }

    @Override
    public UserBO getItem(int arg0)
    {
        // Positions at or past getCount return null; with a null list the count is 0, so every
        // such position returns null.
        return arg0 < getCount() ? mData.get(arg0) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        LayoutInflater inflater;
        // With no context there is nothing to inflate from, so no row view is produced.
        if (null == context)
        {
            return null;
        }
        // A recycled row already carries its ViewHolder in the tag, so the child lookups run only
        // once per inflated row.
        if (convertView == null)
        { // if it's not recycled, initialize some attributes
            holder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.home_paihanglist_item, null);
            holder.txt_userName = (TextView) convertView.findViewById(R.id.home_paihang_name);
            holder.txt_userMark = (TextView) convertView.findViewById(R.id.home_paihang_mark);
            // The separate mark view stays hidden because the mark is appended to the name text
            // below.
            holder.txt_userMark.setVisibility(View.GONE);

            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        UserBO userBO=getItem(position);

        // Names shorter than three characters get one asterisk and eight spaces before the mark,
        // and longer names get two asterisks and six spaces. For example, position 0 with a
        // five-character name starting with a given letter shows "[1]", four spaces, that letter,
        // "**", six spaces, then the mark.
        if(userBO.userName.length()<3)
        {
            holder.txt_userName.setText("["+(position+1)+"]"+"    "+userBO.userName.substring(0, 1)+"*"+"        "+userBO.getCurMark());
        }
        else
        {
            holder.txt_userName.setText("["+(position+1)+"]"+"    "+userBO.userName.substring(0, 1)+"**"+"      "+userBO.getCurMark());
        }
        
        return convertView;
    }

    class ViewHolder
    {
        TextView txt_userName;
        TextView txt_userMark;
    }
}
