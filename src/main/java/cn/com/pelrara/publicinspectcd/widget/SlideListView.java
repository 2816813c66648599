package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Two side-by-side panes (its one child holds the menu list and the main list) that slide
 * horizontally. At the left end the menu is showing; slid to the right end the main screen shows.
 * A drag snaps to whichever end it moved towards.
 */
public class SlideListView extends HorizontalScrollView {
	public interface SlideListViewListener {
		public void doEnterMain();

		public void doLeaveMain();

		public void doMoveLeft();

		public void doMoveRight();
	}

	private SlideListViewListener slideListener;
	private boolean mainShowing = false;
	private float downX;

	public SlideListView(Context context) {
		super(context);
		init();
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
	}

	public void setSlideListener(SlideListViewListener listener) {
		slideListener = listener;
	}

	public boolean isMainScreenShowing() {
		return mainShowing;
	}

	/** Slides the menu away and shows the main screen. */
	public void closeMenu() {
		smoothScrollTo(getMaxScroll(), 0);
		if (!mainShowing) {
			mainShowing = true;
			if (slideListener != null) {
				slideListener.doEnterMain();
			}
		}
	}

	/** Slides back to the menu. */
	public void openMenu() {
		smoothScrollTo(0, 0);
		if (mainShowing) {
			mainShowing = false;
			if (slideListener != null) {
				slideListener.doLeaveMain();
			}
		}
	}

	private int getMaxScroll() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			super.onTouchEvent(ev);
			if (dx < 0) {
				if (slideListener != null) {
					slideListener.doMoveLeft();
				}
				closeMenu();
			} else if (dx > 0) {
				if (slideListener != null) {
					slideListener.doMoveRight();
				}
				openMenu();
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
