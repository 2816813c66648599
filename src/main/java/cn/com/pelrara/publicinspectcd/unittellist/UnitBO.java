/*
 * Plain bean for one phone-directory unit, with id, name, tel and address as strings and no
 * checks; UnitListAdapter shows 暂无 for an empty tel or address.
 */
package cn.com.pelrara.publicinspectcd.unittellist;

/**
 * 单位电话: one unit of the phone directory.
 */
public class UnitBO {
	private String id;
	private String name;
	private String tel;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
