/*
 * Plain holder for one user's participation in a survey: a record ID, the survey ID, a creation
 * time kept as a string, a remark and the user's unique identifier. It has only getters and
 * setters, and every field stays 0 or null until set.
 */
package cn.com.pelrara.publicinspectcd.survey;

/**
 * 功能：调查表已参与的用户对象信息
 */
public class SurveyUserBO {
    /**
     * ID
     */
    private int mID;
    /**
     * 调查ID
     */
    private int mSurveyID;
    /**
     * 创建时间
     */
    private String mCreateTime;
    /**
     * 备注
     */
    private String mRemark;
    /**
     * 用户标识
     */
    private String mUniqueID;

    public int getID() {
        return mID;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public int getSurveyID() {
        return mSurveyID;
    }

    public void setSurveyID(int mSurveyID) {
        this.mSurveyID = mSurveyID;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    /**
     * The time is kept as the given string, with no parsing or format check.
     */
    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    public String getUniqueID() {
        return mUniqueID;
    }

    /**
     * Any value is accepted, including null; nothing here checks that an identifier is unique.
     */
    public void setUniqueID(String mUniqueID) {
        this.mUniqueID = mUniqueID;
    }

}
