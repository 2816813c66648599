/*
 * Abstract vote panel: a title over a ListView whose VoteListAdapter shows each VoteBO as a row
 * with name, count, vote image and a bar sized by its share of all counts against mSlipWidth, the
 * width getView reads from row 0's bar background. mSlipList gathers inflated bars so
 * voteResultDynamicDisplay can grow them from a worker thread, posting each change to the UI
 * thread. A tap on a row's image passes its position to the subclass's doOnVoteClick and sets
 * mIsVoted, after which taps are ignored and bound rows show counts.
 */
package cn.com.pelrara.publicinspectcd.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

import java.util.ArrayList;

public abstract class SingleVoteWidget extends LinearLayout {
	public static final int VOTE_TYPE_SINGLE_SELECT = 0;

	public static final int VOTE_TYPE_MULTI_SELECT = 1;

	private int mVoteType = VOTE_TYPE_SINGLE_SELECT;

	private String mVoteTitle = null;

	private ArrayList<VoteBO> mVoteContent = null;

	private ViewGroup mView = null;

	private Context mContext = null;

	private TextView mTitleTextView = null;

	private ListView mVoteListView = null;

	/**
	 * Zero until row 0 is bound after layout, since a view's measured width is 0 before its first
	 * measure pass; with 0 every bar is 0 wide.
	 */
	private int mSlipWidth = 0;

	private VoteListAdapter mVoteListAdapter = null;

	/**
	 * Set by the first image tap and never cleared here, so each widget accepts one vote.
	 */
	private Boolean mIsVoted = false;

	/**
	 * Bars of inflated rows in inflation order; recycled rows reuse their entry and add nothing.
	 */
	private ArrayList<LinearLayout> mSlipList = new ArrayList<LinearLayout>();

	public SingleVoteWidget(Context context, String voteTitle,
			ArrayList<VoteBO> voteContent, int voteType) {
		super(context);
		mContext = context;
		mVoteTitle = voteTitle;
		mVoteContent = voteContent;
		mView = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.vote_widget, null);
		mTitleTextView = (TextView) mView.findViewById(R.id.vote_title);
		mTitleTextView.setText(mVoteTitle);
		mVoteListView = (ListView) mView.findViewById(R.id.vote_list);
		// The adapter shows this list until setVoteContent hands it a new one.
		mVoteListAdapter = new VoteListAdapter(mVoteContent);
		mVoteListView.setAdapter(mVoteListAdapter);
		addView(mView);
	}

	public BaseAdapter getAdapter() {
		return mVoteListAdapter;
	}

	public void showResult(ViewHolder holder) {
		holder.slipBg.setVisibility(View.VISIBLE);
		holder.count.setVisibility(View.VISIBLE);
	}

	public void setVoteContent(ArrayList<VoteBO> voteContent) {
		mVoteContent = voteContent;
		// The adapter's private field is replaced directly, so the list must be non-null: getCount
		// calls size() on it.
		mVoteListAdapter.mData = mVoteContent;
		mVoteListAdapter.notifyDataSetChanged();
	}

	public void setVoteTitle(String title) {
		mVoteTitle = title;
		if (mTitleTextView != null) {
			mTitleTextView.setText(mVoteTitle);
		}
	}

	/**
	 * GONE rather than INVISIBLE, so hidden bar backgrounds and counts take no row space.
	 */
	public void hideResult(ViewHolder holder) {
		holder.slipBg.setVisibility(View.GONE);
		holder.count.setVisibility(View.GONE);
	}

	public class ViewHolder {
		TextView itemName;

		LinearLayout slip;

		LinearLayout slipBg;

		TextView count;

		ImageView voteIma;
	}

	public abstract void doOnVoteClick(int index);

	public class VoteListAdapter extends BaseAdapter {

		private ArrayList<VoteBO> mData = null;

		public VoteListAdapter(ArrayList<VoteBO> data) {
			mData = data;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			if (arg0 >= 0 && arg0 < mData.size()) {
				return mData.get(arg0);
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Sums all counts; a zero total makes each share 0.0/0 = NaN, and casting NaN to int gives
		 * 0, so bars stay empty.
		 */
		public int getVoteCount() {
			int count = 0;
			for (VoteBO bo : mData) {
				count += bo.getCount();
			}
			return count;
		}

		// 逐步增加各投票条的宽度，以动画方式显示投票结果
		public void voteResultDynamicDisplay() {
			new Thread(new Runnable() {

				public void run() {
					// One pixel per 100 ms: a 200-pixel width takes about 20 s. At step i every
					// bar whose target is at least i is set to width i, so short bars stop early
					// while long ones keep growing.
					for (int i = 0; i < mSlipWidth; ++i) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							// An interrupt only skips that pause; the loop keeps going.
							e.printStackTrace();
						}

						for (int j = 0; j < mData.size(); ++j) {
							if (j < mSlipList.size()) {
								final LinearLayout slip = mSlipList.get(j);
								VoteBO bo = mData.get(j);
								int maxWidth = (int) (mSlipWidth * (1.0
										* bo.getCount() / getVoteCount()));
								if (i <= maxWidth) {
									final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											i, LinearLayout.LayoutParams.FILL_PARENT);
									// Views may only be changed on the UI thread.
									post(new Runnable() {
										public void run() {
											slip.setLayoutParams(params);
											mVoteListAdapter.notifyDataSetChanged();
										}
									});
								}
							}
						}
					}
				}
			}).start();
		}

		void setVoteImageClickListener(ImageView view) {
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (!mIsVoted) {
						// The tag holds the position set at the last bind, so a recycled row
						// reports the item it now shows.
						int pos = (Integer) v.getTag();

						doOnVoteClick(pos);
						v.setBackgroundResource(R.drawable.good_clicked);
						mIsVoted = true;
					}
				}
			});
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vote_list_item, null);
				holder = new ViewHolder();
				holder.itemName = (TextView) convertView
						.findViewById(R.id.vote_list_item_voteitem);
				holder.slip = (LinearLayout) convertView
						.findViewById(R.id.vote_list_item_slip);
				holder.slipBg = (LinearLayout) convertView
						.findViewById(R.id.vote_list_item_slip_bg);
				holder.count = (TextView) convertView
						.findViewById(R.id.vote_list_item_count);
				holder.voteIma = (ImageView) convertView
						.findViewById(R.id.vote_list_item_voteima);
				// The listener is attached once per inflated view and reads the position from the
				// tag, not from this call.
				setVoteImageClickListener(holder.voteIma);
				mSlipList.add(holder.slip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.voteIma.setTag(Integer.valueOf(position));

			if (mIsVoted) {
				showResult(holder);
			}

			if (position == 0) {
				// Re-read each time row 0 is bound, so after the first layout it holds the real
				// bar width.
				mSlipWidth = holder.slipBg.getMeasuredWidth();
			}

			VoteBO bo = mData.get(position);
			holder.itemName.setText(bo.getItemName());
			holder.count.setText("" + bo.getCount());

			// Example: counts 3 and 1 with mSlipWidth 200 give widths 200*3/4 = 150 and 200*1/4 =
			// 50.
			int slipWidth = (int) (mSlipWidth * (1.0 * bo.getCount() / getVoteCount()));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					slipWidth, LinearLayout.LayoutParams.FILL_PARENT);
			holder.slip.setLayoutParams(params);

			return convertView;
		}
	}

}
