/*
 * Requests the list of available update items from the server and maps item names to shared
 * download objects, broadcast actions and titles. getUpdateItems sends the local item names and
 * versions as comma-joined lists in a gb2312 XML request through DataAccessFacade. It returns the
 * parsed UpdateItemBO list, or null on any failure, and clears isOnline on a connection error. The
 * static helpers route the names "apk" and "Law" to the transfer objects kept on UpdateService and
 * to their broadcast actions and title.
 */
package cn.com.pelrara.publicinspectcd.update;

import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;
import cn.com.pelrara.publicinspectcd.util.netaccess.HttpTransByBreakPoint;

import java.util.ArrayList;

/**
 * 软件包更新数据访问。
 */
public class UpdateDAO
{
    private static final String TAG = "[UpdateDAO]";
    /**
     * Starts true and is set false only when the server gives a null result or a connection error.
     * No code here sets it back to true.
     */
    public boolean isOnline=true;
    /**
     * 获取软件包更新资源列表。
     * 
     * @param localVersionsList：本地各更新项的名称与版本
     * @param isPelrara：是否使用getUpdateItemsEgova接口
     * @return ：软件包更新资源列表。
     */
    public ArrayList<UpdateItemBO> getUpdateItems(ArrayList<NameValueBO> localVersionsList,boolean isPelrara)
    {
        ArrayList<UpdateItemBO> result=null;
        String fileNames = "";
        String fileVersions = "";
        
        // For example, items (law, 3) and (map, 12) build names "law,map" and vers "3,12" once the
        // trailing comma is cut. A null or empty list sends empty names and vers elements.
        if (localVersionsList != null && localVersionsList.size() > 0)
        {
        	NameValueBO localVersion;

        	for (int i=0; i<localVersionsList.size(); i++)
        	{
        		 localVersion = localVersionsList.get(i);
        		 fileVersions = fileVersions + localVersion.getValue() + ",";
        		 fileNames=fileNames+localVersion.getName()+",";
        	}	
        }

        if ("".equals(fileNames))
        {
        	fileNames = "";
        }
        else
        {
        	fileNames = fileNames.substring(0, fileNames.length()-1);
        }
        
        if ("".equals(fileVersions))
        {
        	fileVersions = "";
        }
        else
        {
        	fileVersions = fileVersions.substring(0, fileVersions.length()-1);
        }

        String function;

        // isPelrara selects the getUpdateItemsPelrara function, and false selects getUpdateItems.
        if (isPelrara)
        {
            function = "getUpdateItemsPelrara";
        }
        else
        {
            function = "getUpdateItems";
        }

        String requestXML = "<?xml version='1.0' encoding='gb2312'?>" + 
            "<request><product name='11'/><function name='"+function+"'/>" + 
            "<params>";
        requestXML+="<names>"+fileNames+ "</names>";
        requestXML+="<vers>"+fileVersions+ "</vers>";
        requestXML+="</params></request>";
        
        Logger.debug(TAG, requestXML);
            CommonResult commonResult=DataAccessFacade.getInstance().requestServer(requestXML);
            // A null result or a blank result string counts as failure. A non-zero error code is
            // logged as a warning, and null is returned in both cases.
            if(commonResult!=null&&!"".equalsIgnoreCase(commonResult.getResultStr().trim()))
            {
                if(commonResult.getErrorCode()==0)
                {
                	Logger.debug(TAG, "getUpdateItems result["+commonResult.getResultStr()+"]");
                    result=(ArrayList)commonResult.getBoList("UpdateItemBO");
                }
                else
                {
                    Logger.warn(TAG, "getUpdateItems resultCode["+commonResult.getErrorCode()+"]");
                }
            }
            else
            {
            	if(commonResult==null||CommonResult.CONNECTION_ERROR==commonResult.getErrorCode())
            		isOnline=false;
                Logger.error(TAG, "[getUpdateItems]返回CommonResult为null");
                
            }
        
        return result;
    }
  
	/**
	 * "apk" and "Law" return the shared field on UpdateService, which may still be null. Any other
	 * name gets a new object on each call, and that object is stored nowhere.
	 */
	public static HttpTransByBreakPoint getUpdateObject(String fileName)
	{
		HttpTransByBreakPoint result=new HttpTransByBreakPoint();
		if("apk".equals(fileName))
		{
			result= UpdateService.apkDownLoad;
		}
		else if("Law".equals(fileName))
		{
			result = UpdateService.ruleDownLoad;
		}
		return result;
	}
    /**
     * Replaces the shared object for "apk" or "Law". Other names change nothing.
     */
    public static void setUpdateObject(String fileName)
	{
		
		if("apk".equals(fileName))
		{
			UpdateService.apkDownLoad=new HttpTransByBreakPoint();
		}
		else if("Law".equals(fileName))
		{
			UpdateService.ruleDownLoad=new HttpTransByBreakPoint();
		}	
	}
    /**
     * Maps only "Law" to the rule-item done or undone action. Other names give "".
     */
    public static String getBroadCastName(String fileName,boolean isDown)
	{
		 String resName="";
		 if("Law".equals(fileName))
		 {
			 if(isDown)
			 {
				 resName = "cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_DONE";
			 }
			 else
			 {
				 resName = "cn.com.pelrara.mobileinspector.update.UPDATE_RULEITEM_UNDONE";
			 }
		 }
		 return resName;
	}
	 /**
	  * For "Law", downloaded and installed gives the succeed action, and downloaded but not
	  * installed gives the failed action. isDown false, or any other name, gives "".
	  */
	 public static String getBroadCastName(String fileName,boolean isDown,boolean isInstall)
	 {
		 String resName="";
		 if("Law".equals(fileName))
		 {
			 if(isDown&&isInstall)
			 {
				 resName = "cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_SUCCEED";
			 }
			 else if(isDown&&!isInstall)
			 {
				 resName = "cn.com.pelrara.publicinspectcd.law.UPDATE_RUlE_FAILED";
			 }
			
		 }
		 return resName;
	 }
	/**
	 * Only "Law" has a display title. Other names give "".
	 */
	public static String getUpdateTitle(String fileName)
	{
		String resName = "";
		if ("Law".equals(fileName))
		{
			resName= "法律法规";
		}
		return resName;
	}
}
