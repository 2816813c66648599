/*
 * Receives the wheel along with its old and new values after a change.
 */
package cn.com.pelrara.publicinspectcd.widget.datetimepicker;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);

}
