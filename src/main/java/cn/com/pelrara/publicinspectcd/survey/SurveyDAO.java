/*
 * Static calls for the public survey service. Each method builds a gb2312 XML request naming
 * product '11' and a server function, sends it through `DataAccessFacade.requestServer`, and turns
 * the `CommonResult` into business objects. On success the server's error description carries an
 * extra value: the total record count for the list call and a participation flag for the info
 * call. On failure the query methods log and return null, and the report call returns the error
 * code, or -1 when there is no result.
 */
package cn.com.pelrara.publicinspectcd.survey;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyDAO {

	public static final String TAG = "[SurveyDAO]";
	/**
	 * Keys of the map returned by `getPublicSurveyInfo`: the participation value and the question
	 * list.
	 */
	public static final String IS_TAKE_PART = "isTakePartIn";
	public static final String SURVEY_INFO = "quesList";
	/**
	 * 获取调查列表
	 * @param human 当前用户
	 * @param partake 是否参加调查
	 * @param cityCode 城市编码
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 * @param partakeNum 调查人数
	 * @param orderBy 排序
	 * @param pageNo 当前页码
	 * @param pageRecCount 每页记录数
	 * @param extendIn 扩展字段
	 * @return List<SurveyBO>
	 * */
	public static List<SurveyBO> getPublicSurveyList(String human,String partake,int cityCode,
			String startTime,String endTime,int partakeNum,String orderBy,int pageNo,int pageRecCount,String extendIn)
	{
		// String parameters are appended unchanged, so a null argument becomes the text "null"
		// inside its tag.
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request><product name='11'/><function name='getPublicSurveyList'/><params>")
		.append("<human>")
		.append(human)
		.append("</human>")
		.append("<partake>")
		.append(partake)
		.append("</partake>")
		.append("<cityCode>")
		.append(cityCode)
		.append("</cityCode>")
		.append("<startTime>")
		.append(startTime)
		.append("</startTime>")
		.append("<endTime>")
		.append(endTime)
		.append("</endTime>")
		.append("<partakeNum>")
		.append(partakeNum)
		.append("</partakeNum>")
		.append("<orderBy>")
		.append(orderBy)
		.append("</orderBy>")
		.append("<pageNo>")
		.append(pageNo)
		.append("</pageNo>")
		.append("<pageRecCount>")
		.append(pageRecCount)
		.append("</pageRecCount>")
		.append("<extendIn>")
		.append(extendIn)
		.append("</extendIn>")
		.append("</params></request>");

		// Either a null result or any nonzero error code is treated as a failure.
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		if ((commonResult == null)||(commonResult.getErrorCode() != 0))
		{
			Logger.error(TAG, "getPublicSurveyList 获取失败:"+String.valueOf(commonResult));
			return null;
		}
		// The list is looked up under the function name; the raw `List` is returned as
		// `List<SurveyBO>` unchecked.
		List surveyBOList = commonResult.getBoList("getPublicSurveyList");
		// The total record count comes back in the error description and is stored only on the
		// first element, via `TypeConvert.parseInt(desc, 0)`; for example, a description of "37"
		// sets the first survey's count to 37.
		if ((surveyBOList!=null)&&(surveyBOList.size()>0))
		{
			((SurveyBO) surveyBOList.get(0)).setCount(TypeConvert.parseInt(commonResult.getErrorDesc(), 0));
		}
		// Returns whatever `getBoList` gave, which may be null or empty even when the call
		// succeeded.
		return surveyBOList;
	}
	
	/**
	 * 获取调查的问题信息
	 * @param human 当前用户
	 * @param surveyID 调查ID
	 * @param extendIn 扩展字段
	 * @return Map<String,Object>
	 * */
	public static Map<String,Object> getPublicSurveyInfo(String human,int surveyID,String extendIn)
	{
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request><product name='11'/><function name='getPublicSurveyInfo'/><params>")
		.append("<human>")
		.append(human)
		.append("</human>")
		.append("<surveyID>")
		.append(surveyID)
		.append("</surveyID>")
		.append("<extendIn>")
		.append(extendIn)
		.append("</extendIn>")		
		.append("</params></request>");

		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		// Stays null on failure, so callers must check for null before reading either key.
		Map<String,Object> retMap = null;
		if ((commonResult == null)||(commonResult.getErrorCode() != 0))
		{
			Logger.error(TAG, "getPublicSurveyInfo 获取失败:"+String.valueOf(commonResult));
			return retMap;
		}
		retMap = new HashMap<String, Object>();
		retMap.put(SURVEY_INFO, commonResult.getBoList("getPublicSurveyInfo"));
		// Stored as a boxed `Integer` from `TypeConvert.parseInt(desc, -1)`.
		retMap.put(IS_TAKE_PART, TypeConvert.parseInt(commonResult.getErrorDesc(), -1));
		return retMap;
	}
	
	/**
	 * 获取调查问题的结果
	 * @param human 当前用户
	 * @param questionID 问题ID
	 * @param orderBy 排序
	 * @param pageNo 当前页码
	 * @param pageRecCount 每页记录数
	 * @param extendIn 扩展字段
	 * @return List<SurveyItemBO>
	 * */
	public static List<SurveyItemBO> getPublicSurveyResult(String human,int questionID,String orderBy,
			int pageNo,int pageRecCount,String extendIn)
	{
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request><product name='11'/><function name='getPublicQuestionResult'/><params>")
		.append("<human>")
		.append(human)
		.append("</human>")
		.append("<questionID>")
		.append(questionID)
		.append("</questionID>")
		.append("<orderBy>")
		.append(orderBy)
		.append("</orderBy>")
		.append("<pageNo>")
		.append(pageNo)
		.append("</pageNo>")
		.append("<pageRecCount>")
		.append(pageRecCount)
		.append("</pageRecCount>")
		.append("<extendIn>")
		.append(extendIn)
		.append("</extendIn>")		
		.append("</params></request>");

		// The request names `getPublicQuestionResult`, while the list is read under the key
		// `getPublicSurveyResult`.
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		if ((commonResult == null)||(commonResult.getErrorCode() != 0))
		{
			Logger.error(TAG, "getPublicSurveyResult 获取失败:"+String.valueOf(commonResult));
			return null;
		}
		List itemBOList = commonResult.getBoList("getPublicSurveyResult");
		return itemBOList;

	}
	
	/**
	 * 上报调查数据
	 * @param human 当前用户
	 * @param surveyID 调查ID
	 * @param itemIDs 调查选项ID
	 * @param results 自定义回答内容
	 * @param remark 备注
	 * @param uniqueID 用户唯一标识
	 * @param extendIn 扩展字段
	 * @return int 0成功 其它失败
	 * */
	public static int reportSurveyData(String human,int surveyID,String itemIDs,
			String results,String remark,String uniqueID,String extendIn)
	{
		// Only `results` and `remark` pass through `escapeXml`; every other value is inserted as
		// given.
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>")
		.append("<request><product name='11'/><function name='surveyReport'/><params>")
		.append("<human>")
		.append(human)
		.append("</human>")
		.append("<surveyID>")
		.append(surveyID)
		.append("</surveyID>")
		.append("<itemIDs>")
		.append(itemIDs)
		.append("</itemIDs>")
		.append("<results>")
		.append(escapeXml(results))
		.append("</results>")
		.append("<remark>")
		.append(escapeXml(remark))
		.append("</remark>")
		.append("<uniqueID>")
		.append(uniqueID)
		.append("</uniqueID>")
		.append("<extendIn>")
		.append(extendIn)
		.append("</extendIn>")		
		.append("</params></request>");

		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		// Passes the server code through, where 0 means success; -1 stands for no result at all.
		return (commonResult!=null)?commonResult.getErrorCode():-1;
	}
	
	/**
	 * Makes free text safe inside element content. A null input stays null and is then appended as
	 * "null".
	 */
	private static String escapeXml(String s)
	{
		if (s == null)
		{
			return null;
		}
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped again; for example, "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	
}
