/*
 * Fetches service items and service categories from the server through an XML request/reply
 * exchange. Each public method builds a gb2312-declared request that names a function and its
 * params, then sends it through the shared DataAccessFacade instance. Only when the error code is
 * 0 is the reply text handed to one of the two parsers. The parsers turn every row element into a
 * ServerBO or ServerTypeBO using XmlHelper, with a parser factory from newSafeFactory. escapeXml
 * guards the free-text condition that getServerList and getServerTypeList place into their
 * requests.
 */
package cn.com.pelrara.publicinspectcd.serverprovider;

import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspectcd.util.netaccess.DataAccessFacade;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds request XML for product '11' and sends it through DataAccessFacade. Returns null when the
 * reply carries a nonzero error code or cannot be parsed, and a list (possibly empty) otherwise, so callers must treat
 * null and empty differently.
 */
public class ServerDAO
{
	/**
	 * 
	 * getWorkProcessDetail:得到指定服务项目详细信息
	 * 
	 * @param nID
	 * @return List<ServerBO>
	 */
	public static List<ServerBO> getWorkProcessDetail(int nID)
	{
		// Sends only the id, and the reply goes through the service-list parser, so any number of
		// returned rows comes back as ServerBO items.
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
		requestXML.append("<request>").append("<product name='11'/><function name='getWorkProcessDetail'/><params>");
		requestXML.append("<id>").append(nID).append("</id>");

		requestXML.append("</params></request>");
		// getErrorCode is called directly on the result, so this relies on requestServer returning
		// a non-null CommonResult.
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		List<ServerBO> list = null;
		if (commonResult.getErrorCode() == 0)
		{
			list = parseServerListXml(commonResult.getResultStr());
		}
		return list;
	}

	/**
	 * 
	 * getServerList:得到服务列表
	 * 
	 * @param querystr
	 * @param nStartID
	 * @param nMainTypeID
	 * @param nSubTypeID
	 * @return List<ServerBO>
	 */
	public static List<ServerBO> getServerList(String querystr, int nStartID, int nMainTypeID, int nSubTypeID)
	{
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
		requestXML.append("<request>").append("<product name='11'/><function name='getServerList'/><params>");
		// Callers page by passing the id of the last item they already hold, or 0 for the first
		// page.
		requestXML.append("<startID>").append(nStartID).append("</startID>");
		// The condition is the only caller-supplied text and is escaped so that characters like <
		// or & cannot break the request. A null querystr stays null, and StringBuilder then
		// appends the text "null".
		requestXML.append("<condition>").append(escapeXml(querystr)).append("</condition>");
		requestXML.append("<mainTypeID>").append(nMainTypeID).append("</mainTypeID>");
		requestXML.append("<subTypeID>").append(nSubTypeID).append("</subTypeID>");
		requestXML.append("</params></request>");
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		List<ServerBO> list = null;
		if (commonResult.getErrorCode() == 0)
		{
			list = parseServerListXml(commonResult.getResultStr());
		}
		return list;
	}

