/*
 * Parses credit-exchange records from an XML string into CreditDelBO objects with a SAX parser,
 * using this object as the handler. A BO is created at each row start, and the text buffer is
 * cleared at every element. Each child tag is mapped to a field, and the BO is appended when the
 * row closes. Rows go to a list that is new or supplied by the caller, and getBoList and getResult
 * return that same list. If parsing throws, the error is logged and getBoList returns null.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.infopersonal.CreditDelBO;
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

public class CreditDelSAXHandler extends DefaultHandler implements
		IBoListAssemler {
	SimpleDateFormat format = new SimpleDateFormat(
			Format.DATA_FORMAT_YMDHM_EN.toString());
	private CreditDelBO delbo;
	private StringBuilder val;
	private String TAG = "[CreditDelSAXHandler]";
	/**
	 * The list shared by getResult and getBoList. It may belong to the caller.
	 */
	private ArrayList<CreditDelBO> list;

	public CreditDelSAXHandler() {
		list = new ArrayList<CreditDelBO>();
	}

	/**
	 * A null argument creates a fresh list. Otherwise rows are appended to the given one.
	 */
	public CreditDelSAXHandler(ArrayList<CreditDelBO> boList) {
		if (boList == null) {
			list = new ArrayList<CreditDelBO>();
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
			// Appends the object created at this row's start tag.
			list.add(delbo);
		} else {
			// Entities in the gathered text are decoded, and one trailing newline is removed.
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if (val.length() > 0 && val.charAt(val.length() - 1) == '\n')
				val = val.substring(0, val.length() - 1);
			// Assign the value according to the tag
			if (qName.equalsIgnoreCase("CID")) {// exchange record ID
				// Record ID, credits and count all fall back to 0 when the text is not a number.
				delbo.setRecordId(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("CP")) {// phone number
				delbo.setTelPhone(val);
			} else if (qName.equalsIgnoreCase("TN")) {// gift name
				delbo.setExchangedTypeName(val);
			} else if (qName.equalsIgnoreCase("M")) { // credits
				delbo.setUseCredit(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N")) {// count
				delbo.setExchangedCount(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("S")) {// 0: applied, otherwise exchanged
				// The state is decided by value: "0" gives the first label, "2" gives the second.
				// Empty or non-numeric text falls back to 0 and so also gives the first label.
				delbo.setState((TypeConvert.parseInt(val, 0) == 0) ? "\u5df2\u7533\u8bf7"
						: "\u5df2\u5151\u6362");
			} else if (qName.equalsIgnoreCase("CT")) {// application or exchange time
				// The time is kept as the raw string from the response.
				delbo.setExchangedTime(val);
			} else if (qName.equalsIgnoreCase("U")) {
				delbo.setExchangedUnit(val);
			}
		}

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			delbo = new CreditDelBO();
		}
		// Reset at every start tag so each element's text starts empty.
		val = new StringBuilder();
	}

	/**
	 * Returns the parsed list.
	 */
	public ArrayList<CreditDelBO> getResult() {
		return list;
	}

	@Override
	public List<?> getBoList(String resStr) {
		// Stays null only if parsing throws.
		List<CreditDelBO> myRes = null;
		try {
			// SAX parsing
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);

			// Returns the handler's own list, so reusing this handler adds rows to the earlier
			// results.
			myRes = list;
		} catch (Exception e) {
			Logger.error(TAG, "[CreditDel]xml=" + resStr, e);
		}
		return myRes;
	}

}
