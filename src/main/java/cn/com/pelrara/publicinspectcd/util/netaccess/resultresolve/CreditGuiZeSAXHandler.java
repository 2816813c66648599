/*
 * Parses the credit exchange-rule XML with SAX, building one bean per row element and adding it to
 * the list. startElement opens a fresh text buffer for every element, characters fills it, and
 * endElement copies the decoded, trimmed text into the field named by the tag. getBoList runs the
 * parse with this object as its handler and returns the filled list, or null after logging when
 * parsing fails.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.infopersonal.CreditGuiZeBO;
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

/**
 * 积分兑换规则:每个row转为一个CreditGuiZeBO.
 * CID 规则编号,TN 类型名称,U 单位,M 每单位所需积分(数值缺省为0).
 */
public class CreditGuiZeSAXHandler extends DefaultHandler implements IBoListAssemler {

    private String TAG = "[CreditGuiZeSAXHandler]";
    private CreditGuiZeBO guiZeBO;
    private StringBuilder val;
    /**
     * Never cleared, so each call to getBoList adds its rows after those already in the list.
     */
    private ArrayList<CreditGuiZeBO> list;

    /**
     * 传入的列表就地填充;null时新建.
     */
    public CreditGuiZeSAXHandler(ArrayList<CreditGuiZeBO> boList) {
        list = boList == null ? new ArrayList<CreditGuiZeBO>() : boList;
    }

    /**
     * The parser may deliver one element's text in several pieces, so the pieces are appended, not
     * assigned.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (val != null) {
            val.append(ch, start, length);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (qName.equalsIgnoreCase("row")) {
            guiZeBO = new CreditGuiZeBO();
        }
        // The buffer is reset at every start tag, so it holds only text seen since the latest
        // opening element.
        val = new StringBuilder();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase("row")) {
            list.add(guiZeBO);
            guiZeBO = null;
        } else if (guiZeBO != null) {
            String v = XmlHelper.ParseEnityToChar(val.toString()).trim();
            if (qName.equalsIgnoreCase("CID")) {
                // Text that is not a number gives 0 instead of aborting the parse; "12" gives 12,
                // "" and "abc" give 0.
                guiZeBO.setGuiZeId(TypeConvert.parseInt(v, 0));
            } else if (qName.equalsIgnoreCase("TN")) {
                guiZeBO.setTypeName(v);
            } else if (qName.equalsIgnoreCase("U")) {
                guiZeBO.setUnitName(v);
            } else if (qName.equalsIgnoreCase("M")) {
                guiZeBO.setNeedMark(TypeConvert.parseInt(v, 0));
            }
        }
    }

    @Override
    public List<?> getBoList(String resStr) {
        List<CreditGuiZeBO> myRes = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // External entities are switched off, so the parser does not load outside resources
            // named in the document.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(resStr)), this);
            // When parsing fails the result stays null, but rows completed before the error are
            // already in the list passed to the constructor.
            myRes = list;
        } catch (Exception e) {
            Logger.error(TAG, "[CreditGuiZe]xml=" + resStr, e);
        }
        return myRes;
    }
}
