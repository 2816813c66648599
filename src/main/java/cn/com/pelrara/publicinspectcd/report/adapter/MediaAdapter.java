/*
 * Lays out a report's local media as tiles in the order photos, sounds, videos, reading the three
 * lists from the report on every call. Photo thumbnails are decoded from the files at a reduced
 * sample size and kept in a bitmaps array indexed by photo position. notifyDataSetChanged empties
 * that array and resizes it to the current photo count before the views are redrawn. Video tiles
 * look up the file's MediaStore id and draw its micro thumbnail, falling back to defaultResID, and
 * sound tiles show a fixed icon. setSelectedPosition marks one tile with a different background.
 */
package cn.com.pelrara.publicinspectcd.report.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.PublicInspectApp;
import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.Logger;

import java.io.File;
import java.util.Arrays;

/**
 * @brief 本地多媒体文件的缩略图、声音、视频适配器，多媒体文件在当前集合中
 */
public class MediaAdapter extends BaseAdapter {
	private static String TAGPHOTO = "[MediaAdapter-PHOTO]";
	private static String TAGSOUND = "[MediaAdapter-SOUND]";
	private static String TAGVIDEO = "[MediaAdapter-VIDEO]";
	/**
	 * Tile size is given in dp and converted to pixels once, when the class is initialised.
	 */
	private static final int ITEM_WIDTH = PublicInspectApp.dip2px(85);
	private static final int ITEM_HEIGHT = PublicInspectApp.dip2px(90);

	private PublicReportBO reportbo;
	private Context mContext;
	/**
	 * Parallel to the photo list only; sound and video tiles are never cached here.
	 */
	private Bitmap[] bitmaps;
	private int defaultResID;

	/**
	 * 构造方法
	 */
	public MediaAdapter(Context context, PublicReportBO bo, int defaultResID) {
		mContext = context;
		reportbo = bo;
		this.defaultResID = defaultResID;
		orgnizeList();
	}

	/**
	 * 结合当前数据构造多媒体适配器
	 */
	public MediaAdapter(Context context, String mediaPath,int defaultResID) {
		mContext = context;
		reportbo = new PublicReportBO();
		reportbo.setMediaPath(mediaPath);
		this.defaultResID=defaultResID;
		orgnizeList();
	}

	@Override
	public int getCount() {
		return reportbo.getPhotoList().size()+reportbo.getSoundList().size()+reportbo.getVideoList().size();
	}

	@Override
	public String getItem(int position) {
		// Always returns null, so items cannot be fetched through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Gives the index inside the item's own group, so ids repeat across groups; positions at
		// or past getCount give 0.
		return position < reportbo.getPhotoList().size() ? position
				: position < reportbo.getPhotoList().size() + reportbo.getSoundList().size() ? position
						- reportbo.getPhotoList().size()
						: position < getCount() ? position
								- reportbo.getPhotoList().size()
								- reportbo.getSoundList().size() : 0;
	}
	
	@Override
	public void notifyDataSetChanged() {
		try {  
			// Emptying the cache forces showPhoto to decode again. The bitmaps are not recycled:
			// the rows still draw them until they are bound again.
			if (bitmaps.length > 0) {  
				Arrays.fill(bitmaps, null);
			}	
		} catch (Exception ex) {
			Logger.error(TAGPHOTO, "notifyDataSetChanged", ex);
		}  
		orgnizeList();
		super.notifyDataSetChanged();
	}
	
