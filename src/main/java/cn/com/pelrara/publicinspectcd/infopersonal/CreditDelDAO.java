/*
 * Fetches one page of a user's credit-exchange records. It builds a request XML, sends it through
 * DataAccessFacade and returns the records named "CreditDelBO" from the result. On success it
 * stores the server's total record count in the static totalnum. CreditExchangedListActivity reads
 * that field to give the list its total and to choose which message to show when the list is
 * empty.
 */
package cn.com.pelrara.publicinspectcd.infopersonal;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.util.ArrayList;

/**
 * 积分兑换记录 数据操作类
 * 
 */
public class CreditDelDAO {

	private final static String TAG = "[CreditDelDAO]";
	/**
	 * Shared by every caller and never reset on failure. CreditExchangedListActivity reads 0 as
	 * "no records".
	 */
	public static int totalnum = 0;
	/**
	 * 获得积分兑换记录列表
	 * 
	 * @return
	 */
	public static ArrayList<CreditDelBO> getCreditDelFromServivce(int reqPage,int reqCount,int reqType,String cellPhoneNum) {
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
		requestXML
				.append("<request><product name='11'/><function name='getPublicMarkConvert'/><params>");
		// Sent as given. The list screen passes 0, and CreditGuiZeDAO sends 2 to the same server
		// function to fetch the rules list.
		requestXML.append("<type>" + reqType + "</type>");
		requestXML.append("<cellPhone>" + escapeXml(cellPhoneNum) + "</cellPhone>");
		requestXML.append("<pageNo>" + reqPage + "</pageNo>");
		requestXML.append("<pageRecCount>" + reqCount + "</pageRecCount>");
		requestXML.append("</params></request>");

		CommonResult commonResult = DataAccessFacade.getInstance()
				.requestServer(requestXML.toString());
		ArrayList<CreditDelBO> ai = null;
		if (commonResult != null && commonResult.getErrorCode() == 0) {
			ai = (ArrayList<CreditDelBO>) commonResult.getBoList("CreditDelBO");
			// 错误描述中带有记录总数
			totalnum = TypeConvert.parseInt(commonResult.getErrorDesc(), 0);
		} else {
			// Failure covers both a null result and a nonzero error code, and in both cases the
			// method returns null.
			Logger.error(TAG, "CreditDel 获取失败:" + commonResult);
		}
		return ai;
	}

	// 转义XML特殊字符
	private static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// For example "a&b<c" becomes "a&amp;b&lt;c". A null stays null, and the caller's
		// concatenation then writes it as the text "null".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
