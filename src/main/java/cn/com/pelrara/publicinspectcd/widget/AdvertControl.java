/*
 * Runs a paged banner: the views given to it are shown one at a time in an inner page frame, with
 * a caption and page dots in a semi-transparent footer and an optional top badge. Captions and
 * badge flags are kept in lists indexed like the views and may be shorter than them. showPage is
 * the single place that shows a page, updates the footer and restarts the auto-advance timer, so
 * auto advance, swipes and every setter go through it. Touch handling pauses the timer while a
 * finger is down, turns the page on a long enough horizontal swipe and otherwise treats the touch
 * as a tap.
 */
package cn.com.pelrara.publicinspectcd.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A banner that shows one of its head views at a time and moves on to the next every
 * interTime ms. A footer holds the caption of the shown view and a row of page dots; a view
 * marked as top gets the top badge. A swipe turns the page and a tap reports the shown view to
 * the OnUserClickListener.
 */
public class AdvertControl extends FrameLayout {
	public interface OnUserClickListener {
		public void OnUserClick(View clickedView);
	}

	/**
	 * Pages in display order, indexed like viewTexts and viewTops.
	 */
	private final List<View> headViews = new ArrayList<View>();
	private final List<String> viewTexts = new ArrayList<String>();
	private final List<Boolean> viewTops = new ArrayList<Boolean>();

	private FrameLayout pageLayout;
	private ImageView topView;
	private LinearLayout footView;
	private TextView textView;
	private HintImage hintImage;

