/*
 * Adapter that shows thumbnails for a POI's media in one sequence: photos first, then sounds, then
 * videos. The constructor takes the photos from the POI and starts the sound and video lists
 * empty. getItem, getItemId and getView each find a position's segment by subtracting the sizes of
 * the lists before it. The position set through setSelectPos is drawn with a highlighted
 * background.
 */
package cn.com.pelrara.publicinspectcd.generalsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicPOIBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.cache.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理上报时无图，单图，多图及附件共享处理类
 */
public class CGCaseImgAdapter extends BaseAdapter {

	/**
	 * Each cell is forced to 120 by 120 through AbsListView.LayoutParams, which takes pixel
	 * values.
	 */
	private static final int ITEM_WIDTH = 120;
	private static final int ITEM_HEIGHT = 120;
	private Context mContext = null;

	private PublicPOIBO PoiBO = null;
	private int mDefaultResID = 0;

	// 照片列表。
	private List<MultimediaBO> mPicList = null;
	// 声音列表
	private ArrayList<MultimediaBO> mSoundList = null;
	// 视频列表
	private ArrayList<MultimediaBO> mVideoList = null;
	// 选中的标记
	private int mSelectPos = -1;

	/**
	 * 缩略图的构造函数
	 * 
	 * @param context
	 * @param poiBO
	 * @param defaultResID
	 */
	public CGCaseImgAdapter(Context context, PublicPOIBO poiBO, int defaultResID) {
		this.mContext = context;
		this.PoiBO = poiBO;
		this.mDefaultResID = defaultResID;

		// 照片列表。
		this.mPicList = poiBO.getPhotoLists();
		// 声音列表
		this.mSoundList = new ArrayList<MultimediaBO>();
		// 视频列表
		this.mVideoList = new ArrayList<MultimediaBO>();
	}

	@Override
	public int getCount() {
		return mPicList.size() + mSoundList.size() + mVideoList.size();
	}

	@Override
	public Object getItem(int position) {
		// 照片
		if (position < mPicList.size()) {
			return mPicList.get(position);
			// 声音
		} else if (position < mPicList.size() + mSoundList.size()) {
			// Example: with 3 photos and 2 sounds, position 4 fails the photo check, passes this
			// one and returns sound index 4 - 3 = 1.
			return mSoundList.get(position - mPicList.size());
			// 视频
		} else if (position < getCount()) {
			return mVideoList.get(position - mPicList.size() - mSoundList.size());
		}
		// Positions at or past the total count return null.
		return null;
	}

	/**
	 * Stores the position to highlight, which takes effect the next time getView draws that row.
	 * The initial -1, or any position not shown, highlights nothing.
	 */
	public void setSelectPos(int pos) {
		mSelectPos = pos;
	}

	@Override
	public long getItemId(int position) {
		// 照片
		if (position < mPicList.size()) {
			// The id is the index within its own segment, so ids repeat across segments: photo 0
			// and sound 0 both return 0.
			return position;
			// 声音
		} else if (position < mPicList.size() + mSoundList.size()) {
			return position - mPicList.size();
			// 视频
		} else if (position < getCount()) {
			return position - mPicList.size() - mSoundList.size();
		}
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder imgViewHolder;
		// A new row is inflated only when no recycled view is offered; a recycled row reuses the
		// ImageView kept in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.report_img_item, null);
			imgViewHolder = new ViewHolder();
			imgViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(imgViewHolder);
		} else {
			imgViewHolder = (ViewHolder) convertView.getTag();
		}
		imgViewHolder.img.setScaleType(ImageView.ScaleType.FIT_XY);

		// 设置Item的宽，高
		convertView.setLayoutParams(new AbsListView.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
		// 显示背景图片
		if (mSelectPos == position) {
			// Highlights only the row whose position equals the stored selection.
			imgViewHolder.img.setBackgroundResource(R.drawable.picture_back_shadow_rb_clicked);
		} else {
			imgViewHolder.img.setBackgroundResource(R.drawable.picture_back_shadow_rb);
		}
		// 照片
		if (position < mPicList.size()) {
			// Loads the photo thumbnail with the default resource as a placeholder. It passes the
			// HTTP thumbnail path and the local file path plus ".thumb" as the two sources.
			ImageLoader.getInstance().load(imgViewHolder.img, mDefaultResID, mPicList.get(position).getHttpThumbPath(),
					mPicList.get(position).getFile() + ".thumb");
			// 声音
		} else if (position < mPicList.size() + mSoundList.size()) {
			// Sounds and videos show fixed icons instead of loaded images.
			imgViewHolder.img.setImageResource(R.drawable.voice_default);
			// 视频
		} else if (position < getCount()) {
			imgViewHolder.img.setImageResource(R.drawable.video);
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView img;
	}
}
