/*
 * Plain holder for one answer record of a survey: the survey, question and option it belongs to,
 * who answered and when, whether the option was selected, a count and free text. SurveyResultBO
 * has the same fields, but this class does not implement Serializable. Every field starts at 0 or
 * null and changes only through its setter.
 */
package cn.com.pelrara.publicinspectcd.survey;

/**
 * 功能：调查结果对象
 */
public class SurveyResult {
    /**
     * 调查ＩＤ
     */
    private int mSurveyID;
    /**
     * 结果ＩＤ
     */
    private int mResultID;

    /**
     * 问题ＩＤ
     */
    private int mQuestionID;
    /**
     * 调查人标识
     */
    private String mHuman;
    /**
     * 选项ＩＤ
     */
    private int mItemID;
    /**
     * 调查时间
     */
    private String mCreateTime;
    /**
     * 是否选中
     */
    private int mIsSelected;
    /**
     * 调查人数
     */
    private int mCount;
    /**
     * 调查内容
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
     * The time is stored as the given string; nothing here parses it or checks its format.
     */
    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public int getIsSelected() {
        return mIsSelected;
    }

    /**
     * An int flag rather than a boolean; this class puts no limit on its values.
     */
    public void setIsSelected(int mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Any value is accepted, including negatives; nothing here relates it to other records.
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
