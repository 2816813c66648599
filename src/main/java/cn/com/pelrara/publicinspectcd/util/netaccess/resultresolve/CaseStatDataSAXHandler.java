/*
 * Parses an XML response of row elements into CaseStatInfoBO objects with a SAX parser, using this
 * object as the handler. getBoList sets up the parser and feeds it the string. startElement clears
 * the text buffer at every element and creates a new BO at each row start. characters gathers
 * text, and endElement either appends the finished row's BO or stores the child's decoded text as
 * a count. If parsing fails, the error is logged and null is returned, but rows added before the
 * failure stay in the list.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.mycase.CaseStatInfoBO;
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

public class CaseStatDataSAXHandler extends DefaultHandler implements IBoListAssemler {

	private final static String TAG = "[CaseStatDataSAXHandler]";
	/**
	 * Either the caller's list or a new one. Parsed rows are appended, so entries the caller
	 * already put in it are kept.
	 */
	private List<CaseStatInfoBO> mList = null;
	/**
	 * Case statistics of the row currently being parsed.
	 */
	CaseStatInfoBO mCaseStatInfoBO = null;
	private StringBuilder mVal;
	SimpleDateFormat mFormat = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());

	public CaseStatDataSAXHandler(List<CaseStatInfoBO> boList) {
		if (boList == null) {
			mList = new ArrayList<CaseStatInfoBO>();
		} else {
			mList = boList;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The buffer is null until the first element starts, so text is only collected once
		// parsing is inside an element.
		if (mVal != null) {
			mVal.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The tag match ignores case, so ROW and Row also close a record. The BO added is the one
		// created at that row's start tag.
		if (qName.equalsIgnoreCase("row")) {
			mList.add(mCaseStatInfoBO);
		} else {
			// The buffer was reset when this element started, so for a leaf such as <N0>12</N0> it
			// holds just "12" before entity decoding.
			String val = XmlHelper.ParseEnityToChar(mVal.toString());
			// Drop a single trailing line break
			if (val.length() > 0 && val.charAt(val.length() - 1) == '\n')
				val = val.substring(0, val.length() - 1);

			// Assign the value according to the tag
			if (qName.equalsIgnoreCase("N0")) {
				// Each count passes 0 as the fallback to TypeConvert.parseInt, so an empty element
				// still leaves a numeric field set.
				mCaseStatInfoBO.setAllCount(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N0D")) {
				mCaseStatInfoBO.setResponseCount(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N1")) {
				mCaseStatInfoBO.setReportCount(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N2")) {
				mCaseStatInfoBO.setSuggestCount(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N3")) {
				mCaseStatInfoBO.setAdviceCount(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N1D")) {
				mCaseStatInfoBO.setmReportResponseCount(TypeConvert.parseInt(
						val, 0));
			} else if (qName.equalsIgnoreCase("N2D")) {
				mCaseStatInfoBO.setmSuggestResponseCount(TypeConvert
						.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N3D")) {
				mCaseStatInfoBO.setmAdviceResponseCount(TypeConvert.parseInt(
						val, 0));
			}
		}

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			mCaseStatInfoBO = new CaseStatInfoBO();
		}

		mVal = new StringBuilder();
	}

	/**
	 * Returns the parsed list.
	 */
	public List<CaseStatInfoBO> getResult() {
		return mList;
	}

	@Override
	public List<?> getBoList(String resStr) {
		// Stays null if parsing throws, which tells the caller the parse failed.
		List<?> myRes = null;
		try {
			// SAX parsing
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Turning off external general and parameter entities stops the parser from fetching
			// outside content named in the response.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(resStr)), this);

			// Returns the same list the handler filled, not a copy, so it is the caller's list
			// when one was passed in.
			myRes = mList;
		} catch (Exception e) {
			Logger.error(TAG, "[parseCaseBasicDataData]xml=" + resStr, e);
		}

		return myRes;
	}

}
