/*
 * Builds the quick-dial screen. onCreate inflates the layout, sets up the title and back entry,
 * and then fills a vertical list with one row per name/number pair read from shared preferences.
 * onCreateView only returns the view that onCreate already built, so it relies on onCreate having
 * run first. Tapping a row starts a call to that row's number, or shows a failure toast when the
 * stored number is empty.
 */
package cn.com.pelrara.publicinspectcd.dial;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.BaseFragment;
import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.MainFunctionBtnBO;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SPKeys;
import cn.com.pelrara.publicinspectcd.util.sharedpref.SharedPrefTool;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class DialFragment extends BaseFragment {
	/**
	 * Tag
	 */
	private static final String	TAG				= "[DialFragment]";

	/**
	 * Root view, inflated once in onCreate with no parent and handed back unchanged by every
	 * onCreateView call.
	 */
	ViewGroup					mViewGroup		= null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dial, null);
		this.buildTitle("快速拨号", MainActivity.getBtnBack(MainFunctionBtnBO.QUICKDIAL), mViewGroup, R.id.dail_title,
				R.id.dail_back);
		
		// Registers a back-button entry titled with this screen's name and no extra payload on the
		// hosting MainActivity.
		this.getMainActivity().addBackButton(new MainActivity.BackButtonBO("快速拨号",null));
		initDialItem();
	}
	
	private void initDialItem() {
		LinearLayout dailList = (LinearLayout) mViewGroup.findViewById(R.id.dial_list);
		// An empty list only shows a toast, so the screen stays with no rows.
		List<NameValueBO> boList = SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_DAIL, "OfficialDataDail");
		if (boList.size() <= 0) {
			Toast.makeText(this.getActivity(), "没有增加相关电话号码!", Toast.LENGTH_LONG).show();
		} else {
			for (int i = 0; i < boList.size(); i++) {
				 // Declared final so that each click listener captures its own row's name/number
				 // pair rather than a shared loop variable.
				 final NameValueBO bo = boList.get(i);
				LinearLayout item = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.page_list_item, null);
				// Each row's view id is its list index, so the rows get ids 0 to n-1.
				item.setId(i);
				TextView tvLeft = (TextView) item.findViewById(R.id.page_list_item_tvLeft);
				TextView tvRight = (TextView) item.findViewById(R.id.page_list_item_tvRight);
				// The background depends on position: the first row gets the top shape, the last
				// gets the bottom shape, and the rest get the middle shape. With 3 entries this
				// gives top, middle, bottom. With a single entry, i == 0 wins, so it gets only the
				// top shape.
				if (i == 0) {
					item.setBackgroundResource(R.drawable.setting_up);
				} else if (i == boList.size() - 1) {
					item.setBackgroundResource(R.drawable.setting_down);
				} else {
					item.setBackgroundResource(R.drawable.setting_middle);
				}
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an exactly empty value is refused; any other string is appended to
						// "tel:" as is.
						if(!"".equals(bo.getValue())){
							Uri uri = Uri.parse("tel:" + bo.getValue());
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(uri);
							startActivity(intent);
						}else{
							Toast.makeText(getActivity(), "拨号失败!", Toast.LENGTH_LONG).show();
						}
					}
				});
				tvLeft.setText(bo.getName());
				tvRight.setText(bo.getValue());
				dailList.addView(item);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return mViewGroup;
	}

}
