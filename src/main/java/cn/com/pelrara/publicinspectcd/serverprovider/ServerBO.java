/*
 * Serializable bean for one service provider: its main and sub type ids and names, its own id,
 * name, tel and content, and a contact person's id, name and tel. Values are stored as given, with
 * no checks. Because it is Serializable, an instance can travel in an Intent extra or a Bundle.
 */
package cn.com.pelrara.publicinspectcd.serverprovider;

import java.io.Serializable;

/**
 * 服务项目: one service provider of a sub type.
 */
public class ServerBO implements Serializable {
	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int mainTypeID;
	private int subTypeID;
	private String mainTypeName;
	private String subTypeName;
	private int id;
	private String name;
	private String tel;
	private String content;
	private int contactPersonID;
	private String contactPersonName;
	private String contactPersonTel;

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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContactPersonID(int contactPersonID) {
		this.contactPersonID = contactPersonID;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public String getContactPersonTel() {
		return contactPersonTel;
	}

	public void setContactPersonTel(String contactPersonTel) {
		this.contactPersonTel = contactPersonTel;
	}
}
