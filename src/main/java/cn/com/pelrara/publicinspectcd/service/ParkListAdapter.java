/*
 * Adapter that turns ParkDetailBO records into park_item rows for the park ListView. getView
 * reuses a recycled row when it is given one and fills the title and five text fields. It then
 * picks a title icon from keywords found in the park name and sets a click handler that opens
 * MapActivity with the park's coordinates. The keyword arrays and setParkNameIcon are public
 * static, so other code can use them on any TextView.
 */
package cn.com.pelrara.publicinspectcd.service;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.generalsearch.MapActivity;

import java.util.List;

public class ParkListAdapter extends BaseAdapter {
	private List<ParkDetailBO> data;
	private Context context;
    private LayoutInflater inflater;
    
    /**
     * Keyword groups for setParkNameIcon. A name matches a group if it contains any keyword as a
     * substring, and the groups are tried in the order written there, not the order declared here.
     */
    public static final String[] School = { "学校", "小学", "中学", "高中", "大学", "学院"};
    public static final String[] Market = {"商场", "商厦", "购物"};
    public static final String[] Hospital = {"医院"};
    public static final String[] Cinema = {"影院", "剧院"};
    public static final String[] House = {"小区", "家园", "社区"};
    public static final String[] Restroom = {"饭店", "酒店"};
    public static final String[] Sport = {"体育", "运动", "足球", "篮球"};
    public static final String[] Park = {"公园", "花园"};
    
	public ParkListAdapter(Context context, List<ParkDetailBO> data) {
		this.context = context;
		this.data = data;
	}
	/**
	 * A null list and an empty list are treated alike, so getCount returns 0 and the ListView
	 * requests no rows.
	 */
	private boolean isDataEmpty() {
		return data == null || data.isEmpty();
	}

	@Override
	public int getCount() {
		return isDataEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return isDataEmpty() ? null : data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs follow positions and change when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ListView does not reach this branch through getCount, since it requests no rows when
		// the count is 0.
		if (isDataEmpty()) {
        	return null;
        } else {
			final ParkDetailBO curItem = data.get(position);
			
			// The inflater is created on the first row and reused for later ones.
			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}
			View curView = null;
			if (convertView != null) {
				curView = convertView;
			} else {
				// With no parent given, the layout_ attributes on the row's root are not applied.
				curView = inflater.inflate(R.layout.park_item, null);
			}
			
			ViewGroup vgGroup = (ViewGroup)curView.findViewById(R.id.park_top);
			TextView tvTitle = (TextView)curView.findViewById(R.id.tvTitle);
			TextView tv1 = (TextView)curView.findViewById(R.id.tvText1);
			TextView tv2 = (TextView)curView.findViewById(R.id.tvText2);
			TextView tv3 = (TextView)curView.findViewById(R.id.tvText3);
	        TextView tv4 = (TextView)curView.findViewById(R.id.tvText4);
	        TextView tv5 = (TextView)curView.findViewById(R.id.tvText5);
			tvTitle.setText(curItem.getParkName());
			setParkNameIcon(tvTitle);

			tv1.setText(Integer.toString(curItem.getTotalCount()));
			// Negative free-space counts display as 0: -3 shows 0, while 12 shows 12.
			tv2.setText(Integer.toString(curItem.getSpaceCount()>0?curItem.getSpaceCount():0));
			tv3.setText(curItem.getRateInfo());
			tv4.setText(curItem.getAddress());
			tv5.setText(curItem.getConsultTel());
			
			// A new listener is set on every bind, so a recycled row opens the map for the park it
			// now shows, captured in curItem.
			vgGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MapActivity.class);
					intent.putExtra("coordinateX", curItem.getCoordinateX());
					intent.putExtra("coordinateY", curItem.getCoordinateY());
					context.startActivity(intent);
				}
		
			});			
		    // The tag holds the bound record; this adapter never reads it back.
		    curView.setTag(curItem);			
		    return curView;
        }

	}
    public static void setParkNameIcon(TextView tv) {
    	String t = tv.getText().toString();
    	int id = R.drawable.park_default;
    	// The first matching group wins. For example, "大学附属医院" contains both 大学 and 医院, and it
    	// gets the hospital icon because Hospital is checked before School.
    	if (contains(Market, t)) {
    		id = R.drawable.park_market;
    	} else if (contains(Hospital, t)) {
    		id = R.drawable.park_hospital;
    	} else if (contains(School, t)) {
    		id = R.drawable.park_school;
    	} else if (contains(Cinema, t)) {
    		id = R.drawable.park_cinema;
    	} else if (contains(House, t)) {
    		id = R.drawable.park_house;
    	} else if (contains(Restroom, t)) {
    		id = R.drawable.park_restroom;
    	} else if (contains(Sport, t)) {
    		id = R.drawable.park_sport;
    	} else if (contains(Park, t)) {
    		id = R.drawable.park_park;
    	}
    	// The icon goes on the left; 0 for the other sides clears any drawable there.
    	tv.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }
    private static boolean contains(String[] key, String t) {
    	boolean ret = false;
    	for(String k : key) {
    		// Substring test, so a keyword also matches any longer name that contains it, such as
    		// 中学 inside a full school name.
    		if (t.contains(k)) {
    			ret = true;
    			break;
    		}
    	}
    	return ret;
    }
	
}
