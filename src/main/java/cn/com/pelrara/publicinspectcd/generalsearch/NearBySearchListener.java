/*
 * Opens NearBySearchActivity for a tapped general-search item, passing the item and a fixed title
 * as extras. The public-report entry and items whose label contains "（0）" are ignored.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;

public class NearBySearchListener implements GeneralSearchFragment.ISeachClick {

	public static final String NEAR_ANJIAN = "CG_ANJIAN";
	public static final String NEAR_JIGUAN = "CG_JIGUAN";
	public static final String PUBLIC_REPORT = "PUBLIC_REPORT";
	/**
	 * onSearch needs this context to build and start the Intent, and the no-argument constructor
	 * leaves it null.
	 */
	Context mContext;

	@Override
	public void onSearch(GeneralSearchFragment.SearchItem sItem) {
		//我的周边
		if (sItem.getSkey().equals(PUBLIC_REPORT) || sItem.getName().contains("（0）"))
			return;
		Intent intent = new Intent(mContext, NearBySearchActivity.class);
		intent.putExtra("key", sItem);
		intent.putExtra("titieName", "我的周边");
		mContext.startActivity(intent);
	}

	public NearBySearchListener(Context mContext) {
		this.mContext = mContext;
	}
	public NearBySearchListener() {
	}
}
