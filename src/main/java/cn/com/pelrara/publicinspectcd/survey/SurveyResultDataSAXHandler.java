/*
 * Groups survey result rows from an XML response by option. Each "row" element carries one option
 * (IID, ITN, IO) and one result (RID, CP, ISS, C, CON, CT). startElement opens a fresh
 * SurveyItemBO and SurveyResultBO per row and resets the text buffer, characters fills the buffer,
 * and endElement stores each field's text. When a row closes, its result is added to an already
 * listed option with the same item ID, or else the new option is listed together with that result.
 * getBoList drives the parse and returns the shared list.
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

/**
 * 功能：调查结果数据SAX解析器
 */
public class SurveyResultDataSAXHandler extends DefaultHandler implements IBoListAssemler {
    private static final String TAG = "SurveyResultDataSAXHandler";
    /**
     * One entry per distinct item ID, in order of first appearance; it may be the caller's list
     * and is never cleared, so merging also matches options from earlier parses or ones already in
     * the caller's list.
     */
    private List<SurveyItemBO> list;
    private SurveyItemBO itemBO;
    /**
     * The current row's objects; when the row's option is already listed, that row's itemBO is
     * dropped and only resultBO is kept.
     */
    private SurveyResultBO resultBO;
    /**
     * Reset at every element start, so it holds only text read since the last start tag; null
     * before the first element.
     */
    private StringBuilder val;
    SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());

    /**
     * A null list is replaced by a new ArrayList; otherwise the caller's list is filled in place.
     */
    public SurveyResultDataSAXHandler(List<SurveyItemBO> list) {
        if (list == null)
            this.list = new ArrayList<SurveyItemBO>();
        else
            this.list = list;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (this.val != null)
            val.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (qName.equalsIgnoreCase("row")) {
            // A linear search by item ID: rows with IID 5, 7, 5 give two options, option 5 holding
            // two results and keeping the name and order from the first row 5.
            boolean isFind = false;
            SurveyItemBO iBO = null;
            for (int i = 0; i < list.size(); i++) {
                iBO = list.get(i);
                if (iBO.getItemID() == itemBO.getItemID()) {
                    isFind = true;
                    break;
                }
            }
            // isFind is needed because iBO still points at the last compared entry when nothing
            // matched.
            if (isFind)
                iBO.getResultList().add(resultBO);
            else {
                itemBO.getResultList().add(resultBO);
                list.add(itemBO);
            }
        } else {
            // Only one trailing newline is removed after entity handling, so "3\n\n" becomes
            // "3\n".
            String val = XmlHelper.ParseEnityToChar(this.val.toString());
            if (val.length() > 0 && val.charAt(val.length() - 1) == '\n')
                val = val.substring(0, val.length() - 1);
            // IID and RID are parsed with -1 as TypeConvert.parseInt's second argument, IO, ISS
            // and C with 0; CT goes to the result, not the option, and any other tag, SID
            // included, is ignored.
            if (qName.equalsIgnoreCase("IID"))
                itemBO.setItemID(TypeConvert.parseInt(val, -1));
            else if (qName.equalsIgnoreCase("ITN"))
                itemBO.setItemName(val);
            else if (qName.equalsIgnoreCase("IO"))
                itemBO.setItemOrder(TypeConvert.parseInt(val, 0));
            else if (qName.equalsIgnoreCase("RID"))
                resultBO.setResultID(TypeConvert.parseInt(val, -1));
            else if (qName.equalsIgnoreCase("CP"))
                resultBO.setHuman(val);
            else if (qName.equalsIgnoreCase("ISS"))
                resultBO.setIsSelected(TypeConvert.parseInt(val, 0));
            else if (qName.equalsIgnoreCase("C"))
                resultBO.setCount(TypeConvert.parseInt(val, 0));
            else if (qName.equalsIgnoreCase("CON"))
                resultBO.setContent(val);
            else if (qName.equalsIgnoreCase("CT"))
                resultBO.setCreateTime(val);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Each row gets a new pair, so fields from one row never leak into the objects of the
        // previous row.
        if (qName.equalsIgnoreCase("row")) {
            itemBO = new SurveyItemBO();
            resultBO = new SurveyResultBO();
        }
        val = new StringBuilder();
    }

    public List<SurveyItemBO> getResult() {
        return list;
    }

    @Override
    public List<?> getBoList(String resStr) {
        try {
            // Any exception is logged with the whole input and returned as null; options and
            // results added before the failure remain in list.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            try {
                // Disabling external general and parameter entities keeps the parser from loading
                // entity content from outside resStr.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // 解析器不支持这些特性时按原方式解析
            }
            SAXParser parser = factory.newSAXParser();
            // The text is read as characters, so the declared encoding does not apply.
            parser.parse(new InputSource(new StringReader(resStr)), this);
            return list;
        } catch (Exception e) {
            Logger.error(TAG,
                    "[SurveyResultDataSAXHandler]xml=" + resStr, e);
            return null;
        }
    }
}
