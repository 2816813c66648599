/*
 * Downloads a list of parking lots for a fixed area and shows it in a ListView. initData runs an
 * AsyncTask whose background step, fetchWeb, reads the JSON reply, finds data.list and turns it
 * into ParkDetailBO objects with the shared Gson. onPostExecute hides the progress widget and
 * either shows the failure text or hands the list to a new ParkListAdapter. onDestroy cancels the
 * task so no result is delivered after the screen is gone.
 */
package cn.com.pelrara.publicinspectcd.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.ReadPageByURL;
import cn.com.pelrara.publicinspectcd.widget.ProgressBarWithText;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParkListActivity extends Activity {
	/**
	 * Query for a fixed coordinate box (minX to maxX, minY to maxY) and a fixed userID;
	 * SysConfig.getURL is applied before the request.
	 */
	private String url = "http://203.0.113.10/MobileServer/public/getParks?minX=116&minY=39.2&maxX=117&maxY=39.9&userID=1";
	private static final String TAG = "[ParkListActivity]";
	private ViewGroup view;
	private Button backButton;
	private ProgressBarWithText overTimeText;
	private TextView dataFailText;
	private ListView listView;
	private AsyncTask<Void, Void, List<ParkDetailBO>> asyTAsk;
	private List<ParkDetailBO> listData;
	private ParkListAdapter listAdapter;
	
	/**
	 * One Gson is shared by all instances. The date format and complex map key options have no
	 * effect on ParkDetailBO, which has no date or map fields.
	 */
	private static final Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
	        .setDateFormat("yyyy-MM-dd HH:mm:ss")
	        .create();
	
	@Override		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_list_activity);
		initViews();
		initData();
	}
	private void initViews() {
		view = (ViewGroup) findViewById(R.id.park_top);
		backButton = (Button) findViewById(R.id.park_backButton);
		overTimeText = (ProgressBarWithText) findViewById(R.id.park_overtimepross); 
		dataFailText = (TextView) findViewById(R.id.park_data_fail);
		listView = (ListView) findViewById(R.id.park_listview);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();		
			}
			
		});
	}

	private void initData() {
		asyTAsk = new AsyncTask<Void, Void, List<ParkDetailBO>>() {
			@Override
			protected void onPreExecute() {
				view.post(new Runnable() {
					@Override
					public void run() {
						overTimeText.setVisibility(View.VISIBLE);  //代表视图可见
					}
				});
			}
			@Override
			protected void onPostExecute(final List<ParkDetailBO> result) {
				view.post(new Runnable() {
					@Override
					public void run() {
						overTimeText.setVisibility(View.GONE);
						if (result == null) {
							dataFailText.setVisibility(View.VISIBLE);
						} else {
							overTimeText.setVisibility(View.GONE);
							dataFailText.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							
							// The list is replaced as a whole, and the new adapter reads this same
							// list object.
							listData = result;
							listAdapter = new ParkListAdapter(
									ParkListActivity.this, listData);
							listView.setAdapter(listAdapter);
						}
					}
				});
			}
			@Override
			protected List<ParkDetailBO> doInBackground(Void... params) {
				return fetchWeb();
			}
		};
		asyTAsk.execute();	 			
	}
	private List<ParkDetailBO> fetchWeb() {
		List<ParkDetailBO> result = null;
		try {
			// A null or malformed reply makes parse or getAsJsonObject throw; the catch turns that
			// into null and the failure text.
			String json = ReadPageByURL.getPage(SysConfig.getURL(url));
			Logger.debug(TAG, "从服务器获取到停车场列表信息:"+json);
            JsonParser parser = new JsonParser();
            JsonElement rootValue = parser.parse(json);
            
            JsonElement dataElement = rootValue.getAsJsonObject().get("data");
            // A missing, null or non-object data element returns null, so the user sees the
            // failure text rather than an empty list.
            if (dataElement == null || dataElement.isJsonNull() || !dataElement.isJsonObject() ){
                return null;
            }
            JsonObject data = dataElement.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> elements  = data.entrySet();
            // Only the list key is used. If it is absent or JSON null, result stays null. For
            // example, a reply with data.list set to [] yields an empty list, which shows an empty
            // ListView rather than the failure text.
            for (Map.Entry<String, JsonElement> e: elements) {
            	if (e.getKey().equals("list")) {
                	JsonElement list = e.getValue();
                	if (list != null && !list.isJsonNull()) {
                		
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<ParkDetailBO>, which a plain class literal loses to erasure.
                        result = gson.fromJson(e.getValue(),
                                new TypeToken<List<ParkDetailBO> >(){}.getType());
                        
                	}
            	}
            }
            
		} catch (Exception e) {
			Logger.warn(TAG, e.toString());
			result = null;
		}
		return result;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (asyTAsk != null) {
			// Interrupts a download that is still running; AsyncTask then skips onPostExecute, so
			// the dead activity's views are not touched.
			asyTAsk.cancel(true);
			asyTAsk = null;
		}

	}	
}
