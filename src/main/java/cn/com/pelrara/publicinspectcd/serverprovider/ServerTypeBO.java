/*
 * Serializable bean for one service type row, holding main and sub type ids and names plus a
 * separate typeID, all stored without checks.
 */
package cn.com.pelrara.publicinspectcd.serverprovider;

import java.io.Serializable;

/**
 * 服务类型: a main type (subTypeID 0) or one of its sub types.
 */
public class ServerTypeBO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int mainTypeID;
	/**
	 * ServerTypeListAdapter shows the sub type name only when this is above 0 and that name is
	 * non-empty.
	 */
	private int subTypeID;
	private String mainTypeName;
	private String subTypeName;
	private int typeID;

	public int getMainTypeID() {
		return mainTypeID;
	}

	public void setMainTypeID(int mainTypeID) {
		this.mainTypeID = mainTypeID;
	}

	public int getSubTypeID() {
		return subTypeID;
	}

	public void setSubTypeID(int subTypeID) {
		this.subTypeID = subTypeID;
	}

	public String getMainTypeName() {
		return mainTypeName;
	}

	public void setMainTypeName(String mainTypeName) {
		this.mainTypeName = mainTypeName;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public int getTypeID() {
		return typeID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
}
