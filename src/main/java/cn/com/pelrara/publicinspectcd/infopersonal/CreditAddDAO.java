/*
 * Fetches one page of a user's credit-earning records. It builds a request XML, sends it through
 * DataAccessFacade and reads the records from the result. Besides returning the list, it stores
 * the server's total record count in the static totalnum, which callers read after the call
 * returns. That field is shared by every caller of this class.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.ArrayList;

/**
 * 积分获取记录 数据操作类
 * 
 */
public class CreditAddDAO {

	private final static String TAG = "[CreditAddDAO]";
	/**
	 * Written only on a successful response, so a failed request leaves the count of the last
	 * successful one in place.
	 */
	public static int totalnum = 0;
	/**
	 * 获得积分获取记录列表
	 * 
	 * @return
	 */
	public static ArrayList<CreditAddBO> getCreditAddFromServivce(int reqPage,int reqCount,String cellPhoneNum) {
		// Pages are requested by number and size, and the server fills in the matching records.
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
		requestXML
				.append("<request><product name='11'/><function name='getPublicUserMark'/><params>");
		// Only the phone number is escaped, because page number and count are ints and cannot
		// carry markup.
		requestXML.append("<cellPhone>" + escapeXml(cellPhoneNum) + "</cellPhone>");
		requestXML.append("<pageNo>" + reqPage + "</pageNo>");
		requestXML.append("<pageRecCount>" + reqCount + "</pageRecCount>");
		requestXML.append("</params></request>");

		CommonResult commonResult = DataAccessFacade.getInstance()
				.requestServer(requestXML.toString());
		ArrayList<CreditAddBO> ai = null;
		// A null result or any nonzero error code counts as failure, and the method then returns
		// null rather than an empty list, so callers must check for null.
		if (commonResult != null && commonResult.getErrorCode() == 0) {
			ai = (ArrayList<CreditAddBO>) commonResult.getBoList("CreditAddBO");
			// 错误描述中带有记录总数
			totalnum = TypeConvert.parseInt(commonResult.getErrorDesc(), 0);
		} else {
			// If commonResult is null, string concatenation logs the text "null".
			Logger.error(TAG, "CreditAdd 获取失败:" + commonResult);
		}
		return ai;
	}

	// 转义XML特殊字符
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// & must be replaced first, otherwise the & of every entity added later would be escaped
		// again, e.g. "<" would become "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
