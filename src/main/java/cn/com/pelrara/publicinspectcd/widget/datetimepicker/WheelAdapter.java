/*
 * Supplies a wheel with its item count, its items by index, and a maximum length.
 */
package cn.com.pelrara.publicinspectcd.widget.datetimepicker;

public interface WheelAdapter{

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();

}
