/*
 * Turns vertical flings into calls on one of two callbacks, supplied through the setters, when
 * used as a `GestureDetector` listener. Both callbacks must be set before a qualifying fling
 * arrives.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.com.pelrara.publicinspectcd.util.Logger;

public class MyGestureListener  extends GestureDetector.SimpleOnGestureListener {
	private String TAG="MyGestureListener";
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	  @Override
	  public boolean onFling( MotionEvent e1,  MotionEvent e2, float velocityX,
	      float velocityY) {
	    boolean result = false;
	    Logger.debug(TAG, " the y velocityY  is :" + velocityY);
	    // Positive when the finger moved upward, since screen y grows downward.
	    float diffY = e1.getY() - e2.getY();
	    // Both limits must be exceeded. For example, a 100 px move at -300 px/s passes and calls
	    // the up callback; a 60 px move is ignored.
	    if ((Math.abs(diffY) > SWIPE_MIN_DISTANCE)
	        && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	      // Direction comes from the sign of the velocity, not from `diffY`; zero cannot reach
	      // here because its magnitude must exceed 200.
	      if (velocityY <= 0) {
	        // 向上滑动
	        this.upCallBack.onFinish();
	      } else
	      {
	        // 向下滑动
	    	  Logger.debug(TAG, " 向下滑动");
	    	  this.downCallBack.onFinish();
	      }
	      // True only for a qualifying fling; the value `onFinish` returns is not used.
	      result = true;
	    }
	    return result;
	  }
	  
	  private IOnFlingFinish upCallBack;
	  public void setUpCallBack(IOnFlingFinish upCallBack) {
          this.upCallBack = upCallBack;
      }
	  private IOnFlingFinish downCallBack;
	  public void setDownCallBack(IOnFlingFinish downCallBack) {
          this.downCallBack = downCallBack;
      }
	  
	public interface IOnFlingFinish {
		  boolean onFinish();
	}
	 
}
