/*
 * Turns an XML response of row elements into PublicChartBO objects holding counts. getBoList
 * parses with this object as the SAX handler. startElement creates a PublicChartBO at each row and
 * clears the text buffer, and characters collects text. endElement converts each known child's
 * text with TypeConvert.parseInt and sets it on the current object, then appends the object when
 * its row closes. Results go into the list given to the constructor, which both getResult and
 * getBoList return.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.home.PublicChartBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StatDataSAXHandler extends DefaultHandler implements IBoListAssemler
{

	private static final String TAG = "[StatDataSAXHandler]";

	/**
	 * With a caller's list, parsed rows are appended after whatever it already holds; with null, a
	 * fresh list is used.
	 */
	public StatDataSAXHandler(List<PublicChartBO> list)
	{
		if (list == null)
		{
			this.list = new ArrayList<PublicChartBO>();
		}
		else
		{
			this.list = list;
		}
	}

	/** xml解析中间变量 */
	private StringBuilder val;

	/** 当前行对象 */
	private PublicChartBO chartBO;

	/** list 返回集合 */
	private List<PublicChartBO> list;

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (val != null)
		{
			val.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Tag names match case-insensitively, so ROW or Row also close a row.
		if (qName.equalsIgnoreCase("row"))
		{
			list.add(chartBO);
		}
		else
		{
			// For "7\n" the trailing newline is dropped before conversion, leaving "7"; only one
			// newline is removed.
			String v = XmlHelper.ParseEnityToChar(val.toString());
			if (v.length() > 0 && v.charAt(v.length() - 1) == '\n')
			{
				v = v.substring(0, v.length() - 1);
			}
			// Children with any other name are buffered but ignored.
			if (qName.equalsIgnoreCase("typeid"))
			{
				chartBO.setType(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("reportNum"))
			{
				chartBO.setNum(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("replyNum"))
			{
				chartBO.setReplyNum(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("month"))
			{
				chartBO.setMonth(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("NotGoodNum"))
			{
				chartBO.setNotGoodNum(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("GoodNum"))
			{
				chartBO.setGoodNum(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("VeryGoodNum"))
			{
				chartBO.setVeryGoodNum(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("personalReportNum"))
			{
				chartBO.setPersonalNum(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("personalReplyNum"))
			{
				chartBO.setPersonalReplyNum(TypeConvert.parseInt(v, 0));
			}
		}

	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			chartBO = new PublicChartBO();
		}
		// Because the buffer is cleared at every start tag, each field sees only the text after
		// its own start tag.
		val = new StringBuilder();

	}

	public List<PublicChartBO> getResult()
	{
		return list;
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
			// On an exception null is returned, but rows closed before the failure stay in the
			// list.
			parser.parse(new InputSource(new StringReader(resStr)), this);
			return list;
		}
		catch (Exception e)
		{
			Logger.error(TAG, TAG + "xml=" + resStr, e);
		}
		return null;
	}
}
