package cn.com.pelrara.publicinspectcd.report.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Caches one decoded bitmap per entry of the caller's list in an array parallel to it. Cached
 * bitmaps are reused until notifyDataSetChanged empties the cache.
 */
public class GalleryAdapter extends BaseAdapter {
	private static final String TAG = "GalleryAdapter";
	private Context mContext;
	private ArrayList<MultimediaBO> imageList;// 全部的图片列表
	private ArrayList<MultimediaBO> imageListByType;// 根据图片类型分类的图片列表

	private Bitmap[] bitmaps;

	public GalleryAdapter(Context c, ArrayList<MultimediaBO> list) {
		mContext = c;
		imageList = list;
		orgnizeList();
	}

	@Override
	public int getCount() {
		return imageListByType.size();
	}

	@Override
	public MultimediaBO getItem(int position) {
		return imageListByType.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the bitmap cache before re-syncing the array, so getView decodes each entry again.
	 * The bitmaps are not recycled: the rows still draw them until they are bound again.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			if (bitmaps.length > 0) {
				Arrays.fill(bitmaps, null);
			}
		} catch (Exception ex) {
			Logger.error(TAG, "notifyDataSetChanged", ex);
		}
		orgnizeList();
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView != null && convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(new Gallery.LayoutParams(128, 128));
			imageView
					.setBackgroundResource(R.drawable.gallery_background);
		}
		try {
			if (new File(imageListByType.get(position).getFile()).exists()) {
				if (bitmaps[position] == null
						|| bitmaps[position].isRecycled()) { // 不存在此对象或被回收
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(
							imageListByType.get(position).getFile(), options);
					int outWidth = options.outWidth;
					int outHeight = options.outHeight;
					options.inJustDecodeBounds = false;
					int maxValue = outWidth > outHeight ? outWidth : outHeight;
					// Rounds maxValue / 128 up at one decimal. Example: a longest side of 1000
					// gives 10000/128 = 78, raised to 88, so inSampleSize is 8 and the bitmap is
					// about 125 pixels for the 128x128 cell.
					int inSimpleSize = (maxValue * 10) / 128;
					if (inSimpleSize % 10 != 0) {
						inSimpleSize = inSimpleSize + 10;
					}
					options.inSampleSize = inSimpleSize / 10;
					bitmaps[position] = BitmapFactory.decodeFile(
							imageListByType.get(position).getFile(), options);
				}
				imageView.setImageBitmap(bitmaps[position]);
			} else {
				imageView.setImageResource(R.drawable.media_to_download);
			}
		} catch (Throwable e) {
			imageView.setImageResource(R.drawable.media_to_download);
			Logger.error(TAG, "getView" + e.getMessage());
		}
		return imageView;
	}

	/**
	 * 组织列表
	 */
	private void orgnizeList() {
		// This is the same list object the caller passed, so the caller's additions and removals
		// show up after notifyDataSetChanged.
		imageListByType = imageList;
		// The array is reallocated only when the size changes. With the same size the old, already
		// emptied entries stay and are decoded again on demand.
		if (bitmaps == null || bitmaps.length != imageListByType.size()) {
			bitmaps = new Bitmap[imageListByType.size()];
		}
	}
}
