/*
 * Holds one credit-exchange record: what was exchanged, how many and in what unit, the credit
 * used, the state and the times. CreditExchangedAdapter and CreditExcDetailActivity read these
 * records. The list screen passes a whole record to the detail screen as an Intent extra, which is
 * why the class is Serializable.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import java.io.Serializable;

/**
 * 积分兑换记录BO
 */
public class CreditDelBO implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps the serialized record that travels in an Intent compatible
	 * between sender and receiver.
	 */
	private static final long serialVersionUID = -3063319285019622114L;
	private int recordId;					// 记录编号
	
	private String telPhone; 				// 手机号码
	/**
	 * Read and written through getUserName and setUserName, not through methods named after the
	 * field.
	 */
	private String name; 					// 姓名
	private String exchangedTypeName; 				// 类型
    private int exchangedCount;               // 数量
	/**
	 * Read and written through getExchangedUnit and setExchangedUnit.
	 */
	private String exchangedTypeUnit;  			// 单位
	
	private String exchangedTime;
	private String state;
	private String changeTime;
	/**
	 * Credits spent on the exchange. Both the list row and the detail screen display it.
	 */
	private int useCredit;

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
	
	public void setUserName(String strUserName) {
		this.name = strUserName;
	}
	
	public String getUserName() {
		return name;
	}
	
	public void setExchangedTypeName(String typeName) {
		this.exchangedTypeName = typeName;
	}
	
	public String getExchangedTypeName() {
		return exchangedTypeName;
	}
	
	public void setExchangedCount(int nCount) {
		this.exchangedCount = nCount;
	}
	
	public int getExchangedCount() {
		return exchangedCount;
	}
	
	public void setExchangedUnit(String nUnit) {
		this.exchangedTypeUnit = nUnit;
	}
	
	public String getExchangedUnit() {
		return exchangedTypeUnit;
	}

	public void setUseCredit(int integerChg) {
		this.useCredit = integerChg;
	}
	
	public int getUseCredit() {
		return useCredit;
	}
	
	public void setExchangedTime(String excTime) {
		this.exchangedTime = excTime;
	}
	
	public String getExchangedTime() {
		return exchangedTime;
	}
	
	public void setState(String _state) {
		this.state = _state;
	}
	
	public String getState() {
		return state;
	}
	
	public void setChangeTime(String _changeTime) {
		this.changeTime = _changeTime;
	}
	
	public String getChangeTime() {
		return changeTime;
	}
	
}
