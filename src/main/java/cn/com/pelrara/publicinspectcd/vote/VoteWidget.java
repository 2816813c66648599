/*
 * Inflates the vote_widget layout once, when the widget is built, and hands out its pieces.
 * Callers get the root layout to place on a screen, the title, the list that takes one of the vote
 * adapters, and a progress area whose visibility and text can be set. The widget holds no state
 * beyond these view references.
 */
package cn.com.pelrara.publicinspectcd.vote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;

public class VoteWidget{

	private View voteProcessParent;
	private  LinearLayout voteProcessBg;
	private Context mContext;
	private TextView voteProgressText;
	private TextView title;
	private ListView contentList;
	private LinearLayout layout;

	public VoteWidget(Context context) {
		this.mContext = context;
		initView();

	}

	private void initView() {
		// It is inflated without a parent, so the layout_ attributes on the XML root are not
		// applied here.
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.vote_widget, null);
		title = (TextView) layout.findViewById(R.id.vote_title);
		contentList = (ListView) layout.findViewById(R.id.vote_list);
		voteProcessParent = layout.findViewById(R.id.vote_progress_parent);
		voteProcessBg = (LinearLayout) layout.findViewById(R.id.vote_progress_bg);
		voteProgressText = (TextView) layout.findViewById(R.id.vote_progress_text);
	}

	public ListView getContentList() {
		return contentList;
	}

	public TextView getTitle() {
		return title;
	}

	public LinearLayout getLayout() {
		return layout;
	}

	/**
	 * Takes a View visibility constant and applies it to the whole progress area, including its
	 * background and text.
	 */
	public void setVoteProgressVisibility(int visible) {
		voteProcessParent.setVisibility(visible);
	}

	public LinearLayout getVoteProcessBg() {
		return voteProcessBg;
	}
	
	public void setProgressText(String text){
		voteProgressText.setText(text);
	}

}
