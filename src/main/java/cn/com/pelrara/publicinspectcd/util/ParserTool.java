/*
 * Text helpers built around the htmlparser library. The getNodeByTag overloads parse an HTML
 * string with a tag-name filter and return an iterator over the hits. That filter can be narrowed
 * by an attribute value, or by requiring a parent tag that contains the match. getTextByTag chains
 * one of them with getPureText and clearSpace to get the trimmed text of the first match. The
 * parse helpers print and swallow exceptions and return null instead, while replace, clearTitle,
 * getLastURL and toUTF8 work without the parser.
 */
package cn.com.pelrara.publicinspectcd.util;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.HasAttributeFilter;
import org.htmlparser.filters.HasChildFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeIterator;
import org.htmlparser.util.NodeList;
import org.htmlparser.visitors.TextExtractingVisitor;

/**
 * Html解析常用工具类。
 *
 */
public class ParserTool {
    /**
     * 提取信息
     *
     * @param content
     * @return
     */
    public static String getExtractedString(String content) {
        // Removes every carriage return and line feed, so "a\r\nb" becomes "ab"; other whitespace
        // stays.
        Pattern p = Pattern.compile("\r|\n");
        Matcher m = p.matcher(content);
        return m.replaceAll("");
    }

    public static String getPureText(String content) {
        String text;
        try {
            TextExtractingVisitor visitor = new TextExtractingVisitor();
            Parser parser1;
            parser1 = new Parser(content);
            parser1.setEncoding("utf-8");
            // The visitor collects the text of the whole document and drops the tags; on any
            // parser error the result is null.
            parser1.visitAllNodesWith(visitor);
            text = visitor.getExtractedText();
        } catch (Exception e) {
            e.printStackTrace();
            text = null;
        }

        return text;
    }


    public static String clearTitle(String title) {

        // The innermost call runs first and &amp; is replaced last, so "&amp;lt;" ends as "&lt;"
        // rather than "<".
        return replace("&amp;", "&", replace("&quot;", "\"", replace("&gt;", ">", replace("&nbsp;", " ", replace("&lt;", "<", replace("&#39;", "'", title))))));


    }

    public static String replace(String from, String to, String source) {
        if (source == null || from == null || to == null)
            return null;
        StringBuffer bf = new StringBuffer("");
        int index = -1;
        // Each pass keeps the text before the first match plus the replacement, then keeps only
        // the rest of the source, so replaced text is never scanned again: replace("aa", "a",
        // "aaaa") gives "aa".
        while ((index = source.indexOf(from)) != -1) {
            bf.append(source.substring(0, index) + to);
            source = source.substring(index + from.length());
            index = -1;
        }
        bf.append(source);
        return bf.toString();
    }

    public static NodeIterator getNodeByTag(String content, String tab, String attri, String attriValue) {

        NodeIterator iter = null;
        try {
            Parser parser = new Parser(content);
            parser.setEncoding("utf-8");


            NodeFilter divFilter = new TagNameFilter(tab);
            NodeFilter attrFilter = new HasAttributeFilter(attri, attriValue);
            NodeFilter andFilter = new AndFilter(divFilter, attrFilter);

            // Matches are kept in document order; the iterator stays null if building the parser
            // or parsing threw.
            NodeList nodeList = parser.parse(andFilter);
            iter = nodeList.elements();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return iter;

    }


    public static NodeIterator getNodeByTag(String content, String tab) {

        NodeIterator iter = null;
        try {
            Parser parser = new Parser(content);
            parser.setEncoding("utf-8");


            NodeFilter divFilter = new TagNameFilter(tab);
            NodeList nodeList = parser.parse(divFilter);
            iter = nodeList.elements();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return iter;

    }


    public static NodeIterator getNodeByTag(String content, String tab, String attri, String attriValue, String parent) {

        NodeIterator iter = null;
        try {
            Parser parser = new Parser(content);
            parser.setEncoding("utf-8");


            NodeFilter divFilter = new TagNameFilter(tab);
            NodeFilter attrFilter = new HasAttributeFilter(attri, attriValue);
            NodeFilter andFilter = new AndFilter(divFilter, attrFilter);
            NodeFilter parentFilter = new TagNameFilter(parent);
            // Returns the parent elements, not the matching children: for tab "span", class "t"
            // and parent "div", it returns each div that has such a span as a child.
            NodeFilter filter = new AndFilter(parentFilter, new HasChildFilter(andFilter));
            NodeList nodeList = parser.parse(filter);
            iter = nodeList.elements();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return iter;

    }


    /**
     * Builds the same parent-with-matching-child filter as the five-argument getNodeByTag, for
     * callers that run the parser themselves.
     */
    public static NodeFilter getFilter(String child, String attri, String attriValue, String parent) {
        NodeFilter divFilter = new TagNameFilter(child);
        NodeFilter attrFilter = new HasAttributeFilter(attri, attriValue);
        NodeFilter andFilter = new AndFilter(divFilter, attrFilter);
        NodeFilter parentFilter = new TagNameFilter(parent);
        return new AndFilter(parentFilter, new HasChildFilter(andFilter));
    }


    public static String getTextByTag(String part, String tag, String attri, String attriValue) {
        String title = null;


        try {

            NodeIterator iter1 = ParserTool.getNodeByTag(part, tag, attri, attriValue);
            // Only the first match is used. If getNodeByTag returned null, the resulting
            // NullPointerException is caught below and null is returned.
            if (iter1.hasMoreNodes()) {
                title = (ParserTool.clearSpace(ParserTool.getPureText(iter1.nextNode().toHtml().toString())));

            }

        } catch (Exception e) {
            e.printStackTrace();
            title = null;
        }


        return title;

    }

    public static String clearSpace(String title) {
        title = getExtractedString(title);
        // Line breaks are removed first, then only leading and trailing tabs and spaces are
        // stripped: " \ta\r\nb \t" becomes "ab".
        while (title.length() > 0 && (title.charAt(0) == '\t' || title.charAt(0) == ' ')) {
            title = title.substring(1);
        }
        while (title.length() > 0 && (title.charAt(title.length() - 1) == '\t' || title.charAt(title.length() - 1) == ' ')) {
            title = title.substring(0, title.length() - 1);
        }
        return title;

    }


    public static String getLastURL(String url1) {
        String url = url1;
        while (url.indexOf("/") != -1) {

            url = url.substring(url.indexOf("/") + 1);

        }
        return url;

    }


    //按UTF-8进行URL编码，失败时返回原字符串
    public static String toUTF8(String src) {
        try {
            src = URLEncoder.encode(src, "UTF-8");
        } catch (Exception e) {
        }

        return src;
    }


}
