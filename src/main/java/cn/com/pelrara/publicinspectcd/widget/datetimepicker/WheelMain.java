/*
 * Fills the wheels of a date/time picker from a start date and time and reads the chosen value
 * back as text. initDateTimePicker must run before getTime: it finds the wheels in view, gives
 * each one a numeric adapter and selects the start values. Any change of year or month rebuilds
 * the day wheel, so it offers the real number of days in that month. screenheight must be set
 * before initDateTimePicker to affect the text size.
 */
package cn.com.pelrara.publicinspectcd.widget.datetimepicker;

import java.util.Calendar;

import android.view.View;

import cn.com.pelrara.publicinspectcd.R;

/**
 * Drives the date/time wheels of the timepicker layout (ids year, month, day, hour, min) and
 * gives the picked time as text.
 */
public class WheelMain {
	/**
	 * Year index 0 is START_YEAR, so every year index is offset by it.
	 */
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private boolean hasTime;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private WheelView wvHour;
	private WheelView wvMin;
	/** Screen height in px; sets the wheels' text size. */
	public int screenheight;

	public WheelMain(View view, boolean hasTime) {
		this.view = view;
		this.hasTime = hasTime;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** month is 0-based as in Calendar. */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		wvHour = (WheelView) view.findViewById(R.id.hour);
		wvMin = (WheelView) view.findViewById(R.id.min);

		wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wvYear.setLabel("年");
		// The year wheel is not cyclic, so a year outside 1990 to 2100 is clamped to the nearest
		// end.
		wvYear.setCurrentItem(year - START_YEAR);

		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wvMonth.setCyclic(true);
		wvMonth.setLabel("月");
		// The items run from 1 to 12, so the item index equals Calendar's 0-based month.
		wvMonth.setCurrentItem(month);

		wvDay.setCyclic(true);
		wvDay.setLabel("日");
		// The day adapter must exist before setCurrentItem, which does nothing without an adapter.
		updateDays();
		wvDay.setCurrentItem(day - 1);

		wvHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wvHour.setCyclic(true);
		wvHour.setLabel("时");
		wvHour.setCurrentItem(h);

		wvMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wvMin.setCyclic(true);
		wvMin.setLabel("分");
		wvMin.setCurrentItem(m);

		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// These listeners are added after the start values are set, so those setCurrentItem calls
		// trigger no day rebuilds.
		wvYear.addChangingListener(dayUpdater);
		wvMonth.addChangingListener(dayUpdater);

		// Uses integer math: a 1280 px screen gives 1280 / 100 * 3 = 36, and an unset value of 0
		// gives 24.
		int textSize = screenheight > 0 ? screenheight / 100 * 3 : 24;
		wvYear.setTextSize(textSize);
		wvMonth.setTextSize(textSize);
		wvDay.setTextSize(textSize);
		wvHour.setTextSize(textSize);
		wvMin.setTextSize(textSize);

		int timeVisibility = hasTime ? View.VISIBLE : View.GONE;
		wvHour.setVisibility(timeVisibility);
		wvMin.setVisibility(timeVisibility);
	}

	/** Fits the day wheel to the days of the chosen month. */
	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Clearing the Calendar keeps the current time from carrying over, and day 1 never
		// overflows into the next month; for example, February 2000 gives 29 days.
		cal.set(wvYear.getCurrentItem() + START_YEAR, wvMonth.getCurrentItem(), 1);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The new adapter lets WheelView clamp the day: going from day 31 to February 2000 leaves
		// index 28, which is the 29th.
		wvDay.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
	}

	/** The picked time as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without time wheels. */
	public String getTime() {
		// Converts indexes to values: the year adds 1990, while month and day add 1.
		String date = String.format("%d-%02d-%02d", wvYear.getCurrentItem() + START_YEAR,
				wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
		if (!hasTime) {
			return date;
		}
		return date + String.format(" %02d:%02d", wvHour.getCurrentItem(), wvMin.getCurrentItem());
	}

	/** Numbers from min to max as wheel items. */
	private static class NumericWheelAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericWheelAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			// An out-of-range index gives null, which WheelView skips when drawing.
			return index >= 0 && index < getItemsCount() ? String.format(format, min + index) : null;
		}

		@Override
		public int getMaximumLength() {
			// Returns the length of the wider of the two end values; for example, "%02d" over 0 to
			// 59 gives 2. WheelView sizes its width from this.
			return Math.max(String.format(format, max).length(), String.format(format, min).length());
		}
	}
}
