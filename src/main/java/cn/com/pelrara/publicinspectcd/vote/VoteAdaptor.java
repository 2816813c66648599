/*
 * Three list adapters draw SurveyItemBO rows for a vote: a free-text answer, a one-of-many choice
 * and a many-of-many choice. They share the isEdit flag from BaseVoteAdaptor. In edit mode, typing
 * or tapping writes straight into the SurveyItemBO objects held in the list. In result mode, each
 * choice row shows its count, its percentage and a bar sized to its share. Both choice adapters
 * read and write the static orginal_bg_width, so a bar width measured in one place is reused by
 * later rows and adapters.
 */
package cn.com.pelrara.publicinspectcd.vote;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.survey.SurveyItemBO;

import java.text.DecimalFormat;
import java.util.List;

public class VoteAdaptor {

	/**
	 * Fallback full width of a result bar, 80% of the screen width; a 1080-pixel screen starts at
	 * 864. The choice adapters overwrite it once a row's bar background has a measured width.
	 */
	public static int orginal_bg_width = (int) (PublicInspectApp.getScreenWidth() * 0.8);

	public static abstract class BaseVoteAdaptor extends BaseAdapter {
		/**
		 * Read only inside getView, so a change made through setEdit reaches rows only when they
		 * are next bound.
		 */
		protected boolean isEdit = false;

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
		}
	}

	public static class FillInBlankAdapter extends BaseVoteAdaptor {
		private List<SurveyItemBO> mSurveyItemBOs;
		private Context mContext;

		public List<SurveyItemBO> getmSurveyItemBOs() {
			return mSurveyItemBOs;
		}

		public void setmSurveyItemBOs(List<SurveyItemBO> mSurveyItemBOs) {
			this.mSurveyItemBOs = mSurveyItemBOs;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		public FillInBlankAdapter(Context context, List<SurveyItemBO> items) {
			mContext = context;
			mSurveyItemBOs = items;

		}

		@Override
		public int getCount() {
			return mSurveyItemBOs.size();
		}

		@Override
		public SurveyItemBO getItem(int position) {
			return mSurveyItemBOs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getItemID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vote_fill_blanks, null);
				holder = new ViewHolder();
				holder.qName = (TextView) convertView
						.findViewById(R.id.vote_fill_blank_ques);
				holder.qAnswer = (EditText) convertView
						.findViewById(R.id.vote_fill_blank_answer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SurveyItemBO bo = getItem(position);
			holder.qName.setText(bo.getItemName());
			// A recycled row still carries the watcher that was added for another item; removing
			// it before setText keeps that item's content from being overwritten with this row's
			// text.
			if (holder.watcher != null) {
				holder.qAnswer.removeTextChangedListener(holder.watcher);
				holder.watcher = null;
			}
			// A null content is shown as an empty field, so a recycled row never keeps the
			// previous row's text.
			holder.qAnswer.setText(bo.getContent() == null ? "" : bo.getContent());
			if (isEdit) {
				holder.qAnswer.setEnabled(true);

				// The watcher captures this row's bo, so every keystroke stores the whole current
				// field text into that item's content.
				holder.watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						bo.setContent(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				};
				holder.qAnswer.addTextChangedListener(holder.watcher);
			} else {
				// No watcher is attached in this branch, so the disabled field only displays the
				// stored content.
				holder.qAnswer.setEnabled(false);
			}
			return convertView;
		}

		/**
		 * Stored as the row view's tag; watcher holds the listener that is attached right now, so
		 * it can be detached when the row is bound to another item.
		 */
		class ViewHolder {
			TextView qName;
			EditText qAnswer;
			TextWatcher watcher;
		}

	}

	public static class SingleChoiceAdapter extends BaseVoteAdaptor {
		private List<SurveyItemBO> mSurveyItemBOs;
		private Context mContext;
		private int totleCount = 0;
		private int sliperBgWidth = -1;

		public SingleChoiceAdapter(Context context, List<SurveyItemBO> items) {
			mContext = context;
			mSurveyItemBOs = items;
		}

		public List<SurveyItemBO> getmSurveyItemBOs() {
			return mSurveyItemBOs;
		}

		public void setmSurveyItemBOs(List<SurveyItemBO> mSurveyItemBOs) {
			this.mSurveyItemBOs = mSurveyItemBOs;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return mSurveyItemBOs.size();
		}

		@Override
		public SurveyItemBO getItem(int position) {
			return mSurveyItemBOs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getItemID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Position is copied into a final local because the click listener below captures it.
			final int tempPosition = position;
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vote_single_item, null);
				holder = new ViewHolder();
				holder.qName = (TextView) convertView
						.findViewById(R.id.vote_single_item_name);
				holder.vote = (ImageView) convertView
						.findViewById(R.id.vote_single_item_votebtn);
				holder.count = (TextView) convertView
						.findViewById(R.id.vote_single_item_count);
				holder.sliper = convertView
						.findViewById(R.id.vote_single_item_slip);
				holder.nums = (TextView) convertView
						.findViewById(R.id.vote_single_item_num);
				holder.sliperbBg = convertView
						.findViewById(R.id.vote_single_item_slip_bg);
				holder.sliperLayout = convertView
						.findViewById(R.id.vote_single_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SurveyItemBO bo = getItem(position);
			holder.qName.setText(bo.getItemName());
			if (isEdit) {
				holder.vote.setVisibility(View.VISIBLE);
				holder.vote.setClickable(true);
				// An isChoosed value of 1 marks the selected item; any other value shows the
				// unselected image.
				if (bo.getIsChoosed() == 1) {
					holder.vote.setImageResource(R.drawable.radiobtn_selected_yes);
				} else {
					holder.vote
							.setImageResource(R.drawable.radiobtn_selected_no);
				}
				// A click sets isChoosed to 1 on this item and to 0 on every other item, so
				// exactly one item is chosen afterward. It then redraws so all radio images
				// follow.
				holder.vote.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for (int i = 0; i < mSurveyItemBOs.size(); i++) {
							if (i == tempPosition) {
								getItem(i).setIsChoosed(1);
							} else {
								getItem(i).setIsChoosed(0);
							}
						}
						notifyDataSetChanged();
					}
				});
				// Counts and bars stay hidden while the user is still choosing.
				holder.count.setVisibility(View.GONE);
				holder.sliperLayout.setVisibility(View.GONE);
			} else {
				holder.vote.setVisibility(View.GONE);
				holder.count.setVisibility(View.VISIBLE);
				holder.sliperLayout.setVisibility(View.VISIBLE);
				// The user's own choice (0 or 1) is added to the stored count, so a num of 4 on a
				// chosen item shows 5.
				int tempNum = bo.getNum() + bo.getIsChoosed();
				holder.nums.setText(tempNum + "");
				DecimalFormat df1 = new DecimalFormat("#.#%");
				// With the pattern #.#%, 5 of a total of 20 formats as "25%" and 1 of 3 as
				// "33.3%".
				holder.count.setText(df1.format((tempNum + 0.0)
						/ getVoteCount()));
				holder.sliperbBg.setVisibility(View.VISIBLE);

				// The width is looked up only until it is positive. getMeasuredWidth returns 0
				// before the view has been measured, so later rows try again.
				if (sliperBgWidth <= 0)
					sliperBgWidth = holder.sliperbBg.getMeasuredWidth();
				int tempWidth = sliperBgWidth <= 0 ? orginal_bg_width
						: sliperBgWidth;
				if (sliperBgWidth > 0) {
					VoteAdaptor.orginal_bg_width = sliperBgWidth;
				}

				// The bar is the full width scaled by this item's share. With a width of 800 and 5
				// of 20 votes, it is 200 pixels wide; its height fills the parent.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						(int) (tempWidth * 1.0 * tempNum / getVoteCount()),
						LinearLayout.LayoutParams.FILL_PARENT);
				holder.sliper.setLayoutParams(param);
			}
			return convertView;
		}

		class ViewHolder {
			TextView qName;
			ImageView vote;
			TextView count;
			View sliper;
			TextView nums;
			View sliperbBg;
			View sliperLayout;
		}

		/**
		 * The total is summed again into totleCount on every call, so later choice changes
		 * and list replacements are reflected.
		 */
		private int getVoteCount() {
			totleCount = 0;
				for (SurveyItemBO bo : mSurveyItemBOs) {
					totleCount += bo.getNum() + bo.getIsChoosed();
				}
			// A total of zero becomes 1 so that the divisions above cannot divide by zero; with no
			// votes at all, every row shows 0% and a zero-width bar.
			if (totleCount == 0) {
				totleCount = 1;
			}
			return totleCount;
		}

	}

	/**
	 * Uses the same row layout as SingleChoiceAdapter, but each item toggles on its own, so any
	 * number of items can be chosen at once.
	 */
	public static class MutiVoteAdaptor extends BaseVoteAdaptor {
		private List<SurveyItemBO> boList;
		private Context mContext = null;
		private int totleCount = 0;
		private int sliperBgWidth = -1;

		public MutiVoteAdaptor(Context context, List<SurveyItemBO> boList) {
			this.mContext = context;
			this.boList = boList;
		}

		public List<SurveyItemBO> getBoList() {
			return boList;
		}

		public void setBoList(List<SurveyItemBO> boList) {
			this.boList = boList;
		}

		@Override
		public int getCount() {
			return boList.size();
		}

		@Override
		public SurveyItemBO getItem(int position) {
			return boList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).getItemID();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int tempPosition = position;
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vote_single_item, null);
				holder = new ViewHolder();
				holder.qName = (TextView) convertView
						.findViewById(R.id.vote_single_item_name);
				holder.vote = (ImageView) convertView
						.findViewById(R.id.vote_single_item_votebtn);
				holder.count = (TextView) convertView
						.findViewById(R.id.vote_single_item_count);
				holder.sliper = convertView
						.findViewById(R.id.vote_single_item_slip);
				holder.nums = (TextView) convertView
						.findViewById(R.id.vote_single_item_num);
				holder.sliperbBg = convertView
						.findViewById(R.id.vote_single_item_slip_bg);
				holder.sliperLayout = convertView
						.findViewById(R.id.vote_single_item_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SurveyItemBO bo = getItem(position);
			holder.qName.setText(bo.getItemName());

			// The checkbox image is picked before the mode check, although in result mode the
			// button is hidden anyway.
			if (bo.getIsChoosed() == 1) {
				holder.vote.setImageResource(R.drawable.checkbox_selected_yes);
			} else {
				holder.vote.setImageResource(R.drawable.checkbox_selected_no);
			}
			if (isEdit) {
				holder.vote.setVisibility(View.VISIBLE);
				holder.vote.setClickable(true);

				holder.vote.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int flag = getItem(tempPosition).getIsChoosed();
						// Flips only this item: 1 becomes 0, and any other value becomes 1. Other
						// items keep their state.
						getItem(tempPosition).setIsChoosed(1 == flag ? 0 : 1);

						notifyDataSetChanged();
					}
				});
				holder.count.setVisibility(View.GONE);
				holder.sliperLayout.setVisibility(View.GONE);
			} else {
				holder.vote.setVisibility(View.GONE);
				holder.count.setVisibility(View.VISIBLE);
				holder.sliperLayout.setVisibility(View.VISIBLE);
				// As in the single-choice rows, the user's own selection adds 1 to the stored
				// count shown here.
				int tempNum = bo.getNum() + bo.getIsChoosed();
				holder.nums.setText(tempNum + "");
				DecimalFormat df1 = new DecimalFormat("#.#%");
				holder.count.setText(df1.format((tempNum + 0.0)
						/ getVoteCount()));
				holder.sliperbBg.setVisibility(View.VISIBLE);

				if (sliperBgWidth <= 0)
					sliperBgWidth = holder.sliperbBg.getMeasuredWidth();
				int tempWidth = sliperBgWidth <= 0 ? orginal_bg_width
						: sliperBgWidth;
				if (sliperBgWidth > 0) {
					VoteAdaptor.orginal_bg_width = sliperBgWidth;
				}

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						(int) (tempWidth * 1.0 * tempNum / getVoteCount()),
						LinearLayout.LayoutParams.FILL_PARENT);
				holder.sliper.setLayoutParams(param);
			}
			return convertView;
		}

		class ViewHolder {
			TextView qName;
			ImageView vote;
			TextView count;
			View sliper;
			TextView nums;
			View sliperbBg;
			View sliperLayout;
		}

		/**
		 * Each chosen item adds 1, so one user picking three items adds 3 to the total;
		 * percentages are therefore shares of all selections, not of voters.
		 */
		private int getVoteCount() {
			totleCount = 0;
				for (SurveyItemBO bo : boList) {
					totleCount += bo.getNum() + bo.getIsChoosed();
				}
			if (totleCount == 0) {
				totleCount = 1;
			}
			return totleCount;
		}

	}

}
