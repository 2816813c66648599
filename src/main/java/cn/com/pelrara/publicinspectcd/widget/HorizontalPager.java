/*
 * Paged horizontal scroller: pages sit in a LinearLayout inside a HorizontalScrollView, and a mask
 * view laid over them takes every touch. The mask forwards each event to the scroll view so
 * content follows the finger. On release it decides whether to move one page and snaps to that
 * page's left edge. addPageView grows the mask to the largest page so it covers them, and
 * listeners hear (old, new) before currentPage changes.
 */
package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;

public class HorizontalPager extends FrameLayout {
	public interface OnPageChangeListener {
		public void onPageChange(int oldPage, int newPage);
	}

	private View view;
	private LinearLayout pager;
	private View mask;
	private HorizontalScrollView hsv;

	private OnPageChangeListener onPageChangeListener;

	private int currentPage = 0;

	public HorizontalPager(Context context) {
		super(context);
		init();
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.horizontalpager, null);

		// The inflated content is as wide as the screen width reported by the app class, centered
		// in this frame.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				PublicInspectApp.getScreenWidth(), LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		super.addView(view, param);

		pager = (LinearLayout) view.findViewById(R.id.pager_pager);
		hsv = (HorizontalScrollView) view.findViewById(R.id.pager_scroll);
		hsv.setHorizontalScrollBarEnabled(false); // 是否出现水平滚动条
		mask = view.findViewById(R.id.pager_scrollmask);
		currentPage = 0;

		mask.setOnTouchListener(new View.OnTouchListener() {
			private float mInitialX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwarding first keeps the scroll view's own dragging, and its result is what
				// onTouch returns.
				boolean handled = hsv.dispatchTouchEvent(event);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mInitialX = event.getX();

					break;
				case MotionEvent.ACTION_UP:
					float diffx = event.getX() - mInitialX;
					// A drag turns the page only beyond an eighth of the mask width (integer
					// division): at 480 px wide that is 60 px. A leftward drag (negative diffx)
					// goes to the next page and a rightward one to the previous, clamped to the
					// first and last page.
					if (Math.abs(diffx) > v.getWidth() / 8) {
						int pos = currentPage + (diffx < 0 ? 1 : -1);
						pos = Math.min(pos, pager.getChildCount() - 1);
						pos = Math.max(0, pos);

						if (currentPage != pos) {
							if (onPageChangeListener != null) {
								onPageChangeListener.onPageChange(currentPage,
										pos);
							}

							currentPage = pos;
						}
					}

					// Runs on every release, even without a page change, so a short drag springs
					// back to the current page.
					hsv.smoothScrollTo(pager.getChildAt(currentPage).getLeft(),
							0);
					break;
				default:
					break;
				}

				return handled;
			}
		});
	}

	public void addPageView(View v, LinearLayout.LayoutParams params) {
		pager.addView(v, params);

		android.view.ViewGroup.LayoutParams lytp = mask.getLayoutParams();
		if (lytp.width < params.width) {
			lytp.width = params.width;
		}

		if (lytp.height < params.height) {
			lytp.height = params.height;
		}
	}

	public OnPageChangeListener getOnPageChangeListener() {
		return onPageChangeListener;
	}

	public void setOnPageChangeListener(
			OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
	}

	/**
	 * Expects at least one page, since it scrolls to child 0. The listener gets (current, 0) even
	 * when already on page 0, and pages are removed from the end.
	 */
	public void removeAllPageView() {
		if (onPageChangeListener != null) {
			onPageChangeListener.onPageChange(currentPage, 0);
		}
		hsv.smoothScrollTo(pager.getChildAt(0).getLeft(), 0);
		currentPage = 0;
		for (int i = pager.getChildCount() - 1; i >= 0; i--) {
			pager.removeViewAt(i);
		}
	}
}
