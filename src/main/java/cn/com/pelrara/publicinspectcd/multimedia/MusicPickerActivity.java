/*
 * Shows a multi-select list of sound files whose paths a subclass supplies through findSounds.
 * onCreate shows a progress view and runs findSounds through BaseAsyn; onPostExecute then copies
 * the result into sounds and reveals the list. Each tap toggles a path in selected, and the
 * adapter ticks a row when its path is there. Either button ends the screen, and a result comes
 * back only for Okay with something selected.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.asyn.BaseAsyn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 声音选择界面: 列出声音文件, 可多选, 确定后以 SOUNDS_LIST (ArrayList<String>, 绝对路径) 返回.
 * 子类决定列出哪些文件.
 */
public abstract class MusicPickerActivity extends Activity implements View.OnClickListener {

	/** 返回结果中路径列表的键 */
	public static final String SOUNDS_LIST = "SOUNDS_LIST";

	private final List<String> sounds = new ArrayList<String>();
	/**
	 * Paths in tap order; this same list is handed to the result intent.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private View progressContainer;
	private View listContainer;
	private BaseAdapter adapter;

	/** 列出可选的声音文件(绝对路径), 在后台线程执行 */
	protected abstract List<String> findSounds();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_picker);
		progressContainer = findViewById(R.id.progressContainer);
		listContainer = findViewById(R.id.listContainer);
		findViewById(R.id.okayButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.list);
		adapter = new SoundListAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = sounds.get(position);
				// remove returns false when the path was not selected, so one tap selects a row
				// and the next tap unselects it.
				if (!selected.remove(path)) {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});

		progressContainer.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);
		BaseAsyn task = new BaseAsyn(this);
		task.setOnAysnListener(new BaseAsyn.OnAysnListener() {
			@Override
			public Object doInBackground() {
				return findSounds();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(Object result) {
				sounds.clear();
				// The background result must be a List<String>; the cast is unchecked.
				sounds.addAll((List<String>) result);
				progressContainer.setVisibility(View.GONE);
				listContainer.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Okay with nothing ticked gives RESULT_CANCELED, the same as Cancel.
		if (v.getId() == R.id.okayButton && !selected.isEmpty()) {
			setResult(RESULT_OK, new Intent().putExtra(SOUNDS_LIST, selected));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private class SoundListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return sounds.size();
		}

		@Override
		public String getItem(int position) {
			return sounds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MusicPickerActivity.this).inflate(R.layout.music_picker_item, parent, false);
			}
			// The row shows the file name with its parent folder underneath, and the tick compares
			// this path with the entries in selected.
			File file = new File(getItem(position));
			((TextView) convertView.findViewById(R.id.line1)).setText(file.getName());
			((TextView) convertView.findViewById(R.id.line2)).setText(file.getParent());
			((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(selected.contains(file.getPath()));
			return convertView;
		}
	}
}
