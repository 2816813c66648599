/*
 * Draws rows of adapter text around a highlighted centre band, with currentItem in the middle and
 * the label at the right. Dragging adds to offset, which slides the rows. Each half item of offset
 * turns the wheel one step through setCurrentItem, which wraps when the wheel is cyclic, clamps
 * otherwise and notifies every changing listener. Lifting the finger drops the leftover offset, so
 * the rows snap back onto the centre.
 */
package cn.com.pelrara.publicinspectcd.widget.datetimepicker;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.pelrara.publicinspectcd.R;

/**
 * A vertical wheel showing the items of a WheelAdapter; the middle item is the current one.
 * Dragging turns the wheel item by item, and changes are reported to OnWheelChangedListener.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	/**
	 * An index into the adapter, kept below its item count.
	 */
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private int textSize = 24;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable centerDrawable;
	private float lastY;
	/**
	 * Drag pixels not yet turned into item steps; after each move it stays within about half an
	 * item height.
	 */
	private float offset = 0;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// When the adapter shrinks, the index is clamped without notifying listeners; for example,
		// index 30 with a 28-item adapter becomes 27.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// Wraps in both directions: with 12 items, -1 becomes 11 and 12 becomes 0.
			index = ((index % count) + count) % count;
		} else {
			// A non-cyclic wheel clamps instead, so 15 with 12 items becomes 11.
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners and the redraw run only when the item actually changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// Rows are twice the text size apart, so 24 px text gives 48 px rows and a default height
		// of 240 px.
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chars = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		paint.setTextSize(textSize);
		// The width is the widest item counted in "0" widths (at least two), plus the label and
		// one text size of padding.
		int width = (int) (paint.measureText("0") * chars + (label == null ? 0 : paint.measureText(label))) + textSize;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		paint.setTextSize(textSize);
		int count = adapter.getItemsCount();
		// Draws one row beyond each visible side (three above and three below), so rows sliding in
		// with offset are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		// Shifts the baseline so the vertical centre of the text sits on centerY.
		float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				// At the ends of a non-cyclic wheel the rows stay empty instead of wrapping.
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			canvas.drawText(text, getWidth() / 2f, baseline + i * itemHeight + offset, paint);
		}
		if (label != null) {
			paint.setColor(0xFF000000);
			paint.setTextAlign(Paint.Align.RIGHT);
			// The label sits at the right edge on the centre row and does not move with offset.
			canvas.drawText(label, getWidth() - 2, baseline, paint);
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			// The touch is consumed even when there is no adapter.
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps scrolling parents from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// With 48 px rows, a 30 px drag down passes 24, steps back one item and leaves offset
			// at -18; a 60 px move steps once and leaves 12.
			int itemHeight = getItemHeight();
			// dragging down by one item shows the previous item in the middle
			while (offset > itemHeight / 2) {
				// At the first item of a non-cyclic wheel the drag is dropped, so the rows can't
				// slide past it.
				if (!cyclic && currentItem == 0) {
					offset = 0;
					break;
				}
				setCurrentItem(currentItem - 1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2) {
				// The drag stops the same way at the last item of a non-cyclic wheel.
				if (!cyclic && currentItem == adapter.getItemsCount() - 1) {
					offset = 0;
					break;
				}
				setCurrentItem(currentItem + 1);
				offset += itemHeight;
			}
			invalidate();
			break;
		default:
			// Up, cancel and any other action drop the leftover offset, snapping the current item
			// back to the centre.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
