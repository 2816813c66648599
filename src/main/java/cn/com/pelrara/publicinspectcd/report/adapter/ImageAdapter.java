/*
 * Shows a report's media as fixed-size tiles in one sequence: photos first, then sounds, then
 * videos. Each position is mapped into one of the three lists by subtracting the sizes of the
 * lists before it. Photos get thumbnails through the ImageLoader singleton, while sounds and
 * videos get fixed icons. The tile chosen through setSelectPos gets a different background, but
 * only after the caller refreshes the view.
 */
package cn.com.pelrara.publicinspectcd.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.pelrara.publicinspectcd.R;
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.cache.ImageLoader;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    
    private Context mContext = null;
    private PublicReportBO mReportBO = null;
    private int mDefaultResID = 0;
    
    private ArrayList<MultimediaBO> mPicList = null;
    private ArrayList<MultimediaBO> mSoundList = null;
    private ArrayList<MultimediaBO> mVideoList = null;
    /**
     * -1 matches no position, so no tile is highlighted until setSelectPos is called.
     */
    private int mSelectPos = -1;
    private static final int ITEM_WIDTH = 120;
    private static final int ITEM_HEIGHT = 120;
    
    public class ViewHolder {
        ImageView img;
    }
    
    public ImageAdapter(Context context, PublicReportBO reportbo, int defaultResID) {
        mContext = context;
        mReportBO = reportbo;
        mDefaultResID = defaultResID;
        // The three lists are fetched once here; getCount, getItem and getView read these
        // references rather than asking the report again.
        mPicList = mReportBO.getPhotoList();
        mSoundList = mReportBO.getSoundList();
        mVideoList = mReportBO.getVideoList();
    }
    
    public ImageAdapter(Context context, String mediaStr, int defaultResID) {
        mContext = context;
        // Wraps the media path string in a new report so that the three lists come from it, just
        // as in the first constructor.
        mReportBO = new PublicReportBO();
        mReportBO.setMediaPath(mediaStr);
        mDefaultResID = defaultResID;
        mPicList = mReportBO.getPhotoList();
        mSoundList = mReportBO.getSoundList();
        mVideoList = mReportBO.getVideoList();
    }
    
    public PublicReportBO getPublicReportBO(){
    	return mReportBO;
    }
    
    @Override
    public int getCount() {
        return mPicList.size() + mSoundList.size() + mVideoList.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Example with 2 photos, 1 sound and 3 videos: position 1 is photo 1, position 2 is sound
        // 0, position 4 is video 1, and position 6 or more yields null.
        return position < mPicList.size() ? mPicList.get(position) : position
                < mPicList.size() + mSoundList.size() ? mSoundList.get(position - mPicList.size())
                : position < getCount() ? mVideoList.get(position - mPicList.size()
                        - mSoundList.size()) : null;
    }
    
    public void setSelectPos(int position) {
        mSelectPos = position;
    }
    
    @Override
    public long getItemId(int position) {
        // Returns the index inside the item's own list, not the global position, so ids repeat
        // across groups; with the counts above, positions 0, 2 and 3 all give 0, and out of range
        // gives 0.
        return position < mPicList.size() ? position : position
                < mPicList.size() + mSoundList.size() ? position - mPicList.size()
                : position < getCount() ? position - mPicList.size() - mSoundList.size() : 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder imgViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.report_img_item, null);
            imgViewHolder = new ViewHolder();
            imgViewHolder.img = (ImageView)convertView.findViewById(R.id.img);
            convertView.setTag(imgViewHolder);
        } else {
            imgViewHolder = (ViewHolder)convertView.getTag();
        }
        imgViewHolder.img.setScaleType(ImageView.ScaleType.FIT_XY);
        // Layout params are set on every call, for recycled rows too, so each tile is fixed at 120
        // by 120 pixels.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT));
        
        //被选中图片显示橙色框,其他为白色框
        if (mSelectPos == position) {
            imgViewHolder.img.setBackgroundResource(R.drawable.picture_back_shadow_rb_clicked);
        } else {
            imgViewHolder.img.setBackgroundResource(R.drawable.picture_back_shadow_rb);
        }
        //图片要分图片、声音、视频三种样式显示，如果图片有缩略图就显示缩略图，没有就显示映像
        if (position < mPicList.size()) { //需要分为远程和本地
        	// For a failed report the photo's own file path is passed as the local source;
        	// otherwise the path with a .thumb suffix is passed, beside the remote thumbnail URL.
        	if(mReportBO.isFailed()){
        		ImageLoader.getInstance().load(imgViewHolder.img, mDefaultResID, mPicList.get(position).getHttpThumbPath(), mPicList.get(position).getFile());
        	}else{
        		ImageLoader.getInstance().load(imgViewHolder.img, mDefaultResID, mPicList.get(position).getHttpThumbPath(), mPicList.get(position).getFile()+".thumb");
        	}
        } else if (position < mPicList.size() + mSoundList.size()) {
            imgViewHolder.img.setImageResource(R.drawable.voice_default);
        } else if (position < getCount()) {
            imgViewHolder.img.setImageResource(R.drawable.video);
        }
        
        return convertView;
    }
}
