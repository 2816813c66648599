/*
 * Radar display wrapping an inflated layout of a board image, a rotating pointer, a tip line and a
 * frame into which MapRadarPoint markers are placed. startRadarAnim shows the pointer and runs its
 * animation, and stopRadarAnim hides it and clears the animation. removeMapRadaroint clears the
 * markers. getScale turns a search distance into pixels on the board once setSearchRadius and
 * layout have happened.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.radar.MapRadarPoint;
import cn.com.pelrara.publicinspectcd.util.Logger;

public class MapRadarPanel extends LinearLayout {
	private final String TAG = "[MapRadarPanel]";
	public static interface CallBack {
		void onAnimationEnd();
	}
	
	/**
	 * Public so other code can add MapRadarPoint children; removeMapRadaroint removes only those
	 * and keeps any other children.
	 */
	public FrameLayout map_radar_layout_bg;
	private ImageView ivRadarPointer;
	private TextView tvRadarTip;
	private ImageView map_radar_imageview_board;
	private Animation animRadarPointer;
	
	private static final double RARDAR_HEIGHT = 255.0;
	private static final double BOARD_HEIGHT = 378.0;
	
	private int searchRadius = 0; 

	private LinearLayout groupView;

	public MapRadarPanel(Context context) {
		super(context);
		init(context);
	}

	public MapRadarPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		groupView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.map_radar_panel, null);
		ivRadarPointer = (ImageView) groupView.findViewById(R.id.map_radar_imageview_pointer);
		
		tvRadarTip = (TextView) groupView.findViewById(R.id.map_radar_tips);
		map_radar_layout_bg = (FrameLayout) groupView.findViewById(R.id.map_radar_layout_bg);
		map_radar_imageview_board = (ImageView) groupView.findViewById(R.id.map_radar_imageview_board);
		animRadarPointer = AnimationUtils.loadAnimation(context, R.anim.map_radar_pointer);
		
		LinearInterpolator lin = new LinearInterpolator();  
		// A linear interpolator makes the pointer sweep at constant speed instead of easing in and
		// out.
		animRadarPointer.setInterpolator(lin);  
		
		LinearLayout.LayoutParams llyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(groupView, llyParams);
	}
	
	//移除此次雷达探测到的所有点
	public void removeMapRadaroint()
	{
		int count = map_radar_layout_bg.getChildCount();
		// Iterates backward so removing a child does not shift the indices still to be visited.
		for(int i = count - 1; i >= 0; i--)
		{
			View temp = map_radar_layout_bg.getChildAt(i);
			if(temp instanceof MapRadarPoint)
			{
				map_radar_layout_bg.removeView(temp);
			}
		}
	}
	
	//启动雷达扫描
	public void startRadarAnim()
	{
		Logger.info(TAG, "startRadarAnim");
		if(null != animRadarPointer)
		{
			if(ivRadarPointer.getVisibility() != View.VISIBLE)
			{
				ivRadarPointer.setVisibility(View.VISIBLE);
			}
			ivRadarPointer.startAnimation(animRadarPointer);
		}	
	}
	
	//停止雷达扫描
	public void stopRadarAnim()
	{
		Logger.info(TAG, "stopRadarAnim");
		if(ivRadarPointer.getVisibility() != View.GONE)
		{
			ivRadarPointer.setVisibility(View.GONE);
		}
		ivRadarPointer.clearAnimation();
	}
	
	public void setRadarTip(String strTip)
	{
		tvRadarTip.setText(strTip);
	}
	
	//设置雷达半径
	public void setSearchRadius(int searchRadius)
	{
		this.searchRadius = searchRadius;
	}
	
	//获取雷达盘的高度
	public int getBoardHeight()
	{
		// Measured height, so it is 0 until the panel has been laid out.
		return map_radar_imageview_board.getHeight();
	}
	
	public double getScale()
	{
		// Pixels per unit of radius: the board height scaled by the ratio of the two constants,
		// divided by the diameter. For a 378 px board and radius 1000, 378 × 255 / 378 / 2000 =
		// 0.1275. With the default radius of 0 the double division yields infinity, or NaN before
		// layout.
		return getBoardHeight() * (RARDAR_HEIGHT / BOARD_HEIGHT) / (searchRadius * 2);
	}
	
	
}
