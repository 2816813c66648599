/*
 * Holds one 办事流程 record: the id and name of its main type and sub type, plus its own id, name and
 * content. It is Serializable with a fixed serialVersionUID, so the record can be written into and
 * read from serialized forms such as Bundle extras.
 */
package cn.com.pelrara.publicinspectcd.workguide;

import java.io.Serializable;

/**
 * 办事流程: one process of a work-guide sub type.
 */
public class WorkProcessBO implements Serializable {
	private static final long serialVersionUID = 1L;

	private int mainTypeID;
	private int subTypeID;
	private String mainTypeName;
	private String subTypeName;
	private int id;
	private String name;
	private String content;

	public void setMainTypeID(int mainTypeID) {
		this.mainTypeID = mainTypeID;
	}

	public void setSubTypeID(int subTypeID) {
		this.subTypeID = subTypeID;
	}

	public void setMainTypeName(String mainTypeName) {
		this.mainTypeName = mainTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
