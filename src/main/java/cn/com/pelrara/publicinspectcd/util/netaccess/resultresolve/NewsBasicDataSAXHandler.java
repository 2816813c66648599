/*
 * Parses a news list delivered as XML with SAX into HomeNewsBO objects, one per row element.
 * startElement opens a new item at each row and a fresh text buffer at every element, and
 * characters appends to that buffer. endElement stores the decoded text by tag name and appends
 * the finished item at row end. Rows go into a list the caller may supply, and getBoList and
 * getResult both hand back that same list.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.home.HomeNewsBO;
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

public class NewsBasicDataSAXHandler extends DefaultHandler implements
		IBoListAssemler {
	private HomeNewsBO newsbo;
	private StringBuilder val;
	SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());
	private String TAG = "[NewsBasicDataSAXHandler]";
	/**
	 * This list is either created here or is the caller's own, and parsed rows are appended after
	 * whatever it already holds.
	 */
	private ArrayList<HomeNewsBO> list;

	public NewsBasicDataSAXHandler() {
		this.list = new ArrayList<HomeNewsBO>();
	}

	/**
	 * Passing an existing list lets rows from several responses collect in one place; null falls
	 * back to a new empty list.
	 */
	public NewsBasicDataSAXHandler(ArrayList<HomeNewsBO> list) {
		if (list == null) {
			this.list = new ArrayList<HomeNewsBO>();
		} else {
			this.list = list;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (val != null) {
			val.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			list.add(newsbo);
		} else {

			// One trailing newline is removed after entity decoding, so "12\n" becomes "12" before
			// numbers are parsed.
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if (val.length() > 0) {
				char endChar = val.charAt(val.length() - 1);
				if (endChar == '\n') {
					val = val.substring(0, val.length() - 1);
				}
			}
			// NID, GC, RC, IT and IA are parsed as integers with 0 passed as the fallback
			// argument, while CT is kept as the raw time string.
			if (qName.equalsIgnoreCase("NID")) {
				newsbo.setNewsId(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("T")) {
				newsbo.setTitle(val);
			} else if (qName.equalsIgnoreCase("C")) {
				newsbo.setContent(val);
			} else if (qName.equalsIgnoreCase("PIC")) {
				newsbo.setImagePath(val);
			} else if (qName.equalsIgnoreCase("CT")) {
				newsbo.setCreateTime(val);
			} else if (qName.equalsIgnoreCase("GC")) {
				newsbo.setGoodCount(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("RC")) {
				newsbo.setReadCount(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("IT")) {
				newsbo.setNewsDing(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("IA")) {
				newsbo.setIsAdvise(TypeConvert.parseInt(val, 0));
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			newsbo = new HomeNewsBO();
		}
		val = new StringBuilder();
	}

	/**
	 * Returns the list object itself, including rows from earlier parses and any rows present when
	 * it was supplied.
	 */
	public ArrayList<HomeNewsBO> getResult() {
		return list;
	}

	/**
	 * Returns the list after a full parse, or null when setup or parsing throws; rows added before
	 * the error stay in the list.
	 */
	public List<?> getBoList(String resStr) {
		List<HomeNewsBO> bos = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);
			bos = list;
		} catch (Exception e) {
			Logger.error(TAG, "[NewsBasicData]xml=" + resStr, e);
		}
		return bos;
	}

	/**
	 * Disables external entities and external DTD loading one feature at a time, and silently
	 * skips any feature the parser rejects.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
				// feature not supported by this parser implementation
			}
		}
	}
}
