package cn.com.pelrara.publicinspectcd.util;

import cn.com.pelrara.publicinspectcd.util.constance.SpecialChar;

import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML辅助类.
 */
public class XmlHelper {

    private static final String TAG = "[XmlHelper]";

    private static final String CDATA_BEGIN = "<![CDATA[";
    private static final String CDATA_END = "]]>";

    private XmlHelper() {
    }

    /**
     * 将特殊字符标记(SpecialChar)及实体(&amp;lt;等)还原为字符.
     */
    public static String ParseEnityToChar(String str) {
        if (str == null) {
            return "";
        }
        for (SpecialChar sc : SpecialChar.values()) {
            str = str.replace(sc.toString(), String.valueOf(sc.getChar()));
        }
        // &amp; 最后还原,避免 "&amp;lt;" 被还原两次
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /**
     * 将用户文本中的XML特殊字符替换为SpecialChar标记,以便放入请求XML.
     */
    public static String ReplaceSpec2Pelrara4Xml(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String rep = null;
            for (int j = 0; j < 5; j++) {
                if (SpecialChar.values()[j].getChar() == c) {
                    rep = SpecialChar.values()[j].toString();
                }
            }
            if (rep == null) {
                sb.append(c);
            } else {
                sb.append(rep);
            }
        }
        return sb.toString();
    }

    /**
     * 取xml中第一个&lt;tag&gt;...&lt;/tag&gt;的原始内容,去掉CDATA外壳;没有时返回"".
     */
    public static String getNodeContent(String xml, String tag) {
        if (xml == null || tag == null) {
            return "";
        }
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + "\\s*>",
                Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return "";
        }
        String content = m.group(2);
        String t = content.trim();
        if (t.startsWith(CDATA_BEGIN) && t.endsWith(CDATA_END)) {
            content = t.substring(CDATA_BEGIN.length(), t.length() - CDATA_END.length());
        }
        return content;
    }

    /**
     * 取row下第一个名为tag的子元素的文本;没有时返回"".
     */
    public static String getNodeValue(Element row, String tag) {
        if (row == null) {
            return "";
        }
        NodeList list = row.getElementsByTagName(tag);
        if (list == null || list.getLength() == 0) {
            return "";
        }
        String text = list.item(0).getTextContent();
        return text == null ? "" : text;
    }

    public static int getNodeInt(Element row, String tag, int def) {
        return TypeConvert.parseInt(getNodeValue(row, tag), def);
    }

    public static double getNodeDouble(Element row, String tag, double def) {
        return TypeConvert.parseDouble(getNodeValue(row, tag), def);
    }

    /**
     * Document转换为字符串;失败时返回null.
     */
    public static String xmlToString(Document doc) {
        if (doc == null) {
            return null;
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            Logger.error(TAG, "[xmlToString]", e);
            return null;
        }
    }
}
