/*
 * Serializable record of one survey answer. SurveyResultDataSAXHandler fills its result ID,
 * answerer, selected flag, count, content and time from a row's RID, CP, ISS, C, CON and CT
 * elements, and attaches it to the result list of the SurveyItemBO for that row's option. That
 * handler never sets the survey or question ID, so those stay 0 for records it builds.
 */
package cn.com.pelrara.publicinspectcd.survey;

import java.io.Serializable;

/**
 * 功能：调查表结果对象
 */
public class SurveyResultBO implements Serializable {
    /**
     * A fixed serialVersionUID of 1 keeps serialized records readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 调查表ID
     */
    private int mSurveyID;
    /**
     * 调查表结果ID
     */
    private int mResultID;
    /**
     * 调查问题ID
     */
    private int mQuestionID;
    /**
     *　调查人
     */
    private String mHuman;
    /**
     *　选项ID
     */
    private int mItemID;
    /**
     *　调查时间
     */
    private String mCreateTime;
    /**
     *　是否被选
     */
    private int mIsSelected;
    /**
     *　当前调查结果数量
     */
    private int mCount;
    /**
     *　结果内容
     */
    private String mContent;

    public int getResultID() {
        return mResultID;
    }

    public void setResultID(int mResultID) {
        this.mResultID = mResultID;
    }

    public String getHuman() {
        return mHuman;
    }

    public void setHuman(String mHuman) {
        this.mHuman = mHuman;
    }

    public int getItemID() {
        return mItemID;
    }

    public void setItemID(int mItemID) {
        this.mItemID = mItemID;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    /**
     * The handler passes the CT text unchanged apart from removing one trailing newline.
     */
    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public int getIsSelected() {
        return mIsSelected;
    }

    /**
     * The handler fills this from ISS with TypeConvert.parseInt given 0 as its second argument.
     */
    public void setIsSelected(int mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Filled from the C element the same way, with 0 as the second argument to
     * TypeConvert.parseInt.
     */
    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public int getSurveyID() {
        return mSurveyID;
    }

    public void setSurveyID(int surveyID) {
        this.mSurveyID = surveyID;
    }

    public int getQuestionID() {
        return mQuestionID;
    }

    public void setQuestionID(int mQuestionID) {
        this.mQuestionID = mQuestionID;
    }

}
