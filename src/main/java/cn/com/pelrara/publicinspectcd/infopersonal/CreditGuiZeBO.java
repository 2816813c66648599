/*
 * Holds one credit-exchange rule as plain fields with getters and setters: an id, a type name, a
 * unit name and the credits the rule needs.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import java.io.Serializable;

/**
 * 积分兑换规则BO
 */
public class CreditGuiZeBO implements Serializable {
	
	private static final long serialVersionUID = -6868949436976162125L;
	private int guiZeId;					// 规则编号
	
	private String typeName;
	private String unitName;
	/**
	 * Credits required, stored as given by setNeedMark with no range check.
	 */
	private int needMark;
	
	public void setGuiZeId(int recordId) {
		this.guiZeId = recordId;
	}

	public int getGuiZeId() {
		return guiZeId;
	}

	public void setTypeName(String strTypeName) {
		this.typeName = strTypeName;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public void setUnitName(String strUnitName) {
		this.unitName = strUnitName;
	}
	
	public String getUnitName() {
		return unitName;
	}
	
	public void setNeedMark(int integerChg) {
		this.needMark = integerChg;
	}
	
	public int getNeedMark() {
		return needMark;
	}
	
}
