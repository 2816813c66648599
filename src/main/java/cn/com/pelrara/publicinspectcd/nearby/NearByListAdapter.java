/*
 * Turns NearByFragment's main types into rows. Each call inflates a row, sets the type's name and
 * icon, and fills up to six subtype labels in order from the type's subtype list. NearByFragment
 * calls getView directly to fill its list layout rather than attaching this adapter to a list
 * view.
 */
package cn.com.pelrara.publicinspectcd.nearby;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.R;

import java.util.List;

public class NearByListAdapter extends BaseAdapter {
    private final String TAG = "[NearByListAdapter]";
    private BaseFragment baseFragment;
    private List<NearByFragment.MainTypeBO> list;
    private LayoutInflater mInflater;

    public NearByListAdapter(BaseFragment fragment, List<NearByFragment.MainTypeBO> list) {
        baseFragment = fragment;
        this.list = list;
        this.mInflater = LayoutInflater.from(baseFragment.getMainActivity());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int poisition) {
        // Returns the position, not the main type.
        return poisition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NearByFragment.MainTypeBO bo = list.get(position);
        // There are six fixed label ids. A type with more than six subtypes would index past
        // tvSubtypes and throw ArrayIndexOutOfBoundsException, so subtype lists must stay within
        // six.
        int[] tvSubtypeIds = {
                R.id.subtype1,R.id.subtype2,
                R.id.subtype3,R.id.subtype4,
                R.id.subtype5,R.id.subtype6
        };
        View view = mInflater.inflate(R.layout.near_by_list_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) view.findViewById(R.id.near_by_left_name);
        holder.ivDrawable = (ImageView) view.findViewById(R.id.near_by_left_icon);
        holder.ivArrow = (ImageView) view.findViewById(R.id.near_by_left_arrow);
        holder.tvSubtypes=new TextView[tvSubtypeIds.length];
        for(int i=0;i<tvSubtypeIds.length;i++){
            holder.tvSubtypes[i]=(TextView)view.findViewById(tvSubtypeIds[i]);
        }
        holder.tvName.setText(bo.getTypeName());
        holder.ivDrawable.setImageResource(bo.getTypeDrawable());
        List<NearByFragment.SubTypeBO> lstSubTypes=bo.getSubTypes();
        // A null list leaves every label as laid out. With fewer subtypes, say four, labels five
        // and six keep their layout text.
        if(lstSubTypes!=null){
            for(int i=0;i<lstSubTypes.size();i++){
                NearByFragment.SubTypeBO subType=lstSubTypes.get(i);
                holder.tvSubtypes[i].setText(subType.getTypeName());
            }
        }

        return view;
    }

    static class ViewHolder {
        TextView tvName,tvSubtypes[];
        ImageView ivDrawable,ivArrow;
    }
}
