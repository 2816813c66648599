package cn.com.pelrara.publicinspectcd.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

/**
 * A list that loads further rows step by step: when the user scrolls to its end and fewer rows
 * than the total are shown, StepLoadEvents.LoadAction runs off the UI thread for the next
 * STEP_NUM rows, then DealLoadResult runs on the UI thread and the list is refreshed.
 */
public class StepLoadListView extends LinearLayout {
	public interface StepLoadEvents {
		/** Loads number rows starting at the 1-based row startNum; runs off the UI thread. */
		public Object LoadAction(int startNum, int number);

		/** Takes in a loaded result on the UI thread; false stops further loading. */
		public boolean DealLoadResult(Object result);
	}

	private static final int STEP_NUM = 10;

	private ListView listView;
	private TextView loadingView;
	private StepLoadEvents stepLoadEvents;
	private int totalNum = 0;
	private int shownNum = 0;
	private boolean loading = false;
	private boolean stopped = false;

	public StepLoadListView(Context context) {
		super(context);
		init();
	}

	public StepLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		listView = new ListView(getContext());
		listView.setCacheColorHint(0);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		loadingView = new TextView(getContext());
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setPadding(0, 10, 0, 10);
		loadingView.setText(R.string.progress_text);
		loadingView.setVisibility(View.GONE);
		addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNext();
				}
			}
		});
	}

	public ListView getListView() {
		return listView;
	}

	/** Sets the number of rows there are in all; loading starts again from the shown rows. */
	public void setTotalNum(int total) {
		totalNum = total;
		shownNum = 0;
		stopped = false;
	}

	public void setStepLoadEvents(StepLoadEvents events) {
		stepLoadEvents = events;
	}

	private int getLoadedNum() {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		return adapter.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	private void loadNext() {
		final int loaded = getLoadedNum();
		totalNum -= Math.max(0, shownNum - loaded); // rows taken out of the list are out of the total too
		shownNum = loaded;
		if (loading || stopped || stepLoadEvents == null || loaded <= 0 || loaded >= totalNum) {
			return;
		}
		loading = true;
		loadingView.setVisibility(View.VISIBLE);
		final StepLoadEvents events = stepLoadEvents;
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return events.LoadAction(loaded + 1, STEP_NUM);
			}

			@Override
			protected void onPostExecute(Object result) {
				loading = false;
				loadingView.setVisibility(View.GONE);
				if (events.DealLoadResult(result)) {
					ListAdapter adapter = listView.getAdapter();
					if (adapter instanceof android.widget.HeaderViewListAdapter) {
						adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
					}
					if (adapter instanceof BaseAdapter) {
						((BaseAdapter) adapter).notifyDataSetChanged();
					}
				} else {
					stopped = true;
				}
			}
		}.execute();
	}
}
