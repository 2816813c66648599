/*
 * Mutable bean for one website or service entry, filled through setters; the list adapter reads
 * its name and address.
 */
package cn.com.pelrara.publicinspectcd.website;

/**
 * 官方网站/便民服务条目（getPublicOfficialDataList 的一行）.
 */
public class WebsiteBO
{
	private int id;
	private int rowIndex;
	/** 显示名称 */
	private String name;
	/** 地址：http 链接，或相对 cn.com.pelrara.publicinspectcd 的类名 */
	private String address;
	private boolean view;

	public WebsiteBO()
	{
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getRowIndex()
	{
		return rowIndex;
	}

	public void setRowIndex(int rowIndex)
	{
		this.rowIndex = rowIndex;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public boolean isView()
	{
		return view;
	}

	public void setView(boolean view)
	{
		this.view = view;
	}
}
