/*
 * Holds one user's profile as a serializable object with a plain getter and setter for each field
 * and no validation. The fields cover login password, district, street and community IDs, social
 * account numbers and login codes, name, phone, sex, age, id, marks, ranking, avatar file details
 * and certificate number. CreditHisListActivity reads getTelPhone from the profile returned by
 * InfoPersonalDAO.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import java.io.Serializable;

public class InfoPersonalBO implements Serializable{
	
	/**
	 * 类型作用：用户个人信息业务逻辑对象
	 */
	private static final long serialVersionUID = -492691485711287095L;
	
	/**
	 * Unlike most string fields, password starts as null.
	 */
	private String password;
	private int districtID = 0;//保存区行政区id
	
	private int streetID = 0;//保存乡镇街道id
	
	/**
	 * Community, like district and street, defaults to 0 until set.
	 */
	private int communityID = 0;
	
	/**
	 * Social account and login-code fields start as empty strings, so their getters return ""
	 * rather than null until set.
	 */
	private String weiBoSinaNum = "";
	private String weiXinNum = "";	
	private String weiBoSinaCode = "";//新浪微博登陆返回Code值
	private String weiBoTencentNum = "";	
	private String weiBoTencentCode = "";//腾讯微博登陆返回Code值	
	private String weiBoSohuNum = "";	
	private String weiBoSohuCode = "";//搜狐微博登陆返回Code值
	private String weiXinCode = "";//腾讯微信登陆返回Code值
	
	private String name = "";
	
	private String telPhone = "";
	private String sex = "";
	private String age= "";
	/**
	 * Id starts at 1, not 0.
	 */
	private int Id = 1;
	
	private int mark = 0;
	private int ranking = 0;
	 
	/**
	 * curMark and excMark default to 0 and are independent of mark and ranking.
	 */
	private int curMark = 0;
	private int excMark = 0;
	
	/**
	 * Avatar file path and name start as null.
	 */
	private String touXiangFilePath;	
	private String touXiangName;
	
	/**
	 * Public, so callers can write it directly as well as through setHeadImgPath; both reach the
	 * same field.
	 */
	public String headImgPath; //头像文件路径
	
	/**
	 * Certificate number defaults to an empty string.
	 */
	private String certificateNo = "";

	
	public int getDistrictID(){
		
		return districtID;
	}
	
	public void setDistrictID(int districtID){
		
		this.districtID =  districtID;
		
	}
	
	public int getStreetID(){
		
		return streetID;
	}
	
	public void setStreetID(int streetID){
		
		this.streetID =  streetID;
		
	}
	
	public int getCommunityID(){
		
		return communityID;
	}
	
	public void setCommunityID(int communityID){
		
		this.communityID =  communityID;
		
	}
	
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Setters store the argument as given, so passing null replaces an empty-string default with
	 * null.
	 */
	public void setWeiBoSinaNum(String WeiBoSinaNum)
	{
		this.weiBoSinaNum = WeiBoSinaNum;
	}
	
	public String getWeiBoSinaNum()
	{
		return weiBoSinaNum;
	}
	
	public void setWeiBoTencentNum(String WeiBoTencentNum)
	{
		this.weiBoTencentNum = WeiBoTencentNum;
	}
	
	public String getWeiBoTencentNum()
	{
		return weiBoTencentNum;
	}
	
	public void setWeiBoSohuNum(String WeiBoSohuNum)
	{
		this.weiBoSohuNum = WeiBoSohuNum;
	}
	
	public String getWeiBoSohuNum()
	{
		return weiBoSohuNum;
	}
	
	public void setWeiXinNum(String WeiXinNum)
	{
		this.weiXinNum = WeiXinNum;
	}
	
	public String getWeiXinNum()
	{
		return weiXinNum;
	}
	
	public void setWeiBoSinaCode(String weiBoSinaCode)
	{
		this.weiBoSinaCode = weiBoSinaCode;
	}
	
	public String getWeiBoSinaCode()
	{
		return weiBoSinaCode;
	}
	
	public void setWeiBoTencentCode(String weiBoTencentCode)
	{
		this.weiBoTencentCode = weiBoTencentCode;
	}
	
	public String getWeiBoTencentCode()
	{
		return weiBoTencentCode;
	}
	
	public void setWeiBoSohuCode(String weiBoSohuCode)
	{
		this.weiBoSohuCode = weiBoSohuCode;
	}
	
	public String getWeiBoSohuCode()
	{
		return weiBoSohuCode;
	}
	
	public void setWeiXinCode(String weiXinCode)
	{
		this.weiXinCode = weiXinCode;
	}
	
	public String getWeiXinCode()
	{
		return weiXinCode;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	public void setTelPhone(String telPhone)
	{
		this.telPhone = telPhone;
	}
	
	public String getTelPhone()
	{
		return telPhone;
	}
	
	public void setSex(String sex)
	{
		this.sex = sex;
	}
	
	public String getSex()
	{
		return sex;
	}
	public void setAge(String age)
	{
		this.age = age;
	}
	
	public String getAge()
	{
		return age;
	}
	
	/**
	 * Overwrites the default id of 1.
	 */
	public void setId(int id)
	{
		this.Id = id;
	}
	
	public int getId()
	{
		return Id;
	}
	
	
	public void setTouXiangFilePath(String filePath)	
	{	
		this.touXiangFilePath = filePath;	
	}	
		
	public String getTouXiangFilePath()	
	{	
		return touXiangFilePath;	
	}

	public void setTouXiangName(String touXiangName)
	{
		this.touXiangName = touXiangName;
	}

	public String getTouXiangName()
	{
		return touXiangName;
	}
	public int getMark() {
		return mark;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	
	
	public void setCurMark(int curMark)
	{
		this.curMark = curMark;
	}
	
	public int getCurMark()
	{
		return this.curMark;
	}
	
	
	/**
	 * Stored separately from curMark; neither setter changes the other field.
	 */
	public void setExcMark(int excMark)
	{
		this.excMark = excMark;
	}
	
	public int getExcMark()
	{
		return this.excMark;
	}
	
	public String getCertificateNo() {
		return certificateNo;
	}

	public void setCertificateNo(String certificateNo) {
		this.certificateNo = certificateNo;
	}

	public String getHeadImgPath() {
		return headImgPath;
	}

	/**
	 * Writes the same public field that callers may also assign directly.
	 */
	public void setHeadImgPath(String headImgPath) {
		this.headImgPath = headImgPath;
	}
	
}
