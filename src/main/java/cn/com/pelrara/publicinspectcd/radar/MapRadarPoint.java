/*
 * Draws one radar point as a small filled circle at coordinates measured from the centre of its
 * parent's bounds. A shared static Paint and a pair of static breathing animations serve all
 * points. The animations are loaded once, by the first point built with coordinates, and points
 * built that way start hidden.
 */
package cn.com.pelrara.publicinspectcd.radar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.Logger;

public class MapRadarPoint extends View{
	private float radarX;
	private float radarY;
	private ViewGroup parentLayOut;
	private String TAG = "MapRadarPoint";
	/**
	 * Shared by every point: light grey with alpha 200 of 255, anti-aliased.
	 */
	private static Paint p;
	public static Animation OutAnimation = null;
	public static Animation inAnimation = null;
	public interface callBackAfterClick{
		public void afterClik();
	}
	public MapRadarPoint(Context context) {
		super(context);
	}
	static{
		p = new Paint();p.setColor(Color.argb(200, 230, 230, 230));p.setAntiAlias(true);}
	
	public MapRadarPoint(Context context,float x, float y) {
		super(context);
		setVisibility(View.GONE);// for animation
		// inAnimation doubles as the loaded flag for both shared animations.
		if(inAnimation == null){
			OutAnimation = AnimationUtils.loadAnimation(context, R.anim.map_radar_breathing_out);
			inAnimation = AnimationUtils.loadAnimation(context, R.anim.map_radar_breathing_in);
		}
		
		this.radarX = x;this.radarY = y;
	}
	public MapRadarPoint(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MapRadarPoint(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public class RadarPointClickListener implements OnClickListener{


		@Override
		public void onClick(View vClicked) {
			Logger.debug(TAG, "i am clicked! "+getRadarX()+","+getRadarY());
		}
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The parent's edges are in its own parent's coordinates; their midpoints give the
		// translation, e.g. left 0 and right 480 give x 240.
		int left= ((ViewGroup)super.getParent()).getLeft();
		int right= ((ViewGroup)super.getParent()).getRight();
		int top = ((ViewGroup)super.getParent()).getTop();
		int bottom= ((ViewGroup)super.getParent()).getBottom();
		canvas.save();
		canvas.translate((left+right)/2, (top+bottom)/2);
		// Radius 4 px, centred radarX, radarY away from that midpoint; save and restore keep the
		// translation from affecting later drawing on the canvas.
		canvas.drawCircle(this.radarX, this.radarY, 4, p);
		canvas.restore();
	}
	/**
	 * The float coordinate is returned widened to double.
	 */
	public double getRadarX(){
		return radarX;
	}
	public void setRadarX(float radarX){
		this.radarX=radarX;
	}
	public double getRadarY(){
		return radarY;
	}
	public void setRadarY(float radarY){
		this.radarY=radarY;
	}
	public ViewGroup getParentLayOut() {
		return parentLayOut;
	}
	public void setParent(ViewGroup parent)
	{
		this.parentLayOut = parent;
	}
	
}
