/*
 * Fetches conduct-process data from a server by building XML request strings, sending them through
 * DataAccessFacade and parsing the XML answer with DOM into ConductProcessBO objects.
 * getConductProcessDetail asks for one record by id and fills every field. getConductProcessList
 * sends a search condition, a start id and main and sub type ids, and fills only id and name for
 * each row. Both return null when the server reports a non-zero error code, when the answer has no
 * row element, or when parsing throws.
 */
package cn.com.pelrara.publicinspectcd.conductprocess;

import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ConductProcessDAO {

	public static ConductProcessBO getConductProcessDetail(int id) {
		StringBuilder requestXML = new StringBuilder();
		requestXML.append(
				"<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getConductProcessDetail'/><params>")
				.append("<id>").append(id).append("</id>").append("</params></request>");
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		// Error code 0 means success; any other code yields null without looking at the result
		// string.
		if (commonResult.getErrorCode() == 0)
			return parseConductProcessDetailXml(commonResult.getResultStr());
		else
			return null;
	}

	protected static ConductProcessBO parseConductProcessDetailXml(String xml) {
		try {
			// A cheap text check for a row element with an id attribute skips DOM parsing of empty
			// answers and answers without rows.
			if (xml == null || "".equals(xml) || !xml.contains("<row id="))
				return null;
			InputSource inputSource = new InputSource(new StringReader(xml));
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document parser = builder.parse(inputSource);
			NodeList nodelist = parser.getElementsByTagName("row");
			if (nodelist != null && nodelist.getLength() > 0) {
				int nRowLength = nodelist.getLength();
				for (int i = 0; i < nRowLength; i++) {
					Element ele = (Element) nodelist.item(i);
					ConductProcessBO bo = new ConductProcessBO();
					// The tag names are the server's short codes, and 0 is the default given to
					// XmlHelper for ID.
					bo.setId(XmlHelper.getNodeInt(ele, "ID", 0));
					bo.setName(XmlHelper.getNodeValue(ele, "CNAME"));
					bo.setConductCondition(XmlHelper.getNodeValue(ele, "CN"));
					bo.setConductEvidence(XmlHelper.getNodeValue(ele, "CE"));
					bo.setConductNeedMaterial(XmlHelper.getNodeValue(ele, "CNM"));
					bo.setConductObj(XmlHelper.getNodeValue(ele, "COBJ"));
					bo.setConductWin(XmlHelper.getNodeValue(ele, "CWIN"));
					bo.setFeeStandard(XmlHelper.getNodeValue(ele, "FS"));
					bo.setInspectTel(XmlHelper.getNodeValue(ele, "ITEL"));
					bo.setLegalTimeLimit(XmlHelper.getNodeValue(ele, "LTIME"));
					bo.setNetConductProcess(XmlHelper.getNodeValue(ele, "NCP"));
					bo.setPromiseTimeLimit(XmlHelper.getNodeValue(ele, "PTIME"));
					bo.setWinConductProcess(XmlHelper.getNodeValue(ele, "WCP"));
					// The loop returns on its first pass, so only the first row is used and any
					// further rows are ignored.
					return bo;
				}
			}
		} catch (Exception ex) {
		}
		// Parse exceptions are swallowed and end here as null, the same result as a missing row,
		// so callers cannot tell the two cases apart.
		return null;
	}

	public static List<ConductProcessBO> getConductProcessList(String condition, int startID, int mainTypeID,
			int subTypeID) {
		StringBuilder requestXML = new StringBuilder();
		requestXML.append(
				"<?xml version='1.0' encoding='gb2312'?><request><product name='11'/><function name='getConductProcessList'/><params>")
				.append("<startID>").append(startID).append("</startID>").append("<condition>").append(escapeXml(condition))
				.append("</condition>").append("<mainTypeID>").append(mainTypeID).append("</mainTypeID>")
				.append("<subTypeID>").append(subTypeID).append("</subTypeID>").append("</params></request>");
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		if (commonResult.getErrorCode() == 0)
			return parseConductProcessXml(commonResult.getResultStr());
		else
			return null;
	}

	// Escapes XML special characters so user text cannot alter the request structure
	private static String escapeXml(String s) {
		// A null condition is returned as null, and StringBuilder.append then writes it as the
		// four characters null.
		if (s == null)
			return null;
		// The ampersand is replaced first so that the & in the entities added afterwards is not
		// escaped again; e.g. a<b becomes a&lt;b, not a&amp;lt;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	protected static List<ConductProcessBO> parseConductProcessXml(String xml) {
		List<ConductProcessBO> list = new ArrayList<ConductProcessBO>();
		try {
			// An answer without rows returns null rather than the empty list built above, so
			// callers must check for null and not just for size 0.
			if (xml == null || "".equals(xml) || !xml.contains("<row id="))
				return null;
			InputSource inputSource = new InputSource(new StringReader(xml));
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document parser = builder.parse(inputSource);
			NodeList nodelist = parser.getElementsByTagName("row");
			if (nodelist != null && nodelist.getLength() > 0) {
				int nRowLength = nodelist.getLength();
				for (int i = 0; i < nRowLength; i++) {
					Element ele = (Element) nodelist.item(i);
					ConductProcessBO bo = new ConductProcessBO();
					bo.setId(XmlHelper.getNodeInt(ele, "ID", 0));
					bo.setName(XmlHelper.getNodeValue(ele, "CNAME"));
					list.add(bo);
				}
				// Each entry carries only id and name; the other fields need a separate detail
				// request.
				return list;
			}
		} catch (Exception ex) {
		}
		return null;
	}

}
