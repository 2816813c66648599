/*
 * Holds one node of the law tree: id, parent id, name and code, whether it is a category, and its
 * level. It also holds list state for showing the tree: leaf, expanded, visible and the search hit
 * count. The six-argument constructor sets the identity fields and leaves leaf, expanded and
 * visible false and the hit count 0.
 */
package cn.com.pelrara.publicinspectcd.law;

import java.io.Serializable;

/**
 * @ClassName LawItemBO
 * @Description 法律法规树的一个节点：1-4级为目录（LawDicType），5级为条文（LawDicItem）
 */
public class LawItemBO implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String id;
	private String parentId;
	private String name;
	private String code;
	/** true：目录节点；false：条文 */
	private boolean category;
	private int level;
	private boolean leaf;
	private boolean expanded;
	private boolean visible;
	/** 搜索时命中的条文数 */
	private int searchChildCount;

	/**
	 * Leaves every field null, false or 0 for the setters to fill.
	 */
	public LawItemBO()
	{
	}

	public LawItemBO(String id, String parentId, String name, String code, boolean category, int level)
	{
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.code = code;
		this.category = category;
		this.level = level;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getParentId()
	{
		return parentId;
	}

	public void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * No getter exists for this flag, so it can be written through this class but not read.
	 */
	public void setCategory(boolean category)
	{
		this.category = category;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public boolean isLeaf()
	{
		return leaf;
	}

	public void setLeaf(boolean leaf)
	{
		this.leaf = leaf;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public int getSearchChildCount()
	{
		return searchChildCount;
	}

	public void setSearchChildCount(int searchChildCount)
	{
		this.searchChildCount = searchChildCount;
	}
}
