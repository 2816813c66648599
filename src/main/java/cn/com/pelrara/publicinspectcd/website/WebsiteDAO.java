/*
 * Fetches one page of website entries from the server and turns the reply into WebsiteBO objects.
 * getServerPOIList builds the request XML from the start id and group id and sends it through
 * DataAccessFacade. It passes the result string to parseServerListXml only when the error code is
 * 0.
 */
package cn.com.pelrara.publicinspectcd.website;

import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WebsiteDAO
{
	/**
	 * Returns null when the server reports a non-zero error code or the reply cannot be parsed.
	 * Otherwise it returns the parsed
	 * list, which may be empty.
	 */
	public static List<WebsiteBO> getServerPOIList(int startID, int groupID)
	{
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?><request>");
		requestXML.append("<function name='getPublicOfficialDataList'/>");
		requestXML.append("<params>");
		// Both parameters are ints, so they are appended into the XML without escaping.
		requestXML.append("<startID>").append(startID).append("</startID>");
		requestXML.append("<groupID>").append(groupID).append("</groupID>");
		requestXML.append("</params>");
		requestXML.append("</request>");
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		return (commonResult.getErrorCode() == 0) ? parseServerListXml(commonResult.getResultStr()) : null;
	}

	/**
	 * 解析XML成为列表
	 * @param xml
	 * @return
	 */
	protected static List<WebsiteBO> parseServerListXml(String xml)
	{
		List<WebsiteBO> list = new ArrayList<WebsiteBO>();
		try
		{
			if (xml == null || "".equals(xml))
			{
				return list;
			}

			// A reply with no row element carrying an id attribute is treated as having no rows
			// and yields an empty list without being parsed.
			if (!xml.contains("<row id="))
			{
				return list;
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止DOCTYPE，防止外部实体注入；不支持该特性的解析器忽略
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException pce)
			{
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Any parse failure falls to the catch below and returns null, which callers treat the
			// same as a server error.
			Document doc = builder.parse(new InputSource(new StringReader(xml)));

			NodeList nodelist = doc.getElementsByTagName("row");
			if (nodelist == null || nodelist.getLength() <= 0)
			{
				return list;
			}

			Element ele;
			WebsiteBO bo;
			int nRowLength = nodelist.getLength();
			for (int i = 0; i < nRowLength; i++)
			{
				// Each row's ID, RW, DN and DV child values fill the id, row index, name and
				// address; the two integer fields are read with 0 as the default.
				ele = (Element) nodelist.item(i);
				bo = new WebsiteBO();
				bo.setId(XmlHelper.getNodeInt(ele, "ID", 0));
				bo.setRowIndex(XmlHelper.getNodeInt(ele, "RW", 0));
				bo.setName(XmlHelper.getNodeValue(ele, "DN"));
				bo.setAddress(XmlHelper.getNodeValue(ele, "DV"));
				list.add(bo);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		return list;
	}

}
