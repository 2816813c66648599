/*
 * Feeds an image grid with one cell per photo of an advert and hands loading of each picture to
 * the shared ImageLoader instead of decoding it here. The photo list is taken from the AdvertBO
 * once in the constructor and is read by getCount, getItem and getView. setSelectPos chooses which
 * cell gets the clicked background on the next redraw.
 */
package cn.com.pelrara.publicinspectcd.advert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.advert.AdvertBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.cache.ImageLoader;

import java.util.ArrayList;

public class AdvertImageAdapter extends BaseAdapter {
	private Context mContext = null;
	private AdvertBO mReportBO = null;
	private int mDefaultResID = 0;
	private ArrayList<MultimediaBO> mPicList = null;

	private int ITEM_WIDTH = 120;
	private int ITEM_HEIGHT = 120;

	/**
	 * -1 matches no position, so no cell is highlighted until setSelectPos is called.
	 */
	private int mSelectPos = -1;

	public AdvertImageAdapter(Context context, AdvertBO bo, int defaultID) {

		this.mContext = context;

		this.mReportBO = bo;

		this.mDefaultResID = defaultID;

		this.mPicList = bo.getPhotoList();
	}

	public AdvertImageAdapter(Context context, String str, int defaultID) {

		this.mContext = context;

		this.mReportBO = new AdvertBO();

		mReportBO.setMediaPath(str);

		this.mDefaultResID = defaultID;

		this.mPicList = mReportBO.getPhotoList();
	}

	public AdvertBO getPublicAdvertBO() {
		return mReportBO;
	}

	@Override
	public int getCount() {
		return mPicList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the MultimediaBO at that position, or null when the position is past the list.
		return position < mPicList.size() ? mPicList.get(position) : null;
	}

	public void setSelectPos(int pos) {
		mSelectPos = pos;
	}

	@Override
	public long getItemId(int position) {
		return position < mPicList.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder imgViewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_advert_img_item, null);

			imgViewHolder = new ViewHolder();

			imgViewHolder.img = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(imgViewHolder);
		} else {
			imgViewHolder = (ViewHolder) convertView.getTag();
		}

		// FIT_XY stretches the picture to fill the cell without keeping its aspect ratio.
		imgViewHolder.img.setScaleType(ImageView.ScaleType.FIT_XY);

		if (mSelectPos == position) {
			imgViewHolder.img
					.setBackgroundResource(R.drawable.picture_back_shadow_rb_clicked);
		} else {
			imgViewHolder.img
					.setBackgroundResource(R.drawable.picture_back_shadow_rb);
		}

		if (position < mPicList.size()) {
			// Display is delegated to ImageLoader, which is given the view, the default resource,
			// and the photo's HTTP path and local file path. Nothing is decoded or cached in this
			// adapter.
			ImageLoader.getInstance().load(
					imgViewHolder.img,
					mDefaultResID,
					mPicList.get(position).getHttpPath(),
					mPicList.get(position).getFile());
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView img;
	}
}
