/*
 * Plain bean for one downloadable update item, with getters and setters and no checks.
 */
package cn.com.pelrara.publicinspectcd.update;

/**
 * @ClassName UpdateItemBO
 * @Description 可下载的更新项（apk、sql、data、map）
 */
public class UpdateItemBO
{
	private int ID;
	private String name;
	/**
	 * Kept as text, so any comparison of versions is up to the caller.
	 */
	private String version;
	/** apk、sql、data、map */
	private String type;
	/** 相对服务器地址的文件路径 */
	private String url;
	private String remark;
	private String installPath;
	/** 大小（KB） */
	private int size;
	/** 1：强制更新 */
	private int isForce;

	public int getID()
	{
		return ID;
	}

	public void setID(int iD)
	{
		ID = iD;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getInstallPath()
	{
		return installPath;
	}

	public void setInstallPath(String installPath)
	{
		this.installPath = installPath;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public int getIsForce()
	{
		return isForce;
	}

	public void setIsForce(int isForce)
	{
		this.isForce = isForce;
	}
}
