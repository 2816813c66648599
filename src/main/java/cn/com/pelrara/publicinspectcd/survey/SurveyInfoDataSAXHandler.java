/*
 * SAX handler that turns a survey-info XML reply into a list of questions, each holding its answer
 * items. Every `row` element carries one question's fields together with one item's fields. When a
 * row ends, it is merged into an existing question with the same ID, or the row's question is
 * added as a new entry. `getBoList` runs the parse with this instance as the handler and returns
 * the accumulated list.
 */
package cn.com.pelrara.publicinspectcd.survey;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.TypeConvert;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;
import cn.com.pelrara.publicinspectcd.util.constance.Format;
import cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve.IBoListAssemler;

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

public class SurveyInfoDataSAXHandler extends DefaultHandler implements
		IBoListAssemler {
	private static final String TAG = "SurveyInfoDataSAXHandler";
	SimpleDateFormat format = new SimpleDateFormat(
			Format.DATA_FORMAT_YMDHM_EN.toString());
	/**
	 * Text buffer for the current element, replaced on every start tag so each end tag sees only
	 * text gathered since its start tag.
	 */
	private StringBuilder val;
	private List<SurveyQuestionBO> list;
	private SurveyQuestionBO questionBO;
	private SurveyItemBO itemBO;

	/**
	 * A list passed in is filled in place, so anything already in it takes part in the ID
	 * matching.
	 */
	public SurveyInfoDataSAXHandler(List<SurveyQuestionBO> list) {
		if (list == null) {
			this.list = new ArrayList<SurveyQuestionBO>();
		} else {
			this.list = list;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Ignores text that arrives before the first start tag, when no buffer exists yet.
		if (val != null)
			val.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Rows are grouped by a linear search on question ID; for rows with QID 5, 5 and 7, the
		// result is two questions, and question 5 holds two items.
		if (qName.equalsIgnoreCase("row")) {
			SurveyQuestionBO qBO = null;
			boolean isFind = false;
			for (int i = 0; i < list.size(); i++) {
				qBO = list.get(i);
				if (qBO.getQuestionID() == questionBO.getQuestionID()) {
					isFind = true;
					break;
				}
			}
			if (isFind) {
				qBO.getItemList().add(itemBO);
			} else {
				questionBO.getItemList().add(itemBO);
				list.add(questionBO);
			}
			// The row's own buffered text is not used.
			return;
		}
		// Decodes the text through `XmlHelper.ParseEnityToChar` and drops one trailing newline, so
		// "Yes\n" is stored as "Yes".
		String val = XmlHelper.ParseEnityToChar(this.val.toString());
		if ((val.length() > 0)&&(val.charAt(val.length() - 1) == '\n')){
			val = val.substring(0, val.length() - 1);
		}
		// Tag names are matched regardless of case, and unknown tags are ignored. Question fields
		// go to `questionBO` and item fields go to `itemBO`.
		if (qName.equalsIgnoreCase("QID")) {
			questionBO.setQuestionID(TypeConvert.parseInt(val, -1));
		} else if (qName.equalsIgnoreCase("QN")) {
			questionBO.setQuestionName(val);
		} else if (qName.equalsIgnoreCase("QT")) {
			questionBO.setQuestionType(TypeConvert.parseInt(val, 0));
		} else if (qName.equalsIgnoreCase("QO")) {
			questionBO.setQuestionOrder(TypeConvert.parseInt(val, 0));
		} else if (qName.equalsIgnoreCase("IID")) {
			itemBO.setItemID(TypeConvert.parseInt(val, -1));
		} else if (qName.equalsIgnoreCase("ITN")) {
			itemBO.setItemName(val);
		} else if (qName.equalsIgnoreCase("IO")) {
			itemBO.setItemOrder(TypeConvert.parseInt(val, 0));
		} else if (qName.equalsIgnoreCase("NUM")) {
			itemBO.setNum(TypeConvert.parseInt(val, 0));
		} else if (qName.equalsIgnoreCase("IR")) {
			itemBO.setContent(val);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Fresh question and item objects are created per row, so fields from one row never leak
		// into the next.
		if (qName.equalsIgnoreCase("row")) {
			questionBO = new SurveyQuestionBO();
			itemBO = new SurveyItemBO();
		}
		val = new StringBuilder();
	}

	public List<SurveyQuestionBO> getResult() {
		return list;
	}

	/**
	 * On success this returns the handler's own list, which grows across repeated calls on the
	 * same instance. On any exception it logs the input and returns null.
	 */
	@Override
	public List<?> getBoList(String resStr) {
		List<SurveyQuestionBO> list = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// Turns off external entity loading where the parser supports it; a parser that
				// rejects these features still parses with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 解析器不支持这些特性时按默认设置解析
			}
			SAXParser parser = factory.newSAXParser();
			InputSource is = new InputSource(new StringReader(resStr));
			parser.parse(is, this);
			list = getResult();
		} catch (Exception e) {
			Logger.error(TAG, "[SurveyInfoDataSAXHandler]xml=" + resStr, e);
		}
		return list;
	}
}
