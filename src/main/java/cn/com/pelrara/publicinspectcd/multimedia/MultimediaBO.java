/*
 * Serializable record of one media item in a report: its file, server paths, type, upload stage,
 * part counters, owning report, time and name, each read and written through plain accessors. Two
 * static canMediaBeDeleted methods decide whether a media file may be removed by checking reports
 * cached by ReportRecord. The one-argument form scans every cached report, and the two-argument
 * form checks only the report with the given unique ID. A report blocks deletion only while its
 * stage is PublicReportBO.STAGE_PRE_UPLOAD, STAGE_UPLOADED or STAGE_ERROR and one of its media has
 * the same file string.
 */
package cn.com.pelrara.publicinspectcd.multimedia;

import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.report.util.ReportRecord;
import cn.com.pelrara.publicinspectcd.util.Logger;

import java.io.Serializable;
import java.util.List;

public class MultimediaBO implements Serializable{
	/**
	 * Kept fixed so instances serialized earlier still deserialize; changing it makes that older
	 * data unreadable.
	 */
	private static final long serialVersionUID = -1534942311533871068L;
	
	/**
	 * 类型：默认
	 */
	public static final int TYPE_DEFAULT = 100; 
	
	/**
	 * 类型：照片
	 */
	public static final int TYPE_PHOTO = 0; 
	
	/**
	 * 类型：语音
	 */
	public static final int TYPE_SOUND = 1;
	
	/**
	 * 类型：视频
	 */
	public static final int TYPE_VIDEO = 2;
	/**
	 * 状态：新建
	 */
	public static final int STAGE_NEW = 0;
	/**
	 * 状态：上传条件已经具备
	 */
	public static final int STAGE_PRE_UPLOAD = 1;
	/**
	 * 状态：已上传到服务端
	 */
	public static final int STAGE_UPLOADED = 2;
	
	/**
	 * 状态：时间错误（图片GPS时间错误）
	 */
	public static final int STAGE_TIMEERROR = 9;
	
	/**
	 * 状态：图片文件因为某些原因已丢失
	 */
	public static final int STAGE_FILE_NOT_EXIST = 11;
	
	/**
	 * 状态：表示因某些错误，不能上传
	 */
	public static final int STAGE_ERROR = 10;
	
	/**
	 * 状态：标记该任务为删除状态
	 */
	public static final int STAGE_TASK_DELETE = 10000;
	
	private static final String TAG = "[MultimediaBO]";
	
	public static final String TABLE_NAME = "toPublicReportMedia";
	
	/**
	 * 文件路径，可能是网络路径，也可能是本地路径，具体以getHttpPath()为准
	 */
	private String file = "";
	
	/**
	 * 多媒体的网络路径
	 */
	private String httpPath = null;
	
	/**
	 * 缩略图路径
	 */
	private String httpThumbPath = null;
	
	/**
	 * 多媒体的类型，目前为：图像，声音，视频
	 */
	private int type;
	
	/**
	 * 该多媒体的服务端主键
	 */
	private int mediaID;
	
	/**
	 * 多媒体状态：新建 STAGE_NEW, 已分块压缩 STAGE_PRE_UPLOAD, 传输完毕 STAGE_UPLOADED,
	 * 时间错误 STAGE_TIMEERROR, 程序错误 STAGE_ERROR
	 */
	private int stage;
	
	/**
	 * 总的多媒体分块数量
	 */
	private int totalParts = 1;
	
	/**
	 * 收到服务端确认的已上传到服务端的块数
	 */
	private int uploadedParts;
	
	/**
	 * Package-visible, like mediaTime and mediaName, so classes in this package can set these
	 * without the setters.
	 */
	int reportID;
	
	String mediaTime;
	String mediaName;
	/**
	 * Leaves type at 0, which is TYPE_PHOTO rather than TYPE_DEFAULT, stage at 0 (STAGE_NEW),
	 * totalParts at 1 and uploadedParts at 0.
	 */
	public MultimediaBO(){}
	/**
	 * 
	 * @param file 图片路径
	 * @param type 文件类型
	 * 
	 */
	public MultimediaBO(String file, int type, boolean forInsert) {
		// Sets only file and type; every other field keeps its default, so stage starts as
		// STAGE_NEW.
		this.file = file;
		this.type = type;
	}
	
	/**
	 * Sets only time and name, leaving file at its initial value and type at TYPE_PHOTO.
	 */
	MultimediaBO(String mediaTime, String mediaName){
		this.mediaTime = mediaTime;
		this.mediaName = mediaName;
	}
	public String getMediaTime(){
		return this.mediaTime;
	}
	public void setMediaTime(String mediaTime){
		this.mediaTime = mediaTime;
	}
	public String getMediaName(){
		return this.mediaName;
	}
	public void setMediaName(String mediaName){
		this.mediaName = mediaName;
	}

