/*
 * Parses law dictionary rows from an XML string into LawContentBO objects with a SAX parser, using
 * this object as the handler. startElement creates a BO at each row and clears the text buffer at
 * every element. endElement copies each child's decoded text into a field, converting ID tags to
 * numbers. The BO is appended when the row closes. getBoList returns the list, or null after
 * logging if parsing throws.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.law.LawContentBO;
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

public class LawDicItemDataSAXHandler extends DefaultHandler implements IBoListAssemler{
	
	private static final String TAG = "[LawDicItemDataSAXHandler]";
	/**
	 * Collects every parsed row. getBoList returns it without copying.
	 */
	private List<LawContentBO> list = new ArrayList<LawContentBO>();
	/**
	 * Law item of the row currently being parsed.
	 */
	private LawContentBO bo;
	private StringBuilder val;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (val != null) {
			val.append(ch, start, length);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Tags are matched without regard to case.
		if (qName.equalsIgnoreCase("row")) {
			bo = new LawContentBO();
		}
		val = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {		
		if (qName.equalsIgnoreCase("row")) {
			// Adds the object made at this row's start. Child tags outside a row would call
			// setters on null or on the previous row's object.
			list.add(bo);
		} else {
			// One trailing newline is removed after entity decoding, so "Art. 5\n" becomes "Art.
			// 5".
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if (val.length() > 0 && val.charAt(val.length() - 1) == '\n')
				val = val.substring(0, val.length() - 1);

			// Assign the value according to the tag

			if (qName.equalsIgnoreCase("TID")) {
				// Type, item and level IDs fall back to -1, so a missing or non-numeric value
				// stays distinct from a real 0.
				bo.setLawTypeID(TypeConvert.parseInt(val, -1));
			} else if (qName.equalsIgnoreCase("ID")) {
				bo.setLawItemID(TypeConvert.parseInt(val, -1));
			} else if (qName.equalsIgnoreCase("ACD")) {
				// Article, clause and item codes and their texts are stored as strings without
				// conversion.
				bo.setArticleCode(val);
			} else if (qName.equalsIgnoreCase("ACT")) {
				bo.setArticleContent(val);
			} else if (qName.equalsIgnoreCase("CCD")) {
				bo.setClauseCode(val);
			} else if (qName.equalsIgnoreCase("CCT")) {
				bo.setClauseContent(val);
			} else if (qName.equalsIgnoreCase("IC")) {
				bo.setItemCode(val);
			} else if (qName.equalsIgnoreCase("ICT")) {
				bo.setItemContent(val);
			} else if (qName.equalsIgnoreCase("LID")) {
				bo.setLawLevelID(TypeConvert.parseInt(val, -1));
			} 
		}		
	}
	
	@Override
	public List<?> getBoList(String resStr) {
		// Stays null if parsing throws.
		List<?> myRes = null;
		try {
			// SAX parsing
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);

			// Returns the handler's own list, so a second call on the same handler adds to it.
			myRes = list;
		} catch (Exception e) {
			Logger.error(TAG, "[LawDicItemData]xml=" + resStr, e);
		}

		return myRes;
	}

}
