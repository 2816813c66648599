/*
 * Fetches unit phone entries from the server. getUnitList builds an XML request for function
 * getUnitTelList carrying startID and the escaped search condition, sends it through
 * DataAccessFacade, and on error code 0 passes the result string to parseTaskXml. parseTaskXml
 * copies the UN, ID, TEL and ADDRESS child values of each row element into a UnitBO, in document
 * order.
 */
package cn.com.pelrara.publicinspectcd.unittellist;

import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 单位电话后台数据获取类
 */
public class UnitDAO {
    /**
     * Returns null when the server reports a non-zero error code or the response cannot be parsed. Otherwise it returns the parsed
     * rows, which may be empty.
     */
    public static List<UnitBO> getUnitList(String condition,int startID){
    	StringBuilder requestXML = new StringBuilder();
		requestXML
				.append("<?xml version='1.0' encoding='gb2312'?><request><product name='11'/>");
		requestXML.append(
				"<function name='getUnitTelList'/>").append(
				"<params>");
		// Written as a plain decimal number, so startID 12 becomes <startID>12</startID>.
		requestXML.append("<startID>").append(startID).append("</startID>");
		// Escaping keeps the search text from changing the request's structure; for example "a&b"
		// is sent as "a&amp;b".
		requestXML.append("<condition>").append(escapeXml(condition)).append("</condition>");
		requestXML.append("</params></request>");
    	
		CommonResult commonResult = DataAccessFacade.getInstance()
				.requestServer(requestXML.toString());
		if(commonResult.getErrorCode()==0){
			return UnitDAO.parseTaskXml(commonResult.getResultStr());
		}
		return null;
    	
    }

	/**
	 * 转义XML特殊字符，防止查询条件破坏请求报文
	 */
	private static String escapeXml(String text) {
		// A null condition is returned unchanged.
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the entities added afterwards are not escaped a second time,
		// e.g. "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	protected static List<UnitBO> parseTaskXml(String strXml) {
		 List<UnitBO> list = new ArrayList<UnitBO>();

		try {

			// The raw text is checked before parsing: a reply without the exact text "<row id="
			// yields an empty list, even if it holds row elements written another way.
			if (strXml == null || "".equals(strXml) || !strXml.contains("<row id=")) {
				//没有数据
			} else {
				InputSource inputSource = new InputSource(new StringReader(
						strXml));
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				Document doc = dbf.newDocumentBuilder().parse(inputSource);
				// Matches row elements at any depth of the document, in document order.
				NodeList nodelist = doc.getElementsByTagName("row"); 

				if (nodelist != null && nodelist.getLength() > 0) {
					int nRowLength = nodelist.getLength();
					for (int i = 0; i < nRowLength; i++) {
						Element ele = (Element) nodelist.item(i);
						UnitBO bo = new UnitBO();
						bo.setName(XmlHelper.getNodeValue(ele, "UN"));
						bo.setId(XmlHelper.getNodeValue(ele, "ID"));
						bo.setTel(XmlHelper.getNodeValue(ele, "TEL"));
						bo.setAddress(XmlHelper.getNodeValue(ele, "ADDRESS"));
						list.add(bo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;

	}
}
