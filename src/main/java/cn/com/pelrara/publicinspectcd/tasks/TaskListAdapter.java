/*
 * Shows a list of reports, each with its time, content, subtype name and a grid of media
 * thumbnails. getView inflates a row layout once per recycled view, keeps its widgets in a
 * ViewHolder stored as the view's tag, and attaches the grid click listener only at that time.
 * updateCaseListItemData binds a report into a holder and stores the report on the grid's tag. A
 * thumbnail click reads that tag, maps the grid position onto the photo, sound and video lists in
 * that order, and opens the local file or downloads it first through mediaDownload.
 */
package cn.com.pelrara.publicinspectcd.tasks;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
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
import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspectcd.report.adapter.ImageAdapter;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.eventtype.EventTypeDAO;
import cn.com.pelrara.publicinspectcd.widget.XGridView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    private static final String TAG = "[TaskListAdapter]";
    /**
     * caseType对应的图标
     */
    private HashMap<Integer, Integer> mTypeIdIconMap = new HashMap<Integer, Integer>();

    /**
     * 状态对应的图标
     */
    private HashMap<Integer, Integer> mStateIdIconMap = new HashMap<Integer, Integer>();

    /**
     * Backing list; null is allowed and reads as an empty list.
     */
    private List<PublicReportBO> mData;

    protected Context context;

    public TaskListAdapter(Context context) {
        this.context = context;
        mData = null;
    }

    /** 返回列表数据 */
    public List<PublicReportBO> getmData() {
        return mData;
    }

    /** 设置列表数据 */
    public void setmData(List<PublicReportBO> res) {
        // Only stores the reference; the list redraws after the caller invokes
        // notifyDataSetChanged.
        this.mData = res;
    }

    @Override
    public int getCount() {
        return (mData == null) ? 0 : mData.size();
    }

    @Override
    public PublicReportBO getItem(int position) {
        // Positions at or beyond the count, including any position while the data is null, yield
        // null.
        return (position < getCount()) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item ID.
        return position;
    }

    /**
     * Opens the file at path if it exists; otherwise downloads it using httpParam as the source,
     * opens it once the download succeeds and shows a toast on failure.
     */
    private void mediaDownload(String path,String httpParam){
        File file= new File(path);
        if(file.exists()){
        	 FileUtil.openMedia(context, file);
        }else
        	{
	        	MediaDownloadTask mediadownload = new MediaDownloadTask(context); 
	        	mediadownload.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener(){
	        		@Override
					public void doWhenDownloadSuccess(){
	        			FileUtil.openMedia(context, file);
	        		}
	        	});
	        	mediadownload.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener(){
	        		@Override
					public void doWhenDownloadFail(){
	        			Toast.makeText(context, "下载多媒体失败", Toast.LENGTH_SHORT).show();
	        		}
	        	});
	        	// The arguments go in the order source, then local destination path.
	        	mediadownload.execute(httpParam, path); 
        	}
    }
    
    /**
     * 图库条目点击事件监听
     * @param XGridView
     */
    private void setGalleryClickListener(XGridView XGridView) {
        // Attached once per inflated grid; the report is read from the grid's tag at click time,
        // so a recycled grid always acts on the report it currently shows.
        XGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	String localPath;
            	String httpPath;
            	
            	// This tag is set in updateCaseListItemData for the bound report.
            	PublicReportBO reportBO=(PublicReportBO)parent.getTag();
            	//获取多媒体信息
            	 int imgMax = reportBO.getPhotoList().size();
            	// 语音
             	 int voiceMax = reportBO.getSoundList().size();
             	// 视频
             	 int videoMax =  reportBO.getVideoList().size(); 
             	 
            	ImageAdapter gaImageAdapter = (ImageAdapter) ((XGridView) parent).getAdapter();
            	// The clicked thumbnail is marked selected in the grid's own adapter and the grid
            	// is redrawn to show it.
            	gaImageAdapter.setSelectPos(position);
            	gaImageAdapter.notifyDataSetChanged();	
            	
   
            	// Positions run photos, then sounds, then videos: with 2 photos, 1 sound and 3
            	// videos, 0-1 are photos, 2 is sound 0, 3-5 are videos 0-2, and 6 or more does
            	// nothing.
            	if(position < imgMax ){//照片
            		try{
            			localPath =  reportBO.getPhotoList().get(position).getFile();
            			httpPath=  reportBO.getPhotoList().get(position).getHttpPath();
                		mediaDownload(localPath, httpPath);
            		}catch(NullPointerException e){
            			Logger.error(TAG,"click photo item", e);
            		}
            	} else if( position < imgMax + voiceMax){//声音
            		try{
            			// Sound index is the position less the photo count, e.g. position 2 with 2
            			// photos gives sound 0.
            			int vPosition = position - imgMax;
            			localPath = reportBO.getSoundList().get(vPosition).getFile();
            			httpPath = reportBO.getSoundList().get(vPosition).getHttpPath();
            			mediaDownload(localPath, httpPath);
            		}catch(NullPointerException e){
            			Logger.error(TAG,"click sound item", e);
            		}
            	} else if( position < imgMax  + voiceMax + videoMax){//视频
            		try{
            			// Video index subtracts both earlier groups, e.g. position 4 with 2 photos
            			// and 1 sound gives video 1.
            			int vPosition = position - imgMax - voiceMax;	
            			localPath = reportBO.getVideoList().get(vPosition).getFile();
            			httpPath = reportBO.getVideoList().get(vPosition).getHttpPath();
                		mediaDownload(localPath,httpPath);
            		}catch(NullPointerException e){
            			Logger.error(TAG,"click video item", e);
            		}
            	}

            }
        });

    }


    /**
     * 更新列表ListItem内容。
     * @param context 绘制列表上下文
     * @param holder 界面绘制元素Holder
     * @param reportBO 待显示案件
     */
    public void updateCaseListItemData(Context context, ViewHolder holder, PublicReportBO reportBO) {

    	// A new ImageAdapter is built at every bind, so a recycled row never keeps thumbnails from
    	// the report it showed before.
    	ImageAdapter gaImageAdapter = new ImageAdapter(context, reportBO.getMediaPathStr(),R.drawable.pic_loading_mini);
		holder.grid_media.setAdapter(gaImageAdapter);
		// A transparent selector hides the default grid highlight; selection is drawn by
		// ImageAdapter through setSelectPos.
		holder.grid_media.setSelector(new ColorDrawable(0));
		// The click listener casts this tag to PublicReportBO to find which report's media was
		// clicked.
		holder.grid_media.setTag(gaImageAdapter.getPublicReportBO());		

        holder.txt_time.setText(reportBO.getReportTime());
        holder.txt_content.setText(reportBO.getContent());
        // The state text shows the subtype name looked up from the report's subtype ID.
        holder.txt_state.setText("小类："+EventTypeDAO.getSubTypeName(reportBO.getSubTypeID()));
           

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflation and view lookups happen only when there is no view to recycle; recycled views
        // reuse the holder stored in their tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tasklist_list_item, null);

            holder.img_type = (ImageView) convertView.findViewById(R.id.case_list_item_type_img);
            holder.txt_type = (TextView) convertView.findViewById(R.id.case_list_item_typename_txt);
            holder.img_share = (ImageView) convertView.findViewById(R.id.case_list_item_share_img);
            holder.txt_time = (TextView) convertView.findViewById(R.id.case_list_item_eventTime_txt);
            holder.txt_content = (TextView) convertView.findViewById(R.id.case_list_item_content_txt);
            holder.llt_response = (LinearLayout) convertView.findViewById(R.id.case_list_item_response_llt);
            holder.txt_response = (TextView) convertView.findViewById(R.id.case_list_item_response_txt);
            holder.img_state = (ImageView) convertView.findViewById(R.id.case_list_item_state_img);
            holder.txt_state = (TextView) convertView.findViewById(R.id.case_list_item_statename_txt);
            holder.grid_media = (XGridView) convertView.findViewById(R.id.img_gallery);
            holder.txt_retrysend=(TextView) convertView.findViewById(R.id.retry_send);
            holder.txt_delfailedReport=(TextView) convertView.findViewById(R.id.del_failedreport);
            holder.txt_issend=(TextView) convertView.findViewById(R.id.is_send);
            // Draws the delete and retry text links underlined.
            holder.txt_delfailedReport.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
            holder.txt_retrysend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
            convertView.setTag(holder);
            // Registered here, not at bind time, so each grid gets exactly one listener however
            // often it is rebound.
            setGalleryClickListener(holder.grid_media);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem returns null past the end of the data, and the bind step reads from this report
        // directly.
        PublicReportBO reportBO=getItem(position);
        updateCaseListItemData(context, holder, reportBO);
        return convertView;
        }

    /**
     * List item显示ViewHolder
     */
    class ViewHolder {

        /** 部件类型图标 */
        ImageView img_type;

        /** 部件类型 */
        TextView txt_type;

        /** 共享图标 */
        ImageView img_share;

        /** 上报时间 */
        TextView txt_time;

        /** 上报详情描述 */
        TextView txt_content;

        /** 处理信息 */
        LinearLayout llt_response;

        /** 重新发送*/
        TextView txt_retrysend;
        
        /** 删除 */
        TextView txt_delfailedReport;
        
        /** 是否历史记录*/
        TextView txt_issend;
        
        /** 处理信息内容 */
        TextView txt_response;

        /** 状态图标 */
        ImageView img_state;

        /** 状态 */
        TextView txt_state;

        /** 多媒体列表 */
        XGridView grid_media;

    }
}
