/*
 * Parses an XML response of row elements into name/value pairs grouped by key. getBoList runs a
 * SAX parse with this object as the handler. startElement opens a NameValueBO at each row and
 * resets the text buffer, characters fills the buffer, and endElement stores DN and DV text on the
 * current pair. A GI element picks the group list that the rows after it join. The result is a
 * one-element list holding the key-to-list map.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.data.NameValueBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PublicLoginSAXHandler extends DefaultHandler implements IBoListAssemler
{
	private static final String TAG = "PublicLoginSAXHandler";

	public PublicLoginSAXHandler()
	{
	}

	@Override
	public List<?> getBoList(String resStr)
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// 关闭外部实体解析（解析器不支持时忽略）
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception ignored)
		{
		}
		SAXParser parser;
		try
		{
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);
			// The map is added only after the whole parse succeeds. On any exception the raw input
			// is logged and null is returned. resultList and map are fields, so they carry over
			// between calls on the same instance.
			resultList.add(map);
			return resultList;
		}
		catch (Exception e)
		{
			Logger.error(TAG, "[UpdateItems]xml=" + resStr, e);
		}
		return null;
	}

	/** 返回结果 */
	private List<Object> resultList = new ArrayList<Object>();

	/** 当前分组的集合 */
	private List<NameValueBO> dataList;

	/**
	 * Keyed by GI text; each list keeps its rows in document order.
	 */
	private Map<String, List<NameValueBO>> map = new HashMap<String, List<NameValueBO>>();

	/** 当前行对象 */
	private NameValueBO dataBO;
	/** xml解析中间变量 */
	private StringBuilder val;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (val != null)
		{
			val.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			// A row whose DN was absent or empty is dropped, so <row><DV>1</DV></row> never
			// reaches a group.
			if (dataBO != null && dataBO.getName() != null && !dataBO.getName().equals(""))
			{
				dataList.add(dataBO);
			}
		}
		else
		{
			String v = XmlHelper.ParseEnityToChar(val.toString());
			// Only one trailing newline is removed: "a\n" becomes "a", while "a\n\n" becomes
			// "a\n".
			if (v.length() > 0 && v.charAt(v.length() - 1) == '\n')
			{
				v = v.substring(0, v.length() - 1);
			}

			if (qName.equalsIgnoreCase("DN"))
			{
				dataBO.setName(v);
			}
			else if (qName.equalsIgnoreCase("DV"))
			{
				dataBO.setValue(v);
			}
			else if (qName.equalsIgnoreCase("GI"))
			{
				// A repeated GI value switches back to that key's existing list, so the rows that
				// follow it join their own group.
				if (!map.containsKey(v))
				{
					dataList = new ArrayList<NameValueBO>();
					map.put(v, dataList);
				}
				else
				{
					dataList = map.get(v);
				}
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			dataBO = new NameValueBO();
		}
		// The buffer is reset at every start tag, so an element's text is only what follows the
		// last start tag before its end tag.
		val = new StringBuilder();

	}
}
