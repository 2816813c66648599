/*
 * A RadioButton that can also draw one extra drawable centred over its normal content. Measuring
 * grows the button to fit the drawable, state changes such as checked or pressed are passed on to
 * the drawable, and onDraw places the drawable in the middle of the button, shrinking it to fit.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton that draws one drawable centred in its bounds (the tab icons of the main bar).
 */
public class RadioButtonCenter extends RadioButton {
	private Drawable centerDrawable;

	public RadioButtonCenter(Context context) {
		super(context);
	}

	public RadioButtonCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenterDrawable(int resId) {
		// A resId of 0 removes the drawable.
		centerDrawable = resId == 0 ? null : getResources().getDrawable(resId);
		if (centerDrawable != null) {
			// Copies the current state at once, so a button that is already checked shows the
			// checked image without waiting for a state change.
			centerDrawable.setState(getDrawableState());
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (centerDrawable != null) {
			// Grows to the drawable's intrinsic size within the measure spec: a 48 px icon under
			// an AT_MOST 40 spec resolves to 40, and an EXACTLY spec keeps the exact size.
			setMeasuredDimension(Math.max(getMeasuredWidth(), resolveSize(centerDrawable.getIntrinsicWidth(), widthMeasureSpec)),
					Math.max(getMeasuredHeight(), resolveSize(centerDrawable.getIntrinsicHeight(), heightMeasureSpec)));
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// A stateful drawable follows checked and pressed states and is redrawn when they change.
		if (centerDrawable != null && centerDrawable.isStateful()) {
			centerDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (centerDrawable != null) {
			// A drawable with no intrinsic size (reported as 0 or less) fills the view, and a
			// larger one is clipped to the view's size.
			int w = Math.min(centerDrawable.getIntrinsicWidth() > 0 ? centerDrawable.getIntrinsicWidth() : getWidth(), getWidth());
			int h = Math.min(centerDrawable.getIntrinsicHeight() > 0 ? centerDrawable.getIntrinsicHeight() : getHeight(), getHeight());
			// Example: a 100 x 60 px button and a 48 x 48 icon give l = 26 and t = 6.
			int l = (getWidth() - w) / 2;
			int t = (getHeight() - h) / 2;
			centerDrawable.setBounds(l, t, l + w, t + h);
			centerDrawable.draw(canvas);
		}
	}
}
