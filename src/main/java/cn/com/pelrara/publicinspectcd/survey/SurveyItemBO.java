/*
 * Serializable value object for one answer item of a survey question, with plain getters and
 * setters. It holds the item's IDs, text, order and count, a selection flag, free text content,
 * and a list of result objects.
 */
package cn.com.pelrara.publicinspectcd.survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 调查选项相关
 * 
 */

public class SurveyItemBO implements Serializable {

	/**
	 * Changing this value makes previously serialized items fail to deserialize.
	 */
	private static final long serialVersionUID = 7732703522494355487L;
	/**
	 * mQuestionID 问题ID
	 * */
	private int mQuestionID;
	/**
	 * mItemID 选项ID
	 * */
	private int mItemID;
	/**
	 * mSurveyID 调查ID
	 * */
	private int mSurveyID;
	/**
	 * mItemName 选项内容
	 * */
	private String mItemName;
	/**
	 * mItemOrder 选项顺序
	 * */
	private int mItemOrder;
	/**
	 * mNum 选择人数
	 * */
	private int mNum;
	/**
	 * Starts at 0 until `setIsChoosed` is called.
	 */
	private int isChoosed = 0;
	/**
	 * Starts as an empty string; `SurveyInfoDataSAXHandler` overwrites it with the text of an `IR`
	 * element.
	 */
	private String content = "";
	/**
	 * Starts as an empty list, so `getResultList` is never null unless `setResultList(null)` is
	 * called.
	 */
	private List<SurveyResultBO> mResultList = new ArrayList<SurveyResultBO>();

	public int getItemID() {
		return mItemID;
	}

	public void setItemID(int itemID) {
		mItemID = itemID;
	}

	public int getQuestionID() {
		return mQuestionID;
	}

	public void setQuestionID(int questionID) {
		mQuestionID = questionID;
	}

	public int getSurveyID() {
		return mSurveyID;
	}

	public void setSurveyID(int surveyID) {
		mSurveyID = surveyID;
	}

	public String getItemName() {
		return mItemName;
	}

	public void setItemName(String itemName) {
		mItemName = itemName;
	}

	public int getItemOrder() {
		return mItemOrder;
	}

	public void setItemOrder(int itemOrder) {
		mItemOrder = itemOrder;
	}

	public int getNum() {
		return mNum;
	}

	public void setNum(int num) {
		mNum = num;
	}

	public int getIsChoosed() {
		return isChoosed;
	}

	public void setIsChoosed(int isChoosed) {
		this.isChoosed = isChoosed;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<SurveyResultBO> getResultList() {
		return mResultList;
	}

	public void setResultList(List<SurveyResultBO> resultList) {
		mResultList = resultList;
	}
}
