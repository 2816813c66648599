/*
 * Supplies fixed-size thumbnail cells for an advert's photos, one cell per entry in the AdvertBO
 * photo list. Each constructor fills the BO and then sizes a bitmap cache array to that list.
 * getView draws each cell from the default resource or through showPhoto, which decodes a
 * down-sampled bitmap once per position and reuses it afterwards. notifyDataSetChanged empties and
 * resizes the cache before the base class rebinds the cells, so callers change the photo list
 * first and then call it.
 */
package cn.com.pelrara.publicinspectcd.advert.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.advert.AdvertBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.Logger;

import java.io.File;
import java.util.Arrays;

public class AdMediaAdapter extends BaseAdapter {

	private static String TAGPHOTO = "[MediaAdapter-PHOTO]";

	private static String TAGSOUND = "[MediaAdapter-SOUND]";

	private static String TAGVIDEO = "[MediaAdapter-VIDEO]";

	private Context mContext;

	private AdvertBO reportbo;

	private int defaultResID;

	/**
	 * Cell size in pixels, converted from dip once when the class loads; getView applies it to
	 * every cell.
	 */
	private static final int ITEM_WIDTH = PublicInspectApp.dip2px(85);
	private static final int ITEM_HEIGHT = PublicInspectApp.dip2px(90);

	/**
	 * One decoded bitmap per photo position; a null or recycled slot is decoded again the next
	 * time that cell is shown.
	 */
	private Bitmap bitmaps[];

	public class ImgViewHolder {
		ImageView img;
	}

	/**
	 * -1 matches no position, so no cell gets the clicked background until setSelectedPosition is
	 * called.
	 */
	int selectedPosition = -1;

	public AdMediaAdapter(Context context, AdvertBO bo, int defaultID) {
		mContext = context;
		reportbo = bo;
		defaultResID = defaultID;
		orgnizeList();
	}

	public AdMediaAdapter(Context context, String str, int defaultID) {
		mContext = context;
		reportbo = new AdvertBO();
		reportbo.setMediaPath(str);
		defaultResID = defaultID;
		orgnizeList();
	}

	public int getCount() {
		return reportbo.getPhotoList().size();
	}

	public String getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position < reportbo.getPhotoList().size() ? position : 0;
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			// The cache is emptied, not recycled: the rows still draw the bitmaps until they are
			// bound again.
			if (bitmaps.length > 0)
				Arrays.fill(bitmaps, null);
		} catch (Exception ex) {
			Logger.error(TAGPHOTO, "notifyDataSetChanged", ex);
		}

		// orgnizeList reallocates only when the photo count has changed; otherwise the array
		// cleared above is reused.
		orgnizeList();
		super.notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImgViewHolder imgViewHolder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.report_img_item, null);

			imgViewHolder = new ImgViewHolder();

			imgViewHolder.img = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(imgViewHolder);
		} else {
			imgViewHolder = (ImgViewHolder) convertView.getTag();
		}

		imgViewHolder.img.setScaleType(ImageView.ScaleType.FIT_XY);

		convertView.setLayoutParams(new AbsListView.LayoutParams(ITEM_WIDTH,
				ITEM_HEIGHT));

		if (selectedPosition == position) {
			imgViewHolder.img
					.setBackgroundResource(R.drawable.picture_back_shadow_rb_clicked);
		} else {
			imgViewHolder.img
					.setBackgroundResource(R.drawable.picture_back_shadow_rb);
		}

		// For a position beyond the list the recycled cell keeps its previous image.
		if (position < reportbo.getPhotoList().size()) {
			if (reportbo.getPhotoList().get(position).getType() == MultimediaBO.TYPE_DEFAULT) {
				imgViewHolder.img.setImageResource(defaultResID);
			} else {
				showPhoto(imgViewHolder.img, position);
			}
		}

		return convertView;

	}

	private void showPhoto(ImageView imgView, int position) {
		try {
			File file = new File(reportbo.getPhotoList().get(position)
					.getFile());

			if (file.exists()) {

				if (bitmaps[position] == null || bitmaps[position].isRecycled()) {

					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the image dimensions without allocating pixels,
					// so the sample size can be chosen before the real decode.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(reportbo.getPhotoList()
							.get(position).getFile(), options);
					int picwidth = options.outWidth;
					int picheight = options.outHeight;
					options.inJustDecodeBounds = false;

					// sample size from the longer side, rounded up
					int degree = (picwidth > picheight ? picwidth : picheight) * 10 / 128;
					// Aims for a longer side near 128 pixels. For a 1000 x 600 photo, 1000 * 10 /
					// 128 = 78; the remainder 8 adds 10, giving 88, and 88 / 10 sets inSampleSize
					// to 8. A 1280 side gives exactly 100 and a sample size of 10.
					if (degree % 10 != 0) {
						degree += 10;
					}

					options.inSampleSize = degree / 10;

					bitmaps[position] = BitmapFactory.decodeFile(reportbo
							.getPhotoList().get(position).getFile(), options);
				}

				imgView.setImageBitmap(bitmaps[position]);
			} else {
				imgView.setImageResource(R.drawable.media_to_download);
			}
		} catch (Throwable e) {

			// Any Throwable, including running out of memory while decoding, shows the download
			// placeholder instead of ending the list.
			imgView.setImageResource(R.drawable.media_to_download);

			Logger.error(TAGPHOTO, "getView" + e.getMessage());
		}
	}

	private void orgnizeList() {
		// When the count is unchanged the cached bitmaps are kept. A new count replaces the array
		// with an all-null one.
		if (bitmaps == null
				|| bitmaps.length != reportbo.getPhotoList().size()) {
			bitmaps = new Bitmap[reportbo.getPhotoList().size()];
		}
	}

}
