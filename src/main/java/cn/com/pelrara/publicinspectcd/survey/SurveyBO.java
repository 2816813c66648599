/*
 * Serializable value object for one entry of the public survey list, filled from server results
 * with plain getters and setters. Besides the survey fields, it carries a total record count that
 * `SurveyDAO` sets only on the first entry of a returned page, and an optional list of questions.
 */
package cn.com.pelrara.publicinspectcd.survey;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 调查列表相关 
 *
 */

public class SurveyBO implements Serializable{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;
	/**
	 * mSurveyID 调查ID
	 * */
	private int mSurveyID;
	/**
	 * mSurveyTitle 调查标题
	 * */
	private String mSurveyTitle;
	/**
	 * mSurveyName 调查名称
	 * */
	private String mSurveyName;
	/**
	 * mSurveyDesc 调查描述
	 * */
	private String mSurveyDesc;
	/**
	 * mCityCode 城市编码
	 * */
	private int mCityCode;
	/**
	 * mIsDisplay 显示标志
	 * */
	private int mIsDisplay;
	/**
	 * mCreateHuman 创建人
	 * */
	private String mCreateHuman;
	/**
	 * mCreateTime 创建时间
	 * */
	private String mCreateTime;
	/**
	 * mStartTime 起始时间
	 * */
	private String mStartTime;
	/**
	 * mEndTime 结束时间
	 * */
	private String mEndTime;
	/**
	 * mHumanNum 调查人数
	 * */
	private int mHumanNum;
	/**
	 * Starts as null and stays null until `setQuestionList` is called; the item class's list, by
	 * contrast, starts empty.
	 */
	private ArrayList<SurveyQuestionBO> mQuestionList;
	/** 总记录数**/
	private int mCount;
	/** 客户端本地动作标识**/
	private int mActionFlag;
	public int getSurveyID() {
		return mSurveyID;
	}
	public void setSurveyID(int surveyID) {
		mSurveyID = surveyID;
	}
	public String getSurveyTitle() {
		return mSurveyTitle;
	}
	public void setSurveyTitle(String surveyTitle) {
		mSurveyTitle = surveyTitle;
	}
	public String getSurveyName() {
		return mSurveyName;
	}
	public void setSurveyName(String surveyName) {
		mSurveyName = surveyName;
	}
	public String getSurveyDesc() {
		return mSurveyDesc;
	}
	public void setSurveyDesc(String surveyDesc) {
		mSurveyDesc = surveyDesc;
	}
	public int getCityCode() {
		return mCityCode;
	}
	public void setCityCode(int cityCode) {
		mCityCode = cityCode;
	}
	public int getIsDisplay() {
		return mIsDisplay;
	}
	public void setIsDisplay(int isDisplay) {
		mIsDisplay = isDisplay;
	}
	public String getCreateHuman() {
		return mCreateHuman;
	}
	public void setCreateHuman(String createHuman) {
		mCreateHuman = createHuman;
	}
	public String getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(String createTime) {
		mCreateTime = createTime;
	}
	public String getStartTime() {
		return mStartTime;
	}
	public void setStartTime(String startTime) {
		mStartTime = startTime;
	}
	public String getEndTime() {
		return mEndTime;
	}
	public void setEndTime(String endTime) {
		mEndTime = endTime;
	}
	public int getHumanNum() {
		return mHumanNum;
	}
	public void setHumanNum(int humanNum) {
		mHumanNum = humanNum;
	}
	public ArrayList<SurveyQuestionBO> getQuestionList() {
		return mQuestionList;
	}
	public void setQuestionList(ArrayList<SurveyQuestionBO> questionList) {
		mQuestionList = questionList;
	}
	/**
	 * Only the first survey in a list returned by `SurveyDAO.getPublicSurveyList` gets this value,
	 * taken from the server's error description; the others keep 0.
	 */
	public int getCount() {
		return mCount;
	}
	public void setCount(int count) {
		mCount = count;
	}
	public int getActionFlag() {
		return mActionFlag;
	}
	public void setActionFlag(int actionFlag) {
		mActionFlag = actionFlag;
	}

}
