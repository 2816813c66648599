/*
 * Parses credit-gain records from an XML string into CreditAddBO objects with a SAX parser, using
 * this object as the handler. startElement clears the text buffer at each element and creates a BO
 * at each row. endElement maps child tags to fields and appends the BO when the row closes.
 * Results go into a list that is new or supplied by the caller. getBoList and getResult both
 * return that same list.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.infopersonal.CreditAddBO;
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

public class CreditAddSAXHandler extends DefaultHandler implements
		IBoListAssemler {
	SimpleDateFormat format = new SimpleDateFormat(
			Format.DATA_FORMAT_YMDHM_EN.toString());
	private CreditAddBO addbo;
	private StringBuilder val;
	private String TAG = "[CreditAddSAXHandler]";
	/**
	 * Shared output of getBoList and getResult. It may be a list owned by the caller.
	 */
	private ArrayList<CreditAddBO> list;

	public CreditAddSAXHandler() {
		list = new ArrayList<CreditAddBO>();
	}

	/**
	 * Passing null acts like the no-argument constructor. A supplied list gets new rows appended
	 * after its existing entries.
	 */
	public CreditAddSAXHandler(ArrayList<CreditAddBO> boList) {
		if (boList == null) {
			list = new ArrayList<CreditAddBO>();
		} else {
			list = boList;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (val != null) {
			val.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			// Adds the BO created at this row's start tag.
			list.add(addbo);
		} else {
			// The buffer holds the text since this element started. Entities are decoded, then one
			// trailing newline is dropped.
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if (val.length() > 0 && val.charAt(val.length() - 1) == '\n')
				val = val.substring(0, val.length() - 1);
			// Assign the value according to the tag
			if (qName.equalsIgnoreCase("MID")) {
				// Numeric fields fall back to 0, so a missing or bad MID gives record ID 0.
				addbo.setRecordId(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("CP")) {
				addbo.setTelPhone(val);
			} else if (qName.equalsIgnoreCase("MSN")) {
				addbo.setActivInfo(val);
			} else if (qName.equalsIgnoreCase("M")) {
				// Credit change
				addbo.setCreditChanged(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("CT")) {
				// Time and month values are stored as raw strings, not parsed into dates.
				addbo.setPartInTIme(val);
			} else if (qName.equalsIgnoreCase("RID")) {
				addbo.setRankID(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("MS")) {
				addbo.setAwardMonth(val);
			}
		}

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			addbo = new CreditAddBO();
		}
		// Reset at every start tag, so each element's text starts empty.
		val = new StringBuilder();
	}

	/**
	 * Returns the parsed list.
	 */
	public ArrayList<CreditAddBO> getResult() {
		return list;
	}

	@Override
	public List<?> getBoList(String resStr) {
		// Null is returned only when parsing throws. The error and the whole XML are logged.
		List<CreditAddBO> myRes = null;
		try {
			// SAX parsing
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);

			// Returns the handler's own list, so calling this again on the same handler adds more
			// rows to it.
			myRes = list;
		} catch (Exception e) {
			Logger.error(TAG, "[CreditAdd]xml=" + resStr, e);
		}

		return myRes;
	}

}