	/**
	 * -1 selects nothing; a new value shows only at the next getView, for example after
	 * notifyDataSetChanged.
	 */
	int selectedPosition = -1;
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImgViewHolder imgViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.report_img_item,null);
			imgViewHolder = new ImgViewHolder();
			imgViewHolder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(imgViewHolder);
		} else {
			imgViewHolder = (ImgViewHolder) convertView.getTag();
		}
		imgViewHolder.img.setScaleType(ImageView.ScaleType.FIT_XY);
		convertView.setLayoutParams(new AbsListView.LayoutParams(ITEM_WIDTH,
				ITEM_HEIGHT));
		// 被选中图片显示橙色框,其他为白色框
		if (selectedPosition == position) {
			imgViewHolder.img.setBackgroundResource(R.drawable.picture_back_shadow_rb_clicked);
		} else {
			imgViewHolder.img.setBackgroundResource(R.drawable.picture_back_shadow_rb);
		}
		// 图片要分图片、声音、视频三种样式显示
		if (position < reportbo.getPhotoList().size()) { 
			showPhoto(imgViewHolder.img, position);
		} else if (position < reportbo.getPhotoList().size()+ reportbo.getSoundList().size()) {
			imgViewHolder.img.setImageResource(R.drawable.voice_default);
		} else if (position < getCount()) {
			// Converts the global position into an index into the video list; with 2 photos and 1
			// sound, position 3 becomes video 0.
			int vPosition=position - reportbo.getPhotoList().size()- reportbo.getSoundList().size();
			showVideo(imgViewHolder.img,vPosition);
		}
		return convertView;
	}

	/**
	 * @brief 展示图片缩略图
	 */
	private void showPhoto(ImageView imageView,int position){
		try {
			if (new File(reportbo.getPhotoList().get(position).getFile())
					.exists()) {
				// If the photo list grew without notifyDataSetChanged, this index runs past the
				// array and the catch shows the download icon instead.
				if (bitmaps[position] == null
						|| bitmaps[position].isRecycled()) { // 不存在此对象或被回收
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the image dimensions, so no pixel memory is
					// allocated yet.
					options.inJustDecodeBounds = true;
					Bitmap bitmapOrg = BitmapFactory.decodeFile(
							reportbo.getPhotoList().get(position).getFile(),options);
					int outWidth = options.outWidth;
					int outHeight = options.outHeight;
					options.inJustDecodeBounds = false;
					int maxValue = outWidth > outHeight ? outWidth : outHeight;
					// The size is scaled by ten to round maxValue/128 up to a whole number: for a
					// 1000 px side 10000/128 is 78, which is not a multiple of ten, so it becomes
					// 88 and the sample size is 8, giving about 125 px; sides up to 128 px give 1.
					int inSimpleSize = (maxValue * 10) / 128;
					if (inSimpleSize % 10 != 0) {
						inSimpleSize = inSimpleSize + 10;
					}
					options.inSampleSize = inSimpleSize / 10;
					bitmapOrg = BitmapFactory.decodeFile(
							reportbo.getPhotoList().get(position).getFile(),options);
					bitmaps[position] = bitmapOrg;
				}
				imageView.setImageBitmap(bitmaps[position]);
			} else {
				// A missing file shows the download placeholder rather than an empty tile.
				imageView.setImageResource(R.drawable.media_to_download);
			}
		} catch (Throwable e) {
			imageView.setImageResource(R.drawable.media_to_download);
			Logger.error(TAGPHOTO, "getView" + e.getMessage());
		}
	}
	
	/**
	 * @brief 展示视频缩略图
	 * @param imageView   待显示的视频图像
	 * @param position    图像位置
	 */
	private void showVideo(ImageView imageView,int position) {
		try{
			MultimediaBO bo = reportbo.getVideoList().get(position);
			// TYPE_DEFAULT skips the MediaStore lookup and shows the default resource.
			if(bo.getType() == MultimediaBO.TYPE_DEFAULT){
				imageView.setImageResource(defaultResID);
			}else{   
				// Finds the video's MediaStore row by matching its stored file path against the
				// DATA column.
				Cursor cursor = mContext.getContentResolver().query(
               		 MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
               	    new String[]{MediaStore.Video.Media._ID},MediaStore.Video.Media.DATA
               	    +"=?", new String[]{reportbo.getVideoList().get(position).getFile()}, null);  
				int _Id;
				try {
					// If the query finds no row or returns no cursor, the failure lands in the
					// outer catch and defaultResID is shown.
					cursor.moveToNext();
					_Id=cursor.getInt(0);//得到视频的ID
				} finally {
					cursor.close();
				}
				// The thumbnail is fetched on the thread calling getView at every bind; unlike
				// photos it is not cached.
				imageView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(),_Id,
               	   MediaStore.Video.Thumbnails.MICRO_KIND, null));
			}
		}catch (Exception e) {
			imageView.setImageResource(defaultResID);
		}
	}

	/**
	 * @brief 组织列表
	 */
	private void orgnizeList() {
		// Only a size change reallocates the array. With the same size the emptied entries stay
		// and are decoded again on demand.
		if (bitmaps == null || bitmaps.length != reportbo.getPhotoList().size()) {
			bitmaps = new Bitmap[reportbo.getPhotoList().size()];
		}
	}
	
	/**
	 * @brief Adapter显示模型
	 */
	public class ImgViewHolder {
		ImageView img;
	}
}
