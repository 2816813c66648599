/*
 * Draws one column per slot, where the slot count is the longer of the label and value arrays.
 * Each value becomes a bar scaled against the largest value and is topped by its size as short
 * file-size text, and each label sits under its slot. startAnim and setProgress reset a growth
 * percentage, and onDraw raises it by animStep and redraws about every 16 ms until the bars reach
 * full height.
 */
package cn.com.pelrara.publicinspectcd.util.monitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar chart of seven days: one bar per value of setProgress, labelled with setxWeeks below and
 * its size above. startAnim makes the bars grow in from zero.
 */
public class HistogramView extends View {
	private static final int BAR_COLOR = 0xFF2196F3;
	private static final int TEXT_COLOR = 0xFF333333;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] xWeeks = new String[0];
	private long[] progress = new long[0];
	/** Growth in percent per frame; 0 draws the bars at full height at once. */
	private int animStep = 0;
	/**
	 * Percent of full bar height drawn this frame, from 0 to 100.
	 */
	private int animPercent = 100;

	public HistogramView(Context context) {
		super(context);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnim(int step) {
		animStep = step;
		// A positive step restarts growth from zero; any other value shows full height at once.
		animPercent = step > 0 ? 0 : 100;
		invalidate();
	}

	public void setxWeeks(String[] xWeeks) {
		this.xWeeks = xWeeks == null ? new String[0] : xWeeks;
	}

	public void setProgress(long[] progress) {
		this.progress = progress == null ? new long[0] : progress;
		// New data replays the growth animation only when one was set up through startAnim.
		if (animStep > 0) {
			animPercent = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Labels and values may differ in length; slots cover the longer array, and missing
		// entries are simply not drawn.
		int n = Math.max(xWeeks.length, progress.length);
		if (n == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float textSize = 10 * density;
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// Two text heights are kept free above the bars for the size text and below them for the
		// labels.
		float top = textSize * 2;
		float bottom = getHeight() - textSize * 2;
		float slot = (float) getWidth() / n;
		// Starting at 1 keeps the division below defined when every value is 0 or the array is
		// empty.
		long max = 1;
		for (long p : progress) {
			max = Math.max(max, p);
		}
		for (int i = 0; i < n; i++) {
			float cx = slot * i + slot / 2;
			if (i < xWeeks.length) {
				paint.setColor(TEXT_COLOR);
				canvas.drawText(xWeeks[i], cx, getHeight() - textSize / 2, paint);
			}
			if (i < progress.length) {
				// Example: with 200 px between top and bottom, value 50, max 100 and animPercent
				// 40, the bar is 200 * 50 / 100 * 40 / 100 = 40 px high.
				float h = (bottom - top) * progress[i] / max * animPercent / 100f;
				paint.setColor(BAR_COLOR);
				canvas.drawRect(cx - slot / 4, bottom - h, cx + slot / 4, bottom, paint);
				paint.setColor(TEXT_COLOR);
				canvas.drawText(Formatter.formatShortFileSize(getContext(), progress[i]), cx, bottom - h - textSize / 2, paint);
			}
		}
		// Each frame adds animStep percent, capped at 100; step 10 reaches full height after 10
		// redraws of about 16 ms each.
		if (animPercent < 100) {
			animPercent = Math.min(100, animPercent + animStep);
			postInvalidateDelayed(16);
		}
	}
}
