/*
 * Holds one public point of interest: a type code, name, coordinates, contact and description
 * text, timestamps and a comma-separated media path string. Because it extends OverlayItem, it can
 * also be drawn as a map marker. Most members are plain getters and setters. setLastUpdateTime
 * keeps only a ten-character prefix, and makeMutiMediaBo turns mediaPath into MultimediaBO photo
 * entries, each with a download request string, a thumbnail request string and a local cache path.
 */
package cn.com.pelrara.publicinspectcd.data;

import cn.com.pelrara.publicinspectcd.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspectcd.util.constance.Directory;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众视角中的POI 1:公共厕所,2:公共停车位,3:公共垃圾桶,4:案件
 */
public class PublicPOIBO extends OverlayItem {
	/**
	 * Request query that each media path is appended to directly after mediaName= to form its
	 * download string.
	 */
	public static final String HTTP_PREFIX = "product=11&reqType=downloadMedia&mediaName=";
	/**
	 * Appended after the media path to request the thumbnail instead of the full image.
	 */
	public static final String THUMB_SUFFIX = ".thumb";
	private String POIID;
	private String POIName;
	private int POIType;
	private double latitude;
	private double longitude;
	// 只有停车位，先存地址
	private String address;
	private String simpleDesp;
	private String detailDesp;
	private String belongTO;
	private String phoneNum;
	private String mediaPath;
	// 不可见字段
	private String createTime;

	private String lastUpdateTime;
	private String POITypeName;
	// 媒体列表
	private List<MultimediaBO> photoLists;
	//非案件POI，如果是公共厕所则，进一步区分 男性，女性，混合
	private int toiletType=0;

	public int getToiletType() {
		return toiletType;
	}

	public void setToiletType(int toiletType) {
		this.toiletType = toiletType;
	}

	public PublicPOIBO() {
		// Places the item at GeoPoint(-1, -1) with empty title and snippet; setLatitude and
		// setLongitude only change the fields and never move this point.
		super(new GeoPoint(-1, -1), "", "");
	}

	public PublicPOIBO(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	public String getPOIID() {
		return POIID;
	}

	public void setPOIID(String pOIID) {
		POIID = pOIID;
	}

	public String getPOIName() {
		return POIName;
	}

	public void setPOIName(String pOIName) {
		POIName = pOIName;
	}

	public int getPOIType() {
		return POIType;
	}

	public void setPOIType(int pOIType) {
		POIType = pOIType;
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getSimpleDesp() {
		return simpleDesp;
	}

	public void setSimpleDesp(String simpleDesp) {
		this.simpleDesp = simpleDesp;
	}

	public String getDetailDesp() {
		return detailDesp;
	}

	public void setDetailDesp(String detailDesp) {
		this.detailDesp = detailDesp;
	}

	public String getBelongTO() {
		return belongTO;
	}

	public void setBelongTO(String belongTO) {
		this.belongTO = belongTO;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		// Keeps characters 0 to 9, so a 19-character value is cut to its first 10; null and
		// shorter values are stored unchanged.
		if (lastUpdateTime != null && lastUpdateTime.length() >= 10)
			this.lastUpdateTime = lastUpdateTime.substring(0, 10);
		else
			this.lastUpdateTime = lastUpdateTime;
	}

	public String getPOITypeName() {
		return POITypeName;
	}

	public void setPOITypeName(String pOITypeName) {
		POITypeName = pOITypeName;
	}

	public List<MultimediaBO> getPhotoLists() {
		return photoLists;
	}

	public void setPhotoLists(List<MultimediaBO> photoLists) {
		this.photoLists = photoLists;
	}

	// 构建多媒体,公共厕所，停车位，垃圾桶
	public void makeMutiMediaBo() {
		// Only types 1, 2 and 3 build a list, and mediaPath must be non-null for them because
		// split is called on it directly; any other type leaves photoLists as it was.
		if (getPOIType() == 1 || getPOIType() == 2 || getPOIType() == 3) {
			List<MultimediaBO> mediaList = new ArrayList<MultimediaBO>();
			String[] mediaArrzy = getMediaPath().split(",");
			for (int i = 0; i < mediaArrzy.length; i++) {
				// Skips empty segments, such as the one between two adjacent commas.
				if (mediaArrzy[i] == null || mediaArrzy[i].equals(""))
					continue;
				MultimediaBO media = new MultimediaBO();
				media.setType(MultimediaBO.TYPE_PHOTO);
				String mediaEntry = mediaArrzy[i];
				String tempPath;
				try {
					// Each run of backslashes becomes one slash, then runs of two or more slashes
					// collapse to one, so x\\y//z becomes x/y/z.
					tempPath = mediaEntry.replaceAll("\\\\{1,}", "/").replaceAll("\\/{2,}", "/");
				} catch (Exception e) {
					tempPath = mediaArrzy[i];
				}
				media.setHttpPath(HTTP_PREFIX + tempPath);
				media.setHttpThumbPath(HTTP_PREFIX + tempPath + THUMB_SUFFIX);
				// The cache directory and the cleaned path are joined as they are, with no
				// separator added between them.
				String localPath = Directory.CACHE_PATH + tempPath;
				media.setFile(localPath);
				media.setMediaName(tempPath);
				mediaList.add(media);
			}
			// Replaces any earlier list rather than adding to it.
			photoLists = mediaList;
		}
	}
}
