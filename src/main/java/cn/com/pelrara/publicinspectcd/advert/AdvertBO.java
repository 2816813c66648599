/*
 * Holds one advert record: its text fields, a submission stage and a list of MultimediaBO photos.
 * setMediaPath turns a comma-separated server path list into photo entries with a local file and
 * download links. getMediaNum, getAllMediaList and getMediaSize walk that same list and skip
 * TYPE_DEFAULT entries. getAllMediaList also renumbers the kept entries from 1.
 */
package cn.com.pelrara.publicinspectcd.advert;

import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告业务实体类
 */
public class AdvertBO implements Serializable {
	private static final long serialVersionUID = 7090012097435599580L;
	/**
	 * Values meant for stage; setStage does not check them.
	 */
	public static final int STAGE_NEW = 0;
	public static final int STAGE_PRE_UPLOAD = 1;
	public static final int STAGE_UPLOADED = 2;
	public static final int STAGE_ERROR = 10;

	public final static String MEDIA_PATH = cn.com.pelrara.publicinspectcd.util.constance.Directory.CACHE_PATH.toString();
	/**
	 * Query-string prefix; the server-relative path is appended directly after mediaName=.
	 */
	public final static String HTTP_PREFIX = "product=11&reqType=downloadMedia&mediaName=";
	public final static String THUMB_SUFFIX = ".thumb";

	/**
	 * 广告标识
	 */
	private int id;
	/**
	 * 广告标题
	 */
	private String title;
	/**
	 * 广告内容
	 */
	private String content;
	/** 广告创建时间 */
	private String createTime;
	/**
	 * 发布人
	 */
	private String personName;
	/**
	 * 联系电话
	 */
	private String cellPhone;

	/**
	 * setPhotoList stores the caller's list object itself, so later changes through either
	 * reference are shared.
	 */
	private ArrayList<MultimediaBO> photoList = new ArrayList<MultimediaBO>();
	/**
	 * 加入照片列表次数
	 */
	private int photoAddListCount = 0;
	/**
	 * 提交阶段
	 */
	private int stage;

	public ArrayList<MultimediaBO> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<MultimediaBO> photoList) {
		this.photoList = photoList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	/**
	 * 加入照片列表次数，负数时返回0
	 * 
	 * @return
	 */
	public int getPhotoAddListCount() {
		return (photoAddListCount < 0) ? 0 : photoAddListCount;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	/**
	 * 照片是否存在了
	 * 
	 * @param file
	 * @return
	 */
	public boolean isPhotoInList(String file) {
		// file must be non-null because equals is called on it; entries whose getFile is null
		// simply do not match.
		for (int i = 0; i < photoList.size(); i++) {
			String fileTemp = photoList.get(i).getFile();
			if (file.equals(fileTemp)) {
				return true;
			}
		}
		return false;
	}

	public void setPhotoAddListCount(int photoAddListCount) {
		this.photoAddListCount = photoAddListCount;
	}

	public int getMediaNum() {
		int mediaNum = 0;
		for (MultimediaBO media : photoList) {
			// Entries of type TYPE_DEFAULT are left out here, in getAllMediaList and in getMediaSize.
			if (media.getType() != MultimediaBO.TYPE_DEFAULT) {
				mediaNum++;
			}
		}
		return mediaNum;
	}

	/**
	 * 服务端返回的照片路径
	 * 
	 * @param mediaPath
	 */
	public void setMediaPath(String mediaPath) {
		if (mediaPath == null) {
			return;
		}
		String jpg = "jpg";
		String bmp = "bmp";
		String png = "png";
		int index;
		String suffix;
		String mediaName;
		MultimediaBO multimediaBO;
		// Each call appends without clearing or de-duplicating. For "a/1.jpg,b/2.mp4" only 1.jpg
		// is added, and the suffix test is case-sensitive, so "x.JPG" is skipped.
		String[] pathList = mediaPath.split(",");
		for (String path : pathList) {
			index = path.lastIndexOf(".");
			suffix = path.substring(index + 1);
			mediaName = path.substring(path.lastIndexOf("/") + 1);
			if (suffix.equals(jpg) || suffix.equals(bmp) || suffix.equals(png)) {
				multimediaBO = new MultimediaBO();
				multimediaBO.setType(MultimediaBO.TYPE_PHOTO);
				// For "a/1.jpg" the file is "<storage>/publicinspectcd/cache/a/1.jpg", the thumb link
				// ends in "a/1.jpg.thumb", and the media name is "1.jpg".
				multimediaBO.setFile(MEDIA_PATH + path);
				multimediaBO.setHttpPath(HTTP_PREFIX + path);
				multimediaBO.setHttpThumbPath(HTTP_PREFIX + path + THUMB_SUFFIX);
				multimediaBO.setMediaName(mediaName);
				photoList.add(multimediaBO);
			}
		}
	}

	/**
	 * 获取所有多媒体数据列表
	 * 
	 * @return
	 */
	public ArrayList<MultimediaBO> getAllMediaList() {
		ArrayList<MultimediaBO> allMedias = new ArrayList<MultimediaBO>();
		int mediaid = 1;
		if (photoList != null && photoList.size() > 0) {
			for (MultimediaBO media : photoList) {
				if (media.getType() != MultimediaBO.TYPE_DEFAULT) {
					// The IDs are written into the shared entries in photoList, so the numbering
					// reflects the latest call even though the returned list is new.
					media.setMediaID(mediaid);
					allMedias.add(media);
					mediaid++;
				}
			}
		}
		return allMedias;
	}

	/**
	 * 媒体数据大小
	 * 
	 * @return
	 */
	public String getMediaSize() {
		int mediaSize = 0;
		for (MultimediaBO media : photoList) {
			if (media.getType() != MultimediaBO.TYPE_DEFAULT) {
				File file = new File(media.getFile());
				if (file.exists() && (!file.isDirectory())) {
					// Missing files and directories add nothing; each step casts the running sum
					// back to int.
					mediaSize = (int) (mediaSize + file.length());
				}
			}
		}
		// A fixed 410 is always added, so an empty list reports "410B".
		mediaSize = mediaSize + 410;
		String mediaSizeStr;
		// Integer division truncates, e.g. one 3000-byte photo gives 3410, which is shown as
		// "3KB".
		if (mediaSize >= 1024 * 1024) {
			mediaSizeStr = mediaSize / (1024 * 1024) + "MB";
		} else if (mediaSize >= 1024) {
			mediaSizeStr = mediaSize / 1024 + "KB";
		} else {
			mediaSizeStr = mediaSize + "B";
		}

		return mediaSizeStr;
	}
}
