/*
 * Holds one survey question as a serializable bean: its question and survey IDs, name, order,
 * type, display and action flags, plus the options that belong to it. The type field is meant to
 * hold one of the four TYPE_ constants. The option list is created in the constructor and has no
 * setter, so callers add options through getItemList.
 */
package cn.com.pelrara.publicinspectcd.survey;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能：调查问题对象
 */
public class SurveyQuestionBO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized questions readable as long as this number is
     * unchanged.
     */
    private static final long serialVersionUID = -3400872826380639545L;
    /**
     *　类型数量
     */
    public static final int TYPE_COUNT = 0; //选项数量
    /**
     *　类型单选
     */
    public static final int TYPE_SINGLE_SELECT = 1; //单选
    /**
     *　类型多选
     */
    public static final int TYPE_MULTI_SELECT = 2;//多选
    /**
     *　类型内容
     */
    public static final int TYPE_CONTENT = 3; //内容
    /**
     *　问题ＩＤ
     */
    private int mQuestionID;
    /**
     *　调查ＩＤ
     */
    private int mSurveyID;
    /**
     *　问题名称
     */
    private String mQuestionName;
    /**
     *　问题排序
     */
    private int mQuestionOrder;
    /**
     *　问题类型
     */
    private int mQuestionType;
    /**
     *　是否显示问题
     */
    private int mIsDisplay;
    /**
     *　活动标记
     */
    private int mActionFlag;
    /**
     *　选项列表
     */
    private ArrayList<SurveyItemBO> mItemList;

    public SurveyQuestionBO() {
        // Creating the list here means getItemList does not return null for questions built with
        // new.
        mItemList = new ArrayList<SurveyItemBO>();
    }

    public int getQuestionID() {
        return mQuestionID;
    }

    public void setQuestionID(int mQuestionID) {
        this.mQuestionID = mQuestionID;
    }

    public int getSurveyID() {
        return mSurveyID;
    }

    public void setSurveyID(int mSurveyID) {
        this.mSurveyID = mSurveyID;
    }

    public String getQuestionName() {
        return mQuestionName;
    }

    public void setQuestionName(String mQuestionName) {
        this.mQuestionName = mQuestionName;
    }

    public int getQuestionType() {
        return mQuestionType;
    }

    public void setQuestionType(int mQuestionType) {
        this.mQuestionType = mQuestionType;
    }

    public int getIsDisplay() {
        return mIsDisplay;
    }

    public void setIsDisplay(int mIsDisplay) {
        this.mIsDisplay = mIsDisplay;
    }

    /**
     * Returns the live list, not a copy, so adding or removing options through it changes this
     * question.
     */
    public ArrayList<SurveyItemBO> getItemList() {
        return mItemList;
    }

    public int getActionFlag() {
        return mActionFlag;
    }

    public void setActionFlag(int mActionFlag) {
        this.mActionFlag = mActionFlag;
    }

    public int getQuestionOrder() {
        return mQuestionOrder;
    }

    public void setQuestionOrder(int mQuestionOrder) {
        this.mQuestionOrder = mQuestionOrder;
    }

}
