/*
 * Holds the local table name and the ordered column names for stored news comments.
 */
package cn.com.pelrara.publicinspectcd.home;

/**
 * 新闻评论本地数据处理类
 * 
 **/
public class NewsCommDAO
{
    private static String TAG = "[NewsCommDAO]";
    private static String TABLE_NAME = "toPublicNewsComm";

    public static final String[] COLS_Comm = new String[]
    { "newsCommid", "newsid", "newsCommHumanName", "publishTime", "newsCommContent", "goodCount" };
    

}
