/*
 * Serializable share payload built once through its constructor. The lists are kept by reference,
 * so later changes the caller makes to them show through the getters.
 */
package cn.com.pelrara.publicinspectcd.share;

import java.io.Serializable;
import java.util.ArrayList;

/** 分享内容：本地图片路径与其网络地址（按下标成对）、标题、描述. */
public class ShareBO implements Serializable
{
    /**
     * Fixed version id, so serialized payloads keep matching this class.
     */
    private static final long serialVersionUID = 1L;

    private ArrayList<String> picList;
    private ArrayList<String> picHttpList;
    private String title;
    private String desc;
    private String extra;

    public ShareBO(ArrayList<String> picList, ArrayList<String> picHttpList, String title, String desc, String extra)
    {
        this.picList = picList;
        this.picHttpList = picHttpList;
        this.title = title;
        this.desc = desc;
        this.extra = extra;
    }

    public ArrayList<String> getPicList()
    {
        return picList;
    }

    public ArrayList<String> getPicHttpList()
    {
        return picHttpList;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDesc()
    {
        return desc;
    }
}
