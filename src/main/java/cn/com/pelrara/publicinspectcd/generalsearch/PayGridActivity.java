/*
 * Shows a grid of utility payment options on a screen titled "生活缴费" with a back button. onCreate
 * sets the layout, finds the grid, builds the title bar, then initData pairs each label with the
 * icon at the same index into maps that a SimpleAdapter binds to the item layout.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayGridActivity extends BaseActivity
{
  private static String TAG = "[PayGridActivity]";
  private GridView gridView;
  private String title = "";
 /* 缴费列表集合    */
  public  String[] img_text = { "水费", "电费", "燃气费", "取暖费","","" };

  /* 缴费列表默认图标集合    */
  public  int[] imgs = { R.drawable.icon_water,  R.drawable.icon_elect, R.drawable.icon_gas, R.drawable.icon_qnf,0,0};

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews and buildTitle, which look up views in it.
    setContentView(R.layout.activity_pay_gridview);
    initViews();
    title = "生活缴费";
    buildTitle(title, true, "");
    initData();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();  
  }

  public void onResume()
  {
    super.onResume();
  }

  private void initViews()
  {
    gridView = (GridView) findViewById(R.id.gridview);
  }

  private void initData()
  {
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    int i=0;
    for (String k : img_text) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", imgs[i]);
        map.put("name", img_text[i]);
        i++;
        list.add(map);
    }
    
    // The from keys "icon" and "name" map in order onto the item's image and text views.
    SimpleAdapter simpleAdapter = new SimpleAdapter(this,
        list, R.layout.adapter_paygrid_item,
        new String[] {"icon","name" }, new int[] { R.id.iv_item, R.id.tv_item });

    gridView.setAdapter(simpleAdapter);
  }

  public void buildTitle(String titleStr, boolean showBack, String backString)
  {
    TextView titleText = (TextView) findViewById(R.id.config_title);
    Button backBtn = (Button) findViewById(R.id.config_back);
    titleText.setText(titleStr);
    // When shown, the back button just finishes this activity.
    if(showBack)
    {
      backBtn.setVisibility(View.VISIBLE);
      backBtn.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          finish();
        }
      });
    }
    else
    {
      backBtn.setVisibility(View.GONE);
    }
  }


}
