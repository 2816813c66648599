package cn.com.pelrara.publicinspectcd.util.config;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import cn.com.pelrara.publicinspectcd.MainActivity;
import cn.com.pelrara.publicinspectcd.R;

/**
 * The theme colour chooser: a grid of the ThemeUtils.themeColorArr title colours with the saved
 * one marked. A pick saves the theme index and recolours the main screen's title bars.
 */
public class ColorDialogFragment extends DialogFragment {
	private static final String TAG = "ColorDialogFragment";

	public static void launch(MainActivity activity) {
		new ColorDialogFragment().show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_setting_colors_dialog, container, false);
		GridView grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(new ColorAdapter(inflater));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				AppSetting.setThemeColor(position);
				MainActivity activity = (MainActivity) getActivity();
				if (activity != null) {
					activity.setTitleBackgroundColor();
					activity.setMoreTitleColor();
				}
				dismiss();
			}
		});
		return view;
	}

	private class ColorAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		ColorAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return ThemeUtils.themeColorArr.length;
		}

		@Override
		public Object getItem(int position) {
			return ThemeUtils.themeColorArr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_color, parent, false);
			}
			View color = convertView.findViewById(R.id.imageColor);
			color.setBackgroundColor(getResources().getColor(ThemeUtils.themeColorArr[position][0]));
			convertView.findViewById(R.id.imageSelected).setVisibility(
					position == AppSetting.getThemeColor() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
