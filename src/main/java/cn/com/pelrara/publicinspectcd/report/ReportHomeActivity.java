/*
 * Shows the menu of report categories; tapping a row opens ReportActivity for that category.
 * onCreate inflates sheet_panel_layout into the InfPanel. initSheetItems then fills sheetItems
 * from MainActivity.ContentConfig entry "0", or with three defaults, and initSheetView turns each
 * item into a styled, clickable row. Each row keeps its index, and sheetItemClick uses that index
 * to read the same SheetItemBO and pass its fields as Intent extras.
 */
package cn.com.pelrara.publicinspectcd.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.BaseActivity;
import cn.com.pelrara.publicinspectcd.ContentBO;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.StringConfigDAO;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.widget.InfPanel;

import java.util.ArrayList;
import java.util.List;

public class ReportHomeActivity extends BaseActivity{
    private static final String TAG = "[ReportFragment1]";
    private InfPanel sheetPanel;
	private View sheetPanelLayout;
	private ViewGroup toReportView;
	private ViewGroup sheetPaneleItem;
    private PublicReportBO reportBO;
    private List<String> descHints = new ArrayList<String>();
    private List<SheetItemBO> sheetItems;
	private ArrayList<ContentBO> contents;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.reporthome);
		// The panel layout is inflated with no parent and added with MATCH_PARENT in both
		// directions. Its sheet_panel_item group receives the rows.
		sheetPanel = (InfPanel) findViewById(R.id.sheet_panel);
		sheetPanel.setVisibility(View.VISIBLE);
		sheetPanelLayout = LayoutInflater.from(this).inflate(R.layout.sheet_panel_layout, null);
		sheetPaneleItem = (ViewGroup) sheetPanelLayout.findViewById(R.id.sheet_panel_item);
		LinearLayout.LayoutParams wParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		sheetPanel.getInfLayout().addView(sheetPanelLayout, wParams);
		// initSheetItems must run before initSheetView, which iterates sheetItems.
		initSheetItems();
		initSheetView();
     	buildTitle("新上报", true);
    }  
    
    /**
     * The back button just finishes this activity; with hasBackBtn false it is hidden.
     */
    private void buildTitle(String titleStr, boolean hasBackBtn){
		TextView titleText = ((TextView) findViewById(R.id.reporthome_title));
		Button backBtn=((Button) findViewById(R.id.reporthome_back));
		titleText.setText(titleStr);
		if(hasBackBtn){
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			backBtn.setVisibility(View.GONE);
		}
	}
  
    private void initSheetView(){
    	for(int i = 0; i < sheetItems.size(); i++){
			SheetItemBO itemBO = sheetItems.get(i);
			LinearLayout sheetItem = (LinearLayout) LayoutInflater.from(
	    			this).inflate(R.layout.sheet_icon_name_hint_open, null);
	    	TextView sheetName = (TextView) sheetItem.findViewById(R.id.sheet_name);
	    	ImageView sheetIcon = (ImageView) sheetItem.findViewById(R.id.sheet_icon);
	    	TextView sheetHint = (TextView) sheetItem.findViewById(R.id.sheet_hint);
	    	sheetName.setText(itemBO.getName());
	    	sheetHint.setText(itemBO.getHint());
	    	sheetIcon.setBackgroundResource(itemBO.getIcon());
	    	// The background depends on position, so the rows look like one grouped block. One row
	    	// gets setting_full; with three rows the order is setting_up, setting_middle,
	    	// setting_down.
	    	if(sheetItems.size() == 1){
	    		sheetItem.setBackgroundResource(R.drawable.setting_full);
	    	}else if(i == 0){
	    		sheetItem.setBackgroundResource(R.drawable.setting_up);
	    	}else if(i == sheetItems.size() - 1){
	    		sheetItem.setBackgroundResource(R.drawable.setting_down);
	    	}else{
	    		sheetItem.setBackgroundResource(R.drawable.setting_middle);
	    	}
	    	sheetPaneleItem.addView(sheetItem);
	    	sheetItem.setClickable(true);
	    	// i is copied into a final local so the anonymous listener can capture it. The index
	    	// matches the item's position in sheetItems.
	    	final int itemID = i;
	    	sheetItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sheetItemClick(itemID);
				}
			});
    	}
    }
    
    //初始化上报类别列表，最多三项
    private void initSheetItems(){
    	// A null config gives the three defaults. A non-null list with no matching entry gives no
    	// rows.
    	contents = MainActivity.ContentConfig.get("0");
    	sheetItems = new ArrayList<SheetItemBO>();
    	int j = 0;
    	if(contents != null){
    		for(ContentBO bo : contents){
    			// j counts only entries whose funcid is "1". After three matches the method
    			// returns, so later entries are ignored and j % 3 below is always just j.
    			if(j >= 3){
    				return;
    			}
    			// bo.getFuncid() is dereferenced directly, so an entry with a null funcid throws
    			// here.
    			if(bo.getFuncid().equals("1")){
    				SheetItemBO temp;
		    		// Type, icon and texts come from the match's position, not from the entry. Two
		    		// matching entries give types REPORT_TYPEID and SUGGEST_TYPEID. pageType comes
		    		// from contentvalue, or 0 if it does not parse.
		    		if(j % 3 == 0){
		    			temp = new SheetItemBO(PublicReportBO.REPORT_TYPEID, R.drawable.icon_report, 
		    					StringConfigDAO.ShouYeCanstant.reportHomeType1, StringConfigDAO.ShouYeCanstant.reportHint1, TypeConvert.parseInt(bo.getContentvalue(), 0));
		    		}else if (j % 3 == 1){
		    			temp = new SheetItemBO(PublicReportBO.SUGGEST_TYPEID, R.drawable.icon_suggest,
		    					StringConfigDAO.ShouYeCanstant.reportHomeType2, StringConfigDAO.ShouYeCanstant.reportHint2, TypeConvert.parseInt(bo.getContentvalue(), 0));
		    		}else{
		    			temp = new SheetItemBO(PublicReportBO.ADVICE_TYPEID, R.drawable.icon_advice, 
		    					StringConfigDAO.ShouYeCanstant.reportHomeType3, StringConfigDAO.ShouYeCanstant.reportHint3, TypeConvert.parseInt(bo.getContentvalue(), 0));
		    		}
		    		// j is incremented only for matching entries. For example, config entries with
		    		// funcids "2", "1", "1" give two rows: a REPORT_TYPEID row and a
		    		// SUGGEST_TYPEID row.
		    		j++;
		    		sheetItems.add(temp);
    			}	
    		}
    	}else{
    		// With no config for key "0", three default rows with pageType TYPE_REPORT, TYPE_SUGGEST
    		// and TYPE_ADVICE are shown. An empty list shows no rows.
    		SheetItemBO itemBO = new SheetItemBO(PublicReportBO.REPORT_TYPEID, R.drawable.icon_report, 
    				StringConfigDAO.ShouYeCanstant.reportHomeType1, StringConfigDAO.ShouYeCanstant.reportHint1, ReportActivity.TYPE_REPORT);
    		sheetItems.add(itemBO);
    		SheetItemBO itemBO1 = new SheetItemBO(PublicReportBO.SUGGEST_TYPEID, R.drawable.icon_suggest, 
    				StringConfigDAO.ShouYeCanstant.reportHomeType2, StringConfigDAO.ShouYeCanstant.reportHint2, ReportActivity.TYPE_SUGGEST);
    		sheetItems.add(itemBO1);
    		SheetItemBO itemBO2 = new SheetItemBO(PublicReportBO.ADVICE_TYPEID, R.drawable.icon_advice, 
    				StringConfigDAO.ShouYeCanstant.reportHomeType3, StringConfigDAO.ShouYeCanstant.reportHint3, ReportActivity.TYPE_ADVICE);
    		sheetItems.add(itemBO2);
    	}    	
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Passes the row's typeID as "item", its name as "title", its hint as "hint" and its pageType
     * as "pageType". ReportActivity must read these keys.
     */
    private void sheetItemClick(int itemID){
    	Intent intent = new Intent();
		intent.setClass(ReportHomeActivity.this, ReportActivity.class);
		intent.putExtra("item", sheetItems.get(itemID).getTypeID());
		intent.putExtra("title", sheetItems.get(itemID).getName());
		intent.putExtra("hint", sheetItems.get(itemID).getHint());
		intent.putExtra("pageType", sheetItems.get(itemID).getPageType());
		startActivity(intent);
    }
}
