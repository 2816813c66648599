/*
 * Compound widget that shows a title and a date, and lets the user change the date by tapping the
 * view, which opens a date picker preset to the current value. The public Calendar holds the
 * state. The picker callback, setDate and init all write it and then push the formatted text
 * through updateContent, which also mirrors it into an optional linked TextView.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.util.constance.Format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateView extends RelativeLayout {
	/**
	 * Static, so every DateView formats and parses with this one instance and pattern.
	 */
	public static final SimpleDateFormat format = new SimpleDateFormat(
			Format.DATA_FORMAT_YMD_EN.toString());

	private TextView dateTitle;
	private TextView dateContent;
	private TextView linkTxt;

	/**
	 * Starts at the current time, so a new view shows today until changed.
	 */
	public Calendar date = Calendar.getInstance(Locale.CHINA);
	
	DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			date.set(Calendar.YEAR, year);
			// DatePicker months are zero-based like Calendar.MONTH, so the value is stored as
			// given.
			date.set(Calendar.MONTH, monthOfYear);
			date.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateContent(format.format(date.getTime()));

		}
	};

	public DateView(Context context) {
		super(context);
		init();
	}

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.dateview,
				null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		addView(v, params);

		dateTitle = (TextView) v.findViewById(R.id.date_title);
		dateContent = (TextView) v.findViewById(R.id.date_content);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				(new DatePickerDialog(getContext(), d, date.get(Calendar.YEAR),
						date.get(Calendar.MONTH), date.get(Calendar.DATE))).show();
			}
		});
		updateContent(format.format(date.getTime()));
	}

	public void updateContent(String content) {
		dateContent.setText(content);
		// The linked view is optional; setLinkTxt only stores it, so it shows text from the next
		// update onward.
		if (linkTxt != null) {
			linkTxt.setText(content);
		}
	}

	public String getDateString()
	{
		return format.format(date.getTime());
	}
	
	public void setDate(String datestr)
	{
		try {
			date.setTime(format.parse(datestr));
			updateContent(format.format(date.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public void setDateTitle(String title)
	{
		dateTitle.setText(title);
	}
	
	public void setLinkTxt(TextView linkTxt) {
		this.linkTxt = linkTxt;
	}
}
