/*
 * Lets the user pick a nearby place and returns it to the calling activity as a result. onCreate
 * takes the last location from the shared MainActivity.locateService, or (-1,-1) when there is
 * none, and starts a search for two keywords with 5000 as the distance argument. It shows a
 * progress dialog and embeds the service's list view in location_view. A broadcast with the
 * search-finish action dismisses the dialog. Tapping a list row returns that place's coordinates
 * and address with RESULT_OK. finish() and onDestroy() unregister the receiver, and finish() also
 * detaches the list from the service and the layout.
 */
package cn.com.pelrara.publicinspectcd.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LocationActivity extends Activity{
	private ViewGroup locationView;
	private View addListView;
	private BroadcastReceiver receiver;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportlocation);
		GeoPoint pt ;
		// Degrees are scaled by 1E6 and cast to int, the integer form GeoPoint takes. For example,
		// latitude 30.657123 becomes 30657123; the cast truncates rather than rounds.
		if(MainActivity.locateService.getLastLocation() == null)
			pt = new GeoPoint(-1,-1);
		else 
			pt = new GeoPoint((int) (MainActivity.locateService.getLastLocation().getLatitude() * 1E6),
				(int) (MainActivity.locateService.getLastLocation().getLongitude() * 1E6));
		MainActivity.locateService.requestSearch(new String[]{"美食","公司"},
				pt, 5000);
		dialog = new ProgressDialog(this);
		dialog.setTitle("请稍候...");
		dialog.setMessage("正在查询,请稍候...");
		dialog.show();
		
		buildTitle("选取位置", true, "");
		locationView = (ViewGroup) this.findViewById(R.id.location_view);
		// Row taps on the service's list are routed to itemClick here. finish() sets the listener
		// back to null so the shared service no longer points at this activity.
		MainActivity.locateService.setOnListViewClick(itemClick);
		MainActivity.locateService.listLayout  = null;
		// The list view is built from the service with this activity as its context, after the
		// cached listLayout is cleared on the line above.
		addListView = MainActivity.locateService.getListLayout(this);
		locationView.addView(addListView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// Registration happens after the search request and dialog. The dialog closes only when
		// the finish broadcast arrives, or on back or destroy.
		registerReceivers();
	}
	
    /**
     * Casts the tapped item to MKPoiInfo and returns its point in integer E6 form, under the keys
     * "latitude" and "longtitude", with its address under "addressDesc". Callers must read these
     * exact keys.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        	MKPoiInfo item = (MKPoiInfo) parent.getItemAtPosition(position);
        	Intent intent = new Intent();
        	intent.putExtra("latitude",  item.pt.getLatitudeE6());
        	intent.putExtra("longtitude",  item.pt.getLongitudeE6());
        	intent.putExtra("addressDesc",  item.address);
        	setResult(Activity.RESULT_OK, intent);
        	finish();
        }
    };
	private void registerReceivers() {
		IntentFilter filterReportService = new IntentFilter();
		filterReportService.addAction("cn.com.pelrara.publicinspectcd.generalsearch.searchfinish");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("cn.com.pelrara.publicinspectcd.generalsearch.searchfinish".equalsIgnoreCase(action)) {
					// Checks isShowing because onBackPressed or onDestroy may already have closed
					// the dialog.
					if(dialog.isShowing())
						dialog.dismiss();
				}
			}
		};
		registerReceiver(receiver, filterReportService);
	}
	
	/**
	 * Sets the title text. With hasBackBtn, the back button calls this activity's finish(), so the
	 * override's cleanup runs; otherwise the button is hidden. btnStr is not read.
	 */
	public void buildTitle(String titleStr, boolean hasBackBtn, String btnStr){
		TextView titleText = ((TextView) findViewById(R.id.location_title_txt));
		Button backBtn=((Button) findViewById(R.id.location_title_back));
		titleText.setText(titleStr);
		
		if(hasBackBtn){
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LocationActivity.this.finish();
				}
			});
		}else{
			backBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void finish() {
		// finish() is the main cleanup path; onDestroy() covers destruction without it. receiver is
		// nulled so a second call does not unregister it twice, which Android rejects with an exception.
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
		// Detaches this activity from the shared locateService, removing both its listener and its
		// list view, so the service's view is not left inside this layout.
		MainActivity.locateService.setOnListViewClick(null);
		locationView.removeView(addListView);
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Closes the dialog first; the default back handling then finishes the activity.
		if(dialog.isShowing())
			dialog.dismiss();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Covers destruction that did not pass through finish(). The null check in both places
		// keeps the receiver from being unregistered twice.
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver = null;
		}
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
	}
}
