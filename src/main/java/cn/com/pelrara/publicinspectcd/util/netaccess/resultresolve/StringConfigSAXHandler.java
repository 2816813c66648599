/*
 * Parses string-configuration XML with SAX into one map, taking K as the key and V as the value of
 * each row. A row with no key or an empty key is skipped, and a row without V maps its key to "".
 * getBoList returns a list holding that map, an empty list when no row was stored, or null after
 * logging a parse failure.
 */
package cn.com.pelrara.publicinspectcd.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspectcd.util.Logger;
import cn.com.pelrara.publicinspectcd.util.XmlHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 字符串配置:每个row为一项,K为名称,V为文本.结果为只含一个HashMap的列表,没有row时为空列表.
 */
public class StringConfigSAXHandler extends DefaultHandler implements IBoListAssemler {

    private String TAG = "[StringConfigSAXHandler]";
    /**
     * The map is never cleared, so a second parse with the same object merges into it, and on
     * duplicate keys the later row wins.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private StringBuilder val;
    private String key;
    private String value;

    public void characters(char[] ch, int start, int length) throws SAXException {
        if (val != null) {
            val.append(ch, start, length);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (qName.equalsIgnoreCase("row")) {
            key = null;
            // value starts as "" for every row, so a missing V never carries over the value from
            // the row before.
            value = "";
        }
        val = new StringBuilder();
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase("row")) {
            if (key != null && key.length() > 0) {
                map.put(key, value);
            }
        } else if (qName.equalsIgnoreCase("K")) {
            // Keys are trimmed, but values at 414 keep their whitespace.
            key = XmlHelper.ParseEnityToChar(val.toString()).trim();
        } else if (qName.equalsIgnoreCase("V")) {
            value = XmlHelper.ParseEnityToChar(val.toString());
        }
    }

    @Override
    public List<?> getBoList(String resStr) {
        ArrayList<HashMap<String, String>> myRes = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(resStr)), this);
            // The list is created only after a successful parse, which is how callers can tell an
            // empty result from a failure.
            myRes = new ArrayList<HashMap<String, String>>();
            if (map.size() > 0) {
                myRes.add(map);
            }
        } catch (Exception e) {
            Logger.error(TAG, "[StringConfig]xml=" + resStr, e);
        }
        return myRes;
    }
}
