/*
 * Handles two server calls for credit exchange: one fetches the exchange rules and the other
 * submits an exchange. Both build a request XML, send it through DataAccessFacade and read the
 * CommonResult. On a null result or a nonzero error code they log the failure and return null.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.ArrayList;

/**
 * 积分兑换规则 数据操作类
 * 
 */
public class CreditGuiZeDAO {

	private final static String TAG = "[CreditGuiZeDAO]";

	/**
	 * 获得积分规则列表
	 * 
	 * @return
	 */
	public static ArrayList<CreditGuiZeBO> getCreditGuiZe() {
		// Returns the records named "CreditGuiZeBO", or null on failure rather than an empty list.
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>");//调用规则列表查询
		requestXML
				.append("<request><product name='11'/><function name='getPublicMarkConvert'/><params>");
		// Sends type 2 with no phone or paging parameters. CreditDelDAO calls the same server
		// function with a caller-given type, phone and page.
		requestXML.append("<type>" + 2 + "</type>");
		requestXML.append("</params></request>");

		CommonResult commonResult = DataAccessFacade.getInstance()
				.requestServer(requestXML.toString());
		ArrayList<CreditGuiZeBO> ai = null;
		if (commonResult != null && commonResult.getErrorCode() == 0) {
			ai = (ArrayList<CreditGuiZeBO>) commonResult.getBoList("CreditGuiZeBO");
		} else {
			Logger.error(TAG, "CreditGuiZe获取失败:" + commonResult);
		}
		return ai;
	}
	
	/**
	 * 提交兑换记录到服务器
	 * 
	 * @return
	 */
	public static String sendExchangedToServer(int changeType,int changeCount,int useMark,String useName,String useTel) {
		
		// Submits one exchange: type, count, credits used, and the user's name and phone as
		// identifier.
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
		requestXML
				.append("<request><product name='11'/><function name='markConvert'/><params>");
		// The numbers go in as given, with no check for zero or negative values. Only the two
		// strings are escaped.
		requestXML.append("<convertType>" + changeType + "</convertType>");
		requestXML.append("<convertNum>" + changeCount + "</convertNum>");
		requestXML.append("<mark>" + useMark + "</mark>");
		requestXML.append("<human>" + escapeXml(useName) + "</human>");
		requestXML.append("<uniqueID>" + escapeXml(useTel) + "</uniqueID>");
		requestXML.append("</params></request>");

		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		String needRetStr=null;
		if (commonResult != null && commonResult.getErrorCode() == 0) {
		// On success the server's result string is returned, and callers tell failure apart by a
		// null return.
		needRetStr = commonResult.getResultStr();
		} else {

			Logger.error(TAG, "sendExchangedToServer失败:" + commonResult);

		}
		return needRetStr;
		
	}

	// 转义XML特殊字符
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// Ampersands are replaced before the other characters so the & of each added entity stays
		// single. A null input is returned as null.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

}
