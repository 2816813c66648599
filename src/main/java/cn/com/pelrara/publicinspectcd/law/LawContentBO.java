/*
 * Holds one row of law content: article, clause and item codes with their text, plus the law item,
 * type and level ids. It is filled through setters or the full constructor. Equality and hashing
 * rest on lawItemID alone.
 */
package cn.com.pelrara.publicinspectcd.law;

/**
 * @ClassName LawContentBO
 * @Description 法规内容
 */
public class LawContentBO
{
	private int lawItemID;
	private int lawTypeID;
	private String articleCode;
	private String articleContent;
	private String clauseCode;
	private String clauseContent;
	private String itemCode;
	private String itemContent;
	private int lawLevelID;

	public int getLawItemID()
	{
		return lawItemID;
	}

	public void setLawItemID(int lawItemID)
	{
		this.lawItemID = lawItemID;
	}

	public int getLawTypeID()
	{
		return lawTypeID;
	}

	public void setLawTypeID(int _lawTypeID)
	{
		this.lawTypeID = _lawTypeID;
	}

	public String getArticleCode()
	{
		return articleCode;
	}

	public void setArticleCode(String articleCode)
	{
		this.articleCode = articleCode;
	}

	public String getArticleContent()
	{
		return articleContent;
	}

	public void setArticleContent(String articleContent)
	{
		this.articleContent = articleContent;
	}

	public String getClauseCode()
	{
		return clauseCode;
	}

	public void setClauseCode(String clauseCode)
	{
		this.clauseCode = clauseCode;
	}

	public String getClauseContent()
	{
		return clauseContent;
	}

	public void setClauseContent(String clauseContent)
	{
		this.clauseContent = clauseContent;
	}

	public String getItemCode()
	{
		return itemCode;
	}

	public void setItemCode(String itemCode)
	{
		this.itemCode = itemCode;
	}

	public String getItemContent()
	{
		return itemContent;
	}

	public void setItemContent(String itemContent)
	{
		this.itemContent = itemContent;
	}

	public int getLawLevelID()
	{
		return lawLevelID;
	}

	public void setLawLevelID(int lawLevelID)
	{
		this.lawLevelID = lawLevelID;
	}

	/**
	 * Leaves the ints at 0 and the strings null until the setters run.
	 */
	public LawContentBO()
	{
	}

	public LawContentBO(int lawItemID, int lawTypeID, String articleCode, String articleContent, String clauseCode,
			String clauseContent, String itemCode, String itemContent, int lawLevelID)
	{
		this.lawItemID = lawItemID;
		this.lawTypeID = lawTypeID;
		this.articleCode = articleCode;
		this.articleContent = articleContent;
		this.clauseCode = clauseCode;
		this.clauseContent = clauseContent;
		this.itemCode = itemCode;
		this.itemContent = itemContent;
		this.lawLevelID = lawLevelID;
	}

	/**
	 * Two objects with the same lawItemID are equal even when every other field differs; null or
	 * another type gives false.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean result = false;
		if (o != null)
		{
			if (o == this)
			{
				result = true;
			}
			else if (o instanceof LawContentBO)
			{
				result = lawItemID == ((LawContentBO) o).getLawItemID();
			}
		}
		return result;
	}

	/**
	 * Hashes the decimal string of lawItemID, so equal objects share a hash as equals requires;
	 * lawItemID 12 hashes as "12".hashCode().
	 */
	@Override
	public int hashCode()
	{
		return (lawItemID + "").hashCode();
	}

	/**
	 * Only the item and type ids appear; the code and text fields are left out.
	 */
	@Override
	public String toString()
	{
		return "[LawItem]:" + "[lawItemID]:" + lawItemID + "[lawTypeID]:" + lawTypeID;
	}

}
