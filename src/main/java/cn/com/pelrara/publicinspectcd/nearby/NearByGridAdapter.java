/*
 * Turns NearByFragment's grid tiles into views. Each getView call inflates a new tile showing the
 * item's name and icon. Tapping the tile's top area opens WebViewActivity with the item name as
 * webTitle and its URL as webUrl. The item count comes straight from the list given to the
 * constructor.
 */
package cn.com.pelrara.publicinspectcd.nearby;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.classification.WebViewActivity;

import java.util.List;

public class NearByGridAdapter extends BaseAdapter {
    private final String TAG = "[NearByGridAdapter]";
    private BaseFragment baseFragment;
    private List<NearByFragment.NearByGridBO> list;
    private LayoutInflater mInflater;

    public NearByGridAdapter(BaseFragment fragment, List<NearByFragment.NearByGridBO> list) {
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
        // Returns the position itself, not the grid item.
        return poisition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NearByFragment.NearByGridBO gridBO = list.get(position);
        // convertView is not used, so each call inflates a new tile and the holder only lives for
        // this call.
        View view = mInflater.inflate(R.layout.near_by_grid_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) view.findViewById(R.id.grid_item_name);
        holder.ivDrawable = (ImageView) view.findViewById(R.id.grid_item_drawable);
        holder.vgTop = (ViewGroup) view.findViewById(R.id.grid_item_top);
        holder.tvName.setText(gridBO.getItemName());
        holder.ivDrawable.setImageResource(gridBO.getItemDrawable());
        // gridBO is final so the listener keeps the item for this position.
        holder.vgTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseFragment.getMainActivity(), WebViewActivity.class);
                intent.putExtra("webTitle", gridBO.getItemName());
                intent.putExtra("webUrl", gridBO.getItemUrl());
                baseFragment.getMainActivity().startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView tvName;
        ImageView ivDrawable;
        ViewGroup vgTop;
    }
}
