/*
 * Adds pull-to-refresh and load-more to a ListView by following raw vertical finger motion in
 * onTouchEvent. Pulling down at the top grows the header; a release past PULL_DP sets refreshing,
 * holds the header at PULL_DP and calls onRefresh, and stopRefresh collapses it again. Pulling up
 * at the last row adds to mFooterPull, and a release past PULL_DP, or a tap on the footer, calls
 * startLoadMore, which stays locked until stopLoadMore. Every touch still goes on to ListView, so
 * normal scrolling keeps working.
 */
package cn.com.pelrara.publicinspectcd.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

/**
 * A ListView with one header row (pull down to refresh) and a footer (tap or pull up to load
 * more). Item positions seen by listeners are shifted by one because of the header.
 */
public class XListView extends ListView {
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** Pull distance in dp that arms a refresh or a load. */
	private static final int PULL_DP = 50;
	/**
	 * Finger motion is divided by this value, so a 90 px drag moves the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	/**
	 * -1 means there is no baseline yet; the next touch event sets one.
	 */
	private float mLastY = -1;
	private int mHeaderHeight = 0;
	/**
	 * Pixels pulled up past the last row. It is counted only while dragging and is reset on
	 * release and by startLoadMore and stopLoadMore.
	 */
	private int mFooterPull = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		// The header starts at height 0; setHeaderHeight later resizes it through these layout
		// params.
		mHeaderView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// The header is added as non-selectable, takes position 0 and shifts every item position
		// by one.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// The footer starts with its content hidden and unclickable until the caller enables
		// loading.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		setFooterState(false);
	}

	/** Shows the footer as loading and asks the listener for the next page. */
	public void startLoadMore() {
		if (mLoading || !mPullLoadEnable) {
			return;
		}
		mLoading = true;
		// Cleared before setFooterState so the hint returns to the normal text.
		mFooterPull = 0;
		setFooterState(true);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterPull = 0;
		setFooterState(false);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			// The time stamp changes only after a refresh that actually ran; the header collapses
			// in every case.
			mHeaderTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		}
		setHeaderHeight(0);
	}

	private void setFooterState(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(loading ? View.GONE : View.VISIBLE);
		mFooterHint.setText(mFooterPull > dp(PULL_DP) ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		// Clamped so that pulling back up past zero can't produce a negative height.
		mHeaderHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderView.setLayoutParams(lp);
		// At density 2, dp(50) is 100, so a header of 101 px shows the ready hint.
		boolean ready = mHeaderHeight > dp(PULL_DP);
		mHeaderArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		mHeaderContent.setVisibility(mHeaderHeight > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			float deltaY = (ev.getRawY() - mLastY) / OFFSET_RADIO;
			mLastY = ev.getRawY();
			// The header branch is checked first. Once the header is open it keeps tracking the
			// finger even when it moves up, which shrinks the header.
			if (getFirstVisiblePosition() == 0 && !mRefreshing && (mHeaderHeight > 0 || deltaY > 0)) {
				// pulling the header down
				setHeaderHeight(mHeaderHeight + (int) deltaY);
				// Keeps the list at its top so the growing header stays in view.
				setSelection(0);
			} else if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// pulling up at the end of the list
				mFooterPull = Math.max(0, mFooterPull - (int) deltaY);
				// A finger moving up gives a negative deltaY, so mFooterPull grows; the hint
				// switches to ready once it passes dp(PULL_DP).
				setFooterState(false);
			}
			break;
		default:
			// Any other action, including up and cancel, ends the gesture and clears the baseline.
			mLastY = -1;
			if (!mRefreshing && mHeaderHeight > 0) {
				// At density 2, a release at 130 px starts a refresh with the header held at 100
				// px; a release at 80 px collapses the header.
				if (mHeaderHeight > dp(PULL_DP)) {
					mRefreshing = true;
					setHeaderHeight(dp(PULL_DP));
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterPull > dp(PULL_DP)) {
				startLoadMore();
			}
			// The footer pull counts only within one gesture.
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel, so 50 dp at density 1.5 gives 75.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
