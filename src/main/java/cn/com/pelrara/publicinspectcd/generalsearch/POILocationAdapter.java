/*
 * Shows Baidu map POI search results in a location-picker list, one row per MKPoiInfo with its
 * name and address. Rows are recycled through a ViewHolder kept as the view tag, and setmData
 * swaps the backing list without notifying the view, so callers must call notifyDataSetChanged
 * afterwards.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.List;

public class POILocationAdapter extends BaseAdapter
{

  private List<MKPoiInfo> mData;
  protected Context context;

  public POILocationAdapter(Context context, List<MKPoiInfo> mData)
  {
    this.context = context;
    this.mData = mData;
  }

  @Override
  public int getCount()
  {
    return mData.size();
  }

  @Override
  public MKPoiInfo getItem(int position)
  {
    return mData.get(position);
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
    ViewHolder holder;
    // Only a newly inflated row looks up its text views; a recycled row reuses the holder from its
    // tag and just gets new text.
    if (convertView == null)
    {
      convertView = LayoutInflater.from(context).inflate(R.layout.choose_locationlistview_item, null);
      holder = new ViewHolder();
      holder.item_name = (TextView) convertView.findViewById(R.id.choose_location_item_name);
      holder.item_addr = (TextView) convertView.findViewById(R.id.choose_location_item_address);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }
    MKPoiInfo poi = getItem(position);

    System.out.println("-------------------------");
    System.out.println(  poi.ePoiType);;
    holder.item_name.setText(poi.name);
    holder.item_addr.setText(poi.address);
    return convertView;
  }

  class ViewHolder
  {
    TextView item_name;
    TextView item_addr;
    ImageView item_img;

  }

  public List<MKPoiInfo> getmData()
  {
    return mData;
  }

  public void setmData(List<MKPoiInfo> mData)
  {
    this.mData = mData;
  }

}
