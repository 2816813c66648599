/*
 * Holds one credit-earning record as plain fields with getters and setters, and has no logic of
 * its own. CreditAddDAO asks the server result for these objects by the name "CreditAddBO". The
 * class is Serializable, so a record can be passed whole between components.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import java.io.Serializable;

/**
 * 积分获取记录BO
 */
public class CreditAddBO implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps records that were serialized earlier readable after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = -7994428959122492713L;
	private int recordId;					// 记录编号
	
	private String telPhone; 				// 手机号码
	private String name; 					// 姓名
    private String activInfo;                // 活动信息
	/**
	 * Points gained by this record, a plain int stored as given with no range check.
	 */
	private int creditChanged; 				// 积分变化
	private String partInTime;  			// 参与时间
	/**
	 * Kept as a String like the other time field, so no date format is enforced here.
	 */
	private String awardMonth;
	
	private int rankID; 

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setTelPhone(String strTelPhone) {
		this.telPhone = strTelPhone;
	}
	
	public String getTelPhone() {
		return telPhone;
	}
	
	public void setName(String strUserName) {
		this.name = strUserName;
	}
	
	public String getName() {
		return name;
	}
	
	public void setActivInfo(String activState) {
		this.activInfo = activState;
	}
	
	public String getActivInfo() {
		return activInfo;
	}
	
	public void setCreditChanged(int integerChg) {
		this.creditChanged = integerChg;
	}
	
	public int getCreditChanged() {
		return creditChanged;
	}
	
	public void setPartInTIme(String inTime) {
		this.partInTime = inTime;
	}
	
	public String getPartInTime() {
		return partInTime;
	}

	public int getRankID() {
		return rankID;
	}

	public void setRankID(int grade) {
		this.rankID = grade;
	}

	public String getAwardMonth() {
		return awardMonth;
	}

	public void setAwardMonth(String awardMonth) {
		this.awardMonth = awardMonth;
	}
	
	
}