	/**
	 * 如果是新建的多媒体路径为全路径，如果是已有多媒体，则只为文件名
	 * @return
	 */
	public String getFile() {
		return file;
	}
	
	public void setFile(String file){
		this.file = file;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getMediaID() {
		return mediaID;
	}

	public void setMediaID(int mediaID) {
		this.mediaID = mediaID;
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}
	
	/**
	 * 判断多媒体是否可以删除<br>
	 * 参数：要被删除的多媒体
	 * 如果该多媒体隶属的案件是转报或案件的多媒体队列里存在该多媒体未上传，则不可删除
	 */
	public static boolean canMediaBeDeleted(String mediaFile)
    {
        // Deletion is blocked when any cached report in stage PublicReportBO.STAGE_PRE_UPLOAD, STAGE_UPLOADED or STAGE_ERROR lists a media whose file
        // matches mediaFile, ignoring case. Reports in other stages never block it. mediaFile must
        // not be null.
        ReportRecord reportRecord = new ReportRecord();
        // Each call builds a new ReportRecord and asks it for every cached report, so the answer
        // reflects what it holds at call time.
        List<PublicReportBO> failedReports = reportRecord.getRecords();
        PublicReportBO reportBO; //已经在待办转报中的案件
        boolean canMediaBeDeleted = true;
        // 遍历转报中未上传到服务器端的案件，检查类案件是否含有此多媒体
        for (int i = 0; i < failedReports.size(); i++)
        {
            reportBO = failedReports.get(i);
            if (reportBO.getStage() == PublicReportBO.STAGE_PRE_UPLOAD
                    || reportBO.getStage() == PublicReportBO.STAGE_UPLOADED
                    || reportBO.getStage() == PublicReportBO.STAGE_ERROR )
            {//如果待上传或上报出错
                List<MultimediaBO> allMedias = reportBO.getAllMediaList();
                for (int j = 0; j < allMedias.size(); j++)
                {
                    // Whole-string match ignoring case: IMG_1.JPG matches img_1.jpg, but a full
                    // path never matches a stored bare file name, so mediaFile must use the same
                    // form the report stores.
                    if (mediaFile.equalsIgnoreCase(allMedias.get(j).getFile()))
                    {
                        return false;
                    }
                }
            }
        }
        // This flag is never set false; a blocking match returns early, so reaching here always
        // returns true.
        return canMediaBeDeleted;
    }
	
	/**
	 * 判断多媒体是否可以删除<br>
	 * 参数：被删除多媒体及其所属案件的主键
	 * 如果该多媒体隶属的案件是转报或案件的多媒体队列里存在该多媒体未上传，则不可删除
	 */
	public static boolean canMediaBeDeleted(String uniqueID, String mediaFile)
    {
        // A null or empty ID leaves no cached report to check, so deletion is allowed without any
        // lookup.
        if (uniqueID == null || uniqueID.equals(""))
        {
            return true;
        }
        PublicReportBO publicReportBO;
        ReportRecord reportRecord = new ReportRecord();
        publicReportBO = reportRecord.getRecord(uniqueID);
        // A report not saved yet has no media queued, so deletion is allowed.
        if (publicReportBO == null)
        {
            Logger.warn(TAG, "获取缓存案件失败");
            return true;
        }
        // Reports in any other stage never block deletion; mediaFile must not be null once a
        // blocking-stage report has any media.
        if (publicReportBO.getStage() == PublicReportBO.STAGE_PRE_UPLOAD
                || publicReportBO.getStage() == PublicReportBO.STAGE_UPLOADED
                || publicReportBO.getStage() == PublicReportBO.STAGE_ERROR )
        {//如果待上传或上报出错
            List<MultimediaBO> mediaBOs = publicReportBO.getAllMediaList();
            for (int k = 0; k < mediaBOs.size(); k++)
            {
                if (mediaFile.equalsIgnoreCase(mediaBOs.get(k).getFile()))
                {
                    return  false;
                }
            }
        }
        return true;
    }

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public String getHttpPath() {
		return httpPath;
	}

	public void setHttpPath(String httpPath) {
		this.httpPath = httpPath;
	}

	public String getHttpThumbPath() {
		return httpThumbPath;
	}

	public void setHttpThumbPath(String httpThumbPath) {
		this.httpThumbPath = httpThumbPath;
	}

	public int getTotalParts() {
		return totalParts;
	}

	public void setTotalParts(int totalParts) {
		// totalParts and uploadedParts are stored independently, and nothing here keeps
		// uploadedParts at or below totalParts.
		this.totalParts = totalParts;
	}

	public int getUploadedParts() {
		return uploadedParts;
	}

	public void setUploadedParts(int uploadedParts) {
		this.uploadedParts = uploadedParts;
	}

}
