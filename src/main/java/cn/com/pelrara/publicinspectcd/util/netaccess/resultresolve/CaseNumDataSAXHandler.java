/*
 * Reads one summary of report counts from XML into a PublicReportBO and returns it wrapped in a
 * list. During the SAX parse each row builds a new PublicReportBO from the N0, N0D, N1, N2 and N3
 * values. The closing row replaces resBO with that object, so with several rows only the last one
 * is kept. getBoList then appends resBO to a list that is created on first use.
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

/**
 * PublicReportBO 解析
 */
public class CaseNumDataSAXHandler extends DefaultHandler implements
		IBoListAssemler {
	private PublicReportBO casebo;
	private StringBuilder val;
	private double x;
	private double y;
	SimpleDateFormat format = new SimpleDateFormat(
			Format.DATA_FORMAT_YMDHM_EN.toString());
	private List<PublicReportBO> list;
	private PublicReportBO resBO;

	private static final String TAG = "[CaseNumDataSAXHandler]";

	/**
	 * resBO is what gets returned when the XML has no row at all. It is a new empty PublicReportBO
	 * when null is passed, otherwise the caller's object.
	 */
	public CaseNumDataSAXHandler(PublicReportBO bo) {
		if (bo == null) {
			resBO = new PublicReportBO();
		} else
			resBO = bo;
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
			// Replaces rather than merges: counts from earlier rows are dropped. A caller-supplied
			// bo is not filled in but swapped out for the parsed one.
			resBO = casebo;
		} else {
			String val = XmlHelper.ParseEnityToChar(this.val.toString());
			if (val.length() > 0 && val.charAt(val.length() - 1) == '\n') {
				val = val.substring(0, val.length() - 1);
			}

			if (qName.equalsIgnoreCase("N0")) {
				// Every count passes 0 as the TypeConvert default.
				casebo.setTotalNum(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N0D")) {
				casebo.setTotalBackNum(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N1")) {
				casebo.setReportNum(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N2")) {
				casebo.setSuggestNum(TypeConvert.parseInt(val, 0));
			} else if (qName.equalsIgnoreCase("N3")) {
				casebo.setAdviceNum(TypeConvert.parseInt(val, 0));
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("row")) {
			casebo = new PublicReportBO();
		}
		// The buffer is reset at every start tag, so each count element holds only its own text.
		val = new StringBuilder();
	}

	public PublicReportBO getResult() {
		return resBO;
	}

	@Override
	public List<?> getBoList(String resStr) {
		List<PublicReportBO> boList = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			InputSource xmlStream = new InputSource(new StringReader(resStr));
			parser.parse(xmlStream, this);
			// The list is kept across calls, so a second getBoList on the same handler returns two
			// entries. On a parse error the failure is logged, null is returned and nothing is
			// added.
			if (list == null) {
				list = new ArrayList<PublicReportBO>();
			}
			list.add(resBO);
			boList = list;
		} catch (Exception ex) {
			Logger.error(TAG, "[CaseNumData]xml=" + resStr, ex);
		}
		return boList;
	}

}
