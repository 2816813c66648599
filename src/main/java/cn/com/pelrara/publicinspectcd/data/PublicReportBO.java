/*
 * Holds one public report with its reporter, location, review and feedback fields, and three lists
 * of MultimediaBO attachments sorted by file suffix. The report can be a report, complaint or
 * inquiry, chosen by typeID. setMediaPath turns a comma-separated path string into photo, sound
 * and video entries, each with a local file path and an HTTP path. The counting, size and success
 * methods then walk those lists, mostly skipping entries of type TYPE_DEFAULT. saveRecord numbers
 * the attachments through saveOrUpdateMultimedias and writes the report and its attachments as one
 * JSON object. That object is DES-encrypted and stored in the current city's report folder, in a
 * file named after uniqueID.
 */
package cn.com.pelrara.publicinspectcd.data;

import android.os.Environment;

import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.DES;
import cn.com.pelrara.publicinspectcd.util.FileUtil;
import cn.com.pelrara.publicinspectcd.util.config.SysConfig;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;
import cn.com.pelrara.publicinspectcd.util.constance.Format;

import java.io.File;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicReportBO implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 8318862555587106655L;
	private static final String TAG = "[PublicReportBO]";

	int reportID; // 上报ID
	String content;// 内容
	int typeID; // 类型
	String personName; // 姓名
	String cellPhone = ""; // 电话
	String certificateNO = ""; // 证件号码
	int stateID;// 状态
	double latitude;// 纬度
	double longitude; // 经度
	String reportTime;// 时间
	String checkOpinion; // 执法人员意见
	int checkHumanID; // 审核人ID
	String checkTime; // 审核时间
	int isFeedback; // 是否给予反馈，0-否，1-是
	String feedbackContent; // 反馈内容
	String feedbackHuman; // 反馈人
	String feedbackTime; // 反馈时间
	int recID; // 案件ID
	String anJianName; // 案件名称
	String anjianAddr; // 案件地址
	String mediaPath; // 多媒体路径
	/**
	 * Set by the no-argument constructor and by PublicReportBO(true). saveRecord writes it into
	 * every JSON object and uses it as the file name, so it must be set before saving.
	 */
	String uniqueID;// 本地唯一ID
	int index;

	private String lastUpdateTime; // 最近更新时间

	/**
	 * The three add-list counters are only stored and read back here. Their getters clamp negative
	 * values to 0.
	 */
	private int photoAddListCount = 0;
	private int soundAddListCount = 0;
	private int videoAddListCount = 0;
	/**
	 * These totals are plain holders filled through their setters; nothing in this class computes
	 * them.
	 */
	private int totalNum = 0; // 总数
	private int totalBackNum = 0; // 回复总数
	private int reportNum = 0; // 上报数量
	private int suggestNum = 0; // 投诉数量
	private int adviceNum = 0; // 咨询数量

	/**
	 * setMediaPath fills these lists by appending without clearing, so calling it twice with the
	 * same string doubles every entry.
	 */
	private ArrayList<MultimediaBO> photoList = new ArrayList<MultimediaBO>();
	private ArrayList<MultimediaBO> soundList = new ArrayList<MultimediaBO>();
	private ArrayList<MultimediaBO> videoList = new ArrayList<MultimediaBO>();
	private ArrayList<MultimediaBO> allMediaList = new ArrayList<MultimediaBO>();

	public int getHasEvaluated() {
		return hasEvaluated;
	}

	public void setHasEvaluated(int hasEvaluated) {
		this.hasEvaluated = hasEvaluated;
	}

	private int hasEvaluated; // 1表示已经评论过了，0表示还未评论

	public static final int STAGE_NEW = 0; // 新建
	/**
	 * Report stages use these constants.
	 */
	public static final int STAGE_PRE_UPLOAD = 1;
	public static final int STAGE_UPLOADED = 2; // 全部发送完成
	public static final int STAGE_ERROR = 10; // 错误

	public static final int ALL_TYPEID = 0; // 全部
	public static final int REPORT_TYPEID = 1; // 上报
	public static final int SUGGEST_TYPEID = 2; // 投诉
	public static final int ADVICE_TYPEID = 3; // 咨询
	public static final int CHECK_TYPEID = 4; // 稽核
	// 案件状态
	public static final int SUSPENDING_STATEID = 1; // 待处理
	public static final int HANDLING_STATEID = 2; // 处理中
	public static final int SOLVED_STATEID = 3; // 已处理
	public static final int DONOTHING_STATEID = 9; // 不处理
	// 类型名称
	public static final String FAILED_STATE_NAME = "提交失败";
	public static final String REPORT_TYPE_NAME = "上报";
	public static final String SUGGEST_TYPE_NAME = "投诉";
	public static final String ADVICE_TYPE_NAME = "咨询";
	public static final String SUSPENDING_STATE_NAME = "待处理";
	public static final String HANDLING_STATE_NAME = "处理中";
	public static final String SOLVED_STATE_NAME = "已处理";
	public static final String DONOTHING_STATE_NAME = "不需处理";

	/**
	 * Fixed once, when the class loads, from Directory.CACHE_PATH. setMediaPath prepends it to
	 * every relative media entry.
	 */
	public static final String MEDIA_PATH = Directory.CACHE_PATH.toString();
	public static final String THUMB_SUFFIX = ".thumb";
	/**
	 * setMediaPath appends each relative media entry to this fragment as it stands, without
	 * URL-encoding it.
	 */
	public static final String HTTP_PREFIX = "product=11&reqType=downloadMedia&mediaName=";

	// 反馈
	public static final int FAILED_INVALID = 0; // 失败原因，无效
	public static final int FEEDBACK_NO = 0; // 否
	public static final int FEEDBACK_YES = 1; // 是
	/**
	 * failed and isSending are not written by saveRecord, so they exist only on the object and in
	 * its Java serialization.
	 */
	private boolean failed = false;

	private boolean isSending = false;// 是否是正在发送的状态
	private int needDelete = 0; // 是否查询时需要删除的举报
	/**
	 * saveRecord overwrites this with the current month, 1 to 12, adding one because Date.getMonth
	 * is zero-based. A value given through setMonth is lost at the next save.
	 */
	private int month = 0;

	// 区县
	private String district;
	// 社区/街道
	private String street;

	// 案件主类型 ID
	private String mainTypeID;

	// 案件子类型 ID
	private String subTypeID;

	// 事件类型 ID
	private String eventTypeID;

	// 描述
	String desc;

	// 核查结果
	private int verifyID = 0;

	// 任务编号
	private String taskNum;
	
	// 结案奖励
	private float awardMoney;

	// 创建时间，用于生成uniqueID
	private Date createTime = new Date();

	/**
	 * With newUniqueID false, uniqueID stays null until setUniqueID is called. With true it builds
	 * the same kind of ID as the no-argument constructor.
	 */
	public PublicReportBO(boolean newUniqueID) {
		if (newUniqueID) {
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyMMddHHmmss");
			String timeString = simpleDate.format(createTime);
			Random rand = new Random(); // 生成随机数
			int random = rand.nextInt(10000);
			uniqueID = timeString + String.format("%04d", random);
		}
	}

	/**
	 * The ID is the creation time as yyMMddHHmmss (12 digits) followed by a random number from 0
	 * to 9999, zero-padded to 4 digits. For example, random 42 gives the suffix 0042, for 16
	 * characters in all. Objects built in the same second share the first 12 digits and differ
	 * only in the random part.
	 */
	public PublicReportBO() {
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyMMddHHmmss");
		String timeString = simpleDate.format(createTime);
		Random rand = new Random(); // 生成随机数
		int random = rand.nextInt(10000);
		uniqueID = timeString + String.format("%04d", random);
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String name) {
		this.personName = name;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String phone) {
		this.cellPhone = phone;
	}

	public int getStateID() {
		return stateID;
	}

	public void setStateID(int stateID) {
		this.stateID = stateID;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getReportTime() {
		return reportTime;
	}

	public void setReportTime(String time) {
		this.reportTime = time;
	}

	public String getCheckOpinion() {
		return checkOpinion;
	}

	public void setCheckOpinion(String checkOpinion) {
		this.checkOpinion = checkOpinion;
	}

	public int getCheckHumanID() {
		return checkHumanID;
	}

	public void setCheckHumanID(int checkHumanID) {
		this.checkHumanID = checkHumanID;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public int getIsFeedback() {
		return isFeedback;
	}

	public void setIsFeedback(int isFeedback) {
		this.isFeedback = isFeedback;
	}

	public String getFeedbackContent() {
		return feedbackContent;
	}

	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public String getFeedbackHumanID() {
		return feedbackHuman;
	}

	public void setFeedbackHumanID(String feedbackHuman) {
		this.feedbackHuman = feedbackHuman;
	}

	public String getFeedbackTime() {
		return feedbackTime;
	}

	public void setFeedbackTime(String time) {
		this.feedbackTime = time;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public int getRecID() {
		return recID;
	}

	public String getAnJianName() {
		return anJianName;
	}

	public void setAnJianName(String anJianName) {
		this.anJianName = anJianName;
	}

	public String getAnjianAddr() {
		return anjianAddr;
	}

	public void setAnjianAddr(String anjianAddr) {
		this.anjianAddr = anjianAddr;
	}

	public void setRecID(int recID) {
		this.recID = recID;
	}

	public int getPhotoAddListCount() {
		// A negative stored count reads as 0, but the field itself keeps the negative value.
		if (photoAddListCount < 0) {
			return 0;
		} else {
			return photoAddListCount;
		}
	}

	public void setPhotoAddListCount(int photoAddListCount) {
		this.photoAddListCount = photoAddListCount;
	}

	public int getSoundAddListCount() {
		if (soundAddListCount < 0) {
			return 0;
		} else {
			return soundAddListCount;
		}
	}

	public void setSoundAddListCount(int soundAddListCount) {
		this.soundAddListCount = soundAddListCount;
	}

	public int getVideoAddListCount() {
		if (videoAddListCount < 0) {
			return 0;
		} else {
			return videoAddListCount;
		}
	}

	public void setVideoAddListCount(int videoAddListCount) {
		this.videoAddListCount = videoAddListCount;
	}

	public ArrayList<MultimediaBO> getPhotoList() {
		return photoList;
	}

	public ArrayList<MultimediaBO> getSoundList() {
		return soundList;
	}

	public ArrayList<MultimediaBO> getVideoList() {
		return videoList;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	/**
	 * Compares against MultimediaBO.getFile, which for entries built by setMediaPath is MEDIA_PATH
	 * plus the relative path. Callers must therefore pass the full local path, and a null argument
	 * throws NullPointerException. The scan stops at the first match.
	 */
	public boolean isPhotoInList(String photoPath) {
		boolean isIn = false;

		for (int i = 0; i < photoList.size(); i++) {
			if (photoPath.equals(photoList.get(i).getFile())) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	/**
	 * Same linear lookup as isPhotoInList, over soundList.
	 */
	public boolean isSoundInList(String soundPath) {
		boolean isIn = false;

		for (int i = 0; i < soundList.size(); i++) {
			if (soundPath.equals(soundList.get(i).getFile())) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	/**
	 * Same linear lookup as isPhotoInList, over videoList.
	 */
	public boolean isVideoInList(String videoPath) {
		boolean isIn = false;

		for (int i = 0; i < videoList.size(); i++) {
			if (videoPath.equals(videoList.get(i).getFile())) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	// 设置多媒体路径
	public void setMediaPath(String path) {
		// A null path leaves the lists unchanged. This method never sets the mediaPath field; only
		// setMediaPathStr does, and that field is what saveRecord writes.
		if (path != null) {
			String suffixPhoto1 = "jpg";
			String suffixPhoto2 = "bmp";
			String suffixPhoto3 = "png";
			String suffixSound1 = "amr";
			String suffixSound2 = "mp3";
			String suffixVideo1 = "mp4";
			String suffixVideo2 = "3gp";

			// Each comma-separated entry is classified by the text after its last dot. The
			// comparisons are case-sensitive, so "a.JPG" and unknown suffixes add no entry. An
			// entry without a dot uses the whole string as its suffix.
			String mediaNames[] = path.split(",");
			for (String string : mediaNames) {
				int dotIndex = string.lastIndexOf(".");
				String suffix = string.substring(dotIndex + 1);
				// For the entry "a/b.jpg" this gives the media name "b.jpg", the local file
				// "<storage>/publicinspectcd/cache/a/b.jpg", and the HTTP path HTTP_PREFIX +
				// "a/b.jpg".
				String mediaName = string.substring(string.lastIndexOf("/") + 1);

				if (suffix.equals(suffixPhoto1) || suffix.equals(suffixPhoto2) || suffix.equals(suffixPhoto3)) {
					// 照片
					MultimediaBO temp = new MultimediaBO();
					// Type codes are TYPE_PHOTO for photo, TYPE_SOUND for sound and TYPE_VIDEO for video. Only photos get a
					// thumbnail path.
					temp.setType(MultimediaBO.TYPE_PHOTO);
					String localPath = string;
					// The local file is MEDIA_PATH joined directly to the entry, while the HTTP
					// paths keep the entry relative, so one relative path addresses both copies.
					localPath = MEDIA_PATH + localPath;

					temp.setFile(localPath);
					temp.setHttpPath(HTTP_PREFIX + string);
					// The thumbnail URL is the media URL with THUMB_SUFFIX appended, so "a/b.jpg"
					// gives HTTP_PREFIX + "a/b.jpg.thumb".
					temp.setHttpThumbPath(HTTP_PREFIX + string + THUMB_SUFFIX);
					temp.setMediaName(mediaName);

					photoList.add(temp);
				} else if (suffix.equals(suffixSound1) || suffix.equals(suffixSound2)) {
					// 声音
					MultimediaBO temp = new MultimediaBO();
					temp.setType(MultimediaBO.TYPE_SOUND);
					String localPath = string;
					localPath = MEDIA_PATH + localPath;

					temp.setFile(localPath);
					temp.setHttpPath(HTTP_PREFIX + string);
					temp.setMediaName(mediaName);

					soundList.add(temp);
				} else if (suffix.equals(suffixVideo1) || suffix.endsWith(suffixVideo2)) {
					// 视频
					MultimediaBO temp = new MultimediaBO();
					temp.setType(MultimediaBO.TYPE_VIDEO);
					String localPath = string;
					localPath = MEDIA_PATH + localPath;

					temp.setFile(localPath);
					temp.setHttpPath(HTTP_PREFIX + string);
					temp.setMediaName(mediaName);

					videoList.add(temp);
				}
			}
		}
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getTotalBackNum() {
		return totalBackNum;
	}

	public void setTotalBackNum(int totalBackNum) {
		this.totalBackNum = totalBackNum;
	}

	public int getReportNum() {
		return reportNum;
	}

	public void setReportNum(int reportNum) {
		this.reportNum = reportNum;
	}

	public int getSuggestNum() {
		return suggestNum;
	}

	public void setSuggestNum(int suggestNum) {
		this.suggestNum = suggestNum;
	}

	public int getAdviceNum() {
		return adviceNum;
	}

	public void setAdviceNum(int adviceNum) {
		this.adviceNum = adviceNum;
	}

	// 找出没有找到的媒体信息
	public int getMissMediaCount() {
		// Counts attachments that are not yet uploaded and whose local file no longer exists;
		// uploaded entries are never checked. Photos and sounds count whatever their type, but
		// videos of TYPE_DEFAULT are left out.
		int count = 0;

		for (MultimediaBO temp1 : photoList) {
			if (temp1.getStage() != MultimediaBO.STAGE_UPLOADED) {
				// 未上传完成的多媒体，检查本地文件是否存在
				File temp = new File(temp1.getFile());
				if (!temp.exists()) {
					count++;
				}
			}
		}

		for (MultimediaBO temp1 : videoList) {
			if (temp1.getStage() != MultimediaBO.STAGE_UPLOADED) {
				File temp = new File(temp1.getFile());
				if (!temp.exists()) {
					if (temp1.getType() != MultimediaBO.TYPE_DEFAULT) {
						count++;
					}
				}
			}
		}

		for (MultimediaBO temp1 : soundList) {
			if (temp1.getStage() != MultimediaBO.STAGE_UPLOADED) {
				File temp = new File(temp1.getFile());
				if (!temp.exists()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The annotation covers the one-argument URLEncoder.encode, which is deprecated and encodes
	 * with the platform default charset.
	 */
	@SuppressWarnings("deprecation")
	// 按顺序给多媒体编号并设置上报ID和文件名
	public void saveOrUpdateMultimedias(int reportIDInt, String uniqueIDInt) {
		// IDs run in one sequence starting at 1: photos first, then sounds, then non-default
		// videos. With 2 photos, 1 sound and 1 video they get 1, 2, 3 and 4. This order matches
		// getAllMediaList, so IDs ascend in saveRecord's media array. Each media name is replaced
		// by the URL-encoded file name, so "my pic.jpg" becomes "my+pic.jpg".
		int index = 0;

		for (MultimediaBO temp1 : photoList) {
			index++;
			temp1.setMediaID(index);
			temp1.setReportID(reportIDInt);
			File f = new File(temp1.getFile());
			temp1.setMediaName(URLEncoder.encode(f.getName()));
		}

		for (MultimediaBO temp1 : soundList) {
			index++;
			temp1.setMediaID(index);
			temp1.setReportID(reportIDInt);
			File f = new File(temp1.getFile());
			temp1.setMediaName(URLEncoder.encode(f.getName()));
		}

		for (MultimediaBO temp1 : videoList) {
			// A TYPE_DEFAULT video keeps its previous media ID, report ID and media name.
			if (temp1.getType() != MultimediaBO.TYPE_DEFAULT) {// 类型TYPE_DEFAULT不编号
				index++;
				temp1.setMediaID(index);
				temp1.setReportID(reportIDInt);
				File f = new File(temp1.getFile());
				temp1.setMediaName(URLEncoder.encode(f.getName()));
			}
		}
	}

	// 多媒体数量（不含类型TYPE_DEFAULT）
	public int getMediaNum() {
		// Counts entries of all three lists whose type is not TYPE_DEFAULT, whether or not their
		// files exist.
		int count = 0;

		for (MultimediaBO temp1 : photoList) {
			if (temp1.getType() != MultimediaBO.TYPE_DEFAULT) {
				count++;
			}
		}

		for (MultimediaBO temp1 : videoList) {
			if (temp1.getType() != MultimediaBO.TYPE_DEFAULT) {
				count++;
			}
		}

		for (MultimediaBO temp1 : soundList) {
			if (temp1.getType() != MultimediaBO.TYPE_DEFAULT) {
				count++;
			}
		}
		return count;
	}

	public String getMediaSize() {
		String temp;
		// Totals in bytes the lengths of existing, non-directory files of non-default entries; a
		// missing file adds nothing.
		int size = 0;

		for (MultimediaBO temp1 : photoList) {
			if (temp1.getType() != MultimediaBO.TYPE_DEFAULT) {
				File file = new File(temp1.getFile());
				if (file.exists() && !file.isDirectory()) {
					size += file.length();
				}
			}
		}

		for (MultimediaBO temp1 : videoList) {
			if (temp1.getType() != MultimediaBO.TYPE_DEFAULT) {
				File file = new File(temp1.getFile());
				if (file.exists() && !file.isDirectory()) {
					size += file.length();
				}
			}
		}

		for (MultimediaBO temp1 : soundList) {
			if (temp1.getType() != MultimediaBO.TYPE_DEFAULT) {
				File file = new File(temp1.getFile());
				if (file.exists() && !file.isDirectory()) {
					size += file.length();
				}
			}
		}

		// 固定附加410字节
		size += 410;
		
		// 下面将byte转化为kb或者其他单位
		if (size >= 1024 * 1024) {
			// After the fixed 410 bytes, units step by 1024 using integer division. With no files
			// the result is "410B". Files of 2,000 bytes give 2,410 and "2KB". Files of 1,572,864
			// bytes give 1,573,274 and "1MB", because the fraction is dropped.
			temp = size / (1024 * 1024) + "MB";
		} else if (size >= 1024) {
			temp = size / 1024 + "KB";
		} else {
			temp = size+"B";
		}
		return temp;
	}

	/**
	 * Holds one of the STAGE_ constants. saveRecord stores it, and reportSuccess requires
	 * STAGE_UPLOADED.
	 */
	private int stage;

	// 判别是否上报信息媒体信息都已经传送成功
	public boolean reportSuccess() {
		// True only when the report itself is STAGE_UPLOADED and every attachment not of
		// TYPE_DEFAULT is also uploaded. With no attachments, the report stage alone decides. Here
		// TYPE_DEFAULT entries are skipped in all three lists, unlike getMissMediaCount.
		if (stage == STAGE_UPLOADED) {
			for (MultimediaBO temp1 : photoList) {
				if (temp1.getType() != MultimediaBO.TYPE_DEFAULT && temp1.getStage() != MultimediaBO.STAGE_UPLOADED) {
					return false;
				}
			}

			for (MultimediaBO temp1 : videoList) {
				if (temp1.getType() != MultimediaBO.TYPE_DEFAULT && temp1.getStage() != MultimediaBO.STAGE_UPLOADED) {
					return false;
				}
			}

			for (MultimediaBO temp1 : soundList) {
				if (temp1.getType() != MultimediaBO.TYPE_DEFAULT && temp1.getStage() != MultimediaBO.STAGE_UPLOADED) {
					return false;
				}
			}

			return true;
		} else {
			return false;
		}
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	/**
	 * 将本地数据保存成JSON格式到SD卡上
	 * 
	 * @return
	 */
	public boolean saveRecord() {
		// Returns false only on a JSON error or when external storage is not mounted.
		boolean bRet = true;
		SimpleDateFormat dateformat = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
		// 存放的JSON对象
		JSONObject JsonAll = new JSONObject();
		// report对象
		JSONArray reportObject = new JSONArray();
		// 临时的JSONObject，用于添加记录到JSONArray
		JSONObject temp = new JSONObject();
		try {
			// These key names, including the spelling "lontitude", make up the stored file format,
			// so renaming one changes what gets written.
			temp.put("uniqueid", uniqueID);
			temp.put("reportid", reportID);
			temp.put("typeid", typeID);
			temp.put("stateid", stateID);
			// Null strings are written as "" because JSONObject.put with a null value removes the
			// key instead of storing it.
			temp.put("content", content == null ? "" : content);
			temp.put("personname", personName == null ? "" : personName);
			temp.put("cellphone", cellPhone == null ? "" : cellPhone);
			temp.put("latitude", latitude);
			temp.put("lontitude", longitude);
			// reporttime, lastupdatetime and each media createtime come from the clock at save
			// time, not from the reportTime or lastUpdateTime fields, so every save refreshes
			// them.
			temp.put("reporttime", dateformat.format(new Date()));
			temp.put("isfeedback", isFeedback);
			temp.put("checkopinion", checkOpinion == null ? "" : checkOpinion);
			temp.put("checkhumanid", checkHumanID);
			temp.put("checktime", checkTime == null ? "" : checkTime);
			temp.put("feedbackcontent", feedbackContent == null ? "" : feedbackContent);
			temp.put("feedbackhuman", feedbackHuman == null ? "" : feedbackHuman);
			temp.put("feedbacktime", feedbackTime == null ? "" : feedbackTime);
			temp.put("recid", recID);
			temp.put("lastupdatetime", dateformat.format(new Date()));
			temp.put("stage", stage);
			// Side effect: the month field is updated here, before it is stored.
			month = new Date().getMonth() + 1;
			temp.put("month", this.month);
			temp.put("needDelete", needDelete);

			temp.put("district", district == null ? "" : district);
			temp.put("street", street == null ? "" : street);
			temp.put("mediaPath", mediaPath == null ? "" : mediaPath);
			temp.put("taskNum", taskNum == null ? "" : taskNum);
			temp.put("anjianAddr", anjianAddr == null ? "" : anjianAddr);
			temp.put("desc", desc == null ? "" : desc);
			temp.put("eventTypeID", eventTypeID == null ? "" : eventTypeID);
			temp.put("mainTypeID", mainTypeID == null ? "" : mainTypeID);
			temp.put("subTypeID", subTypeID == null ? "" : subTypeID);
			temp.put("verifyID", verifyID);
			temp.put("certificateNO", certificateNO == null ? "" : certificateNO);
			// Fields not put above, such as anJianName, awardMoney, hasEvaluated and index, are
			// not part of the saved record.
			reportObject.put(temp);
		} catch (JSONException e) {
			e.printStackTrace();
			bRet = false;
			return bRet;
		}

		// 扩展的保存多媒体内容的数据
		// 按照顺序给多媒体编号
		saveOrUpdateMultimedias(reportID, uniqueID);
		// saveOrUpdateMultimedias has just renumbered and renamed every attachment, so the IDs and
		// names written below come from that pass. A media object whose put throws is still added,
		// holding whatever keys it had received.
		JSONArray mediaObject = new JSONArray();
		// 存放到mediaObject中去
		ArrayList<MultimediaBO> allMediaList = getAllMediaList();
		if (allMediaList != null && allMediaList.size() > 0) {
			for (MultimediaBO aMedia : allMediaList) {
				JSONObject tempMedia = new JSONObject();
				try {
					tempMedia.put("uniqueid", uniqueID);
					tempMedia.put("reportid", aMedia.getReportID());
					tempMedia.put("stage", aMedia.getStage());
					tempMedia.put("mediaid", aMedia.getMediaID());
					tempMedia.put("medianame", aMedia.getMediaName());
					tempMedia.put("mediatype", aMedia.getType());
					tempMedia.put("mediapath", aMedia.getFile());
					tempMedia.put("createtime", dateformat.format(new Date()));
					tempMedia.put("TotalParts", aMedia.getTotalParts());
					tempMedia.put("UploadedParts", aMedia.getUploadedParts());
					tempMedia.put("stage", aMedia.getStage());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mediaObject.put(tempMedia);
			}
		}

		try {
			JsonAll.put("report", reportObject);
			JsonAll.put("media", mediaObject);
		} catch (JSONException e) {
			e.printStackTrace();
			bRet = false;
			return bRet;
		}

		// 写入到文件中
		String storageState = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state leads to a write. Any other state, such as a read-only
		// mount, returns false without touching files.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			// 存在sdcard
			// 文件夹：Dir + 城市
			// 文件名：uniqueid+.json
			String filepath = Directory.FILE_REPORT + SysConfig.getNowcitycode() + File.separator + uniqueID + ".json";

			// 如果文件夹不存在，就去新建一个
			File demo = new File(Directory.FILE_REPORT.toString());
			// The report folder and the city subfolder are each created one level at a time with
			// mkdir, and mkdirs on the file's parent covers any level still missing. The city code
			// is read from SysConfig at save time, so after a city change the record goes to a
			// different folder.
			if (!demo.exists()) {
				demo.mkdir();
			}

			demo = new File((Directory.FILE_REPORT + SysConfig.getNowcitycode()).toString());
			if (!demo.exists()) {
				demo.mkdir();
			}

			// 保存到文件中
			File dest = new File(filepath);
			// An existing file for the same uniqueID is deleted first, so the new write starts
			// from no file.
			if (dest.exists()) {
				dest.delete(); // delete file
			}

			// 再次确认下文件夹是否存在
			File parent = dest.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}

			String str = JsonAll.toString();
			// JSONObject.toString can write "/" as "\/". This regex turns every such pair back
			// into a plain slash before encryption.
			str = str.replaceAll("\\\\/", "/");// 去掉json中转义的斜杠
			// 写入到文件时加上DES加密
			DES secret = new DES(1);
			try {
				str = secret.encrypt(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getBytes uses the platform default charset.
			byte[] result = str.getBytes();

			// 在SD卡上创建文件并保存文件
			FileUtil.save2File(result, filepath);
		} else {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * 作用：合并图片、视频、语音列表
	 * 
	 * @return
	 */
	public ArrayList<MultimediaBO> getAllMediaList() {
		// Builds a new list on every call, in the order photos, sounds, then videos not of
		// TYPE_DEFAULT. It holds the same MultimediaBO objects, so changes to an element show in
		// the source lists, but adding to or removing from the returned list does not.
		ArrayList<MultimediaBO> temp = new ArrayList<MultimediaBO>();

		if (photoList != null && photoList.size() > 0) {
			temp.addAll(photoList);
		}

		if (soundList != null && soundList.size() > 0) {
			temp.addAll(soundList);
		}

		if (videoList != null && videoList.size() > 0) {
			for (MultimediaBO videoVo : videoList) {
				if (videoVo.getType() != MultimediaBO.TYPE_DEFAULT) { // 类型TYPE_DEFAULT不加入总列表
					temp.add(videoVo);
				}
			}

		}

		return temp;
	}

	public int getNeedDelete() {
		return needDelete;
	}

	public void setNeedDelete(int needDelete) {
		this.needDelete = needDelete;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getMainTypeID() {
		return mainTypeID;
	}

	public void setMainTypeID(String mainTypeID) {
		this.mainTypeID = mainTypeID;
	}

	public String getSubTypeID() {
		return subTypeID;
	}

	public void setSubTypeID(String subTypeID) {
		this.subTypeID = subTypeID;
	}

	public String getEventTypeID() {
		return eventTypeID;
	}

	public void setEventTypeID(String eventTypeID) {
		this.eventTypeID = eventTypeID;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getVerifyID() {
		return verifyID;
	}

	public void setVerifyID(int verifyID) {
		this.verifyID = verifyID;
	}

	/**
	 * Stores the raw string only; unlike setMediaPath, it builds no attachment entries.
	 */
	public void setMediaPathStr(String mediaPathStr) {
		this.mediaPath = mediaPathStr;
	}

	public String getMediaPathStr() {
		return mediaPath;
	}

	public String getTaskNum() {
		return taskNum;
	}

	public void setTaskNum(String taskNum) {
		this.taskNum = taskNum;
	}

	public String getCertificateNO() {
		return certificateNO;
	}

	public void setCertificateNO(String certificateNO) {
		this.certificateNO = certificateNO;
	}

	public String getExtendIn() {
		return extendIn;
	}

	public void setExtendIn(String extendIn) {
		this.extendIn = extendIn;
	}

	public float getAwardMoney() {
		return awardMoney;
	}

	public void setAwardMoney(float awardMoney) {
		this.awardMoney = awardMoney;
	}

	/**
	 * Not written by saveRecord; kept only in memory and in Java serialization of the object.
	 */
	String extendIn; // 扩展信息

}
