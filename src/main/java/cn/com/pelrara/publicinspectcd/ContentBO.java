/*
 * Holds one content entry as a serializable bean of nine string fields: its ids, city code,
 * display and content names, type, layout name and value. Every accessor is a plain getter or
 * setter with no checks, so any field may be null until it is set.
 */
package cn.com.pelrara.publicinspectcd;

import java.io.Serializable;

/**
 * 移动端内容bo类
 * 
 * 
 */
public class ContentBO implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible; changing the fields without care can break reading data stored earlier.
     */
    private static final long serialVersionUID = -1622497215717278262L;
    /** 内容id **/
    private String contentid;
    /** 城市代码 **/
    private String cityCode;
    /** 导航条id **/
    private String navid;
    /** 功能id **/
    private String funcid;
    /** 显示名称 **/
    private String displayname;
    /** 内容名称 **/
    private String contentname;
    /** 内容类型 **/
    private String contenttype;
    /** 布局名称 **/
    private String layoutname;
    /** 内容对应值 **/
    private String contentvalue;
    
    /**
     * 内容ID
     * */
    public String getContentid()
    {
        return contentid;
    }
    
    
    public void setContentid(String contentid)
    {
        this.contentid = contentid;
    }
    /**
     * 城市代码
     * @return
     */
    public String getCityCode()
    {
        return cityCode;
    }
    
    public void setCityCode(String cityCode)
    {
        this.cityCode = cityCode;
    }
    /**
     * 导航条ID
     * @return
     */
    public String getNavid()
    {
        return navid;
    }
    
    
    public void setNavid(String navid)
    {
        this.navid = navid;
    }
    /**
     * 功能ID
     * @return
     */
    public String getFuncid()
    {
        return funcid;
    }
    
    
    public void setFuncid(String funcid)
    {
        this.funcid = funcid;
    }
    /**
     * 显示名称
     * @return
     */
    public String getDisplayname()
    {
        return displayname;
    }
    
    
    public void setDisplayname(String displayname)
    {
        this.displayname = displayname;
    }
    /**
     * 内容名称
     * @return
     */
    public String getContentname()
    {
        return contentname;
    }
    
    
    public void setContentname(String contentname)
    {
        this.contentname = contentname;
    }
    /**
     * 内容类型
     * @return
     */
    public String getContenttype()
    {
        return contenttype;
    }
    
    
    public void setContenttype(String contenttype)
    {
        this.contenttype = contenttype;
    }
    /**
     * 布局名称
     * @return
     */
    public String getLayoutname()
    {
        return layoutname;
    }
    
    
    public void setLayoutname(String layoutname)
    {
        this.layoutname = layoutname;
    }
    /**
     * 内容对应值
     * @return
     */
    public String getContentvalue()
    {
        return contentvalue;
    }
    
    
    public void setContentvalue(String contentvalue)
    {
        this.contentvalue = contentvalue;
    }
}
