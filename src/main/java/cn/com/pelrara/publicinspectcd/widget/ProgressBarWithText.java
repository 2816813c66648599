/*
 * A centred horizontal LinearLayout filled from the progressbarwithtext layout, exposing the hint
 * TextView so callers can change its text.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

/**
 * A loading indicator: a spinner with a hint text beside it (layout progressbarwithtext).
 */
public class ProgressBarWithText extends LinearLayout {
	private TextView textView;

	public ProgressBarWithText(Context context) {
		super(context);
		init();
	}

	public ProgressBarWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		// With attachToRoot true the layout's views become children of this view, so findViewById
		// below can reach the hint.
		LayoutInflater.from(getContext()).inflate(R.layout.progressbarwithtext, this, true);
		textView = (TextView) findViewById(R.id.progressbar_hint);
	}

	public TextView getTextView() {
		return textView;
	}
}
