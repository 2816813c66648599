/*
 * Serializable value object for one comment on a news item: the news id, the comment id, the
 * commenter's name, the publish time as text, the comment content and a like count.
 */
package cn.com.pelrara.publicinspectcd.home;

import java.io.Serializable;

/**
 * 新闻评论
 * 
 **/
public class NewsCommBO implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps instances written with this class layout readable after
	 * recompiling.
	 */
	private static final long serialVersionUID = 8501087003483902626L;
	private int newsId; // 新闻id
    private int newsCommId; // 评论Id
    private String newsCommHumanName; // 评论用户名
    private String publishTime; // 评论时间
    /**
     * Starts at 0 until setGoodCount is called.
     */
    private int goodCount = 0; // 点赞数量 默认为0
    private String newsCommContent; // 评论内容
    
    public void setNewsId(int id)
    {
        newsId = id;
    }
    
    public int getNewsId()
    {
        return newsId;
    }
    
    /**
     * The setter and getter names drop the "news" prefix used by the field newsCommId.
     */
    public void setCommId(int commId)
    {
        newsCommId = commId;
    }
    
    public int getCommId()
    {
        return newsCommId;
    }

    public void setHumanName(String name)
    {
        newsCommHumanName = name;
    }
    
    public String getHumanName()
    {
        return newsCommHumanName;
    }
    
    public void setPublishTime(String time)
    {
        publishTime = time;
    }
    
    public String getPublishTime()
    {
        return publishTime;
    }

    public void setContent(String content)
    {
        newsCommContent = content;
    }
    
    public String getContent()
    {
        return newsCommContent;
    }
    
    public void setGoodCount(int goodCount)
    {
        this.goodCount = goodCount;
    }
    
    public int getGoodCount()
    {
        return goodCount;
    }
    
    
}
