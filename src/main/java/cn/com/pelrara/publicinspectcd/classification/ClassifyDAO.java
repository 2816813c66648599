/*
 * String keys stored on function entries; the classification screen compares an entry's key with
 * these to choose what a tap opens.
 */
package cn.com.pelrara.publicinspectcd.classification;

public class ClassifyDAO {
	
	public static final String CLASSIFY_SHAGNBAO   = "cf_shangbao";
	public static final String CLASSIFY_ZIXUN   = "cf_zixun";
	public static final String CLASSIFY_TOUSU   = "cf_tousu";
	public static final String CLASSIFY_ANJIAN   = "cf_anjian";
	
	
	public static final String CLASSIFY_PM   = "cf_pm";  //PM2.5
	public static final String CLASSIFY_WEBVIEW   = "cf_webview";
	
	public static final String CLASSIFY_CONTINUE   = "cf_jixu";

}
