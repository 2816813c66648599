/*
 * Draws a two-state switch entirely in onDraw from isChecked(): a rounded track filled with
 * COLOR_ON or COLOR_OFF and a knob at the right or left end. CompoundButton holds the checked
 * state and toggles it on click, and setChecked forces a redraw.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;


/**
 * An on/off switch drawn as a rounded track with a round knob; a tap toggles it.
 */
public class SwitchButton extends CompoundButton {
	private static final int COLOR_ON = 0xFF4CAF50;
	private static final int COLOR_OFF = 0xFFBDBDBD;
	private static final int COLOR_KNOB = 0xFFFFFFFF;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		// With no button drawable and no background, the track and knob from onDraw are the only
		// graphics.
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the default 52 x 30 dp unless the parent's spec requires or caps
		// another size.
		int w = resolveSize(dp(52), widthMeasureSpec);
		int h = resolveSize(dp(30), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Half the height serves as corner radius, knob centre offset and knob size; for example,
		// a 104 x 60 px view gives r 30, so the knob centre is at x 30 when off and x 74 when on.
		float r = h / 2f;
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(COLOR_KNOB);
		float cx = isChecked() ? w - r : r;
		canvas.drawCircle(cx, r, r - dp(2), mPaint);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 52 dp at density 1.5 is 78.5, which becomes 78.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