	private OnUserClickListener onUserClickListener;
	/**
	 * Dot size and gap in dp.
	 */
	private int pointSize = 5;
	/**
	 * Auto-advance interval in ms; 0 or less turns auto advance off.
	 */
	private long interTime = 4000;
	/**
	 * Index of the page shown, always kept in range by showPage, and 0 when there are no pages.
	 */
	private int current = 0;
	private float downX;

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			// showPage wraps the index, so the page after the last is the first.
			showPage(current + 1);
		}
	};

	public AdvertControl(Context context) {
		super(context);
		init();
	}

	public AdvertControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Children are added in this order so the badge and footer are drawn above the page frame.
	 */
	private void init() {
		Context context = getContext();
		pageLayout = new FrameLayout(context);
		addView(pageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		topView = new ImageView(context);
		topView.setVisibility(View.GONE);
		addView(topView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

		footView = new LinearLayout(context);
		footView.setBackgroundColor(0x88000000);
		footView.setGravity(Gravity.CENTER_VERTICAL);
		footView.setPadding(dp(8), 0, dp(8), 0);
		textView = new TextView(context);
		textView.setTextColor(0xFFFFFFFF);
		textView.setSingleLine(true);
		// Weight 1 lets the caption take the width left over after the dots.
		footView.addView(textView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		hintImage = new HintImage(context);
		hintImage.setGravity(Gravity.CENTER_VERTICAL);
		footView.addView(hintImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(footView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(35), Gravity.BOTTOM));
	}

	/** Footer height in px. */
	public void setFootViewHeight(int height) {
		// The footer always has layout params, because it was added with them in init.
		ViewGroup.LayoutParams lp = footView.getLayoutParams();
		lp.height = height;
		footView.setLayoutParams(lp);
	}

	/** Banner height in dp. */
	public void setViewHeight(int height) {
		// Before this banner is added to a parent it has no layout params, so the call is then
		// ignored.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.height = dp(height);
			setLayoutParams(lp);
		}
	}

	/** Page dot size in dp. */
	public void setPointSize(int size) {
		pointSize = size;
		sizeDots();
	}

	public void setTopSource(Drawable drawable) {
		topView.setImageDrawable(drawable);
	}

	public void setInterTime(long time) {
		interTime = time;
		// Reschedules at once, so the new interval counts from now.
		restartTimer();
	}

	public void setOnUserClickListener(OnUserClickListener listener) {
		onUserClickListener = listener;
	}

	public void setViewTexts(ArrayList<String> texts) {
		viewTexts.clear();
		if (texts != null) {
			viewTexts.addAll(texts);
		}
		// Redraws the shown page so the new caption appears at once.
		showPage(current);
	}

	public void setViewTops(ArrayList<Boolean> tops) {
		viewTops.clear();
		if (tops != null) {
			viewTops.addAll(tops);
		}
		showPage(current);
	}

	public void setHeadViews(ArrayList<View> views) {
		headViews.clear();
		if (views != null) {
			headViews.addAll(views);
		}
		hintImage.setSize(headViews.size());
		// sizeDots resizes whatever children hintImage holds at this moment.
		sizeDots();
		showPage(current);
	}

	public void setViewText(int pos, String text) {
		// Pads missing captions with "", so a caption can be set for a page before the earlier
		// ones; a negative pos throws from set.
		while (viewTexts.size() <= pos) {
			viewTexts.add("");
		}
		viewTexts.set(pos, text);
		if (pos == current) {
			showPage(current);
		}
	}

	public void setViewTop(int pos, boolean top) {
		while (viewTops.size() <= pos) {
			viewTops.add(false);
		}
		viewTops.set(pos, top);
		if (pos == current) {
			showPage(current);
		}
	}

	public void setHeadView(int pos, View view) {
		// Unlike captions and badge flags, views cannot be added this way; an out-of-range pos is
		// ignored.
		if (pos < 0 || pos >= headViews.size()) {
			return;
		}
		headViews.set(pos, view);
		if (pos == current) {
			showPage(current);
		}
	}

	private void showPage(int pos) {
		int count = headViews.size();
		pageLayout.removeAllViews();
		if (count == 0) {
			current = 0;
			textView.setText("");
			topView.setVisibility(View.GONE);
			return;
		}
		// Wraps either way: with 3 pages, pos -1 gives ((-1 % 3) + 3) % 3 = 2, and pos 3 gives 0.
		current = ((pos % count) + count) % count;
		View view = headViews.get(current);
		// A view can have only one parent, and adding one that is still attached elsewhere throws,
		// so it is detached first.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		pageLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textView.setText(current < viewTexts.size() ? viewTexts.get(current) : "");
		// A null flag counts as false.
		boolean top = current < viewTops.size() && Boolean.TRUE.equals(viewTops.get(current));
		topView.setVisibility(top ? View.VISIBLE : View.GONE);
		hintImage.setSelection(current);
		// Every page change, manual or automatic, restarts the countdown from the full interval.
		restartTimer();
	}

	private void sizeDots() {
		for (int i = 0; i < hintImage.getChildCount(); i++) {
			// Each dot is a square with a left margin the same size; 5 dp at density 2 gives 10 px
			// dots 10 px apart.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(pointSize), dp(pointSize));
			lp.leftMargin = dp(pointSize);
			hintImage.getChildAt(i).setLayoutParams(lp);
			((ImageView) hintImage.getChildAt(i)).setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	private void restartTimer() {
		removeCallbacks(nextPage);
		// One page or fewer, or a non-positive interval, leaves no auto advance pending.
		if (headViews.size() > 1 && interTime > 0) {
			postDelayed(nextPage, interTime);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Returning true for the down event lets this view receive the rest of the gesture;
			// the timer stays off while the finger is down.
			removeCallbacks(nextPage);
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// The threshold is an eighth of the width in whole pixels: at 800 px wide a 150 px
			// move counts as a swipe and a 90 px move as a tap. Swiping left moves forward.
			if (Math.abs(dx) > getWidth() / 8 && headViews.size() > 1) {
				showPage(current + (dx < 0 ? 1 : -1));
			} else {
				restartTimer();
				// A tap restarts the timer and reports the shown page view.
				if (onUserClickListener != null && current < headViews.size()) {
					onUserClickListener.OnUserClick(headViews.get(current));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture only resumes the timer.
			restartTimer();
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removed on detach so the pending page change does not keep running for a banner that is
		// off screen.
		removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 35 dp at density 1.5 gives 52.5 + 0.5, which is 53 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
