/*
 * Turns an XML response into a list of SurveyBO objects by SAX parsing. getBoList sets up a parser
 * and feeds the string through this handler's callbacks. startElement opens a new SurveyBO on each
 * "row" element and resets the shared text buffer for every element, and characters appends text
 * into that buffer. endElement copies the buffered text into the matching field of the current bo,
 * or, on closing "row", appends bo to the list. The list, the current bo and the buffer are
 * instance state shared by all callbacks, and the list is never cleared between parses.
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
 * 功能：调查列表数据SAX解析器
 */
public class SurveyListDataSAXHandler extends DefaultHandler implements IBoListAssemler {
    private static final String TAG = "SurveyListDataSAXHandler";
    /**
     * Comes from the constructor and is never cleared, so a second getBoList call on the same
     * handler appends to the rows of the first.
     */
    private List<SurveyBO> list; //调查列表
    /**
     * Replaced at each row start and added to list at row end; a field element closing after a row
     * ends is still written onto the object already in the list.
     */
    private SurveyBO bo;//调查对象
    /**
     * Reset to empty at every element start, so it only holds text read since the most recent
     * start tag; it is null before the first element, which is why characters checks it.
     */
    private StringBuilder val; //字段值
    SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHM_EN.toString());

    /**
     * A null list is replaced by a new ArrayList; otherwise the caller's list is filled in place,
     * so the caller sees parsed rows appear in it.
     */
    public SurveyListDataSAXHandler(List<SurveyBO> list) {
        if (list == null)
            this.list = new ArrayList<SurveyBO>();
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
        // Tag names are compared ignoring case, so "ROW" and "row" both close a record.
        if (qName.equalsIgnoreCase("row")) {
            list.add(bo);
        } else {
            // The buffered text goes through XmlHelper.ParseEnityToChar first; then only one
            // trailing newline is removed, so "12\n\n" becomes "12\n".
            String val = XmlHelper.ParseEnityToChar(this.val.toString());
            if (val.length() > 0 && val.charAt(val.length() - 1) == '\n')
                val = val.substring(0, val.length() - 1);
            // SID, CC and HN are parsed with TypeConvert.parseInt given -1 as its second argument,
            // AF with 0; the three times are kept as raw strings, and any tag name not listed here
            // is ignored.
            if (qName.equalsIgnoreCase("SID"))//调查ID
                bo.setSurveyID(TypeConvert.parseInt(val, -1));
            else if (qName.equalsIgnoreCase("STT"))//调查提示语
                bo.setSurveyTitle(val);
            else if (qName.equalsIgnoreCase("SN"))//调查名称
                bo.setSurveyName(val);
            else if (qName.equalsIgnoreCase("SD"))//调查描述信息
                bo.setSurveyDesc(val);
            else if (qName.equalsIgnoreCase("CC"))//城市编号
                bo.setCityCode(TypeConvert.parseInt(val, -1));
            else if (qName.equalsIgnoreCase("CH"))//创建人
                bo.setCreateHuman(val);
            else if (qName.equalsIgnoreCase("CT"))//创建时间
                bo.setCreateTime(val);
            else if (qName.equalsIgnoreCase("ST"))//开始时间
                bo.setStartTime(val);
            else if (qName.equalsIgnoreCase("ET"))//结束时间
                bo.setEndTime(val);
            else if (qName.equalsIgnoreCase("HN"))//参与人数
                bo.setHumanNum(TypeConvert.parseInt(val, -1));
            else if (qName.equalsIgnoreCase("AF"))//活动标记
                bo.setActionFlag(TypeConvert.parseInt(val, 0));
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equalsIgnoreCase("row")) {
            bo = new SurveyBO();
        }
        // The buffer is reset for every element, row included, so text belonging to an enclosing
        // element is lost once a child element starts.
        val = new StringBuilder();
    }

    /**
     * Returns the same list object that getBoList fills and returns.
     */
    public List<SurveyBO> getResult() {
        return list;
    }

    @Override
    public List<?> getBoList(String resStr) {
        // Any exception, from malformed XML to a null resStr, is logged with the whole input and
        // turned into null, so callers must tell null from an empty list; rows added before the
        // failure stay in list.
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            try {
                // With external general and parameter entities off, the parser does not load
                // entity content from outside the given string.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // 解析器不支持这些特性时按原方式解析
            }
            SAXParser sp = spf.newSAXParser();
            // The text is read as characters, so the declared encoding does not apply.
            sp.parse(new InputSource(new StringReader(resStr)), this);
            return list;
        } catch (Exception e) {
            Logger.error(TAG, "[SurveyListDataSAXHandler]xml=" + resStr, e);
            return null;
        }
    }
}
