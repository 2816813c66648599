/*
 * Serializable holder for one home news item, with its id, text, time, image path, counts, pinned
 * flag, link and advise flag. The read and like counts prefer the values that
 * HomeNewsDAO.getNewsTimes() holds for this newsId over the ones stored by the setters.
 */
package cn.com.pelrara.publicinspectcd.home;

import cn.com.pelrara.publicinspectcd.util.Logger;

import java.io.Serializable;

public class HomeNewsBO implements Serializable {
	private static final long serialVersionUID = -7448101910229855730L;
	
    private static String TAG="[HomeNewsBO]";
	private int newsId=0;
	private String title="";
	private String content="";
	private String createTime="";
	private String ImagePath="";
	private int goodCount=0;
	private int readCount=0;
	private int isDing=0;
	/**
	 * This field is static, so one value is shared by all instances rather than kept per item.
	 */
	public static String SERVER_DATE="";
	private String url;
	private int isAdvise;
	
	public void setNewsId(int newsId){
		this.newsId=newsId;
	}
	/**
	 * Returns newsId, the same key that is used for the HomeNewsDAO lookups.
	 */
	public int getViewsId(){
		return newsId;
	}
	public void setTitle(String title){
		this.title=title;
	}
	public String getTitle(){
		return title;
	}
	public void setContent(String content){
		this.content=content;
	}
	public String getContent(){
		return content;
	}
	public void setCreateTime(String createTime){
		this.createTime=createTime;
	}	
	public String getCreateTime(){
		return createTime;
	}	
	public void setImagePath(String imagePath){
		this.ImagePath=imagePath;
	}	
	public String getImagePath(){
		return ImagePath;
	}
	public void setGoodCount(int goodCount){
		this.goodCount=goodCount;
	}
	public int getGoodCount(){
		// The lookup runs on every call, so a count recorded in HomeNewsDAO overrides goodCount
		// even after setGoodCount.
		HomeNewsDAO.NewsTimesPair temp=HomeNewsDAO.getNewsTimes().get(newsId);
		if(temp!=null){
			return temp.getZanTimes();
		}
		return goodCount;
	}
	public void setReadCount(int readCount){
		this.readCount=readCount;
	}
	public int getReadCount(){
		HomeNewsDAO.NewsTimesPair temp=HomeNewsDAO.getNewsTimes().get(newsId);
		if(temp!=null){
			return temp.getScanTimes();
		}
		return readCount;
	}
	public void setNewsDing(int isDing){
		this.isDing=isDing;
	}
	public int getNewsDing(){
		return isDing;
	}
	
	public static String getImageName(String imagePath){
		// Returns null when the path has no "//" or the text from one past the match has no dot.
		// For example, "x//y.png" gives pi 1 and returns "/y.png".
		int pi = imagePath.lastIndexOf("//");
		if(pi!=-1){
			try {
				String name= imagePath.substring(pi + 1);
				if(name.contains(".")){
					return name;
				}
			} catch (Exception e) {
				Logger.error(TAG, "getImageName", e);
			}
		}
		return null;
	}
	public int getIsAdvise() {
		return isAdvise;
	}
	public void setIsAdvise(int isAdvise) {
		this.isAdvise = isAdvise;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
