/*
 * Turns an XML reply of advert rows into AdvertBO objects with a SAX parse. getBoList runs the
 * parser with this object as the handler. startElement opens a new AdvertBO at each row and a
 * fresh text buffer at every element, and characters fills that buffer. endElement copies the
 * buffer into the matching field, or appends the finished advert to the list when a row closes.
 * The list lives as long as the handler, so each parse on one instance appends to the same list.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.advert.AdvertBO;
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

/**
 * 广告信息 解析
 */
public class AdvertsBasicDataSAXHandler extends DefaultHandler implements IBoListAssemler
{
	private StringBuilder val;
	private AdvertBO advertbo;
	SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
	private ArrayList<AdvertBO> list;
	private String TAG ="[AdvertsBasicDataSAXHandler]";

	
	public AdvertsBasicDataSAXHandler()
	{
		list = new ArrayList<AdvertBO>();
	}
	
	/**
	 * Keeps the caller's list rather than copying it, so parsed adverts are appended after its
	 * existing entries; null gets a new empty list instead.
	 */
	public AdvertsBasicDataSAXHandler(ArrayList<AdvertBO> list)
	{
		if (list == null)
		{
			this.list = new ArrayList<AdvertBO>();
		}
		else
		{
			this.list = list;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// The buffer is null only before the first start tag, so any text ahead of the root
		// element is dropped.
		if (val != null)
		{
			val.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			list.add(advertbo);
		}
		else
		{
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			// Only one trailing newline is stripped: "Title" plus a newline becomes "Title", while
			// a value ending in two newlines keeps one.
			if(val.length()>0 && val.charAt(val.length()-1)=='\n')
			{
				val = val.substring(0, val.length()-1);
			}
			
			if (qName.equalsIgnoreCase("NID"))
			{
				advertbo.setId(TypeConvert.parseInt(val, 0));
			}
			else if (qName.equalsIgnoreCase("T"))
			{
				advertbo.setTitle(val);
			}
			else if (qName.equalsIgnoreCase("C"))
			{
				advertbo.setContent(val);
			}
			else if (qName.equalsIgnoreCase("PIC"))
			{
				// PIC and MEDIASTR both write the media path, so whichever of the two closes later
				// inside a row wins.
				advertbo.setMediaPath(val);
			}
			else if (qName.equalsIgnoreCase("CT"))
			{
				advertbo.setCreateTime(val);
			}
			else if (qName.equalsIgnoreCase("MEDIASTR"))
			{
				advertbo.setMediaPath(val);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		if (qName.equalsIgnoreCase("row"))
		{
			advertbo = new AdvertBO();
		}
		// The buffer is reset at every start tag, including row, so each field element collects
		// only its own text.
		val = new StringBuilder();
	}
	
	public ArrayList<AdvertBO> getResult()
	{
		return list;
	}

	@Override
	public List<?> getBoList(String resStr) {
		ArrayList<AdvertBO> boList = null;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			InputSource xmlStream = new InputSource(new StringReader(resStr));
			parser.parse(xmlStream, this);
			// On any parse error the exception is logged with the whole XML and null is returned.
			// Rows finished before the error stay in the list that getResult returns.
			boList = list;
		}
		catch (Exception ex)
		{
			Logger.error(TAG, "[AdvertBO]xml=" + resStr, ex);
		}
		return boList;
	}

}
