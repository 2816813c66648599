/*
 * Fetches the task list for one handler number by sending a getPublicTask request and returns the
 * server's PublicTaskListBO objects, or null when no number is given or the request fails.
 */
package cn.com.pelrara.publicinspectcd.tasks;

import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.List;

public class TaskListDAO {

    private static final String TAG ="TaskListDAO";

    /**
     * 组装 getPublicTask 请求报文并解析返回结果，返回任务列表。
     * @return 返回任务列表
     */
    public static  List<PublicReportBO> getTaskListData(String handler_num) {
    	List<PublicReportBO> lst = null;
    	// A null handler number returns null without any request.
    	if (handler_num != null) {

    		StringBuilder requestXML= new StringBuilder();

	        // 报文头
	        requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
	        requestXML.append("<request>");
	        requestXML.append("<function name='getPublicTask'/>");

	        StringBuilder paramXml= new StringBuilder();

	        // 参数
	        paramXml.append("<params>");
	        paramXml.append("<cardID>").append(handler_num).append("</cardID>");
	        paramXml.append("</params>");

	        requestXML.append(paramXml);
	        requestXML.append("</request>");

	        Logger.debug(TAG, requestXML.toString());
	        CommonResult cResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());

            if (null != cResult && cResult.getErrorCode() == 0) {
                // The server result is read as a list of PublicTaskListBO objects and cast to the
                // report type used by the task list.
                lst = (List<PublicReportBO>) cResult.getBoList("PublicTaskListBO");
            } else {
                // A failed or null result is logged and null is returned; the log shows the result
                // object or "null".
                Logger.error(TAG, "CaseBasicData 获取失败:" + cResult);
            }
        }
        return lst;
    }
}
