/*
 * Holds one public user for the points ranking: account and profile fields, accumulated and
 * current points, rank, and district, street and community ids. The package-visible fields can be
 * read directly by classes in the same package, while the private ones go only through accessors.
 * Some fields, such as gender, grade and lastLoginTime, have only a setter here.
 */
package cn.com.pelrara.publicinspectcd.home;

/**
 * 公众用户（积分排行）. Fields are package-visible because UserDAO and the adapters read them directly.
 */
public class UserBO {
	int userID;
	String userName;
	String gender;
	String password;
	String cellPhone;
	String lastLoginTime;
	/**
	 * clientVer and imei have no accessors, so only code in this package can read or set them.
	 */
	String clientVer;
	/** 累计积分 */
	int mark;
	/**
	 * grade and gender can be set from anywhere but read only from inside this package, since
	 * neither has a getter.
	 */
	int grade;
	String imei;
	String headImgPath;
	String createTime;
	String remark;
	/** 当前积分 */
	private int curMark;
	/** 排名 */
	private int pos;
	/** 服务器上的用户总数（分页用） */
	private int index;
	private String certificateNo;
	private int districtID;
	private int streetID;
	private int communityID;
	private String age;

	/**
	 * Every int field starts at 0 and every String at null until it is set.
	 */
	public UserBO() {
	}

	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getCellPhone() {
		return cellPhone;
	}
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public int getMark() {
		return mark;
	}
	public void setMark(int mark) {
		this.mark = mark;
	}
	public void setGrade(int grade) {
		this.grade = grade;
	}
	public String getHeadImgPath() {
		return headImgPath;
	}
	public void setHeadImgPath(String headImgPath) {
		this.headImgPath = headImgPath;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getCurMark() {
		return curMark;
	}
	public void setCurMark(int curMark) {
		this.curMark = curMark;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getCertificateNo() {
		return certificateNo;
	}
	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}
	public int getDistrictID() {
		return districtID;
	}
	public void setDistrictID(int districtID) {
		this.districtID = districtID;
	}
	public int getStreetID() {
		return streetID;
	}
	public void setStreetID(int streetID) {
		this.streetID = streetID;
	}
	public int getCommunityID() {
		return communityID;
	}
	public void setCommunityID(int communityID) {
		this.communityID = communityID;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
}