	/**
	 * 
	 * parseServerListXml:解析服务项目列表Xml
	 * 
	 * @param xml
	 * @return List<ServerBO>
	 */
	protected static List<ServerBO> parseServerListXml(String xml)
	{
		List<ServerBO> list = new ArrayList<ServerBO>();
		// Any exception ends parsing, is printed, and makes the result null.
		try
		{
			// A reply without the "<row id=" marker is never parsed and yields an empty list
			// rather than null.
			if (xml != null && !"".equals(xml) && xml.contains("<row id="))
			{
				InputSource is = new InputSource(new StringReader(xml));
				DocumentBuilderFactory factory = newSafeFactory();
				javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
				org.w3c.dom.Document document = builder.parse(is);
				// getElementsByTagName searches the whole document, so row elements at any depth
				// are read, in document order.
				NodeList nodelist = document.getElementsByTagName("row");
				if (nodelist != null && nodelist.getLength() > 0)
				{
					int nRowLength = nodelist.getLength();
					for (int i = 0; i < nRowLength; i++)
					{
						// Each field comes from a child element with a short tag name. Numeric
						// fields pass 0 to XmlHelper.getNodeInt as their default.
						Element ele = (Element) nodelist.item(i);
						ServerBO bo = new ServerBO();
						bo.setMainTypeID(XmlHelper.getNodeInt(ele, "MID", 0));
						bo.setSubTypeID(XmlHelper.getNodeInt(ele, "SID", 0));
						bo.setSubTypeName(XmlHelper.getNodeValue(ele, "SN"));
						bo.setMainTypeName(XmlHelper.getNodeValue(ele, "MN"));
						bo.setName(XmlHelper.getNodeValue(ele, "SSN"));
						bo.setId(XmlHelper.getNodeInt(ele, "ID", 0));
						bo.setTel(XmlHelper.getNodeValue(ele, "SST"));
						bo.setContent(XmlHelper.getNodeValue(ele, "SSI"));
						bo.setContactPersonID(XmlHelper.getNodeInt(ele, "CPID", 0));
						bo.setContactPersonName(XmlHelper.getNodeValue(ele, "CPN"));
						bo.setContactPersonTel(XmlHelper.getNodeValue(ele, "CPT"));
						list.add(bo);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Rows already read before the failure are dropped together with the list.
			return null;
		}
		return list;
	}

	/**
	 * 
	 * getServerTypeList:得到服务类型
	 * 
	 * @param querystr
	 * @param nStartID
	 * @param nMainTypeID
	 * @param nSubTypeID
	 * @return List<ServerTypeBO>
	 */
	public static List<ServerTypeBO> getServerTypeList(String querystr, int nStartID, int nMainTypeID, int nSubTypeID)
	{
		StringBuilder requestXML = new StringBuilder();
		requestXML.append("<?xml version='1.0' encoding='gb2312'?>");
		requestXML.append("<request>").append("<product name='11'/><function name='getServerTypeList'/><params>");
		requestXML.append("<startID>").append(nStartID).append("</startID>");
		requestXML.append("<condition>").append(escapeXml(querystr)).append("</condition>");
		requestXML.append("<mainTypeID>").append(nMainTypeID).append("</mainTypeID>");
		requestXML.append("<subTypeID>").append(nSubTypeID).append("</subTypeID>");
		requestXML.append("</params></request>");
		CommonResult commonResult = DataAccessFacade.getInstance().requestServer(requestXML.toString());
		List<ServerTypeBO> list = null;
		if (commonResult.getErrorCode() == 0)
		{
			list = parseServerTypeXml(commonResult.getResultStr());
		}
		return list;
	}

	/**
	 * 
	 * parseServerTypeXml:解析服务类型列表Xml
	 * 
	 * @param xml
	 * @return List<ServerTypeBO>
	 */
	protected static List<ServerTypeBO> parseServerTypeXml(String xml)
	{
		List<ServerTypeBO> list = new ArrayList<ServerTypeBO>();
		try
		{
			// Uses the same gate and row walk as parseServerListXml, but each row maps to a
			// ServerTypeBO holding only the type IDs, type names and TID.
			if (xml != null && !"".equals(xml) && xml.contains("<row id="))
			{
				InputSource is = new InputSource(new StringReader(xml));
				DocumentBuilderFactory factory = newSafeFactory();
				javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
				org.w3c.dom.Document document = builder.parse(is);
				NodeList nodelist = document.getElementsByTagName("row");
				if (nodelist != null && nodelist.getLength() > 0)
				{
					int nRowLength = nodelist.getLength();
					for (int i = 0; i < nRowLength; i++)
					{
						Element ele = (Element) nodelist.item(i);
						ServerTypeBO bo = new ServerTypeBO();
						bo.setMainTypeID(XmlHelper.getNodeInt(ele, "MID", 0));
						bo.setSubTypeID(XmlHelper.getNodeInt(ele, "SID", 0));
						bo.setSubTypeName(XmlHelper.getNodeValue(ele, "SN"));
						bo.setMainTypeName(XmlHelper.getNodeValue(ele, "MN"));
						bo.setTypeID(XmlHelper.getNodeInt(ele, "TID", 0));
						list.add(bo);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 创建禁止DOCTYPE声明的解析工厂，防止外部实体注入
	 */
	private static DocumentBuilderFactory newSafeFactory()
	{
		// A new factory is built for each parse, so no parser state is shared between calls.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Any DOCTYPE makes parse throw, which the callers turn into a null result. A parser
			// without this feature gets the factory unchanged.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (Exception e)
		{
			// 解析器不支持该特性时忽略
		}
		return factory;
	}

	/**
	 * 转义查询条件中的XML特殊字符
	 */
	private static String escapeXml(String text)
	{
		// Quotes are left unescaped because the text is placed inside element content, not inside
		// an attribute.
		if (text == null)
		{
			return null;
		}
		// & is replaced first so the entities made by the later replacements are not escaped
		// again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
