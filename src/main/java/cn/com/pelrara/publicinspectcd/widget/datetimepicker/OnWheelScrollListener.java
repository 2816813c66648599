/*
 * Notifies when a wheel's scrolling starts and again when it finishes.
 */
package cn.com.pelrara.publicinspectcd.widget.datetimepicker;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
