/*
 * Fills a list of PublicPOIBO rows with name, address and phone, a dial button, a navigation link
 * for toilet entries and a photo grid. getView reuses rows through a ViewHolder kept in the view
 * tag. Because a row may have shown a different item before, each branch resets the visibility,
 * enabled state and listeners it touches. Clicking a photo in the grid opens the local file if it
 * exists. Otherwise MediaDownloadTask downloads it first and then opens it.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.widget.XGridView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;
import java.util.List;

public class NearByCGJiguanAdapter extends BaseAdapter {
	private static final String TAG = "[NearByCGJiguanAdapter]";
	protected Context context;

	private List<PublicPOIBO> mdata;

	@Override
	public int getCount() {
		// mdata must be set before the list asks for its count.
		return mdata.size();
	}

	@Override
	public PublicPOIBO getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id argument of click listeners cannot tell rows apart.
		return 0;
	}

	public NearByCGJiguanAdapter(Context context, List<PublicPOIBO> mData) {
		this.context = context;
		this.mdata = mData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_neatby_jigou_listitem, null);// 填充混合布局

			holder = new ViewHolder();

			holder.item_name = (TextView) convertView.findViewById(R.id.map_search_nearby_jigou_name);
			holder.item_addr = (TextView) convertView.findViewById(R.id.map_search_nearby_jigou_addr);
			holder.item_tel = (TextView) convertView.findViewById(R.id.map_search_nearby_jigou_tel);

			holder.item_dial = (ImageView) convertView.findViewById(R.id.map_search_nearby_jigou_dial);
			holder.item_navigation = (LinearLayout) convertView.findViewById(R.id.map_search_nearby_jigou_navigation);
			holder.grid_media = (XGridView) convertView.findViewById(R.id.jigou_img_gallery);

			// The holder is stored on the row so that later reuse skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PublicPOIBO bo = getItem(position);
		holder.item_name.setText(bo.getPOIName());
		// String concatenation turns a null address or phone into the text "null".
		holder.item_addr.setText("" + bo.getAddress());
		holder.item_tel.setText("" + bo.getPhoneNum());

		// With no phone the button is only disabled. Its visibility and its listener from an
		// earlier item stay as they were.
		if (bo.getPhoneNum() == null || bo.getPhoneNum().trim().equals("")) {
			holder.item_dial.setEnabled(false);
		} else {
			holder.item_dial.setEnabled(true);
			holder.item_dial.setVisibility(View.VISIBLE);
			holder.item_dial.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it
					// does not place the call.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + bo.getPhoneNum().trim()));
					context.startActivity(intent);
				}
			});
		}

		// Toilet rows reuse the phone text for the toilet type. Type 1 shows toilettype1_name, and
		// every other value shows toilettype2_name.
		if (bo.getPOIType() == 4) {// 公厕

			// 不需要显示电话
			switch (bo.getToiletType()) {
				case 1:
					holder.item_tel.setText(R.string.toilettype1_name);
					break;
				case 2:
					holder.item_tel.setText(R.string.toilettype2_name);
					break;
				default:
					holder.item_tel.setText(R.string.toilettype2_name);
					break;
			}

			holder.item_dial.setEnabled(false);
			holder.item_dial.setVisibility(View.GONE);
			// Clearing the listener stops a reused row from dialling the previous item's number.
			holder.item_dial.setOnClickListener(null);

			// 直接跳到地图
			// 添加点击事件
			holder.item_navigation.setVisibility(View.VISIBLE);
			holder.item_navigation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goNavMap(bo);
				}
			});
		} else {
			// Non-toilet rows hide the navigation link and drop any listener left from a toilet
			// row.
			holder.item_navigation.setVisibility(View.GONE);
			holder.item_navigation.setOnClickListener(null);
		}

		// The grid is hidden first so that a reused row never shows the previous item's photos.
		holder.grid_media.setVisibility(View.GONE);
		if (bo.getPhotoLists() != null && bo.getPhotoLists().size() > 0) {
			final CGCaseImgAdapter adapter = new CGCaseImgAdapter(context, bo, R.drawable.pic_loading_mini);
			holder.grid_media.setAdapter(adapter);
			holder.grid_media.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// The shared click listener reads the POI back from this tag instead of capturing it.
			holder.grid_media.setTag(bo);
			holder.grid_media.setVisibility(View.VISIBLE);

			setGalleryClickListener(holder.grid_media);
		}

		return convertView;
	}

	private void goNavMap(PublicPOIBO inFobo) {
		GeoPoint p = inFobo.getPoint();
		Intent intent = new Intent();
		intent.setClass(context, BusMapActivity.class);
		// The destination is passed as E6 integers under the keys endLat and endLon.
		intent.putExtra("endLat", p.getLatitudeE6());
		intent.putExtra("endLon", p.getLongitudeE6());

		context.startActivity(intent);

	}

	private void setGalleryClickListener(XGridView view) {
		view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final PublicPOIBO poiBO = (PublicPOIBO) parent.getTag();

				// Grid positions are ordered photos, then voice, then video. With the voice and
				// video counts at 0, a position past the photos matches no branch.
				int imgMax = poiBO.getPhotoLists() == null ? 0 : poiBO.getPhotoLists().size();
				int voiceMax = 0;
				int videoMax = 0;

				((CGCaseImgAdapter) ((XGridView) parent).getAdapter()).setSelectPos(position);
				((CGCaseImgAdapter) ((XGridView) parent).getAdapter()).notifyDataSetChanged();

				if (position < imgMax) {
					try {
						String localPath = poiBO.getPhotoLists().get(position).getFile();
						String httpPath = poiBO.getPhotoLists().get(position).getHttpPath();
						mediaDownload(localPath, httpPath);
					} catch (NullPointerException ex) {
						Logger.error(TAG, "click photo item", ex);
					}
				} else if (position < imgMax + voiceMax) {
					// 语音
					int tempPos = position - imgMax;
				} else if (position < imgMax + voiceMax + videoMax) {
					// 视频
					int tempPos = position - imgMax - voiceMax;
				}
			}

		});
	}

	private void mediaDownload(final String path, String httpParam) {
		final File file = new File(path);
		// An existing local copy opens at once. Otherwise the file is downloaded to that same path
		// and opened on success, and a failure shows a toast.
		if (file.exists()) {
			FileUtil.openMedia(context, file);
		} else {
			MediaDownloadTask mediadownload = new MediaDownloadTask(context);
			mediadownload.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {

				@Override
				public void doWhenDownloadSuccess() {
					FileUtil.openMedia(context, file);
				}
			});
			mediadownload.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {

				@Override
				public void doWhenDownloadFail() {
					Toast.makeText(context, "下载多媒体失败", Toast.LENGTH_SHORT).show();
				}
			});
			// The arguments are passed in the order remote URL, then local target path.
			mediadownload.execute(httpParam, path);
		}

	}

	class ViewHolder {
		TextView item_name;
		TextView item_addr;
		TextView item_tel;
		ImageView item_dial;
		LinearLayout item_navigation;
		XGridView grid_media;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<PublicPOIBO> getMdata() {
		return mdata;
	}

	public void setMdata(List<PublicPOIBO> mdata) {
		this.mdata = mdata;
	}

	/**
	 * Leaves mdata null, so setMdata must run before the adapter is used.
	 */
	public NearByCGJiguanAdapter(Context context) {
		super();
		this.context = context;
	}

}
