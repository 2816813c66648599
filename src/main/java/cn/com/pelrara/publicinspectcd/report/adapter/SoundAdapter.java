/*
 * Lists sound recordings by file name, each row with a play and a delete control. Play hands the
 * row's file path to FileUtil.playSound. Delete removes the entry from the caller's own list and
 * refreshes the adapter, so the list's owner sees the removal too.
 */
package cn.com.pelrara.publicinspectcd.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 上报播放声音Adapter
 *
 */
public class SoundAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MultimediaBO> soundList;
	public void setDisable(boolean isDisable) {
		this.isDisable = isDisable;
	}

	private boolean isDisable;
	
	public SoundAdapter(Context c, ArrayList<MultimediaBO> list, boolean isDis) {
		mContext = c;
		soundList = list;
		isDisable = isDis;
	}

	@Override
	public int getCount() {
		return soundList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the sound object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.sound_list_item, parent, false);
		}
		TextView nameView = (TextView) view.findViewById(R.id.sound_list_tvName);
		nameView.setText(new File(soundList.get(position).getFile()).getName());
		// Listeners are set again on every bind, so a recycled row's buttons act on its current
		// position.
		view.findViewById(R.id.sound_list_imgvPlay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtil.playSound(mContext, soundList.get(position).getFile());
			}
		});
		
		view.findViewById(R.id.sound_list_imgvDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isDisable is read at click time, so setDisable takes effect without a redraw.
				// Items with stage STAGE_UPLOADED are never removed.
				if(isDisable && soundList.get(position).getStage() != MultimediaBO.STAGE_UPLOADED){
					// Removes from the list passed to the constructor, shifting later entries down
					// by one before the refresh rebinds the rows.
					soundList.remove(position);
					notifyDataSetChanged();
				}else{
					Toast.makeText(mContext, "案卷已处理成功，不能删除", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}
}
