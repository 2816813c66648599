/*
 * Builds PublicReportBO objects from an XML task list, one per row element. getBoList drives a SAX
 * parse with this object as the handler. startElement makes a PublicReportBO at each row and
 * resets the text buffer, and characters gathers text. endElement copies each recognized child's
 * text onto the current object, converting IDs, flags and coordinates with TypeConvert. When a row
 * closes, the object is appended to the list from the constructor, which getResult and getBoList
 * return.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.data.PublicReportBO;
import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.constance.Format;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TaskListDataSAXHandler extends DefaultHandler implements IBoListAssemler
{

	private static final String TAG = "[CaseBasicDataSAXHandler]";

	/**
	 * A null argument gives a fresh list; otherwise rows are appended to the caller's list after
	 * its existing entries.
	 */
	public TaskListDataSAXHandler(List<PublicReportBO> list)
	{
		if (list == null)
		{
			this.list = new ArrayList<PublicReportBO>();
		}
		else
		{
			this.list = list;
		}
	}

	/** xml解析中间变量 */
	private StringBuilder val;

	/** list 返回集合 */
	private List<PublicReportBO> list;

	/** 当前行对象 */
	private PublicReportBO casebo;

	private double x;
	private double y;
	SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (val != null)
		{
			val.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			// Type is fixed to CHECK_TYPEID for every row, and no child element sets it.
			casebo.setTypeID(PublicReportBO.CHECK_TYPEID);
			list.add(casebo);

		}
		else
		{
			// One trailing newline is stripped: "Main St\n" becomes "Main St".
			String v = XmlHelper.ParseEnityToChar(val.toString());
			if (v.length() > 0 && v.charAt(v.length() - 1) == '\n')
			{
				v = v.substring(0, v.length() - 1);
			}
			// Element names compare case-insensitively; children with unlisted names are skipped.
			if (qName.equalsIgnoreCase("PATROLTASKID"))
			{
				casebo.setReportID(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("EVENTDESC"))
			{
				casebo.setContent(v);
			}
			else if (qName.equalsIgnoreCase("PN"))
			{
				casebo.setPersonName(v);
			}
			else if (qName.equalsIgnoreCase("CP"))
			{
				casebo.setCellPhone(v);
			}
			else if (qName.equalsIgnoreCase("COORDINATEX"))
			{
				// COORDINATEX fills latitude and COORDINATEY fills longitude.
				casebo.setLatitude(TypeConvert.parseDouble(v, 0.0));
			}
			else if (qName.equalsIgnoreCase("COORDINATEY"))
			{
				casebo.setLongitude(TypeConvert.parseDouble(v, 0.0));
			}
			else if (qName.equalsIgnoreCase("SID"))
			{
				// SID is the only field here converted with 1 rather than 0 as the second
				// argument.
				casebo.setStateID(TypeConvert.parseInt(v, 1));
			}
			else if (qName.equalsIgnoreCase("CREATETIME"))
			{
				// CREATETIME, LUT and RET are stored as the raw text, with no date parsing.
				casebo.setReportTime(v);
			}
			else if (qName.equalsIgnoreCase("IFB"))
			{
				casebo.setIsFeedback(TypeConvert.parseInt(v, 0));
			}
			else if (qName.equalsIgnoreCase("LUT"))
			{
				casebo.setLastUpdateTime(v);
			}
			else if (qName.equalsIgnoreCase("FBC"))
			{
				casebo.setFeedbackContent(v);
			}
			else if (qName.equalsIgnoreCase("MEDIASTR"))
			{
				casebo.setMediaPathStr(v);
			}
			else if (qName.equalsIgnoreCase("REO"))
			{
				casebo.setCheckOpinion(v);
			}
			else if (qName.equalsIgnoreCase("RET"))
			{
				casebo.setCheckTime(v);
			}
			else if (qName.equalsIgnoreCase("SUBTYPEID"))
			{
				casebo.setSubTypeID(v);
			}
			else if (qName.equalsIgnoreCase("MAINTYPEID"))
			{
				casebo.setMainTypeID(v);
			}
			else if (qName.equalsIgnoreCase("EVENTTYPEID"))
			{
				casebo.setEventTypeID(v);
			}
			else if (qName.equalsIgnoreCase("ADDRESS"))
			{
				casebo.setAnjianAddr(v);
			}
			else if (qName.equalsIgnoreCase("TASKNUM"))
			{
				casebo.setTaskNum(v);
			}
		}

	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			casebo = new PublicReportBO();
		}
		// Resetting at each start tag keeps one field's text from leaking into the next.
		val = new StringBuilder();

	}

	public List<PublicReportBO> getResult()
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
			// If parsing throws, null is returned, though rows finished before the error remain in
			// the list.
			parser.parse(new InputSource(new StringReader(resStr)), this);
			return list;
		}
		catch (Exception e)
		{
			Logger.error(TAG, "[CaseBasicData]xml=" + resStr, e);
		}
		return null;
	}
}
