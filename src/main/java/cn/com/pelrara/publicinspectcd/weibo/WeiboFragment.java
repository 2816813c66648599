/*
 * Shows a list of official Weibo accounts read from shared preferences, each as a tappable row
 * that opens its stored link in whatever viewer the system resolves. The whole view tree is
 * inflated and filled once in onCreate, and onCreateView only hands back that prebuilt group. The
 * list therefore reflects the preferences as they were when the fragment was created. onCreate
 * also registers a back-button entry with the main activity after building the title bar.
 */
package cn.com.pelrara.publicinspectcd.weibo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class WeiboFragment extends BaseFragment
{
	ViewGroup mViewGroup = null;
	private static final String TAG = "[WeiboFragment]";	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Inflated with no parent because onCreateView later returns it to the framework, which
		// attaches it.
		mViewGroup = (ViewGroup)LayoutInflater.from(getActivity()).inflate(R.layout.weibo, null);
		buildTitle("官方微博",
			MainActivity.getBtnBack(MainFunctionBtnBO.WEIBO),
			mViewGroup, R.id.weibo_title, R.id.weibo_back);
		
		initWeiboItem();

		// 添加进入微博时的菜单回退按钮
		getMainActivity().addBackButton(
				new MainActivity.BackButtonBO("官方微博", null));
	}
	
	private void initWeiboItem()
	{
		List<NameValueBO> boList = SharedPrefTool.getValueList(SPKeys.SP_CITY_ODATA_WEIBO, "OfficialDataWeiBo");
    	// With no stored accounts a long toast is shown and the list container is left empty.
    	if(boList.size() <= 0)
		{
    		Toast.makeText(getActivity(), "目前没有微博账号!" , Toast.LENGTH_LONG).show();
    		return;
		}
    	
    	LinearLayout weiboList  = (LinearLayout)mViewGroup.findViewById(R.id.weibo_list);
    	
    	LayoutInflater inflater;
    	TextView item;
    	for (int i = 0; i < boList.size(); i++) {
    		final NameValueBO bo = boList.get(i);
			inflater = LayoutInflater.from(getActivity());
			item = (TextView) inflater.inflate(R.layout.page_firstlevel_line_textview, null);
			// Rows get ids 0 to n-1, matching their list positions.
			item.setId(i);
			// Background picks top, bottom or middle pieces: for three rows, row 0 is top, row 2
			// bottom and row 1 middle; a single row takes the top piece because the first branch
			// wins.
			if(0 == i)
			{
				item.setBackgroundResource(R.drawable.setting_up);
			}
			else if(i == boList.size() - 1)
			{
				item.setBackgroundResource(R.drawable.setting_down);
			}
			else
			{
				item.setBackgroundResource(R.drawable.setting_middle);
			}
			item.setText(bo.getName());
			
			Drawable[] ds = item.getCompoundDrawables();
			// Only the left compound drawable is replaced by the Weibo icon; top, right and bottom
			// keep whatever the inflated layout set.
			item.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_weibo),
			                                                 ds[1], ds[2], ds[3]);
			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					// An empty value and any exception from parsing or starting the view intent
					// both end in the same link-error toast.
					if(!"".equals(bo.getValue()))
					{
						try
						{
							Uri uri = Uri.parse(bo.getValue());
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(intent);
						}catch(Exception e)
						{
							Toast.makeText(getActivity(), "网页链接错误!" , Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(getActivity(), "网页链接错误!" , Toast.LENGTH_LONG).show();
					}
				}
			});
			weiboList.addView(item);
    	}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		return mViewGroup;
	}

}
